/*
 * Stand-in for the Ellelor SDK's ABI instruction set (vendor code, not served): its requests go through the
 * device's framing, and it takes the replies: 0x20 battery (battery_abi), 0x37 measurement stopped
 * (stop_app), 0x38 error (error_abi); identification is refused.
 */
package com.ellelor.communication.ins;

import android.content.Context;

import com.ellelor.communication.base.comm.BaseComm;
import com.ellelor.communication.base.comm.BaseCommCallback;
import com.ellelor.communication.base.comm.NewDataCallback;
import com.ellelor.communication.base.protocol.BaseCommProtocol;

import org.json.JSONException;
import org.json.JSONObject;

public class AbiInsSet extends IdentifyIns implements NewDataCallback {
    private static final byte PRODUCT = (byte) 0xA1;
    private final BaseCommProtocol protocol;
    private final String mac;
    private final String type;
    private final InsCallback callback;

    public AbiInsSet(Context context, BaseComm comm, BaseCommProtocol protocol, String protocolType, String deviceId,
                     String devType, String mac, InsCallback callback, BaseCommCallback commCallback) {
        this.protocol = protocol;
        this.mac = mac;
        this.type = devType;
        this.callback = callback;
        initIdentify(callback, mac, devType, comm, protocol, context);
        protocol.setInsSet(this);
    }

    @Override
    public void haveNewData(int cmd, int state, byte[] data) {
        stopCommandTimeout(cmd);
        try {
            switch (cmd) {
                case 0x20:
                    callback.onNotify(mac, type, "battery_abi", new JSONObject().put("battery", data[0] & 0xFF).toString());
                    break;
                case 0x37:
                    callback.onNotify(mac, type, "stop_app", null);
                    break;
                case 0x38:
                    callback.onNotify(mac, type, "error_abi", new JSONObject().put("error", data[0] & 0xFF).toString());
                    break;
                default:
                    processCommonData(cmd, state, data);
            }
        } catch (JSONException e) {
            processCommonData(cmd, state, data);
        }
    }

    @Override
    public void haveNewDataUuid(String uuid, byte[] data) {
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
