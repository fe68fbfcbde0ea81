/*
 * Binds a connection manager and device so the BLE layer can later build an EakaDataHandler for
 * that session.
 */
package com.dortano.multicriteriasdk.msg.eaka;

import android.support.annotation.NonNull;

import com.dortano.multicriteriasdk.ble.BleProtocol;
import com.dortano.multicriteriasdk.ble.ConnectManager;
import com.dortano.multicriteriasdk.bean.DeviceDetectionData;
import com.dortano.multicriteriasdk.entity.SNDevice;

public class Device25Task extends BleProtocol.ProtocolFactory {

    public Device25Task(@NonNull ConnectManager connectManager, @NonNull SNDevice snDevice) {
        super(connectManager, snDevice);
    }

    public static Device25Task create(@NonNull ConnectManager connectManager, @NonNull SNDevice snDevice) {
        return new Device25Task(connectManager, snDevice);
    }

    /**
     * Builds a new handler from the session and device fields inherited from ProtocolFactory,
     * which the constructor fills.
     */
    @Override
    public BleProtocol<DeviceDetectionData> createProtocol() {
        return new EakaDataHandler(session, device);
    }
}
