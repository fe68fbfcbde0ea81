/*
 * Exercises the stethoscope SDK under Robolectric. One test runs MinttiExample end to end and
 * reads the events it recorded in heard. The update helper drives a DfuManager firmware update
 * against a simulated StethoscopeDevice, pumping advertisements, connections and the main looper
 * until the listener reports the end. With it, the resume test checks that an update cancelled
 * partway carries on from what the device already holds. Other tests cover scan results with no
 * scan record, the packet layouts AudioProcessor splits into mic and speaker samples,
 * little-endian PCM and ProgressCounter's steps.
 */
package com.dorsalia.btms;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothAdapter;
import android.os.Looper;

import com.dorsalia.btms.host.MinttiExample;
import com.dorsalia.btms.host.StethoscopeDevice;
import com.kl.minttisdk.ble.BleManager2;
import com.kl.minttisdk.ble.core.ControlListener;
import com.kl.minttisdk.ble.dfu.DfuManager;
import com.kl.minttisdk.algo.AudioProcessor;
import com.kl.minttisdk.ble.callback.SensorDataListener;
import com.kl.minttisdk.ble.dfu.ProgressCounter;
import com.kl.minttisdk.utils.ArrayUtils;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.file.Files;
import java.time.Duration;
import java.io.PrintStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Random;
import java.util.concurrent.CopyOnWriteArrayList;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The stethoscope SDK as a library: its public calls through the example, its packet layouts and DFU rules. */
@RunWith(RobolectricTestRunner.class)
public class MinttiTest {

    @Test
    public void exampleReachesEveryJob() throws Exception {
        MinttiExample example = new MinttiExample();
        // Printed output goes to a discarded buffer; every assertion reads the example's heard
        // list instead.
        example.run(new PrintStream(new ByteArrayOutputStream()));
        List<String> heard = example.heard;
        assertTrue(heard.contains("found Mintti-Smartho " + MinttiExample.MAC));
        assertTrue(heard.contains("connected " + MinttiExample.MAC));
        assertTrue(heard.contains("battery 87%"));
        assertTrue(heard.contains("mic 60 samples") && heard.contains("speaker 60 samples") && heard.contains("processed 60 samples"));
        assertFalse(heard.contains("packet lost"));
        // substring(11) drops the eleven characters of "heart rate "; the estimate may differ from
        // 72 by up to 3.
        int heartRate = Integer.parseInt(heard.stream().filter(e -> e.startsWith("heart rate ")).findFirst().get().substring(11));
        assertTrue("heart rate " + heartRate, Math.abs(heartRate - 72) <= 3);
        // Each indexOf comparison fixes an order of events: the diaphragm echo mode is reported
        // before the bell echo mode.
        assertTrue(heard.indexOf("mode MODE_DIAPHRAGM_ECHO") < heard.indexOf("mode MODE_BELL_ECHO"));
        assertFalse(heard.contains("parameters not confirmed"));
        // The completed update reports onNext (done) before its closing onPrevious (ended).
        assertTrue(heard.indexOf("update: onNext (done)") < heard.indexOf("update: onPrevious (ended)"));
        assertTrue(heard.contains("device image matches: true"));
        // The cancelled run ends through onPrevious and never reaches onNext.
        assertTrue(heard.contains("cancelled: onPrevious (ended)"));
        assertFalse(heard.contains("cancelled: onNext (done)"));
    }

