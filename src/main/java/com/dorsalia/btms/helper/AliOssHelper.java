/*
 * Uploads files to one OSS bucket through a single, lazily created shared instance. Callers set an
 * OssConifgBean holding STS credentials and call initOss, which builds the client uploadFile
 * needs. They can then choose a mode with setIsAppLog or setIsPcmFile, register callbacks and call
 * uploadFile. The mode flags and callbacks are shared fields, but each upload copies them when it
 * starts, so later changes or resetUploadMode affect only later uploads. The mode decides the
 * object key prefix, and app logs also get a per-tablet folder.
 */
package com.dorsalia.btms.helper;

import android.os.Build;
import android.text.TextUtils;

import com.alibaba.sdk.android.oss.ClientConfiguration;
import com.alibaba.sdk.android.oss.ClientException;
import com.alibaba.sdk.android.oss.OSS;
import com.alibaba.sdk.android.oss.OSSClient;
import com.alibaba.sdk.android.oss.ServiceException;
import com.alibaba.sdk.android.oss.callback.OSSCompletedCallback;
import com.alibaba.sdk.android.oss.callback.OSSProgressCallback;
import com.alibaba.sdk.android.oss.common.auth.OSSStsTokenCredentialProvider;
import com.alibaba.sdk.android.oss.model.PutObjectRequest;
import com.alibaba.sdk.android.oss.model.PutObjectResult;
import com.dorsalia.btms.BaseApplication;
import com.dorsalia.btms.model.OssConifgBean;
import com.dorsalia.btms.util.AppUtil;
import com.dorsalia.btms.util.PLog;
import com.dorsalia.btms.util.Prefers;

public class AliOssHelper {
    public static final String LOG_OBJECT_PREFIX = "app_logs";
    public static final String OSS_CALLBACK_URL = "";
    public static final String OSS_ENDPOINT = "https://oss-cn-shanghai.aliyuncs.com";
    public static final String BUCKET_NAME = "patient-img";
    public static final String OBJECT_PREFIX = "idcard";
    public static final String OBJECT_PREFIX_PCM = "pcm_file";
    /**
     * The client is built by initOss and replaced each time it runs, so new credentials take
     * effect only after another initOss call.
     */
    private OSS oss;
    private OssConifgBean ossConifgBean;
    private picResultCallback callback;
    private uploadProgressCallback progressCallback;
    //Singleton
    private static volatile AliOssHelper ossUtils;
    private boolean isPcmFile = false;
    private boolean isAppLog = false;

    private AliOssHelper() {
    }

    public static AliOssHelper getInstance() {
        // The outer check skips the lock once the instance exists. The inner check stops two
        // threads that both passed the first check from creating two instances.
        if (ossUtils == null) {
            synchronized (AliOssHelper.class) {
                if (ossUtils == null) {
                    ossUtils = new AliOssHelper();
                }
            }
        }
        return ossUtils;
    }



    public void setResultCallBack(AliOssHelper.picResultCallback callback) {
        this.callback = callback;
    }

    public void setUploadProgressCallback(AliOssHelper.uploadProgressCallback callback) {
        this.progressCallback = callback;
    }


    public void initOss() {
        // ossConifgBean must be set before this runs, because its three credential getters are
        // called here.
        OSSStsTokenCredentialProvider credentialProvider = new OSSStsTokenCredentialProvider(
                ossConifgBean.getAccessKeyId(), ossConifgBean.getAccessKeySecret(), ossConifgBean.getSecurityToken());
        ClientConfiguration conf = new ClientConfiguration();
        conf.setConnectionTimeout(15 * 1000);
        conf.setSocketTimeout(15 * 1000);
        conf.setMaxConcurrentRequest(5);
        conf.setMaxErrorRetry(2);
        // A stored endpoint overrides the built-in one, and a null or empty value falls back to
        // OSS_ENDPOINT.
        String endpoint = Prefers.getString(Prefers.OSS_ENDPOINT);
        oss = new OSSClient(BaseApplication.getAppContext(), TextUtils.isEmpty(endpoint) ? OSS_ENDPOINT : endpoint, credentialProvider, conf);
    }

    /**
     * Clears both modes and both callbacks, so the next upload uses the "idcard" prefix and
     * reports nothing unless callbacks are set again.
     */
    public void resetUploadMode() {
        isPcmFile = false;
        isAppLog = false;
        progressCallback = null;
        callback = null;
    }

    public void setIsPcmFile(boolean isPcmFile) {
        this.isPcmFile = isPcmFile;
    }

    public void setIsAppLog(boolean isAppLog) {
        this.isAppLog = isAppLog;
    }

