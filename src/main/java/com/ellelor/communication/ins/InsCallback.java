package com.ellelor.communication.ins;

/**
 * An instruction set's event: the device, its type, the action and its JSON.
 */
public interface InsCallback {
    void onNotify(String mac, String type, String action, String message);
}
