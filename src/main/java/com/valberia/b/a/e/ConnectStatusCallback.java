package com.valberia.b.a.e;

/**
 * The oximeter's connection: 6 when connected and ready, 8 when disconnected.
 */
public interface ConnectStatusCallback {
    void onConnectStatus(int status);
}
