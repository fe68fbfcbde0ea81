/*
 * Drives one BLE device through the FastBle BleManager singleton on behalf of a protocol subclass.
 * startConnect stores the device and connects by MAC; on success, state 2 is reported and a
 * background thread waits one second, subscribes to the first notify and indicate characteristics,
 * waits 300 ms and calls onReady. Incoming characteristic bytes go through the subclass's
 * parseNotification and reach the BleEventListener taken from the ConnectManager, and successful
 * writes are reported as steps. The connected BleDevice, the service UUID chosen in
 * enableNotification, the connecting flag and the last recorded state are shared by these
 * callbacks.
 */
package com.dortano.multicriteriasdk.ble;

import android.bluetooth.BluetoothGatt;

import com.clj.fastble.BleManager;
import com.clj.fastble.callback.BleGattCallback;
import com.clj.fastble.callback.BleIndicateCallback;
import com.clj.fastble.callback.BleNotifyCallback;
import com.clj.fastble.callback.BleWriteCallback;
import com.clj.fastble.data.BleDevice;
import com.clj.fastble.exception.BleException;
import com.dortano.multicriteriasdk.bean.DeviceDetectionData;
import com.dortano.multicriteriasdk.entity.BoothDeviceConnectState;
import com.dortano.multicriteriasdk.entity.SNDevice;
import com.dortano.multicriteriasdk.utils.HexUtils;
import com.dortano.multicriteriasdk.utils.LogUtils2;

import java.util.UUID;

/**
 * 基础的设备，大多数设备的连接就是enableNotification；enableIndicator
 * 这些完全由BleProtocol掌控，ProtocolFactory 创建BleProtocol
 */
public abstract class BaseBleDevice implements BleProtocol {
    private final String TAG = BaseBleDevice.class.getSimpleName();
    protected ConnectManager session;
    protected BleEventListener listener;
    private BleDevice bleDevice;
    /**
     * Last state recorded by notifyStateChange. It starts at 0 and is only ever set to 0 or 2, so
     * other state values are reported but never remembered.
     */
    private BoothDeviceConnectState connectState = new BoothDeviceConnectState(0);
    /**
     * Set when a connection starts and cleared only on connect failure or on the disconnect
     * callback. It stays true while connected, so startConnect is ignored until the link drops.
     */
    private boolean connecting = false;
    protected SNDevice device;
    /**
     * Filled from the first service UUID in enableNotification; writeBytes, writeStep and
     * enableIndicator address whatever value is stored here, which is empty before that runs.
     */
    private String serviceUuid = "";

    public BaseBleDevice(ConnectManager connectManager) {
        session = connectManager;
        // With a null ConnectManager the listener stays null, and every notify method drops its
        // event.
        if (session != null) {
            this.listener = session.getCallback();
        }
    }

    /**
     * 获取广播出数据和状态,不是所有设备都可以用这个的解析
     *
     * @param data 广播数据
     */
    public DeviceDetectionData decodeData(byte[] data) {
        // The base version always returns null; subclasses that can read advertisement data
        // override it.
        return null;
    }

    /**
     * 开启通知监听
     */
    public void enableNotification() {
        LogUtils2.log(TAG, "enableNotification: ");
        final UUID[] notifyUuids = getNotifyUuids();
        final UUID[] serviceUuids = getServiceUuids();
        // Both arrays must be non-empty and only element 0 of each is used; returning early also
        // leaves serviceUuid unchanged.
        if (notifyUuids == null || notifyUuids.length == 0) {
            return;
        }
        if (serviceUuids == null || serviceUuids.length == 0) {
            return;
        }
        serviceUuid = serviceUuids[0].toString();
        BleManager.getInstance().notify(bleDevice, serviceUuid, notifyUuids[0].toString(), new BleNotifyCallback() {
            @Override
            public void onNotifySuccess() {

            }

            @Override
            public void onNotifyFailure(BleException exception) {

            }

            @Override
            public void onCharacteristicChanged(byte[] data) {
                LogUtils2.log(TAG, "enableNotification: data");
                // Data is tagged as type 1 (continuous) and parsed with a null characteristic
                // UUID; a null parse result is dropped in notifyData.
                notifyData(device, new BleDataType(1), parseNotification(null, data));
            }
        });

    }


    /**
     * 开始连接
     *
     * @param device 设备
     */
    @Override
    public void startConnect(SNDevice device) {
        LogUtils2.log(TAG, "connectThenStart: ");
        // A call while connecting or connected is ignored, and the new device is not stored
        // either.
        if (connecting) {
            LogUtils2.log(TAG, "connectThenStart: 连接未断开");
            return;
        }
        setDevice(device);
        initConnection();
    }

    /**
     * 准备就绪
     */
    protected void onReady() {

    }

    /**
     * Re-reads the listener from the session before each delivery, so a callback replaced in the
     * ConnectManager takes effect on the next event.
     */
    protected void notifyData(SNDevice device, BleDataType type, Object data) {
        if (resolveListener() != null) {
            if (data == null) {
                return;
            }
            listener.onData(device, type, data);
        }
    }


    protected void notifyStep(SNDevice device, BleStep step) {
        if (resolveListener() != null) {
            listener.onStep(device, step);
        }
    }


