package com.dortano.multicriteriasdk.msg;

import com.dortano.multicriteriasdk.bean.DeviceDetectionData;
import com.dortano.multicriteriasdk.ble.BaseBleDevice;
import com.dortano.multicriteriasdk.ble.ConnectManager;
import com.dortano.multicriteriasdk.entity.SNDevice;

import java.util.UUID;

/**
 * A BLE device that speaks SN frames on service ffb0, notify ffb2 (as the eaka meters): every notified byte
 * goes through FrameParser, which hands each whole frame to decodeData.
 */
public abstract class SnFrameBleDevice extends BaseBleDevice {
    protected final SNDevice snDevice;
    /**
     * The parser keeps a partial frame between notifications, so each device owns one.
     */
    private final FrameParser frameParser = new FrameParser(this);

    protected SnFrameBleDevice(ConnectManager session, SNDevice snDevice) {
        super(session);
        this.snDevice = snDevice;
    }

    @Override
    public Object parseNotification(UUID characteristicUuid, byte[] data) {
        // A notification may hold several frames; only the last one decoded is returned, earlier
        // ones are dropped.
        DeviceDetectionData result = null;
        for (byte b : data) {
            DeviceDetectionData decoded = frameParser.parseByte(b);
            if (decoded != null) {
                result = decoded;
            }
        }
        return result;
    }

    @Override
    public UUID[] getServiceUuids() {
        return new UUID[]{UUID.fromString("0000ffb0-0000-1000-8000-00805f9b34fb")};
    }

    @Override
    public UUID[] getNotifyUuids() {
        return new UUID[]{UUID.fromString("0000ffb2-0000-1000-8000-00805f9b34fb")};
    }

    @Override
    public UUID[] getIndicateUuids() {
        // The standard Client Characteristic Configuration descriptor's UUID, given as the
        // indicate list.
        return new UUID[]{UUID.fromString("00002902-0000-1000-8000-00805f9b34fb")};
    }
}
