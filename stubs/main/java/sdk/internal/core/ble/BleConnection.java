/*
 * Stand-in for the stethoscope SDK's BLE connection (vendor internals, not served), over the Android BLE
 * API: connect (then a large MTU, then service discovery), notifications, reads and writes, one GATT
 * operation at a time as Android requires.
 */
package sdk.internal.core.ble;

import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothProfile;
import android.content.Context;

import com.kl.minttisdk.ble.callback.DataTransferListener;
import com.kl.minttisdk.ble.callback.ResponseListener;
import com.kl.minttisdk.ble.callback.StateListener;

import java.util.ArrayDeque;
import java.util.List;
import java.util.Map;
import java.util.Queue;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

public class BleConnection {
    private static final UUID CLIENT_CONFIG = UUID.fromString("00002902-0000-1000-8000-00805f9b34fb");
    private static final int MTU = 517;

    public interface ConnectionCallback {
        void onServicesDiscovered(String mac, List<BluetoothGattService> services);

        void onConnecting(String mac);

        void onDisconnected(String mac, boolean isManual, int connectionState);
    }

    /** One GATT operation; it ends with complete(), from its callback or at once when it cannot start. */
    private interface Operation {
        boolean start(BluetoothGatt gatt);
    }

    public BluetoothDevice device;
    public ConnectionCallback callback;
    public volatile boolean connected;

    private final Context context;
    private final Queue<Operation> operations = new ArrayDeque<>();
    private final Map<UUID, DataTransferListener> notifying = new ConcurrentHashMap<>();
    private final Map<UUID, Object> pending = new ConcurrentHashMap<>();
    private BluetoothGatt gatt;
    private boolean busy;
    private boolean manual;

    public BleConnection(Context context) {
        this.context = context;
    }

    public void connect() {
        manual = false;
        gatt = device.connectGatt(context, false, gattCallback);
        if (callback != null) {
            callback.onConnecting(device.getAddress());
        }
    }

    public void disconnect() {
        manual = true;
        if (gatt != null) {
            gatt.disconnect();
        }
    }

    public void write(BluetoothGattCharacteristic characteristic, byte[] value, StateListener listener) {
        enqueue(g -> {
            pending.put(characteristic.getUuid(), listener);
            characteristic.setValue(value);
            return g.writeCharacteristic(characteristic);
        }, () -> listener.onClose());
    }

    /** Writes one byte (UINT8). */
    public void writeValue(BluetoothGattCharacteristic characteristic, int value) {
        enqueue(g -> {
            characteristic.setValue(value, BluetoothGattCharacteristic.FORMAT_UINT8, 0);
            return g.writeCharacteristic(characteristic);
        }, null);
    }

    public void read(BluetoothGattCharacteristic characteristic, ResponseListener listener) {
        enqueue(g -> {
            pending.put(characteristic.getUuid(), listener);
            return g.readCharacteristic(characteristic);
        }, null);
    }

    public void enableNotify(BluetoothGattCharacteristic characteristic, DataTransferListener listener) {
        enqueue(g -> {
            BluetoothGattDescriptor config = characteristic.getDescriptor(CLIENT_CONFIG);
            if (!g.setCharacteristicNotification(characteristic, true) || config == null) {
                return false;
            }
            notifying.put(characteristic.getUuid(), listener);
            boolean indicate = (characteristic.getProperties() & BluetoothGattCharacteristic.PROPERTY_NOTIFY) == 0;
            config.setValue(indicate ? BluetoothGattDescriptor.ENABLE_INDICATION_VALUE
                    : BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE);
            return g.writeDescriptor(config);
        }, null);
    }

    public void disableNotify(BluetoothGattCharacteristic characteristic) {
        enqueue(g -> {
            BluetoothGattDescriptor config = characteristic.getDescriptor(CLIENT_CONFIG);
            g.setCharacteristicNotification(characteristic, false);
            if (config == null) {
                return false;
            }
            config.setValue(BluetoothGattDescriptor.DISABLE_NOTIFICATION_VALUE);
            return g.writeDescriptor(config);
        }, null);
        DataTransferListener listener = notifying.remove(characteristic.getUuid());
        if (listener != null) {
            listener.onEnd();
        }
    }

    private void enqueue(Operation operation, Runnable onFailure) {
        synchronized (operations) {
            operations.add(g -> {
                if (operation.start(g)) {
                    return true;
                }
                if (onFailure != null) {
                    onFailure.run();
                }
                return false;
            });
        }
        next();
    }

    private void next() {
        while (true) {
            Operation operation;
            BluetoothGatt g;
            synchronized (operations) {
                if (busy || !connected || gatt == null || operations.isEmpty()) {
                    return;
                }
                operation = operations.poll();
                g = gatt;
                busy = true;
            }
            if (operation.start(g)) {
                return;
            }
            complete();
        }
    }

    private void complete() {
        synchronized (operations) {
            busy = false;
        }
        next();
    }

    private final BluetoothGattCallback gattCallback = new BluetoothGattCallback() {
        @Override
        public void onConnectionStateChange(BluetoothGatt g, int status, int newState) {
            if (newState == BluetoothProfile.STATE_CONNECTED) {
                connected = true;
                if (!g.requestMtu(MTU)) {
                    g.discoverServices();
                }
            } else if (newState == BluetoothProfile.STATE_DISCONNECTED) {
                connected = false;
                synchronized (operations) {
                    operations.clear();
                    busy = false;
                }
                for (DataTransferListener listener : notifying.values()) {
                    listener.onEnd();
                }
                notifying.clear();
                pending.clear();
                if (callback != null) {
                    callback.onDisconnected(g.getDevice().getAddress(), manual, newState);
                }
                g.close();
                gatt = null;
            }
        }

        @Override
        public void onMtuChanged(BluetoothGatt g, int mtu, int status) {
            g.discoverServices();
        }

        @Override
        public void onServicesDiscovered(BluetoothGatt g, int status) {
            if (callback != null) {
                callback.onServicesDiscovered(g.getDevice().getAddress(), g.getServices());
            }
            next();
        }

        @Override
        public void onDescriptorWrite(BluetoothGatt g, BluetoothGattDescriptor descriptor, int status) {
            DataTransferListener listener = notifying.get(descriptor.getCharacteristic().getUuid());
            byte[] value = descriptor.getValue();
            if (listener != null && status == BluetoothGatt.GATT_SUCCESS && value != null && value[0] != 0) {
                listener.onStart();
            }
            complete();
        }

        @Override
        public void onCharacteristicWrite(BluetoothGatt g, BluetoothGattCharacteristic characteristic, int status) {
            Object listener = pending.remove(characteristic.getUuid());
            if (listener instanceof StateListener) {
                if (status == BluetoothGatt.GATT_SUCCESS) {
                    ((StateListener) listener).onOpen();
                } else {
                    ((StateListener) listener).onClose();
                }
            }
            complete();
        }

        @Override
        public void onCharacteristicRead(BluetoothGatt g, BluetoothGattCharacteristic characteristic, int status) {
            Object listener = pending.remove(characteristic.getUuid());
            if (listener instanceof ResponseListener && status == BluetoothGatt.GATT_SUCCESS) {
                ((ResponseListener) listener).onReceive(characteristic.getValue());
                ((ResponseListener) listener).onComplete();
            }
            complete();
        }

        @Override
        public void onCharacteristicChanged(BluetoothGatt g, BluetoothGattCharacteristic characteristic) {
            DataTransferListener listener = notifying.get(characteristic.getUuid());
            if (listener != null) {
                listener.onData(characteristic.getValue());
            }
        }
    };
}
