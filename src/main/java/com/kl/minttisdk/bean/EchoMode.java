/*
 * Defines two echo modes, each carrying the one-byte code written to and read from the device's
 * mode characteristic.
 */
package com.kl.minttisdk.bean;

import androidx.annotation.Keep;

@Keep
public enum EchoMode {
    MODE_BELL_ECHO(0),
    MODE_DIAPHRAGM_ECHO(1);

    public int mode;

    EchoMode(int mode) {
        this.mode = mode;
    }

    public int getMode() {
        return mode;
    }

}
