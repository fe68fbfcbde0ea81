/*
 * Decodes HbA1c result frames into SnDataPch; SnFrameHandler then stamps the creation time and
 * sends the reading, so decode only builds it. Other frame kinds yield null.
 */
package com.dortano.multicriteriasdk.msg.device4;

import android.content.Context;

import com.dortano.multicriteriasdk.bean.DeviceDetectionData;
import com.dortano.multicriteriasdk.bean.SnDataPch;
import com.dortano.multicriteriasdk.entity.SNDevice;
import com.dortano.multicriteriasdk.entity.SampleType;
import com.dortano.multicriteriasdk.entity.Unit;
import com.dortano.multicriteriasdk.msg.FrameParser;
import com.dortano.multicriteriasdk.msg.SnFrameHandler;
import com.dortano.multicriteriasdk.utils.TimeUtils;

/**
 * Type 4 PCH-100 HbA1c analyser. A result frame (kind 0x04) holds the result in tenths at [4..5], the unit
 * at [6] (0 %, 1 mmol/mol) and flags at [7] (bit 0 below range, bit 1 above).
 */
public class Device4Protocol extends SnFrameHandler {
    public Device4Protocol(Context context, SNDevice device) {
        super(context, device);
    }

    @Override
    protected DeviceDetectionData decode(byte[] frame) {
        // Length 8 is the smallest frame that reaches the flag byte at [7].
        if (frame[0] < 8 || frame[3] != 0x04) {
            return null;
        }
        SnDataPch hba1c = new SnDataPch();
        hba1c.setTestResult(FrameParser.decodeTenths(frame[4] & 0xff, frame[5] & 0xff));
        // Only a unit byte of exactly 1 gives "77"; 0 and every other value give "FF".
        hba1c.setUnit(new Unit(frame[6] == 1 ? "77" : "FF"));
        hba1c.setSampleType(new SampleType("0007"));
        // The two flags are read independently: 0x02 gives lo false and hi true, and 0x03 sets
        // both.
        hba1c.setLo((frame[7] & 1) != 0);
        hba1c.setHI((frame[7] & 2) != 0);
        hba1c.setMac(device.getMac());
        hba1c.setTestTime(TimeUtils.getCurrentTime());
        DeviceDetectionData reading = new DeviceDetectionData();
        reading.setSnDataPch(hba1c);
        return reading;
    }
}
