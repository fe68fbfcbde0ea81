/*
 * Wraps an already connected Bluetooth socket so it can be used in both directions at once. send()
 * writes synchronously for any caller, while observeByteStream() runs a blocking read loop on
 * whichever thread subscribes. The volatile connected flag is the state they share: a failed
 * write, a failed read or close() clears it, and the read loop checks it before each read. The
 * constructor fetches both streams up front, so it throws if the socket cannot supply them.
 */
package com.dortano.multicriteriasdk.connection;

import android.bluetooth.BluetoothSocket;

import com.dortano.multicriteriasdk.connection.io.WrappedIOException;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Arrays;

import io.reactivex.Observable;

/**
 * A classic device's open socket: commands go out with send(); what the device sends comes as a stream of
 * chunks, which errors when the link breaks and completes once it is closed.
 */
public class CommandSender {
    private final BluetoothSocket socket;
    private final InputStream input;
    private final OutputStream output;
    /**
     * Only the constructor sets this true.
     */
    public volatile boolean connected;

    public CommandSender(BluetoothSocket socket) throws IOException {
        this.socket = socket;
        this.input = socket.getInputStream();
        this.output = socket.getOutputStream();
        connected = true;
    }

    public boolean send(byte[] bytes) {
        try {
            output.write(bytes);
            output.flush();
            return true;
        } catch (IOException e) {
            // Clearing the flag makes an active read loop stop before its next read.
            connected = false;
            return false;
        }
    }

    public Observable<byte[]> observeByteStream() {
        return Observable.create(emitter -> {
            byte[] buffer = new byte[1024];
            while (connected && !emitter.isDisposed()) {
                try {
                    int n = input.read(buffer);
                    if (n < 0) {
                        throw new IOException("end of stream");
                    }
                    if (n > 0) {
                        // The buffer is reused for every read, so each chunk is copied down to
                        // exactly n bytes.
                        emitter.onNext(Arrays.copyOf(buffer, n));
                    }
                } catch (IOException e) {
                    // An error is emitted only while still connected, so a read that fails because
                    // close() ran first ends the stream without an error.
                    if (connected) {
                        connected = false;
                        emitter.onError(new WrappedIOException("the device's link broke", e));
                    }
                    return;
                }
            }
            emitter.onComplete();
        });
    }

    public void close() {
        connected = false;
        try {
            socket.close();
        } catch (IOException ignored) {
        }
    }
}
