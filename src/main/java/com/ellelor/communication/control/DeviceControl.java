/*
 * The lifecycle calls an owner makes on any device control.
 */
package com.ellelor.communication.control;

public interface DeviceControl {
    void disconnect();

    void destroy();

    void init();
}
