/*
 * Frames outgoing commands as header, length, flag, sequence, payload and checksum, sends them
 * through the BaseComm, and parses incoming frames, passing new payloads to a DataNotify.
 * packageData keeps its frame in pendingPackets under the frame's sequence and starts a timer that
 * resends pending frames every 500 ms, up to three times. An incoming frame whose acknowledged
 * sequence equals lastSentSequence stops that timer. The sequence counter wraps from 255 to 0 and
 * is resynced from each received frame that carries data.
 */
package com.ellelor.communication.base.protocol;

import android.content.Context;

import com.ellelor.communication.base.comm.BaseComm;
import com.ellelor.communication.base.comm.DataNotify;
import com.ellelor.communication.base.comm.DataNotifyImpl;
import com.ellelor.communication.base.comm.NewDataCallback;
import com.ellelor.communication.utils.Log;

import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.ConcurrentHashMap;

public class Bp7sBtCommProtocol implements BaseCommProtocol {

    private BaseComm comm;

    private Timer repeatTimer;

    private TimerTask repeatTask;

    private DataNotify dataNotify;

    private Context context;

    int repeatCount;

    /**
     * First byte of every outgoing frame; incoming frames are checked for 0xA0 instead.
     */
    private byte headByte = (byte) 0xb0;

    private int lastSentSequence = 1;

    /**
     * Starts at -1, which no received sequence (0 to 255) can equal, so the first data frame is
     * always delivered.
     */
    private int lastReceivedSequence = -1;

    private int sequence = 1;

    private String deviceAddress;

    private String deviceName;

    /**
     * Keys are sequences masked to 0..255, matching the ack value computed in unPackageData.
     */
    private ConcurrentHashMap<Integer, byte[]> pendingPackets = new ConcurrentHashMap<Integer, byte[]>();

    byte lastReceivedCommand = (byte) 0xff;

    byte[] lastReceivedData = null;

    public Bp7sBtCommProtocol(Context context, String deviceAddress, String deviceName,
                              BaseComm baseComm, NewDataCallback newDataCallback) {
        this.comm = baseComm;
        this.context = context;
        this.deviceAddress = deviceAddress;
        this.deviceName = deviceName;
        baseComm.addCommNotify(this);
        dataNotify = new DataNotifyImpl();
        dataNotify.attach(newDataCallback);
    }

    @Override
    public void packageData(String address, byte[] data) {
        // Clearing first means at most one tracked frame is pending at a time.
        pendingPackets.clear();
        // Example: a 3-byte payload gives lenS 5 and an 8-byte frame of head, length, flag,
        // sequence, three payload bytes and the checksum at index 7.
        int lenS = data.length + 2;
        byte[] sendData = new byte[3 + lenS];
        sendData[0] = headByte;
        sendData[1] = (byte) lenS;
        sendData[2] = 0x00;
        sendData[3] = (byte) sequence;
        for (int i = 0; i < data.length; i++) {
            sendData[4 + i] = data[i];
        }
        sendData[sendData.length - 1] = checksum(sendData);
        comm.sendData(null, sendData);
        pendingPackets.put(sequence & 0xff, sendData);
        lastSentSequence = sequence & 0xff;
        // Advancing twice skips sequence+1, the value unPackageData maps back to this frame as its
        // acknowledgement (command minus one).
        nextSequence();
        nextSequence();
        startRepeatTimer();
    }

    @Override
    public void packageData(byte[] data) {

    }

    @Override
    public void packageDataAsk(byte[] data) {
        int lenS = data.length + 2;
        byte[] sendData = new byte[3 + lenS];
        sendData[0] = headByte;
        sendData[1] = (byte) lenS;
        // Flag 0xA0 marks this frame kind, where packageData uses 0x00; it is neither stored nor
        // retried.
        sendData[2] = (byte) 0xa0;
        sendData[3] = (byte) sequence;
        for (int i = 0; i < data.length; i++) {
            sendData[4 + i] = data[i];
        }
        sendData[sendData.length - 1] = checksum(sendData);
        comm.sendData(null, sendData);
        nextSequence();
    }

    @Override
    public void unPackageDataUuid(String address, byte[] data) {

    }

    public void packageDataWithoutProtocol(byte[] data) {
        comm.sendData(null, data);
    }

    @Override
    public void packageDataFinish() {

    }

    private void startRepeatTimer() {
        stopRepeatTimer();
        repeatTimer = new Timer();
        repeatTask = new TimerTask() {
            @Override
            public void run() {
                resendPending();
                repeatCount++;
                if (repeatCount >= 3) {
                    Log.w("BtCommProtocol >>>", "repeatSendTimer() -- failed");
                    stopRepeatTimer();
                }
            }
        };
        // The first resend comes after 500 ms, then every 500 ms; repeatCount reaching 3 stops it,
        // so a frame is resent at most three times.
        repeatTimer.schedule(repeatTask, 500, 500);
    }

