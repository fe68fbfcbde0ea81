/*
 * Carries device readings and connection-state changes from the protocol code to registered
 * DeviceListener objects through app-local broadcasts. The two static send methods pack an
 * SNDevice with either the data or the state into an intent, and onReceive unpacks it and fans it
 * out to every listener. The action strings and extra keys must match between senders and
 * onReceive, and this receiver must be registered for both actions and have listeners added, or
 * events are dropped.
 */
package com.dortano.multicriteriasdk.msg;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;

import com.dortano.multicriteriasdk.ApiClient;
import com.dortano.multicriteriasdk.DeviceListener;
import com.dortano.multicriteriasdk.MultiCriteriaSdk;
import com.dortano.multicriteriasdk.auth.AuthUtils;
import com.dortano.multicriteriasdk.bean.DeviceDetectionData;
import com.dortano.multicriteriasdk.entity.BoothDeviceConnectState;
import com.dortano.multicriteriasdk.entity.SNDevice;
import com.dortano.multicriteriasdk.utils.LogUtils2;

import java.util.ArrayList;
import java.util.List;

public class SnDeviceReceiver extends BroadcastReceiver {
    private static final String tag = "SnDeviceReceiver";

    /**
     * Listeners are called in the order they were added, and adding the same listener twice makes
     * it fire twice.
     */
    private List<DeviceListener> listeners = new ArrayList<>();


    public static void sendDeviceData(Context context, SNDevice snDevice, DeviceDetectionData data) {
        Intent intent = new Intent("sn_action_device_data");
        intent.putExtra("device_type", snDevice);
        intent.putExtra("device_data", data);
        LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
    }

    public static void sendConnectState(Context context, SNDevice snDevice, BoothDeviceConnectState deviceConnectState) {
        // A null device is dropped here, since onReceive would discard it anyway.
        if (snDevice == null) {
            return;
        }

        Intent intent = new Intent("sn_action_device_connect_status");
        intent.putExtra("device_type", snDevice);
        intent.putExtra("device_status", deviceConnectState);
        LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
    }

    public void clearListeners() {
        listeners.clear();
    }

    public void addListener(DeviceListener listener) {
        listeners.add(listener);
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();

        // Events are ignored while AuthUtils reports no authorization, before the listeners are
        // even checked.
        if (!AuthUtils.isAuthorized()) {
            Log.d(tag, "未通过鉴权，无法获取连接数据");
            return;
        }
        LogUtils2.debug(tag, "onReceive: " + action);
        if (listeners.size() == 0) {
            LogUtils2.debug(tag, "no snCallBask impl");
            return;
        }

        SNDevice snDevice = intent.getParcelableExtra("device_type");
        if (snDevice == null) {
            return;
        }

        if ("sn_action_device_connect_status".equals(action)) {
            LogUtils2.debug(tag, "onReceive: snDevice=" + snDevice.toString());
            BoothDeviceConnectState snDeviceConnState = intent.getParcelableExtra("device_status");
            for (DeviceListener listener : listeners) {
                listener.onDeviceStateChange(snDevice, snDeviceConnState);
                // The state map is keyed by MAC and written inside the loop, so it gets the same
                // value once per listener and is not updated at all when no listeners are
                // registered.
                MultiCriteriaSdk.deviceStates.put(snDevice.getMac(), snDeviceConnState);
            }

        } else if ("sn_action_device_data".equals(action)) {
            LogUtils2.debug(tag, "onReceive: snDevice=" + snDevice.toString());
            DeviceDetectionData data = intent.getParcelableExtra("device_data");
            // Each reading is uploaded once, however many listeners then receive it.
            ApiClient.uploadResult(snDevice,data);
            for (DeviceListener listener : listeners) {
                listener.onDataComing(snDevice, data);
            }
        }
    }

}
