package com.ellelor.communication.utils;

import java.nio.ByteBuffer;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Locale;

/**
 * Byte and record helpers of the SDK. ECG record names and time stamps are "yyyyMMddHHmmss"; lead-off
 * spans are (begin, end) sample pairs; int arrays are written as 4-byte big-endian values.
 */
public class ByteBufferUtil {
    private static final String STAMP = "yyyyMMddHHmmss";

    public static String Bytes2HexString(byte[] data) {
        if (data == null) {
            return "";
        }
        StringBuilder hex = new StringBuilder(data.length * 2);
        for (byte b : data) {
            hex.append(String.format("%02X", b & 0xFF));
        }
        return hex.toString();
    }

    /** a then b; a may be null. */
    public static byte[] BufferMerger(byte[] a, byte[] b) {
        if (a == null) {
            return b;
        }
        byte[] merged = Arrays.copyOf(a, a.length + b.length);
        System.arraycopy(b, 0, merged, a.length, b.length);
        return merged;
    }

    /** The bytes from index from to index to, both included. */
    public static byte[] bytesCutt(int from, int to, byte[] data) {
        return Arrays.copyOfRange(data, from, to + 1);
    }

    public static String getBPDataID(String mac, String pulse, long seconds) {
        return mac + pulse + seconds;
    }

    /** Two digits: 7 gives "07". */
    public static String int2String(int value) {
        return String.format(Locale.US, "%02d", value);
    }

    /** Samples a second between the record's start (its name) and its end stamp; 250 when they do not parse. */
    public static float getSimplingRate(String startName, int samples, String endStamp) {
        try {
            SimpleDateFormat format = new SimpleDateFormat(STAMP, Locale.US);
            long seconds = (format.parse(endStamp).getTime() - format.parse(startName).getTime()) / 1000;
            return seconds > 0 ? (float) samples / seconds : 250f;
        } catch (ParseException | NullPointerException e) {
            return 250f;
        }
    }

    /** The samples a second the filter is to take for the record. */
    public static int getSimpleNumber(String name, float samplingRate) {
        return Math.round(samplingRate);
    }

    public static byte[] getAPBytes(int[] values) {
        ByteBuffer bytes = ByteBuffer.allocate(values.length * 4);
        for (int value : values) {
            bytes.putInt(value);
        }
        return bytes.array();
    }

    public static int[] intBufferCut(int[] values, int start, int length) {
        return Arrays.copyOfRange(values, start, start + length);
    }

    public static int[] getLeadOffBeginPoints(int[] spans) {
        return everyOther(spans, 0);
    }

    public static int[] getLeadOffEndPoints(int[] spans) {
        return everyOther(spans, 1);
    }

    private static int[] everyOther(int[] spans, int first) {
        int[] points = new int[spans.length / 2];
        for (int i = 0; i < points.length; i++) {
            points[i] = spans[2 * i + first];
        }
        return points;
    }

    public static byte[] bufferCut(byte[] data, int start, int length) {
        return Arrays.copyOfRange(data, start, start + length);
    }
}
