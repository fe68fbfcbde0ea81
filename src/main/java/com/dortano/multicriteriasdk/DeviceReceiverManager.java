/*
 * Keeps one SnDeviceReceiver registered with LocalBroadcastManager and hands it the DeviceListener
 * objects that SDK callers supply. The context must be set before the first register, because the
 * broadcast manager is obtained from it; MultiCriteriaSdk.init sets it. finish unregisters the
 * receiver, drops its listeners and resets both fields, so a later register starts afresh.
 */
package com.dortano.multicriteriasdk;

import android.content.Context;
import android.support.v4.content.LocalBroadcastManager;

import com.dortano.multicriteriasdk.entity.DeviceIntents;
import com.dortano.multicriteriasdk.msg.SnDeviceReceiver;
import com.dortano.multicriteriasdk.utils.LogUtils2;

class DeviceReceiverManager {
    private static final String TAG = "a";
    private SnDeviceReceiver receiver;
    private LocalBroadcastManager localBroadcastManager;
    private Context context;

    private static class InstanceHolder {
        private static DeviceReceiverManager instance;
    }

    /**
     * Creates the shared instance on the first call; later calls return the same object.
     */
    public static DeviceReceiverManager getInstance() {
        if (InstanceHolder.instance == null) {
            LogUtils2.d(TAG,"getInstance: ");
            InstanceHolder.instance = new DeviceReceiverManager();
        }
        return InstanceHolder.instance;
    }

    public void setContext(Context context) {
        this.context = context;
    }

    /**
     * The receiver is created and registered only on the first call after construction or after
     * finish; every call, including a repeat with the same listener, passes the listener to that
     * receiver.
     */
    public void register(DeviceListener deviceListener) {
        if (receiver == null) {
            localBroadcastManager = LocalBroadcastManager.getInstance(context);
            receiver = new SnDeviceReceiver();
            LogUtils2.i("registerReceiver 注册reg ");
            localBroadcastManager.registerReceiver(receiver, DeviceIntents.createFilter());
        }
        receiver.addListener(deviceListener);
    }

    /**
     * If register was never called, both fields are already null and only the log line has any
     * effect.
     */
    public void finish() {
        LogUtils2.d(TAG,"finish: ");
        if (localBroadcastManager != null && receiver != null) {
            localBroadcastManager.unregisterReceiver(receiver);
            receiver.clearListeners();
        }
        localBroadcastManager = null;
        receiver = null;
    }
}
