/*
 * Acts as the single shared entry point that owns the Android Bluetooth adapter and LE scanner,
 * one BleConnection and one AudioProcessor. init() must run first. connect() then routes discovery
 * results to connectionCallback, which records the needed characteristics by UUID, tells every
 * ConnectionListener, arms a 15-second timeout message and enables notifications through
 * NotifyCallback. Calls that depend on a characteristic do nothing until discovery has found it.
 * subscribeAudio() creates a fresh single-thread executor and restarts the processor at each
 * stream start, so packets are processed on that thread in arrival order.
 */
package com.kl.minttisdk.ble;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothManager;
import android.bluetooth.le.BluetoothLeScanner;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import androidx.annotation.NonNull;

import com.kl.minttisdk.algo.AudioProcessor;
import com.kl.minttisdk.bean.EchoMode;
import com.kl.minttisdk.ble.callback.BatteryListener;
import com.kl.minttisdk.ble.callback.ConnectionListener;
import com.kl.minttisdk.ble.callback.DataTransferListener;
import com.kl.minttisdk.ble.callback.DeviceListener;
import com.kl.minttisdk.ble.callback.EchoModeListener;
import com.kl.minttisdk.ble.callback.PacketLossListener;
import com.kl.minttisdk.ble.callback.PressListener;
import com.kl.minttisdk.ble.callback.ResponseListener;
import com.kl.minttisdk.ble.callback.SensorDataListener;
import com.kl.minttisdk.ble.callback.StateListener;
import com.kl.minttisdk.utils.LogUtils;

