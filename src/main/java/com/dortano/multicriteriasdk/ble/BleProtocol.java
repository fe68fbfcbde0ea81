/*
 * Contract for a device protocol. An implementation names its service, notify and indicate
 * characteristic UUIDs, turns raw characteristic bytes into its own result type T, and handles
 * connecting, disconnecting and closing. ProtocolFactory holds a ConnectManager and an SNDevice so
 * a concrete factory can build the matching protocol.
 */
package com.dortano.multicriteriasdk.ble;

import com.dortano.multicriteriasdk.entity.SNDevice;

import java.util.UUID;

/**
 * Protocol，即数据格式解析，定义对应特征值的通知解析，使用自定义 Entity 来传递。完全自由，
 * 不同设备的数据定义和流程完全不同，需要哪些数据由子类实现。
 */
public interface BleProtocol<T> {
    /**
     * 解析数据
     *
     * @param data 原始数据
     * @return 解析结果
     */
    T parseNotification(UUID charUUID, byte[] data);

    /**
     * 服务的UUID
     */
    UUID[] getServiceUuids();

    /**
     * 具体的实现，需要根据不同情况，setNotify的时候setNotify那个。
     */
    UUID[] getNotifyUuids();

    /**
     * Characteristics to subscribe to for indications; BaseBleDevice uses only the first one, and
     * null or empty skips indication.
     */
    UUID[] getIndicateUuids();

    /**
     * 开始连接
     * @param device 设备
     */
    void startConnect(SNDevice device);

    /**
     * 断开连接
     */
    void disconnect();

    /**
     * 关闭协议
     */
    void close();

    abstract class ProtocolFactory {
        protected ConnectManager session;
        protected SNDevice device;

        public ProtocolFactory(ConnectManager session, SNDevice device) {
            this.session = session;
            this.device = device;
        }

        abstract public BleProtocol<?> createProtocol();

        @Override
        public String toString() {
            // Prints the literal "Factory{}" followed by the concrete factory's class name.
            return "Factory{}" + getClass().getName();
        }
    }


}
