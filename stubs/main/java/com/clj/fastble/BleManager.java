/*
 * Stand-in for FastBle's BleManager (com.clj.fastble, not served), on the Android BLE API: scans with
 * BluetoothLeScanner, connects with connectGatt, turns notifications and indications on through the CCCD,
 * writes characteristics, one GATT operation at a time per device.
 */
package com.clj.fastble;

import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothProfile;
import android.bluetooth.le.BluetoothLeScanner;
import android.bluetooth.le.ScanCallback;
import android.bluetooth.le.ScanResult;
import android.os.Handler;
import android.os.Looper;

import com.clj.fastble.callback.BleGattCallback;
import com.clj.fastble.callback.BleIndicateCallback;
import com.clj.fastble.callback.BleNotifyCallback;
import com.clj.fastble.callback.BleScanCallback;
import com.clj.fastble.callback.BleWriteCallback;
import com.clj.fastble.data.BleDevice;
import com.clj.fastble.data.BleScanState;
import com.clj.fastble.exception.BleException;
import com.clj.fastble.scan.BleScanRuleConfig;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Queue;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

public class BleManager {
    private static final UUID CCCD = UUID.fromString("00002902-0000-1000-8000-00805f9b34fb");
    private static final BleManager INSTANCE = new BleManager();

    private final Handler handler = new Handler(Looper.getMainLooper());
    private final Map<String, Link> links = new ConcurrentHashMap<>();
    private Application application;
    private BleScanRuleConfig scanRule = new BleScanRuleConfig.Builder().build();
    private BleScanState scanState = BleScanState.STATE_IDLE;
    private ScanCallback scanCallback;
    private BleScanCallback scanListener;
    private final List<BleDevice> found = new ArrayList<>();
    private final Runnable scanTimeout = this::cancelScan;

    public static BleManager getInstance() {
        return INSTANCE;
    }

    public void init(Application application) {
        this.application = application;
    }

    public void initScanRule(BleScanRuleConfig config) {
        scanRule = config;
    }

    public BleScanState getScanSate() {
        return scanState;
    }

    public synchronized void scan(final BleScanCallback callback) {
        BluetoothLeScanner scanner = BluetoothAdapter.getDefaultAdapter().getBluetoothLeScanner();
        if (scanner == null || scanState == BleScanState.STATE_SCANNING) {
            callback.onScanStarted(false);
            return;
        }
        found.clear();
        scanListener = callback;
        scanCallback = new ScanCallback() {
            @Override
            public void onScanResult(int callbackType, ScanResult result) {
                BleDevice device = new BleDevice(result.getDevice(), result.getRssi(),
                        result.getScanRecord() == null ? new byte[0] : result.getScanRecord().getBytes());
                synchronized (BleManager.this) {
                    found.add(device);
                }
                // Every advertisement is added and reported, so the same device can reach
                // onScanning many times and appear more than once in the finished list; FastBle
                // reports each device to onScanning only once per scan.
                callback.onScanning(device);
            }

            @Override
            public void onScanFailed(int errorCode) {
                cancelScan();
            }
        };
        scanState = BleScanState.STATE_SCANNING;
        scanner.startScan(scanCallback);
        callback.onScanStarted(true);
        if (scanRule.getScanTimeOut() > 0) {
            handler.postDelayed(scanTimeout, scanRule.getScanTimeOut());
        }
    }

    public synchronized void cancelScan() {
        if (scanState != BleScanState.STATE_SCANNING) {
            return;
        }
        handler.removeCallbacks(scanTimeout);
        BluetoothLeScanner scanner = BluetoothAdapter.getDefaultAdapter().getBluetoothLeScanner();
        if (scanner != null) {
            scanner.stopScan(scanCallback);
        }
        scanState = BleScanState.STATE_IDLE;
        scanListener.onScanFinished(new ArrayList<>(found));
    }

    public BluetoothGatt connect(String mac, BleGattCallback callback) {
        BluetoothDevice device = BluetoothAdapter.getDefaultAdapter().getRemoteDevice(mac);
        Link link = new Link(new BleDevice(device, 0, new byte[0]), callback);
        links.put(mac, link);
        callback.onStartConnect();
        link.gatt = device.connectGatt(application, scanRule.isAutoConnect(), link);
        return link.gatt;
    }

    public void notify(BleDevice device, String service, String characteristic, BleNotifyCallback callback) {
        subscribe(device, service, characteristic, BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE, callback, null);
    }

    public void indicate(BleDevice device, String service, String characteristic, BleIndicateCallback callback) {
        subscribe(device, service, characteristic, BluetoothGattDescriptor.ENABLE_INDICATION_VALUE, null, callback);
    }

    private void subscribe(BleDevice device, String service, String characteristic, byte[] value,
                           BleNotifyCallback notify, BleIndicateCallback indicate) {
        Link link = device == null ? null : links.get(device.getMac());
        BluetoothGattCharacteristic target = link == null ? null : link.find(service, characteristic);
        if (target == null || target.getDescriptor(CCCD) == null) {
            BleException error = new BleException(101, "characteristic not found: " + characteristic);
            if (notify != null) notify.onNotifyFailure(error); else indicate.onIndicateFailure(error);
            return;
        }
        link.subscribers.put(target.getUuid(), data -> {
            if (notify != null) notify.onCharacteristicChanged(data); else indicate.onCharacteristicChanged(data);
        });
        link.enqueue(gatt -> {
            gatt.setCharacteristicNotification(target, true);
            BluetoothGattDescriptor config = target.getDescriptor(CCCD);
            config.setValue(value);
            link.pendingDescriptor = () -> {
                if (notify != null) notify.onNotifySuccess(); else indicate.onIndicateSuccess();
            };
            return gatt.writeDescriptor(config);
        });
    }

