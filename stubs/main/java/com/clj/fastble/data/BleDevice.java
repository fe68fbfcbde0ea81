/*
 * Stand-in for FastBle (com.clj.fastble, not served): the members the Dortano SDK calls.
 */
package com.clj.fastble.data;

import android.bluetooth.BluetoothDevice;

/** A device seen by a scan, or connected: the Android device, its advertising record and RSSI. */
public class BleDevice {
    private final BluetoothDevice device;
    private final byte[] scanRecord;
    private final int rssi;

    public BleDevice(BluetoothDevice device, int rssi, byte[] scanRecord) {
        this.device = device;
        this.rssi = rssi;
        this.scanRecord = scanRecord;
    }

    public BluetoothDevice getDevice() {
        return device;
    }

    public byte[] getScanRecord() {
        return scanRecord;
    }

    public int getRssi() {
        return rssi;
    }

    /**
     * With no device this throws; FastBle returns null.
     */
    public String getMac() {
        return device.getAddress();
    }

    public String getName() {
        return device.getName();
    }
}
