/*
 * Chooses the protocol handler for a device from its numeric type, so that DeviceConnectManager
 * can attach the matching parser to each connection task.
 */
package com.dortano.multicriteriasdk.connection;

import android.content.Context;
import android.support.annotation.NonNull;

import com.dortano.multicriteriasdk.entity.SNDevice;
import com.dortano.multicriteriasdk.msg.anemia.Device19Protocol;
import com.dortano.multicriteriasdk.msg.ble.Device5Protocol;
import com.dortano.multicriteriasdk.msg.device11.Device11Protocol;
import com.dortano.multicriteriasdk.msg.device14.Device14Protocol;
import com.dortano.multicriteriasdk.msg.device17.Device17Protocol;
import com.dortano.multicriteriasdk.msg.device4.Device4Protocol;
import com.dortano.multicriteriasdk.msg.eartemp.EarTemperatureMessage;
import com.dortano.multicriteriasdk.msg.urine.UrineStripMessage;

public class DeviceHandlerFactory {
    public static DeviceHandler create(Context context, @NonNull SNDevice device) {
        // Types 5 and 32 share one handler class. Every type not listed returns null, so the
        // caller gets no handler for it. Each call builds a new handler, so tasks never share one.
        switch (device.getType()) {
            case 4:
                return new Device4Protocol(context, device);
            case 5:
            case 32:
                return new Device5Protocol(context, device);
            case 11:
                return new Device11Protocol(context, device);
            case 12:
                return new EarTemperatureMessage(context, device);
            case 15:
                return new UrineStripMessage(context, device);
            case 17:
                return new Device17Protocol(context, device);
            case 14:
                return new Device14Protocol(context, device);
            case 19:
                return new Device19Protocol(context, device);
            default:
                return null;
        }
    }

}
