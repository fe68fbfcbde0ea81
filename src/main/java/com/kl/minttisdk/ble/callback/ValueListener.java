/*
 * Receives a single integer value each time it is called.
 */
package com.kl.minttisdk.ble.callback;

public interface ValueListener {
    void onValue(int value);
}
