/*
 * Stand-in for the Ellelor SDK's ECG3 USB framing (vendor protocol, in no file): a frame is the payload's
 * length (2 bytes, big-endian), the payload (product byte, command, data) and a checksum (sum of the payload
 * & 0xFF). A received frame goes to the instruction set as its command and data; a bad checksum as command -1.
 */
package com.ellelor.communication.base.protocol;

import com.ellelor.communication.base.comm.BaseComm;
import com.ellelor.communication.base.comm.NewDataCallback;
import com.ellelor.communication.utils.Log;

import java.util.Arrays;

public class ECGUSBCommProtocol implements BaseCommProtocol {
    public static final int CRC_ERROR = -1;
    private final BaseComm comm;
    private NewDataCallback callback;
    private boolean identified;

    public ECGUSBCommProtocol(BaseComm comm, NewDataCallback callback) {
        this.comm = comm;
        this.callback = callback;
        comm.addCommNotify(this);
    }

    public static byte[] frame(byte[] payload) {
        byte[] frame = new byte[payload.length + 3];
        frame[0] = (byte) (payload.length >> 8);
        frame[1] = (byte) payload.length;
        System.arraycopy(payload, 0, frame, 2, payload.length);
        frame[frame.length - 1] = sum(payload);
        return frame;
    }

    private static byte sum(byte[] payload) {
        int sum = 0;
        for (byte b : payload) {
            sum += b & 0xFF;
        }
        return (byte) sum;
    }

    @Override
    public void packageData(String mac, byte[] data) {
        if (data == null) {
            Log.w("ECGUSBCommProtocol", "nothing to send");
            return;
        }
        comm.sendData(mac, frame(data));
    }

    @Override
    public void packageData(byte[] data) {
        packageData(null, data);
    }

    @Override
    public void packageDataAsk(byte[] data) {
        packageData(null, data);
    }

    @Override
    public void unPackageDataUuid(String uuid, byte[] data) {
    }

    @Override
    public void packageDataFinish() {
    }

    @Override
    public void unPackageData(byte[] frame) {
        int length = frame.length < 3 ? -1 : ((frame[0] & 0xFF) << 8) | (frame[1] & 0xFF);
        if (length < 2 || length != frame.length - 3) {
            callback.haveNewData(CRC_ERROR, 0, frame);
            return;
        }
        byte[] payload = Arrays.copyOfRange(frame, 2, frame.length - 1);
        if (sum(payload) != frame[frame.length - 1]) {
            callback.haveNewData(CRC_ERROR, 0, frame);
            return;
        }
        callback.haveNewData(payload[1] & 0xFF, 0, Arrays.copyOfRange(payload, 2, payload.length));
    }

    @Override
    public void destroy() {
    }

    @Override
    public boolean isIdentified() {
        return identified;
    }

    public void setIdentified(boolean identified) {
        this.identified = identified;
    }

    @Override
    public void setInsSet(NewDataCallback callback) {
        this.callback = callback;
    }
}
