/*
 * Decodes the thermometer's result frames on the BLE path: SnFrameBleDevice's FrameParser hands
 * each whole frame here. A kind-0x04 frame becomes a BaseDetectionData temperature wrapped in a
 * reading; everything else yields null.
 */
package com.dortano.multicriteriasdk.msg.device28;

import com.dortano.multicriteriasdk.bean.BaseDetectionData;
import com.dortano.multicriteriasdk.bean.DeviceDetectionData;
import com.dortano.multicriteriasdk.ble.ConnectManager;
import com.dortano.multicriteriasdk.entity.SNDevice;
import com.dortano.multicriteriasdk.msg.FrameParser;
import com.dortano.multicriteriasdk.msg.SnFrameBleDevice;
import com.dortano.multicriteriasdk.utils.TimeUtils;

/**
 * Type 28 FOND-TEMP thermometer, SN frames on ffb0/ffb2. A result frame (kind 0x04) holds the temperature
 * (°C, tenths) at [4..5].
 */
public class Device28Protocol extends SnFrameBleDevice {
    public Device28Protocol(ConnectManager session, SNDevice device) {
        super(session, device);
    }

    @Override
    public DeviceDetectionData decodeData(byte[] frame) {
        // The length byte must be at least 6 so both temperature bytes, [4] and [5], lie within
        // the frame.
        if (frame == null || frame[0] < 6 || frame[3] != 0x04) {
            return null;
        }
        BaseDetectionData temperature = new BaseDetectionData();
        // Scale 1 matches the tenths the temperature is sent in.
        temperature.setTemperature(FrameParser.formatValue(frame[4] & 0xff, frame[5] & 0xff, 1));
        temperature.setTestTime(TimeUtils.getCurrentTime());
        temperature.setMac(snDevice.getMac());
        DeviceDetectionData reading = new DeviceDetectionData();
        reading.setSnDataTemp(temperature);
        reading.setCreateTime(TimeUtils.getCurrentTime());
        return reading;
    }
}
