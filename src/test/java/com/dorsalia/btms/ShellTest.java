/*
 * Runs the WebView shell in Robolectric. WelcomeActivity hands over to MainActivity, whose view
 * parent's first child is the WebView carrying the tabletApp JavaScript bridge. Tests call bridge
 * methods by name through reflection, as the page would, then check the WebView's last loaded URL,
 * its user agent and history, and the values kept in Prefers. Back-key handling goes through
 * onKeyDown and depends on the current URL. Login saved in one activity carries into a second
 * activity built in the same test.
 */
package com.dorsalia.btms;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.view.KeyEvent;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;

import com.dorsalia.btms.common.Constants;
import com.dorsalia.btms.util.Prefers;

import java.util.Collections;
import java.util.Map;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

/** The WebView shell: start, session, back-key rules, error page and retry, patient keys. */
@RunWith(RobolectricTestRunner.class)
public class ShellTest {

    private ActivityController<MainActivity> controller;
    private MainActivity main;
    private WebView webView;
    private Object bridge;

    @Before
    public void startApp() {
        // setup runs create, start and resume; the welcome screen is expected to have launched
        // MainActivity and finished itself.
        WelcomeActivity welcome = Robolectric.buildActivity(WelcomeActivity.class).setup().get();
        Intent next = shadowOf(welcome).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(welcome.isFinishing());
        controller = Robolectric.buildActivity(MainActivity.class, next).setup();
        main = controller.get();
        webView = (WebView) main.mViewParent.getChildAt(0);
        bridge = shadowOf(webView).getJavascriptInterface("tabletApp");
    }

    @After
    public void stopApp() {
        controller.pause().stop().destroy();
    }

    private void call(String method, Object... args) throws Exception {
        // Invokes the first public method with the given name, whatever its overloads; the args
        // must fit its parameters or invoke throws.
        for (java.lang.reflect.Method m : bridge.getClass().getMethods()) {
            if (m.getName().equals(method)) {
                m.invoke(bridge, args);
                return;
            }
        }
        throw new AssertionError("no bridge method " + method);
    }

    /** The page at url finished loading, as the WebView records it. */
    private void open(String url) throws Exception {
        call("loadUrl", url);
        // Adding the entry to history lets getUrl and a later back step see the page as the
        // current one.
        shadowOf(webView).pushEntryToHistory(url);
    }

    private boolean back() {
        // Returns whether the activity consumed the key.
        return main.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
    }

    @Test
    public void startLoadsLoginPageWithBridge() {
        assertEquals(Constants.getLoginUrl(), shadowOf(webView).getLastLoadedUrl());
    }

    @Test
    public void loginKeepsSessionInUserAgentAndLogoutClearsIt() throws Exception {
        call("loginSuccess", "{\"user_id\":\"42\",\"token\":\"tok123\"}");
        assertTrue(Prefers.isLogin());
        // Both the marker and the token are added to the user agent string.
        assertTrue(webView.getSettings().getUserAgentString().contains(";PMDTABLETAPP&"));
        assertTrue(webView.getSettings().getUserAgentString().contains("&tok123&"));

        call("loadUrl", Constants.getHomeUrl());
        // Logout is made from the home page, with true as its only argument.
        call("logout", true);
        assertFalse(Prefers.isLogin());
        assertFalse(webView.getSettings().getUserAgentString().contains("tok123"));
        assertEquals(Constants.getLoginUrl(), shadowOf(webView).getLastLoadedUrl());
    }

    @Test
    public void loginIsRestoredOnNextStart() throws Exception {
        call("loginSuccess", "{\"user_id\":\"42\",\"token\":\"tok123\"}");
        // A second activity built without an intent reads the saved login and opens the home URL
        // instead of the login page.
        ActivityController<MainActivity> again = Robolectric.buildActivity(MainActivity.class).setup();
        assertEquals(Constants.getHomeUrl(), shadowOf((WebView) again.get().mViewParent.getChildAt(0)).getLastLoadedUrl());
        again.pause().stop().destroy();
    }

    @Test
    public void backOnHomeAsksThenExits() throws Exception {
        call("loadUrl", Constants.getHomeUrl());
        // The first back on home only shows the exit tip toast; the second is also consumed and
        // finishes the activity.
        assertTrue(back());
        assertEquals(main.getString(R.string.exit_tip_str), ShadowToast.getTextOfLatestToast());
        assertFalse(main.isFinishing());
        assertTrue(back());
        assertTrue(main.isFinishing());
    }

    @Test
    public void backFromHistoryDataGoesHome() throws Exception {
        open(Constants.getHomeUrl());
        open(Constants.getHomeUrl() + "/devicepatient/history-data?id=3");
        assertTrue(back());
        // From history data, back loads the home URL afresh, so the last loaded URL changes.
        assertEquals(Constants.getHomeUrl(), shadowOf(webView).getLastLoadedUrl());
    }

    @Test
    public void backFromCheckPageGoesBack() throws Exception {
        open(Constants.getHomeUrl() + "/patients");
        open(Constants.getHomeUrl() + "/check?type=2");
        assertTrue(back());
        // From a check page, back steps to the previous history entry, so getUrl shows the
        // patients page.
        assertEquals(Constants.getHomeUrl() + "/patients", webView.getUrl());
    }

    @Test
    public void failedMainFrameShowsErrorPageAndRetryReloadsLogin() throws Exception {
        WebResourceRequest request = new WebResourceRequest() {
            public Uri getUrl() { return Uri.parse(Constants.getLoginUrl()); }
            public boolean isForMainFrame() { return true; }
            public boolean isRedirect() { return false; }
            public boolean hasGesture() { return false; }
            public String getMethod() { return "GET"; }
            public Map<String, String> getRequestHeaders() { return Collections.emptyMap(); }
        };
        WebResourceError error = new WebResourceError() {
            public int getErrorCode() { return android.webkit.WebViewClient.ERROR_HOST_LOOKUP; }
            public CharSequence getDescription() { return "host lookup"; }
        };
        // The error is handed straight to the client's callback, as for a failed main-frame
        // request to the login page.
        shadowOf(webView).getWebViewClient().onReceivedError(webView, request, error);
        assertEquals(Constants.URL_ERROR_PAGE, shadowOf(webView).getLastLoadedUrl());

        // Retrying from the error page loads the login URL again.
        call("retry");
        assertEquals(Constants.getLoginUrl(), shadowOf(webView).getLastLoadedUrl());
    }

    @Test
    public void setPatientStoresTheKeysTheDriversRead() throws Exception {
        // Each patient key read back from Prefers holds the number given in the JSON.
        call("setPatient", "{\"curr_patient_uid\":7,\"patient_age\":40,\"patient_gender\":2,"
                + "\"patient_height\":165,\"blood_sugar_type\":1}");
        assertEquals(7, Prefers.getInt(Prefers.CURR_PATIENT_UID));
        assertEquals(40, Prefers.getInt(Prefers.PATIENT_AGE));
        assertEquals(2, Prefers.getInt(Prefers.PATIENT_GENDER));
        assertEquals(165, Prefers.getInt(Prefers.PATIENT_HEIGHT));
        assertEquals(1, Prefers.getInt(Prefers.BLOOD_SUGAR_TYPE));
    }
}
