package com.kl.minttisdk.ble.callback;

/** The result of a write: onOpen when it succeeded, onClose when it failed. */
public interface StateListener {
    void onOpen();

    void onClose();
}
