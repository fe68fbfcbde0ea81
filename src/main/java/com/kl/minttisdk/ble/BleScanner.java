/*
 * Provides the single ScanCallback used by the SDK. BleManager2 supplies the LE scanner, startScan
 * registers this object with it, and each scan result is wrapped in a BleDevice and passed to the
 * current DeviceListener. A second startScan while scanning is only logged and keeps the first
 * listener. stopScan clears the flag and the listener, so results that still arrive afterwards are
 * dropped.
 */
package com.kl.minttisdk.ble;

import android.bluetooth.BluetoothDevice;
import android.bluetooth.le.BluetoothLeScanner;
import android.bluetooth.le.ScanCallback;
import android.bluetooth.le.ScanResult;
import android.os.Build;

import androidx.annotation.NonNull;
import androidx.annotation.RequiresApi;

import com.kl.minttisdk.ble.callback.DeviceListener;
import com.kl.minttisdk.utils.LogUtils;

/**
 * 扫描单例
 */
@RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
public class BleScanner extends ScanCallback {
    /**
     * Guards startScan against registering this callback a second time.
     */
    public boolean scanning = false;
    public BluetoothLeScanner leScanner;
    public DeviceListener listener;


    private static class ScannerHolder {
        public static final BleScanner INSTANCE = new BleScanner();
    }

    public static BleScanner getInstance() {
        return ScannerHolder.INSTANCE;
    }


    private synchronized void setScanning(boolean scanning) {
        this.scanning = scanning;
    }

    public void setLeScanner(BluetoothLeScanner leScanner) {
        this.leScanner = leScanner;
    }

    public final void startScan(@NonNull DeviceListener listener) {
        String msg;
        if (scanning) {
            msg = "Already scanning";
        } else {
            this.listener = listener;
            if (leScanner == null) {
                // Throws when no scanner was supplied; BleManager2 calls this only after checking
                // its own scanner.
                throw new RuntimeException("bluetoothLeScanner is null");
            }
            leScanner.startScan(this);
            setScanning(true);
            msg = "startScan";
        }
        LogUtils.d("BleScanner", msg);
    }

    public final void stopScan() {
        setScanning(false);
        this.listener = null;
        if (leScanner != null) {
            leScanner.stopScan(this);
        }
        LogUtils.d("BleScanner", "stopScan");
    }

    @Override
    public void onScanFailed(int errorCode) {
        // A failed scan clears the flag so that startScan can be called again; the error code is
        // passed on through onRssi.
        setScanning(false);
        if (this.listener != null) {
            listener.onRssi(errorCode);
        }
    }

    @Override
    public void onScanResult(int callbackType, ScanResult result) {
        // Results without a device are skipped.
        if (result == null) {
            return;
        }
        BluetoothDevice device = result.getDevice();
        if (device != null) {
            // getScanRecord may return null; the device is then reported without its record.
            BleDevice bleDevice = new BleDevice(device, result.getRssi(), result.getScanRecord() != null ? result.getScanRecord().getBytes() : null);
            if (listener != null) {
                listener.onDeviceFound(bleDevice);
            }
        }
    }
}
