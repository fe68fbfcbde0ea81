/*
 * Feeds every chunk read from the monitor into one PacketParser, which buffers partial packets
 * across chunks and calls back for each complete one. Only command 1, sub-command 6 packets reach
 * measured(); all others are dropped. The handler only listens: onConnected keeps nothing, so no
 * command is ever sent.
 */
package com.dortano.multicriteriasdk.msg.ble;

import android.content.Context;

import com.dortano.multicriteriasdk.bean.DeviceDetectionData;
import com.dortano.multicriteriasdk.bean.SnDataBp;
import com.dortano.multicriteriasdk.connection.CommandSender;
import com.dortano.multicriteriasdk.connection.DeviceHandler;
import com.dortano.multicriteriasdk.entity.SNDevice;
import com.dortano.multicriteriasdk.entity.Unit;
import com.dortano.multicriteriasdk.msg.SnDeviceReceiver;
import com.dortano.multicriteriasdk.utils.TimeUtils;

/**
 * Types 5 RBP-9000 and 32 RBP-9804, the Maibobo blood-pressure monitors over classic Bluetooth: their
 * packets (PacketParser), and a finished measurement (command 1, sub-command 6) laid out as BpDevice reads
 * it: systolic at [7..8], diastolic at [10], pulse at [11..12].
 */
public class Device5Protocol extends DeviceHandler {
    private final PacketParser parser = new PacketParser(frame -> {
        if (frame.getCmd() == 1 && frame.getSubCmd() == 6) {
            measured(frame.getData());
        }
    });

    public Device5Protocol(Context context, SNDevice device) {
        super(context, device);
        // Without this, start() parses nothing, since its loop runs only while the parser is
        // running.
        parser.setRunning(true);
    }

    @Override
    protected void onData(byte[] data) {
        parser.write(data);
        parser.start();
    }

    @Override
    protected void onConnected(CommandSender connection) {
    }

    private void measured(byte[] data) {
        // data is the payload after command and sub-command; shorter than 13 bytes, it cannot hold
        // the pulse at [12].
        if (data.length < 13) {
            return;
        }
        SnDataBp bp = new SnDataBp();
        // Big-endian 16 bits: 0x00, 0x78 gives 120.
        bp.setBloodMeasureHigh(((data[7] & 0xFF) << 8) + (data[8] & 0xFF));
        bp.setBloodMeasureLow(data[10] & 0xFF);
        bp.setCheckHeartRate(((data[11] & 0xFF) << 8) + (data[12] & 0xFF));
        bp.setUnit(new Unit("88"));
        bp.setTestTime(TimeUtils.getCurrentTime());
        bp.setMac(device.getMac());
        DeviceDetectionData reading = new DeviceDetectionData();
        reading.setSnDataBp(bp);
        // As a plain DeviceHandler rather than an SnFrameHandler, it stamps and sends the reading
        // itself.
        reading.setCreateTime(TimeUtils.getCurrentTime());
        SnDeviceReceiver.sendDeviceData(context, device, reading);
    }
}
