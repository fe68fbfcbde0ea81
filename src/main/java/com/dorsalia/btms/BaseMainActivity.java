/*
 * Hosts the web page that drives the tablet and connects it to the device drivers, the server and
 * the local store. The page calls in through JSNativeMethod, whose methods move onto the UI thread
 * and call the activity's private helpers or the abstract hooks a subclass implements for the
 * WebView, printing and card or barcode capture. Driver readings arrive on EventBus, are stored
 * with GreenDao, posted to the server and passed back to the page through callJs, as are video,
 * device-use and log-upload results. Session and patient values live in Prefers, where the
 * requests and drivers read them.
 */
package com.dorsalia.btms;

import android.content.Intent;
import android.os.Bundle;
import android.webkit.JavascriptInterface;
import android.widget.FrameLayout;
import android.widget.ProgressBar;

import com.dorsalia.btms.blesdk.AicareWeightUtils;
import com.dorsalia.btms.blesdk.BloodPressureUtils;
import com.dorsalia.btms.blesdk.BloodSugarUtils;
import com.dorsalia.btms.blesdk.Spo2Utils;
import com.dorsalia.btms.common.Constants;
import com.dorsalia.btms.component.GreenDaoManager;
import com.dorsalia.btms.helper.AliOssHelper;
import com.dorsalia.btms.helper.NetHelper;
import com.dorsalia.btms.message.MessageEvent;
import com.dorsalia.btms.model.BtDevice;
import com.dorsalia.btms.model.DeviceInfo;
import com.dorsalia.btms.model.HealthInfo;
import com.dorsalia.btms.model.OssConifgBean;
import com.dorsalia.btms.model.Result;
import com.dorsalia.btms.model.UserInfo;
import com.dorsalia.btms.net.RetrofitSingleton;
import com.dorsalia.btms.print.PrinterManager;
import com.dorsalia.btms.util.AppUtil;
import com.dorsalia.btms.util.CH9140ResetManager;
import com.dorsalia.btms.util.GsonUtils;
import com.dorsalia.btms.util.PLog;
import com.dorsalia.btms.util.Prefers;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

import rx.Subscriber;

/**
 * The WebView shell's base: the layout, the session kept for the page, the answers sent back to it,
 * and the bridge the page calls as "tabletApp".
 */
public abstract class BaseMainActivity extends BaseActivity {

    /** The patient keys the page sets and the device drivers read. */
    private static final String[] PATIENT_KEYS = {Prefers.CURR_PATIENT_UID, Prefers.PATIENT_AGE,
            Prefers.PATIENT_GENDER, Prefers.PATIENT_HEIGHT, Prefers.BLOOD_SUGAR_TYPE};

