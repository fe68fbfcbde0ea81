/*
 * Base for per-device Runnable tasks. It holds the context and device given at construction,
 * leaves run and doWork to subclasses, and offers a check for whether Bluetooth is available.
 */
package com.dortano.multicriteriasdk.device;

import android.bluetooth.BluetoothAdapter;
import android.content.Context;

import com.dortano.multicriteriasdk.entity.SNDevice;

import java.util.UUID;

public abstract class BaseDeviceTask implements Runnable {
    protected Context context;
    protected SNDevice device;
  public   UUID serviceUuid = UUID.fromString("00001101-0000-1000-8000-00805F9B34FB");
   public boolean autoReconnect=true;

    public BaseDeviceTask(Context context, SNDevice device) {
        this.context = context;
        this.device = device;

    }

    public abstract void doWork() ;
    /**
     * Returns false in two cases: the device has no Bluetooth adapter, where getDefaultAdapter
     * returns null, or the adapter is switched off.
     */
    public boolean isBluetoothEnabled() {
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        return adapter != null && adapter.isEnabled();
    }

}
