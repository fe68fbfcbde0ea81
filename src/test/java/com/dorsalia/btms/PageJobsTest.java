/*
 * Drives each job the web page asks of tabletApp through the Kiosk launcher, as its text commands
 * would, and checks what the launcher prints for each. Each test gets a fresh store and
 * FileProvider roots, and logs in as user 42, whose ID shows up in the uploaded keys. output
 * returns and clears what was printed; outputOnce first calls kiosk.settle until a regex matches,
 * for jobs that finish later, such as uploads. Jobs that open another activity wait on a request
 * code, and a later result command completes them.
 */
package com.dorsalia.btms;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.DownloadManager;
import android.content.Context;

import android.support.v4.content.FileProvider;

import com.dorsalia.btms.component.GreenDaoManager;
import com.dorsalia.btms.host.Kiosk;
import com.dorsalia.btms.host.PrintSpooler;
import com.dorsalia.btms.model.HealthInfo;
import com.dorsalia.btms.util.Prefers;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.util.Map;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The page's jobs through tabletApp, each to its result, as the launcher drives them. */
@RunWith(RobolectricTestRunner.class)
public class PageJobsTest {
    /**
     * Everything the kiosk prints collects here until output or outputOnce clears it.
     */
    private final ByteArrayOutputStream printed = new ByteArrayOutputStream();
    private Kiosk kiosk;

    @Before
    public void start() throws Exception {
        Singletons.reset("component.GreenDaoManager");
        // FileProvider keeps the storage roots of the first test's application
        Field roots = FileProvider.class.getDeclaredField("sCache");
        // The cache is a static map, so it outlives each Robolectric application unless cleared.
        roots.setAccessible(true);
        ((Map<?, ?>) roots.get(null)).clear();
        kiosk = new Kiosk(new PrintStream(printed, true));
        kiosk.start();
        // Jobs that upload or read the user need a logged-in session; user 42 appears in the
        // idcard and log keys.
        kiosk.handle("loginSuccess {\"user_id\":\"42\",\"token\":\"tok123\"}");
    }

    @After
    public void stop() {
        kiosk.stop();
    }

    /** What the launcher printed since the last call. */
    private String output() {
        String text = new String(printed.toByteArray(), StandardCharsets.UTF_8);
        // Clearing the buffer makes the next call return only newer text.
        printed.reset();
        return text;
    }

    /** What the launcher printed, once it has printed what the pattern looks for (uploads take their time). */
    private String outputOnce(String pattern) {
        // Up to 40 settle calls; (?s) lets . match line breaks, and the pattern is a regex, so
        // callers escape parentheses. The text is returned even if the pattern never matched.
        for (int i = 0; i < 40 && !new String(printed.toByteArray(), StandardCharsets.UTF_8).matches("(?s).*" + pattern + ".*"); i++) {
            kiosk.settle();
        }
        return output();
    }

    @Test
    public void printRunsThePrintJobAndTellsThePage() throws Exception {
        // PRINTED is static and outlives a single test, so only the growth is counted.
        int before = PrintSpooler.PRINTED.size();
        kiosk.handle("print");
        assertEquals(before + 1, PrintSpooler.PRINTED.size());
        assertTrue(output().contains("js: javascript:endPrintPage()"));
    }

    @Test
    public void idcardPhotoIsUploadedAndItsKeyReported() throws Exception {
        kiosk.handle("takeIdcardPhoto");
        // The photo job starts the camera and waits for request code 105.
        assertTrue(output().contains("android.media.action.IMAGE_CAPTURE (waits for result 105)"));
        kiosk.handle("result 105 ok");
        // An accepted photo is uploaded only after STS credentials come back, so the page result
        // arrives later.
        String out = outputOnce("receiveImageIdcardResult");
        assertTrue(out.contains("server: POST sts -> {\"status\":0"));
        // The key is idcard/, the user ID 42, four digits, then .jpg; the page gets status 1 and
        // the same key.
        assertTrue(out.matches("(?s).*oss: PUT /idcard/42\\d{4}\\.jpg.*"));
        assertTrue(out.matches("(?s).*receiveImageIdcardResult\\('\\{\"status\":1,\"imgUrl\":\"idcard/42\\d{4}\\.jpg\"}'\\).*"));
    }

    @Test
    public void cancelledPhotoOrStsFailureReportsStatusZero() throws Exception {
        kiosk.handle("takeIdcardPhoto");
        kiosk.handle("result 105 cancel");
        assertTrue(output().contains("receiveImageIdcardResult('{\"status\":0,\"imgUrl\":\"\"}')"));
        // With the server stopped the STS request fails, so nothing is uploaded and the page gets
        // status 0.
        kiosk.handle("server stop");
        kiosk.handle("takeIdcardPhoto");
        kiosk.handle("result 105 ok");
        String out = output();
        assertFalse(out.contains("oss: PUT"));
        assertTrue(out.contains("receiveImageIdcardResult('{\"status\":0,\"imgUrl\":\"\"}')"));
        // the upload itself fails: nothing listens at the OSS endpoint
        kiosk.handle("server start");
        // Port 1 on localhost has no listener, so the upload fails and the page again gets status
        // 0.
        Prefers.putString(Prefers.OSS_ENDPOINT, "http://localhost:1");
        kiosk.handle("takeIdcardPhoto");
        kiosk.handle("result 105 ok");
        assertTrue(outputOnce("receiveImageIdcardResult").contains("receiveImageIdcardResult('{\"status\":0,\"imgUrl\":\"\"}')"));
    }

