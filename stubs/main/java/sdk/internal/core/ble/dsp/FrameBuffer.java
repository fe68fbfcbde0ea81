/*
 * Stand-in for the stethoscope SDK's heart-rate frame buffer (vendor internals, not served), in plain Java:
 * blocks of 30 processed frames are queued (in an array that holds 30 of the largest frames, so a block is
 * 30 times the engine's frame length); its task keeps a few seconds of them, takes the heart sounds'
 * energy envelope and finds the beat period by autocorrelation between 40 and 200 bpm.
 */
package sdk.internal.core.ble.dsp;

import com.kl.minttisdk.ble.callback.ValueListener;

import java.util.LinkedList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import sdk.internal.core.audio.AudioEngine;

public class FrameBuffer {
    /** Envelope points a second: one for every 20 ms of audio. */
    private static final int ENVELOPE_RATE = 50;
    private static final int WINDOW_SECONDS = 4;

    public final short[] frames = new short[30 * 480];
    public int frameCount;
    public LinkedList<short[]> queue;
    public volatile boolean running;
    public final ExecutorService executor = Executors.newSingleThreadExecutor();
    private final ValueListener listener;
    private final double[] envelope = new double[ENVELOPE_RATE * WINDOW_SECONDS];
    private int envelopeCount;
    private double sum;
    private int summed;

    public final Runnable task = new Runnable() {
        @Override
        public void run() {
            while (running) {
                short[] block;
                synchronized (queue) {
                    block = queue.poll();
                }
                if (block == null) {
                    try {
                        Thread.sleep(10);
                    } catch (InterruptedException e) {
                        return;
                    }
                    continue;
                }
                int heartRate = add(block);
                if (heartRate > 0) {
                    listener.onValue(heartRate);
                }
            }
        }
    };

    public FrameBuffer(ValueListener listener) {
        this.listener = listener;
    }

    /** Adds a block to the envelope; the heart rate once the window is full, else 0. */
    int add(short[] block) {
        int perPoint = AudioEngine.SAMPLE_RATE / ENVELOPE_RATE;
        int length = Math.min(block.length, 30 * AudioEngine.getInstance().frameLength);
        for (int i = 0; i < length; i++) {
            sum += Math.abs(block[i]);
            if (++summed == perPoint) {
                System.arraycopy(envelope, 1, envelope, 0, envelope.length - 1);
                envelope[envelope.length - 1] = sum / perPoint;
                envelopeCount = Math.min(envelopeCount + 1, envelope.length);
                sum = 0;
                summed = 0;
            }
        }
        return envelopeCount < envelope.length ? 0 : heartRate();
    }

    private int heartRate() {
        double mean = 0;
        for (double v : envelope) {
            mean += v;
        }
        mean /= envelope.length;
        double zeroLag = 0;
        for (double v : envelope) {
            zeroLag += (v - mean) * (v - mean);
        }
        int bestLag = 0;
        double best = 0;
        for (int lag = 60 * ENVELOPE_RATE / 200; lag <= 60 * ENVELOPE_RATE / 40; lag++) {
            double r = 0;
            for (int i = lag; i < envelope.length; i++) {
                r += (envelope[i] - mean) * (envelope[i - lag] - mean);
            }
            r = r * envelope.length / (envelope.length - lag);
            if (r > best) {
                best = r;
                bestLag = lag;
            }
        }
        return bestLag > 0 && best > 0.3 * zeroLag ? Math.round(60f * ENVELOPE_RATE / bestLag) : 0;
    }
}
