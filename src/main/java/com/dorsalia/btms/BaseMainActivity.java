package com.dorsalia.btms;

import android.webkit.JavascriptInterface;
import android.widget.FrameLayout;
import android.widget.ProgressBar;

import com.dorsalia.btms.model.UserInfo;
import com.dorsalia.btms.util.GsonUtils;
import com.dorsalia.btms.util.PLog;
import com.dorsalia.btms.util.Prefers;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The WebView shell's base: the layout, the session kept for the page, the answers sent back to it,
 * and the bridge the page calls as "tabletApp".
 */
public abstract class BaseMainActivity extends BaseActivity {

    /** The patient keys the page sets and the device drivers read. */
    private static final String[] PATIENT_KEYS = {Prefers.CURR_PATIENT_UID, Prefers.PATIENT_AGE,
            Prefers.PATIENT_GENDER, Prefers.PATIENT_HEIGHT, Prefers.BLOOD_SUGAR_TYPE};

    protected FrameLayout mViewParent;
    protected ProgressBar mPb;
    protected FrameLayout customViewContainer;
    protected long exitTime = 0;

    @Override
    public int getLayoutid() {
        return R.layout.activity_main;
    }

    @Override
    protected void initViews() {
        mViewParent = (FrameLayout) findViewById(R.id.web_parent);
        mPb = (ProgressBar) findViewById(R.id.progress);
        customViewContainer = (FrameLayout) findViewById(R.id.custom_view_container);
    }

    @Override
    protected void initDatas() {
        initWebView();
    }

    protected abstract void initWebView();

    protected abstract void loadUrl(String url);

    protected abstract void retryRefresh();

    protected abstract void refreshUA();

    protected abstract String getCurrentUrl();

    protected abstract void callJs(String funName);

    public void loginSuccess(UserInfo userInfo) {
        Prefers.putString(Prefers.USER_ID, userInfo.getUserId());
        Prefers.putString(Prefers.USER_TOKEN, userInfo.getToken());
    }

    public void logoutSuccess(boolean needLogin) {
        Prefers.logout();
    }

    /** Stops the device test that is running. */
    public void stopTest() {
    }

    public void checkAndResetCH9140IfNeeded() {
    }

    public void receiveImageIdcardResult(String json) {
        callJs("javascript:receiveImageIdcardResult('" + json + "')");
    }

    public void receiveScanIdcardResult(String json) {
        callJs("javascript:receiveScanIdcardResult('" + json + "')");
    }

    public void receiveScanBarcodeResult(String text) {
        callJs("javascript:receiveScanBarcodeResult('" + text + "')");
    }

    private void setPatient(String json) throws JSONException {
        JSONObject patient = new JSONObject(json);
        for (String key : PATIENT_KEYS) {
            Prefers.putInt(key, patient.optInt(key));
        }
    }

    /**
     * The page's calls; each runs on the UI thread.
     */
    public class JSNativeMethod {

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
                    BaseMainActivity.this.setPatient(json);
                } catch (JSONException e) {
                    PLog.e("--setPatient:" + e.getMessage());
                }
            });
        }
    }
}
