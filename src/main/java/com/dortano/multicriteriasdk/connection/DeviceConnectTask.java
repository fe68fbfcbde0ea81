/*
 * Keeps one device connected over classic Bluetooth serial by polling every two seconds on its
 * executor thread. Each pass either closes the link when a close was requested or, while no live
 * connection exists, bonds the device if needed and then opens an RFCOMM socket. A successful
 * socket is wrapped in a CommandSender and handed to the DeviceHandler, and its byte stream is
 * forwarded to handler.onData. Failures and stream ends clear the connecting flag so that a later
 * pass reconnects, and stop ends the loop and closes the link.
 */
package com.dortano.multicriteriasdk.connection;

import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;
import android.content.Context;
import android.text.TextUtils;

import com.dortano.multicriteriasdk.entity.BoothDeviceConnectState;
import com.dortano.multicriteriasdk.entity.SNDevice;
import com.dortano.multicriteriasdk.msg.SnDeviceReceiver;
import com.dortano.multicriteriasdk.utils.BluetoothReflectUtils;
import com.dortano.multicriteriasdk.utils.LogUtils2;

import java.util.Set;
import java.util.UUID;

public class DeviceConnectTask implements Runnable{
    private static final  String TAG = "b";
    private SNDevice device;
    private DeviceHandler handler;
    private Context context;
    /**
     * The standard Serial Port Profile UUID used for RFCOMM serial links.
     */
    private UUID sppUuid = UUID.fromString("00001101-0000-1000-8000-00805F9B34FB");
    /**
     * Set to true when an attempt begins. The failure, stream-end and disconnect paths set it back
     * to false, which lets the next pass reconnect.
     */
    private Boolean connecting = false;
    private volatile Boolean running = true;
    private io.reactivex.disposables.CompositeDisposable disposables = new io.reactivex.disposables.CompositeDisposable();
    private BluetoothHelper bluetoothHelper;
    private CommandSender socketConnection;
    /**
     * While true, run() only closes the connection each pass instead of connecting.
     */
    private volatile boolean closeRequested = false;
    /**
     * Incremented at the top of every pass, so the first pass sees 2; it paces the bonding
     * requests.
     */
    private int loopCount = 1;

    public DeviceConnectTask(SNDevice device, DeviceHandler handler, Context context) {
        this.device = device;
        this.context = context;
        this.handler = handler;
        bluetoothHelper = new BluetoothHelper(context);
    }

    public boolean isDeviceBonded() {
        // Compares the configured MAC against the bonded addresses with an exact, case-sensitive
        // string comparison.
        Set<BluetoothDevice>  bondedDevices = bluetoothHelper.adapter.getBondedDevices();
        if (bondedDevices.size() > 0){
            for (BluetoothDevice mdevice : bondedDevices){
                if (device.getMac().equals(mdevice.getAddress())){
                    return true;
                }
            }
        }
        return false;
    }

    public void onDisconnected () {
        // Besides broadcasting state 0, clearing connecting makes the next pass try to reconnect.
        connecting = false;
        SnDeviceReceiver.sendConnectState(context,device,new BoothDeviceConnectState(0));
    }

    public void onConnectError(){
        // Lets the handler count the failure; clearing connecting means the next pass retries.
        handler.onFailure();
        connecting = false;
    }

    public void stop() {
        // A pass already under way can still finish; the running checks before the connect and
        // inside the success callback handle that case.
        closeConnection();
        running = false;
        closeRequested = false;
    }

    public void closeConnection () {
        // With no sender yet, only the connect subscriptions are cleared.
        if (socketConnection != null){
            socketConnection.close();
        }
        disposables.clear();
    }

