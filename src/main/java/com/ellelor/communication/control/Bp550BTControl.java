/*
 * Drives the KN-550BT cuff through its command cache. Each request passes the cache three things:
 * the action names it listens for, a timeout in milliseconds, and the instruction-set method that
 * sends the command. The error and communication-timeout actions are listed with every request.
 * disconnect and destroy go straight to the link and the instruction set, and destroy then runs
 * the cleanup its owner supplied.
 */
package com.ellelor.communication.control;

import com.ellelor.communication.base.comm.BaseComm;
import com.ellelor.communication.cache.CommandCache;
import com.ellelor.communication.ins.A1InsSet_Bp7s;

import java.util.Arrays;

/**
 * The KN-550BT cuff: its requests go one at a time through the device's command cache.
 */
public class Bp550BTControl implements DeviceControl {
    /**
     * Passed to the cache only by getFunctionInfo; the history read passes -1 instead.
     */
    private static final long TIMEOUT_MS = 4500L;
    private final A1InsSet_Bp7s insSet;
    private final BaseComm comm;
    private final CommandCache commandCache;
    private final Runnable onDestroy;

    public Bp550BTControl(A1InsSet_Bp7s insSet, BaseComm comm, CommandCache commandCache, Runnable onDestroy) {
        this.insSet = insSet;
        this.comm = comm;
        this.commandCache = commandCache;
        this.onDestroy = onDestroy;
    }

    public void getFunctionInfo() {
        commandCache.execute(Arrays.asList("function_info_bp", "error_bp", "action_communication_timeout"),
                TIMEOUT_MS, insSet::getFunctionInfo);
    }

    /** The stored history: historicaldata_bp ({} when there is none). */
    public void getOfflineData() {
        // Unlike getFunctionInfo, this passes -1 as the timeout and also lists
        // get_historical_over_bp among the actions.
        commandCache.execute(Arrays.asList("historicaldata_bp", "get_historical_over_bp", "error_bp",
                "action_communication_timeout"), -1L, insSet::startOfflineData);
    }

    @Override
    public void disconnect() {
        comm.disconnect();
    }

    @Override
    public void destroy() {
        // The instruction set is destroyed first; then the owner's cleanup runs, which in
        // iHealthDevicesManager drops this control and its command cache from the manager's maps.
        insSet.destroy();
        onDestroy.run();
    }

    /**
     * Does nothing for this cuff.
     */
    @Override
    public void init() {
    }
}
