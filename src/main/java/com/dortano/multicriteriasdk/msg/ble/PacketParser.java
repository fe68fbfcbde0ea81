package com.dortano.multicriteriasdk.msg.ble;

import java.io.ByteArrayOutputStream;

/**
 * Splits the Maibobo byte stream into packets, as ConnectedThread reads them: 0xAA, 0x80, one skipped
 * byte, the length (command, sub-command and payload), command, sub-command, payload, one trailing byte.
 * start() parses what has been written so far and may be called again at any time.
 */
public class PacketParser {
    public interface ParseListener {
        void onPacket(PacketFrame frame);
    }

    private final ParseListener listener;
    private final ByteArrayOutputStream pending = new ByteArrayOutputStream();
    private volatile boolean running;

    public PacketParser(ParseListener listener) {
        this.listener = listener;
    }

    public synchronized void write(byte[] bytes) {
        pending.write(bytes, 0, bytes.length);
    }

    public void setRunning(boolean running) {
        this.running = running;
    }

    public synchronized void start() {
        byte[] bytes = pending.toByteArray();
        int i = 0;
        // While running is false nothing is parsed and all bytes stay pending.
        while (running) {
            // Finds the 0xAA 0x80 sync; without one, i stops at the last byte.
            while (i + 1 < bytes.length && !((bytes[i] & 0xFF) == 0xAA && (bytes[i + 1] & 0xFF) == 0x80)) {
                i++;
            }
            // The header through the length byte must be present.
            if (i + 4 > bytes.length) {
                break;
            }
            int length = bytes[i + 3] & 0xFF;
            // Length 3 at i = 0: end = 0 + 4 + 3 + 1 = 8, the trailing byte at [7].
            int end = i + 4 + length + 1;
            if (length < 2 || end > bytes.length) {
                break;
            }
            byte[] payload = new byte[length - 2];
            System.arraycopy(bytes, i + 6, payload, 0, payload.length);
            listener.onPacket(new PacketFrame(bytes[i + 4] & 0xFF, bytes[i + 5] & 0xFF, payload));
            i = end;
        }
        // Keeps the unparsed tail from i for the next start().
        pending.reset();
        pending.write(bytes, i, bytes.length - i);
    }
}
