/*
 * Provides device and app helpers that mostly reach the system through the application context
 * held by BaseApplication. They cover device identifiers, app version, network and location
 * status, screen size, file-name resolution for a URL, and mapping a Uri to a File through the
 * media provider. The only shared mutable state is the last accepted click time, which
 * ignoreRepeatClick uses to debounce taps for every caller at once. Several helpers return a
 * fallback such as null, false or "1.0" instead of throwing.
 */
package com.dorsalia.btms.util;

import android.annotation.SuppressLint;
import android.content.ContentResolver;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.database.Cursor;
import android.graphics.Point;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.provider.MediaStore;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.view.Display;
import android.view.WindowManager;

import com.dorsalia.btms.BaseApplication;

import java.io.File;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.UUID;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class AppUtil {
    /**
     * This is the default debounce window, in milliseconds.
     */
    public static final long CLICK_INTERVAL_USUAL = 2000;// 2s

    /**
     * Holds the time of the last click that ignoreRepeatClick accepted. It is static, so one
     * window applies across all callers.
     */
    private static long sLastClickTime = 0;

    /**
     * 返回Android ID，为空时退回IMEI
     */
    @SuppressLint("MissingPermission")
    public static String getAndroidID() {
        // Falls back to getIMEI only when the secure setting is null or empty. The result can
        // still be null if that lookup returns nothing.
        String androidID = Settings.Secure.getString(BaseApplication.getAppContext().getContentResolver(), Settings.Secure.ANDROID_ID);
        PLog.d("--android:" + androidID);
        if (TextUtils.isEmpty(androidID)) {
            androidID = getIMEI();
            PLog.d("--imei:" + androidID);
        }
        return androidID;
    }

    /**
     * @return fileName
     * @function 获取文件名
     */
    public static String getFileName(String path) {
        HttpURLConnection conn = null;
        try {
            URL url = new URL(path);
            conn = (HttpURLConnection) url.openConnection();
            String fileName = path.substring(path.lastIndexOf('/') + 1);
            if (fileName == null || "".equals(fileName.trim())) {//如果获取不到文件名称
                // HttpURLConnection returns null for an index past the last header, which ends the
                // loop.
                for (int i = 0; ; i++) {
                    String mine = conn.getHeaderField(i);
                    if (mine == null) break;
                    if ("content-disposition".equalsIgnoreCase(conn.getHeaderFieldKey(i))) {
                        // The match runs on the lowercased header value and returns everything
                        // after filename=, including any quotes. If no header matches, a random
                        // UUID name ending in .tmp is used.
                        Matcher m = Pattern.compile(".*filename=(.*)").matcher(mine.toLowerCase());
                        if (m.find()) return m.group(1);
                    }
                }
                fileName = UUID.randomUUID() + ".tmp";//默认取一个文件名
            }
            return fileName;
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        } finally {
            if (conn != null) conn.disconnect();
        }
    }

    @SuppressLint("MissingPermission")
    public static String getIMEI() {
        TelephonyManager manager = (TelephonyManager) BaseApplication.getAppContext().getSystemService(Context.TELEPHONY_SERVICE);
        return manager.getDeviceId();
    }

    /**
     * 手机屏幕尺寸，按当前横竖屏方向返回宽高
     */
    public static Point getScreen(Context context) {
        // Reorders the display's width and height to follow the configured orientation. For
        // example, a 1080x2340 display gives (2340,1080) in landscape and (1080,2340) in portrait.
        // Any other orientation value returns null.
        Point size = null;
        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        Display display = wm.getDefaultDisplay();
        if (context.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
            // 横屏
            int width = Math.max(display.getWidth(), display.getHeight());
            int height = Math.min(display.getWidth(), display.getHeight());
            size = new Point(width, height);

        } else if (context.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
            // Portrait
            int width = Math.max(display.getWidth(), display.getHeight());
            int height = Math.min(display.getWidth(), display.getHeight());
            size = new Point(height, width);
        }
        return size;
    }

    /**
     * 获取版本名称
     */
    public static String getVersionName() {
        // 获取packagemanager的实例
        PackageManager packageManager = BaseApplication.getAppContext().getPackageManager();
        // 0 表示不附加任何标志
        PackageInfo packInfo = null;
        // This value is returned unchanged if the package lookup throws NameNotFoundException.
        String version = "1.0";
        try {
            packInfo = packageManager.getPackageInfo(BaseApplication.getAppContext().getPackageName(), 0);
            version = packInfo.versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return version;
    }

    /**
     * 是否能够联网
     */
    public static boolean isNetworkAvailable() {
        // Returns true only when an active network exists and reports itself as available.
        Context context = BaseApplication.getAppContext().getApplicationContext();
        ConnectivityManager connectivity = (ConnectivityManager) context
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        if (connectivity == null) {
            return false;
        } else {
            NetworkInfo info = connectivity.getActiveNetworkInfo();
            if (info != null && info.isAvailable()) {
                return true;
            }
        }
        return false;
    }

    /**
     * @return flag
     * @function 判断系统定位服务是否开启
     */
    public static boolean isLocationEnabled(Context context) {
        boolean isLocationEnabled = false;
        // From API 19 the method reads LOCATION_MODE, where 0 means off, and a missing setting
        // leaves the result false. Older versions treat any non-empty list of allowed providers as
        // enabled.
        if (Build.VERSION.SDK_INT >= 19) {
            try {
                int locationMode = Settings.Secure.getInt(context.getContentResolver(), Settings.Secure.LOCATION_MODE);
                isLocationEnabled = (locationMode != 0);
            } catch (Settings.SettingNotFoundException e) {
                e.printStackTrace();
            }
        } else {
            String locationProviders = Settings.Secure.getString(context.getContentResolver(),
                    Settings.Secure.LOCATION_PROVIDERS_ALLOWED);
            isLocationEnabled = !TextUtils.isEmpty(locationProviders);
        }
        return isLocationEnabled;
    }

    public static final boolean ignoreRepeatClick() {
        return ignoreRepeatClick(CLICK_INTERVAL_USUAL);
    }

    /**
     * Returns true when this call falls within intervalMS of the last accepted click and should be
     * ignored. Only accepted clicks move the timestamp. With the 2s default and a tap every
     * second, the taps at 0s, 2s and 4s are accepted and the ones in between are ignored.
     */
    public static final boolean ignoreRepeatClick(long intervalMS) {
        boolean isInvalid = false;
        if (System.currentTimeMillis() - sLastClickTime < intervalMS) {
            isInvalid = true;
            PLog.v("invalid repeat click,ignore it.");
        } else {
            sLastClickTime = System.currentTimeMillis();
            isInvalid = false;
        }
        return isInvalid;
    }

    /**
     * 获取文件真实路径
     */
    public static File uriToFile(Uri uri, Context context) {
        // For file URIs the method keeps the decoded path but first looks it up in the external
        // images table; if rows match, the DATA column of the last row replaces the path. For
        // content URIs it reads the DATA column of the first row. Any other scheme returns null.
        String path = null;
        if ("file".equals(uri.getScheme())) {
            path = uri.getEncodedPath();
            if (path != null) {
                path = Uri.decode(path);
                ContentResolver cr = context.getContentResolver();
                StringBuffer buff = new StringBuffer();
                buff.append("(")
                        .append(MediaStore.Images.ImageColumns.DATA)
                        .append("=")
                        .append("?")
                        .append(")");
                Cursor cur = cr.query(
                        MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                        new String[]{MediaStore.Images.ImageColumns._ID, MediaStore.Images.ImageColumns.DATA},
                        buff.toString(),
                        new String[]{path},
                        null);
                // index stays 0 when no image row matches. A non-zero id is used only to build a
                // Uri that gets printed.
                int index = 0;
                int dataIdx = 0;
                for (cur.moveToFirst(); !cur.isAfterLast(); cur.moveToNext()) {
                    index = cur.getInt(cur.getColumnIndex(MediaStore.Images.ImageColumns._ID));
                    dataIdx = cur.getColumnIndex(MediaStore.Images.ImageColumns.DATA);
                    path = cur.getString(dataIdx);
                }
                cur.close();
                if (index != 0) {
                    Uri u = Uri.parse("content://media/external/images/media/" + index);
                    System.out.println("temp uri is :" + u);
                }
            }
            if (path != null) {
                return new File(path);
            }
        } else if ("content".equals(uri.getScheme())) {
            String[] proj = {MediaStore.Images.Media.DATA};
            Cursor cursor = context.getContentResolver().query(uri, proj, null, null, null);
            try {
                // If the query returns no rows, path stays null and the method returns null.
                if (cursor.moveToFirst()) {
                    int columnIndex = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
                    path = cursor.getString(columnIndex);
                }
            } finally {
                cursor.close();
            }

            return path != null ? new File(path) : null;
        }

        return null;
    }
}
