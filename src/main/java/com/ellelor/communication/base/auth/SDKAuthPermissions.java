/*
 * Decides whether the host app, and each connected device model, may use the SDK, using an
 * encrypted license blob and a locally stored copy of it. The byte-array isAuthenticated decrypts
 * and parses the blob, which sets the static mLicenseId and isAuthenticated as side effects. It
 * then applies the blob's upload switches, stores the license or re-checks the stored copy, and
 * refreshes it from a remote service on a background thread. The model/MAC isAuthenticated later
 * reads those statics and the stored license, records newly seen devices for type 3 licenses, and
 * uploads the recorded list. sdkAuthWithAppId turns on a ten-day trial fallback kept in shared
 * preferences.
 */
package com.ellelor.communication.base.auth;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;
import android.text.TextUtils;

import com.ellelor.communication.base.auth.model.Device;
import com.ellelor.communication.base.auth.model.LicenseModel;
import com.ellelor.communication.base.auth.model.UploadDevice;
import com.google.gson.Gson;
import com.ellelor.communication.cloud.upload.CloudDataUploadConfig;
import com.ellelor.communication.cloud.upload.CloudLogUploadManager;
import com.ellelor.communication.ins.GenerateKap;
import com.ellelor.communication.manager.iHealthDevicesManager;
import com.ellelor.communication.utils.Log;
import com.ellelor.communication.utils.OkHttpClientManager;

