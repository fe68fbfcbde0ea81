/*
 * Connects one oximeter over BLE GATT and feeds its notifications to a BleStandardDevice. connect
 * opens the link; once it is connected, services are discovered, and the first notify and first
 * write characteristics are chosen. Notifications are then enabled, a device with a writer onto
 * the write characteristic is built, and READY is reported. Each notification's bytes go to the
 * current device's onBytes. A disconnect from either side clears gatt under the lock, closes it,
 * stops the device and reports DISCONNECTED once.
 */
package com.valberia.b.a.f;

import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothProfile;
import android.content.Context;
import android.util.Log;

import com.valberia.b.a.a.BleStandardDevice;
import com.valberia.b.a.e.RealtimeSpo2Listener;
import com.valberia.b.a.e.ConnectStatusCallback;

import java.util.UUID;

/**
 * The SDK's entry: connects an oximeter over BLE, turns on its notifications and runs its protocol
 * (BleStandardDevice) over them.
 */
public class ValberiaSdk {
    private static final String TAG = "ValberiaSdk";
    /**
     * The standard Client Characteristic Configuration descriptor; writing the enable value to it
     * makes the peripheral send notifications.
     */
    private static final UUID CLIENT_CONFIG = UUID.fromString("00002902-0000-1000-8000-00805f9b34fb");
    /**
     * The status codes given to ConnectStatusCallback.
     */
    public static final int READY = 6;
    public static final int DISCONNECTED = 8;

    private final Context context;
    private boolean debug;
    private BluetoothGatt gatt;
    private BleStandardDevice device;
    private ConnectStatusCallback statusCallback;

    public ValberiaSdk(Context context) {
        this.context = context;
    }

    /** Logs the connection's steps when on. */
    public void setDebug(boolean debug) {
        this.debug = debug;
    }

    public synchronized void connect(BluetoothDevice bluetoothDevice, ConnectStatusCallback callback) {
        statusCallback = callback;
        // autoConnect is false, so this is a direct connection attempt; the callbacks arrive on a
        // Bluetooth thread.
        gatt = bluetoothDevice.connectGatt(context, false, gattCallback);
    }

    /** Starts the realtime SpO2 stream. */
    public void startRealtimeSpo2(RealtimeSpo2Listener listener) {
        // Read once into a local, since a disconnect on the GATT thread can clear device at any
        // moment.
        BleStandardDevice current = device;
        if (current != null) {
            current.attachListener(listener);
        }
    }

    /** Stops the realtime stream. */
    public void stopRealtime() {
        BleStandardDevice current = device;
        if (current != null) {
            // sendStart must come before stop, because stop sets closed and sendBytes would then
            // drop the command.
            current.sendStart();
            current.stop();
        }
    }

    /** Disconnects; the callback hears 8. */
    public void disconnect() {
        BluetoothGatt closing;
        // gatt is taken and cleared under the lock, so only one of disconnect and the state
        // callback goes on to close the link and report.
        synchronized (this) {
            closing = gatt;
            gatt = null;
        }
        if (closing == null) {
            return;
        }
        // close releases the client, so the disconnected state callback may never come;
        // disconnected() is called here directly instead.
        closing.disconnect();
        closing.close();
        disconnected();
    }

    private void disconnected() {
        BleStandardDevice current = device;
        // Cleared before stopping, so notifications that arrive meanwhile are ignored.
        device = null;
        if (current != null) {
            current.stop();
        }
        if (statusCallback != null) {
            statusCallback.onConnectStatus(DISCONNECTED);
        }
    }

    private void log(String message) {
        if (debug) {
            Log.d(TAG, message);
        }
    }

    private final BluetoothGattCallback gattCallback = new BluetoothGattCallback() {
        @Override
        public void onConnectionStateChange(BluetoothGatt g, int status, int newState) {
            log("connection state " + newState + " status " + status);
            if (newState == BluetoothProfile.STATE_CONNECTED) {
                // Services can only be discovered once connected; the device itself is built in
                // onServicesDiscovered.
                g.discoverServices();
            } else if (newState == BluetoothProfile.STATE_DISCONNECTED) {
                synchronized (ValberiaSdk.this) {
                    // A stale gatt, already cleared or replaced by disconnect, is ignored, so
                    // DISCONNECTED is not reported twice.
                    if (gatt != g) {
                        return;
                    }
                    gatt = null;
                }
                g.close();
                disconnected();
            }
        }

        @Override
        public void onServicesDiscovered(final BluetoothGatt g, int status) {
            BluetoothGattCharacteristic notify = null;
            BluetoothGattCharacteristic write = null;
            // Takes the first notify-capable characteristic and the first writable one across all
            // services, in discovery order.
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
            // Without both characteristics no device is built and READY is never reported,
            // although the link stays open.
            if (notify == null || write == null) {
                log("no notify or write characteristic");
                return;
            }
            // Notifications need both this local switch and the descriptor write; if the
            // descriptor is missing, only the local switch gets set.
            g.setCharacteristicNotification(notify, true);
            BluetoothGattDescriptor config = notify.getDescriptor(CLIENT_CONFIG);
            if (config != null) {
                config.setValue(BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE);
                g.writeDescriptor(config);
            }
            final BluetoothGattCharacteristic commands = write;
            BleStandardDevice standardDevice = new BleStandardDevice();
            // The value lives on the shared characteristic object, so the lock keeps each setValue
            // paired with its own writeCharacteristic when several threads write.
            standardDevice.setWriter(bytes -> {
                synchronized (commands) {
                    commands.setValue(bytes);
                    g.writeCharacteristic(commands);
                }
            });
            // Published only after the writer is set, so onCharacteristicChanged never sees a
            // device without one.
            device = standardDevice;
            if (statusCallback != null) {
                // READY is reported once the descriptor write has been queued, before its
                // completion is confirmed.
                statusCallback.onConnectStatus(READY);
            }
        }

        @Override
        public void onCharacteristicChanged(BluetoothGatt g, BluetoothGattCharacteristic characteristic) {
            BleStandardDevice current = device;
            if (current != null) {
                // Passes the raw notification bytes on unchanged; framing and parsing are left to
                // the device.
                current.onBytes(characteristic.getValue());
            }
        }
    };
}
