/*
 * The host's part, not the app's: what Android and the person at the kiosk do around BTMS under Robolectric.
 * It launches WelcomeActivity and, for real, each activity of the app that the app starts; an activity of
 * another program waits for a "result" line. Each line is one thing the page or the person does:
 *   <bridge method> [argument]   a call the page makes on tabletApp
 *   back                         the back key
 *   click <view id name>         a tap on a view of the current screen
 *   result <request code> ok|cancel [text]   the other program's answer
 *   device scale <kg> [bmi bfr sfr uvi rom bmr bm vwc bodyAge pp adc]   a measurement on the scale
 *   device spo2 <spo2> <pulse rate> [pi] | device spo2 out   what the oximeter's finger reads
 *   device glucose <mmol/L>      a measurement on the glucose meter
 * The device the page connects to is there: connectDevice brings the stand-in of its type to its address.
 *   server stop|start            the clinic server goes away or comes back
 *   network off|on               the device loses or gets its network: while off, a page that is not the app's own fails
 *                                to load as the WebView reports it (onReceivedError, main frame, ERROR_HOST_LOOKUP)
 *   video end                    the video that plays reaches its end (a VideoView of the app's is prepared and played
 *                                by the host's media player when its screen starts)
 *   wait <seconds>               that much time passes for the person at the kiosk
 *   download <url>               the page links to a file to download
 * Printing goes through the PrintSpooler and PageRenderer shadows (robolectric.properties). A screen that
 * is not the web page is shown as its texts. The clinic-server and OSS stand-ins run on 127.0.0.1 and the app's API is pointed at it (RetrofitUrlManager's
 * global domain and the OSS endpoint setting); the app's scale service runs here as Android would run it.
 * After each line it prints what the app did: URLs loaded, javascript evaluated, toasts, activities
 * started and finished, and the app's log lines.
 */
package com.dorsalia.btms.host;

import static org.robolectric.Shadows.shadowOf;

import aicare.net.cn.iweightlibrary.wby.WBYService;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.graphics.Bitmap;
import android.media.MediaPlayer;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.provider.Settings;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;
import android.widget.VideoView;

import com.dorsalia.btms.util.Prefers;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import com.dorsalia.btms.WelcomeActivity;

import java.io.File;
import java.io.FilterOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.io.PrintStream;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.time.Duration;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Deque;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import me.jessyan.retrofiturlmanager.RetrofitUrlManager;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

public class Kiosk {
    private static final String APP_PACKAGE = "com.dorsalia.btms";

    private final PrintStream out;
    private final ClinicServer clinic;
    private final OssServer oss;
    private String lastScreen;
    private final Map<String, ScaleDevice> scales = new HashMap<>();
    private final Map<String, OximeterDevice> oximeters = new HashMap<>();
    private ScaleDevice lastScale;
    private OximeterDevice lastOximeter;
    private GlucoseMeterDevice glucoseMeter;
    private WBYService scaleService;
    private final Deque<Screen> screens = new ArrayDeque<>();
    private final Map<Integer, Intent> waiting = new HashMap<>();
    private String lastUrl;
    private boolean offline;
    private MediaPlayer videoPlayer;
    private long written;
    private String lastJs;
    private String lastUserAgent;
    private int toastsShown;
    private int logsShown;
    private int printsShown;

    /** An activity of the app that runs, and the request it answers (-1 for none). */
    private static class Screen {
        final ActivityController<? extends Activity> controller;
        final Intent intent;
        final int requestCode;

        Screen(ActivityController<? extends Activity> controller, Intent intent, int requestCode) {
            this.controller = controller;
            this.intent = intent;
            this.requestCode = requestCode;
        }
    }

    public Kiosk(PrintStream out) {
        this.out = new PrintStream(new FilterOutputStream(out) {
            @Override
            public void write(int b) throws IOException {
                written++;
                super.write(b);
            }
        }, true);
        this.clinic = new ClinicServer(this.out);
        this.oss = new OssServer(this.out);
    }

