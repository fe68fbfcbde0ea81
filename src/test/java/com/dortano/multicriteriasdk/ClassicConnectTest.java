/*
 * Runs the SDK's classic-Bluetooth path in Robolectric. A bonded device of type 17 given to
 * MultiCriteriaSdk.connect is put into DeviceConnectManager's deviceTasks under its MAC. A
 * background loop opens a socket, and bytes fed into that socket come back as a broadcast
 * DeviceDetectionData. Private fields are read by reflection. The waits alternate real sleeps, for
 * the background thread, with advancing the main looper, which delivers the broadcasts. A second
 * test drives the pairing receiver and calls DeviceManager shutdown twice.
 */
package com.dortano.multicriteriasdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Looper;
import android.support.v4.content.LocalBroadcastManager;

import com.dortano.multicriteriasdk.bean.DeviceDetectionData;
import com.dortano.multicriteriasdk.connection.DeviceConnectManager;
import com.dortano.multicriteriasdk.entity.BoothDeviceConnectState;
import com.dortano.multicriteriasdk.entity.DeviceIntents;
import com.dortano.multicriteriasdk.entity.SNDevice;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** A classic-Bluetooth device: the SDK routes it to its connect loop, which opens an RFCOMM socket and reads it. */
@RunWith(RobolectricTestRunner.class)
public class ClassicConnectTest {
    private static final String MAC = "00:11:22:AA:BB:17";

    private static Object field(Object owner, String name) throws Exception {
        Field field = owner.getClass().getDeclaredField(name);
        field.setAccessible(true);
        return field.get(owner);
    }

    @Test
    public void spo2MeterIsConnectedOverItsSocketAndItsFrameIsSentOn() throws Exception {
        // The adapter is switched on before anything connects.
        BluetoothAdapter.getDefaultAdapter().enable();
        List<Object> heard = new CopyOnWriteArrayList<>();
        // what the SDK broadcasts to its own receiver, whose gate would stop it here
        LocalBroadcastManager.getInstance(RuntimeEnvironment.getApplication()).registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                Object extra = intent.getSerializableExtra("device_data");
                // The reading extra is recorded whether it arrives as Serializable or Parcelable,
                // together with the connect status when one is present.
                heard.add(extra != null ? extra : intent.getParcelableExtra("device_data"));
                if (intent.hasExtra("device_connect_status")) {
                    heard.add(intent.getParcelableExtra("device_connect_status"));
                }
            }
        }, DeviceIntents.createFilter());

        // the meter was paired with the tablet
        android.bluetooth.BluetoothDevice paired = BluetoothAdapter.getDefaultAdapter().getRemoteDevice(MAC);
        // The device is both marked BOND_BONDED and listed among the adapter's bonded devices.
        shadowOf(paired).setBondState(android.bluetooth.BluetoothDevice.BOND_BONDED);
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setBondedDevices(Collections.singleton(paired));
        SNDevice meter = new SNDevice(17, MAC);
        MultiCriteriaSdk.connect(Collections.singletonList(meter));
        Map<?, ?> tasks = (Map<?, ?>) field(DeviceConnectManager.getInstance(), "deviceTasks");
        assertTrue("a classic device goes to the connect loop", tasks.containsKey(MAC));
        Object task = tasks.get(MAC);
        Object sender = null;
        // Waits up to 800 rounds, each of 10 ms real time and 10 ms of looper time, until the
        // task's socketConnection field is set.
        for (int i = 0; i < 800 && sender == null; i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
            sender = field(task, "socketConnection");
        }
        assertNotNull("the loop opened the socket", sender);
        BluetoothSocket socket = (BluetoothSocket) field(sender, "socket");
        // An SN frame whose body is 5,0,0,4,97 (length 5, kind 4, value 97), followed by the
        // checksum 5+4+97 = 106; the value comes back as spo2 97.
        shadowOf(socket).getInputStreamFeeder().write(new byte[]{'S', 'N', 5, 0, 0, 0x04, 97, 106});
        for (int i = 0; i < 300 && heard.stream().noneMatch(h -> h instanceof DeviceDetectionData); i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
        }
        DeviceDetectionData reading = (DeviceDetectionData) heard.stream().filter(h -> h instanceof DeviceDetectionData).findFirst().orElse(null);
        assertNotNull(reading);
        assertEquals("97", reading.getSnDataSpo().getSpo2Result());
        MultiCriteriaSdk.disconnect(Collections.singletonList(meter));
    }

    @Test
    public void pairingRequestsTryBothPinsAndASecondShutdownIsHarmless() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        // Registered only for pairing requests; each ordered broadcast runs it once.
        app.registerReceiver(new com.dortano.multicriteriasdk.msg.PairBluetoothReceiver(), new IntentFilter(BluetoothDevice.ACTION_PAIRING_REQUEST));
        BluetoothDevice device = BluetoothAdapter.getDefaultAdapter().getRemoteDevice(MAC);
        List<String> pins = new java.util.ArrayList<>();
        for (int i = 0; i < 2; i++) {
            app.sendOrderedBroadcast(new Intent(BluetoothDevice.ACTION_PAIRING_REQUEST).putExtra(BluetoothDevice.EXTRA_DEVICE, device), null);
            shadowOf(Looper.getMainLooper()).idle();
            // The PIN set on the device is recorded after each request; the first request gets one
            // PIN and the second the other.
            pins.add(new String(shadowOf(device).getPin()));
        }
        assertEquals(java.util.Arrays.asList("0000", "1234"), pins);
        com.dortano.multicriteriasdk.device.DeviceManager manager = com.dortano.multicriteriasdk.device.DeviceManager.getInstance();
        manager.init(app);
        manager.start(Collections.singletonList(new SNDevice(10, MAC)));
        manager.shutdown();
        // A second shutdown straight after the first must not throw; the test asserts nothing
        // beyond that.
        manager.shutdown();
    }
}
