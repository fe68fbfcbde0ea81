/*
 * Produces glucose handlers for one session and device. create is a static shortcut to the
 * constructor, which passes both values to ProtocolFactory. Each createProtocol call returns a new
 * GlucoseFfb0DataHandler built from those stored values, each with its own FrameParser.
 */
package com.dortano.multicriteriasdk.msg.glucoseFfb0;

import android.support.annotation.NonNull;

import com.dortano.multicriteriasdk.ble.BleProtocol;
import com.dortano.multicriteriasdk.ble.ConnectManager;
import com.dortano.multicriteriasdk.bean.DeviceDetectionData;
import com.dortano.multicriteriasdk.entity.SNDevice;

public class GlucoseFfb0HandlerFactory extends BleProtocol.ProtocolFactory {

    public GlucoseFfb0HandlerFactory(@NonNull ConnectManager session, @NonNull SNDevice device) {
        super(session, device);
    }

    /**
     * 生成Protocol工厂
     *
     * @param session 设备连接会话
     * @param device  设备
     */
    public static GlucoseFfb0HandlerFactory create(@NonNull ConnectManager session, @NonNull SNDevice device){
        return new GlucoseFfb0HandlerFactory(session, device);
    }

    @Override
    public BleProtocol<DeviceDetectionData> createProtocol() {
        return new GlucoseFfb0DataHandler(session, device);
    }
}
