package com.dortano.multicriteriasdk.ble;

import com.dortano.multicriteriasdk.entity.BoothDeviceConnectState;
import com.dortano.multicriteriasdk.entity.SNDevice;

/**
 * 蓝牙事件监听器
 */
public interface BleEventListener {
    /**
     * 设备连接状态改变
     *
     * @param device   设备信息
     * @param newState 新的状态
     */
    void onStateChange(SNDevice device, BoothDeviceConnectState newState);

    /**
     * 数据变化
     *
     * @param device 设备信息
     * @param type   数据类型
     * @param data   数据内容，为自定义对象
     */
    void onData(SNDevice device, BleDataType type, Object data);

    /**
     * 步骤变化
     *
     * @param device 设备信息
     * @param step   步骤
     */
    void onStep(SNDevice device, BleStep step);
}
