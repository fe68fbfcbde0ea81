/*
 * Checks the pulse oximeter at three levels. The first test goes through the Kiosk launcher, from
 * login and patient to device readings, the server upload, the stored row and the CH9140 reset on
 * a device page. The second drives BleStandardDevice byte by byte, collecting the commands it
 * writes through its writer and the readings it passes to the listener. The rest call the
 * UnpackManager decoders and checksum directly with worked bytes.
 */
package com.dorsalia.btms;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.dorsalia.btms.common.Constants;
import com.dorsalia.btms.component.GreenDaoManager;
import com.dorsalia.btms.host.Kiosk;
import com.dorsalia.btms.model.HealthInfo;
import com.valberia.b.a.a.BleCommandFactory;
import com.valberia.b.a.a.BleStandardDevice;
import com.valberia.b.a.e.RealtimeSpo2Listener;
import com.valberia.sdk.core.model.HeaderRecord;
import com.valberia.sdk.core.model.SeriesCRequest;
import com.valberia.unpack.UnpackManager;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The pulse oximeter through the Valberia SDK, its packet rules, and the CH9140 reset on device pages. */
@RunWith(RobolectricTestRunner.class)
public class OximeterTest {

    @Test
    public void lastValidReadingIsSentWhenTheFingerLeaves() throws Exception {
        // Both singletons are reset so the kiosk starts with an empty store and fresh SpO2 state.
        Singletons.reset("component.GreenDaoManager", "blesdk.Spo2Utils");
        ByteArrayOutputStream printed = new ByteArrayOutputStream();
        Kiosk kiosk = new Kiosk(new PrintStream(printed, true));
        kiosk.start();
        kiosk.handle("loginSuccess {\"user_id\":\"42\",\"token\":\"tok123\"}");
        kiosk.handle("setPatient {\"curr_patient_uid\":7}");
        kiosk.handle("connectDevice {\"type\":2,\"name\":\"SpO2-OXI\",\"address\":\"00:A0:50:12:34:56\"}");
        // Two readings arrive while the finger is in; neither is sent yet.
        kiosk.handle("device spo2 98 72");
        kiosk.handle("device spo2 97 75");
        // When the finger leaves, only the last reading, 97/75, goes to the page, as the single
        // receiveDeviceData below shows.
        kiosk.handle("device spo2 out");
        // Opening a device patient page is what produces the CH9140 reset log line checked below.
        kiosk.handle("loadUrl https://tablet.prod-server.example/devicepatient/check?id=7");
        kiosk.handle("stopTest");
        kiosk.stop();
        String out = new String(printed.toByteArray(), StandardCharsets.UTF_8);

        assertTrue(out.contains("receiveDeviceState('{\"type\":2,\"name\":\"SpO2-OXI\",\"address\":\"00:A0:50:12:34:56\",\"state\":true}')"));
        assertTrue(out.contains("\"oxygen_saturation\":\"97\",\"oxygen_pulserate\":\"75\""));
        // Splitting with limit -1 keeps trailing empty parts, so parts minus one counts the
        // occurrences.
        assertEquals(1, out.split("receiveDeviceData", -1).length - 1);
        assertTrue(out.contains("server: POST readings -> {\"status\":0}"));
        assertTrue(out.contains("log: CH9140库重置成功"));
        assertTrue(out.contains("\"state\":false}')"));
        // The one stored row is that last reading, marked sent after the server answered status 0.
        List<HealthInfo> rows = GreenDaoManager.getInstance().queryAll(false);
        assertEquals(1, rows.size());
        assertEquals("97", rows.get(0).getOxygensaturation());
        assertEquals(Constants.STATUS_SENT, rows.get(0).getStatus());
    }

