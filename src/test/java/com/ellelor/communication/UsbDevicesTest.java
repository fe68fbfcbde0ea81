/*
 * Runs the ECG3 Holter instruction set and the ABI control over fake USB links made by device().
 * Each link cuts a sent frame down to its payload, records it in requests and answers with the
 * replies a per-test function picks, each parsed on its own thread. Results come back through
 * callbacks that append "action message" strings to heard, and await polls the main looper until
 * an entry with the wanted prefix appears. The Holter test confirms identification by hand and
 * syncs one record; the ABI test checks that a second battery request waits for the first.
 */
package com.ellelor.communication;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.ellelor.communication.base.comm.BaseComm;
import com.ellelor.communication.base.comm.BaseCommCallback;
import com.ellelor.communication.base.protocol.BaseCommProtocol;
import com.ellelor.communication.base.protocol.ECGUSBCommProtocol;
import com.ellelor.communication.ins.ECG3USBInsSet;
import com.ellelor.communication.ins.InsCallback;
import com.ellelor.communication.manager.iHealthDevicesManager;
import com.ellelor.communication.privatecontrol.AbiControlSub;

import android.os.Environment;
import android.os.Looper;

import java.io.ByteArrayOutputStream;
import java.time.Duration;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.Function;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowStatFs;

import static org.robolectric.Shadows.shadowOf;

/** The ECG3 Holter and the ABI device behind identification: their requests reach their results. */
@RunWith(RobolectricTestRunner.class)
public class UsbDevicesTest {
    /**
     * Written by callbacks on reply threads and read by the test, hence copy-on-write.
     */
    private final List<String> heard = new CopyOnWriteArrayList<>();
    private final List<byte[]> requests = new CopyOnWriteArrayList<>();

    /** A USB device: each request's payload (product, command, data) is answered with the replies the function gives. */
    private BaseComm device(Function<byte[], List<byte[]>> answers) {
        return new BaseComm() {
            BaseCommProtocol protocol;

            public void addCommNotify(BaseCommProtocol protocol) { this.protocol = protocol; }
            public void disconnect() { heard.add("disconnect"); }
            public void disconnect(String mac) { heard.add("disconnect"); }

            public void sendData(String mac, byte[] frame) {
                // Drops the first two bytes and the last byte: an n-byte frame leaves n-3 bytes,
                // with the product at index 0 and the command at index 1.
                byte[] payload = Arrays.copyOfRange(frame, 2, frame.length - 1);
                requests.add(payload);
                for (byte[] reply : answers.apply(payload)) {
                    // Each reply is wrapped with ECGUSBCommProtocol.frame and parsed on a new
                    // thread, so several replies to one request can arrive in any order.
                    new Thread(() -> protocol.unPackageData(ECGUSBCommProtocol.frame(reply))).start();
                }
            }
        };
    }

    /**
     * Builds product 0xAB, command, data: reply(0x20, {88}) gives {0xAB, 0x20, 88}, the same
     * layout the switch reads from requests.
     */
    private static byte[] reply(int cmd, byte[] data) {
        byte[] payload = new byte[data.length + 2];
        payload[0] = (byte) 0xAB;
        payload[1] = (byte) cmd;
        System.arraycopy(data, 0, payload, 2, data.length);
        return payload;
    }

    private void await(String action) throws InterruptedException {
        // Up to 300 rounds of 10 ms on the main looper plus a 10 ms sleep; on timeout it returns
        // and the assertions fail.
        for (int i = 0; i < 300 && heard.stream().noneMatch(e -> e.startsWith(action)); i++) {
            // Idling the main looper runs work posted there, and the sleep lets reply threads run.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
            Thread.sleep(10);
        }
    }

    /** The B file: start time, a few bytes, end time; the A file: 1000 samples at 250 Hz with four beats. */
    private static byte[] timeStamp(int minute, int second) {
        // Year in two bytes, then month, day, hour, minute, second; the record's file name and
        // finish time checked below come from the first and last stamps.
        return new byte[]{0x07, (byte) 0xEA, 12, 12, 9, (byte) minute, (byte) second};
    }

