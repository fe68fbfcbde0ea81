/*
 * Holds one scan hit: the Android BluetoothDevice, its signal strength and the raw advertisement
 * record bytes, which BleScanner builds for each result. The MAC address and name are read live
 * from the BluetoothDevice instead of being stored.
 */
package com.kl.minttisdk.ble;

import android.bluetooth.BluetoothDevice;

import androidx.annotation.Keep;

import java.util.Arrays;

/**
 * 搜索到的BLE蓝牙设备
 */
@Keep
public class BleDevice {
    /**
     * 唯一标识的Mac地址
     */
    public BluetoothDevice bluetoothDevice;

    /**
     * 原始使用到的原始数据，部分场景会使用到广播数据
     */
    public byte[] data;

    /**
     * 广播强度
     */
    public int rssi;

    public BleDevice(BluetoothDevice bluetoothDevice, int rssi) {
        this.bluetoothDevice = bluetoothDevice;
        this.rssi = rssi;
    }

    /**
     * Leaves rssi at 0 and data null.
     */
    public BleDevice(BluetoothDevice bluetoothDevice) {
        this.bluetoothDevice = bluetoothDevice;
    }

    public BleDevice(BluetoothDevice bluetoothDevice, int rssi, byte[] data) {
        this.bluetoothDevice = bluetoothDevice;
        this.rssi = rssi;
        this.data = data;
    }


    public BluetoothDevice getBluetoothDevice() {
        return bluetoothDevice;
    }

    public void setBluetoothDevice(BluetoothDevice bluetoothDevice) {
        this.bluetoothDevice = bluetoothDevice;
    }

    public byte[] getData() {
        return data;
    }

    public void setData(byte[] data) {
        this.data = data;
    }

    /**
     * Throws NullPointerException if bluetoothDevice has been set to null.
     */
    public String getMac() {
        return bluetoothDevice.getAddress();
    }

    public String getName() {
        return bluetoothDevice.getName();
    }

    public int getRssi() {
        return rssi;
    }

    public void setRssi(int rssi) {
        this.rssi = rssi;
    }

    @Override
    public String toString() {
        // Prints data through Arrays.toString, which gives "null" when no record was captured.
        return "BleDevice{" +
                "bluetoothDevice=" + bluetoothDevice +
                ", rssi=" + rssi +
                ", data=" + Arrays.toString(data) +
                '}';
    }
}