    @Override
    public void unPackageData(byte[] receivedData) {
        String response = null;
        do {
            if (receivedData == null || receivedData.length < 6) {
                response = "This is not full command";
                break;
            }
            if (receivedData[0] != (byte) 0xa0) {
                response = "head byte is not A0";
                break;
            }
            int lenR = (receivedData[1] & 0xff);
            // The length byte counts every byte after index 2, so an 8-byte frame must carry 5.
            if (lenR != (receivedData.length - 3)) {
                response = "This is not full command";
                break;
            }
            // Sums indices 2 through length-2 modulo 256 against the last byte, which agrees with
            // the low 8 bits that checksum() produces.
            if (!verifyChecksum(2, receivedData.length - 2, receivedData)) {
                response = "checksum is wrong";
                break;
            }
            byte command = receivedData[3];
            int receivedSequence;
            // Sequence 0 acknowledges 255 because nextSequence wraps 255 to 0.
            if (command == 0x00) {
                receivedSequence = 0xff;
            } else {
                receivedSequence = (command & 0xff) - 1;
            }
            pendingPackets.remove(receivedSequence);
            lastReceivedCommand = command;
            lastReceivedData = receivedData;
            // Any matching entry is dropped from pending, but the timer stops only when the ack is
            // for the most recent tracked send.
            if (receivedSequence == lastSentSequence) {
                stopRepeatTimer();
            }
            // Six-byte frames only acknowledge and carry no payload to deliver.
            if (receivedData.length == 6) {
                response = "lenR == 6";
                break;
            }
            // Resyncing to the received sequence and then advancing leaves sequence at received+1.
            setSequence(command);
            // Inclusive range: a 10-byte frame yields indices 6 to 8, three bytes.
            byte[] value = copyRange(6, receivedData.length - 2, receivedData);
            int valueSequence = (receivedData[3] & 0xff);
            nextSequence();
            // A frame repeating the last delivered sequence is logged and dropped, so resends from
            // the device are not delivered twice.
            if (lastReceivedSequence != valueSequence) {
                lastReceivedSequence = valueSequence;
                dataNotify.haveNewData(receivedData[5] & 0xff, receivedData[2] & 0xff, value);
            } else {
                Log.w("BtCommProtocol >>>", "repeat command");
            }
            return;

        } while (false);
        Log.w("BtCommProtocol >>>", response);
    }

    @Override
    public void destroy() {

    }

    @Override
    public boolean isIdentified() {
        return false;
    }

    @Override
    public void setInsSet(NewDataCallback newDataCallback) {
    }

    private void nextSequence() {
        if (sequence == 255) {
            sequence = 0;
        } else {
            sequence++;
        }
    }

    private void setSequence(int i) {
        sequence = i;
    }

    private void resendPending() {
        try {
            // Iterating a ConcurrentHashMap key set tolerates concurrent removals by
            // unPackageData; any exception drops all pending frames.
            for (int parameter : pendingPackets.keySet()) {
                if (pendingPackets.get(parameter) != null) {
                    comm.sendData(null, pendingPackets.get(parameter));
                }
            }
        } catch (Exception e) {
            pendingPackets.clear();
        }
    }

    private void stopRepeatTimer() {
        // Resetting here gives each new timer a fresh budget of three resends.
        repeatCount = 0;
        if (repeatTask != null) {
            repeatTask.cancel();
            repeatTask = null;
        }
        if (repeatTimer != null) {
            repeatTimer.cancel();
            repeatTimer = null;
        }
    }

    private byte checksum(byte[] data) {
        int checksum = 0;
        // Skips head and length bytes and excludes the last slot, where the result is written; the
        // int sum is truncated to its low byte.
        for (int i = 2; i < data.length - 1; i++) {
            checksum += data[i];
        }
        return (byte) checksum;
    }

    private byte[] copyRange(int m, int n, byte[] origin) {
        // m and n are both inclusive, hence the +1.
        byte[] newBytes = new byte[n - m + 1];
        for (int i = 0; i < newBytes.length; i++) {
            newBytes[i] = origin[m + i];
        }
        return newBytes;
    }

    private boolean verifyChecksum(int m, int n, byte[] receiveData) {
        int expect = receiveData[n + 1] & 0xFF;
        int sum = 0;
        for (int i = m; i < n + 1; i++) {
            sum += receiveData[i] & 0xFF;
            sum &= 0xFF;
        }
        return (sum == expect);
    }

}
