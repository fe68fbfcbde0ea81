/*
 * Stand-in for the CH9140 BLE-serial chip library's manager (outside code, not served): the two members
 * the app calls. getInstance() is the manager; init(Application) (re)initialises it, dropping any state
 * it held.
 */
package cn.a.b;

import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothManager;
import android.content.Context;

import cn.a.b.error.DeviceException;

public class CH9140Manager {
    private static final CH9140Manager INSTANCE = new CH9140Manager();

    private Application application;
    private BluetoothAdapter adapter;

    public static CH9140Manager getInstance() {
        return INSTANCE;
    }

    public synchronized void init(Application application) throws DeviceException {
        if (application == null) {
            throw new DeviceException("no application");
        }
        BluetoothManager manager = (BluetoothManager) application.getSystemService(Context.BLUETOOTH_SERVICE);
        BluetoothAdapter bluetooth = manager == null ? null : manager.getAdapter();
        if (bluetooth == null) {
            throw new DeviceException("no Bluetooth adapter");
        }
        this.application = application;
        this.adapter = bluetooth;
    }
}
