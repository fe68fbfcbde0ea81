/*
 * Receives a heart rate and three separate streams of short sample arrays.
 */
package com.kl.minttisdk.ble.callback;

public interface SensorDataListener {
    void onHeartRate(int heartRate);

    void onMicData(short[] data);

    void onSpkData(short[] data);

    void onProcessData(short[] data);
}
