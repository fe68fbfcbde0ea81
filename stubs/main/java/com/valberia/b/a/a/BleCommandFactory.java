/*
 * Stand-in for the Valberia SDK's command bytes (the vendor's device protocol, in no file here). Each
 * command is its own frame: 0x7D, a command code, its arguments (7 bits each), and a checksum, the sum of
 * the bytes before it & 0x7F. A real oximeter does not speak these codes; the host's oximeter stand-in does.
 */
package com.valberia.b.a.a;

public class BleCommandFactory {
    public static final int HEADER = 0x7D;
    public static final int HANDSHAKE = 0x01, VERSION = 0x02, REALTIME = 0x03, KEEP_ALIVE = 0x04, SYNC = 0x05,
            STATUS = 0x06, CHECK = 0x07, DEVICE = 0x08, STORED_DATA = 0x09, PIECE_INFO = 0x0A, POINT_DATA = 0x0B,
            SERIES_INFO = 0x0C, SERIES = 0x0D, COMPACT_SERIES = 0x0E, RESEND = 0x0F, WAVE_INFO = 0x10,
            WAVE_FIRST = 0x11, WAVE_SECOND = 0x12, WAVE_THIRD = 0x13, DELETE = 0x14, FINISH = 0x15,
            ENCRYPTED_REPLY = 0x16;

    static byte[] frame(int code, int... args) {
        byte[] frame = new byte[args.length + 3];
        frame[0] = (byte) HEADER;
        frame[1] = (byte) code;
        for (int i = 0; i < args.length; i++) {
            frame[i + 2] = (byte) (args[i] & 0x7F);
        }
        int sum = 0;
        for (int i = 0; i < frame.length - 1; i++) {
            sum += frame[i] & 0xFF;
        }
        frame[frame.length - 1] = (byte) (sum & 0x7F);
        return frame;
    }

    public static byte[] handshakeCommand() { return frame(HANDSHAKE); }
    public static byte[] versionCommand() { return frame(VERSION); }
    /** 1 starts the realtime stream, 0 pauses it, 127 stops it. */
    public static byte[] realtimeCommand(int n) { return frame(REALTIME, n); }
    public static byte[] keepAliveCommand() { return frame(KEEP_ALIVE); }
    public static byte[] syncCommand() { return frame(SYNC); }
    public static byte[] statusCommand() { return frame(STATUS); }
    public static byte[] checkCommand() { return frame(CHECK); }
    public static byte[] deviceCommand() { return frame(DEVICE); }
    public static byte[] storedDataCommand(int kind) { return frame(STORED_DATA, kind); }
    public static byte[] pieceInfoCommand() { return frame(PIECE_INFO); }
    public static byte[] pointDataCommand(int step) { return frame(POINT_DATA, step); }
    public static byte[] seriesInfoCommand(int n) { return frame(SERIES_INFO, n); }
    public static byte[] seriesCommand(int n, int k, int pageA, int pageB, int block) { return frame(SERIES, n, k, pageA, pageB, block); }
    public static byte[] compactSeriesCommand(int n, int k, int pageA, int pageB, int block) { return frame(COMPACT_SERIES, n, k, pageA, pageB, block); }
    public static byte[] resendCommand(int k, int pageA, int pageB) { return frame(RESEND, k, pageA, pageB); }
    public static byte[] waveInfoCommand(int n) { return frame(WAVE_INFO, n); }
    public static byte[] waveFirstCommand(int a, int b) { return frame(WAVE_FIRST, a, b); }
    public static byte[] waveSecondCommand(int a, int b) { return frame(WAVE_SECOND, a, b); }
    public static byte[] waveThirdCommand(int a, int b) { return frame(WAVE_THIRD, a, b); }
    public static byte[] deleteCommand(int n) { return frame(DELETE, n); }
    public static byte[] finishCommand() { return frame(FINISH); }

    public static byte[] encryptedReplyCommand(byte[] reply) {
        int[] args = new int[reply.length];
        for (int i = 0; i < reply.length; i++) {
            args[i] = reply[i];
        }
        return frame(ENCRYPTED_REPLY, args);
    }
}
