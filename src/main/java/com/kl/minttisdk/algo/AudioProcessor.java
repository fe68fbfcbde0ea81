/*
 * Turns each audio notification packet into a pair of microphone and speaker sample arrays,
 * choosing the layout by packet length, then runs echo cancellation and engine processing on them.
 * Processed frames are packed 30 at a time into the FrameBuffer queue, saved by the engine and
 * passed to the heart rate listener along with the raw mic and speaker samples. start() must run
 * before packets arrive: it resets the sequence tracker and the echo canceller caches, and it
 * creates the FrameBuffer whose task it submits. stop() clears the FrameBuffer's running flag.
 * Heart rates from the frame task come back through heartRateRelay.
 */
package com.kl.minttisdk.algo;

import com.kl.minttisdk.bean.EchoMode;
import com.kl.minttisdk.ble.callback.PacketLossListener;
import com.kl.minttisdk.ble.callback.PressListener;
import com.kl.minttisdk.ble.callback.SensorDataListener;
import com.kl.minttisdk.ble.callback.ValueListener;
import com.kl.minttisdk.utils.ArrayUtils;
import com.kl.minttisdk.utils.AudioCodecPair;

import sdk.internal.core.audio.AudioEngine;
import sdk.internal.core.ble.dsp.EchoCanceller;
import sdk.internal.core.ble.dsp.FrameBuffer;

import java.util.LinkedList;

public class AudioProcessor {
    /**
     * These hold the latest raw and decoded buffers, replaced on each packet; they are volatile so
     * other threads see the newest array reference.
     */
    public volatile byte[] micBytes = null;
    public volatile byte[] spkBytes = null;
    public volatile short[] spkData = null;
    public volatile short[] micData = null;
    public volatile short[] echoData = null;
    public volatile short[] processedData = null;


    /**
     * Holds the sequence number of the last 158-byte packet, or NONE_SEQ before the first packet
     * after start(); -1 marks a wrap after 255.
     */
    public int lastSeq = NONE_SEQ;

    public FrameBuffer frameBuffer;

    public PressListener dataCallback;
    public PacketLossListener packetLossListener = null;

    public void setPacketLossListener(PacketLossListener packetLossListener) {
        this.packetLossListener = packetLossListener;
    }

    /**
     * Handed to the FrameBuffer. It reads heartRateListener at call time, so a listener set later
     * still receives the values.
     */
    public final ValueListener heartRateRelay = new ValueListener() {
        @Override
        public void onValue(int heartRate) {
            if (heartRateListener != null) {
                heartRateListener.onHeartRate(heartRate);
            }
        }
    };

    public void setDataCallback(PressListener dataCallback) {
        this.dataCallback = dataCallback;
    }

    public SensorDataListener heartRateListener = null;

    public void setHeartRateListener(SensorDataListener heartRateListener) {
        this.heartRateListener = heartRateListener;
    }

    public EchoMode echoMode = EchoMode.MODE_BELL_ECHO;

    public void setEchoMode(EchoMode echoMode) {
        this.echoMode = echoMode;
    }

    /**
     * The value -2 never equals the -1 wrap marker or any sequence byte from 0 to 255.
     */
    private static final int NONE_SEQ = -2;

