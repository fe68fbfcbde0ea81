/*
 * Wraps the default Bluetooth adapter for one Context, offering an RFCOMM connection as an RxJava
 * Single and device discovery as an Observable of found devices. connectSocket does its blocking
 * work on whichever thread subscribes, because no scheduler is applied here. discoverDevices only
 * listens for found-device broadcasts. Discovery itself has to be started separately through
 * startDiscovery and stopped with cancelDiscovery.
 */
package com.dortano.multicriteriasdk.connection;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.Single;
import io.reactivex.SingleEmitter;
import io.reactivex.SingleOnSubscribe;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;

import com.dortano.multicriteriasdk.utils.LogUtils2;

import java.io.IOException;
import java.util.UUID;

public final class BluetoothHelper {
    public static final String TAG = "f";
    /**
     * Null on hardware without Bluetooth, since getDefaultAdapter returns null then;
     * isBluetoothEnabled answers false in that case instead of dereferencing it.
     */
    public BluetoothAdapter adapter;
     /**
      * Used to register and unregister the discovery receiver.
      */
     Context context;

    public BluetoothHelper(Context context){
        adapter = BluetoothAdapter.getDefaultAdapter();
        this.context = context;
    }

    public Single<BluetoothSocket> connectSocket(final BluetoothDevice device, final UUID uuid) {
        return Single.create(new SingleOnSubscribe<BluetoothSocket>() {
            @Override
            public void subscribe(SingleEmitter<BluetoothSocket> emitter) {
                BluetoothSocket socket = null;
                try {
                    // Runs anew on every subscription, so each subscriber gets its own socket;
                    // connect blocks until the link is up or fails.
                    socket = device.createRfcommSocketToServiceRecord(uuid);
                    socket.connect();
                    emitter.onSuccess(socket);
                } catch (IOException e) {
                    // A socket that failed to connect is closed before the error is reported, so
                    // the caller never receives an open, unconnected socket. A failure while
                    // closing is attached to the original exception as suppressed rather than
                    // replacing it, on API levels where addSuppressed exists.
                    if (socket != null) {
                        try {
                            socket.close();
                        } catch (IOException e1) {
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                                e.addSuppressed(e1);
                            }
                        }
                    }
                    emitter.onError(e);
                }
            }
        });
    }

    public boolean isBluetoothEnabled(){
        return adapter != null && adapter.isEnabled();
    }

    public boolean startDiscovery(){
        return adapter.startDiscovery();
    }

    public boolean isDiscovering(){
        return adapter.isDiscovering();
    }

    public boolean cancelDiscovery(){
        return adapter.cancelDiscovery();
    }

    public Observable<BluetoothDevice> discoverDevices(){
        // Only ACTION_FOUND broadcasts reach the receiver; other Bluetooth events are not
        // delivered.
        final IntentFilter filter = new IntentFilter(BluetoothDevice.ACTION_FOUND);

        return Observable.create(new ObservableOnSubscribe<BluetoothDevice>() {
            @Override
            public void subscribe(final ObservableEmitter<BluetoothDevice> emitter_) {
                final BroadcastReceiver receiver = new BroadcastReceiver() {
                    @Override
                    public void onReceive(Context context, Intent intent) {
                        String action = intent.getAction();
                        if (action.equals(BluetoothDevice.ACTION_FOUND)) {
                            BluetoothDevice device = intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
                            emitter_.onNext(device);
                        }
                    }
                };

                // Registration happens per subscriber, so two subscribers register two receivers,
                // and each receiver is removed only when its own subscription is disposed.
                context.registerReceiver(receiver, filter);
                LogUtils2.log("registerReceiver reg");
                // RxAndroid's MainThreadDisposable runs onDispose on the main thread, which is
                // where unregisterReceiver is called.
                emitter_.setDisposable(new io.reactivex.android.MainThreadDisposable() {
                    @Override
                    protected void onDispose() {
                        context.unregisterReceiver(receiver);
                        LogUtils2.log("registerReceiver unreg");
                    }
                });
            }
        });
    }
}