    public void write(BleDevice device, String service, String characteristic, byte[] data, BleWriteCallback callback) {
        Link link = device == null ? null : links.get(device.getMac());
        BluetoothGattCharacteristic target = link == null ? null : link.find(service, characteristic);
        if (target == null) {
            callback.onWriteFailure(new BleException(101, "characteristic not found: " + characteristic));
            return;
        }
        link.enqueue(gatt -> {
            link.pendingWrite = callback;
            target.setValue(data);
            return gatt.writeCharacteristic(target);
        });
    }

    public void disconnect(BleDevice device) {
        Link link = device == null ? null : links.get(device.getMac());
        if (link != null && link.gatt != null) {
            link.active = true;
            link.gatt.disconnect();
        }
    }

    public void disconnectAllDevice() {
        for (Link link : links.values()) {
            disconnect(link.device);
        }
    }

    private interface Operation {
        boolean start(BluetoothGatt gatt);
    }

    private interface Subscriber {
        void onData(byte[] data);
    }

    /** One device's connection, its subscriptions and its queue of GATT operations. */
    private class Link extends BluetoothGattCallback {
        final BleDevice device;
        final BleGattCallback callback;
        final Map<UUID, Subscriber> subscribers = new ConcurrentHashMap<>();
        final Queue<Operation> operations = new ArrayDeque<>();
        volatile BluetoothGatt gatt;
        boolean connected;
        boolean busy;
        boolean active;
        Runnable pendingDescriptor;
        BleWriteCallback pendingWrite;

        Link(BleDevice device, BleGattCallback callback) {
            this.device = device;
            this.callback = callback;
        }

        BluetoothGattCharacteristic find(String service, String characteristic) {
            if (gatt == null || gatt.getService(UUID.fromString(service)) == null) {
                return null;
            }
            return gatt.getService(UUID.fromString(service)).getCharacteristic(UUID.fromString(characteristic));
        }

        void enqueue(Operation operation) {
            synchronized (this) {
                operations.add(operation);
            }
            next();
        }

        /**
         * There is no operate timeout in this stub, so an operation whose GATT callback never
         * arrives keeps busy set and blocks the queue until the link disconnects; FastBle fails
         * such an operation after its operate timeout.
         */
        void next() {
            while (true) {
                Operation operation;
                synchronized (this) {
                    if (busy || gatt == null || operations.isEmpty()) {
                        return;
                    }
                    operation = operations.poll();
                    busy = true;
                }
                if (operation.start(gatt)) {
                    return;
                }
                synchronized (this) {
                    busy = false;
                }
            }
        }

        void complete() {
            synchronized (this) {
                busy = false;
            }
            next();
        }

        @Override
        public void onConnectionStateChange(BluetoothGatt g, int status, int newState) {
            if (newState == BluetoothProfile.STATE_CONNECTED) {
                g.discoverServices();
            } else if (newState == BluetoothProfile.STATE_DISCONNECTED) {
                synchronized (this) {
                    operations.clear();
                    busy = false;
                }
                g.close();
                gatt = null;
                if (connected) {
                    connected = false;
                    callback.onDisConnected(active, device, g, status);
                } else {
                    callback.onConnectFail(device, new BleException(status, "connection failed"));
                }
            }
        }

        @Override
        public void onServicesDiscovered(BluetoothGatt g, int status) {
            connected = true;
            // The platform calls BluetoothGattCallback on a binder thread, so onConnectSuccess,
            // onConnectFail and onDisConnected run there in this stub, unlike FastBle, which
            // delivers its connection callbacks on the main thread.
            callback.onConnectSuccess(device, g, status);
        }

        @Override
        public void onDescriptorWrite(BluetoothGatt g, BluetoothGattDescriptor descriptor, int status) {
            Runnable done = pendingDescriptor;
            pendingDescriptor = null;
            if (done != null && status == BluetoothGatt.GATT_SUCCESS) {
                done.run();
            }
            complete();
        }

        @Override
        public void onCharacteristicWrite(BluetoothGatt g, BluetoothGattCharacteristic characteristic, int status) {
            BleWriteCallback done = pendingWrite;
            pendingWrite = null;
            if (done != null) {
                if (status == BluetoothGatt.GATT_SUCCESS) {
                    // This stub always reports one packet of one, carrying the whole array from a
                    // single characteristic write. FastBle's default write splits data longer than
                    // 20 bytes into 20-byte packets and calls onWriteSuccess once per packet, with
                    // that packet's index and the total count.
                    done.onWriteSuccess(1, 1, characteristic.getValue());
                } else {
                    done.onWriteFailure(new BleException(status, "write failed"));
                }
            }
            complete();
        }

        @Override
        public void onCharacteristicChanged(BluetoothGatt g, BluetoothGattCharacteristic characteristic) {
            Subscriber subscriber = subscribers.get(characteristic.getUuid());
            if (subscriber != null) {
                subscriber.onData(characteristic.getValue());
            }
        }
    }
}