    @Test
    public void holterSyncsItsRecordAfterIdentification() throws Exception {
        ByteArrayOutputStream b = new ByteArrayOutputStream();
        b.write(timeStamp(0, 0));
        b.write(new byte[]{1, 2, 3, 4, 5, 6});
        b.write(timeStamp(0, 4));
        // 7 + 6 + 7 = 20 bytes, a length that fits the single byte sent for it in the 0xB2 reply.
        byte[] bFile = b.toByteArray();
        byte[] aFile = new byte[2000];
        for (int i = 0; i < 1000; i++) {
            // Big-endian 16-bit samples, 3000 then 1500 at positions 100 and 101 of every 250,
            // giving four spikes at 100, 350, 600 and 850; 1000 samples at 250 Hz last the same 4
            // s as the gap between the stamps.
            int value = i % 250 == 100 ? 3000 : i % 250 == 101 ? 1500 : 0;
            aFile[2 * i] = (byte) (value >> 8);
            aFile[2 * i + 1] = (byte) value;
        }
        BaseComm holter = device(request -> {
            // Switches on the command byte of the payload.
            switch (request[1] & 0xFF) {
                case 0xB0:
                    return List.of(reply(0xB0, new byte[16 * 5 + 6]));
                case 0xB1:
                    // Request 0xB1 is answered by command 0xB2, carrying the A file length in two
                    // bytes (2000 as 0x07, 0xD0) and the B file length in one.
                    return List.of(reply(0xB2, new byte[]{0, 0, 0, 0, 20, 0, 0, 0, 10, 2, 2,
                            (byte) (aFile.length >> 8), (byte) aFile.length, 0, (byte) bFile.length}));
                case 0xB3: {
                    // Selector 0x0B asks for the B file, any other value for the A file; the whole
                    // file goes back in one reply, after the selector and two zero bytes.
                    byte[] file = request[2] == 0x0B ? bFile : aFile;
                    byte[] packet = new byte[file.length + 3];
                    packet[0] = request[2];
                    System.arraycopy(file, 0, packet, 3, file.length);
                    return List.of(reply(0xB3, packet));
                }
                case 0xB5:
                    // 0xB5 gets two replies: an empty 0xB5 and a 0xB7 holding 1.
                    return List.of(reply(0xB5, new byte[0]), reply(0xB7, new byte[]{1}));
                default:
                    return List.of();
            }
        });
        InsCallback insCallback = (mac, type, action, message) -> heard.add(action + " " + message);
        // State changes are recorded as "state <status>" for the check after confirmation.
        BaseCommCallback commCallback = (mac, type, status, error, extra) -> heard.add("state " + status);
        ECG3USBInsSet holterSet = new ECG3USBInsSet("uuid", holter, RuntimeEnvironment.getApplication(), "ECG3-01",
                "ECG3", commCallback, insCallback);

        holterSet.identify();
        assertTrue("identification sends nothing", requests.isEmpty());
        // behind identification: the device confirmed it
        holterSet.haveNewData(253, 0, new byte[0]);
        // The confirmation is reported as state 1.
        assertTrue(heard.contains("state 1"));
        holterSet.getIdps();
        await("action_get_idps");
        // Registers the data directory as 100 000 blocks with 50 000 free and available, so any
        // free-space query during the sync gets non-zero numbers.
        ShadowStatFs.registerStats(Environment.getDataDirectory(), 100_000, 50_000, 50_000);
        holterSet.syncData();
        await("action_sync_offline_data {\"offline_data_sync_progress\":100");
        // Falls back to "- {}" when no finish entry exists, so the parse below fails on the
        // missing array rather than on a null string.
        String finish = heard.stream().filter(e -> e.contains("\"offline_data_sync_finish\":true")).findFirst().orElse("- {}");
        // Everything after the first space is the message JSON.
        JSONObject record = new JSONObject(finish.substring(finish.indexOf(' ') + 1)).getJSONArray("offline_datas").getJSONObject(0);
        assertEquals("20261212090000", record.getString("offline_data_file_name"));
        assertEquals("20261212090004", record.getString("offline_data_finish_time"));
        assertEquals(250.0, record.getDouble("offline_data_simpling_rate"), 0.01);
        // The flag expected is 0x13, the three bits combined.
        assertEquals(0x10 | 1 | 2, record.getInt("offline_data_flag"));
        holterSet.destroy();
    }

    @Test
    public void abiCommandsRunOneAtATimeThroughTheCache() throws Exception {
        String mac = "ABI-7";
        // Only command 0x20 is answered, with a single byte 88.
        BaseComm abi = device(request -> (request[1] & 0xFF) == 0x20
                ? List.of(reply(0x20, new byte[]{88})) : List.of());
        iHealthDevicesManager manager = iHealthDevicesManager.getInstance();
        ECGUSBCommProtocol protocol = new ECGUSBCommProtocol(abi, null);
        // Records each result and forwards it to the manager's callback, as the control's own
        // callback would.
        InsCallback relay = (m, type, action, message) -> {
            heard.add(action + " " + message);
            manager.insCallback.onNotify(m, type, action, message);
        };
        AbiControlSub control = new AbiControlSub(RuntimeEnvironment.getApplication(), abi, protocol, "USB", mac, "ABI",
                mac, relay, (m, type, status, error, extra) -> { });
        control.init();
        assertTrue("identification sends nothing", requests.isEmpty());
        control.getBattery();
        control.getBattery();
        // The cache holds the second request back until the first is answered.
        assertEquals("the second waits for the first", 1, requests.size());
        await("battery_abi");
        // Waits for a second battery_abi result, up to 100 more rounds.
        for (int i = 0; i < 100 && heard.stream().filter(e -> e.startsWith("battery_abi")).count() < 2; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
            Thread.sleep(10);
        }
        // Once the first reply arrived, the waiting request was sent.
        assertEquals(2, requests.size());
        assertTrue(heard.contains("battery_abi {\"battery\":88}"));
    }
}
