package com.kl.minttisdk.ble.callback;

/** A notification stream: started, each value, ended. */
public interface DataTransferListener {
    void onStart();

    void onData(byte[] data);

    void onEnd();
}
