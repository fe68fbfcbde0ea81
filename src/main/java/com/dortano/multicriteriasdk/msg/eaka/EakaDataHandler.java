/*
 * Decodes glucose-meter notifications from one BLE service. Each notified chunk is fed byte by
 * byte into a FrameParser, which calls back into decodeData for each complete, checksum-valid
 * frame. decodeData reads the command byte and either builds a glucose reading or broadcasts a
 * connection-state code through SnDeviceReceiver. The parser keeps its state between
 * notifications, so a frame split across chunks is put back together.
 */
package com.dortano.multicriteriasdk.msg.eaka;

import android.support.annotation.NonNull;

import com.dortano.multicriteriasdk.ble.BaseBleDevice;
import com.dortano.multicriteriasdk.ble.ConnectManager;
import com.dortano.multicriteriasdk.bean.DeviceDetectionData;
import com.dortano.multicriteriasdk.bean.SnDataEaka;
import com.dortano.multicriteriasdk.entity.BoothDeviceConnectState;
import com.dortano.multicriteriasdk.entity.SNDevice;
import com.dortano.multicriteriasdk.entity.SampleType;
import com.dortano.multicriteriasdk.entity.Unit;
import com.dortano.multicriteriasdk.msg.FrameParser;
import com.dortano.multicriteriasdk.msg.SnDeviceReceiver;
import com.dortano.multicriteriasdk.utils.TimeUtils;

import java.util.UUID;

/**
 * EAKA 血糖数据解析
 */
public class EakaDataHandler extends BaseBleDevice {

    /**
     * connection supplies the Context for state broadcasts, and device2 supplies the MAC stamped
     * on every reading.
     */
    ConnectManager connection;
    FrameParser parser;
    SNDevice device2;

    public EakaDataHandler(ConnectManager connection, @NonNull SNDevice device) {
        super(connection);
        this.connection = connection;
        device2 = device;
        // Passing this makes the parser call this class's decodeData for each frame.
        parser = new FrameParser(this);
    }

    @Override
    public Object parseNotification(UUID uuid, byte[] data) {
        return parseData(uuid, data);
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
        // 0x2902 is the standard Client Characteristic Configuration descriptor UUID.
        return new UUID[]{UUID.fromString("00002902-0000-1000-8000-00805f9b34fb")};
    }

    /**
     * Only the last frame completed within this chunk is returned, so an earlier result in the
     * same chunk is overwritten; a partial frame stays buffered for the next call, and null is
     * returned when no frame completes.
     */
    public DeviceDetectionData parseData(UUID uuid, byte[] data) {
        DeviceDetectionData result = null;
        for (int i = 0; i < data.length; i++) {
            DeviceDetectionData data1 = parser.parseByte(data[i]);
            if (data1 != null) {
                result = data1;
            }
        }
        return result;
    }


    private static final String tag2 = "b";


    /**
     * Reads a 14-byte record at start: bytes 6-7 are glucose and bytes 9-10 temperature, both
     * big-endian tenths, and byte 13 is a unit flag. Example: 0x07, 0x08 is 1800, i.e. 180.0, and
     * with flag 1 it becomes 180.0/18 = 10.0. Temperature 0x00, 0xFA gives 25.0, stored as the
     * string "25.0".
     */
    private SnDataEaka parseFrame(byte[] frame, int start, SnDataEaka eaka) {
        float glucose;
        float temperature;
        int temp;
        int temp2;
        byte[] data = new byte[14];
        System.arraycopy(frame, start, data, 0, 14);
        temp = data[6] & 0xFF;
        temp2 = data[7] & 0xFF;
        glucose = FrameParser.decodeTenths(temp, temp2);
        temp = data[13] & 0xFF;
        // 单位标志为1时除以18换算，保留一位小数
        if (temp == 1) {
            glucose = Math.round(glucose / 18.0f * 10.0f) / 10.0f;
        }
        temp = data[9] & 0xFF;
        temp2 = data[10] & 0xFF;
        temperature = (float) (((temp << 8) + temp2) / 10.0);
        eaka.setTestTime(TimeUtils.now());
        eaka.setTemperature(temperature + "");
        eaka.setGlucose(glucose);
        // The LO and HI bounds are checked against the value after any unit conversion, and a
        // value from 1.1 to 33.3 sets neither flag.
        if (glucose < 1.1f) {
            eaka.setLo(true);
        } else if (glucose > 33.3f) {
            eaka.setHI(true);
        }
        return eaka;
    }

