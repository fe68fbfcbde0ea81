/*
 * Stand-in for the CH9140 BLE-serial chip library's manager (outside code, not served): the two members
 * the app calls. a() is the manager; a(Application) (re)initialises it, dropping any state it held.
 */
package cn.a.b;

import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothManager;
import android.content.Context;

import cn.a.b.error.DeviceException;

public class a_2 {
    private static final a_2 INSTANCE = new a_2();

    private Application application;
    private BluetoothAdapter adapter;

    public static a_2 a() {
        return INSTANCE;
    }

    public synchronized void a(Application application) throws DeviceException {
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