    /** Runs a firmware update to its end against the device; cancels it once cancelAt bytes are sent (0: never). */
    private static List<Integer> update(StethoscopeDevice device, File folder, int cancelAt) throws Exception {
        List<Integer> sent = new CopyOnWriteArrayList<>();
        // One-element arrays let the anonymous listener set the end flag and reach the manager,
        // since captured locals must be effectively final; manager[0] is filled only after
        // construction, so the listener reads it when it is called.
        boolean[] ended = new boolean[1];
        DfuManager[] manager = new DfuManager[1];
        manager[0] = new DfuManager(RuntimeEnvironment.getApplication(), MinttiExample.MAC, folder.getPath(), new ControlListener() {
            public void onPlay() { }
            public void onPause() { }
            public void onStop() { }
            public void onSeek(int size) { }
            // Each progress byte count is recorded; once it reaches cancelAt the manager is
            // cancelled, and a cancelAt of 0 never cancels.
            public void onVolume(int bytes) {
                sent.add(bytes);
                if (cancelAt > 0 && bytes >= cancelAt) {
                    DfuManager.setCancelled(manager[0], true);
                }
            }
            // -1 stands for completion in the list, apart from the byte counts.
            public void onNext() { sent.add(-1); }
            // onPrevious is the end signal for both finished and cancelled runs, and it stops the
            // loop below.
            public void onPrevious() { ended[0] = true; }
        });
        manager[0].scanAndConnect();
        // At most 1000 rounds; each round lets the simulated device advertise and accept
        // connections, then runs 10 ms of main-looper tasks and waits 10 ms of real time.
        for (int i = 0; i < 1000 && !ended[0]; i++) {
            device.advertise();
            device.answerConnections();
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
            Thread.sleep(10);
        }
        // The update must have ended within those rounds, or the test fails here.
        assertTrue(ended[0]);
        return sent;
    }

    @Test
    public void interruptedImageResumesFromWhatTheDeviceHolds() throws Exception {
        BluetoothAdapter.getDefaultAdapter().enable();
        BleManager2.getInstance().init(RuntimeEnvironment.getApplication());
        StethoscopeDevice device = new StethoscopeDevice(MinttiExample.MAC);
        File folder = new File(RuntimeEnvironment.getApplication().getCacheDir(), "resume");
        folder.mkdirs();
        // Random(3) gives the same 700-byte image on every run, so the device's final firmware can
        // be compared byte for byte.
        byte[] image = new byte[700];
        new Random(3).nextBytes(image);
        // A 32-byte init file whose first four bytes hold the image length, little-endian (700).
        byte[] init = new byte[32];
        ByteBuffer.wrap(init).order(ByteOrder.LITTLE_ENDIAN).putInt(image.length);
        Files.write(new File(folder, "fw.dat").toPath(), init);
        Files.write(new File(folder, "fw.bin").toPath(), image);

        // Cancelled once 300 bytes are reported, so the first run has no completion marker.
        List<Integer> first = update(device, folder, 300);
        assertFalse(first.contains(-1));
        Thread.sleep(300); // the device carries out the reset the cancelled update sent on its way out
        List<Integer> second = update(device, folder, 0);
        // The second run's first progress report is already 320 rather than a count from the
        // start, which shows it resumed.
        assertEquals("the second update goes on from the 300 bytes the device holds", 320, (int) second.get(0));
        assertTrue(second.contains(-1));
        // The pieces sent over both runs make up exactly the original image.
        assertArrayEquals(image, device.firmware);
        // no firmware folder: the update ends, with nothing sent
        assertTrue(update(device, new File(folder, "absent"), 0).isEmpty());
    }

    @Test
    public void advertisementWithoutAScanRecordIsStillReported() {
        List<com.kl.minttisdk.ble.BleDevice> found = new ArrayList<>();
        com.kl.minttisdk.ble.BleScanner.getInstance().listener = new com.kl.minttisdk.ble.callback.DeviceListener() {
            public void onRssi(int rssi) { }
            public void onDeviceFound(com.kl.minttisdk.ble.BleDevice device) { found.add(device); }
        };
        // Callback type 1 is ScanSettings.CALLBACK_TYPE_ALL_MATCHES; the result has a null scan
        // record, RSSI -60 and timestamp 0.
        com.kl.minttisdk.ble.BleScanner.getInstance().onScanResult(1,
                new android.bluetooth.le.ScanResult(BluetoothAdapter.getDefaultAdapter().getRemoteDevice(MinttiExample.MAC), null, -60, 0));
        assertEquals(1, found.size());
    }

