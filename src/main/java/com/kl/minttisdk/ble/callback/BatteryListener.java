package com.kl.minttisdk.ble.callback;

/** Battery level in %. */
public interface BatteryListener {
    void onBattery(int level);
}