    /**
     * Set in initViews from activity_main and null until then; a subclass's initWebView can use
     * them because BaseActivity calls initViews before initDatas.
     */
    protected FrameLayout mViewParent;
    protected ProgressBar mPb;
    protected FrameLayout customViewContainer;
    protected long exitTime = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // super.onCreate runs BaseActivity's setup, so the views and web view exist before
        // registering; only after this can a driver event reach onMessageEvent and call into the
        // page.
        super.onCreate(savedInstanceState);
        EventBus.getDefault().register(this);
    }

    @Override
    protected void onDestroy() {
        // Unregistering before super.onDestroy stops EventBus from delivering readings to a
        // destroyed activity and from holding a reference to it.
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

    @Override
    public int getLayoutid() {
        return R.layout.activity_main;
    }

    @Override
    protected void initViews() {
        mViewParent = findViewById(R.id.web_parent);
        mPb = findViewById(R.id.progress);
        customViewContainer = findViewById(R.id.custom_view_container);
    }

    @Override
    protected void initDatas() {
        // The WebView is built only after initViews has filled the view fields.
        initWebView();
    }

    /**
     * Hooks the subclass implements for its WebView and capture tools; the bridge and the result
     * methods below reach the page and the hardware only through them.
     */
    protected abstract void initWebView();

    protected abstract void loadUrl(String url);

    protected abstract void retryRefresh();

    protected abstract void refreshUA();

    protected abstract String getCurrentUrl();

    /**
     * Takes a complete "javascript:..." string, as every caller here builds one, not a bare
     * function name.
     */
    protected abstract void callJs(String funName);

    protected abstract void doPrint();

    protected abstract void identifyIdcard();

    protected abstract void takeIdcardPhoto();

    protected abstract void takeBarcodePhoto();

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only video results are handled here; with no data intent the page gets no answer.
        if (requestCode == Constants.VIDEO_REQUEST_CODE && data != null) {
            try {
                JSONObject result = new JSONObject();
                result.put("name", data.getStringExtra(Constants.EXTRA_PARAM1));
                // seconds falls back to 0 when the player set no EXTRA_PARAM2; for name "intro"
                // and 42 seconds the page gets
                // javascript:receiveVideoResult('{"name":"intro","seconds":42}').
                result.put("seconds", data.getIntExtra(Constants.EXTRA_PARAM2, 0));
                callJs("javascript:receiveVideoResult('" + result + "')");
            } catch (JSONException e) {
                // On failure only the log records it; the page is not called.
                PLog.e("--video result:" + e.getMessage());
            }
        }
    }

    public void loginSuccess(UserInfo userInfo) {
        // Stored as given; getDeviceUseStatus and uploadLogs read the token back for their
        // requests.
        Prefers.putString(Prefers.USER_ID, userInfo.getUserId());
        Prefers.putString(Prefers.USER_TOKEN, userInfo.getToken());
    }

    public void logoutSuccess(boolean needLogin) {
        Prefers.logout();
    }

    /** Stops the device test that is running. */
    public void stopTest() {
        // Every driver is stopped, whichever one is testing, so the page need not say which.
        AicareWeightUtils.getInstance(getApplicationContext()).stop();
        Spo2Utils.getInstance(getApplicationContext()).stop();
        BloodPressureUtils.getInstance(getApplicationContext()).stop();
        BloodSugarUtils.getInstance(getApplicationContext()).stop();
    }

    private void connectDevice(BtDevice device) {
        // The type picks one driver; an unknown type only logs, and the page gets no device state
        // back.
        switch (device.getType()) {
            case Constants.DEVICE_TYPE_WEIGHT_SCALE:
                AicareWeightUtils.getInstance(getApplicationContext()).connect(device);
                break;
            case Constants.DEVICE_TYPE_OXYGEN_SATURATION:
                Spo2Utils.getInstance(getApplicationContext()).connect(device);
                break;
            case Constants.DEVICE_TYPE_BLOOD_PRESSURE:
                BloodPressureUtils.getInstance(getApplicationContext()).connect(device, true);
                break;
            case Constants.DEVICE_TYPE_BLOOD_SUGAR:
                BloodSugarUtils.getInstance(getApplicationContext()).connect(device);
                break;
            default:
                PLog.e("--no driver for device type " + device.getType());
        }
    }

    private void unBundle(String address) {
        // The address goes to all four drivers, so the page need not send the device type.
        AicareWeightUtils.getInstance(getApplicationContext()).unBundle(address);
        Spo2Utils.getInstance(getApplicationContext()).unBundle(address);
        BloodPressureUtils.getInstance(getApplicationContext()).unBundle(address);
        BloodSugarUtils.getInstance(getApplicationContext()).unBundle(address);
    }

    /** A driver's event: a device state goes to the page; a reading is stored, uploaded and shown. */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(MessageEvent event) {
        // Device states go to the page as JSON of the BtDevice's @Expose fields; events of any
        // other type are ignored.
        if (Constants.EVENT_DEVICE_STATE.equals(event.getType())) {
            receiveDeviceState(GsonUtils.objToJson(event.getDevice()));
        } else if (Constants.EVENT_DEVICE_DATAS.equals(event.getType())) {
            HealthInfo healthInfo = (HealthInfo) event.getData();
            // Storing before the upload keeps the reading on the tablet if the post fails;
            // setUploadStatus later writes the same object again with its new status.
            GreenDaoManager.getInstance().insert(healthInfo);
            upload(healthInfo);
            receiveDeviceData(GsonUtils.objToJson(healthInfo));
        }
    }

    /** Posts the reading signed to the clinic server; its row becomes Sent on status 0, Error otherwise. */
    private void upload(final HealthInfo healthInfo) {
        // The post is asynchronous: receiveDeviceData below runs before any answer, so the page
        // sees the reading before its upload status is known.
        RetrofitSingleton.getInstance().postData(NetHelper.getInstance().genDatas(healthInfo), new Subscriber<Result>() {
            @Override
            public void onCompleted() {
            }

            @Override
            public void onError(Throwable e) {
                PLog.e("--upload failed:" + e.getMessage());
                // A network or parse failure marks the row Error; it is not retried here.
                setUploadStatus(healthInfo, Constants.STATUS_ERROR);
            }

            @Override
            public void onNext(Result result) {
                setUploadStatus(healthInfo, result.isOk() ? Constants.STATUS_SENT : Constants.STATUS_ERROR);
            }
        });
    }

    private void setUploadStatus(HealthInfo healthInfo, String status) {
        healthInfo.setStatus(status);
        GreenDaoManager.getInstance().insert(healthInfo);
    }

    /** A device page finished loading: the CH9140 library starts again from its initial state. */
    public void checkAndResetCH9140IfNeeded() {
        CH9140ResetManager.resetCH9140ToInitialState();
    }

    public void receiveImageIdcardResult(String json) {
        // The JSON sits inside single quotes as a JS string argument, so the page receives it as
        // text to parse.
        callJs("javascript:receiveImageIdcardResult('" + json + "')");
    }

    public void receiveScanIdcardResult(String json) {
        callJs("javascript:receiveScanIdcardResult('" + json + "')");
    }

    public void receiveDeviceState(String json) {
        callJs("javascript:receiveDeviceState('" + json + "')");
    }

    public void receiveDeviceData(String json) {
        callJs("javascript:receiveDeviceData('" + json + "')");
    }

    public void receiveScanBarcodeResult(String text) {
        callJs("javascript:receiveScanBarcodeResult('" + text + "')");
    }

    private void getDeviceUseStatus(DeviceInfo deviceInfo) {
        // The page sends only the device; the tablet's Android ID and the stored token are added
        // here before the request.
        deviceInfo.setAndroidid(AppUtil.getAndroidID());
        deviceInfo.setToken(Prefers.getString(Prefers.USER_TOKEN));
        RetrofitSingleton.getInstance().getDeviceUseStatus(deviceInfo, new Subscriber<Result>() {
            @Override
            public void onCompleted() {
            }

            @Override
            public void onError(Throwable e) {
                // On failure the page gets no receiveDeviceUseStatus call.
                PLog.e("--device use status failed:" + e.getMessage());
            }

            @Override
            public void onNext(Result result) {
                // The whole Result goes back as JSON of its @Expose fields.
                callJs("javascript:receiveDeviceUseStatus('" + GsonUtils.objToJson(result) + "')");
            }
        });
    }

    /** Uploads the app's log files to OSS, with STS credentials from the server; progress goes to the page. */
    private void uploadLogs() {
        // The STS request needs only the token; userId is left unset.
        UserInfo userInfo = new UserInfo();
        userInfo.setToken(Prefers.getString(Prefers.USER_TOKEN));
        RetrofitSingleton.getInstance().getStsInfo(userInfo, new Subscriber<OssConifgBean>() {
            @Override
            public void onCompleted() {
            }

            @Override
            public void onError(Throwable e) {
                // Without credentials nothing is uploaded and the page gets no progress.
                PLog.e("--log upload sts failed:" + e.getMessage());
            }

            @Override
            public void onNext(final OssConifgBean ossConifgBean) {
                // Listing and uploading the files runs on a new thread, off the thread that
                // delivered the credentials.
                new Thread(() -> uploadLogFiles(ossConifgBean)).start();
            }
        });
    }

    private void uploadLogFiles(OssConifgBean ossConifgBean) {
        File[] files = new File(Constants.getLogPath()).listFiles();
        // A missing or unreadable folder gives null and an empty one no files; either way the page
        // gets no progress call.
        if (files == null || files.length == 0) {
            return;
        }
        long total = 0;
        for (File file : files) {
            total += file.length();
        }
        // At least 1, so the percentage below never divides by zero when every file is empty.
        final long totalSize = Math.max(total, 1);
        // Latest byte count per object key, so repeated callbacks for one file replace its count
        // instead of adding to it.
        final Map<String, Long> uploaded = new HashMap<>();
        AliOssHelper oss = AliOssHelper.getInstance();
        // The helper is a shared instance, so its mode is reset and its config, client and log
        // flag are set before any upload; the mode is reset again after the loop.
        oss.resetUploadMode();
        oss.setOssConifgBean(ossConifgBean);
        oss.initOss();
        oss.setIsAppLog(true);
        oss.setUploadProgressCallback((objectKey, currentSize, size) -> {
            long sum = 0;
            // The lock covers the update and the sum together, so a callback on another thread
            // cannot change the map in the middle of a sum.
            synchronized (uploaded) {
                uploaded.put(objectKey, currentSize);
                for (long done : uploaded.values()) {
                    sum += done;
                }
            }
            // Percent of all bytes across files: with files of 300 and 700 bytes and 150 and 350
            // sent, sum is 500 and the page gets 50; integer division rounds down and the cap
            // keeps it at 100 at most.
            callJs("javascript:receiveUploadLogsProgress(" + Math.min(100, sum * 100 / totalSize) + ")");
        });
        for (File file : files) {
            // Each file is uploaded under its bare name.
            oss.uploadFile(file.getName(), file.getAbsolutePath());
        }
        oss.resetUploadMode();
    }

    private void setPatient(String json) throws JSONException {
        // Invalid JSON throws here before anything is stored, and the bridge logs it.
        JSONObject patient = new JSONObject(json);
        for (String key : PATIENT_KEYS) {
            // optInt gives 0 for a key that is absent or cannot be read as a number, so a missing
            // key overwrites the stored value with 0 rather than keeping it.
            Prefers.putInt(key, patient.optInt(key));
        }
    }

    /**
     * The page's calls; each runs on the UI thread.
     */
    public class JSNativeMethod {

        /**
         * WebView invokes these methods on a background thread of its own, which is why each one
         * posts its work with runOnUiThread.
         */
        @JavascriptInterface
        public void retry() {
            runOnUiThread(BaseMainActivity.this::retryRefresh);
        }

        @JavascriptInterface
        public void loginSuccess(final String userJson) {
            runOnUiThread(() -> BaseMainActivity.this.loginSuccess(GsonUtils.jsonToObj(userJson, UserInfo.class)));
        }

        @JavascriptInterface
        public void logout(final boolean needLogin) {
            runOnUiThread(() -> logoutSuccess(needLogin));
        }

        @JavascriptInterface
        public void refreshUA() {
            runOnUiThread(BaseMainActivity.this::refreshUA);
        }

        @JavascriptInterface
        public void loadUrl(final String url) {
            runOnUiThread(() -> BaseMainActivity.this.loadUrl(url));
        }

        @JavascriptInterface
        public void setPatient(final String json) {
            runOnUiThread(() -> {
                try {
                    // Parse errors are caught inside the posted task, since by then there is no
                    // caller left to receive them.
                    BaseMainActivity.this.setPatient(json);
                } catch (JSONException e) {
                    PLog.e("--setPatient:" + e.getMessage());
                }
            });
        }

        @JavascriptInterface
        public void connectDevice(final String json) {
            // The device JSON is read into BtDevice, whose "type" field selects the driver.
            runOnUiThread(() -> BaseMainActivity.this.connectDevice(GsonUtils.jsonToObj(json, BtDevice.class)));
        }

        @JavascriptInterface
        public void unBundle(final String address) {
            runOnUiThread(() -> BaseMainActivity.this.unBundle(address));
        }

        @JavascriptInterface
        public void stopTest() {
            runOnUiThread(BaseMainActivity.this::stopTest);
        }

        @JavascriptInterface
        public void print() {
            runOnUiThread(BaseMainActivity.this::doPrint);
        }

        /** The printer manager is made here, so that a failure to make it reaches the page's call. */
        @JavascriptInterface
        public void printReport(final String json) {
            final PrinterManager printerManager = new PrinterManager(BaseMainActivity.this);
            runOnUiThread(() -> {
                // Connecting and printing run in one UI-thread task, so the printer is always
                // connected before the report is sent.
                printerManager.autoConnectPrinter();
                printerManager.printSpiroReport(GsonUtils.jsonToObj(json, PrinterManager.ReportPayload.class));
            });
        }

        @JavascriptInterface
        public void identifyIdcard() {
            runOnUiThread(BaseMainActivity.this::identifyIdcard);
        }

        @JavascriptInterface
        public void takeIdcardPhoto() {
            runOnUiThread(BaseMainActivity.this::takeIdcardPhoto);
        }

        @JavascriptInterface
        public void scanBarcode() {
            runOnUiThread(BaseMainActivity.this::takeBarcodePhoto);
        }

        @JavascriptInterface
        public void openMaintenance() {
            runOnUiThread(() -> startActivityForResult(new Intent(BaseMainActivity.this, MaintenanceModeActivity.class),
                    Constants.MODE_REQUEST_CODE));
        }

        @JavascriptInterface
        public void playVideo(final String name) {
            // The video name travels as EXTRA_PARAM1; onActivityResult sends the player's answer
            // back to the page under VIDEO_REQUEST_CODE.
            runOnUiThread(() -> startActivityForResult(new Intent(BaseMainActivity.this, VideoPlayActivity.class)
                    .putExtra(Constants.EXTRA_PARAM1, name), Constants.VIDEO_REQUEST_CODE));
        }

        @JavascriptInterface
        public void uploadLogs() {
            runOnUiThread(BaseMainActivity.this::uploadLogs);
        }

        @JavascriptInterface
        public void getDeviceUseStatus(final String json) {
            runOnUiThread(() -> BaseMainActivity.this.getDeviceUseStatus(GsonUtils.jsonToObj(json, DeviceInfo.class)));
        }
    }
}