import sdk.internal.core.ble.BleConnection;
import sdk.internal.core.ble.NotifyCallback;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class BleManager2 {

    public Context context;

    /**
     * May stay null when the system has no Bluetooth manager or adapter; the scan calls check it
     * before use.
     */
    public BluetoothAdapter adapter;

    public BluetoothLeScanner leScanner;

    /**
     * Filled in by onServicesDiscovered; each stays null until discovery finds its UUID.
     */
    public BluetoothGattCharacteristic audioCharacteristic;
    public BluetoothGattCharacteristic notifyCharacteristic;

    public BluetoothGattCharacteristic heartRateCharacteristic;

    public BluetoothGattCharacteristic modeCharacteristic;
    public BluetoothGattCharacteristic controlCharacteristic;
    public BluetoothGattCharacteristic batteryCharacteristic;
    /**
     * Runs AudioProcessor.process on one thread and is replaced at each audio stream start, so
     * packets are handled one at a time in order.
     */
    public ExecutorService executor;

    public BleConnection connection;
    public final List<ConnectionListener> listeners = new ArrayList<>();

    public AudioProcessor audioProcessor = new AudioProcessor();

    /**
     * Private; the instance comes from ManagerHolder and is created when that class is first
     * initialised.
     */
    private BleManager2() {

    }

    public static BleManager2 getInstance() {
        return ManagerHolder.INSTANCE;
    }

    public static class ManagerHolder {
        public static final BleManager2 INSTANCE = new BleManager2();
    }

    /**
     * connect() and disconnect() need the adapter and connection set here, and the scanner found
     * here is also handed to BleScanner.
     */
    public final void init(@NonNull Context context) {
        this.context = context;

        BluetoothManager manager = (BluetoothManager) context.getSystemService(Context.BLUETOOTH_SERVICE);
        if (manager != null) {
            this.adapter = manager.getAdapter();
            if (adapter != null) {
                this.leScanner = adapter.getBluetoothLeScanner();
            }
            this.connection = new BleConnection(context);


            BleScanner.getInstance().setLeScanner(this.leScanner);
        }
    }

    /**
     * Writes the mode's code as a single byte. Nothing happens before the mode characteristic is
     * discovered, and the write result is only logged.
     */
    public void setEchoMode(EchoMode mode) {
        if (modeCharacteristic != null) {
            connection.write(modeCharacteristic, new byte[]{(byte) (mode.getMode())}, new StateListener() {
                @Override
                public void onOpen() {
                    LogUtils.d("BleManager", "onWriteSuccess:" + mode.name());
                }

                @Override
                public void onClose() {
                    LogUtils.d("BleManager", "onWriteFailed:" + mode.name());
                }
            });
        }
    }

    /**
     * Wraps the listener so each heart rate is also written back to the device when its heart rate
     * characteristic exists. A null listener leaves the previous wrapper in place.
     */
    public void setHeartRateListener(final SensorDataListener listener) {
        if (listener != null) {
            audioProcessor.setHeartRateListener(new SensorDataListener() {
                @Override
                public void onHeartRate(int heartRate) {
                    listener.onHeartRate(heartRate);
                    if (heartRateCharacteristic != null) {
                        connection.writeValue(heartRateCharacteristic, heartRate);
                    }
                }

                @Override
                public void onMicData(short[] data) {
                    listener.onMicData(data);
                }

                @Override
                public void onSpkData(short[] data) {
                    listener.onSpkData(data);
                }

                @Override
                public void onProcessData(short[] data) {
                    listener.onProcessData(data);
                }
            });
        }
    }
    public void setPacketLossListener(PacketLossListener packetLossListener){
        audioProcessor.setPacketLossListener(packetLossListener);
    }
    public final void addListener(@NonNull ConnectionListener listener) {
        // Adding the same listener twice keeps one entry, so it is notified once per event.
        if (!listeners.contains(listener)) listeners.add(listener);
    }


    public final void startScan(DeviceListener listener) {
        // Fetches the scanner again if it was unavailable at init; without one the call does
        // nothing.
        if (leScanner == null && adapter != null) {
            this.leScanner = adapter.getBluetoothLeScanner();
            BleScanner.getInstance().setLeScanner(this.leScanner);

        }
        if (leScanner != null) {
            BleScanner.getInstance().startScan(listener);
        }
    }

    public void subscribeBattery(final BatteryListener listener) {
        if (batteryCharacteristic != null) {
            this.connection.enableNotify(batteryCharacteristic, new DataTransferListener() {
                @Override
                public void onStart() {

                }

                @Override
                public void onData(byte[] data) {
                    if (listener != null) {
                        // Reports only the first byte of each battery notification.
                        listener.onBattery(data[0]);
                    }
                }

                @Override
                public void onEnd() {

                }


            });
        }

    }

    public void setDataCallback(PressListener dataCallback) {
        audioProcessor.setDataCallback(dataCallback);
    }

    public void subscribeMode(final EchoModeListener listener) {
        if (modeCharacteristic != null) {
            this.connection.enableNotify(modeCharacteristic, new DataTransferListener() {
                @Override
                public void onStart() {

                }

                @Override
                public void onData(byte[] data) {
                    if (listener != null) {
                        // Codes other than the two modes are ignored apart from the log. A match
                        // also switches the processor, so engine processing follows the device's
                        // mode.
                        if (data[0] == EchoMode.MODE_BELL_ECHO.getMode()) {
                            listener.onModeSwitch(EchoMode.MODE_BELL_ECHO);
                            audioProcessor.setEchoMode(EchoMode.MODE_BELL_ECHO);
                        } else if (data[0] == EchoMode.MODE_DIAPHRAGM_ECHO.getMode()) {
                            listener.onModeSwitch(EchoMode.MODE_DIAPHRAGM_ECHO);
                            audioProcessor.setEchoMode(EchoMode.MODE_DIAPHRAGM_ECHO);
                        }
                    }
                    LogUtils.d("BleManager", "onCharacteristicChanged:" + data[0]);
                }

                @Override
                public void onEnd() {

                }
            });
        }

    }

    /**
     * Runs on the main looper. Message 0, posted 15 seconds after service discovery, calls
     * onUpdateParamsFail on every listener when it is handled.
     */
    public final Handler handler = new Handler(Looper.getMainLooper()){
        @Override
        public void handleMessage(@NonNull Message msg) {

            if(msg.what == 0){
                for (ConnectionListener l : listeners) {
                    l.onUpdateParamsFail();
                }
            }

        }
    };


    public final BleConnection.ConnectionCallback connectionCallback = new BleConnection.ConnectionCallback() {
        @Override
        public void onServicesDiscovered(String mac, @NonNull List<BluetoothGattService> gattServices) {
            // Matches each characteristic by its full UUID string; a repeated UUID overwrites the
            // earlier match.
            for (BluetoothGattService gattService : gattServices) {
                List<BluetoothGattCharacteristic> gattCharacteristics = gattService.getCharacteristics();
                for (BluetoothGattCharacteristic gattCharacteristic : gattCharacteristics) {
                    if (gattCharacteristic.getUuid().toString().equals("00000003-0000-1000-8000-00805f9b34fb")) {
                        BleManager2.this.audioCharacteristic = gattCharacteristic;
                    }
                    else if (gattCharacteristic.getUuid().toString().equals("00000004-0000-1000-8000-00805f9b34fb")) {
                        BleManager2.this.notifyCharacteristic = gattCharacteristic;
                    }
                    else if (gattCharacteristic.getUuid().toString().equals("00000005-0000-1000-8000-00805f9b34fb")) {
                        BleManager2.this.heartRateCharacteristic = gattCharacteristic;
                    } else if (gattCharacteristic.getUuid().toString().equals("00000008-0000-1000-8000-00805f9b34fb")) {
                        BleManager2.this.modeCharacteristic = gattCharacteristic;
                    } else if (gattCharacteristic.getUuid().toString().equals("00000007-0000-1000-8000-00805f9b34fb")) {
                        BleManager2.this.controlCharacteristic = gattCharacteristic;
                    } else if (gattCharacteristic.getUuid().toString().equals("00002a19-0000-1000-8000-00805f9b34fb")) {
                        BleManager2.this.batteryCharacteristic = gattCharacteristic;
                    }

                }
            }
            // Listeners are told of success first, and the 15-second message is armed before
            // notifications on notifyCharacteristic are enabled.
            for(ConnectionListener l:listeners){
                l.onConnectSuccess(mac);
            }
            handler.sendEmptyMessageDelayed(0,15 * 1000);
            if (notifyCharacteristic != null) {
                // NotifyCallback receives this manager, which gives it access to the fields and
                // listeners here.
                connection.enableNotify(notifyCharacteristic, new NotifyCallback(BleManager2.this));
            }
        }

        @Override
        public void onConnecting(String mac) {

        }

        @Override
        public void onDisconnected(String mac, boolean isManual, int connectionState) {
            LogUtils.d("BleManager", "onDisconnected: " + isManual);
            // The processor is stopped before listeners hear of the disconnect, so its frame task
            // is flagged off first.
            audioProcessor.stop();
            for(ConnectionListener l:listeners){
                l.onDisConnected(mac,isManual,connectionState);
            }
        }
    };

    public final void connect(@NonNull String mac) {
        // Needs init() to have set adapter and connection. The device and callback are set before
        // connect() so that discovery results reach connectionCallback.
        BluetoothDevice device = adapter.getRemoteDevice(mac);
        if (device != null) {
            this.connection.device = device;
            this.connection.callback = connectionCallback;
            this.connection.connect();
        }
    }

    /**
     * Returns false until init() creates a connection; after that it reports the connection's own
     * flag.
     */
    public final boolean isConnected() {
        if (connection != null) {
            return connection.connected;
        }
        return false;
    }

    public final void disconnect() {
        // Requires init() to have created the connection.
        this.connection.disconnect();
    }


    public void subscribeAudio() {
        if (audioCharacteristic != null) {
            connection.enableNotify(audioCharacteristic, new DataTransferListener() {
                @Override
                public void onStart() {
                    // Each stream start replaces the executor; shutdown still lets packets already
                    // queued on the old one run. start() then resets sequence tracking and the
                    // echo buffers.
                    if (executor != null) executor.shutdown();
                    executor = Executors.newSingleThreadExecutor();
                    audioProcessor.start();
                }

                @Override
                public void onData(byte[] data) {
                    try {
                        // Packets are dropped while the engine is not ready. Exceptions are caught
                        // so that one bad packet does not escape the notification callback.
                        if (data != null && audioProcessor.isReady()) {
                            processData(data);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                @Override
                public void onEnd() {

                }
            });
        }
    }

    public final void processData(final byte[] data) {
        // Packets that arrive before the first stream start or after release are dropped.
        if (data == null || executor == null || executor.isShutdown()) return;
        executor.execute(new Runnable() {
            @Override
            public void run() {
                audioProcessor.process(data);
            }
        });

    }

    public void release() {
        audioProcessor.stop();
        if (executor != null && !executor.isShutdown()) {
            // shutdownNow interrupts the running task. The field is cleared only if the executor
            // has already terminated at this moment; otherwise it stays shut down and processData
            // keeps dropping packets.
            executor.shutdownNow();
            if (executor.isTerminated()) {
                executor = null;
            }
        }
        if (audioCharacteristic != null) {
            connection.disableNotify(audioCharacteristic);
        }
    }

    public void readBattery(final BatteryListener listener) {
        if (batteryCharacteristic != null) {
            this.connection.read(batteryCharacteristic, new ResponseListener() {
                @Override
                public void onComplete() {

                }

                @Override
                public void onReceive(byte[] data) {
                    // A one-shot read that reports only the first byte.
                    LogUtils.d("BleManager", "battery = " + data[0]);
                    if (listener != null) {
                        listener.onBattery(data[0]);
                    }
                }
            });
        }
    }

    public final void stopScan() {
        // Uses the same lazy scanner fetch as startScan.
        if (leScanner == null && adapter != null) {
            this.leScanner = adapter.getBluetoothLeScanner();
            BleScanner.getInstance().setLeScanner(this.leScanner);

        }
        if (leScanner != null) {
            BleScanner.getInstance().stopScan();
        }
    }

    public final void removeListener(@NonNull ConnectionListener listener) {
        // Removing a listener that was never added has no effect.
        this.listeners.remove(listener);
    }

}
