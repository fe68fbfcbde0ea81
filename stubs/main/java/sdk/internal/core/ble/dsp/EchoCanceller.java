/*
 * Stand-in for the stethoscope SDK's echo canceller (vendor internals, not served), in plain Java: an
 * NLMS adaptive filter that takes the speaker signal as reference and subtracts its estimated echo from the
 * microphone. The caches hold the reference history across packets.
 */
package sdk.internal.core.ble.dsp;

public class EchoCanceller {
    private static final int TAPS = 32;
    private static final double STEP = 0.1;

    public static class Holder {
        public static final EchoCanceller INSTANCE = new EchoCanceller();
    }

    /** Whether the filter has seen a reference yet. */
    public boolean primed;
    /** The microphone and speaker history, and how much of each is filled. */
    public short[] firstCache = new short[800];
    public short[] secondCache = new short[800];
    public int firstCount;
    public int secondCount;
    private final double[] weights = new double[TAPS];

    /** The microphone frame less the speaker's echo, of the microphone's length. */
    public synchronized short[] doProcess(short[] mic, short[] spk, int workingMode) {
        if (!primed) {
            java.util.Arrays.fill(weights, 0);
            primed = true;
        }
        short[] out = new short[mic.length];
        for (int n = 0; n < mic.length; n++) {
            push(secondCache, n < spk.length ? spk[n] : 0);
            secondCount = Math.min(secondCount + 1, secondCache.length);
            double estimate = 0;
            double energy = 1e-6;
            for (int k = 0; k < TAPS; k++) {
                double reference = secondCache[secondCache.length - 1 - k];
                estimate += weights[k] * reference;
                energy += reference * reference;
            }
            double error = mic[n] - estimate;
            for (int k = 0; k < TAPS; k++) {
                weights[k] += STEP * error * secondCache[secondCache.length - 1 - k] / energy;
            }
            out[n] = (short) Math.max(Short.MIN_VALUE, Math.min(Short.MAX_VALUE, Math.round(error)));
            push(firstCache, out[n]);
            firstCount = Math.min(firstCount + 1, firstCache.length);
        }
        return out;
    }

    private static void push(short[] history, short sample) {
        System.arraycopy(history, 1, history, 0, history.length - 1);
        history[history.length - 1] = sample;
    }
}
