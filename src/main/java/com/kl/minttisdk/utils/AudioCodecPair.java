/*
 * Decoding turns each byte into two 16-bit samples and updates the chosen state as it goes. Each
 * stream's packets must therefore be decoded in arrival order, and a dropped packet leaves the
 * following ones decoded from a stale predictor and index. Holder gives one shared pair for the
 * whole process.
 */
package com.kl.minttisdk.utils;

/**
 * The device's 4-bit audio codec, IMA ADPCM (two samples a byte, low nibble first), with two decoder
 * states that carry across packets: the primary for the microphone, the secondary for the speaker
 * reference.
 */
public class AudioCodecPair {
    /**
     * Step-index change for each 4-bit code; the sign bit (8) is ignored, so codes n and n+8 move
     * the index the same way.
     */
    private static final int[] INDEX_TABLE = {-1, -1, -1, -1, 2, 4, 6, 8, -1, -1, -1, -1, 2, 4, 6, 8};
    private static final int[] STEP_TABLE = {7, 8, 9, 10, 11, 12, 13, 14, 16, 17, 19, 21, 23, 25, 28, 31, 34, 37,
            41, 45, 50, 55, 60, 66, 73, 80, 88, 97, 107, 118, 130, 143, 157, 173, 190, 209, 230, 253, 279, 307,
            337, 371, 408, 449, 494, 544, 598, 658, 724, 796, 876, 963, 1060, 1166, 1282, 1411, 1552, 1707, 1878,
            2066, 2272, 2499, 2749, 3024, 3327, 3660, 4026, 4428, 4871, 5358, 5894, 6484, 7132, 7845, 8630, 9493,
            10442, 11487, 12635, 13899, 15289, 16818, 18500, 20350, 22385, 24623, 27086, 29794, 32767};

    /**
     * Lazy holder: INSTANCE is built the first time Holder is used.
     */
    public static class Holder {
        public static final AudioCodecPair INSTANCE = new AudioCodecPair();
    }

    /** One decoder's state: the last sample and the step index. */
    private static class State {
        int predictor;
        int index;
    }

    private final State primary = new State();
    private final State secondary = new State();

    public short[] decodePrimary(byte[] data) {
        return decode(data, primary);
    }

    public short[] decodeSecondary(byte[] data) {
        return decode(data, secondary);
    }

    /**
     * Static synchronized takes the class lock, so primary and secondary decoding never run at the
     * same time, even on different threads.
     */
    private static synchronized short[] decode(byte[] data, State state) {
        // n input bytes give 2n samples.
        short[] out = new short[data.length * 2];
        for (int i = 0; i < data.length; i++) {
            out[2 * i] = step(data[i] & 0x0F, state);
            out[2 * i + 1] = step((data[i] >> 4) & 0x0F, state);
        }
        return out;
    }

    private static short step(int nibble, State state) {
        int step = STEP_TABLE[state.index];
        // Builds diff from shifts of the step: with index 0 (step 7) and nibble 4, diff = 7>>3 + 7
        // = 0 + 7 = 7, and the predictor rises by 7.
        int diff = step >> 3;
        if ((nibble & 4) != 0) diff += step;
        if ((nibble & 2) != 0) diff += step >> 1;
        if ((nibble & 1) != 0) diff += step >> 2;
        state.predictor += (nibble & 8) != 0 ? -diff : diff;
        // Clamped to the 16-bit range so that the cast below cannot wrap.
        state.predictor = Math.max(Short.MIN_VALUE, Math.min(Short.MAX_VALUE, state.predictor));
        // The index stays within the step table's bounds: nibble 4 from index 0 moves it to 2, and
        // nibble 1 from index 0 leaves it at 0.
        state.index = Math.max(0, Math.min(STEP_TABLE.length - 1, state.index + INDEX_TABLE[nibble]));
        return (short) state.predictor;
    }
}
