/*
 * Sends the SDK's two HTTP calls with OkHttp: an authentication request that stores an access
 * token, and an upload of one measurement result. authenticate posts the access key, package name
 * and SDK version, then either saves the returned token in TokenStorage or clears it on rejection,
 * reporting an AuthStatus to the caller. uploadResult takes the token from AuthUtils, copies the
 * measurement fields that match the device type into a ResultUploadRequest, maps some out-of-range
 * values to fixed text, and posts it as JSON. Both calls are enqueued, so the methods return
 * before any response arrives.
 */
package com.dortano.multicriteriasdk;

import android.text.TextUtils;
import android.util.Log;

import com.dortano.SdkResources.StringIds;
import com.dortano.multicriteriasdk.auth.AuthRequest;
import com.dortano.multicriteriasdk.auth.AuthStatusListener;
import com.dortano.multicriteriasdk.auth.AuthUtils;
import com.dortano.multicriteriasdk.auth.BaseCallBack;
import com.dortano.multicriteriasdk.auth.BaseHttpResult;
import com.dortano.multicriteriasdk.bean.DeviceDetectionData;
import com.dortano.multicriteriasdk.bean.SnDataACR;
import com.dortano.multicriteriasdk.bean.SnDataBp;
import com.dortano.multicriteriasdk.bean.SnDataCardioCbek;
import com.dortano.multicriteriasdk.bean.SnDataEaka;
import com.dortano.multicriteriasdk.bean.SnDataHxJ;
import com.dortano.multicriteriasdk.bean.SnDataPch;
import com.dortano.multicriteriasdk.bean.SnDataUrit;
import com.dortano.multicriteriasdk.entity.ResultUploadRequest;
import com.dortano.multicriteriasdk.entity.SNDevice;
import com.dortano.multicriteriasdk.utils.AppConfig;
import com.dortano.multicriteriasdk.utils.AuthStatus;
import com.dortano.multicriteriasdk.utils.JsonUtils;
import com.dortano.multicriteriasdk.utils.StringUtils;
import com.dortano.multicriteriasdk.utils.TokenStorage;

import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;

public class ApiClient {
    /**
     * Every request body is sent as UTF-8 JSON with this content type.
     */
    private static final MediaType JSON_MEDIA_TYPE = MediaType.get("application/json; charset=utf-8");
    /**
     * One shared client, built once in the static block below, serves every call so OkHttp can
     * reuse its connections and threads.
     */
    private static OkHttpClient client;

    /**
     * Log tag shared with ReportCallback, which reads it from inside the package.
     */
    static final String TAG = "b";

    static {
        client = new OkHttpClient.Builder().build();
    }

    /**
     * The listener may be null, in which case the outcome is only logged and the token is still
     * saved or cleared.
     */
    public static void authenticate(AuthStatusListener authListener) {
        // Needs MultiCriteriaSdk.init to have run first, since the stored Application is
        // dereferenced here for the package name.
        String authJson = JsonUtils.toJson(new AuthRequest(
                AppConfig.get("sino_minute_access_key"),
                MultiCriteriaSdk.getApplication().getPackageName(),
                AppConfig.getSdkVersion()));
        RequestBody body = RequestBody.create(JSON_MEDIA_TYPE, authJson);

        Request request = new Request.Builder()
                .url("https://clinic-api.example/clinic/appSDK/authentication")
                .post(body)
                .build();
        client.newCall(request).enqueue(new BaseCallBack() {
            @Override
            public void onError(int errorCode, String errorMsg) {
                // Codes 10001 to 10003 are treated as a rejected key, so any saved token is
                // cleared; any other code is only logged and the stored token is left as it is.
                switch (errorCode) {
                    case 10001:
                    case 10002:
                    case 10003:
                        TokenStorage.getInstance().clear();
                        Log.d(TAG, "SDK鉴权失败： errorCode: " + errorCode + " errorMsg: " + errorMsg);
                        break;
                    default:
                        Log.d(TAG, "SDK鉴权异常，errorCode: " + errorCode + " errorMsg: " + errorMsg);
                        break;
                }
                // The listener receives the server's code and message unchanged.
                if (authListener != null) {
                    authListener.onAuthStatus(new AuthStatus(errorCode, errorMsg));
                }
            }

            @Override
            public void onSuccess(BaseHttpResult result) {
                // The data field is parsed as a JSON string to get the token, which then replaces
                // any stored one.
                String accessToken = JsonUtils.fromJson(result.getData(), String.class);
                TokenStorage.getInstance().save(accessToken);
                Log.d(TAG, "SDK鉴权成功");
                if (authListener != null) {
                    // 10000 is the success code given to the listener, paired with the localized
                    // success text.
                    authListener.onAuthStatus(new AuthStatus(
                            10000,
                            MultiCriteriaSdk.getString(StringIds.SDK_AUTHENTICATION_SUCCESS)));
                }
            }
        });
    }

