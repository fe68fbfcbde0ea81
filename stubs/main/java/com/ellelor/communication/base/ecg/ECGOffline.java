/*
 * Stand-in for the Ellelor SDK's offline ECG filter (vendor native code, not served), in plain Java:
 * baseline removal, heart rate from R peaks (per hour, then mean, min, max and beat count), and lead-off
 * spans where the signal stays flat. Samples are 16-bit big-endian.
 */
package com.ellelor.communication.base.ecg;

import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.List;

public class ECGOffline {
    private byte[] filtered = new byte[0];
    private int[] heartRates = new int[0];
    private int[] leadOff = new int[0];

    /** Flags of what it produced: 1 filtered data, 2 heart rates, 8 lead-off spans; 0 for no samples. */
    public int offlineDataFiltering(byte[] data, int samplesPerSecond) {
        int n = data.length / 2;
        if (n == 0 || samplesPerSecond <= 0) {
            return 0;
        }
        ByteBuffer in = ByteBuffer.wrap(data);
        short[] samples = new short[n];
        for (int i = 0; i < n; i++) {
            samples[i] = in.getShort();
        }
        int window = Math.max(1, samplesPerSecond / 2);
        ByteBuffer out = ByteBuffer.allocate(n * 2);
        long sum = 0;
        int[] clean = new int[n];
        for (int i = 0; i < n; i++) {
            sum += samples[i];
            if (i >= window) {
                sum -= samples[i - window];
            }
            clean[i] = samples[i] - (int) (sum / Math.min(i + 1, window));
            out.putShort((short) clean[i]);
        }
        filtered = out.array();
        heartRates = heartRates(clean, samplesPerSecond);
        leadOff = flatSpans(samples, samplesPerSecond);
        return 1 | 2 | (leadOff.length > 0 ? 8 : 0);
    }

    private static int[] heartRates(int[] clean, int rate) {
        int max = 0;
        for (int v : clean) {
            max = Math.max(max, Math.abs(v));
        }
        List<Integer> peaks = new ArrayList<>();
        for (int i = 1; i < clean.length - 1; i++) {
            if (clean[i] > max / 2 && clean[i] >= clean[i - 1] && clean[i] > clean[i + 1]
                    && (peaks.isEmpty() || i - peaks.get(peaks.size() - 1) > rate / 4)) {
                peaks.add(i);
            }
        }
        int hours = Math.max(1, (clean.length + rate * 3600 - 1) / (rate * 3600));
        int[] result = new int[hours + 4];
        int min = Integer.MAX_VALUE, maxRate = 0, total = 0;
        for (int p = 1; p < peaks.size(); p++) {
            int bpm = 60 * rate / (peaks.get(p) - peaks.get(p - 1));
            result[peaks.get(p) / (rate * 3600)] = bpm;
            min = Math.min(min, bpm);
            maxRate = Math.max(maxRate, bpm);
            total += bpm;
        }
        int beats = Math.max(0, peaks.size() - 1);
        result[hours] = beats == 0 ? 0 : total / beats;
        result[hours + 1] = beats == 0 ? 0 : min;
        result[hours + 2] = maxRate;
        result[hours + 3] = beats;
        return result;
    }

    private static int[] flatSpans(short[] samples, int rate) {
        List<Integer> spans = new ArrayList<>();
        int start = 0;
        for (int i = 1; i <= samples.length; i++) {
            if (i == samples.length || samples[i] != samples[start]) {
                if (i - start >= rate) {
                    spans.add(start);
                    spans.add(i - 1);
                }
                start = i;
            }
        }
        int[] result = new int[spans.size()];
        for (int i = 0; i < result.length; i++) {
            result[i] = spans.get(i);
        }
        return result;
    }

    public byte[] getOfflineData() {
        return filtered;
    }

    public int[] getOfflineHR() {
        return heartRates;
    }

    public int[] getOfflineFeature() {
        return new int[0];
    }

    public int[] getOfflineLeadoff() {
        return leadOff;
    }
}
