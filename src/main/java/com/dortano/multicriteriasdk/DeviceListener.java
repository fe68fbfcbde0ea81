/*
 * Callback interface that receives detection data from an SNDevice and changes in that device's
 * connection state, each call naming the device concerned.
 */
package com.dortano.multicriteriasdk;

import com.dortano.multicriteriasdk.bean.DeviceDetectionData;
import com.dortano.multicriteriasdk.entity.BoothDeviceConnectState;
import com.dortano.multicriteriasdk.entity.SNDevice;

public interface DeviceListener {

    void onDataComing(SNDevice device, DeviceDetectionData data);

    void onDeviceStateChange(SNDevice snDevice, BoothDeviceConnectState deviceConnectState);

}
