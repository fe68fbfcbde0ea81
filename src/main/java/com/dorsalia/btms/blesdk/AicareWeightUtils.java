/*
 * Connects one body-composition scale through the scale library's WBYService and turns its
 * broadcasts into MessageEvents on the default EventBus. Construction registers a single receiver.
 * connect stores the device, fills the user profile from preferences, and starts and binds the
 * service. The receiver does nothing until onServiceConnected supplies the binder. It then routes
 * connection changes, weight readings and live body-fat readings; a weight reading is cached in
 * tempWeight and sent with the next live fat reading. stop releases only the service, while
 * stopSDK also unregisters the receiver and clears the shared instance.
 */
package com.dorsalia.btms.blesdk;

import aicare.net.cn.iweightlibrary.entity.AlgorithmInfo;
import aicare.net.cn.iweightlibrary.entity.BodyFatData;
import aicare.net.cn.iweightlibrary.entity.DecimalInfo;
import aicare.net.cn.iweightlibrary.entity.User;
import aicare.net.cn.iweightlibrary.entity.WeightData;
import aicare.net.cn.iweightlibrary.utils.AicareBleConfig;
import aicare.net.cn.iweightlibrary.wby.WBYService;

import android.bluetooth.BluetoothAdapter;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.text.TextUtils;

import com.dorsalia.btms.common.Constants;
import com.dorsalia.btms.message.MessageEvent;
import com.dorsalia.btms.model.BtDevice;
import com.dorsalia.btms.model.HealthInfo;
import com.dorsalia.btms.util.BluetoothUtils;
import com.dorsalia.btms.util.PLog;
import com.dorsalia.btms.util.Prefers;

import org.greenrobot.eventbus.EventBus;

public class AicareWeightUtils {

    private Context mContext;
    /**
     * Unit code passed to AicareBleConfig.getWeight for every reading; nothing in this class
     * changes it from 0.
     */
    private byte unit = 0;
    /**
     * Holds the result of the last bindService call and is reset after unbinding, so unbindService
     * never unbinds twice.
     */
    private boolean isBound = false;
    /**
     * Profile sent to the scale on connection state 3; its fields are filled in connect.
     */
    private User user = null;
    /**
     * Latest live weight, kept across readings and read by sendData. It is 0.0 before the first
     * accepted reading.
     */
    private double tempWeight;
    private HealthInfo entity;
    /**
     * Set by connect. onError, onStateChanged and sendData dereference it, so they rely on connect
     * having run first.
     */
    protected BtDevice mDevice;

    public AicareWeightUtils(Context context) {
        this.mContext = context;
        // The receiver is registered at once, so each instance stays registered until stopSDK.
        InitSDK();
    }

    private static AicareWeightUtils mInstance;

    /**
     * Only the first context passed is kept; later callers get the same instance until stopSDK
     * clears it.
     */
    public static synchronized AicareWeightUtils getInstance(Context context) {

        if (mInstance == null) {
            mInstance = new AicareWeightUtils(context);
        }
        return mInstance;
    }

    /**
     * Non-null only between onServiceConnected and unbindService; the receiver uses it as its on
     * switch.
     */
    private WBYService.WBYBinder binder;

    /**
     * Covers adapter on/off changes plus each SDK action the receiver tells apart.
     */
    private static IntentFilter makeIntentFilter() {
        final IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(BluetoothAdapter.ACTION_STATE_CHANGED);
        intentFilter.addAction("aicare.net.cn.fatscale.action.CONNECT_STATE_CHANGED");
        intentFilter.addAction("aicare.net.cn.fatscale.action.CONNECT_ERROR");
        intentFilter.addAction("aicare.net.cn.fatscale.action.WEIGHT_DATA");
        intentFilter.addAction("aicare.net.cn.fatscale.action.SETTING_STATUS_CHANGED");
        intentFilter.addAction("aicare.net.cn.fatscale.action.RESULT_CHANGED");
        intentFilter.addAction("aicare.net.cn.fatscale.action.FAT_DATA");
        intentFilter.addAction("aicare.net.cn.fatscale.action.AUTH_DATA");
        intentFilter.addAction("aicare.net.cn.fatscale.action.DID");
        intentFilter.addAction("aicare.net.cn.fatscale.action.DECIMAL_INFO");
        intentFilter.addAction("aicare.net.cn.fatscale.action.CMD");
        intentFilter.addAction("aicare.net.cn.fatscale.action.ALGORITHM_INFO");
        return intentFilter;
    }

