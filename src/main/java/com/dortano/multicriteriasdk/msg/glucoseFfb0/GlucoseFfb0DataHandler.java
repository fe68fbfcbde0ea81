/*
 * Decodes glucose results from meter notifications. Each byte goes through a FrameParser built
 * around this handler. decodeData accepts only frames whose type byte is 0x04. It reads the
 * payload length from byte 0, then a value, a nibble passed to formatValue, and a unit byte. When
 * the unit byte is 1, the value is divided by 18 and rounded to one decimal. The result is an
 * SnDataEaka with fixed sample type and unit codes, the device MAC and the current time.
 */
package com.dortano.multicriteriasdk.msg.glucoseFfb0;

import android.support.annotation.NonNull;

import com.dortano.multicriteriasdk.ble.BaseBleDevice;
import com.dortano.multicriteriasdk.ble.ConnectManager;
import com.dortano.multicriteriasdk.bean.DeviceDetectionData;
import com.dortano.multicriteriasdk.bean.SnDataEaka;
import com.dortano.multicriteriasdk.entity.SNDevice;
import com.dortano.multicriteriasdk.entity.SampleType;
import com.dortano.multicriteriasdk.entity.Unit;
import com.dortano.multicriteriasdk.msg.FrameParser;
import com.dortano.multicriteriasdk.utils.StringUtils;
import com.dortano.multicriteriasdk.utils.TimeUtils;

import java.util.UUID;

public class GlucoseFfb0DataHandler extends BaseBleDevice {

    private static final String TAG = "a";

    private SNDevice device;

    FrameParser frameParser;

    public GlucoseFfb0DataHandler(ConnectManager session, @NonNull SNDevice device ) {
        super(session);
        this.device = device;
        frameParser = new FrameParser(this);
    }

    @Override
    public DeviceDetectionData decodeData(byte[] data) {
        DeviceDetectionData result = new DeviceDetectionData();

        SnDataEaka deviceData = new SnDataEaka();
        deviceData.setSampleType(new SampleType("0001"));
        deviceData.setGlucoseUnit(new Unit("00"));
        deviceData.setMac(device.getMac());
        result.setSnDataEaka(deviceData);
        // Byte 3 selects the frame type, so data must hold at least four bytes before the switch.
        switch (data[3]) {
            /**
             * 血糖结果:
             */
            case 0x04:
                // Byte 0 is read unsigned as the payload length; the payload starts at index 4.
                int frameLength = data[0] & 0xff;
                // 17 is the smallest payload that covers the ten-byte block at payload indices 7
                // to 16. The frame must also hold all frameLength bytes after its 4-byte head.
                if (frameLength < 17 || data.length < 4 + frameLength) {
                    return null;
                }
                byte[] glucoseData = new byte[frameLength];
                System.arraycopy(data, 4, glucoseData, 0, glucoseData.length);

                byte dataPackType = glucoseData[0];
                byte sn = glucoseData[1];
                byte value0 = glucoseData[2];
                byte value1 = glucoseData[3];
                byte flag = glucoseData[4];
                byte dotPlace = glucoseData[5];
                byte[] arr = new byte[10];
                System.arraycopy(glucoseData, 7 , arr, 0, arr.length);

                // The high nibble of payload byte 11 goes to formatValue together with payload
                // bytes 9 and 10. For example, 0x20 in that byte gives 2.
                int glucose_quanty = (arr[4] & 0xF0) >> 4;
                float glucose = StringUtils.parseFloat(FrameParser.formatValue(arr[2] & 0xFF, arr[3] & 0xFF, glucose_quanty));
                // Example with payload byte 5 equal to 1: a value of 100 becomes 100 / 18 * 10 =
                // 55.56, which rounds to 56 and gives 5.6.
                if ((glucoseData[5] & 0xFF) == 1) { // mg/dl
                    // 按四舍五入的原则保留小数点后一位
                    glucose = Math.round(glucose / 18.0F * 10.0F) / 10.0F;
                }

                deviceData.setTestTime(TimeUtils.getCurrentTime());
                deviceData.setGlucose(glucose);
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
        for (int i = 0; i < data.length; i++) {
            // Bytes are fed one at a time. If one chunk yields more than one non-null result, only
            // the last is returned.
            DeviceDetectionData resultX = frameParser.parseByte(data[i]);
            if (resultX != null) {
                result = resultX;
            }
        }
        return result;
    }

    @Override
    public UUID[] getServiceUuids() {
        return new UUID[]{UUID.fromString("0000ffb0-0000-1000-8000-00805f9b34fb")};
    }

    @Override
    public UUID[] getNotifyUuids() {
        return new UUID[]{UUID.fromString("0000ffb2-0000-1000-8000-00805f9b34fb")};
    }

    @Override
    public UUID[] getIndicateUuids() {
        return new UUID[]{UUID.fromString("00002902-0000-1000-8000-00805f9b34fb")};
    }
}