    @Test
    public void realtimeStreamStartsAfterNameAndVersionAndStopsOnRequest() throws Exception {
        List<byte[]> commands = new CopyOnWriteArrayList<>();
        List<String> heard = new CopyOnWriteArrayList<>();
        BleStandardDevice device = new BleStandardDevice();
        // Every command the device object writes lands in commands, in order.
        device.setWriter(commands::add);
        device.attachListener(new RealtimeSpo2Listener() {
            public void onRealtimeSpo2Data(int spo2, int pulseRate, int pi) {
                heard.add(spo2 + "/" + pulseRate + "/" + pi);
            }

            public void onRealtimeSpo2End() {
                heard.add("end");
            }

            public void onFail(int state) {
                heard.add("fail " + state);
            }
        });
        // Attaching a listener writes the handshake at once, before any bytes arrive.
        assertArrayEquals(BleCommandFactory.handshakeCommand(), commands.get(0));
        // An F1 reply holding the name, zero-terminated, makes the device ask for the version
        // next.
        device.onBytes(new byte[]{(byte) 0xF1, 'S', 'p', 'O', '2', '-', 'O', 'X', 'I', 0});
        await(commands, 2);
        assertArrayEquals(BleCommandFactory.versionCommand(), commands.get(1));
        // The F2 version reply makes it start the realtime stream with argument 1.
        device.onBytes(new byte[]{(byte) 0xF2, 0, 0, 0, 0, 0, 11, 0});
        await(commands, 3);
        assertArrayEquals(BleCommandFactory.realtimeCommand(1), commands.get(2));
        // pulse rate 130 carries its high bit in byte 2; PI 300 is out of range
        device.onBytes(new byte[]{(byte) 0xEB, 0x01, 0x02, 2, 96, 0x2C, 0x02, 0});
        await(heard, 1);
        // Pulse is 2 plus the high bit 128 from byte 2, giving 130; PI is 0x2C + 0x02 × 128 = 300,
        // out of range, so it comes back -1.
        assertEquals("96/130/-1", heard.get(0));
        // sendStart writes the realtime command with argument 127.
        device.sendStart();
        assertArrayEquals(BleCommandFactory.realtimeCommand(127), commands.get(commands.size() - 1));
        // An EB 7F packet ends the stream and reaches the listener as onRealtimeSpo2End.
        device.onBytes(new byte[]{(byte) 0xEB, 0x7F, 0});
        await(heard, 2);
        assertEquals("end", heard.get(1));
        device.stop();
    }

    /**
     * Polls for up to 200 × 5 ms, about one second, and returns quietly on timeout, so the
     * assertion that follows fails instead.
     */
    private static void await(List<?> list, int size) throws InterruptedException {
        for (int i = 0; i < 200 && list.size() < size; i++) {
            Thread.sleep(5);
        }
    }

    @Test
    public void realtimeDecodersKeepOnlyValuesInRange() {
        // In the short form, pulse and SpO2 come back -1 and PI 144.
        SeriesCRequest legacy = UnpackManager.parseRecordShort(new byte[]{(byte) 0xEB, 1, 0x07, 0x7F, 100, 0x10, 0});
        assertEquals(1, legacy.getFlag());
        assertEquals(-1, legacy.getPulseRate());
        assertEquals(-1, legacy.getSpo2());
        assertEquals(144, legacy.getPi());
        // In the long form, PI is byte 5 plus byte 6 × 128: 0x5C + 128 = 92 + 128 = 220.
        SeriesCRequest reading = UnpackManager.parseRecordLong(new byte[]{(byte) 0xEB, 1, 0, 72, 98, 0x5C, 0x01, 0});
        assertEquals(72, reading.getPulseRate());
        assertEquals(98, reading.getSpo2());
        assertEquals(220, reading.getPi());
        // Header bytes EB 0B 40 15 13 00; the five fields are checked below.
        HeaderRecord header = UnpackManager.parseHeader(new byte[]{(byte) 0xEB, 0x0B, 0x40, 0x15, 0x13, 0});
        assertEquals(8, header.getDeviceType());
        assertEquals(1, header.getFlag());
        assertEquals(21, header.getDataCount());
        assertEquals(3, header.getDataType());
        assertEquals(1, header.getStorageMode());
    }

    @Test
    public void checksumIsTheSumOfAllButTheLastByteIn7Bits() {
        // 0xED + 0x10 + 0x00 = 0xFD, and its low seven bits give 0x7D; the last byte is left out
        // of the sum.
        assertEquals(0x7D, UnpackManager.checksum(new byte[]{(byte) 0xED, 0x10, 0x00, 0x7F}));
        // 0x80 keeps no bits in the low seven, so the sum is 0.
        assertEquals(0, UnpackManager.checksum(new byte[]{(byte) 0x80, 0x55}));
    }
}