    public void process(byte[] data) {
        // Without a heart rate listener nothing is decoded, because the callbacks at the end use
        // it without a null check.
        if (!isReady() || heartRateListener == null) return;
        // In a 150-byte packet the first 30 bytes are encoded speaker data and the next 120 are
        // mic bytes converted straight to shorts.
        if (data.length == 30 + 120) {
            //1、保存speaker的数据
            if (spkBytes == null) {
                spkBytes = new byte[30];
            }
            if (micBytes == null) {
                micBytes = new byte[120];
            }
            System.arraycopy(data, 0, spkBytes, 0,
                    spkBytes.length);
            //2、保存mic的数据
            System.arraycopy(data, 30, micBytes, 0,
                    micBytes.length);
            //3、speaker数据解码
            spkData = AudioCodecPair.Holder.INSTANCE.decodeSecondary(spkBytes);
            //4、mic数据解码
            micData = ArrayUtils.byte2ShortArray(micBytes);
        } else if (data.length == 14 + 114 + 30) {
            int seq = data[2] & 0xFF;
            //丢包判断
            if (lastSeq != NONE_SEQ) {
                // The expected sequence is the previous one plus one. For example, if packet 5
                // arrives after packet 3, ++lastSeq gives 4, which is not 5, so a loss is reported
                // and tracking resumes from 5.
                if (++lastSeq != seq) {
                    if (packetLossListener != null) {
                        packetLossListener.onPacketLoss();
                    }
                }
            }
            // After 255 the tracker becomes -1, so the next packet numbered 0 matches because
            // ++(-1) = 0.
            lastSeq = seq == 0xFF ? -1 : seq;
            //1、保存speaker的数据
            if (spkBytes == null) {
                spkBytes = new byte[30];
            }
            if (micBytes == null) {
                micBytes = new byte[120];
            }
            System.arraycopy(data, 8, spkBytes, 0,
                    spkBytes.length);
            //2、保存mic的数据
            System.arraycopy(data, 38, micBytes, 0,
                    micBytes.length);
            //3、speaker数据解码
            spkData = AudioCodecPair.Holder.INSTANCE.decodeSecondary(spkBytes);
            //4、mic数据解码
            micData = ArrayUtils.byte2ShortArray(micBytes);
        } else if (data.length == 508) {
            // A 508-byte packet holds 400 raw mic bytes from offset 8, then 100 encoded speaker
            // bytes from offset 408 (8 + 400).
            int micDataLength = 400;
            int spkDataLength = 100;
            byte[] dataFM = new byte[micDataLength];
            byte[] dataFS = new byte[spkDataLength];
            if (spkBytes == null) {
                spkBytes = new byte[30];
            }
            if (micBytes == null) {
                micBytes = new byte[120];
            }
            System.arraycopy(data, 8, dataFM, 0,
                    dataFM.length);
            System.arraycopy(data, 408, dataFS, 0,
                    dataFS.length);
            micData = ArrayUtils.byte2ShortArray(dataFM);
            spkData = AudioCodecPair.Holder.INSTANCE.decodeSecondary(dataFS);
        } else if (data.length == 240) {
            // A 240-byte packet carries only mic data, so a zeroed 480-sample speaker array gives
            // the echo canceller a silent reference.
            micData = AudioCodecPair.Holder.INSTANCE.decodePrimary(data);
            spkData = new short[480];
        } else if (data.length == 180) {
            //前90字节为mic数据，后90字节为speaker数据
            if (spkBytes == null) {
                spkBytes = new byte[90];
            }
            if (micBytes == null) {
                micBytes = new byte[90];
            }
            System.arraycopy(data, 0, micBytes, 0,
                    micBytes.length);
            System.arraycopy(data, 90, spkBytes, 0,
                    spkBytes.length);
            spkData = AudioCodecPair.Holder.INSTANCE.decodeSecondary(spkBytes);
            micData = AudioCodecPair.Holder.INSTANCE.decodePrimary(micBytes);
        } else {
            // a packet of any other length holds no samples this processor knows
            return;
        }
        if (micData != null && spkData != null) {
            echoData = EchoCanceller.Holder.INSTANCE.doProcess(micData, spkData, AudioEngine.getInstance().workingMode);
            if (echoData != null) {
                processedData = AudioEngine.getInstance().doProcess(echoData, echoMode, dataCallback);
                if (processedData != null) {
                    //按帧缓存，满30帧后入队
                    short[] frame = processedData;
                    // Each frame is written at offset length * frameCount, so all frames must have
                    // the same length; with N-sample frames, frame k starts at k*N.
                    System.arraycopy(frame, 0, frameBuffer.frames, frame.length * frameBuffer.frameCount, frame.length);
                    frameBuffer.frameCount++;
                    if (frameBuffer.frameCount == 30) {
                        // A clone is queued so that the next 30 frames can overwrite the buffer
                        // without changing the queued block.
                        frameBuffer.queue.add(frameBuffer.frames.clone());
                        frameBuffer.frameCount = 0;
                    }
                    AudioEngine.getInstance().doSave(processedData);
                    heartRateListener.onProcessData(processedData);
                }
            }
            // Raw speaker and mic samples are reported for every decoded packet, even when either
            // processing stage returned null.
            heartRateListener.onSpkData(spkData);
            heartRateListener.onMicData(micData);
        }
    }

    public boolean isReady() {
        return AudioEngine.getInstance().isReady();
    }


    /**
     * Clearing lastSeq prevents a false loss report on the first packet, and resetting the
     * 800-sample echo caches and counters keeps samples from a previous session out. The
     * FrameBuffer is created once and reused; each start empties its queue and resubmits its task.
     */
    public void start() {
        //复位seq
        this.lastSeq = NONE_SEQ;
        //重置回声消除的缓存
        EchoCanceller echoCanceller = EchoCanceller.Holder.INSTANCE;
        echoCanceller.primed = false;
        echoCanceller.firstCache = new short[800];
        echoCanceller.secondCache = new short[800];
        echoCanceller.firstCount = 0;
        echoCanceller.secondCount = 0;
        AudioEngine.getInstance().onStart();
        if (frameBuffer == null) {
            frameBuffer = new FrameBuffer(heartRateRelay);
        }
        frameBuffer.running = true;
        if (frameBuffer.queue == null) {
            frameBuffer.queue = new LinkedList<>();
        }
        frameBuffer.queue.clear();
        frameBuffer.executor.submit(frameBuffer.task);
    }

    /**
     * Only flags the frame task to stop and notifies the engine; the buffers and the sequence
     * tracker remain until the next start().
     */
    public void stop() {
        if (frameBuffer != null) {
            frameBuffer.running = false;
        }
        AudioEngine.getInstance().onStop();
    }

}