    protected void notifyStateChange(SNDevice device, BoothDeviceConnectState state) {

        // Same state as last recorded, so nothing is reported; this hides duplicate disconnects
        // from disconnect and onDisConnected.
        if (connectState.getState() == state.getState()) {
            return;
        }

        LogUtils2.log(TAG, "notifyDeviceStateChange-----------state===" + state.toString());
        LogUtils2.log(TAG, "notifyDeviceStateChange-----------preState===" + connectState.toString());

        if (resolveListener() != null) {
            listener.onStateChange(device, state);
            // Only 0 and 2 are recorded. Example: after 2 then 1, the stored state is still 2, so
            // a later 2 is suppressed while a later 1 is delivered again. Without a resolved
            // listener nothing is recorded, so the same change is reported again once a listener
            // appears.
            if (state.getState() == 2 || state.getState() == 0) {
                connectState = state;
            }

        }
    }

    /**
     * 向指定 UUID 写入一串数据
     *
     * @param targetUUID 目标 UUID
     * @param bytes      要写入的内容
     */
    public void writeBytes(UUID targetUUID, byte[] bytes) {
        // Neither write callback does anything, so callers get no success or failure result.
        BleManager.getInstance().write(
                bleDevice,
                serviceUuid,
                targetUUID.toString(),
                bytes,
                new BleWriteCallback() {

                    @Override
                    public void onWriteSuccess(int current, int total, byte[] justWrite) {

                    }

                    @Override
                    public void onWriteFailure(BleException exception) {

                    }
                });
    }

    /**
     * On a successful write, a new BleStep with action "Step <action> complete" carrying the
     * original rawData and data goes to the listener; a failed write reports no step.
     */
    public void writeStep(final UUID targetUUID, final byte[] bytes, int stepTimeoutSeconds, final BleStep step) {

        LogUtils2.log(TAG, "writeCharacteristic: " + HexUtils.toHexString(bytes));

        BleManager.getInstance().write(
                bleDevice,
                serviceUuid,
                targetUUID.toString(),
                bytes,
                new BleWriteCallback() {

                    @Override
                    public void onWriteSuccess(int current, int total, byte[] justWrite) {
                        notifyStep(device, new BleStep("Step " + step.action + " complete", step.rawData, step.data));
                    }

                    @Override
                    public void onWriteFailure(BleException exception) {

                    }
                });
    }

    public void enableIndicator() {
        LogUtils2.log(TAG, "enableIndicator: ");
        // Unlike enableNotification, only the indicate UUIDs are checked, and the service UUID
        // comes from the last enableNotification call.
        final UUID[] uuids = getIndicateUuids();
        if (uuids == null || uuids.length == 0) {
            return;
        }
        BleManager.getInstance().indicate(bleDevice, serviceUuid, uuids[0].toString(), new BleIndicateCallback() {
            @Override
            public void onIndicateSuccess() {

            }

            @Override
            public void onIndicateFailure(BleException exception) {

            }

            @Override
            public void onCharacteristicChanged(byte[] data) {
                notifyData(device, new BleDataType(1), parseNotification(null, data));
            }
        });
    }


    private void connectGatt() {
        LogUtils2.log(TAG, "setupConnection: ");

        connecting = true;

        // Connects by MAC address; the BleDevice handle needed for notify, indicate, write and
        // disconnect is only known once onConnectSuccess runs.
        BleManager.getInstance().connect(device.getMac(), new BleGattCallback() {
            @Override
            public void onStartConnect() {

            }

            @Override
            public void onConnectFail(BleDevice bleDevice, BleException exception) {
                connecting = false;

            }

            @Override
            public void onConnectSuccess(final BleDevice bleDevice, BluetoothGatt gatt, int status) {
                BaseBleDevice.this.bleDevice = bleDevice;
                notifyStateChange(device, new BoothDeviceConnectState(2));
                // The delays run on a new thread so the GATT callback returns at once; onReady
                // therefore runs on that thread, about 1.3 s after the connection succeeds.
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        // 连接后稍候开启通知和指示，再通知就绪
                        try {
                            Thread.sleep(1000);
                            enableNotification();
                            enableIndicator();
                            Thread.sleep(300);
                            onReady();
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                    }
                }).start();
            }

            @Override
            public void onDisConnected(boolean isActiveDisConnected, BleDevice device, BluetoothGatt gatt, int status) {
                // Uses the outer SNDevice because the parameter named device here is FastBle's
                // BleDevice, which shadows the field.
                notifyStateChange(BaseBleDevice.this.device, new BoothDeviceConnectState(0));
                connecting = false;

            }
        });
    }

    private void initConnection() {
        LogUtils2.log(TAG, "initAdapter: ");
        connectGatt();
    }

    private BleEventListener resolveListener() {
        if (session != null) {
            // Caches the session's current callback in the listener field on every call.
            return listener = session.getCallback();
        }
        return null;
    }

    public void setDevice(SNDevice device) {
        this.device = device;
    }

    /**
     * 主动调用断开设备
     */
    @Override
    public void disconnect() {
        LogUtils2.log(TAG, "disconnect: ");
        BleManager.getInstance().disconnect(bleDevice);
        // State 0 is reported right away, without waiting for the disconnect callback.
        notifyStateChange(device, new BoothDeviceConnectState(0));
    }

    /**
     * 关闭协议库
     */
    @Override
    public void close() {
        // Closing does nothing beyond disconnecting.
        disconnect();
    }

}