    private ServiceConnection mServiceConnection = new ServiceConnection() {

        @Override
        public void onServiceConnected(ComponentName componentName, IBinder iBinder) {
            binder = (WBYService.WBYBinder) iBinder;
            PLog.d("--onServiceConnected--" + binder + "  state:" + binder.isConnected());
        }

        @Override
        public void onServiceDisconnected(ComponentName componentName) {
            // Only logs; binder keeps its old value until unbindService.
            PLog.d("--onServiceDisconnected--");
        }
    };

    /**
     * Builds one reading from tempWeight and the device address. It returns without posting when
     * no patient is selected (uid 0), and copies the body-composition fields only when adc is
     * non-zero. Example: tempWeight 72.5 with adc 0 posts a reading with weight 72.5 and no BMI.
     */
    private void sendData(BodyFatData bodyFatData) {

        PLog.d("--sendData:" + bodyFatData);
        entity = new HealthInfo();
        entity.setType(Constants.DEVICE_TYPE_WEIGHT_SCALE);
        entity.setWeight(tempWeight);
        entity.setAddress(BluetoothUtils.getMac(mDevice.getAddress()));
        int curUid = Prefers.getInt(Prefers.CURR_PATIENT_UID);

        if (curUid == 0) {
            return;
        }
        entity.setPatientUid(curUid);

        if (bodyFatData != null && bodyFatData.getAdc() != 0) {
            entity.setBmi(bodyFatData.getBmi());
            entity.setBfr(bodyFatData.getBfr());
            entity.setSfr(bodyFatData.getSfr());
            entity.setUvi(bodyFatData.getUvi());
            entity.setRom(bodyFatData.getRom());
            entity.setBmr(bodyFatData.getBmr());
            entity.setBm(bodyFatData.getBm());
            entity.setVwc(bodyFatData.getVwc());
            entity.setBodyAge(bodyFatData.getBodyAge());
            entity.setPp(bodyFatData.getPp());
            entity.setAdc(bodyFatData.getAdc());
        }
        MessageEvent event = new MessageEvent();
        event.setType(Constants.EVENT_DEVICE_DATAS);
        event.setData(entity);
        EventBus.getDefault().post(event);
    }

    public void InitSDK() {
        mContext.registerReceiver(mCommonBroadcastReceiver, makeIntentFilter());
        user = new User();
    }

    protected void bindService(String address) {
        Intent service = new Intent(mContext, WBYService.class);
        // The service is started only for a non-empty address. Binding uses flags 0, without
        // BIND_AUTO_CREATE, so the connection arrives only once the service is running.
        if (!TextUtils.isEmpty(address)) {
            service.putExtra("aicare.net.cn.fatscale.extra.DEVICE_ADDRESS", address);
            mContext.startService(service);
        }
        PLog.d("--bindService--" + address);
        isBound = mContext.bindService(service, mServiceConnection, 0);
    }

    protected void bluetoothStateChanged(int state) {
        PLog.d("--bluetoothStateChanged:" + state);
        switch (state) {
            // Only turning off acts, dropping the scale link before the adapter goes down; a
            // missing extra (-1) matches nothing.
            case BluetoothAdapter.STATE_TURNING_OFF:
                if (binder != null) {
                    binder.disconnect();
                }
                break;
        }
    }

    private BroadcastReceiver mCommonBroadcastReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            final String action = intent.getAction();
            // Until the service is connected, every broadcast is ignored, adapter changes
            // included.
            if (binder == null) {
                return;
            }

