/*
 * Example of the stethoscope SDK (com.kl.minttisdk) as a caller uses it, against the stethoscope stand-in
 * under Robolectric: init, scan, connect, two audio packets of different layouts, a heart rate, the echo
 * mode, the battery, a firmware update to onNext() and a cancelled one ending in onPrevious().
 * Run: bin/kiosk com.dorsalia.btms.host.MinttiExample
 */
package com.dorsalia.btms.host;

import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothAdapter;
import android.os.Looper;

import com.kl.minttisdk.bean.EchoMode;
import com.kl.minttisdk.ble.BleDevice;
import com.kl.minttisdk.ble.BleManager2;
import com.kl.minttisdk.ble.callback.ConnectionListener;
import com.kl.minttisdk.ble.callback.DeviceListener;
import com.kl.minttisdk.ble.callback.SensorDataListener;
import com.kl.minttisdk.ble.core.ControlListener;
import com.kl.minttisdk.ble.dfu.DfuManager;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.PrintStream;
import java.time.Duration;
import java.util.List;
import java.util.Random;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.BooleanSupplier;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class MinttiExample {
    public static final String MAC = "F0:4C:D5:11:22:33";
    /** What the caller heard, one line an event. */
    public final List<String> heard = new CopyOnWriteArrayList<>();
    private PrintStream out = System.out;
    private StethoscopeDevice stethoscope;

    public static void main(String[] args) {
        System.exit(new JUnitCore().run(MinttiExample.class).wasSuccessful() ? 0 : 1);
    }

    @Test
    public void run() throws Exception {
        run(System.out);
    }

    private void hear(String event) {
        heard.add(event);
        out.println(event);
    }

    /** Lets time pass for the device and the main thread until the condition holds (at most 20 s). */
    private void await(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 2000 && !condition.getAsBoolean(); i++) {
            tick();
        }
    }

    private void tick() throws InterruptedException {
        stethoscope.answerConnections();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
        Thread.sleep(10);
    }

    private boolean heardStart(String prefix) {
        return heard.stream().anyMatch(e -> e.startsWith(prefix));
    }

    public void run(PrintStream printTo) throws Exception {
        out = printTo;
        BluetoothAdapter.getDefaultAdapter().enable();
        stethoscope = new StethoscopeDevice(MAC);
        BleManager2 manager = BleManager2.getInstance();
        manager.init(RuntimeEnvironment.getApplication());
        manager.addListener(new ConnectionListener() {
            public void onConnectSuccess(String mac) { hear("connected " + mac); }
            public void onDisConnected(String mac, boolean isManual, int state) { hear("disconnected " + mac + (isManual ? " by the app" : "")); }
            public void onUpdateParamsFail() { hear("parameters not confirmed"); }
        });

        manager.startScan(new DeviceListener() {
            public void onRssi(int rssi) { hear("scan error " + rssi); }
            public void onDeviceFound(BleDevice device) {
                if (device.getName() != null && device.getName().startsWith("Mintti")) {
                    hear("found " + device.getName() + " " + device.getMac());
                    manager.stopScan();
                    manager.connect(device.getMac());
                }
            }
        });
        stethoscope.advertise();
        await(() -> manager.isConnected() && heardStart("connected"));

        manager.setHeartRateListener(new SensorDataListener() {
            public void onHeartRate(int heartRate) { if (!heardStart("heart rate")) hear("heart rate " + heartRate); }
            public void onMicData(short[] data) { if (heard.stream().filter(e -> e.startsWith("mic")).count() < 2) hear("mic " + data.length + " samples"); }
            public void onSpkData(short[] data) { if (heard.stream().filter(e -> e.startsWith("speaker")).count() < 2) hear("speaker " + data.length + " samples"); }
            public void onProcessData(short[] data) { if (heard.stream().filter(e -> e.startsWith("processed")).count() < 2) hear("processed " + data.length + " samples"); }
        });
        manager.setPacketLossListener(() -> hear("packet lost"));
        manager.subscribeMode(mode -> hear("mode " + mode.name()));
        manager.subscribeBattery(level -> hear("battery " + level + "%"));
        manager.subscribeAudio();
        manager.readBattery(level -> hear("battery " + level + "%"));
        await(() -> heardStart("battery") && manager.audioProcessor.isReady());

        byte[] layout158 = new byte[158];
        byte[] layout150 = new byte[150];
        new Random(7).nextBytes(layout150);
        layout158[2] = (byte) 0xFF; // the sequence number before the stream's first
        stethoscope.sendAudio(layout158);
        stethoscope.sendAudio(layout150);
        await(() -> heard.stream().filter(e -> e.startsWith("processed")).count() >= 2);
        stethoscope.sendHeartSounds(72, 6);
        await(() -> heardStart("heart rate"));

        manager.setEchoMode(EchoMode.MODE_DIAPHRAGM_ECHO);
        await(() -> heardStart("mode MODE_DIAPHRAGM"));
        stethoscope.turnDial(EchoMode.MODE_BELL_ECHO.getMode());
        await(() -> heardStart("mode MODE_BELL"));
        manager.release();
        manager.disconnect();
        await(() -> heardStart("disconnected"));

        File folder = firmwareFolder();
        DfuManager update = new DfuManager(RuntimeEnvironment.getApplication(), MAC, folder.getPath(), dfuListener("update"));
        update.scanAndConnect();
        for (int i = 0; i < 2000 && !heardStart("update: onPrevious"); i++) {
            stethoscope.advertise();
            tick();
        }
        hear("device image matches: " + java.util.Arrays.equals(stethoscope.firmware, readAll(new File(folder, "app.bin"))));

        await(() -> !update.connected);
        DfuManager[] cancelled = new DfuManager[1];
        cancelled[0] = new DfuManager(RuntimeEnvironment.getApplication(), MAC, folder.getPath(), new ControlListener() {
            private final ControlListener log = dfuListener("cancelled");
            public void onPlay() { log.onPlay(); }
            public void onPause() { log.onPause(); }
            public void onSeek(int size) { log.onSeek(size); }
            public void onVolume(int sent) { }
            public void onNext() { log.onNext(); }
            public void onPrevious() { log.onPrevious(); }
            public void onStop() {
                log.onStop();
                hear("cancelled: the person cancels");
                DfuManager.setCancelled(cancelled[0], true);
            }
        });
        cancelled[0].scanAndConnect();
        for (int i = 0; i < 2000 && !heardStart("cancelled: onPrevious"); i++) {
            stethoscope.advertise();
            tick();
        }
    }

    private ControlListener dfuListener(String name) {
        return new ControlListener() {
            public void onPlay() { hear(name + ": onPlay (reset into DFU mode)"); }
            public void onPause() { hear(name + ": onPause (init packet)"); }
            public void onStop() { hear(name + ": onStop (image)"); }
            public void onSeek(int size) { hear(name + ": onSeek " + size + " bytes"); }
            public void onVolume(int sent) { if (sent % 256 == 0 || sent == 700) hear(name + ": onVolume " + sent); }
            public void onNext() { hear(name + ": onNext (done)"); }
            public void onPrevious() { hear(name + ": onPrevious (ended)"); }
        };
    }

    /** A made-up update: a 64-byte init packet that starts with the image size, and a 700-byte image. */
    private static File firmwareFolder() throws IOException {
        File folder = new File(RuntimeEnvironment.getApplication().getCacheDir(), "firmware");
        folder.mkdirs();
        Random random = new Random(42);
        byte[] init = new byte[64];
        byte[] image = new byte[700];
        random.nextBytes(init);
        random.nextBytes(image);
        java.nio.ByteBuffer.wrap(init).order(java.nio.ByteOrder.LITTLE_ENDIAN).putInt(image.length);
        try (FileOutputStream dat = new FileOutputStream(new File(folder, "app.dat"));
             FileOutputStream bin = new FileOutputStream(new File(folder, "app.bin"))) {
            dat.write(init);
            bin.write(image);
        }
        return folder;
    }

    private static byte[] readAll(File file) throws IOException {
        return java.nio.file.Files.readAllBytes(file.toPath());
    }
}
