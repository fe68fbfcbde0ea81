package com.dortano.multicriteriasdk.connection;

import a.a.g_2;
import a.a.h_2;
import a.a.i_2;
import a.a.m;
import a.a.n;
import a.a.p;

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
    public BluetoothAdapter adapter;
     Context context;

    public BluetoothHelper(Context context){
        adapter = BluetoothAdapter.getDefaultAdapter();
        this.context = context;
    }

    /**
     * Emits the connected RFCOMM socket, or the IOException after closing the half-open socket.
     */
    public m<BluetoothSocket> connectSocket(final BluetoothDevice device, final UUID uuid) {
        return m.a(new p<BluetoothSocket>() {
            @Override
            public void a(n<BluetoothSocket> emitter) {
                BluetoothSocket socket = null;
                try {
                    socket = device.createRfcommSocketToServiceRecord(uuid);
                    // connect() blocks until the link is up or fails, so subscribers should run
                    // this off the main thread.
                    socket.connect();
                    emitter.a(socket);
                } catch (IOException e) {
                    if (socket != null) {
                        try {
                            socket.close();
                        } catch (IOException e1) {
                            // addSuppressed exists only from API 19, so the close error is dropped
                            // on older versions.
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                                e.addSuppressed(e1);
                            }
                        }
                    }
                    emitter.a(e);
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

    /**
     * Emits each device found during discovery; the receiver is registered on subscribe and
     * unregistered when the subscription is cancelled.
     */
    public g_2<BluetoothDevice> discoverDevices(){
        final IntentFilter filter = new IntentFilter(BluetoothDevice.ACTION_FOUND);

        return g_2.a(new i_2<BluetoothDevice>() {
            @Override
            public void a(final h_2<BluetoothDevice> emitter_) {
                final BroadcastReceiver receiver = new BroadcastReceiver() {
                    @Override
                    public void onReceive(Context context, Intent intent) {
                        String action = intent.getAction();
                        // Only ACTION_FOUND can match the filter, but the check guards against
                        // other broadcasts.
                        if (action.equals(BluetoothDevice.ACTION_FOUND)) {
                            BluetoothDevice device = intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
                            emitter_.a(device);
                        }
                    }
                };

                context.registerReceiver(receiver, filter);
                LogUtils2.log("registerReceiver reg");
                emitter_.a(new a.a.a.a_2() {
                    @Override
                    protected void a_() {
                        context.unregisterReceiver(receiver);
                        LogUtils2.log("registerReceiver unreg");
                    }
                });
            }
        });
    }
}
