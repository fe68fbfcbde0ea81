/*
 * Turns notification bytes from a blood pressure device into a DeviceDetectionData record and
 * hands it to SnDeviceReceiver. Each notification value is written into a PacketParser. The
 * parser's listener passes each frame's command, sub command and payload to onFrame, and only
 * command 1 with sub command 6 is parsed further. The MAC in the result comes from the SNDevice
 * given at construction. The service and notify UUIDs tell the base class which characteristic to
 * subscribe to.
 */
package com.dortano.multicriteriasdk.msg.ble;

import android.support.annotation.NonNull;
import android.util.Log;

import com.dortano.multicriteriasdk.bean.DeviceDetectionData;
import com.dortano.multicriteriasdk.bean.SnDataBp;
import com.dortano.multicriteriasdk.ble.BaseBleDevice;
import com.dortano.multicriteriasdk.ble.ConnectManager;
import com.dortano.multicriteriasdk.entity.SNDevice;
import com.dortano.multicriteriasdk.entity.Unit;
import com.dortano.multicriteriasdk.msg.SnDeviceReceiver;
import com.dortano.multicriteriasdk.utils.LogUtils2;
import com.dortano.multicriteriasdk.utils.TimeUtils;

import java.util.UUID;

public class BpDevice
        extends BaseBleDevice {
    private final static String TAG = "d";
    private SNDevice snDevice;
    private PacketParser parser;

    public BpDevice(ConnectManager connectManager, @NonNull SNDevice device) {
        super(connectManager);
        this.snDevice = device;
        if (this.parser == null) {
            // The listener unpacks each frame, so onFrame works only with two ints and the payload
            // bytes.
            this.parser = new PacketParser(new PacketParser.ParseListener() {

                @Override
                public void onPacket(PacketFrame frame) {
                    onFrame(frame.getCmd(), frame.getSubCmd(), frame.getData());
                }
            });
        }
    }

    private void onFrame(int cmd, int subCmd, byte[] data) {
        if ((cmd == 1) && (subCmd == 6)) {
            Log.v(TAG, "测量完成");
            parseMeasurement(data);
        }
    }

    private void parseMeasurement(byte[] data) {
        // Indices up to 12 are read below, so at least 13 bytes are needed. A null or shorter
        // payload is logged and dropped, and nothing is sent.
        if (data == null || data.length < 13) {
            LogUtils2.log(TAG, "parseMeasurement: incomplete measurement payload");
            return;
        }
        DeviceDetectionData bpMeasureData = new DeviceDetectionData();
        SnDataBp snDataBp = new SnDataBp();
        int left = data[7] & 255;
        int right = data[8] & 255;
        // The high reading is a big-endian 16-bit value from bytes 7 and 8; for example, 0x00 and
        // 0x78 give 0 * 256 + 120 = 120.
        snDataBp.setBloodMeasureHigh(Math.abs(left * (int) Math.pow(2, 8) + right));

        // The low reading is the single byte at index 10; byte 9 is not used.
        int lowValue = data[10] & 255;
        snDataBp.setBloodMeasureLow(Math.abs(lowValue));

        snDataBp.setCheckHeartRate(((data[11] & 255) << 4) + (data[12] & 255));
        snDataBp.setUnit(new Unit("88"));
        snDataBp.setTestTime(TimeUtils.getCurrentTime());

        snDataBp.setMac(this.snDevice.getMac());
        bpMeasureData.setSnDataBp(snDataBp);
        bpMeasureData.setCreateTime(TimeUtils.getCurrentTime());
        // The record goes out through SnDeviceReceiver with the session's context and the
        // SNDevice; nothing is returned to whoever fed the bytes in.
        SnDeviceReceiver.sendDeviceData(this.session.getContext(), this.snDevice, bpMeasureData);
    }

    @Override
    public Object parseNotification(UUID characteristicUuid, byte[] value) {
        return parseData(characteristicUuid, value);
    }

    /**
     * Always returns null, because results arrive later through parseMeasurement once the parser
     * has put together a full frame.
     */
    public DeviceDetectionData parseData(UUID characteristicUuid, byte[] value) {
        LogUtils2.log(TAG, "parseData:---bleDeviceTypeEnum------= " + this.snDevice.toString());

        // Every notification appends its bytes to the parser and then marks it running and starts
        // it again.
        this.parser.write(value);
        this.parser.setRunning(true);
        this.parser.start();
        return null;
    }

    @Override
    public void disconnect() {
        LogUtils2.log(TAG, "disconnect: ");
        // The parser is stopped before the base class tears the connection down.
        this.parser.setRunning(false);
        super.disconnect();
    }

    @Override
    public UUID[] getServiceUuids() {
        // The fff0 service contains the fff1 characteristic that getNotifyUuids subscribes to.
        return new UUID[]{
                UUID.fromString("0000fff0-0000-1000-8000-00805f9b34fb")
        };
    }

    @Override
    public UUID[] getNotifyUuids() {
        return new UUID[]{
                UUID.fromString("0000fff1-0000-1000-8000-00805f9b34fb")
        };
    }

    @Override
    public UUID[] getIndicateUuids() {
        // 0x2902 is the standard Client Characteristic Configuration descriptor rather than a
        // characteristic.
        return new UUID[]{
                UUID.fromString("00002902-0000-1000-8000-00805f9b34fb")
        };
    }

}
