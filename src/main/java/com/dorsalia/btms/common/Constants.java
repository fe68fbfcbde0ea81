/*
 * Central holder of app-wide constants, plus getters that work out environment-dependent values
 * each time they are called. Each endpoint getter (update config, spiro upgrade, server API,
 * login, home) reads the boolean Prefers.CONN_MODE on every call. It returns the staging or test
 * address when the flag is true and the production address otherwise, so changing that preference
 * takes effect on the next call without a restart. getCameraPath and getLogPath choose a storage
 * directory from the current device state. The remaining fields are shared keys and codes: device
 * type numbers, record status strings, event names and request codes.
 */
package com.dorsalia.btms.common;

import android.os.Environment;

import com.dorsalia.btms.BaseApplication;
import com.dorsalia.btms.util.Prefers;

import java.io.File;

public class Constants {
    public static final String VIDEO_DIR = "/sdcard/PMDVideo/";
    /**
     * Holds the standard directory type name from Environment, not an absolute path, so it must be
     * resolved against a storage root before use.
     */
    public static String DOWNLOAD_DIR = Environment.DIRECTORY_DOWNLOADS;

    public static String OSS_IMG_CDN = "http://img.prod-server.example/";

    /**
     * Both API base addresses end with a slash, unlike the login and home addresses below.
     */
    public static final String SERVER_URL_STAGING = "http://tablet.staging-server.example/tablet-api/";
    public static final String SERVER_URL_PRODUCTION = "https://tablet.prod-server.example/tablet-api/";
    private static final String URL_LOGIN_STAGING = "http://tablet.staging-server.example";
    private static final String URL_LOGIN_PRODUCTION = "https://tablet.prod-server.example";
    private static final String URL_HOME_STAGING = "http://tablet.staging-server.example/home";
    private static final String URL_HOME_PRODUCTION = "https://tablet.prod-server.example/home";
    public static String URL_ERROR_PAGE = "file:///android_asset/error.html";

    public static boolean isFirstBoot = true;

    /**
     * CONN_MODE true selects the test configuration file and false selects the regular one; both
     * come from the same host.
     */
    public static String getUpdateUrl(){
        if (Prefers.getBoolean(Prefers.CONN_MODE)) {
            return "https://source.prod-server.example/tablet/app/conf/config_test.4.5.json";//测试的
        } else {
            return "https://source.prod-server.example/tablet/app/conf/config.4.5.json";
        }
    }

    public static String getSpiroUpdateUrl(){
        String spiroUpdateUrl = null;
        if (Prefers.getBoolean(Prefers.CONN_MODE)) {
            spiroUpdateUrl = "http://api.test-server.example/spiro/get-upgrade-info";//测试的
        } else {
            spiroUpdateUrl = "http://api.prod-server.example/spiro/get-upgrade-info";
        }
        return spiroUpdateUrl;
    }

    public static String getServerApi() {
        String serverApi = null;
        if (Prefers.getBoolean(Prefers.CONN_MODE)) {
            serverApi = SERVER_URL_STAGING;
        } else {
            serverApi = SERVER_URL_PRODUCTION;
        }
        return serverApi;
    }

    public static String getLoginUrl() {
        String loginUrl = null;
        if (Prefers.getBoolean(Prefers.CONN_MODE)) {
            loginUrl = URL_LOGIN_STAGING;
        } else {
            loginUrl = URL_LOGIN_PRODUCTION;
        }
        return loginUrl;
    }

    public static final String NOTI_CHANNEL_ID_ALERT = "alert";
    public static final String NOTI_CHANNEL_ID_REMIND = "remind";

    public static String getHomeUrl() {
        String homeUrl = null;
        if (Prefers.getBoolean(Prefers.CONN_MODE)) {
            homeUrl = URL_HOME_STAGING;
        } else {
            homeUrl = URL_HOME_PRODUCTION;
        }
        return homeUrl;
    }

    /**
     * Example: with external storage mounted, the result is the storage root path plus
     * /DCIM/Camera/ with a trailing slash; otherwise it is the download cache directory path with
     * no trailing slash, so callers that append file names must cope with both forms.
     */
    public static String getCameraPath() {
        String path = null;
        if (Environment.getExternalStorageState()
                .equals(Environment.MEDIA_MOUNTED)) {// 判断是否插入SD卡
            path = Environment.getExternalStorageDirectory().getAbsolutePath() + "/DCIM/Camera/"; // 保存图片的文件夹
        } else {
            path = Environment.getDownloadCacheDirectory().getAbsolutePath();
        }
        return path;
    }

    /**
     * getExternalFilesDir returns null when shared storage is unavailable; only then does the
     * fallback build the same folder name under the external storage root, and that fallback path
     * is not created here.
     */
    public static String getLogPath(){
        File directory = BaseApplication.getAppContext()
                .getExternalFilesDir("xlogs_pmdtable");

        if (directory != null) {
            return directory.getPath();
        }
        
        return new File(Environment.getExternalStorageDirectory(), "xlogs_pmdtable")
                .getPath();
    }

    public static final int MODE_REQUEST_CODE = 211;
    public static final int VIDEO_REQUEST_CODE = 212;

    // 身份证识别程序
    public static final String ACTION_SCAN_IDCARD = "com.dorsalia.btms.action.SCAN_IDCARD";

    //设备类别
    public static final int DEVICE_TYPE_WEIGHT_SCALE = 1;
    /**
     * These type codes are compared with HealthInfo.getType(); no code 7 is defined, and codes 5
     * and 8 have no display branch in SheetAdapter.
     */
    public static final int DEVICE_TYPE_OXYGEN_SATURATION = 2;
    public static final int DEVICE_TYPE_BLOOD_PRESSURE = 3;
    public static final int DEVICE_TYPE_BLOOD_SUGAR = 4;
    public static final int DEVICE_TYPE_EYE_PRESSURE = 5;
    public static final int DEVICE_TYPE_NEW_SPIRO = 6;
    public static final int DEVICE_TYPE_STETHOSCOPE = 8;

    /**
     * Record status values; GreenDaoManager selects STATUS_PENDING rows when it looks for records
     * to send.
     */
    public static final String STATUS_PENDING = "Pending";
    public static final String STATUS_SENT = "Sent";
    public static final String STATUS_ERROR = "Error";

    // 蓝牙状态广播
    public static final String EVENT_BT_STATE = "bluetooth_state";
    // 设备状态广播
    public static final String EVENT_DEVICE_STATE = "device_state";
    // 连接状态广播
    public static final String EVENT_CONNECT_STATE = "connect_state";
    // 数据状态广播
    public static final String EVENT_DEVICE_DATAS = "device_data";

    public static final String EVENT_SPIRO_REALTIME_DATA = "spiro_realtime_data";

    // 更新尿酸广播
    public static final String EVENT_UPDATE_UA = "update_ua";

    public static final String DEVICE_NAME_XYJ = "KN-550BT 110";
    public static final String DEVICE_NAME_XYY_PREFIX = "SpO2";
    public static final String DEVICE_NAME_TZZ = "SWAN";
    public static final String DEVICE_NAME_SNXTY = "Dortano";
    public static final String DEVICE_NAME_NEW_SPIRO = "SPIRO";
    public static final String DEVICE_NAME_STETHOSCOPE = "Mintti";

    //new dialog params
    public static final String EXTRA_PARAM1 = "extra_param1";
    public static final String EXTRA_PARAM2 = "extra_param2";

    //  开机启动service 广播的action
    public static final String REBOOT_ACTION = "com.dorsalia.btms.rebootservice";

}
