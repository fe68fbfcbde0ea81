/*
 * Drives one device by wrapping an AbiInsSet instruction set and a CommandCache keyed by the
 * device id, which the constructor registers with the shared iHealthDevicesManager. init starts
 * identification. getBattery and startMeasure hand their instruction to the cache with a list of
 * ending actions and a timeout value, while interruptMeasure and disconnect act directly without
 * the cache.
 */
package com.ellelor.communication.privatecontrol;

import android.content.Context;

import com.ellelor.communication.cache.CommandCache;
import com.ellelor.communication.cache.ExecuteAction;
import com.ellelor.communication.base.comm.BaseComm;
import com.ellelor.communication.base.comm.BaseCommCallback;
import com.ellelor.communication.base.protocol.BaseCommProtocol;
import com.ellelor.communication.control.DeviceControl;
import com.ellelor.communication.ins.AbiInsSet;
import com.ellelor.communication.ins.InsCallback;
import com.ellelor.communication.manager.iHealthDevicesManager;

import java.util.Arrays;
import java.util.List;

public class AbiControlSub implements DeviceControl {

    private Context context;
    private AbiInsSet insSet;
    private BaseComm comm;
    private String deviceId;

    private CommandCache commandCache;

    public AbiControlSub(Context context, BaseComm comm, BaseCommProtocol protocol, String protocolType, String deviceId,
                                  String devType, String deviceMac, InsCallback insCallback, BaseCommCallback commCallback) {
        this.context = context;
        this.comm = comm;
        this.deviceId = deviceId;
        insSet = new AbiInsSet(context, comm, protocol, protocolType, deviceId, devType, deviceMac,
                insCallback, commCallback);
        commandCache = new CommandCache(deviceId, null, "error_abi");
        // Registering under deviceId lets the manager look up this device's cache by id.
        iHealthDevicesManager.getInstance().commandCacheControlMap.put(deviceId, commandCache);
    }

    @Override
    public void disconnect() {
        comm.disconnect();
    }

    @Override
    public void destroy() {

    }

    @Override
    public void init() {
        insSet.identify();
    }

    public void getBattery(){
        // The query ends on a battery reply, a device error or a communication timeout.
        List<String> doneActions = Arrays.asList("battery_abi", "error_abi", "action_communication_timeout");
        // the battery query times out after 4.5 seconds
        commandCache.execute(doneActions, 4500L, new ExecuteAction() {
            @Override
            public void run() {
                insSet.getBatteryLevel();
            }
        });
    }

    public void startMeasure() {
        List<String> doneActions = Arrays.asList("online_result_bp",
                "stop_app", "stop_device", "error_abi");
        // Unlike the battery query, -1 is passed instead of a duration, and the command ends on a
        // result, a stop from either side or an error.
        commandCache.execute(doneActions, -1L, new ExecuteAction() {
            @Override
            public void run() {
                insSet.startMeasure();
            }
        });
    }


    public void interruptMeasure(){
        // Sent straight to the instruction set, bypassing the cache, so it is not queued behind a
        // pending startMeasure.
        insSet.interruptMeasure();
    }

}
