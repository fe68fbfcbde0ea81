/*
 * Process-wide singleton linking clients to cuffs; init must run first, since connectDevice
 * refuses while no context is set. connectDevice builds a BLE link, an A1InsSet_Bp7s instruction
 * set, a command cache and a Bp550BTControl for the mac, and parks the control as pending.
 * commCallback moves the control into the connected map when the link reports status 1 and removes
 * it on any other status. insCallback routes each device event to the mac's command cache before
 * fanning it out to every registered client. The control's destroy cleanup removes the mac from
 * all three maps.
 */
package com.ellelor.communication.manager;

import android.content.Context;

import com.ellelor.communication.base.auth.SDKAuthPermissions;
import com.ellelor.communication.base.comm.BaseCommCallback;
import com.ellelor.communication.base.comm.BleComm;
import com.ellelor.communication.base.statistical.StatisticalManager;
import com.ellelor.communication.base.statistical.litepal.LitePal;
import com.ellelor.communication.cache.CommandCache;
import com.ellelor.communication.control.Bp550BTControl;
import com.ellelor.communication.ins.A1InsSet_Bp7s;
import com.ellelor.communication.ins.InsCallback;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * The SDK's entry: clients register callbacks; connectDevice asks the licence gate first, then builds the
 * device's link, framing, instruction set and control.
 */
public class iHealthDevicesManager {
    private static final iHealthDevicesManager INSTANCE = new iHealthDevicesManager();

    private Context context;
    private SDKInfo sdkInfo;
    /**
     * Only changed inside the synchronized registerClientCallback, so ids stay unique; the first
     * id handed out is 1.
     */
    private int nextCallbackId;
    private final Map<Integer, iHealthDevicesCallback> callbacks = new ConcurrentHashMap<>();
    private final Map<String, Bp550BTControl> bp550Controls = new ConcurrentHashMap<>();
    /**
     * Every control connectDevice builds stays here until its destroy runs; bp550Controls holds
     * only those whose link is currently up.
     */
    private final Map<String, Bp550BTControl> pendingBp550 = new ConcurrentHashMap<>();
    /**
     * Public; insCallback uses it to feed each device action to that mac's cache.
     */
    public final Map<String, CommandCache> commandCacheControlMap = new ConcurrentHashMap<>();

    /** The devices' events: to their command cache, then to every client. */
    public final InsCallback insCallback = new InsCallback() {
        @Override
        public void onNotify(String mac, String type, String action, String message) {
            // The cache hears only the action name, and before any client does; a mac with no
            // cache, never connected or already destroyed, skips this step.
            CommandCache cache = commandCacheControlMap.get(mac);
            if (cache != null) {
                cache.onNotify(action);
            }
            for (iHealthDevicesCallback callback : callbacks.values()) {
                callback.onDeviceNotify(mac, type, action, message);
            }
        }
    };

    /** The links' states: a connected cuff's control becomes available, then every client hears it. */
    public final BaseCommCallback commCallback = new BaseCommCallback() {
        @Override
        public void onConnectionStateChange(String mac, String type, int status, int errorID, Map<String, Object> extra) {
            // Status 1 with no pending control, e.g. after destroy, changes nothing. Any other
            // status removes the mac from the connected map but keeps the pending control, so a
            // later status 1 restores it.
            Bp550BTControl control = pendingBp550.get(mac);
            if (status == 1 && control != null) {
                bp550Controls.put(mac, control);
            } else if (status != 1) {
                bp550Controls.remove(mac);
            }
            for (iHealthDevicesCallback callback : callbacks.values()) {
                callback.onDeviceConnectionStateChange(mac, type, status, errorID);
            }
        }
    };

    public static iHealthDevicesManager getInstance() {
        return INSTANCE;
    }

    public synchronized void init(Context context) {
        // Keeps the application context when there is one, so the singleton does not hold on to an
        // Activity.
        this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        sdkInfo = new SDKInfo(this.context);
        LitePal.initialize(this.context);
        StatisticalManager.getInstance().init(this.context);
    }

    public synchronized int registerClientCallback(iHealthDevicesCallback callback) {
        int id = ++nextCallbackId;
        callbacks.put(id, callback);
        return id;
    }

    public void unRegisterClientCallback(int id) {
        callbacks.remove(id);
    }

    /** Connects a device (mac without colons) when the licence allows it; its state comes through the callbacks. */
    public boolean connectDevice(String userName, String mac, String type) {
        // The mac must be exactly 12 hex digits; a form with colons fails the match, and the
        // method returns false before building anything.
        if (context == null || mac == null || !mac.matches("[0-9A-Fa-f]{12}")
                || !SDKAuthPermissions.isAuthenticated(context, type, mac)) {
            return false;
        }
        BleComm comm = new BleComm(context, mac, type, commCallback);
        A1InsSet_Bp7s insSet = new A1InsSet_Bp7s(context, comm, mac, userName, null, insCallback, commCallback);
        insSet.setDeviceType(type);
        // A second connectDevice for the same mac replaces both its cache and its pending control
        // in the maps.
        CommandCache cache = new CommandCache(mac, null, "error_bp");
        commandCacheControlMap.put(mac, cache);
        pendingBp550.put(mac, new Bp550BTControl(insSet, comm, cache, () -> {
            pendingBp550.remove(mac);
            bp550Controls.remove(mac);
            commandCacheControlMap.remove(mac);
        }));
        return true;
    }

    public Bp550BTControl getBp550BTControl(String mac) {
        return bp550Controls.get(mac);
    }

    /** The vendor's server check of an app secret: not available, so never passed. */
    public boolean sdkAuthWithAppSecret(Context context, String appSecret) {
        return false;
    }

    public SDKInfo getSDKInfo() {
        return sdkInfo;
    }
}
