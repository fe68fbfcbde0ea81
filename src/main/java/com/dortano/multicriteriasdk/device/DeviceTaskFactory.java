/*
 * Picks the task class for a device from its type. Type 10 and every other type both yield a
 * DefaultDeviceTask built with the same context and device.
 */
package com.dortano.multicriteriasdk.device;

import android.content.Context;
import android.support.annotation.NonNull;

import com.dortano.multicriteriasdk.entity.SNDevice;

public class DeviceTaskFactory {

    public static BaseDeviceTask createTask(Context context, @NonNull SNDevice device) {
        BaseDeviceTask deviceTask;
        switch (device.getType()) {
            case 10:
                deviceTask = new DefaultDeviceTask(context, device);
                break;
            default:
                deviceTask = new DefaultDeviceTask(context, device);
        }
        return deviceTask;
    }


}
