/*
 * Keeps one device's RFCOMM link in a connect–read–reconnect loop on the thread that calls run().
 * Each pass connects to the device's MAC with the inherited serviceUuid and announces state 2. It
 * then feeds read chunks to an SnFrameHandler, which hands whole frames to decode, and finally
 * closes the link and announces state 0. doWork(), called from another thread, sets stopped and
 * closes the socket, which makes a blocked read throw and ends the loop.
 */
package com.dortano.multicriteriasdk.device;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothSocket;
import android.content.Context;

import com.dortano.multicriteriasdk.bean.DeviceDetectionData;
import com.dortano.multicriteriasdk.bean.SnDataIdCard;
import com.dortano.multicriteriasdk.entity.BoothDeviceConnectState;
import com.dortano.multicriteriasdk.entity.SNDevice;
import com.dortano.multicriteriasdk.msg.SnDeviceReceiver;
import com.dortano.multicriteriasdk.msg.SnFrameHandler;
import com.dortano.multicriteriasdk.utils.TimeUtils;

import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;

/**
 * Type 10, the ID-card reader ("HD"), over classic Bluetooth (SPP): while running it keeps an RFCOMM link
 * open, reporting online/offline, and reads SN frames. A card frame (kind 0x06) holds ASCII fields split by
 * '|' from [4]: name, sex, number, birth date (yyyyMMdd).
 */
public class DefaultDeviceTask extends BaseDeviceTask {
    private volatile boolean stopped;
    private volatile BluetoothSocket socket;

    public DefaultDeviceTask(Context context, SNDevice device) {
        super(context, device);
    }

    private final SnFrameHandler reader = new SnFrameHandler(context, device) {
        @Override
        protected DeviceDetectionData decode(byte[] frame) {
            // A length byte under 5 means there is no text after the kind byte.
            if (frame[0] < 5 || frame[3] != 0x06) {
                return null;
            }
            // The limit -1 keeps trailing empty fields, so "A|M|123|" still yields four fields
            // with an empty birth date; fields past the fourth are ignored.
            String[] fields = new String(Arrays.copyOfRange(frame, 4, frame[0]), StandardCharsets.US_ASCII).split("\\|", -1);
            if (fields.length < 4) {
                return null;
            }
            SnDataIdCard card = new SnDataIdCard();
            card.setName(fields[0]);
            card.setSex(fields[1]);
            card.setNumber(fields[2]);
            card.setBirth(fields[3]);
            card.setMac(device.getMac());
            card.setTestTime(TimeUtils.getCurrentTime());
            DeviceDetectionData reading = new DeviceDetectionData();
            reading.setSnDataIdCard(card);
            return reading;
        }
    };

    @Override
    public void run() {
        do {
            // With Bluetooth off nothing is opened or announced, and the pass only pauses before
            // the next try.
            if (isBluetoothEnabled()) {
                try {
                    socket = BluetoothAdapter.getDefaultAdapter().getRemoteDevice(device.getMac())
                            .createRfcommSocketToServiceRecord(serviceUuid);
                    socket.connect();
                    SnDeviceReceiver.sendConnectState(context, device, new BoothDeviceConnectState(2));
                    InputStream in = socket.getInputStream();
                    byte[] buffer = new byte[256];
                    // Ends when doWork() sets stopped, or when read returns 0 or less; a broken or
                    // closed socket instead throws into the catch below.
                    for (int n; !stopped && (n = in.read(buffer)) > 0; ) {
                        reader.onData(Arrays.copyOf(buffer, n));
                    }
                } catch (IOException e) {
                    // the link broke or never came up; the device is offline
                }
                close();
                SnDeviceReceiver.sendConnectState(context, device, new BoothDeviceConnectState(0));
            }
            pause();
        } while (autoReconnect && !stopped);
    }

    private void pause() {
        try {
            Thread.sleep(2000);
        } catch (InterruptedException e) {
            // An interrupt is treated as a stop request, so the loop ends after this pass.
            stopped = true;
        }
    }

    private void close() {
        // Reading the volatile field once into a local keeps the null check and the close on the
        // same socket, even if the other thread clears the field meanwhile.
        BluetoothSocket open = socket;
        socket = null;
        if (open != null) {
            try {
                open.close();
            } catch (IOException ignored) {
            }
        }
    }

    /** Stops the task and closes the link. */
    @Override
    public void doWork() {
        stopped = true;
        close();
    }
}
