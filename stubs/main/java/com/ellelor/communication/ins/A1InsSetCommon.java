/*
 * Stand-in for the Ellelor SDK's A1 instruction-set base (vendor code, not served), with the obfuscated
 * member names A1InsSet_Bp7s calls. It frames its requests with Bp7sBtCommProtocol, times them out and
 * describes them; the 0xF0 identification is refused.
 */
package com.ellelor.communication.ins;

import android.content.Context;

import com.ellelor.communication.base.comm.BaseComm;
import com.ellelor.communication.base.comm.BaseCommCallback;
import com.ellelor.communication.base.comm.NewDataCallback;
import com.ellelor.communication.base.protocol.BaseCommProtocol;
import com.ellelor.communication.base.protocol.Bp7sBtCommProtocol;
import com.ellelor.communication.utils.Log;

public class A1InsSetCommon extends IdentifyIns implements NewDataCallback {
    private static final String TAG = "A1InsSetCommon";
    private static final byte PRODUCT = (byte) 0xA1;
    /** The device's mac, type, event callback and framing. */
    protected String b;
    protected String c;
    protected InsCallback d;
    protected BaseCommProtocol e;
    /** A history download is running. */
    protected boolean getOfflineData;

    public A1InsSetCommon(Context context, BaseComm comm, String mac, String clientID, String clientSecret,
                          InsCallback callback, BaseCommCallback commCallback) {
        b = mac;
        c = "BP7S";
        e = new Bp7sBtCommProtocol(context, mac, c, comm, this);
    }

    /** The device type its events carry. */
    public void setDeviceType(String type) {
        c = type;
        identifyType = type;
    }

    protected void a(InsCallback callback, String clientID, String clientSecret, BaseComm comm) {
        d = callback;
        initIdentify(callback, b, c, comm, e, null);
    }

    protected void startTimeout(int cmd, long ms, int[] expected) {
        startCommandTimeout(cmd, ms, expected);
    }

    protected void stopTimeout(int cmd) {
        stopCommandTimeout(cmd);
    }

    /** 0xF0: the device asks for identification, which is refused. */
    protected void a(byte cmd) {
        Log.w(TAG, "device identification is not available");
    }

    protected void a(byte[] challenge) {
        buildVerificationResponse(challenge, c, PRODUCT);
    }

    /** The history download ended. */
    protected void endOfflineData() {
        getOfflineData = false;
    }

    protected String errorDescription(int error) {
        switch (error) {
            case 0: return "Pressure system is unstable before measurement.";
            case 1: return "Fail to pump up.";
            case 2: return "Measurement error.";
            case 3: return "Over pressure.";
            case 4: return "Movement while measuring.";
            case 5: return "Cuff too loose.";
            case 6: return "Low battery.";
            default: return "Error " + error + ".";
        }
    }

    private void request(int cmd) {
        e.packageData(b, new byte[]{PRODUCT, (byte) cmd});
        startTimeout(cmd, 4000L, new int[]{cmd, 0x38});
    }

    /** Asks for the next chunk of the history. */
    public void getOfflineData() {
        request(0x46);
    }

    /** Asks for the device's functions. */
    public void getFunctionInfo() {
        request(0x21);
    }

    /** Starts a history download: asks for the count, then the chunks follow. */
    public void startOfflineData() {
        getOfflineData = true;
        request(0x40);
    }

    @Override
    public void haveNewData(int cmd, int state, byte[] data) {
        processCommonData(cmd, state, data);
    }

    @Override
    public void haveNewDataUuid(String uuid, byte[] data) {
    }

    @Override
    public void destroy() {
        e.destroy();
        super.destroy();
    }
}
