/*
 * Decodes glucose meter frames into readings. Each notification byte goes through a FrameParser
 * built around this handler. decodeData turns a frame into an SnDataEaka with fixed sample type
 * and unit codes, the device MAC and the current time. A type 0x02 frame can only set the high or
 * low flag. A type 0x04 frame carries a value, which is also flagged low below 1.1 or high above
 * 33.3. Any other type gives null.
 */
package com.dortano.multicriteriasdk.msg.eakaGlucose;

import android.support.annotation.NonNull;
import android.util.Log;

import com.dortano.multicriteriasdk.ble.BaseBleDevice;
import com.dortano.multicriteriasdk.ble.ConnectManager;
import com.dortano.multicriteriasdk.bean.DeviceDetectionData;
import com.dortano.multicriteriasdk.bean.SnDataEaka;
import com.dortano.multicriteriasdk.entity.SNDevice;
import com.dortano.multicriteriasdk.entity.SampleType;
import com.dortano.multicriteriasdk.entity.Unit;
import com.dortano.multicriteriasdk.msg.FrameParser;
import com.dortano.multicriteriasdk.utils.HexUtils;
import com.dortano.multicriteriasdk.utils.TimeUtils;

import java.util.UUID;

public class EakaDataHandler extends BaseBleDevice {

    private static final String TAG = "a";

    private SNDevice device;

    FrameParser frameParser;

    public EakaDataHandler(ConnectManager session, @NonNull SNDevice device ) {
        super(session);
        this.device = device;
        frameParser = new FrameParser(this);
    }

    @Override
    public DeviceDetectionData decodeData(byte[] data) {
        DeviceDetectionData result = new DeviceDetectionData();
        String value = HexUtils.bytesToHexString(data);
        Log.i(TAG, "send data:" + value);

        SnDataEaka deviceData = new SnDataEaka();
        deviceData.setSampleType(new SampleType("0001"));
        deviceData.setGlucoseUnit(new Unit("00"));
        deviceData.setMac(device.getMac());
        result.setSnDataEaka(deviceData);
        // Byte 3 selects the frame type, so data must hold at least four bytes; type 0x02 also
        // reads bytes 4 and 5.
        switch (data[3]) {
            case 0x02:
                // If byte 4 is not 0x01 the method returns null. If it is 0x01 but byte 5 is
                // neither 0x01 nor 0x02, a result with no glucose and no flag is still returned.
                if (data[4] == (byte) 0x01) {
                    if (data[5] == (byte) 0x01) {
                        deviceData.setHI(true);
                    } else if (data[5] == (byte) 0x02) {
                        deviceData.setLo(true);
                    }
                    deviceData.setTestTime(TimeUtils.getCurrentTime());
                } else {
                    return null;
                }
                break;
            /**
             * 血糖结果:
             */
            case 0x04:
                byte[] glucoseData = new byte[7];
                // The frame needs at least 11 bytes so the seven payload bytes starting at index 4
                // can be copied.
                if (data.length < 4 + glucoseData.length) {
                    return null;
                }
                System.arraycopy(data, 4, glucoseData, 0, glucoseData.length);
                // The value is decoded from payload bytes 5 and 6, which are frame bytes 9 and 10.
                float mmolGlucose = FrameParser.decodeTenths(glucoseData[5] & 0xFF, glucoseData[6] & 0xFF);
                deviceData.setTestTime(TimeUtils.getCurrentTime());
                deviceData.setGlucose(mmolGlucose);
                // The value is stored either way, and only the flags depend on it: 0.9 sets Lo,
                // 35.0 sets HI and 5.6 sets neither.
                if (mmolGlucose < 1.1) {
                    deviceData.setLo(true);
                } else if (mmolGlucose > 33.3) {
                    deviceData.setHI(true);
                }
                break;
            default:
                return null;
        }

        result.setCreateTime(TimeUtils.getCurrentTime());
        return result;
    }

    @Override
    public Object parseNotification(UUID characteristicUUID, byte[] data) {
        return parseData(characteristicUUID, data);
    }

    public DeviceDetectionData parseData(UUID characteristicUUID, byte[] data) {
        DeviceDetectionData result = null;
        // Bytes are fed one at a time. If one chunk yields more than one non-null result, only the
        // last is returned.
        for (int i = 0; i < data.length; i++) {
            DeviceDetectionData resultX = frameParser.parseByte(data[i]);
            if (resultX != null) {
                result = resultX;
            }
        }
        return result;
    }

    @Override
    public UUID[] getServiceUuids() {
        return new UUID[]{UUID.fromString("0000ffe0-0000-1000-8000-00805f9b34fb")};
    }

    @Override
    public UUID[] getNotifyUuids() {
        return new UUID[]{UUID.fromString("0000ffe1-0000-1000-8000-00805f9b34fb")};
    }

    @Override
    public UUID[] getIndicateUuids() {
        return new UUID[]{UUID.fromString("00002902-0000-1000-8000-00805f9b34fb")};
    }
}
