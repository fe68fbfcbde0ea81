package com.valberia.b.a.e;

/**
 * Realtime SpO2 (%), pulse rate (bpm) and PI; -1 means no reading, e.g. with the finger out.
 */
public interface RealtimeSpo2Listener extends BaseCallback {
    void onRealtimeSpo2Data(int spo2, int pulseRate, int pi);

    void onRealtimeSpo2End();
}
