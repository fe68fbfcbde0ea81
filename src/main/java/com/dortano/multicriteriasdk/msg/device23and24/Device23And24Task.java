/*
 * Each createProtocol() builds an anonymous SnFrameBleDevice, so bytes notified on ffb2 go through
 * its FrameParser and every whole frame reaches decodeData here. A result frame becomes one
 * SnDataUrit with fourteen level strings, a hex copy of the frame and the device MAC; other frames
 * yield null. The creation time is stamped here because this path, unlike SnFrameHandler, sets
 * none itself.
 */
package com.dortano.multicriteriasdk.msg.device23and24;

import android.support.annotation.NonNull;

import com.dortano.multicriteriasdk.bean.DeviceDetectionData;
import com.dortano.multicriteriasdk.bean.SnDataUrit;
import com.dortano.multicriteriasdk.ble.BleProtocol;
import com.dortano.multicriteriasdk.ble.ConnectManager;
import com.dortano.multicriteriasdk.entity.SNDevice;
import com.dortano.multicriteriasdk.msg.SnFrameBleDevice;
import com.dortano.multicriteriasdk.utils.HexUtils;
import com.dortano.multicriteriasdk.utils.TimeUtils;

import java.util.Arrays;

/**
 * Types 23 EMB-Ui and 24 EMP-Ui-10C urine analysers, SN frames on ffb0/ffb2. A result frame (kind 0x04)
 * holds one level byte an item from [4]: LEU KET NIT URO BIL PRO GLU SG BLD PH VC CR CA MA.
 */
public class Device23And24Task extends BleProtocol.ProtocolFactory {
    public Device23And24Task(@NonNull ConnectManager session, @NonNull SNDevice device) {
        super(session, device);
    }

    public static Device23And24Task create(@NonNull ConnectManager session, @NonNull SNDevice device) {
        return new Device23And24Task(session, device);
    }

    @Override
    public BleProtocol<DeviceDetectionData> createProtocol() {
        return new SnFrameBleDevice(session, device) {
            @Override
            public DeviceDetectionData decodeData(byte[] frame) {
                // Length 18 is the smallest frame whose fourteen level bytes, [4] to [17], all lie
                // inside it.
                if (frame == null || frame[0] < 18 || frame[3] != 0x04) {
                    return null;
                }
                String[] level = new String[14];
                for (int i = 0; i < level.length; i++) {
                    // Levels are passed on as raw unsigned numbers, e.g. byte 0x03 becomes "3"; no
                    // scaling or lookup is applied.
                    level[i] = String.valueOf(frame[4 + i] & 0xff);
                }
                SnDataUrit urine = new SnDataUrit();
                urine.setLeu(level[0]);
                urine.setKet(level[1]);
                urine.setNit(level[2]);
                urine.setUro(level[3]);
                urine.setBil(level[4]);
                urine.setPro(level[5]);
                urine.setGlu(level[6]);
                urine.setSg(level[7]);
                urine.setBld(level[8]);
                urine.setPh(level[9]);
                urine.setVc(level[10]);
                urine.setCr(level[11]);
                urine.setCa(level[12]);
                urine.setMa(level[13]);
                // Only the first frame[0] bytes are hex-encoded, so the response holds the frame
                // as its length byte declares it.
                urine.setResponse(HexUtils.toHexString(Arrays.copyOf(frame, frame[0])));
                urine.setMac(snDevice.getMac());
                urine.setTestTime(TimeUtils.getCurrentTime());
                DeviceDetectionData reading = new DeviceDetectionData();
                reading.setSnDataUrit(urine);
                reading.setCreateTime(TimeUtils.getCurrentTime());
                return reading;
            }
        };
    }
}