            PLog.d("--action:" + action);
            if (BluetoothAdapter.ACTION_STATE_CHANGED.equals(action)) {
                final int state = intent.getIntExtra(BluetoothAdapter.EXTRA_STATE, -1);
                bluetoothStateChanged(state);
            } else if ("aicare.net.cn.fatscale.action.CONNECT_STATE_CHANGED".equals(action)) {
                int state = intent.getIntExtra("aicare.net.cn.fatscale.extra.CONNECT_STATE", -1);
                String address = intent.getStringExtra("aicare.net.cn.fatscale.extra.DEVICE_ADDRESS");
                onStateChanged(address, state);
            } else if ("aicare.net.cn.fatscale.action.CONNECT_ERROR".equals(action)) {
                String errMsg = intent.getStringExtra("aicare.net.cn.fatscale.extra.ERROR_MSG");
                int errCode = intent.getIntExtra("aicare.net.cn.fatscale.extra.ERROR_CODE", -1);
                onError(errMsg, errCode);
            } else if ("aicare.net.cn.fatscale.action.WEIGHT_DATA".equals(action)) {
                WeightData weightData =
                        (WeightData) intent.getSerializableExtra("aicare.net.cn.fatscale.extra.WEIGHT_DATA");
                onGetWeightData(weightData);
            } else if ("aicare.net.cn.fatscale.action.SETTING_STATUS_CHANGED".equals(action)) {
                int status = intent.getIntExtra("aicare.net.cn.fatscale.extra.SETTING_STATUS", -1);
                PLog.e("--onGetSettingStatus = " + status);
            } else if ("aicare.net.cn.fatscale.action.RESULT_CHANGED".equals(action)) {
                String result = "RESULT_CHANGED index = "
                        + intent.getIntExtra("aicare.net.cn.fatscale.extra.RESULT_INDEX", -1) + "; result = "
                        + intent.getStringExtra("aicare.net.cn.fatscale.extra.RESULT");
                PLog.v(result);
            } else if ("aicare.net.cn.fatscale.action.FAT_DATA".equals(action)) {
                boolean isHistory = intent.getBooleanExtra("aicare.net.cn.fatscale.extra.IS_HISTORY", false);
                BodyFatData bodyFatData =
                        (BodyFatData) intent.getSerializableExtra("aicare.net.cn.fatscale.extra.FAT_DATA");
                onGetFatData(isHistory, bodyFatData);
            } else if ("aicare.net.cn.fatscale.action.AUTH_DATA".equals(action)) {
                byte[] sourceData = intent.getByteArrayExtra("aicare.net.cn.fatscale.extra.SOURCE_DATA");
                byte[] bleData = intent.getByteArrayExtra("aicare.net.cn.fatscale.extra.BLE_DATA");
                byte[] encryptData = intent.getByteArrayExtra("aicare.net.cn.fatscale.extra.ENCRYPT_DATA");
                boolean isEquals = intent.getBooleanExtra("aicare.net.cn.fatscale.extra.IS_EQUALS", false);
                String info =
                        "AUTH_DATA:" + sourceData + " " + bleData + " " + encryptData + " " + isEquals;
                PLog.v(info);
            } else if ("aicare.net.cn.fatscale.action.DID".equals(action)) {
                int did = intent.getIntExtra("aicare.net.cn.fatscale.extra.DID", -1);
                PLog.v("DID:" + did);
            } else if ("aicare.net.cn.fatscale.action.DECIMAL_INFO".equals(action)) {
                DecimalInfo decimalInfo =
                        (DecimalInfo) intent.getSerializableExtra("aicare.net.cn.fatscale.extra.DECIMAL_INFO");
                PLog.v("--onGetDecimalInfo:" + decimalInfo);
            } else if ("aicare.net.cn.fatscale.action.CMD".equals(action)) {
                String command = intent.getStringExtra("aicare.net.cn.fatscale.extra.CMD");
                PLog.v("CMD:" + command);
            } else if ("aicare.net.cn.fatscale.action.ALGORITHM_INFO".equals(action)) {
                AlgorithmInfo algorithmInfo =
                        (AlgorithmInfo) intent.getSerializableExtra("aicare.net.cn.fatscale.extra.ALGORITHM_INFO");
                PLog.v("ALGORITHM_INFO:" + algorithmInfo);
            }
        }
    };

    public void connect(BtDevice device) {
        mDevice = device;
        // Uses a fixed ID of 1000; age, sex and height come from the stored patient preferences.
        user.setId(1000);
        user.setAge(Prefers.getInt(Prefers.PATIENT_AGE));
        user.setSex(Prefers.getInt(Prefers.PATIENT_GENDER));
        user.setHeight(Prefers.getInt(Prefers.PATIENT_HEIGHT));
        bindService(mDevice.getAddress());
    }

    /**
     * Reports the device as disconnected, then tears down the whole SDK. After an error, a fresh
     * instance must be obtained through getInstance and connected again.
     */
    public void onError(String msg, int errorCode) {
        PLog.e("Message = " + msg + " errCode = " + errorCode);
        MessageEvent event = new MessageEvent();
        event.setType(Constants.EVENT_DEVICE_STATE);
        mDevice.setState(false);
        event.setDevice(mDevice);
        EventBus.getDefault().post(event);
        stopSDK();
    }

    public void onGetFatData(boolean isHistory, BodyFatData bodyFatData) {
        PLog.e("----isHistory = " + isHistory + "; BodyFatData = " + bodyFatData.toString());
        // History readings are only logged; only live ones reach sendData.
        if (!isHistory) {
            sendData(bodyFatData);
        }
    }

    public void onGetWeightData(WeightData weightData) {
        if (weightData == null) {
            return;
        }
        PLog.d("---weightData:" + weightData);
        // Readings with any other command type leave tempWeight unchanged.
        if (weightData.getCmdType() != 0x02) {
            return;
        }
        // getWeight formats the raw value as a string using unit and the reading's decimal info,
        // and that string is parsed back. A non-numeric string would throw NumberFormatException.
        tempWeight =
                Double.parseDouble(AicareBleConfig.getWeight(weightData.getWeight(), unit,
                        weightData.getDecimalInfo()));
        PLog.e("---weight:" + tempWeight);
    }

    protected void onStateChanged(String deviceMac, int state) {
        PLog.d("--onStateChanged:" + deviceMac + " state:" + state);
        // Events for any other address are ignored; the comparison is exact and case-sensitive.
        if (deviceMac != null && deviceMac.equals(mDevice.getAddress())) {
            MessageEvent event = new MessageEvent();
            event.setType(Constants.EVENT_DEVICE_STATE);
            // Only states 0, 1 and 3 act; 5 and unlisted values pass without an event.
            switch (state) {
                // 断开
                case 0:
                    mDevice.setState(false);
                    event.setDevice(mDevice);
                    EventBus.getDefault().post(event);
                    break;
                // 已连接
                case 1:
                    mDevice.setState(true);
                    event.setDevice(mDevice);
                    EventBus.getDefault().post(event);
                    break;
                // 同步用户信息
                case 3:
                    if (binder != null) {
                        PLog.d("--syncUser:" + user.toString());
                        binder.syncUser(user);
                    }
                    break;
                case 5:
                    break;
            }
        }
    }

    /**
     * Releases the service but keeps the receiver registered and the instance shared, so connect
     * can be called again.
     */
    public void stop() {
        unbindService();
        Intent service = new Intent(mContext, WBYService.class);
        mContext.stopService(service);
    }


    /**
     * Android throws when a receiver that is not registered is unregistered, so this must run at
     * most once per instance.
     */
    public void stopSDK() {
        stop();
        mContext.unregisterReceiver(mCommonBroadcastReceiver);
        mInstance = null;
    }

    /**
     * Stops the service only when mac matches the current device's address, and returns whether it
     * did; the receiver stays registered.
     */
    public boolean unBundle(String mac) {
        if (mDevice != null && mac.equals(mDevice.getAddress())) {
            stop();
            return true;
        }
        return false;
    }

    /**
     * Each step is guarded, so repeated calls do nothing more. Clearing binder last makes the
     * receiver ignore further broadcasts.
     */
    protected void unbindService() {
        if (binder != null && binder.isConnected()) {
            binder.disconnect();
        }
        if (isBound) {
            PLog.d("--unbindService--");
            mContext.unbindService(mServiceConnection);
            isBound = false;
        }
        binder = null;
    }
}
