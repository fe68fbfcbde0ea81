/*
 * Stand-in for the Ellelor SDK's ABI instruction set (vendor code, not served): its requests go through the
 * device's framing; identification is refused.
 */
package com.ellelor.communication.ins;

import android.content.Context;

import com.ellelor.communication.base.comm.BaseComm;
import com.ellelor.communication.base.comm.BaseCommCallback;
import com.ellelor.communication.base.protocol.BaseCommProtocol;

public class AbiInsSet extends IdentifyIns {
    private static final byte PRODUCT = (byte) 0xA1;
    private final BaseCommProtocol protocol;
    private final String mac;

    public AbiInsSet(Context context, BaseComm comm, BaseCommProtocol protocol, String protocolType, String deviceId,
                     String devType, String mac, InsCallback callback, BaseCommCallback commCallback) {
        this.protocol = protocol;
        this.mac = mac;
        initIdentify(callback, mac, devType, comm, protocol, context);
    }

    public void identify() {
        byte[] command = buildIdentifyCommand(PRODUCT);
        if (command != null) {
            protocol.packageData(command);
        }
    }

    public void getBatteryLevel() {
        send(0x20);
    }

    public void startMeasure() {
        send(0x31);
    }

    public void interruptMeasure() {
        send(0x37);
    }

    private void send(int cmd) {
        protocol.packageData(mac, new byte[]{PRODUCT, (byte) cmd});
        startCommandTimeout(cmd, 4000, cmd);
    }
}
