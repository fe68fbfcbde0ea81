/*
 * Each createProtocol() call returns a new LipidPanel whose decodeMore hook is called by
 * LipidPanel.decodeData after the shared type-3 fields and before the result is wrapped. Type 13
 * therefore only adds its two extra values and otherwise decodes exactly as type 3.
 */
package com.dortano.multicriteriasdk.msg.device13;

import android.support.annotation.NonNull;

import com.dortano.multicriteriasdk.bean.DeviceDetectionData;
import com.dortano.multicriteriasdk.bean.SnDataCardioCbek;
import com.dortano.multicriteriasdk.ble.BleProtocol;
import com.dortano.multicriteriasdk.ble.ConnectManager;
import com.dortano.multicriteriasdk.entity.SNDevice;
import com.dortano.multicriteriasdk.msg.FrameParser;
import com.dortano.multicriteriasdk.msg.device3.Device3Task;

/**
 * Type 13 SLX120 lipid analyser: Device3Task's frame, with the LDL-C/HDL-C ratio (hundredths) at [18..19]
 * and non-HDL cholesterol at [20..21].
 */
public class Device13Task extends BleProtocol.ProtocolFactory {
    public Device13Task(@NonNull ConnectManager session, @NonNull SNDevice device) {
        super(session, device);
    }

    public static Device13Task create(@NonNull ConnectManager session, @NonNull SNDevice device) {
        return new Device13Task(session, device);
    }

    @Override
    public BleProtocol<DeviceDetectionData> createProtocol() {
        return new Device3Task.LipidPanel(session, device) {
            @Override
            protected void decodeMore(byte[] frame, SnDataCardioCbek panel) {
                // The length byte must cover index 21; an 18-to-21-byte frame still yields the
                // type-3 fields, without these two.
                if (frame[0] >= 22) {
                    panel.setLdlcHdlc(FrameParser.formatValue(frame[18] & 0xff, frame[19] & 0xff, 2));
                    // Scale 0: non-HDL has no decimals, unlike the ratio's 2.
                    panel.setNonHdlc(FrameParser.formatValue(frame[20] & 0xff, frame[21] & 0xff, 0));
                }
            }
        };
    }
}
