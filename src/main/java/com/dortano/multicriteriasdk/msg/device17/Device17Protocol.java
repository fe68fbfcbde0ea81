/*
 * Decoding only: SnFrameHandler feeds bytes to the frame parser and calls decode for each frame.
 * For a non-null result, it stamps the creation time and sends the reading to the app.
 */
package com.dortano.multicriteriasdk.msg.device17;

import android.content.Context;

import com.dortano.multicriteriasdk.bean.DeviceDetectionData;
import com.dortano.multicriteriasdk.bean.SnDataSpo;
import com.dortano.multicriteriasdk.entity.SNDevice;
import com.dortano.multicriteriasdk.msg.SnFrameHandler;
import com.dortano.multicriteriasdk.utils.TimeUtils;

/**
 * Type 17 SpO2 meter. A result frame (kind 0x04) holds the saturation (%) at [4].
 */
public class Device17Protocol extends SnFrameHandler {
    public Device17Protocol(Context context, SNDevice device) {
        super(context, device);
    }

    @Override
    protected DeviceDetectionData decode(byte[] frame) {
        // Length 5 is the smallest frame that reaches index 4.
        if (frame[0] < 5 || frame[3] != 0x04) {
            return null;
        }
        SnDataSpo spo = new SnDataSpo();
        // Masked to unsigned, so 0x62 gives "98" and no byte turns negative.
        spo.setSpo2Result(String.valueOf(frame[4] & 0xff));
        spo.setMac(device.getMac());
        spo.setTestTime(TimeUtils.getCurrentTime());
        DeviceDetectionData reading = new DeviceDetectionData();
        reading.setSnDataSpo(spo);
        return reading;
    }
}