import java.io.UnsupportedEncodingException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SDKAuthPermissions {
    private static final String TAG = "SDKAuthPermissions";
    private static final String PLATFORM = "android";
    /**
     * License type codes compared with licenseType. Type 1 checks only platform, package and
     * expiry. Type 2 also needs the devices manager's app-secret check. Type 3 also needs a
     * non-empty device list.
     */
    private static final String LICENSE_TYPE_BUNDLE_OR_PACKAGE_NAME = "1";
    private static final String LICENSE_TYPE_APP_SECRET = "2";
    private static final String LICENSE_TYPE_THIRD = "3";

    /**
     * Written by parseLicenseModel and by the byte-array check. The device check returns it for
     * license types other than 3.
     */
    private static boolean isAuthenticated = false;
    /**
     * Set only by sdkAuthWithAppId. When true, a missing or mismatching stored license falls back
     * to the trial window instead of failing.
     */
    private static boolean isLibraryOrLayered = false;
    /**
     * Id of the last parsed license that had both an id and a type. It keys every stored-license
     * lookup. Until a byte-array check sets it, the device check finds no stored license.
     */
    private static String mLicenseId;

    public enum STATUS {
        VALID, INVALID, FREE_PERIOD
    }

    public static boolean isAuthenticated(Context context, byte[] bs) {
        StringBuilder licenseBuilder = new StringBuilder();
        int len = bs.length;
        int pos = 0;
        int i = 0;
        // decrypt the license in blocks of 128 bytes
        while (len - pos > 0) {
            byte[] b;
            if (len - pos > 128) {
                b = new byte[128];
                System.arraycopy(bs, i * 128, b, 0, b.length);
            } else {
                b = new byte[(len - pos)];
                System.arraycopy(bs, pos, b, 0, b.length);
            }

            licenseBuilder.append(GenerateKap.decrypt(b));
            i++;
            pos = i * 128;
        }

        // Parsing also sets mLicenseId and isAuthenticated from the blob's own content.
        LicenseModel license = parseLicenseModel(context, licenseBuilder.toString());

        try {
            // The upload switches come from the fresh blob even if its checks failed. A failure
            // here is only printed.
            CloudDataUploadConfig.enableUploadData = license.isEnableUploadData();
            CloudLogUploadManager.getInstance().setEnableUploadLog(license.isEnableUploadLog());
        } catch (Exception exception) {
            exception.printStackTrace();
        }

        // Looked up by mLicenseId, which still holds an earlier id if this blob lacked an id or
        // type.
        LicenseModel model = DaoManager.queryLicenseModel(mLicenseId);
        if (model == null) {
            // On first sight the blob is stored, and the result is whatever the parse decided. No
            // refresh request is sent in this branch.
            DaoManager.insertLicense(license);
        } else {
            // The stored copy is re-checked only when the blob did not already pass, so a valid
            // stored license can grant access when the blob fails. Type 3 uses the stored device
            // rows here, not the blob's list.
            if (!isAuthenticated) {
                switch (model.getLicenseType()) {
                    case LICENSE_TYPE_BUNDLE_OR_PACKAGE_NAME:
                        isAuthenticated = checkBaseInfo(model, context.getPackageName());
                        break;
                    case LICENSE_TYPE_APP_SECRET:
                        if (checkBaseInfo(model, context
                                .getPackageName()) && iHealthDevicesManager.getInstance()
                                .sdkAuthWithAppSecret(context, model.getAppSecret())) {
                            isAuthenticated = true;
                        } else {
                            isAuthenticated = false;
                        }
                        break;
                    case LICENSE_TYPE_THIRD:
                        List<Device> devices = DaoManager.queryDevices(model.getId());
                        if (checkBaseInfo(model, context
                                .getPackageName()) && devices != null && devices.size() != 0) {
                            isAuthenticated = true;
                        } else {
                            isAuthenticated = false;
                        }
                        break;
                }
            }
            // The refresh runs on its own thread, so this call returns before it finishes and
            // before any stored change.
            updateLicense(context, mLicenseId);
        }
        return isAuthenticated;
    }

    public static boolean isAuthenticated(Context context, String model, String mac) {
        // A fixed list of model names is always accepted, whatever the license or MAC.
        if ("FDIR-V3".equals(model) || "TS28B".equals(model) || "CBG".equals(model) || "CBP".equals(
                model) || "CBS".equals(model) || "CHS".equals(model) || "CPO".equals(
                model) || "KD-723".equals(model) || "KD-926".equals(model)) {
            return true;
        }

        if (TextUtils.isEmpty(model)) {
            return false;
        }

        // When no license is stored, only callers that went through sdkAuthWithAppId get the trial
        // window.
        LicenseModel model1 = DaoManager.queryLicenseModel(mLicenseId);
        if (model1 == null) {
            if (isLibraryOrLayered) {
                return inTrialPeriod(context);
            } else {
                return false;
            }
        }

        // Same trial fallback when the stored license fails the platform, package or expiry check.
        if (!checkBaseInfo(model1, context.getPackageName())) {
            if (isLibraryOrLayered) {
                return inTrialPeriod(context);
            } else {
                return false;
            }
        }

        // For type 3, the model must be in the stored device list. A MAC not yet recorded for that
        // model increments the model's used count and is recorded, so a repeat connection does not
        // count twice.
        if (TextUtils.equals(model1.getLicenseType(), LICENSE_TYPE_THIRD)) {
            List<Device> devices = DaoManager.queryDevices(model1.getId());
            if (devices == null) {
                return false;
            }
            boolean have = false;
            for (int i = 0; i < devices.size(); i++) {
                Device device = devices.get(i);
                if (TextUtils.equals(model, device.getModel())) {
                    UploadDevice uploadDevice = DaoManager
                            .queryUploadDevice(model1.getId(), model, mac);
                    if (uploadDevice == null) {
                        int deviceUsedNumber = device.getDeviceUsedNumber();
                        DaoManager.UpdateUsedNum(model1.getId(), model, deviceUsedNumber + 1);
                        DaoManager.insertConnectedDevice(model1.getId(), model, mac);
                    }
                    have = true;
                    break;
                }
            }
            // The recorded devices are uploaded whether or not the model matched.
            uploadDevice(model1);
            return have;
        }
        // Other license types reuse the flag from the last byte-array or refresh parse.
        return isAuthenticated;
    }

    private static boolean inTrialPeriod(Context context) {
        SharedPreferences sp = context
                .getSharedPreferences("authenticationWithLicense", Context.MODE_PRIVATE);
        // The first call stores the current time in seconds as the install time. Later calls
        // measure from it.
        long installTS = sp.getLong("installTS", 0L);
        if (installTS == 0L) {
            installTS = System.currentTimeMillis() / 1000L;
            SharedPreferences.Editor editor = sp.edit();
            editor.putLong("installTS", installTS);
            editor.apply();
        }
        long now = System.currentTimeMillis() / 1000;
        // 864000 s is ten days. With installTS 1000, now 864999 gives 863999 and passes, while now
        // 865000 fails. A clock set earlier than installTS also fails.
        return now >= installTS && now - installTS < 864000;
    }

    private static LicenseModel parseLicenseModel(Context context, String json) {
        LicenseModel model;
        try {
            // A parse failure gives an empty model, which the next check returns unchanged.
            model = new Gson().fromJson(json, LicenseModel.class);
        } catch (Exception e) {
            model = new LicenseModel();
        }
        final LicenseModel res = model;
        // Without an id or a type, the statics stay as they were.
        if (TextUtils.isEmpty(res.getLicenseId()) || TextUtils.isEmpty(res.getLicenseType())) {
            return res;
        }
        mLicenseId = res.getLicenseId();
        switch (res.getLicenseType()) {
            case LICENSE_TYPE_BUNDLE_OR_PACKAGE_NAME:
                isAuthenticated = checkBaseInfo(res, context.getPackageName());
                break;
            case LICENSE_TYPE_APP_SECRET:
                if (checkBaseInfo(res, context.getPackageName()) && iHealthDevicesManager
                        .getInstance().sdkAuthWithAppSecret(context, res.getAppSecret())) {
                    isAuthenticated = true;
                } else {
                    isAuthenticated = false;
                }
                break;
            // Here type 3 checks the blob's own device list, not the stored rows. An unknown type
            // leaves isAuthenticated unchanged.
            case LICENSE_TYPE_THIRD:
                if (checkBaseInfo(res, context.getPackageName()) && res.getDevices() != null && res
                        .getDevices()
                        .size() != 0) {
                    isAuthenticated = true;
                } else {
                    isAuthenticated = false;
                }
                break;
        }
        return res;
    }

    private static boolean checkBaseInfo(LicenseModel model, String packageName) {
        if (TextUtils.equals(model.getPlatform(), PLATFORM) && TextUtils
                .equals(model.getBundleIdOrPackageName(), packageName)) {
            // expireTime is compared with the current epoch milliseconds. A value equal to now
            // still counts as valid.
            return model.getExpireTime() >= System.currentTimeMillis();
        }
        return false;
    }

    @Deprecated
    public static STATUS sdkAuthWithAppId(Context context, String appId, boolean isDebug) {
        // Set before any check, so the trial fallback for later device checks is on even when this
        // call returns INVALID.
        isLibraryOrLayered = true;

        if (isDebug) {
            // In debug mode, the hashed package name must equal this fixed string, or the call is
            // INVALID.
            String packageName = getOurPackageName(context.getPackageName());
            if (!packageName.equals("3f413582ed1ed563dfdb3022920a907141")) {
                Log.w(TAG, "Invalid calll");
                return STATUS.INVALID;
            }
        }

        LicenseModel model = DaoManager.queryLicenseModelByAppId(appId);
        STATUS status;
        // appId is passed as the package to match, so the stored license must name appId, not the
        // running app's package.
        if (model != null && checkBaseInfo(model, appId)) {
            status = STATUS.VALID;
        } else if (inTrialPeriod(context)) {
            status = STATUS.FREE_PERIOD;
        } else {
            status = STATUS.INVALID;
        }
        // The refresh uses appId as the license id.
        updateLicense(context, appId);
        return status;
    }

    private static String getOurPackageName(String packageName) {
        try {
            // Drops the last character of the name and appends "@#$" before hashing with MD5 over
            // UTF-8 bytes.
            String pkg = packageName.substring(0, packageName.length() - 1) + "@#$";
            MessageDigest md = MessageDigest.getInstance("MD5");
            byte[] digest = md.digest(pkg.getBytes("UTF-8"));
            StringBuilder sb = new StringBuilder(2 * digest.length);
            byte[] bytes = digest;
            int length = digest.length;

            for (int index = 0; index < length; ++index) {
                byte b = bytes[index];
                int i = b & 255;
                // Pads each byte to two lowercase hex digits, giving 32 characters for the 16-byte
                // digest.
                if (i < 16) {
                    sb.append("0");
                }

                sb.append(Integer.toHexString(i));
            }
            // Appends the second digest byte in unpadded hex. The result is 33 or 34 characters:
            // 0x0a adds "a", 0xab adds "ab".
            sb.append(Integer.toHexString(digest[1] & 255));
            return sb.toString();
        } catch (NoSuchAlgorithmException e) {
            throw new RuntimeException("Huh, getPackageName should be supported?", e);
        } catch (UnsupportedEncodingException e) {
            throw new RuntimeException("Huh, UTF-8 should be supported?", e);
        }
    }

    /**
     * Posts the license id and platform on a new thread. A non-empty response is parsed as a
     * license, which also rewrites the statics. It then replaces the stored copy if one exists, or
     * inserts it. Errors are only logged, and exceptions are swallowed.
     */
    private static void updateLicense(final Context context, final String licenseId) {
        new Thread() {
            @Override
            public void run() {
                try {
                    JSONObject jsonBody = new JSONObject();
                    try {
                        jsonBody.put("licenseId", licenseId);
                        jsonBody.put("platform", PLATFORM);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    OkHttpClientManager.getInstance()
                            .postJson("https://dev.license-service.example/api/license",
                                    jsonBody.toString(),
                                    new OkHttpClientManager.HttpCallback() {
                                @Override
                                public void onError(String error) {
                                    Log.w("WARN", error);
                                    super.onError(error);
                                }

                                @Override
                                public void onSuccess(String response) {
                                    if (TextUtils.isEmpty(response)) {
                                        return;
                                    }
                                    LicenseModel license = parseLicenseModel(context, response);
                                    LicenseModel model = DaoManager
                                            .queryLicenseModel(license.getLicenseId());
                                    if (model != null) {
                                        DaoManager.UpdateLicense(license);
                                    } else {
                                        DaoManager.insertLicense(license);
                                    }
                                }
                            });
                } catch (Exception e) {
                }
            }
        }.start();
    }

    /**
     * Sends the license id, phone details and every recorded model/MAC pair on a new thread. The
     * response is ignored.
     */
    private static void uploadDevice(final LicenseModel model) {
        new Thread() {
            @Override
            public void run() {
                try {
                    JSONObject jsonBody = new JSONObject();
                    jsonBody.put("licenseId", mLicenseId);
                    jsonBody.put("phoneInfo", getPhoneInfo());
                    jsonBody.put("uploadData", getUploadData(model.getId()));

                    OkHttpClientManager.getInstance()
                            .postJson("https://dev.license-service.example/api/device/upload",
                                    jsonBody.toString(),
                                    new OkHttpClientManager.HttpCallback() {
                                        @Override
                                        public void onSuccess(String response) {
                                        }
                                    });
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }.start();
    }

    private static JSONObject getPhoneInfo() {
        JSONObject phoneInfo = new JSONObject();
        try {
            phoneInfo.put("osVer", Build.VERSION.RELEASE);
            phoneInfo.put("model", Build.MODEL);
            // phoneId is the UUID from the devices manager's SDK info.
            phoneInfo.put("phoneId", iHealthDevicesManager.getInstance().getSDKInfo().getUuid());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return phoneInfo;
    }

    private static JSONArray getUploadData(int licenseModelId) {
        // Stays empty when nothing is recorded, because the query returns null, not an empty list.
        // Entries keep the query's order.
        JSONArray uploadData = new JSONArray();
        List<UploadDevice> devices = DaoManager.queryUploadDevices(licenseModelId);
        if (devices != null) {
            for (int i = 0; i < devices.size(); i++) {
                try {
                    JSONObject device = new JSONObject();
                    device.put("model", devices.get(i).getModel());
                    device.put("mac", devices.get(i).getMac());
                    uploadData.put(i, device);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
        return uploadData;
    }
}
