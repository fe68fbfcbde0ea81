/*
 * Keeps one process-wide link between MultiCriteriaSdk and the app's EventBus for a glucose meter.
 * InitSDK creates the SNDevice list and registers snCallBack. connect() first disconnects and
 * clears whatever is in that list, then adds one SNDevice built with 8 and the new address and
 * connects it, so the list never holds more than one device. State changes for the matching
 * address, and glucose values from incoming data, are posted as MessageEvents.
 */
package com.dorsalia.btms.blesdk;

import android.content.Context;

import com.dorsalia.btms.common.Constants;
import com.dorsalia.btms.message.MessageEvent;
import com.dorsalia.btms.model.BtDevice;
import com.dorsalia.btms.model.HealthInfo;
import com.dorsalia.btms.util.BluetoothUtils;
import com.dorsalia.btms.util.PLog;
import com.dorsalia.btms.util.Prefers;
import com.dortano.multicriteriasdk.bean.DeviceDetectionData;
import com.dortano.multicriteriasdk.bean.SnDataEaka;
import com.dortano.multicriteriasdk.entity.BoothDeviceConnectState;
import com.dortano.multicriteriasdk.entity.SNDevice;
import com.dortano.multicriteriasdk.DeviceListener;
import com.dortano.multicriteriasdk.MultiCriteriaSdk;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;

/**
 * Singleton bridge to the Dortano SDK that posts glucose meter state and readings on EventBus.
 */
public class BloodSugarUtils {

    protected BtDevice mDevice;

    /**
     * List handed to MultiCriteriaSdk.connect and disconnect; connect and stop keep it at one
     * entry or none.
     */
    private List<SNDevice> snDevices;

    private static BloodSugarUtils mInstance;

    public static synchronized BloodSugarUtils getInstance(Context context) {
        if (mInstance == null) {
            mInstance = new BloodSugarUtils(context);
        }
        return mInstance;
    }

    public BloodSugarUtils(Context context) {
        InitSDK(context);
    }

    public void InitSDK(Context context) {
        snDevices = new ArrayList<SNDevice>();
        MultiCriteriaSdk.registerResultListener(snCallBack);
    }

    public void connect(BtDevice device) {
        // Disconnects and clears the previous device so that only the new one is in the list
        // passed to connect.
        stop();

        this.mDevice = device;
        SNDevice snDevice = new SNDevice(8, mDevice.getAddress());
        snDevices.add(snDevice);
        MultiCriteriaSdk.connect(snDevices);
    }

    /**
     * Needs an earlier connect, since mDevice is dereferenced when the SNDevice is built.
     */
    public void restart() {
        stop();
        connect(mDevice);
    }

    private DeviceListener snCallBack = new DeviceListener() {
        @Override
        public void onDataComing(SNDevice snDevice, DeviceDetectionData data) {
            // Data arriving before any connect is dropped.
            if (mDevice == null) {
                return;
            }
            PLog.v("onDataComing: ------snDevice---" + snDevice.toString() + "-----data----" + data);
            String result = snDevice.getDesc() + "收到数据：(" + data.toString() + ")";

            // Only data that carries a SnDataEaka is forwarded as a glucose value; anything else
            // is only logged.
            if (data != null) {
                SnDataEaka snDataEaka = data.getSnDataEaka();
                if (snDataEaka != null) {
                    sendData(snDataEaka.getGlucose());
                }
            }
        }

        @Override
        public void onDeviceStateChange(SNDevice snDevice,
                                        BoothDeviceConnectState boothDevicestate) {

            PLog.d("onDeviceStateChange: -----snDevice----" + snDevice.toString());
            // Events for other MACs are ignored. The match uses the raw stored address, not the
            // getMac form.
            if (mDevice != null && snDevice.getMac().equals(mDevice.getAddress())) {
                MessageEvent event = new MessageEvent();
                event.setType(Constants.EVENT_DEVICE_STATE);
                // State 2 marks connected and 0 marks disconnected; any other state returns
                // without posting an event.
                switch (boothDevicestate.getState()) {
                    case 2:
                        mDevice.setState(true);
                        break;
                    case 0:
                        mDevice.setState(false);
                        break;
                    default:
                        return;
                }
                event.setDevice(mDevice);
                EventBus.getDefault().post(event);
            }
        }
    };

    /**
     * The float becomes text through Float.toString, so 5.6f is stored as "5.6". The reading type
     * comes from the BLOOD_SUGAR_TYPE preference.
     */
    public void sendData(float data) {
        HealthInfo healthInfo = new HealthInfo();
        healthInfo.setType(Constants.DEVICE_TYPE_BLOOD_SUGAR);
        healthInfo.setGlucose(Float.toString(data));
        int type = Prefers.getInt(Prefers.BLOOD_SUGAR_TYPE);
        healthInfo.setBloodSugarType(type);
        healthInfo.setAddress(BluetoothUtils.getMac(mDevice.getAddress()));

        int patientUid = Prefers.getInt(Prefers.CURR_PATIENT_UID);
        // Without a current patient the reading is discarded and nothing is posted.
        if (patientUid == 0) {
            return;
        }
        healthInfo.setPatientUid(patientUid);

        MessageEvent event = new MessageEvent();
        event.setType(Constants.EVENT_DEVICE_DATAS);
        event.setData(healthInfo);
        EventBus.getDefault().post(event);
    }

    public void stop() {
        // Disconnects before clearing, so the SDK receives the devices that were actually
        // connected.
        MultiCriteriaSdk.disconnect(snDevices);
        snDevices.clear();
    }

    public void stopSDK() {
        stop();
        // The next getInstance builds a new instance, which runs InitSDK and registers a listener
        // again.
        mInstance = null;
    }
    
    public boolean unBundle(String address) {
        // Returns true only for the stored device's address, and address must not be null; mDevice
        // is kept for restart().
        if (null != mDevice && address.equals(mDevice.getAddress())) {
            stop();
            return true;
        }
        return false;
    }
}