    @Test
    public void idcardReaderAnswerIsParsedForThePage() throws Exception {
        kiosk.handle("identifyIdcard");
        assertTrue(output().contains("com.dorsalia.btms.action.SCAN_IDCARD (waits for result 103)"));
        // The reader's sex 女 becomes gender 2, and its birth date becomes 1990-03-07.
        kiosk.handle("result 103 ok {\"num\":\"110101199003071234\",\"name\":\"Li Wei\",\"sex\":\"女\",\"birt\":\"1990年03月07日\"}");
        assertTrue(output().contains("receiveScanIdcardResult('{\"idcard\":\"110101199003071234\",\"gender\":2,"
                + "\"username\":\"Li Wei\",\"birth_date\":\"1990-03-07\"}')"));
    }

    @Test
    public void emptyOrBrokenIdcardAnswerShowsTheTip() throws Exception {
        kiosk.handle("identifyIdcard");
        // An empty answer and one without num both show the retry toast and send nothing to the
        // page.
        kiosk.handle("result 103 ok");
        kiosk.handle("identifyIdcard");
        kiosk.handle("result 103 ok {\"name\":\"no number\"}");
        String out = output();
        assertEquals(2, out.split("toast: 识别失败，请重试\\.\\.\\.", -1).length - 1);
        assertFalse(out.contains("receiveScanIdcardResult"));
    }

    @Test
    public void barcodeScannerAnswerGoesToThePage() throws Exception {
        kiosk.handle("scanBarcode");
        assertTrue(output().contains("com.journeyapps.barcodescanner.CaptureActivity (waits for result 107)"));
        kiosk.handle("result 107 ok 6901234567892");
        assertTrue(output().contains("receiveScanBarcodeResult('6901234567892')"));
    }

    @Test
    public void maintenanceListsReadingsAndServerSwitchLogsOut() throws Exception {
        HealthInfo reading = new HealthInfo();
        reading.setType(1);
        // An unsent reading so the maintenance screen has a Pending row to list.
        reading.setWeight(72.5);
        GreenDaoManager.getInstance().insert(reading);
        kiosk.handle("openMaintenance");
        String screen = output();
        assertTrue(screen.contains("Tablet ID: 5e1f0c2a9b7d4e33"));
        assertTrue(screen.contains("Pending"));

        kiosk.handle("click logMode_btn");
        assertTrue(Prefers.getBoolean(Prefers.LOG_UPLOAD_ENABLED));
        // Switching mode flips CONN_MODE, logs out and empties the store.
        kiosk.handle("click changeMode_btn");
        assertTrue(Prefers.getBoolean(Prefers.CONN_MODE));
        assertFalse(Prefers.isLogin());
        assertEquals(0, GreenDaoManager.getInstance().getTotalSize());
        kiosk.handle("back");
        // Going back loads the other server's base URL.
        assertTrue(output().contains("url: http://tablet.staging-server.example\n"));
    }

    @Test
    public void videoResultGoesToThePage() throws Exception {
        kiosk.handle("playVideo breathing.mp4");
        assertTrue(output().contains("activity started: VideoPlayActivity"));
        // Leaving the player reports the video's name with 0 seconds.
        kiosk.handle("back");
        assertTrue(output().contains("receiveVideoResult('{\"name\":\"breathing.mp4\",\"seconds\":0}')"));
    }

    @Test
    public void pageDownloadGoesToTheDownloadManager() throws Exception {
        kiosk.handle("download https://tablet.prod-server.example/files/guide.pdf");
        DownloadManager downloads = (DownloadManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.DOWNLOAD_SERVICE);
        // The page's download becomes one DownloadManager request for the same URI.
        assertEquals(1, shadowOf(downloads).getRequestCount());
        assertEquals("https://tablet.prod-server.example/files/guide.pdf",
                shadowOf(shadowOf(downloads).getRequest(0)).getUri().toString());
    }

    @Test
    public void logsAreUploadedWithProgress() throws Exception {
        kiosk.handle("uploadLogs");
        String out = outputOnce("receiveUploadLogsProgress\\(100\\)");
        // The log key starts with the environment, the tablet ID and the user ID 42.
        assertTrue(out.contains("oss: PUT /app_logs/prod_5e1f0c2a9b7d4e33_42_"));
        assertTrue(out.contains("receiveUploadLogsProgress(100)"));
        // The log upload must not trigger an idcard result.
        assertFalse(out.contains("receiveImageIdcardResult"));
    }

    @Test
    public void deviceUseStatusComesFromTheServer() throws Exception {
        // The query goes to the server, whose answer is passed to the page as status 0, use_status
        // 0.
        kiosk.handle("getDeviceUseStatus {\"device_type\":1,\"device_mac\":\"C8B21E001234\"}");
        String out = output();
        assertTrue(out.contains("server: POST get_device_use_status"));
        assertTrue(out.contains("receiveDeviceUseStatus('{\"status\":0,\"use_status\":0}')"));
    }

    @Test
    public void reportPrinterCannotLoadAndThePageCallFails() throws Exception {
        kiosk.handle("printReport {\"testTime\":\"2026-12-12\",\"fvc\":3.2}");
        // The report printer fails to initialize; handle does not throw, and the failure is
        // printed with the call's name.
        assertTrue(output().contains("tabletApp.printReport failed: java.lang.ExceptionInInitializerError"));
    }
}