    @Override
    public void run() {
        try {
            while (running) {
                loopCount++;
                // Sleeping first gives every pass a two-second period, which together with the
                // manager's start delay spaces out the connection attempts.
                Thread.sleep(2000);
                // A close request takes priority. Otherwise a connect is attempted when no attempt
                // is in flight, or when the current sender is missing or reports that it is not
                // connected.
                if (closeRequested){
                    closeConnection();
                } else   if (!connecting || socketConnection == null || !socketConnection.connected){
                    //若这个蓝牙地址没有配对则先配对

                    BluetoothDevice remoteDevice = bluetoothHelper.adapter.getRemoteDevice(device.getMac());
                    // The pin may be empty, in which case bonding is started without setting one.
                    String pin = device.getPin();
                    //no bonded
                    if (!isDeviceBonded()){
                        // While bonding is already in progress, this pass does nothing but wait.
                        if (remoteDevice.getBondState() ==  BluetoothDevice.BOND_NONE){
                            //device not bond
                            if (loopCount % 4 == 1) {
                                // Bond requests go out only when loopCount % 4 == 1. Since the
                                // first pass sees 2, that is loopCount 5, 9, 13…, meaning the 4th,
                                // 8th and 12th pass, about every eight seconds.
                                try {
                                    if (TextUtils.isEmpty(pin)) {
                                        BluetoothReflectUtils.createBond(remoteDevice.getClass(), remoteDevice);
                                    } else {
                                        // The pin is set through reflection before createBond, so
                                        // it is in place when pairing begins.
                                        BluetoothReflectUtils.setPin(remoteDevice.getClass(), remoteDevice, pin);
                                        BluetoothReflectUtils.createBond(remoteDevice.getClass(), remoteDevice);
                                    }
                                }catch (Exception e) {
                                    // Reflection failures are only printed, and the next
                                    // qualifying pass tries again.
                                    e.printStackTrace();
                                }
                            }
                        }
                        // An unbonded device never reaches the connect step.
                        continue;
                    }

                    LogUtils2.logWithTag(TAG, "connecting: ------");
                    connecting = true;
                    // Disposes the previous connect subscription before a new one is started.
                    disposables.clear();
                    // stop may have run while the bonding checks were in progress.
                    if (!running){
                        break;
                    }
                    if (bluetoothHelper.isBluetoothEnabled()) {
                        // connectSocket applies no scheduler, so socket.connect blocks this loop
                        // thread until the link succeeds or fails. The connect callbacks below
                        // also run on this thread.
                        disposables.add(bluetoothHelper.connectSocket(remoteDevice, sppUuid)
                                .subscribe(new io.reactivex.functions.Consumer<BluetoothSocket>() {
                                       @Override
                                       public void accept(BluetoothSocket socket) throws Exception {
                                           // Stored before the running check so that stop() can
                                           // close this new socket if the task was stopped while
                                           // connecting.
                                           socketConnection = new CommandSender(socket);
                                           if (!running) {
                                               stop();
                                               return;
                                           }
                                           LogUtils2.logWithTag(TAG, "connected: success------");
                                           if (socketConnection != null) {
                                               handler.onConnected(socketConnection);
                                           }
                                           // The base DeviceHandler always answers false here. For
                                           // handlers that do not override isConnected, every
                                           // connect therefore resets the failure count, sends
                                           // state 2 and starts observing the byte stream.
                                           if (!handler.isConnected()) {
                                               handler.resetFailures();
                                               //send online
                                               SnDeviceReceiver.sendConnectState(context,device,new BoothDeviceConnectState(2));
                                               //成功连接之后
                                               socketConnection.observeByteStream()
                                                       .observeOn(io.reactivex.schedulers.Schedulers.computation())
                                                       .subscribeOn(io.reactivex.schedulers.Schedulers.computation())
                                                       .subscribe(new io.reactivex.functions.Consumer<byte[]>() {
                                                           @Override
                                                           public void accept(byte[] data) {
                                                               LogUtils2.logWithTag(TAG, "observeByteStream---ok---=" + data.toString());
                                                               // Runs on a computation thread, not on the loop
                                                               // thread.
                                                               handler.onData(data);
                                                           }
                                                       }, new io.reactivex.functions.Consumer<Throwable>() {
                                                           @Override
                                                           public void accept(Throwable throwable) {
                                                               LogUtils2.logWithTag(TAG, "observeByteStream---error---=" +
                                                                       throwable.toString());
                                                               // Both branches clear connecting so the loop
                                                               // reconnects; only handlers that do not ask for
                                                               // reconnection also get state 0 broadcast.
                                                               if (handler.needsReconnect()){
                                                                   connecting = false;
                                                                   return;
                                                               } else {
                                                                   onDisconnected();
                                                               }
                                                           }
                                                       }, new io.reactivex.functions.Action() {
                                                           @Override
                                                           public void run() {
                                                               // Stream completion is handled the same way as a
                                                               // stream error.
                                                               if (handler.needsReconnect()){
                                                                   connecting = false;
                                                                   return;
                                                               } else {
                                                                   onDisconnected();
                                                               }
                                                           }
                                                       });
                                           }
                                       }
                                   },
                                        new io.reactivex.functions.Consumer<Throwable>() {
                                            @Override
                                            public void accept(Throwable throwable) {
                                                LogUtils2.logWithTag(TAG, "connectAsClient---error---=" +
                                                        throwable.toString());
                                                // connectSocket has already closed the failed
                                                // socket, so here only the failure is counted and
                                                // connecting is cleared.
                                                onConnectError();
                                            }
                                        }));
                    } else {
                        // With Bluetooth off, the attempt counts as a failure without any socket
                        // being opened.
                        onConnectError();
                    }
                }
            }
        } catch (InterruptedException e) {
            e.printStackTrace();
            // An interrupt during the sleep, such as one from an executor shutdown, ends the loop
            // for good.
            running = false;
        }
    }
}