    /**
     * 采样帧返回检测数据，状态帧则广播设备连接状态并返回 null。
     */
    @Override
    public DeviceDetectionData decodeData(byte[] notifycatonValue) {

        DeviceDetectionData snDeviceDetectionData = new DeviceDetectionData();
        SnDataEaka eaka = new SnDataEaka();
        eaka.setSampleType(new SampleType("0001"));
        eaka.setGlucoseUnit(new Unit("00"));
        eaka.setMac(device2.getMac());
        snDeviceDetectionData.setSnDataEaka(eaka);

        // Index 3 of the frame, counting the length byte as 0, is the command. Status commands
        // broadcast a connection-state code and return null, and only 0x02, 0x04 and 0x05 can
        // return a reading.
        switch (notifycatonValue[3]) {
            case 0x01:
                SnDeviceReceiver.sendConnectState(connection.getContext(), device, new BoothDeviceConnectState(
                        7
                ));
                break;
            case 0x02:// HI 或 LO
                // A reading that only carries the HI or LO flag has no glucose value set; when
                // byte 4 is not 1, the frame yields null.
                if (notifycatonValue[4] == 0x01) {
                    if (notifycatonValue[5] == 0x01) {
                        //血糖高
                        eaka.setHI(true);
                    } else if (notifycatonValue[5] == 0x02) {
                        //血糖低
                        eaka.setLo(true);
                    }
                    eaka.setTestTime(TimeUtils.now());
                    snDeviceDetectionData.setCreateTime(TimeUtils.now());
                    return snDeviceDetectionData;
                }
                break;
            case 0x03:
                SnDeviceReceiver.sendConnectState(connection.getContext(), device, new BoothDeviceConnectState(
                        6
                ));
                break;
            case 0x04:// 采样数据
                // The sample record starts right after the command byte.
                eaka = parseFrame(notifycatonValue, 4, eaka);
                snDeviceDetectionData.setCreateTime(TimeUtils.now());
                snDeviceDetectionData.setSnDataEaka(eaka);
                return snDeviceDetectionData;
            case 0x05:
                int length = notifycatonValue[4] & 0xFF;
                // A zero length byte is reported as a state broadcast; otherwise one record is
                // parsed from offset 6, after the length and sub-type bytes.
                if (length == 0x00) {
                    SnDeviceReceiver.sendConnectState(connection.getContext(), device, new BoothDeviceConnectState(
                            11
                    ));
                    break;
                }
                byte subType = notifycatonValue[5];
                eaka = parseFrame(notifycatonValue, 6, eaka);
                snDeviceDetectionData.setCreateTime(TimeUtils.now());
                snDeviceDetectionData.setSnDataEaka(eaka);
                return snDeviceDetectionData;
            case 0x06:
                SnDeviceReceiver.sendConnectState(connection.getContext(), device, new BoothDeviceConnectState(
                        8
                ));
                break;
            case 0x08:
                subType = notifycatonValue[5];
                // Sub-types 1 and 0 each broadcast a state, and any other sub-type returns null
                // without a broadcast.
                if (subType == 0x01) {
                    SnDeviceReceiver.sendConnectState(connection.getContext(), device, new BoothDeviceConnectState(
                            9
                    ));
                    break;
                } else if (subType == 0x00) {
                    SnDeviceReceiver.sendConnectState(connection.getContext(), device, new BoothDeviceConnectState(
                            10
                    ));
                    break;
                }
                return null;
            case 0x0A:
                SnDeviceReceiver.sendConnectState(connection.getContext(), device, new BoothDeviceConnectState(
                        4
                ));
                break;
            case 0x0B:
                SnDeviceReceiver.sendConnectState(connection.getContext(), device, new BoothDeviceConnectState(
                        5
                ));
                break;
            default:
                return null;
        }
        return null;
    }
}
