/*
 * The factory builds a fresh EakaMeasureParser per createProtocol() call and lets the superclass
 * decode each frame first. This subclass then only rewrites readings whose unit byte marks ketone,
 * leaving uric-acid and glucose results as decoded.
 */
package com.dortano.multicriteriasdk.msg.device1and2;

import android.support.annotation.NonNull;

import com.dortano.multicriteriasdk.bean.DeviceDetectionData;
import com.dortano.multicriteriasdk.bean.SnDataEaka;
import com.dortano.multicriteriasdk.ble.BleProtocol;
import com.dortano.multicriteriasdk.ble.ConnectManager;
import com.dortano.multicriteriasdk.entity.SNDevice;
import com.dortano.multicriteriasdk.entity.SampleType;
import com.dortano.multicriteriasdk.msg.FrameParser;
import com.dortano.multicriteriasdk.msg.eaka3.EakaMeasureParser;

/**
 * Types 1 EA_12, 2 KA_11, 31 EA_18: the uric-acid and glucose meter family. Their SN frames are those of
 * EakaMeasureParser; a unit byte of 2 is a ketone reading (mmol/L).
 */
public class Device1And2Task extends BleProtocol.ProtocolFactory {
    public Device1And2Task(@NonNull ConnectManager session, @NonNull SNDevice device) {
        super(session, device);
    }

    public static Device1And2Task create(@NonNull ConnectManager session, @NonNull SNDevice device) {
        return new Device1And2Task(session, device);
    }

    @Override
    public BleProtocol<DeviceDetectionData> createProtocol() {
        return new EakaMeasureParser(session, device) {
            @Override
            public DeviceDetectionData decodeData(byte[] data) {
                DeviceDetectionData detectionData = super.decodeData(data);
                // A null result from the superclass passes through untouched. With unit 2, the
                // same object gets sample type "0003" and a ketone value decoded from [13..14];
                // nothing else the superclass set is replaced.
                if (detectionData != null && data[12] == 2) {
                    SnDataEaka ketone = detectionData.getSnDataEaka();
                    ketone.setSampleType(new SampleType("0003"));
                    ketone.setKetResult(FrameParser.decodeTenths(data[13] & 0xff, data[14] & 0xff));
                }
                return detectionData;
            }
        };
    }
}
