package com.kl.minttisdk.ble.callback;

/** Scan results; onRssi also carries a scan error code. */
public interface DeviceListener {
    void onRssi(int rssi);

    void onDeviceFound(com.kl.minttisdk.ble.BleDevice device);
}