    /**
     * Writes glu as text: below 1.1 becomes the low text and above 33.3 the high text, while the
     * bounds themselves stay numeric. Example: 0.8 gives blood_sugar_L, 33.3 gives "33.3", 40
     * gives blood_sugar_H.
     */
    private static void applyGlucose(ResultUploadRequest result, float glu) {
        result.setGlu(glu < 1.1f
                ? MultiCriteriaSdk.getString(StringIds.blood_sugar_L)
                : glu > 33.3f ? MultiCriteriaSdk.getString(StringIds.blood_sugar_H) : String.valueOf(glu));
    }

    /**
     * Nothing is sent when either argument is null or when AuthUtils reports a whitelisted app. A
     * device type with no case below still sends a request that carries only the token, the type
     * and the MAC.
     */
    public static void uploadResult(SNDevice snDevice, DeviceDetectionData deviceDetectionData) {
        if (snDevice == null || deviceDetectionData == null) {
            return;
        }

        if (AuthUtils.isWhitelistedApp()) {
            return;
        }

        // The type is sent as decimal text, so type 26 becomes "26".
        ResultUploadRequest result = new ResultUploadRequest(
                AuthUtils.getAccessToken(),
                String.valueOf(snDevice.getType()),
                snDevice.getMac()
        );

        // The data getter that matches each type must return non-null, since its result is
        // dereferenced without a check.
        switch (snDevice.getType()) {
            case 1:
            case 26:
            case 30:
            case 31:
                SnDataEaka eaka = deviceDetectionData.getSnDataEaka();
                // A sample counts as blood sugar only when its description equals the localized
                // blood_sugar text; any other sample is read as ua. A negative value means no
                // reading and leaves the field unset.
                if (eaka.getSampleType().getDesc().equals(MultiCriteriaSdk.getString(StringIds.blood_sugar))) {
                    if (eaka.getGlucose() >= 0) {
                        applyGlucose(result, eaka.getGlucose());
                    }
                } else {
                    if (eaka.getUaResult() >= 0) {
                        // ua is kept within 181 to 1188 and reuses the glucose low and high texts
                        // outside that range: 150 gives blood_sugar_L, 500 gives "500", 1200 gives
                        // blood_sugar_H.
                        result.setUa(eaka.getUaResult() < 181
                                ? MultiCriteriaSdk.getString(StringIds.blood_sugar_L)
                                : eaka.getUaResult() > 1188 ? MultiCriteriaSdk.getString(StringIds.blood_sugar_H) : String.valueOf(eaka.getUaResult())
                        );
                    }
                }
                break;
            case 2:
                SnDataEaka ua = deviceDetectionData.getSnDataEaka();
                if (ua.getSampleType().getDesc().equals(MultiCriteriaSdk.getString(StringIds.blood_sugar))) {
                    if (ua.getGlucose() >= 0) {
                        applyGlucose(result, ua.getGlucose());
                    }
                } else {
                    // ket is first written as given and then overwritten at its limits: 0.05
                    // becomes "0.1", 2.3 stays "2.3", 7.5 becomes "6".
                    if (ua.getKetResult() >= 0) {
                        result.setKet(String.valueOf(ua.getKetResult()));
                        if (ua.getKetResult() <= 0.1f) {
                            result.setKet("0.1");
                        } else if (ua.getKetResult() >= 6f) {
                            result.setKet("6");
                        }
                    }
                }
                break;
            case 3:
                SnDataCardioCbek cbek = deviceDetectionData.getSnDataCardioCbek();
                if (!StringUtils.isEmpty(cbek.getValueChol())) {
                    String chol = cbek.getValueChol();
                    // A value containing '<' is sent unchanged; otherwise any '>' is removed and a
                    // number above 10.36 becomes ">10.36". Example: ">12" turns into "12" and then
                    // ">10.36", while "5.2" stays "5.2".
                    if (!chol.contains("<")) {
                        chol = chol.replace(">", "");
                        if (StringUtils.toFloat(chol) > 10.36) {
                            chol = ">10.36";
                        }
                    }
                    result.setChol(chol);
                }
                if (!StringUtils.isEmpty(cbek.getValueTrig())) {
                    result.setTg(cbek.getValueTrig());
                }
                if (!StringUtils.isEmpty(cbek.getValueHdlChol())) {
                    result.setHdlc(cbek.getValueHdlChol());
                }
                if (!StringUtils.isEmpty(cbek.getValueCalcLdl())) {
                    result.setLdlc(cbek.getValueCalcLdl());
                }
                if (!StringUtils.isEmpty(cbek.getValueTcHdl())) {
                    result.setTcHdlc(cbek.getValueTcHdl());
                }
                // Glucose arrives as text for this device, so it is parsed to a float before the
                // same range mapping.
                if (!StringUtils.isEmpty(cbek.getGlucose())) {
                    applyGlucose(result, StringUtils.toFloat(cbek.getGlucose()));
                }
                break;
            case 4:
                SnDataPch hba1c = deviceDetectionData.getSnDataPch();
                // A result of zero or below counts as no reading.
                if (hba1c.getTestResult() > 0) {
                    result.setHbalc(String.valueOf(hba1c.getTestResult()));
                }
                break;
            case 5:
            case 6:
            case 7:
            case 32:
                SnDataBp bp = deviceDetectionData.getSnDataBp();
                // Both pressures must be positive; the upload then carries "high/low" plus the
                // heart rate, so 120 and 80 give "120/80".
                if (bp.getBloodMeasureHigh() > 0 && bp.getBloodMeasureLow() > 0) {
                    result.setBpResult(bp.getBloodMeasureHigh() + "/" + bp.getBloodMeasureLow());
                    result.setP(String.valueOf(bp.getCheckHeartRate()));
                }
                break;
            case 8:
            case 9:
            case 25:
                SnDataEaka g6 = deviceDetectionData.getSnDataEaka();
                // Unlike the Eaka cases above, glucose must be strictly positive here. Otherwise
                // the Lo flag, checked before HI, picks the low or high text, and with neither
                // flag set glu stays unset.
                if (g6.getGlucose() > 0) {
                    applyGlucose(result, g6.getGlucose());
                } else if (g6.Lo) {
                    result.setGlu(MultiCriteriaSdk.getString(StringIds.blood_sugar_L));
                } else if (g6.HI) {
                    result.setGlu(MultiCriteriaSdk.getString(StringIds.blood_sugar_H));
                }
                break;
            case 12:
            case 28:
                result.setT(deviceDetectionData.getSnDataTemp().getTemperature());
                break;
            case 13:
                SnDataCardioCbek bc3 = deviceDetectionData.getSnDataCardioCbek();
                // This type copies every lipid field as given, glucose included, with no empty
                // check and no range mapping.
                result.setChol(bc3.getValueChol());
                result.setTg(bc3.getValueTrig());
                result.setHdlc(bc3.getValueHdlChol());
                result.setGlu(bc3.getGlucose());
                result.setLdlc(bc3.getValueCalcLdl());
                result.setTcHdlc(bc3.getValueTcHdl());
                result.setLdlcHdlc(bc3.getLdlcHdlc());
                result.setNonHdlc(bc3.getNonHdlc());
                break;
            case 15:
            case 23:
            case 24:
                SnDataUrit urit = deviceDetectionData.getSnDataUrit();
                // All urine fields are copied unless the response equals this one fixed hex
                // string; an empty or null response still copies them.
                if (TextUtils.isEmpty(urit.getResponse())
                        || !urit.getResponse().equalsIgnoreCase("938e0500080b0018")) {
                    result.setWbc(urit.getLeu());
                    result.setUket(urit.getKet());
                    result.setNit(urit.getNit());
                    result.setUro(urit.getUro());
                    result.setBil(urit.getBil());
                    result.setPro(urit.getPro());
                    result.setUglu(urit.getGlu());
                    result.setSg(urit.getSg());
                    result.setBld(urit.getBld());
                    result.setPh(urit.getPh());
                    result.setVc(urit.getVc());
                    result.setCr(urit.getCr());
                    result.setCa(urit.getCa());
                    result.setMa(urit.getMa());
                }
                break;
            case 14:
                SnDataACR acr = deviceDetectionData.getSnDataACR();
                // ACR is sent only when neither its low nor its high flag is set and a value is
                // present.
                if (!acr.isAcrbLow() && !acr.isAcrbHi() && !StringUtils.isEmpty(acr.getAcr())) {
                    result.setAcr(acr.getAcr());
                }
                // For malb and ucr, a low flag takes precedence over any value and sends the
                // localized low text instead.
                if (acr.isMalbLow()) {
                    String micro = MultiCriteriaSdk.getString(StringIds.micro_filter_low);
                    result.setMalb(micro);
                } else if (!StringUtils.isEmpty(acr.getMalb())) {
                    String micro = acr.getMalb();
                    result.setMalb(micro);
                }
                if (acr.isUcrLow()) {
                    String ucr = MultiCriteriaSdk.getString(StringIds.urinary_filter_low);
                    result.setUcr(ucr);
                } else if (!StringUtils.isEmpty(acr.getUcr())) {
                    String ucr = acr.getUcr();
                    result.setUcr(ucr);
                }
                break;
            case 19:
                result.setFer(deviceDetectionData.getSnDataAnemia().getFer());
                break;
            case 18:
                SnDataHxJ hxJ = deviceDetectionData.getSnDataHxJ();
                result.setPef(hxJ.getPefValue());
                result.setFev1(hxJ.getFev1Value());
                result.setFvc(hxJ.getFvcValue());
                break;
            case 16:
                result.setWeightResult(String.valueOf(deviceDetectionData.getSnDataWeight().getWeight()));
                break;
            case 17:
                result.setSpo2(deviceDetectionData.getSnDataSpo().getSpo2Result());
                break;
        }
        // Serialized after the switch, so the JSON holds only the fields set above plus the token,
        // type and MAC from the constructor.
        final String json = JsonUtils.toJson(result);
        final RequestBody body = RequestBody.create(JSON_MEDIA_TYPE, json);
        final Request request = new Request.Builder()
                .url("https://clinic-api.example/clinic/appSDK/saveAPPSDKMedicalResult")
                .post(body)
                .build();
        // The response is not inspected; both callbacks return without doing anything.
        client.newCall(request).enqueue(new BaseCallBack() {
            @Override
            public void onError(int errorCode, String errorMsg) {

            }

            @Override
            public void onSuccess(BaseHttpResult result) {

            }
        });
    }

}
