/*
 * Builds an EakaMeasureParser for the session and device passed to the constructor and kept by the
 * BleProtocol.ProtocolFactory superclass. create is a static shorthand for the constructor, and
 * each createProtocol call returns a new parser.
 */
package com.dortano.multicriteriasdk.msg.eaka3;

import android.support.annotation.NonNull;

import com.dortano.multicriteriasdk.ble.BleProtocol;
import com.dortano.multicriteriasdk.ble.ConnectManager;
import com.dortano.multicriteriasdk.bean.DeviceDetectionData;
import com.dortano.multicriteriasdk.entity.SNDevice;

public class EakaParserFactory extends BleProtocol.ProtocolFactory {


    public EakaParserFactory(@NonNull ConnectManager session, @NonNull SNDevice device) {
        super(session, device);
    }

    public static EakaParserFactory create(@NonNull ConnectManager session, @NonNull SNDevice device) {
        return new EakaParserFactory(session, device);
    }

    @Override
    public BleProtocol<DeviceDetectionData> createProtocol() {
        return new EakaMeasureParser(session, device);
    }
}
