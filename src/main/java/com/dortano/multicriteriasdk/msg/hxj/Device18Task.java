/*
 * A BleProtocol.ProtocolFactory that binds a session and a device to Device18Protocol. create is a
 * static shortcut for the constructor. Each createProtocol call gives a protocol with an empty
 * text buffer and no stored header.
 */
package com.dortano.multicriteriasdk.msg.hxj;

import android.support.annotation.NonNull;

import com.dortano.multicriteriasdk.ble.BleProtocol;
import com.dortano.multicriteriasdk.ble.ConnectManager;
import com.dortano.multicriteriasdk.bean.DeviceDetectionData;
import com.dortano.multicriteriasdk.entity.SNDevice;

public class Device18Task extends BleProtocol.ProtocolFactory {

    public Device18Task(@NonNull ConnectManager session, @NonNull SNDevice device) {
        super(session, device);
    }

    public static Device18Task create(@NonNull ConnectManager session, @NonNull SNDevice device) {
        return new Device18Task(session,device);
    }

    @Override
    public BleProtocol<DeviceDetectionData> createProtocol() {
        return new Device18Protocol(session,device);
    }
}
