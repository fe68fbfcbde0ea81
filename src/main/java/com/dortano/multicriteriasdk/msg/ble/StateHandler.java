/*
 * One step of ConnectedThread's frame reader, called repeatedly for the current state.
 */
package com.dortano.multicriteriasdk.msg.ble;

public interface StateHandler {
    void handle();
}
