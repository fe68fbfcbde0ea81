/*
 * Receives Bluetooth scan completion, each discovered device, and raw bytes read from a device.
 */
package com.dortano.multicriteriasdk;

import android.bluetooth.BluetoothDevice;

public interface BluetoothEventListener {
    void onScanFinished();
    void onDeviceFound(BluetoothDevice decive);
    void onDataReceived(BluetoothDevice device, byte[] data);
}
