/*
 * Produces weight protocol handlers for one session and device. create is a static shortcut to the
 * constructor, which passes both values to ProtocolFactory. Each createProtocol call returns a new
 * WeightDataHandler, which takes its broadcast context from the stored session.
 */
package com.dortano.multicriteriasdk.msg.weight;

import android.support.annotation.NonNull;

import com.dortano.multicriteriasdk.ble.BleProtocol;
import com.dortano.multicriteriasdk.ble.ConnectManager;
import com.dortano.multicriteriasdk.bean.DeviceDetectionData;
import com.dortano.multicriteriasdk.entity.SNDevice;

public class WeightHandlerFactory extends BleProtocol.ProtocolFactory {

    public WeightHandlerFactory(ConnectManager session, @NonNull SNDevice device) {
        super(session, device);
    }

    /**
     * 生成Protocol工厂
     *
     * @param session 设备连接会话
     * @param device  设备
     */
    public static WeightHandlerFactory create( @NonNull ConnectManager session, @NonNull SNDevice device){
        return new WeightHandlerFactory(session, device);
    }

    @Override
    public BleProtocol<DeviceDetectionData> createProtocol() {
        return new WeightDataHandler(session, device);
    }
}
