package com.valberia.b.a.e;

/**
 * The realtime pulse-wave stream: its header, then wave and values, then its end.
 */
public interface PulseListener extends BaseCallback {
    void onPulseHeader(int deviceType, int dataCount, int dataType, int storageMode, int flag);

    void onRealtimeData(int wave, int spo2, int pulseRate, int pi);

    void onRealtimeEnd();
}
