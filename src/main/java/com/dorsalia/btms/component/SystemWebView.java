/*
 * Shows the app's web pages in a WebView that sets itself up when it is created. The constructor
 * attaches a custom client, applies the settings and adds device and session details to the user
 * agent. The client replaces a failed main page with a fixed error page and cancels loads that
 * have certificate errors. When a page whose URL contains "/devicepatient" finishes loading, the
 * client asks the hosting BaseMainActivity to run checkAndResetCH9140IfNeeded. changeUA reads the
 * stored token each time it runs, so it must be called again for requests to carry a new token.
 */
package com.dorsalia.btms.component;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.net.http.SslError;
import android.os.Build;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.HttpAuthHandler;
import android.webkit.SslErrorHandler;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.dorsalia.btms.BaseMainActivity;
import com.dorsalia.btms.common.Constants;
import com.dorsalia.btms.util.AppUtil;
import com.dorsalia.btms.util.PLog;
import com.dorsalia.btms.util.Prefers;

public class SystemWebView extends WebView {

    /**
     * This is the user agent the WebView reports before any change, read once during setup.
     * changeUA always builds on it, so repeated calls replace the suffix instead of stacking
     * another one.
     */
    private String defaultUA;

    private WebViewClient client = new WebViewClient() {

        //当加载的网页需要重定向的时候就会回调这个函数告知我们应用程序是否需要接管重定向
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            PLog.v("--load url:" + url);
            // Below API 26 the client loads the URL itself and returns true. From 26 on it returns
            // false, so the WebView loads the URL normally. In both cases the page stays in this
            // view.
            if (Build.VERSION.SDK_INT < 26) {
                view.loadUrl(url);
                return true;
            } else {
                return false;
            }
        }

        //网页加载错误时
        @Override
        public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
            super.onReceivedError(view, errorCode, description, failingUrl);
            PLog.e("--onReceivedError:" + errorCode + " url:" + failingUrl);
            // From API 23 on, errors are left to the request-based overload below. Only older
            // versions load the error page here, and only for timeout, host lookup or connection
            // failures.
            if (Build.VERSION.SDK_INT >= 23) {

            } else {
                if (errorCode == ERROR_TIMEOUT || errorCode == ERROR_HOST_LOOKUP || errorCode == ERROR_CONNECT) {//加载错误页面
                    view.loadUrl(Constants.URL_ERROR_PAGE);
                }
            }
        }


        @TargetApi(23)
        @Override
        public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
            super.onReceivedError(view, request, error);
            // Only failures of the main frame swap the page, so a failed image or script leaves
            // the current page on screen.
            if (request.isForMainFrame()) {//主站点加载错误，显示错误页面
                view.loadUrl(Constants.URL_ERROR_PAGE);
            }

        }

        @Override
        public void onReceivedHttpAuthRequest(WebView view, HttpAuthHandler handler, String host, String realm) {
            handler.useHttpAuthUsernamePassword();
        }

        // Any certificate error cancels the load, so a page with a bad certificate is never shown.
        @Override
        public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
            //证书校验失败，拒绝加载
            handler.cancel();
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);
            // The match is a substring test, so query strings or longer paths still trigger the
            // check. The instanceof checks keep other host contexts from failing on the cast.
            if (url != null && url.contains("/devicepatient")) {
                if (view.getContext() instanceof Activity) {
                    Activity activity = (Activity) view.getContext();
                    if (activity instanceof BaseMainActivity) {
                        ((BaseMainActivity) activity).checkAndResetCH9140IfNeeded();
                    }
                }
            }

        }
    };

    @SuppressLint("SetJavaScriptEnabled")
    public SystemWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setWebViewClient(client);
        initWebViewSettings();
        getRootView().setClickable(true);
        // The listener returns false, so touches on the root view are not consumed and pass on to
        // normal handling.
        getRootView().setOnTouchListener(new OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {

                return false;
            }
        });
    }

    /**
     * 配置WebView
     */
    private void initWebViewSettings() {
        WebSettings settings = getSettings();
        settings.setJavaScriptEnabled(true);// 支持使用javascript脚本
        settings.setJavaScriptCanOpenWindowsAutomatically(true);// 支持js弹窗
        settings.setAllowFileAccess(true); // 允许访问文件
        settings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NARROW_COLUMNS);// 设置布局适应缩放屏幕
        // 缩放操作相关
        settings.setSupportZoom(true); // 支持缩放，默认为true。是下面那个的前提。
        settings.setBuiltInZoomControls(false); // 设置内置的缩放控件
        settings.setUseWideViewPort(true); // 自适应网页宽度
        settings.setSupportMultipleWindows(true);// 多窗口
        settings.setLoadWithOverviewMode(true);// 缩放至屏幕的大小
        settings.setMediaPlaybackRequiresUserGesture(false);
        // Compatibility mode lets an HTTPS page load some HTTP content instead of blocking all of
        // it.
        settings.setMixedContentMode(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);
        // 缓存相关
        settings.setAppCacheEnabled(true);// Application Caches缓存机制
        settings.setDatabaseEnabled(true);// 开启 database storage API 功能
        settings.setDomStorageEnabled(true); // 开启DOM storage API 功能
        settings.setGeolocationEnabled(true);// 开启地理定位
        settings.setAppCacheMaxSize(Long.MAX_VALUE);// 设置缓存大小，不做限制
        settings.setSaveFormData(true);
        settings.setPluginState(WebSettings.PluginState.ON_DEMAND);// 允许插件
        settings.setRenderPriority(WebSettings.RenderPriority.HIGH);// 设置渲染优先级
        settings.setCacheMode(WebSettings.LOAD_DEFAULT);

        // This is read before changeUA overwrites the user agent, so defaultUA holds the platform
        // string.
        defaultUA = settings.getUserAgentString();
        changeUA();

    }

    /**
     * The user agent is the default string, then ";PMDTABLETAPP", then the Android ID, the stored
     * token and the version name, each after '&'. For example, ID "a1", token "t9" and version
     * "2.0" give "<default>;PMDTABLETAPP&a1&t9&2.0".
     */
    public void changeUA() {
        StringBuffer ua = new StringBuffer();
        ua.append(defaultUA);
        ua.append(";PMDTABLETAPP");
        ua.append("&" + AppUtil.getAndroidID());
        ua.append("&" + Prefers.getString(Prefers.USER_TOKEN));
         ua.append("&" + AppUtil.getVersionName());
        PLog.d("--ua updated");
        getSettings().setUserAgentString(ua.toString());
    }

    /**
     * WebView绘制
     */
    @Override
    protected boolean drawChild(Canvas canvas, View child, long drawingTime) {
        // The child is drawn by the superclass and its result is returned unchanged. The save and
        // restore pair leaves the canvas state as it was.
        boolean result = super.drawChild(canvas, child, drawingTime);
        canvas.save();
        Paint paint = new Paint();
        paint.setColor(0x7fff0000);
        paint.setTextSize(24);
        paint.setAntiAlias(true);
        canvas.restore();
        return result;
    }

}
