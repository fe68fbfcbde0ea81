/*
 * Keeps one process-wide ValberiaSdk wrapper and posts a pulse oximeter's connection state and
 * readings on EventBus. connect() clears the buffered reading and starts a connection. When
 * connectCallback sees READY, startSync() opens the realtime stream on a new thread and the device
 * is reported connected. realtimeSpO2Callback buffers each valid SpO2 and pulse pair and sends
 * that pair once when a -1 pair follows. DISCONNECTED stops the stream and reports the device
 * disconnected.
 */
package com.dorsalia.btms.blesdk;

import android.content.Context;

import com.valberia.b.a.e.ConnectStatusCallback;
import com.valberia.b.a.e.RealtimeSpo2Listener;
import com.valberia.b.a.f.ValberiaSdk;
import com.dorsalia.btms.common.Constants;
import com.dorsalia.btms.message.MessageEvent;
import com.dorsalia.btms.model.BtDevice;
import com.dorsalia.btms.model.HealthInfo;
import com.dorsalia.btms.util.PLog;
import com.dorsalia.btms.util.Prefers;

import org.greenrobot.eventbus.EventBus;

/**
 * Singleton around the Valberia SDK for a pulse oximeter; it forwards paired SpO2 and pulse
 * readings.
 */
public class Spo2Utils {

    private static Spo2Utils mInstance;

    /**
     * Created once per instance in InitSDK, with debug output turned on.
     */
    private ValberiaSdk sdk;

    protected BtDevice mDevice;

    public static synchronized Spo2Utils getInstance(Context context) {
        if (mInstance == null) {
            mInstance = new Spo2Utils(context);
        }
        return mInstance;
    }

    public Spo2Utils(Context context) {
        InitSDK(context);
    }

    public void InitSDK(Context context) {
        sdk = new ValberiaSdk(context);
        sdk.setDebug(true);
    }

    public void connect(BtDevice device) {
        // Clears any buffered pair from an earlier session so it is not sent for the new device.
        tempSpo2 = -1;
        tempPr = -1;
        this.mDevice = device;
        // Passes the BtDevice's underlying device object rather than its address.
        sdk.connect(mDevice.getDevice(), connectCallback);
    }

    private ConnectStatusCallback connectCallback = new ConnectStatusCallback() {
        @Override
        public void onConnectStatus(int status) {
            // READY starts the stream and reports connected; DISCONNECTED stops the SDK and reports
            // disconnected; other codes are ignored.
            switch (status) {
                case ValberiaSdk.READY:
                    startSync();
                    mDevice.setState(true);
                    MessageEvent event = new MessageEvent();
                    event.setType(Constants.EVENT_DEVICE_STATE);
                    event.setDevice(mDevice);
                    EventBus.getDefault().post(event);
                    break;
                case ValberiaSdk.DISCONNECTED:
                    // Stops the stream and disconnects before the state is reported, so listeners
                    // see a device that is already released.
                    stop();
                    mDevice.setState(false);
                    event = new MessageEvent();
                    event.setType(Constants.EVENT_DEVICE_STATE);
                    event.setDevice(mDevice);
                    EventBus.getDefault().post(event);
                    break;
            }
        }
    };

    /**
     * -1 means nothing is buffered; this and tempPr are always set and cleared together.
     */
    private int tempSpo2;

    private int tempPr;

    private RealtimeSpo2Listener realtimeSpO2Callback = new RealtimeSpo2Listener() {
        @Override
        public void onRealtimeSpo2Data(int spo2, int pr, int pi) {
            PLog.v("--real spo2: " + spo2 + "  pr: " + pr + "  PI: " + pi);
            // Only a pair with both values valid updates the buffer. A pair with just one -1
            // neither updates it nor triggers a send.
            if (spo2 != -1 && pr != -1) {
                tempSpo2 = spo2;
                tempPr = pr;
            }
            // send the last valid reading once -1 values arrive
            if (tempSpo2 != -1 && tempPr != -1 && spo2 == -1 && pr == -1) {
                sendData(tempSpo2, tempPr);
                tempSpo2 = -1;
                tempPr = -1;
            }
        }

        @Override
        public void onRealtimeSpo2End() {
            PLog.d("--real spo2 end");
        }

        @Override
        public void onFail(int state) {
            // Failures are only logged and leave any buffered pair in place.
            PLog.e("--real spo2 errorCode = " + state);
        }
    };

    public void sendData(int spo2, int pr) {
        PLog.d("--sendData spo2: " + spo2 + "  pr: " + pr);
        HealthInfo healthInfo = new HealthInfo();
        healthInfo.setType(Constants.DEVICE_TYPE_OXYGEN_SATURATION);
        // Uses the raw address, without the getMac conversion the other device classes apply.
        healthInfo.setAddress(mDevice.getAddress());

        int patientUid = Prefers.getInt(Prefers.CURR_PATIENT_UID);
        // With no current patient the reading is dropped, and the caller has already cleared its
        // buffer.
        if (patientUid == 0) {
            return;
        }
        healthInfo.setPatientUid(patientUid);
        healthInfo.setOxygensaturation(String.valueOf(spo2));
        healthInfo.setPulserate(String.valueOf(pr));

        MessageEvent event = new MessageEvent();
        event.setType(Constants.EVENT_DEVICE_DATAS);
        event.setData(healthInfo);
        EventBus.getDefault().post(event);
    }

    public void startSync() {
        // Starts a new thread on each call, so that startRealtimeSpo2 runs off the thread that
        // delivered the READY status.
        new Thread() {
            @Override
            public void run() {
                sdk.startRealtimeSpo2(realtimeSpO2Callback);
            }
        }.start();
    }

    public void stop() {
        // Ends the realtime stream before disconnecting the device.
        sdk.stopRealtime();
        sdk.disconnect();
    }

    public void stopSDK() {
        stop();
        mInstance = null;
    }
    
    public boolean unBundle(String address) {
        // Returns true only for the stored device's address, and address must not be null; the
        // device stays stored after stop().
        if (null != mDevice && address.equals(mDevice.getAddress())) {
            stop();
            return true;
        }
        return false;
    }
}
