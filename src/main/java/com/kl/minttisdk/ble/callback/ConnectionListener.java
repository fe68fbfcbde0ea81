package com.kl.minttisdk.ble.callback;

public interface ConnectionListener {
    void onConnectSuccess(String mac);

    void onDisConnected(String mac, boolean isManual, int connectionState);

    /** The device did not confirm its parameters within 15 s of connecting. */
    void onUpdateParamsFail();
}
