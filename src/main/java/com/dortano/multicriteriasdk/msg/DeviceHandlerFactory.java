/*
 * Maps a device's numeric type to the protocol factory that will drive its Bluetooth session. The
 * caller passes the connection manager and device, the switch on SNDevice.getType() picks one
 * factory class, and that class's static create receives both arguments unchanged. No state is
 * kept between calls, so each call builds a new factory, and a type with no case stops the
 * connection step with a BleStepException.
 */
package com.dortano.multicriteriasdk.msg;

import android.support.annotation.NonNull;

import com.dortano.multicriteriasdk.ble.BleProtocol;
import com.dortano.multicriteriasdk.ble.BleStepException;
import com.dortano.multicriteriasdk.ble.ConnectManager;
import com.dortano.multicriteriasdk.entity.SNDevice;
import com.dortano.multicriteriasdk.msg.bloodPressure.BloodPressureHandlerFactory;
import com.dortano.multicriteriasdk.msg.ble.BpDeviceFactory;
import com.dortano.multicriteriasdk.msg.device3.Device3Task;
import com.dortano.multicriteriasdk.msg.device28.Device28Task;
import com.dortano.multicriteriasdk.msg.device1and2.Device1And2Task;
import com.dortano.multicriteriasdk.msg.eaka.Device25Task;
import com.dortano.multicriteriasdk.msg.eaka2.Device9Task;
import com.dortano.multicriteriasdk.msg.eaka3.EakaParserFactory;
import com.dortano.multicriteriasdk.msg.eakaGlucose.EakaHandlerFactory;
import com.dortano.multicriteriasdk.msg.device23and24.Device23And24Task;
import com.dortano.multicriteriasdk.msg.glucoseFfb0.GlucoseFfb0HandlerFactory;
import com.dortano.multicriteriasdk.msg.hxj.Device18Task;
import com.dortano.multicriteriasdk.msg.icare.Device29Task;
import com.dortano.multicriteriasdk.msg.device13.Device13Task;
import com.dortano.multicriteriasdk.msg.weight.WeightHandlerFactory;

/**
 * 按设备类型创建对应的协议工厂
 */
public class DeviceHandlerFactory {

    /**
     * Returns a new factory on every call; snDevice must be non-null because its type is read
     * before any branch. For example, type 24 falls through to the shared case and yields a
     * Device23And24Task, while type 30 yields a GlucoseFfb0HandlerFactory.
     */
    public static BleProtocol.ProtocolFactory createHandler(ConnectManager connectManager, @NonNull SNDevice snDevice) throws BleStepException {
        switch (snDevice.getType()) {
            // Types 1, 2 and 31 share one protocol, so another type that speaks it only needs one
            // more case label here.
            case 1:
            case 2:
            case 31:
                return Device1And2Task.create(connectManager, snDevice);

            case 3:
                return Device3Task.create(connectManager, snDevice);
            case 6:
                return BpDeviceFactory.create(connectManager, snDevice);
            case 7:
                return BloodPressureHandlerFactory.create(connectManager, snDevice);
            case 8:
                return EakaHandlerFactory.create(connectManager, snDevice);
            case 9:
                return Device9Task.create(connectManager, snDevice);
            case 13:
                return Device13Task.create(connectManager, snDevice);
            case 16:
                return WeightHandlerFactory.create(connectManager, snDevice);
            case 18:
                return Device18Task.create(connectManager, snDevice);
            case 23:
            case 24:
                return Device23And24Task.create(connectManager, snDevice);
            case 25:
                return Device25Task.create(connectManager, snDevice);
            case 26:
                return EakaParserFactory.create(connectManager, snDevice);
            case 28:
                return Device28Task.create(connectManager, snDevice);
            case 29:
                return Device29Task.create(connectManager, snDevice);
            case 30:
                return GlucoseFfb0HandlerFactory.create(connectManager, snDevice);
            // Any type without a case, such as 4 or 27, ends here, and the message appends the
            // device description to help identify it.
            default:
                throw new BleStepException("can't make such SNDevice" + snDevice.getDesc());
        }
    }
}
