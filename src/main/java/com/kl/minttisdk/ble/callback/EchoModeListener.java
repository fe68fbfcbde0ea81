package com.kl.minttisdk.ble.callback;

import com.kl.minttisdk.bean.EchoMode;

/** The device switched between bell and diaphragm. */
public interface EchoModeListener {
    void onModeSwitch(EchoMode mode);
}
