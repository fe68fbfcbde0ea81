/*
 * Builds a new IntentFilter that matches the device-data and device-connect-status broadcast
 * actions on every call.
 */
package com.dortano.multicriteriasdk.entity;

import android.content.IntentFilter;

public class DeviceIntents {
    public static IntentFilter createFilter() {
        final IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("sn_action_device_data");
        intentFilter.addAction("sn_action_device_connect_status");

        return intentFilter;
    }
}