    public void start() throws IOException {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        startServer();
        String endpoint = oss.start();
        Prefers.putString(Prefers.OSS_ENDPOINT, endpoint);
        out.println("oss server: " + endpoint);
        Application app = RuntimeEnvironment.getApplication();
        scaleService = Robolectric.buildService(WBYService.class).create().get();
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, WBYService.class),
                scaleService.onBind(null));
        Settings.Secure.putString(RuntimeEnvironment.getApplication().getContentResolver(),
                Settings.Secure.ANDROID_ID, "5e1f0c2a9b7d4e33");
        launch(new Intent(RuntimeEnvironment.getApplication(), WelcomeActivity.class), -1);
        settle();
    }

    private void startServer() throws IOException {
        String api = clinic.start();
        RetrofitUrlManager.getInstance().setGlobalDomain(api);
        out.println("clinic server: " + api);
    }

    public void stop() {
        clinic.stop();
        oss.stop();
        while (!screens.isEmpty()) {
            screens.pop().controller.pause().stop().destroy();
        }
    }

    public Activity current() {
        return screens.isEmpty() ? null : screens.peek().controller.get();
    }

    public void handle(String line) throws Exception {
        out.println("> " + line);
        String[] words = line.split(" ", 2);
        String argument = words.length > 1 ? words[1] : null;
        switch (words[0]) {
            case "back":
                pressBack();
                break;
            case "click":
                View view = current().findViewById(current().getResources().getIdentifier(argument, "id", APP_PACKAGE));
                if (view == null) {
                    out.println("no view " + argument);
                } else {
                    view.performClick();
                }
                break;
            case "result":
                answer(argument);
                break;
            case "device":
                device(argument.split(" "));
                break;
            case "download":
                shadowOf(webView()).getDownloadListener().onDownloadStart(argument,
                        webView().getSettings().getUserAgentString(), null, null, 0);
                break;
            case "network":
                offline = argument.equals("off");
                shadowOf(RuntimeEnvironment.getApplication().getSystemService(ConnectivityManager.class))
                        .setActiveNetworkInfo(offline ? null : ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
                out.println("network " + argument);
                break;
            case "video":
                VideoView video = find(current().getWindow().getDecorView(), VideoView.class);
                if (video == null || videoPlayer == null) {
                    out.println("no video is playing");
                } else {
                    shadowOf(video).getOnCompletionListener().onCompletion(videoPlayer);
                }
                break;
            case "wait":
                // the app times the person by the wall clock, its handlers by the main looper's: both move on
                pause(Long.parseLong(argument) * 1000);
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(Long.parseLong(argument)));
                break;
            case "server":
                if (argument.equals("stop")) {
                    clinic.stop();
                    out.println("clinic server stopped");
                } else {
                    startServer();
                }
                break;
            default:
                callBridge(words[0], argument);
        }
        settle();
    }

    private void device(String[] words) {
        if (words[0].equals("scale") && lastScale != null) {
            double[] composition = null;
            if (words.length > 2) {
                composition = new double[words.length - 2];
                for (int i = 2; i < words.length; i++) {
                    composition[i - 2] = Double.parseDouble(words[i]);
                }
            }
            // stepping on the scale and standing still takes a while: readings are stamped in whole seconds
            pause(1000);
            lastScale.weigh(Double.parseDouble(words[1]), composition);
        } else if (words[0].equals("glucose") && glucoseMeter != null) {
            glucoseMeter.measure(Double.parseDouble(words[1]));
        } else if (words[0].equals("spo2") && lastOximeter != null) {
            if (words[1].equals("out")) {
                lastOximeter.read(0, 0, 0);
            } else {
                lastOximeter.read(Integer.parseInt(words[1]), Integer.parseInt(words[2]),
                        words.length > 3 ? Integer.parseInt(words[3]) : 50);
            }
        } else {
            out.println("no such device connected: " + words[0]);
        }
    }

    private void pressBack() {
        Activity activity = current();
        long now = SystemClock.uptimeMillis();
        activity.dispatchKeyEvent(new KeyEvent(now, now, KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK, 0));
        activity.dispatchKeyEvent(new KeyEvent(now, now, KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK, 0));
    }

    /** The device the page asks to connect is switched on, at its address. */
    private void bringDevice(String json) {
        JsonObject device = JsonParser.parseString(json).getAsJsonObject();
        String address = device.get("address").getAsString();
        switch (device.get("type").getAsInt()) {
            case 1:
                lastScale = scales.computeIfAbsent(address, ScaleDevice::new);
                break;
            case 2:
                lastOximeter = oximeters.computeIfAbsent(address, OximeterDevice::new);
                break;
            case 4:
                glucoseMeter = new GlucoseMeterDevice(address);
                break;
            default:
                break;
        }
    }

    private void callBridge(String name, String argument) throws Exception {
        if (name.equals("connectDevice")) {
            bringDevice(argument);
        }
        WebView webView = webView();
        Object bridge = webView == null ? null : shadowOf(webView).getJavascriptInterface("tabletApp");
        if (bridge == null) {
            out.println("no page is open");
            return;
        }
        for (Method method : bridge.getClass().getMethods()) {
            if (method.getName().equals(name) && method.isAnnotationPresent(android.webkit.JavascriptInterface.class)) {
                Class<?>[] types = method.getParameterTypes();
                Object[] values = new Object[types.length];
                if (types.length == 1) {
                    values[0] = types[0] == boolean.class ? Boolean.parseBoolean(argument)
                            : types[0] == int.class ? Integer.parseInt(argument) : argument;
                }
                try {
                    method.invoke(bridge, values);
                } catch (InvocationTargetException e) {
                    out.println("tabletApp." + name + " failed: " + e.getCause());
                }
                return;
            }
        }
        out.println("tabletApp has no method " + name);
    }

    /** The answer of another program: "<request code> ok|cancel [text]". */
    private void answer(String argument) throws Exception {
        String[] parts = argument.split(" ", 3);
        int requestCode = Integer.parseInt(parts[0]);
        Intent request = waiting.remove(requestCode);
        if (request == null) {
            out.println("nothing waits for an answer to " + requestCode);
            return;
        }
        boolean ok = parts.length > 1 && parts[1].equals("ok");
        Intent data = new Intent();
        String text = parts.length > 2 ? parts[2] : null;
        if (ok && MediaStore.ACTION_IMAGE_CAPTURE.equals(request.getAction())) {
            Uri output = request.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
            try (OutputStream photo = RuntimeEnvironment.getApplication().getContentResolver().openOutputStream(output)) {
                // A blank 64×40 JPEG is written where the camera would write its photo.
                Bitmap.createBitmap(64, 40, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, photo);
            }
            out.println("photo written to " + output);
        } else if (text != null) {
            // the barcode scanner answers SCAN_RESULT, the ID-card reader its OCR JSON as OCRResult
            data.putExtra(describe(request).endsWith("CaptureActivity") ? "SCAN_RESULT" : "OCRResult", text);
        }
        shadowOf(current()).receiveResult(request, ok ? Activity.RESULT_OK : Activity.RESULT_CANCELED, data);
    }

    /**
     * Every activity of the app is pushed as a new screen on top. Launch modes and intent flags
     * such as FLAG_ACTIVITY_CLEAR_TOP are not applied here, though Android would apply them.
     */
    private void launch(Intent intent, int requestCode) {
        @SuppressWarnings("unchecked")
        Class<? extends Activity> cls;
        try {
            cls = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
        out.println("activity started: " + cls.getSimpleName());
        screens.push(new Screen(Robolectric.buildActivity(cls, intent).setup(), intent, requestCode));
        play(current());
    }

    /** The host's media player prepares and plays the file that a VideoView of the new screen names. */
    private void play(Activity activity) {
        VideoView video = find(activity.getWindow().getDecorView(), VideoView.class);
        if (video == null || shadowOf(video).getOnPreparedListener() == null) {
            return;
        }
        DataSource source = DataSource.toDataSource(shadowOf(video).getVideoURIString());
        ShadowMediaPlayer.addMediaInfo(source, new ShadowMediaPlayer.MediaInfo());
        videoPlayer = new MediaPlayer();
        try {
            shadowOf(videoPlayer).setDataSource(source);
            videoPlayer.prepare();
        } catch (IOException e) {
            out.println("video failed: " + e);
            return;
        }
        out.println("video playing: " + shadowOf(video).getVideoURIString());
        shadowOf(video).getOnPreparedListener().onPrepared(videoPlayer);
    }

    /** Runs what the app has queued, starts and finishes activities, and prints what happened, until all is quiet. */
    public void settle() {
        int quiet = 0;
        for (int round = 0; round < 100 && quiet < 6; round++) {
            long before = written;
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            Activity top = current();
            if (top != null) {
                ShadowActivity.IntentForResult started;
                // Only activities started by the top screen are taken up. One started by a screen
                // below it is never launched or waited for, where Android would start it.
                while ((started = shadowOf(top).getNextStartedActivityForResult()) != null) {
                    Intent intent = started.intent;
                    if (intent.getComponent() != null && intent.getComponent().getClassName().startsWith(APP_PACKAGE)) {
                        launch(intent, started.requestCode);
                    } else {
                        waiting.put(started.requestCode, intent);
                        out.println("activity started: " + describe(intent) + " (waits for result " + started.requestCode + ")");
                    }
                }
            }
            hostServices();
            for (Screen screen : new ArrayList<>(screens)) {
                if (screen.controller.get().isFinishing()) {
                    finish(screen);
                }
            }
            report();
            quiet = written == before ? quiet + 1 : 0;
            pause(50);
        }
    }

    private static void pause(long millis) {
        try {
            Thread.sleep(millis);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }

    /** Runs the app's scale service as Android would, and lets the devices answer their connections. */
    private void hostServices() {
        Application app = RuntimeEnvironment.getApplication();
        Intent service;
        while ((service = shadowOf(app).getNextStartedService()) != null) {
            out.println("service started: " + describe(service));
            // Every start gets start id 1. Android gives each start request a new, increasing id,
            // which stopSelf(startId) relies on.
            scaleService.onStartCommand(service, 0, 1);
        }
        while ((service = shadowOf(app).getNextStoppedService()) != null) {
            out.println("service stopped: " + describe(service));
            // The same service object later gets onStartCommand again after this onDestroy.
            // Android would instead create a new instance and call onCreate first.
            scaleService.onDestroy();
        }
        for (ScaleDevice scale : scales.values()) {
            scale.answerConnections();
        }
        for (OximeterDevice oximeter : oximeters.values()) {
            oximeter.answerConnections();
        }
        if (glucoseMeter != null) {
            glucoseMeter.advertise();
            glucoseMeter.answerConnections();
        }
    }

    private void finish(Screen done) {
        boolean wasTop = screens.peek() == done;
        screens.remove(done);
        Activity activity = done.controller.get();
        ShadowActivity shadow = shadowOf(activity);
        out.println("activity finished: " + activity.getClass().getSimpleName()
                + (done.requestCode >= 0 ? " result " + shadow.getResultCode() : ""));
        done.controller.pause().stop().destroy();
        Activity previous = current();
        // The result goes to whatever screen is now on top, and only when the finished screen was
        // itself on top; otherwise it is dropped. Android always delivers it to the activity that
        // asked for it.
        if (previous != null && wasTop && done.requestCode >= 0) {
            shadowOf(previous).receiveResult(done.intent, shadow.getResultCode(), shadow.getResultIntent());
        }
    }

    private static String describe(Intent intent) {
        return intent.getComponent() != null ? intent.getComponent().getClassName() : intent.getAction();
    }

    private void report() {
        WebView webView = webView();
        if (webView != null) {
            String url = shadowOf(webView).getLastLoadedUrl();
            if (url != null && !url.equals(lastUrl)) {
                lastUrl = url;
                if (offline && !url.startsWith("file:///android_asset/")) {
                    out.println("page failed: " + url + " (no network)");
                    shadowOf(webView).getWebViewClient().onReceivedError(webView, mainFrame(url), new WebResourceError() {
                        @Override
                        public int getErrorCode() {
                            return WebViewClient.ERROR_HOST_LOOKUP;
                        }

                        @Override
                        public CharSequence getDescription() {
                            return "net::ERR_NAME_NOT_RESOLVED";
                        }
                    });
                } else {
                    out.println("url: " + url);
                    shadowOf(webView).pushEntryToHistory(url);
                    // Only onPageFinished is called. A real WebView calls onPageStarted before it
                    // for each main-frame load.
                    shadowOf(webView).getWebViewClient().onPageFinished(webView, url);
                }
            }
            String userAgent = webView.getSettings().getUserAgentString();
            if (!userAgent.equals(lastUserAgent)) {
                lastUserAgent = userAgent;
                out.println("user agent: " + userAgent);
            }
            String js = shadowOf(webView).getLastEvaluatedJavascript();
            if (js != null && !js.equals(lastJs) && js.contains("receiveUploadLogsProgress")) {
                lastJs = js;
                out.println("js: " + js);
            }
        }
        for (; printsShown < PrintSpooler.PRINTED.size(); printsShown++) {
            File printed = PrintSpooler.PRINTED.get(printsShown);
            out.println("printed: " + printed.getName() + " (" + printed.length() + " bytes)");
        }
        Activity top = current();
        if (top != null && find(top.getWindow().getDecorView(), WebView.class) == null) {
            List<String> texts = new ArrayList<>();
            texts(top.getWindow().getDecorView(), texts);
            String screen = top.getClass().getSimpleName() + ": " + String.join(" | ", texts);
            if (!screen.equals(lastScreen)) {
                lastScreen = screen;
                out.println("screen " + screen);
            }
        }
        if (ShadowToast.shownToastCount() > toastsShown) {
            toastsShown = ShadowToast.shownToastCount();
            out.println("toast: " + ShadowToast.getTextOfLatestToast());
        }
        List<ShadowLog.LogItem> logs = ShadowLog.getLogsForTag("btms");
        for (; logsShown < logs.size(); logsShown++) {
            String msg = logs.get(logsShown).msg;
            out.println(msg.startsWith("--call js :") ? "js: " + msg.substring(11) : "log: " + msg);
        }
    }

    private WebView webView() {
        for (Screen screen : screens) {
            WebView webView = find(screen.controller.get().getWindow().getDecorView(), WebView.class);
            if (webView != null) {
                return webView;
            }
        }
        return null;
    }

    private static void texts(View view, List<String> texts) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            texts.add(((TextView) view).getText().toString());
        } else if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                texts(group.getChildAt(i), texts);
            }
        }
    }

    /** The page's request for a URL of the main frame, as the WebView hands it to its client. */
    private static WebResourceRequest mainFrame(String url) {
        return new WebResourceRequest() {
            @Override
            public Uri getUrl() {
                return Uri.parse(url);
            }

            @Override
            public boolean isForMainFrame() {
                return true;
            }

            @Override
            public boolean isRedirect() {
                return false;
            }

            @Override
            public boolean hasGesture() {
                return false;
            }

            @Override
            public String getMethod() {
                return "GET";
            }

            @Override
            public Map<String, String> getRequestHeaders() {
                return new HashMap<>();
            }
        };
    }

    private static <T extends View> T find(View view, Class<T> type) {
        if (type.isInstance(view)) {
            return type.cast(view);
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                T found = find(group.getChildAt(i), type);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
