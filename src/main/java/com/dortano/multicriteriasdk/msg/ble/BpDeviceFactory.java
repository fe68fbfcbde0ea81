/*
 * Factory that the BLE protocol layer uses to build a BpDevice for one ConnectManager and SNDevice
 * pair. create is a static shorthand for the constructor, and createProtocol passes the session
 * and device kept by the base ProtocolFactory into a new BpDevice.
 */
package com.dortano.multicriteriasdk.msg.ble;

import android.support.annotation.NonNull;

import com.dortano.multicriteriasdk.ble.BleProtocol;
import com.dortano.multicriteriasdk.ble.ConnectManager;
import com.dortano.multicriteriasdk.bean.DeviceDetectionData;
import com.dortano.multicriteriasdk.entity.SNDevice;

public class BpDeviceFactory
        extends BleProtocol.ProtocolFactory {
    public BpDeviceFactory(@NonNull ConnectManager connectManager, @NonNull SNDevice device) {
        super(connectManager, device);
    }

    public static BpDeviceFactory create(@NonNull ConnectManager connectManager, @NonNull SNDevice device) {
        return new BpDeviceFactory(connectManager, device);
    }

    @Override
    public BleProtocol<DeviceDetectionData> createProtocol() {
        return new BpDevice(this.session, this.device);
    }

}
