/*
 * Base class for per-device protocol handlers. Subclasses receive the connected CommandSender and
 * each chunk of incoming bytes, and they may override the reconnect, connection and parse hooks,
 * whose defaults here return false, false and null. The class also counts connection failures and
 * broadcasts state 0 once the count passes three.
 */
package com.dortano.multicriteriasdk.connection;

import android.content.Context;

import com.dortano.multicriteriasdk.bean.DeviceDetectionData;
import com.dortano.multicriteriasdk.entity.BoothDeviceConnectState;
import com.dortano.multicriteriasdk.entity.SNDevice;
import com.dortano.multicriteriasdk.msg.SnDeviceReceiver;

public abstract class DeviceHandler {
    protected Context context;
    protected SNDevice device;
    /**
     * Starts at -1, so the first onFailure yields 0. The fifth consecutive failure (count 4) is
     * the first to send state 0, and every later one sends it again until resetFailures is called.
     */
    private int failureCount = -1;
    public DeviceHandler (Context context, SNDevice device) {
        this.context = context;
        this.device = device;
    }

    //设备接收到的数据
    protected abstract void onData (byte[] data);

    public DeviceDetectionData parse(byte[] data) {
        DeviceDetectionData deviceDetectionData = null;
        return  deviceDetectionData;
    }

    public Boolean needsReconnect () {
        return false;
    }

    public Boolean isConnected () {
        return false;
    }
    protected abstract  void onConnected (CommandSender connection);

    public void onFailure () {
        failureCount++;
        if (failureCount > 3){
            // 连接失败超过3次，判断设备离线off_line
            SnDeviceReceiver.sendConnectState(context,device,new BoothDeviceConnectState(0));
        }
    }

    public void resetFailures () {
        failureCount = -1;
    }

}
