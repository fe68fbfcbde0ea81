/*
 * Stand-in for the Ellelor SDK's Bluetooth LE transport (vendor code, not served) on the Android BLE API:
 * the vendor's UUIDs are in no file, so it takes the first notifying and the first writable characteristic,
 * turns the notifications on, hands each to the device's protocol and writes what the protocol sends.
 * States: 1 connected, 2 disconnected, 3 connection failed.
 */
package com.ellelor.communication.base.comm;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothProfile;
import android.content.Context;

import com.ellelor.communication.base.protocol.BaseCommProtocol;

public class BleComm implements BaseComm {
    private final String mac;
    private final String type;
    private final BaseCommCallback callback;
    private BaseCommProtocol protocol;
    private BluetoothGatt gatt;
    private BluetoothGattCharacteristic write;

    public BleComm(Context context, String mac, String type, BaseCommCallback callback) {
        this.mac = mac;
        this.type = type;
        this.callback = callback;
        String address = mac.replaceAll("(..)(?!$)", "$1:").toUpperCase();
        gatt = BluetoothAdapter.getDefaultAdapter().getRemoteDevice(address).connectGatt(context, false, gattCallback);
    }

    @Override
    public void addCommNotify(BaseCommProtocol protocol) {
        this.protocol = protocol;
    }

    @Override
    public synchronized void sendData(String mac, byte[] data) {
        if (gatt != null && write != null) {
            write.setValue(data);
            gatt.writeCharacteristic(write);
        }
    }

    @Override
    public void disconnect() {
        if (gatt != null) {
            gatt.disconnect();
        }
    }

    @Override
    public void disconnect(String mac) {
        disconnect();
    }

    private final BluetoothGattCallback gattCallback = new BluetoothGattCallback() {
        @Override
        public void onConnectionStateChange(BluetoothGatt g, int status, int newState) {
            if (newState == BluetoothProfile.STATE_CONNECTED) {
                g.discoverServices();
            } else if (newState == BluetoothProfile.STATE_DISCONNECTED) {
                g.close();
                gatt = null;
                callback.onConnectionStateChange(mac, type, status == BluetoothGatt.GATT_SUCCESS ? 2 : 3, status, null);
            }
        }

        @Override
        public void onServicesDiscovered(BluetoothGatt g, int status) {
            BluetoothGattCharacteristic notify = null;
            for (BluetoothGattService service : g.getServices()) {
                for (BluetoothGattCharacteristic characteristic : service.getCharacteristics()) {
                    int properties = characteristic.getProperties();
                    if (notify == null && (properties & BluetoothGattCharacteristic.PROPERTY_NOTIFY) != 0) {
                        notify = characteristic;
                    }
                    if (write == null && (properties & (BluetoothGattCharacteristic.PROPERTY_WRITE
                            | BluetoothGattCharacteristic.PROPERTY_WRITE_NO_RESPONSE)) != 0) {
                        write = characteristic;
                    }
                }
            }
            if (notify == null || write == null) {
                g.disconnect();
                return;
            }
            g.setCharacteristicNotification(notify, true);
            callback.onConnectionStateChange(mac, type, 1, 0, null);
        }

        @Override
        public void onCharacteristicChanged(BluetoothGatt g, BluetoothGattCharacteristic characteristic) {
            if (protocol != null) {
                protocol.unPackageData(characteristic.getValue());
            }
        }
    };
}
