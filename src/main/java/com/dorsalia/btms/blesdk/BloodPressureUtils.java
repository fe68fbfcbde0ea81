/*
 * Keeps one process-wide link between a Bp550BTControl blood pressure monitor and the app's
 * EventBus. Construction registers a callback with iHealthDevicesManager, and connect() stores the
 * device and send flag and asks the manager to connect by MAC. When the callback reports status 1,
 * startData() fetches the control and requests function info and offline records. Those records
 * come back through onDeviceNotify as JSON and are turned into HealthInfo objects. Connection
 * changes and the latest record are posted as MessageEvents; stop() tears the control down, and
 * stopSDK() unregisters the callback and clears the singleton.
 */
package com.dorsalia.btms.blesdk;

import android.content.Context;
import android.text.TextUtils;

import com.ellelor.communication.control.Bp550BTControl;
import com.ellelor.communication.manager.iHealthDevicesCallback;
import com.ellelor.communication.manager.iHealthDevicesManager;
import com.dorsalia.btms.common.Constants;
import com.dorsalia.btms.message.MessageEvent;
import com.dorsalia.btms.model.BtDevice;
import com.dorsalia.btms.model.HealthInfo;
import com.dorsalia.btms.util.BluetoothUtils;
import com.dorsalia.btms.util.DateUtil;
import com.dorsalia.btms.util.PLog;
import com.dorsalia.btms.util.Prefers;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class BloodPressureUtils {

	/**
	 * Shared instance, reset to null by stopSDK so the next getInstance builds and registers a
	 * fresh one.
	 */
	private static BloodPressureUtils mInstance;

	/**
	 * Id returned by registerClientCallback; stopSDK needs it to unregister.
	 */
	private int callbackId;

	private String userName = "demo.user@mail.example";

	/**
	 * MAC form of mDevice's address as produced by BluetoothUtils.getMac, which is what
	 * connectDevice receives.
	 */
	private String mMacAddress;

	protected BtDevice mDevice;

	/**
	 * When false, historical records are still parsed and logged but never posted.
	 */
	private boolean isSend;

	/**
	 * Set by startData after a successful connection, and null before that and after stop(), which
	 * does nothing while it is null.
	 */
	private Bp550BTControl bp550BTControl;

	/**
	 * Synchronized so that two first calls create only one instance; the context passed on later
	 * calls is ignored.
	 */
	public static synchronized BloodPressureUtils getInstance(Context context) {
		if (mInstance == null) {
			mInstance = new BloodPressureUtils(context);
		}
		return mInstance;
	}

	public BloodPressureUtils(Context context) {
		InitSDK(context);
	}

	public void InitSDK(Context context) {
		// Instance field initializers run before the constructor body, so miHealthDevicesCallback
		// is already built here.
		callbackId = iHealthDevicesManager.getInstance().registerClientCallback(miHealthDevicesCallback);
	}

	public void connect(BtDevice device, boolean isSend) {
		this.isSend = isSend;
		this.mDevice = device;
		mMacAddress = BluetoothUtils.getMac(mDevice.getAddress());
		// A false return is only logged; no state change or event follows, so callers see nothing
		// until a callback arrives.
		if (!iHealthDevicesManager.getInstance().connectDevice(userName, mMacAddress, "KN-550BT")) {
			PLog.d("iHealth Haven’t permission to connect this device or the mac is not valid");
		}
	}

	/**
	 * Reuses the device and flag from the last connect, so connect must have been called first or
	 * mDevice is null.
	 */
	public void restart() {
		stop();
		connect(mDevice, isSend);
	}

	private iHealthDevicesCallback miHealthDevicesCallback = new iHealthDevicesCallback() {
		@Override
		public void onScanDevice(String mac, String deviceType, int rssi) {
			super.onScanDevice(mac, deviceType, rssi);
			PLog.d("--callback onScanDevice mac: " + mac + " type:" + deviceType + " rssi:" + rssi);
		}

		@Override
		public void onScanFinish() {
			PLog.d("--callback onScanFinish ");
			super.onScanFinish();
		}

		@Override
		public void onDeviceConnectionStateChange(String mac, String deviceType, int status, int errorID) {
			PLog.d("--callback  onDeviceConnectionStateChange mac: " + mac + " deviceType: " + deviceType + " status: "
					+ status + " errorID:" + errorID);
			// Status 1 with a non-empty mac marks the device connected and requests data, and 2 or
			// 3 marks it disconnected. Any other status leaves the state unchanged but still posts
			// the event below.
			if (1 == status && !TextUtils.isEmpty(mac)) {
				mDevice.setState(true);
				startData(mac);
			} else if (2 == status || 3 == status) {
				mDevice.setState(false);
			}
			MessageEvent event = new MessageEvent();
			event.setType(Constants.EVENT_DEVICE_STATE);
			event.setDevice(mDevice);
			EventBus.getDefault().post(event);

			// error 133: reconnect
			if (errorID == 133) {
				restart();
			}
		}

		@Override
		public void onDeviceNotify(String mac, String deviceType, String action, String message) {
			PLog.d("--callback  onDeviceNotify mac: " + mac + " deviceType: " + deviceType + " action: " + action
					+ " message: " + message);
			// The error, offlinenum and battery actions are only logged; a malformed message just
			// prints its stack trace.
			if ("error_bp".equals(action)) {
				try {
					JSONObject obj = new JSONObject(message);
					PLog.d("error num: " + obj.getString("error"));
				} catch (JSONException e) {
					e.printStackTrace();
				}
			} else if ("offlinenum".equals(action)) {
				try {
					JSONObject obj = new JSONObject(message);
					PLog.e("--bloodpressure result historicaldata_num: " + obj.getString("offlinenum"));
				} catch (JSONException e) {
					e.printStackTrace();
				}
			} else if ("historicaldata_bp".equals(action)) {
				try {
					JSONObject result = new JSONObject(message);
					// A message without a data array produces no records and no event.
					if (result.has("data")) {
						String date, sys, dia, heartRate, arrhythmia;
						JSONArray mulArray = result.getJSONArray("data");
						List<HealthInfo> infos = new ArrayList<HealthInfo>();
						for (int i = 0; i < mulArray.length(); i++) {
							JSONObject obj = mulArray.getJSONObject(i);
							date = obj.getString("time");
							sys = obj.getString("sys");
							dia = obj.getString("dia");
							heartRate = obj.getString("heartRate");
							arrhythmia = obj.getString("arrhythmia");

							String printBloodPressure = "date:" + date + "hightPressure:" + sys + "\nlowPressure:" + dia + "\npulseWave" + heartRate
									+ "\nahr:" + arrhythmia + "\n";
							PLog.i("--blood pressure data:" + printBloodPressure);

							HealthInfo healthInfo = new HealthInfo();
							healthInfo.setType(Constants.DEVICE_TYPE_BLOOD_PRESSURE);
							// Each record is tagged with the stored device's MAC, not with the mac
							// argument of the callback.
							healthInfo.setAddress(BluetoothUtils.getMac(mDevice.getAddress()));
							// Stores the value parsed with the pattern yyyy-MM-dd HH:mm:ss,
							// divided by 1000.
							healthInfo.setActualtime(DateUtil.parseTime(date, "yyyy-MM-dd HH:mm:ss") / 1000);
							healthInfo.setSystolicbp(sys);
							healthInfo.setDiastolicbp(dia);
							healthInfo.setHeartrate(heartRate);

							infos.add(healthInfo);
						}

						// A uid of 0 means no current patient, and returning here drops every
						// parsed record.
						int patientUid = Prefers.getInt(Prefers.CURR_PATIENT_UID);
						if (patientUid == 0) {
							return;
						}

						// only the latest record is sent
						int size = infos.size();
						if (size > 0 && isSend) {
							// With three records in the array, only infos.get(2) (the last in
							// array order) is posted, and only it gets the patient uid.
							HealthInfo healthInfo = infos.get(size - 1);
							MessageEvent event = new MessageEvent();
							event.setType(Constants.EVENT_DEVICE_DATAS);
							healthInfo.setPatientUid(patientUid);
							event.setData(healthInfo);
							EventBus.getDefault().post(event);
						}
					}

				} catch (JSONException e) {
					e.printStackTrace();
				}
			} else if ("battery_bp".equals(action)) {

				try {
					JSONObject obj = new JSONObject(message);
					PLog.d("battery: " + obj.getString("battery"));
				} catch (JSONException e) {
					e.printStackTrace();
				}

			}
		}
	};

	/**
	 * Runs from the connection callback once status 1 arrives; a null control is logged with no
	 * retry.
	 */
	public void startData(String mac) {
		bp550BTControl = iHealthDevicesManager.getInstance().getBp550BTControl(mac);
		if (bp550BTControl != null) {
			bp550BTControl.getFunctionInfo();
			bp550BTControl.getOfflineData();
		} else {
			PLog.e("--- bp550BTControl" + mac + "is get null");
		}

	}

	public void stop() {
		if (bp550BTControl != null) {
			// Disconnect comes before destroy, and the field is nulled so a repeated stop() is
			// harmless.
			bp550BTControl.disconnect();
			bp550BTControl.destroy();
			bp550BTControl = null;
		}
	}

	public void stopSDK() {
		iHealthDevicesManager.getInstance().unRegisterClientCallback(callbackId);
		mInstance = null;
	}
	
	/**
	 * Returns true only when address matches the stored device, and address must not be null.
	 * mDevice is kept, so restart() can still reconnect it.
	 */
	public boolean unBundle(String address) {
        if (null != mDevice && address.equals(mDevice.getAddress())) {
            stop();
            return true;
        }
        return false;
    }
}
