/*
 * A BleProtocol.ProtocolFactory that binds a session and a device to Device9Protocol. create is a
 * static shortcut for the constructor. Each createProtocol call builds a new protocol with its own
 * FrameParser, so no parse state is shared between instances.
 */
package com.dortano.multicriteriasdk.msg.eaka2;

import android.support.annotation.NonNull;

import com.dortano.multicriteriasdk.ble.BleProtocol;
import com.dortano.multicriteriasdk.ble.ConnectManager;
import com.dortano.multicriteriasdk.bean.DeviceDetectionData;
import com.dortano.multicriteriasdk.entity.SNDevice;

public class Device9Task extends BleProtocol.ProtocolFactory {

    public Device9Task(@NonNull ConnectManager session, @NonNull SNDevice device) {
        super(session, device);
    }

    public static Device9Task create(@NonNull ConnectManager session, @NonNull SNDevice device) {
        return new Device9Task(session,device);
    }

    @Override
    public BleProtocol<DeviceDetectionData> createProtocol() {
        return new Device9Protocol(session,device);
    }
}
