package com.dortano.multicriteriasdk.msg.device3;

import android.support.annotation.NonNull;

import com.dortano.multicriteriasdk.bean.DeviceDetectionData;
import com.dortano.multicriteriasdk.bean.SnDataCardioCbek;
import com.dortano.multicriteriasdk.ble.BleProtocol;
import com.dortano.multicriteriasdk.ble.ConnectManager;
import com.dortano.multicriteriasdk.entity.SNDevice;
import com.dortano.multicriteriasdk.entity.Unit;
import com.dortano.multicriteriasdk.msg.FrameParser;
import com.dortano.multicriteriasdk.msg.SnFrameBleDevice;
import com.dortano.multicriteriasdk.utils.TimeUtils;

/**
 * Type 3 CardioChek lipid panel, SN frames. A measurement frame (kind 0x04 at [3]) holds
 * total cholesterol, triglycerides, HDL, calculated LDL and glucose as (msb, lsb) pairs from [4], the
 * TC/HDL ratio in hundredths at [14..15], flags at [16] (bit 0: cholesterol below range, bit 1: above)
 * and the unit code at [17] ("55" mg/dL, "00" mmol/L).
 */
public class Device3Task extends BleProtocol.ProtocolFactory {
    public Device3Task(@NonNull ConnectManager session, @NonNull SNDevice device) {
        super(session, device);
    }

    public static Device3Task create(@NonNull ConnectManager session, @NonNull SNDevice device) {
        return new Device3Task(session, device);
    }

    @Override
    public BleProtocol<DeviceDetectionData> createProtocol() {
        return new LipidPanel(session, device);
    }

    /** The lipid meter's protocol; Device13Task's extends its frame. */
    public static class LipidPanel extends SnFrameBleDevice {
        public LipidPanel(ConnectManager session, SNDevice snDevice) {
            super(session, snDevice);
        }

        @Override
        public DeviceDetectionData decodeData(byte[] frame) {
            // frame[0] of 18 or more reaches the unit at [17].
            if (frame == null || frame[0] < 18 || frame[3] != 0x04) {
                return null;
            }
            SnDataCardioCbek panel = new SnDataCardioCbek();
            // frame[16] sign-extends, but only bits 0 and 1 are tested.
            int flags = frame[16];
            String chol = FrameParser.formatValue(frame[4] & 0xff, frame[5] & 0xff, 0);
            // Below-range wins if both bits are set: 150 with bit 0 gives "<150".
            panel.setValueChol((flags & 1) != 0 ? "<" + chol : (flags & 2) != 0 ? ">" + chol : chol);
            panel.setValueTrig(FrameParser.formatValue(frame[6] & 0xff, frame[7] & 0xff, 0));
            panel.setValueHdlChol(FrameParser.formatValue(frame[8] & 0xff, frame[9] & 0xff, 0));
            panel.setValueCalcLdl(FrameParser.formatValue(frame[10] & 0xff, frame[11] & 0xff, 0));
            panel.setGlucose(FrameParser.formatValue(frame[12] & 0xff, frame[13] & 0xff, 0));
            // A raw 450 is a ratio of 4.50.
            panel.setValueTcHdl(FrameParser.formatValue(frame[14] & 0xff, frame[15] & 0xff, 2));
            // Two uppercase hex digits: 0x55 gives "55", 0x00 gives "00".
            panel.setCardioCbekUnit(new Unit(String.format("%02X", frame[17] & 0xff)));
            panel.setMac(snDevice.getMac());
            panel.setTestTime(TimeUtils.getCurrentTime());
            // Runs before wrapping, so what a subclass adds is in the returned reading.
            decodeMore(frame, panel);
            DeviceDetectionData detectionData = new DeviceDetectionData();
            detectionData.setSnDataCardioCbek(panel);
            detectionData.setCreateTime(TimeUtils.getCurrentTime());
            return detectionData;
        }

        /** What a longer frame adds. */
        protected void decodeMore(byte[] frame, SnDataCardioCbek panel) {
        }
    }
}