    /**
     * Records only how many samples each mic and speaker callback carries, keeping the last mic
     * array so its values can be checked.
     */
    private static class Heard implements SensorDataListener {
        final List<Integer> mic = new ArrayList<>();
        final List<Integer> speaker = new ArrayList<>();
        short[] lastMic;

        public void onHeartRate(int heartRate) { }
        public void onMicData(short[] data) { mic.add(data.length); lastMic = data; }
        public void onSpkData(short[] data) { speaker.add(data.length); }
        public void onProcessData(short[] data) { }
    }

    @Test
    public void eachLayoutSplitsIntoMicAndSpeakerSamples() {
        AudioProcessor processor = new AudioProcessor();
        Heard heard = new Heard();
        processor.setHeartRateListener(heard);
        int[] lost = new int[1];
        processor.setPacketLossListener(() -> lost[0]++);
        processor.start();
        // The 150-byte layout: bytes 30 and 31 (0x34, 0x12) become the first mic sample 0x1234,
        // read little-endian.
        byte[] pcm = new byte[150];
        pcm[30] = 0x34;
        pcm[31] = 0x12;
        processor.process(pcm);
        assertEquals(0x1234, heard.lastMic[0]);
        // 158-byte packets carry a sequence number in byte 2; FF to 00 wraps without a loss, and
        // 00 to 02 skips one.
        for (int seq : new int[]{0xFE, 0xFF, 0x00, 0x02}) {
            byte[] sequenced = new byte[158];
            sequenced[2] = (byte) seq;
            processor.process(sequenced);
        }
        assertEquals("only the gap from 0 to 2 is a loss", 1, lost[0]);
        // A 508-byte packet gives 200 samples per side and a 240-byte packet gives 480, after the
        // five 60-sample packets before them.
        processor.process(new byte[508]);
        processor.process(new byte[240]);
        assertEquals(List.of(60, 60, 60, 60, 60, 200, 480), heard.mic);
        assertEquals(List.of(60, 60, 60, 60, 60, 200, 480), heard.speaker);

        // A second processor with no packet-loss listener; its 180-byte packet gives 180 samples
        // to both mic and speaker.
        AudioProcessor codecOnly = new AudioProcessor();
        Heard both = new Heard();
        codecOnly.setHeartRateListener(both);
        codecOnly.start();
        codecOnly.process(new byte[180]);
        assertEquals(List.of(180), both.mic);
        assertEquals(List.of(180), both.speaker);
        processor.stop();
        codecOnly.stop();
    }

    @Test
    public void pcmIsLittleEndian() {
        // Bytes 1, 2 give 0x0201 and FE, FF give 0xFFFE (-2 as a short); the odd trailing 9 makes
        // no sample.
        assertArrayEquals(new short[]{0x0201, (short) 0xFFFE}, ArrayUtils.byte2ShortArray(new byte[]{1, 2, (byte) 0xFE, (byte) 0xFF, 9}));
    }

    @Test
    public void progressCountsObjectsOfTheDevicesSize() {
        ProgressCounter progress = new ProgressCounter(700);
        // With no interval set, all 700 steps remain.
        assertEquals(700, progress.stepsRemaining());
        progress.setInterval(256);
        // An interval of 256 limits the steps remaining to the next boundary.
        assertEquals(256, progress.stepsRemaining());
        progress.advance(240);
        // 256 - 240 = 16 steps to the boundary, which is not yet reached.
        assertEquals(16, progress.stepsRemaining());
        assertFalse(progress.isAtInterval());
        progress.advance(16);
        assertTrue(progress.isAtInterval());
        // Reaching the boundary starts a new interval of 256.
        assertEquals(256, progress.stepsRemaining());
        progress.setCount(512);
        // From 512 of 700, only 188 remain, less than a full interval, so 188 is reported.
        assertEquals(188, progress.stepsRemaining());
        progress.advance(188);
        assertTrue(progress.isComplete());
        assertEquals(0, progress.stepsRemaining());
    }
}
