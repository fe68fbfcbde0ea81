/*
 * Produces blood pressure protocol handlers for one connection session and device. create is a
 * static shortcut to the constructor, which passes both values to ProtocolFactory. Each
 * createProtocol call builds a new BloodPressureDataHandler from those stored values, so each
 * handler gets its own receive buffer.
 */
package com.dortano.multicriteriasdk.msg.bloodPressure;

import android.support.annotation.NonNull;

import com.dortano.multicriteriasdk.ble.BleProtocol;
import com.dortano.multicriteriasdk.ble.ConnectManager;
import com.dortano.multicriteriasdk.bean.DeviceDetectionData;
import com.dortano.multicriteriasdk.entity.SNDevice;

public class BloodPressureHandlerFactory extends BleProtocol.ProtocolFactory {

    public BloodPressureHandlerFactory(@NonNull ConnectManager session, @NonNull SNDevice device) {
        super(session, device);
    }

    /**
     * 生成Protocol工厂
     *
     * @param session 设备连接会话
     * @param device  设备
     */
    public static BloodPressureHandlerFactory create(@NonNull ConnectManager session, @NonNull SNDevice device){
        return new BloodPressureHandlerFactory(session, device);
    }

    @Override
    public BleProtocol<DeviceDetectionData> createProtocol() {
        return new BloodPressureDataHandler(session, device);
    }
}
