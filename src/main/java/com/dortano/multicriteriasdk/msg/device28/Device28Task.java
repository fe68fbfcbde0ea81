/*
 * Binds a connection manager and device so the BLE layer can later build a Device28Protocol for
 * that session.
 */
package com.dortano.multicriteriasdk.msg.device28;

import android.support.annotation.NonNull;

import com.dortano.multicriteriasdk.ble.BleProtocol;
import com.dortano.multicriteriasdk.ble.ConnectManager;
import com.dortano.multicriteriasdk.bean.DeviceDetectionData;
import com.dortano.multicriteriasdk.entity.SNDevice;

public class Device28Task extends BleProtocol.ProtocolFactory {

    public Device28Task(@NonNull ConnectManager connectManager, @NonNull SNDevice snDevice) {
        super(connectManager, snDevice);
    }

    public static Device28Task create(@NonNull ConnectManager connectManager, @NonNull SNDevice snDevice) {
        return new Device28Task(connectManager, snDevice);
    }

    /**
     * Builds a new protocol from the session and device fields inherited from ProtocolFactory,
     * which the constructor fills.
     */
    @Override
    public BleProtocol<DeviceDetectionData> createProtocol() {
        return new Device28Protocol(session, device);
    }
}
