package com.dortano.multicriteriasdk.msg;

import android.content.Context;

import com.dortano.multicriteriasdk.bean.DeviceDetectionData;
import com.dortano.multicriteriasdk.connection.CommandSender;
import com.dortano.multicriteriasdk.connection.DeviceHandler;
import com.dortano.multicriteriasdk.entity.SNDevice;
import com.dortano.multicriteriasdk.utils.TimeUtils;

/**
 * A classic device that speaks SN frames: the stream goes through FrameParser, and each frame the device
 * decodes into a reading is sent on to the app.
 */
public abstract class SnFrameHandler extends DeviceHandler {
    /**
     * Holds a partial frame between onData calls, so one per handler.
     */
    private final FrameParser frameParser = new FrameParser(this);

    protected SnFrameHandler(Context context, SNDevice device) {
        super(context, device);
    }

    /** The reading in a frame (frame[0] its length, frame[3] its kind), or null. */
    protected abstract DeviceDetectionData decode(byte[] frame);

    @Override
    public void onData(byte[] data) {
        for (byte b : data) {
            // Fed byte by byte, so frames split across reads or packed into one read are both
            // handled.
            frameParser.parseByte(b);
        }
    }

    @Override
    public DeviceDetectionData parse(byte[] frame) {
        DeviceDetectionData reading = decode(frame);
        // Null means the frame is not a reading; nothing goes to the app.
        if (reading != null) {
            // Stamped here, so decode implementations need not set the create time.
            reading.setCreateTime(TimeUtils.getCurrentTime());
            SnDeviceReceiver.sendDeviceData(context, device, reading);
        }
        return reading;
    }

    @Override
    protected void onConnected(CommandSender connection) {
    }
}
