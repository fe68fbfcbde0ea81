/*
 * Stand-in for the Ellelor SDK's instruction-set base (vendor code, not served): command timeouts, command
 * descriptions and common replies do their plain work; the device identification (vendor crypto) is
 * refused: no identify command and no verification response is ever produced.
 */
package com.ellelor.communication.ins;

import android.content.Context;

import com.ellelor.communication.base.comm.BaseComm;
import com.ellelor.communication.base.protocol.BaseCommProtocol;
import com.ellelor.communication.utils.Log;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.Timer;
import java.util.TimerTask;

public class IdentifyIns {
    private static final String TAG = "IdentifyIns";
    protected InsCallback identifyCallback;
    protected String identifyMac;
    protected String identifyType;
    private Timer timeout;
    private int timeoutCommand;
    private int[] expected = new int[0];

    public void initIdentify(InsCallback callback, String mac, String type, BaseComm comm, BaseCommProtocol protocol,
                             Context context) {
        identifyCallback = callback;
        identifyMac = mac;
        identifyType = type;
    }

    /** Waits ms for one of the expected replies to cmd; without one the callback hears a timeout. */
    public synchronized void startCommandTimeout(final int cmd, long ms, int... expectedReplies) {
        cancel();
        timeoutCommand = cmd;
        expected = expectedReplies;
        timeout = new Timer();
        timeout.schedule(new TimerTask() {
            @Override
            public void run() {
                JSONObject json = new JSONObject();
                try {
                    json.put("command", getCommandDescription(cmd));
                } catch (JSONException ignored) {
                }
                if (identifyCallback != null) {
                    identifyCallback.onNotify(identifyMac, identifyType, "action_communication_timeout", json.toString());
                }
            }
        }, ms);
    }

    /** A reply came: the timeout ends if the reply is one it waits for. */
    public synchronized void stopCommandTimeout(int reply) {
        if (reply == timeoutCommand) {
            cancel();
            return;
        }
        for (int e : expected) {
            if (e == reply) {
                cancel();
                return;
            }
        }
    }

    private void cancel() {
        if (timeout != null) {
            timeout.cancel();
            timeout = null;
        }
    }

    public byte[] buildIdentifyCommand(byte deviceType) {
        Log.w(TAG, "device identification is not available");
        return null;
    }

    public byte[] buildVerificationResponse(byte[] challenge, String model, byte deviceType) {
        Log.w(TAG, "device identification is not available");
        return null;
    }

    public String getCommandDescription(int cmd) {
        switch (cmd) {
            case 0xFA:
            case 0xFB:
            case 0xFC:
            case 0xFD:
            case 0xFE:
                return "identify()";
            case 0x20:
                return "getBattery()";
            case 0x21:
                return "getFunctionInfo()";
            case 0x40:
                return "getOfflineNum()";
            case 0x46:
                return "getOfflineData()";
            default:
                return String.format("command 0x%02X", cmd);
        }
    }

    /** Replies no instruction set handled: logged. */
    public void processCommonData(int cmd, int state, byte[] data) {
        Log.p(TAG, Log.Level.DEBUG, "processCommonData", String.format("0x%02X", cmd), state);
    }

    public void destroy() {
        cancel();
    }
}
