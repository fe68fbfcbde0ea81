package com.kl.minttisdk.ble.callback;

/** The result of a read. */
public interface ResponseListener {
    void onComplete();

    void onReceive(byte[] data);
}
