package com.ellelor.communication.manager;

/**
 * What a client of the manager hears: scans, connection states (1 connected, 2 and 3 disconnected) and
 * the devices' events.
 */
public abstract class iHealthDevicesCallback {
    public void onScanDevice(String mac, String deviceType, int rssi) {
    }

    public void onScanFinish() {
    }

    public void onDeviceConnectionStateChange(String mac, String deviceType, int status, int errorID) {
    }

    public void onDeviceNotify(String mac, String deviceType, String action, String message) {
    }
}
