/*
 * Checks the SDK's frame decoders one device family at a time. Hand-built byte frames go into each
 * decoder, and the test asserts on the DeviceDetectionData it returns or broadcasts, or on null
 * for frames it rejects. body and wire build SN frames. The first SNDevice argument picks the
 * family through the task factories or DeviceHandlerFactory. heardReadings collects readings
 * broadcast through LocalBroadcastManager, which only appear once the main looper is idled. The
 * Maibobo PacketParser and ConnectedThread get their input in pieces, to show that a frame waits
 * for all its bytes.
 */
package com.dortano.multicriteriasdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import com.dortano.multicriteriasdk.bean.DeviceDetectionData;
import com.dortano.multicriteriasdk.bean.SnDataBp;
import com.dortano.multicriteriasdk.bean.SnDataEaka;
import com.dortano.multicriteriasdk.ble.BaseBleDevice;
import com.dortano.multicriteriasdk.ble.ConnectManager;
import com.dortano.multicriteriasdk.connection.DeviceHandlerFactory;
import com.dortano.multicriteriasdk.entity.SNDevice;
import com.dortano.multicriteriasdk.msg.FrameParser;
import com.dortano.multicriteriasdk.msg.SnFrameHandler;
import com.dortano.multicriteriasdk.msg.ble.PacketFrame;
import com.dortano.multicriteriasdk.msg.ble.PacketParser;
import com.dortano.multicriteriasdk.msg.device13.Device13Task;
import com.dortano.multicriteriasdk.msg.device1and2.Device1And2Task;
import com.dortano.multicriteriasdk.msg.device23and24.Device23And24Task;
import com.dortano.multicriteriasdk.msg.device28.Device28Protocol;
import com.dortano.multicriteriasdk.msg.device3.Device3Task;
import com.dortano.multicriteriasdk.msg.eakaGlucose.EakaDataHandler;
import com.dortano.multicriteriasdk.utils.HexUtils;

import cn.com.valberia.jar.eartemperture.EarTemperatureParser;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Looper;
import android.support.v4.content.LocalBroadcastManager;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The SDK's device families: what their frames decode into, and what they reject. */
@RunWith(RobolectricTestRunner.class)
public class DeviceFramesTest {
    private static final String MAC = "C0:26:DA:01:02:03";

    /** An SN frame's body as FrameParser hands it on: its length, two bytes, the kind, the values. */
    private static byte[] body(int kind, int... values) {
        // For body(4, 97) the result is {5, 0, 0, 4, 97}: the length byte counts the whole body,
        // its own byte included.
        byte[] body = new byte[4 + values.length];
        body[0] = (byte) body.length;
        body[3] = (byte) kind;
        for (int i = 0; i < values.length; i++) {
            body[4 + i] = (byte) values[i];
        }
        return body;
    }

    /** The same frame on the wire: 'S' 'N', the body, its checksum. */
    private static byte[] wire(byte[] body) {
        byte[] frame = new byte[body.length + 3];
        frame[0] = 'S';
        frame[1] = 'N';
        System.arraycopy(body, 0, frame, 2, body.length);
        // The checksum is the byte sum of the body alone, wrapping at 256; for {5,0,0,4,97} it is
        // 106.
        byte sum = 0;
        for (byte b : body) {
            sum += b;
        }
        frame[frame.length - 1] = sum;
        return frame;
    }

