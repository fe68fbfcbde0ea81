/*
 * Callback reporting a GATT connection's new MTU along with its status code.
 */
package cn.a.b.listener;

import android.bluetooth.BluetoothGatt;

public interface MtuChangeListener {
    void onMTUChanged(BluetoothGatt gatt, int mtu, int status);
}
