/*
 * Static entry point of the SDK: it stores the Application, starts the managers, triggers
 * authentication and routes device lists to the matching connection manager. init must run before
 * anything else, because getString, ApiClient.authenticate and DeviceReceiverManager.register
 * depend on the Application or context it stores. connect and disconnect split the given devices
 * by their booth type description and pass each group to the BLE, classic Bluetooth or other
 * manager; finishAll stops all of them together.
 */
package com.dortano.multicriteriasdk;

import android.app.Application;
import android.support.annotation.NonNull;
import android.support.annotation.StringRes;

import com.dortano.multicriteriasdk.auth.AuthStatusListener;
import com.dortano.multicriteriasdk.ble.ConnectManager;
import com.dortano.multicriteriasdk.connection.DeviceConnectManager;
import com.dortano.multicriteriasdk.device.DeviceManager;
import com.dortano.multicriteriasdk.entity.BoothDeviceConnectState;
import com.dortano.multicriteriasdk.entity.SNDevice;
import com.dortano.multicriteriasdk.utils.LogUtils2;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class MultiCriteriaSdk {

    private static Application application;

    private static final String TAG = "c";

    public static Application getApplication() {
        return application;
    }

    /**
     * Returns the formatted localized string, or an empty string while no Application has been
     * stored.
     */
    public static String getString(@StringRes int id, Object... formatArgs){
        if (application!=null){
            return application.getString(id, formatArgs);
        }
        return "";
    }

    /**
     * Public static map from a String key to a BoothDeviceConnectState, open to reads and writes
     * from any class.
     */
    public static Map<String, BoothDeviceConnectState> deviceStates=new HashMap<>();

    /**
     * Stores the Application first so getString works, then passes it to each manager; calling
     * init again replaces the stored Application and calls every manager's init again.
     */
    public static void init(Application application) {
        MultiCriteriaSdk.application = application;
        DeviceReceiverManager.getInstance().setContext(application);
        ConnectManager.getInstance().init(application);
        DeviceConnectManager.getInstance().init(application);
        DeviceManager.getInstance().init(application);
        DeviceScanner.getInstance().init(application);
    }

    /**
     * Authentication starts only after init, since ApiClient.authenticate needs the stored
     * Application for its package name.
     */
    public static void initAndAuthenticate(Application application, AuthStatusListener authListener) {
        init(application);
        authenticate(authListener);
    }

    public static void authenticate(AuthStatusListener authStatusListener) {
        ApiClient.authenticate(authStatusListener);
    }

    public static void registerResultListener(@NonNull DeviceListener deviceListener) {
        DeviceReceiverManager.getInstance().register(deviceListener);
    }

    /**
     * A null listener skips registration, so results reach only listeners that were registered
     * earlier.
     */
    public static void connect(List<SNDevice> devicesList) {
        connectWithListener(devicesList, null);
    }

    /**
     * The listener is registered even when the device list is null or empty. Devices are grouped
     * by booth type description: the two low-energy descriptions go to ConnectManager, classic
     * Bluetooth to DeviceConnectManager, and the other-integration one to DeviceManager. A
     * description that matches none of them is dropped. Each manager is called even when its group
     * is empty, and any exception is logged and swallowed, so the caller sees no error.
     */
    public static void connectWithListener(List<SNDevice> devicesList, @NonNull DeviceListener deviceListener) {
        try {
            if (deviceListener != null) {
                DeviceReceiverManager.getInstance().register(deviceListener);
            }
            if (devicesList == null || devicesList.size() == 0) {
                return;
            }
            List<SNDevice> bleList = new ArrayList<>();
            List<SNDevice> btList = new ArrayList<>();
            List<SNDevice> otherList = new ArrayList<>();
            for (int i = 0; i < devicesList.size(); i++) {
                SNDevice deviceBean = devicesList.get(i);
                String typeResource = deviceBean.getBoothType().getDesc();
                if ("低功耗蓝牙".equals(typeResource) || "无需连接的低功耗蓝牙".equals(typeResource)) {
                    bleList.add(deviceBean);
                } else if ("经典蓝牙".equals(typeResource)) {
                    btList.add(deviceBean);
                } else if ("其他集成".equals(typeResource)) {
                    otherList.add(deviceBean);
                }
            }
            ConnectManager.getInstance().connectAll(bleList);
            DeviceConnectManager.getInstance().start(btList);
            DeviceManager.getInstance().start(otherList);
        } catch (Exception e) {
            e.printStackTrace();
            LogUtils2.d(TAG, "startConnect: ----error-----" + e.toString());
        }
    }

    /**
     * The receiver is unregistered first, so listeners get no more result broadcasts, and then
     * each manager stops and scanning ends. One try block covers all five calls, so an exception
     * in one skips every call after it.
     */
    public static void finishAll() {
        try {
            DeviceReceiverManager.getInstance().finish();
            ConnectManager.getInstance().finish();
            DeviceConnectManager.getInstance().shutdown();
            DeviceManager.getInstance().shutdown();
            DeviceScanner.getInstance().stop();
        } catch (Exception e) {
            e.printStackTrace();
            LogUtils2.d(TAG, "finishAll: ----error-----" + e.toString());
        }
    }


    /**
     * Groups devices the same way as connectWithListener and stops only those devices; the
     * broadcast receiver stays registered and DeviceScanner is not stopped.
     */
    public static void disconnect(List<SNDevice> devices) {
        List<SNDevice> bleList = new ArrayList<>();
        List<SNDevice> btList = new ArrayList<>();
        List<SNDevice> otherList = new ArrayList<>();
        try {
            if (devices == null || devices.size() == 0) {
                return;
            }
            String typeResource;
            for (int i = 0; i < devices.size(); i++) {
                SNDevice deviceBean = devices.get(i);
                typeResource = deviceBean.getBoothType().getDesc();
                if ("低功耗蓝牙".equals(typeResource) || "无需连接的低功耗蓝牙".equals(typeResource)) {
                    bleList.add(deviceBean);
                } else if ("经典蓝牙".equals(typeResource)) {
                    btList.add(deviceBean);
                } else if ("其他集成".equals(typeResource)) {
                    otherList.add(deviceBean);
                }
            }
            ConnectManager.getInstance().disconnectAll(bleList);
            DeviceConnectManager.getInstance().stopDevices(btList);
            DeviceManager.getInstance().stopDevices(otherList);
        } catch (Exception e) {
            e.printStackTrace();
            LogUtils2.d(TAG, "startConnect: ----error-----" + e.toString());
        }
    }

}