    /** The readings the SDK broadcasts from now on. */
    private static List<DeviceDetectionData> heardReadings() {
        List<DeviceDetectionData> heard = new ArrayList<>();
        LocalBroadcastManager.getInstance(RuntimeEnvironment.getApplication()).registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                // Each broadcast carries its reading in the device_data extra.
                heard.add(intent.getParcelableExtra("device_data"));
            }
        }, new IntentFilter("sn_action_device_data"));
        // The list starts empty and only fills while the main looper runs, so callers idle it
        // before reading.
        return heard;
    }

    private static BaseBleDevice ble(com.dortano.multicriteriasdk.ble.BleProtocol.ProtocolFactory factory) {
        return (BaseBleDevice) factory.createProtocol();
    }

    @Test
    public void glucoseFramesCarryValueAndRangeMarkersAndABadChecksumIsDropped() {
        EakaDataHandler meter = new EakaDataHandler(ConnectManager.getInstance(), new SNDevice(8, MAC));
        // A last value byte of 56 is read as 5.6.
        DeviceDetectionData normal = (DeviceDetectionData) meter.parseNotification(null, wire(body(4, 0, 0, 0, 0, 0, 0, 56)));
        assertEquals(5.6f, normal.getSnDataEaka().getGlucose(), 0.001);
        // A last byte of 9 is marked low, and 1 followed by 100 in the last two bytes is marked
        // HI.
        assertTrue(((DeviceDetectionData) meter.parseNotification(null, wire(body(4, 0, 0, 0, 0, 0, 0, 9)))).getSnDataEaka().isLo());
        assertTrue(((DeviceDetectionData) meter.parseNotification(null, wire(body(4, 0, 0, 0, 0, 0, 1, 100)))).getSnDataEaka().isHI());
        byte[] bad = wire(body(4, 0, 0, 0, 0, 0, 0, 56));
        // Raising the checksum by one makes the frame fail its check, and null comes back.
        bad[bad.length - 1]++;
        assertNull(meter.parseNotification(null, bad));
    }

    @Test
    public void uricAcidGlucoseAndKetoneMeters() {
        BaseBleDevice meter = ble(Device1And2Task.create(ConnectManager.getInstance(), new SNDevice(2, MAC)));
        // Value index 8 selects the sample type (0, 1 and 2 in these frames) and the last value is
        // the result. 62 reads as 6.2 for glucose, 42 stays 42 for uric acid, and 13 reads as 1.3
        // for ketone.
        SnDataEaka glucose = meter.decodeData(body(4, 0, 0, 0, 0, 0, 0, 1, 0, 0, 0, 62)).getSnDataEaka();
        assertEquals("血糖", glucose.getSampleType().getDesc());
        assertEquals(6.2f, glucose.getGlucose(), 0.001);
        SnDataEaka uric = meter.decodeData(body(4, 0, 0, 0, 0, 0, 0, 1, 0, 1, 0, 42)).getSnDataEaka();
        assertEquals(42f, uric.getUaResult(), 0.001);
        SnDataEaka ketone = meter.decodeData(body(4, 0, 0, 0, 0, 0, 0, 1, 0, 2, 0, 13)).getSnDataEaka();
        assertEquals(new com.dortano.multicriteriasdk.entity.SampleType("0003").getDesc(), ketone.getSampleType().getDesc());
        assertEquals(1.3f, ketone.getKetResult(), 0.001);
        // The same values under kind 2 instead of 4 give null.
        assertNull(meter.decodeData(body(2, 0, 0, 0, 0, 0, 0, 1, 0, 0, 0, 62)));
    }

    @Test
    public void lipidPanelsAndTheirLongerFrame() {
        // Values go in byte pairs; 3.60 is the first pair over the third, 180 / 50, and the longer
        // frame's 2.00 is the fourth over the third, 100 / 50.
        int[] panel = {0, 180, 0, 120, 0, 50, 0, 100, 0, 95, 1, 104, 1, 0x55};
        DeviceDetectionData cardiochek = ble(Device3Task.create(ConnectManager.getInstance(), new SNDevice(3, MAC))).decodeData(body(4, panel));
        assertEquals("<180", cardiochek.getSnDataCardioCbek().getValueChol());
        assertEquals("3.60", cardiochek.getSnDataCardioCbek().getValueTcHdl());
        int[] longer = {0, 180, 0, 120, 0, 50, 0, 100, 0, 95, 1, 104, 0, 0x55, 0, 200, 0, 130};
        DeviceDetectionData slx = ble(Device13Task.create(ConnectManager.getInstance(), new SNDevice(13, MAC))).decodeData(body(4, longer));
        assertEquals("180", slx.getSnDataCardioCbek().getValueChol());
        assertEquals("2.00", slx.getSnDataCardioCbek().getLdlcHdlc());
        assertEquals("130", slx.getSnDataCardioCbek().getNonHdlc());
        // A body with a single pair is too short and gives null.
        assertNull(ble(Device3Task.create(ConnectManager.getInstance(), new SNDevice(3, MAC))).decodeData(body(4, 0, 180)));
    }

    @Test
    public void urineStripsAndThermometer() {
        DeviceDetectionData urine = ble(Device23And24Task.create(ConnectManager.getInstance(), new SNDevice(23, MAC)))
                .decodeData(body(4, 1, 0, 0, 2, 0, 3, 0, 5, 0, 6, 0, 0, 0, 0));
        assertEquals("1", urine.getSnDataUrit().getLeu());
        assertEquals("3", urine.getSnDataUrit().getPro());
        assertTrue(urine.getSnDataUrit().getResponse().startsWith("12000004"));
        // 1 and 113 read as 1 × 256 + 113 = 369, shown as 36.9; the same bytes under kind 5 give
        // null.
        DeviceDetectionData temperature = new Device28Protocol(ConnectManager.getInstance(), new SNDevice(28, MAC))
                .decodeData(body(4, 1, 113));
        assertEquals("36.9", temperature.getSnDataTemp().getTemperature());
        assertNull(new Device28Protocol(ConnectManager.getInstance(), new SNDevice(28, MAC)).decodeData(body(5, 1, 113)));
    }

    @Test
    public void classicAnalysersDecodeTheirResultFrames() {
        SnFrameHandler hba1c = (SnFrameHandler) DeviceHandlerFactory.create(RuntimeEnvironment.getApplication(), new SNDevice(4, MAC));
        // 0,62 reads as 6.2 with a percent unit, and 0,48,1,2 sets the HI flag.
        DeviceDetectionData pch = hba1c.parse(body(4, 0, 62, 0, 0));
        assertEquals(6.2f, pch.getSnDataPch().getTestResult(), 0.001);
        assertEquals("%", pch.getSnDataPch().getUnit().getDesc());
        assertTrue(hba1c.parse(body(4, 0, 48, 1, 2)).getSnDataPch().getHI());
        SnFrameHandler acr = (SnFrameHandler) DeviceHandlerFactory.create(RuntimeEnvironment.getApplication(), new SNDevice(14, MAC));
        // 123 becomes 12.3 and 250 becomes 2.50, and this frame comes back flagged malb low.
        DeviceDetectionData albumin = acr.parse(body(4, 0, 123, 0, 250, 0, 49, 0x01));
        assertEquals("12.3", albumin.getSnDataACR().getMalb());
        assertEquals("2.50", albumin.getSnDataACR().getUcr());
        assertTrue(albumin.getSnDataACR().isMalbLow());
        SnFrameHandler spo = (SnFrameHandler) DeviceHandlerFactory.create(RuntimeEnvironment.getApplication(), new SNDevice(17, MAC));
        assertEquals("97", spo.parse(body(4, 97)).getSnDataSpo().getSpo2Result());
        SnFrameHandler printer = (SnFrameHandler) DeviceHandlerFactory.create(RuntimeEnvironment.getApplication(), new SNDevice(11, MAC));
        // Kind 5 frames carry the printer's status byte: 1 gives true and 0 gives false.
        assertTrue(printer.parse(body(5, 1)).getSnDataGPrint().isStatus());
        assertFalse(printer.parse(body(5, 0)).getSnDataGPrint().isStatus());
        // The SpO2 handler does not accept kind 9.
        assertNull(spo.parse(body(9, 97)));
    }

    @Test
    public void maiboboPacketsSpanNotificationsAndJunkIsSkipped() {
        List<PacketFrame> frames = new ArrayList<>();
        PacketParser parser = new PacketParser(frames::add);
        parser.setRunning(true);
        // The length byte 0x0f = 15 counts the cmd, the sub-command and 13 data bytes; ff and 00
        // follow the data.
        byte[] packet = HexUtils.hexToBytes("aa8000" + "0f" + "01" + "06" + "00000000000000007800" + "50" + "0048" + "ff" + "00");
        // Two junk bytes before the aa80 header are skipped.
        parser.write(new byte[]{0x11, 0x22});
        // Only the first 9 bytes arrive, so the packet is incomplete and no frame comes out yet.
        parser.write(java.util.Arrays.copyOf(packet, 9));
        parser.start();
        assertTrue(frames.isEmpty());
        parser.write(java.util.Arrays.copyOfRange(packet, 9, packet.length));
        parser.start();
        parser.start();
        assertEquals(1, frames.size());
        assertEquals(1, frames.get(0).getCmd());
        assertEquals(6, frames.get(0).getSubCmd());
        assertEquals(13, frames.get(0).getData().length);
    }

    @Test
    public void earThermometerReadingsAndBrokenFrames() {
        EarTemperatureParser reply = new EarTemperatureParser();
        // Three leading bytes come first, then two eight-byte records of six time bytes and a
        // two-byte temperature, then 0x55. 0x0E6A is 3690, read as 36.9, and 0x0E74 is 3700, read
        // as 37.0.
        byte[] frame = {(byte) 0xAA, 2, 2, 26, 12, 12, 9, 30, 0, 0x0E, 0x6A, 26, 12, 12, 9, 31, 0, 0x0E, 0x74, 0x55};
        assertEquals(2, reply.parse(frame, frame.length));
        assertEquals(2, reply.readings.size());
        assertEquals("2026-12-12 09:31:00", reply.readings.get(1).time);
        assertEquals(36.9f, reply.readings.get(0).temperature, 0.001);
        assertEquals(37.0f, reply.readings.get(1).temperature, 0.001);
        // With one byte cut off the end, a fresh parser returns 0 readings.
        assertEquals(0, new EarTemperatureParser().parse(frame, frame.length - 1));
    }

    @Test
    public void scaleBroadcastsTheWeightAfterItsHeaderAndHoldsBackZero() throws Exception {
        List<DeviceDetectionData> heard = heardReadings();
        BaseBleDevice scale = ble(com.dortano.multicriteriasdk.msg.DeviceHandlerFactory.createHandler(ConnectManager.getInstance(), new SNDevice(16, MAC)));
        // A zeroed 22-byte frame with header bytes at offsets 2 and 3 and no weight yet.
        byte[] frame = new byte[22];
        frame[2] = (byte) 0xCA;
        frame[3] = 0x20;
        // Sent as a clone because frame is changed below; this zero-weight frame is held back.
        scale.parseNotification(null, frame.clone());
        byte[] noHeader = new byte[22];
        // Weight bytes at offsets 10 and 11 with no header are ignored.
        noHeader[10] = 0x1C;
        noHeader[11] = (byte) 0x84;
        scale.parseNotification(null, noHeader);
        frame[12] = 0x1C;
        frame[13] = (byte) 0x84;
        // A 20-byte copy is too short and is ignored.
        scale.parseNotification(null, java.util.Arrays.copyOf(frame, 20));
        // Only this full frame is broadcast: 0x1C84 at offsets 12 and 13 is 7300, shown as 73.0.
        scale.parseNotification(null, frame);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, heard.size());
        assertEquals("73.0", heard.get(0).getSnDataWeight().getWeight());
    }

    @Test
    public void resultsKeepEveryReadingThroughAParcel() {
        DeviceDetectionData data = new DeviceDetectionData();
        com.dortano.multicriteriasdk.bean.SnDataCardioCbek lipids = new com.dortano.multicriteriasdk.bean.SnDataCardioCbek();
        lipids.setNonHdlc("130");
        lipids.setLdlcHdlc("2.00");
        data.setSnDataCardioCbek(lipids);
        com.dortano.multicriteriasdk.bean.SnDataIcare icare = new com.dortano.multicriteriasdk.bean.SnDataIcare();
        icare.setGlucose(5.6f);
        icare.setUaResult(0.3f);
        data.setSnDataIcare(icare);
        android.os.Parcel parcel = android.os.Parcel.obtain();
        parcel.writeParcelable(data, 0);
        // Rewinds the parcel so reading starts where writing did.
        parcel.setDataPosition(0);
        DeviceDetectionData back = parcel.readParcelable(DeviceDetectionData.class.getClassLoader());
        assertEquals("130", back.getSnDataCardioCbek().getNonHdlc());
        assertEquals("2.00", back.getSnDataCardioCbek().getLdlcHdlc());
        assertEquals(5.6f, back.getSnDataIcare().getGlucose(), 0.001);
        assertEquals(0.3f, back.getSnDataIcare().getUaResult(), 0.001);
    }

    @Test
    public void textAndSplitMessagesWaitForTheirEndAndBrokenOnesAreDropped() throws Exception {
        com.dortano.multicriteriasdk.msg.bloodPressure.BloodPressureDataHandler cuff =
                new com.dortano.multicriteriasdk.msg.bloodPressure.BloodPressureDataHandler(ConnectManager.getInstance(), new SNDevice(9, MAC));
        // Neither of the first two chunks returns a reading; the third does, with 120 and 78.
        assertNull(cuff.parseData(null, HexUtils.hexToBytes("070bbd")));
        assertNull(cuff.parseData(null, HexUtils.hexToBytes("080bb80078")));
        SnDataBp bp = cuff.parseData(null, HexUtils.hexToBytes("504e")).getSnDataBp();
        assertEquals(120, bp.getBloodMeasureHigh());
        assertEquals(78, bp.getCheckHeartRate());

        com.dortano.multicriteriasdk.msg.hxj.Device18Protocol spirometer =
                new com.dortano.multicriteriasdk.msg.hxj.Device18Protocol(ConnectManager.getInstance(), new SNDevice(18, MAC));
        // A text line that is not a report gives null.
        assertNull(spirometer.parseData(null, "#db_sk_other,1,da".getBytes()));
        // A comma-separated report: its date field and the field before the trailing da are kept.
        String report = "#db_sk_report_info_b1,11,861234,1,0,120,1,1,20261213,1,40,172,65,420,3.1,3.9,5,4,2,3,0,ab,da";
        com.dortano.multicriteriasdk.bean.SnDataHxJ hxj = spirometer.parseData(null, report.getBytes()).getSnDataHxJ();
        assertEquals("20261213", hxj.getDate());
        assertEquals("ab", hxj.getData());

        List<DeviceDetectionData> heard = heardReadings();
        Object anemia = DeviceHandlerFactory.create(RuntimeEnvironment.getApplication(), new SNDevice(19, MAC));
        // onData is not public, so it is reached by reflection on DeviceHandler.
        java.lang.reflect.Method onData = com.dortano.multicriteriasdk.connection.DeviceHandler.class.getDeclaredMethod("onData", byte[].class);
        onData.setAccessible(true);
        // Both messages are encoded as GB18030; the ERR line is dropped, so only the second call
        // broadcasts a reading.
        onData.invoke(anemia, (Object) "ERR ng/ml".getBytes("GB18030"));
        onData.invoke(anemia, (Object) "FER|35.2\r\nng/ml".getBytes("GB18030"));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, heard.size());
        assertEquals("35.2", heard.get(0).getSnDataAnemia().getFer());
    }

    @Test
    public void maiboboStreamWaitsForAPayloadThatArrivesLate() throws Exception {
        List<byte[]> frames = new java.util.concurrent.CopyOnWriteArrayList<>();
        java.io.PipedOutputStream device = new java.io.PipedOutputStream();
        java.io.PipedInputStream link = new java.io.PipedInputStream(device);
        // ConnectedThread reads the piped stream on its own thread and adds to frames from there.
        new com.dortano.multicriteriasdk.msg.ble.ConnectedThread(new com.dortano.multicriteriasdk.msg.ble.ConnectedThread.FrameCallback() {
            @Override
            public void onError() {
            }

            @Override
            public void onFrame(int cmd, int subCmd, byte[] data) {
                frames.add(data);
            }
        }, link).start();
        // Header, length 5, cmd 1 and sub-command 2 arrive first, while the payload is still
        // missing.
        device.write(HexUtils.hexToBytes("aa8000050102"));
        device.flush();
        // The payload and ff arrive 300 ms later, and the frame still comes out whole with data
        // 0a0b0c.
        Thread.sleep(300);
        device.write(HexUtils.hexToBytes("0a0b0cff"));
        device.flush();
        for (int i = 0; i < 100 && frames.isEmpty(); i++) {
            Thread.sleep(20);
        }
        // Closing the pipe ends the reader's input.
        link.close();
        assertEquals(1, frames.size());
        assertEquals("0a0b0c", HexUtils.bytesToHex(frames.get(0)));
    }
}
