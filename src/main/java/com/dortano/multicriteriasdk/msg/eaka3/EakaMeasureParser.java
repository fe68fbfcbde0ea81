/*
 * Turns BLE notification bytes from the device into a DeviceDetectionData reading.
 * parseNotification hands each received chunk to decodeBytes, which feeds the bytes one at a time
 * to a FrameParser built around this instance and keeps the last result it yields. decodeData
 * checks a frame and reads a unit byte and a two-byte value from it. It then fills an SnDataEaka
 * with the device MAC, the current time and either a glucose or a uric-acid result. The UUID
 * getters give the BLE layer the service, notify and indicate characteristics to use.
 */
package com.dortano.multicriteriasdk.msg.eaka3;

import android.support.annotation.NonNull;
import android.util.Log;

import com.dortano.multicriteriasdk.ble.BaseBleDevice;
import com.dortano.multicriteriasdk.ble.ConnectManager;
import com.dortano.multicriteriasdk.bean.DeviceDetectionData;
import com.dortano.multicriteriasdk.bean.SnDataEaka;
import com.dortano.multicriteriasdk.entity.SNDevice;
import com.dortano.multicriteriasdk.entity.SampleType;
import com.dortano.multicriteriasdk.msg.FrameParser;
import com.dortano.multicriteriasdk.utils.TimeUtils;

import java.util.UUID;

public class EakaMeasureParser extends BaseBleDevice {

    private static final String TAG = "a";
    private SNDevice device7;
    FrameParser frameDecoder;

    public EakaMeasureParser(ConnectManager session, @NonNull SNDevice device7) {
        super(session);
        this.device7 = device7;
        frameDecoder = new FrameParser(this);
    }

    @Override
    public DeviceDetectionData decodeData(byte[] data) {
        DeviceDetectionData detectionData = new DeviceDetectionData();
        SnDataEaka snDataEaka = new SnDataEaka();
        snDataEaka.setMac(device7.getMac());
        detectionData.setSnDataEaka(snDataEaka);
        // The result objects are built first, but a null frame or one under 15 bytes returns null
        // rather than a partly filled reading, as does a frame whose byte 3 is not 0x04.
        if (data == null || data.length < 15) {
            return null;
        }
        if(data[3] != 0x04){
            return null;
        }
        boolean hasData = data[10] == 01;
        int unit = data[12];
        // Masking with 0xff turns the signed bytes 13 and 14 into 0..255 before decodeTenths
        // combines them.
        float value = FrameParser.decodeTenths(data[13] & 0xff, data[14] & 0xff);
        snDataEaka.setTestTime(TimeUtils.currentTime());
        detectionData.setCreateTime(TimeUtils.currentTime());
        // Unit 0 stores the decoded value as glucose. Unit 1 stores it as uric acid scaled by 10,
        // so a decoded 4.2 is stored as 42.0. Any other unit leaves the sample type unset but
        // still returns the data.
        if (unit == 0) {
            snDataEaka.setSampleType(new SampleType("0001"));
            snDataEaka.setGlucose(value);


        } else if (unit == 1) {
            snDataEaka.setSampleType(new SampleType("0005"));
            snDataEaka.setUaResult(value * 10);
        }
        Log.i(TAG,"  result data:"+value);
        return detectionData;
    }

    public DeviceDetectionData decodeBytes(final UUID characteristic, final byte[] data) {
        DeviceDetectionData result = null;
        // Every byte is fed in order. If several frames complete within one chunk, only the last
        // decoded result is returned, and null is returned if none completes.
        for (int i = 0; i < data.length; i++) {
            DeviceDetectionData tmp = frameDecoder.parseByte(data[i]);
            if (tmp != null) {
                result = tmp;
            }
        }
        return result;
    }

    @Override
    public Object parseNotification(UUID characteristicUuid, byte[] data) {
        return decodeBytes(characteristicUuid, data);
    }

    @Override
    public UUID[] getServiceUuids() {
        return new UUID[]{UUID.fromString("0000ffb0-0000-1000-8000-00805f9b34fb")};
    }

    @Override
    public UUID[] getNotifyUuids() {
        return new UUID[]{
                UUID.fromString("0000ffb2-0000-1000-8000-00805f9b34fb")
        };
    }

    @Override
    public UUID[] getIndicateUuids() {
        return new UUID[]{UUID.fromString("00002902-0000-1000-8000-00805f9b34fb")};
    }

}