    public void setOssConifgBean(OssConifgBean ossConifgBean) {
        this.ossConifgBean = ossConifgBean;
    }

    public void uploadFile(final String fileName, final String filePath) {
        // These copies snapshot the shared state for the asynchronous callbacks below. A reset or
        // another caller's change during the upload therefore cannot change this upload's key or
        // redirect its results.
        final boolean isAppLogMode = isAppLog;
        final boolean isPcmFileMode = isPcmFile;
        final picResultCallback finalCallback = callback;
        final uploadProgressCallback finalProgressCallback = progressCallback;
        final String objectKey = buildObjectKey(fileName, isAppLogMode, isPcmFileMode);
        PutObjectRequest put = new PutObjectRequest(BUCKET_NAME, objectKey, filePath);
        put.setProgressCallback(new OSSProgressCallback<PutObjectRequest>() {
            @Override
            public void onProgress(PutObjectRequest request, long currentSize, long totalSize) {
                if (finalProgressCallback != null) {
                    finalProgressCallback.onProgress(objectKey, currentSize, totalSize);
                }
            }
        });
        // asyncPutObject returns without waiting, and the outcome arrives later through onSuccess
        // or onFailure.
        oss.asyncPutObject(put, new OSSCompletedCallback<PutObjectRequest, PutObjectResult>() {
            @Override
            public void onSuccess(PutObjectRequest request, PutObjectResult result) {
                PLog.v("PutObject UploadSuccess: objectKey=" + objectKey + " Tag:" + result.getETag() + " RequestId:" + result.getRequestId());
                if (finalCallback != null) {
                    finalCallback.getPicData(objectKey, filePath);
                }
            }

            @Override
            public void onFailure(PutObjectRequest request, ClientException clientException, ServiceException serviceException) {
                // 请求异常
                if (clientException != null) {
                    // 本地异常如网络异常等
                    clientException.printStackTrace();
                }
                if (serviceException != null) {
                    // 服务异常
                    PLog.e("PutObject ErrorCode:" + serviceException.getErrorCode() + " RequestId:" + serviceException.getRequestId());
                }
                // Failure is reported whether the error was local, from the service, or both. Only
                // the file path is passed back, not the object key.
                if (finalCallback != null) {
                    finalCallback.onUploadFailed(filePath);
                }
            }
        });
    }

    /**
     * App log mode wins when both flags are set. For example, "a.log" gives
     * "app_logs/<tabletId>/a.log" in app log mode, "pcm_file/a.log" in PCM mode and "idcard/a.log"
     * otherwise.
     */
    private String buildObjectKey(String fileName, boolean isAppLogMode, boolean isPcmFileMode) {
        String tabletId = buildTabletUniqueId();
        if (isAppLogMode) {
            return LOG_OBJECT_PREFIX + "/" + tabletId + "/" + fileName;
        }

        if (isPcmFileMode) {
            return OBJECT_PREFIX_PCM + "/" + fileName;
        }

        return OBJECT_PREFIX + "/" + fileName;
    }

    /**
     * Joins the environment, Android ID, user ID and the sanitized maker and model with '_'. For
     * example, CONN_MODE true, ID "a1", no user ID and device "Acme" "Tab 8+" give
     * "staging_a1_anonymous_Acme_Tab_8_".
     */
    private String buildTabletUniqueId() {
        String env = Prefers.getBoolean(Prefers.CONN_MODE)
                ? "staging"
                : "prod";
        String androidId = AppUtil.getAndroidID();
        String userId = Prefers.getString(Prefers.USER_ID);
        String deviceModel = sanitizeForPath(Build.MANUFACTURER + "_" + Build.MODEL);
        return env + "_"
                + (TextUtils.isEmpty(androidId) ? "unknown" : androidId) + "_"
                + (TextUtils.isEmpty(userId) ? "anonymous" : userId) + "_"
                + deviceModel;
    }

    /**
     * Every character other than a letter, digit, '.', '_' or '-' becomes '_', so spaces and
     * slashes cannot split the tablet folder into extra path levels.
     */
    private String sanitizeForPath(String value) {
        if (TextUtils.isEmpty(value)) {
            return "unknown";
        }
        return value.replaceAll("[^a-zA-Z0-9._-]", "_");
    }

    /**
     * The callback receives objectKey so a listener can tell apart several uploads that are
     * running at once.
     */
    public interface uploadProgressCallback {
        void onProgress(String objectKey, long currentSize, long totalSize);
    }

    /**
     * On success getPicData receives the final object key and the local path, while onUploadFailed
     * receives only the local path.
     */
    public interface picResultCallback {
        void getPicData(String objectKey, String filePath);

        void onUploadFailed(String filePath);
    }
}
