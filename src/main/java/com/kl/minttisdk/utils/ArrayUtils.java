package com.kl.minttisdk.utils;

public class ArrayUtils {
    /** 16-bit little-endian PCM: n bytes give n / 2 samples. */
    public static short[] byte2ShortArray(byte[] bytes) {
        short[] samples = new short[bytes.length / 2];
        for (int i = 0; i < samples.length; i++) {
            samples[i] = (short) ((bytes[2 * i] & 0xFF) | (bytes[2 * i + 1] << 8));
        }
        return samples;
    }
}
