/*
 * Answers Bluetooth pairing requests by confirming the pairing and supplying a PIN through
 * BluetoothReflectUtils, alternating between the two PIN fields on successive requests.
 */
package com.dortano.multicriteriasdk.msg;

import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.dortano.multicriteriasdk.utils.BluetoothReflectUtils;

/**
 * 蓝牙配对管理监听器
 */
public class PairBluetoothReceiver extends BroadcastReceiver {
    private final String tag = PairBluetoothReceiver.class.getSimpleName();
    String pin = "1234";
    String pin2 = "0000";
    /**
     * Pairing attempts
     */
    private int pairingAttempts = 0;
    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        // 从intent中获取设备
        BluetoothDevice device = intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
        String blueToothPass="";

        if (action.equals(BluetoothDevice.ACTION_PAIRING_REQUEST)) {
            Log.e("action2=", action);
            // The counter lives in this receiver instance, so the first request uses pin2, the
            // second pin, and so on for as long as the instance is reused.
            pairingAttempts++;
            try {
                //确认配对
                BluetoothReflectUtils.setPairingConfirmation(device.getClass(), device, true);
                // Stops this ordered broadcast, so receivers of lower priority do not get this
                // pairing request.
                abortBroadcast();
                // PIN
                if(pairingAttempts % 2 == 0) {
                    blueToothPass = pin;
                } else {
                    blueToothPass = pin2;
                }
                BluetoothReflectUtils.setPairingPin(device.getClass(), device, blueToothPass);
            } catch (Exception e) {
                // Failures in the reflective calls are printed and swallowed, so onReceive does
                // not throw from them.
                e.printStackTrace();
            }
        }
    }
}
