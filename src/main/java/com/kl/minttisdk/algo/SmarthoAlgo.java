/*
 * Loads the smartho_algo native library once, when the class is first initialised, and declares
 * its JNI entry points for heart rate, echo cancellation, gain control, clip distortion and noise
 * suppression. Each stage except heart rate has matching init and release calls.
 */
package com.kl.minttisdk.algo;

public class SmarthoAlgo {

    static {
        System.loadLibrary("smartho_algo");
    }

    public static native int getHeartRate(short[] heart_data);

    /**
     * Takes the handle returned by init_aec_aes; release_aec_aes frees it.
     */
    public static native void aec_aes_process(long enhandler_id, short[] spk_data, short[] mic_data, short[] send_data, short[] send_data_aec);

    public static native long init_aec_aes();

    public static native void release_aec_aes(long enhandler_id);

    public static native void agc_process(short[] send_data);

    public static native void init_agcProcess();

    public static native void release_agcProcess();

    public static native int clip_distortion(short[] data);

    public static native void init_clip_distortion();

    public static native void release_clip_distortion();

    public static native void noise_suppression_process(short[] data);

    public static native void init_noise_suppression();

    public static native void release_noise_suppression();

}
