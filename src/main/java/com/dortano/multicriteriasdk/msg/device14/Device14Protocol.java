package com.dortano.multicriteriasdk.msg.device14;

import android.content.Context;

import com.dortano.multicriteriasdk.bean.DeviceDetectionData;
import com.dortano.multicriteriasdk.bean.SnDataACR;
import com.dortano.multicriteriasdk.entity.SNDevice;
import com.dortano.multicriteriasdk.msg.FrameParser;
import com.dortano.multicriteriasdk.msg.SnFrameHandler;
import com.dortano.multicriteriasdk.utils.TimeUtils;

/**
 * Type 14 OSTRAN urine biochemistry (albumin/creatinine). A result frame (kind 0x04) holds microalbumin
 * (mg/L, tenths) at [4..5], creatinine (mmol/L, hundredths) at [6..7], the ratio (mg/mmol, tenths) at
 * [8..9] and flags at [10]: bits 0/1 microalbumin below/above range, 2/3 creatinine, 4/5 the ratio.
 */
public class Device14Protocol extends SnFrameHandler {
    public Device14Protocol(Context context, SNDevice device) {
        super(context, device);
    }

    @Override
    protected DeviceDetectionData decode(byte[] frame) {
        // frame[0] of 11 or more reaches the flags at [10].
        if (frame[0] < 11 || frame[3] != 0x04) {
            return null;
        }
        // frame[10] sign-extends, but only bits 0 to 5 are tested.
        int flags = frame[10];
        SnDataACR acr = new SnDataACR();
        // A raw 123 is 12.3 mg/L.
        acr.setMalb(FrameParser.formatValue(frame[4] & 0xff, frame[5] & 0xff, 1));
        // A raw 1234 is 12.34 mmol/L.
        acr.setUcr(FrameParser.formatValue(frame[6] & 0xff, frame[7] & 0xff, 2));
        acr.setAcr(FrameParser.formatValue(frame[8] & 0xff, frame[9] & 0xff, 1));
        acr.setMalbLow((flags & 0x01) != 0);
        acr.setMalbHi((flags & 0x02) != 0);
        acr.setUcrLow((flags & 0x04) != 0);
        acr.setUcrbHi((flags & 0x08) != 0);
        acr.setAcrbLow((flags & 0x10) != 0);
        acr.setAcrbHi((flags & 0x20) != 0);
        // The ratio's unit is fixed; the frame carries none.
        acr.setUint("mg/mmol");
        acr.setTime(TimeUtils.getCurrentTime());
        acr.setMac(device.getMac());
        DeviceDetectionData reading = new DeviceDetectionData();
        reading.setSnDataACR(acr);
        return reading;
    }
}
