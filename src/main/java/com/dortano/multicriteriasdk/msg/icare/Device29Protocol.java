/*
 * Decodes BLE frames from a meter that reports glucose or uric acid. parseData pushes every
 * notification byte into a FrameParser built with this instance and keeps the last non-null
 * result. decodeData accepts only type 0x04 at offset 3. Offset 11 chooses between a single
 * result, which is stored in SnDataIcare, and a list of 3-byte records, which is only written to
 * the log. Either way, the returned data carries the device MAC and the current time.
 */
package com.dortano.multicriteriasdk.msg.icare;

import android.support.annotation.NonNull;
import android.util.Log;

import com.dortano.multicriteriasdk.ble.BaseBleDevice;
import com.dortano.multicriteriasdk.ble.ConnectManager;
import com.dortano.multicriteriasdk.bean.DeviceDetectionData;
import com.dortano.multicriteriasdk.bean.SnDataIcare;
import com.dortano.multicriteriasdk.entity.SNDevice;
import com.dortano.multicriteriasdk.entity.SampleType;
import com.dortano.multicriteriasdk.msg.FrameParser;
import com.dortano.multicriteriasdk.utils.HexUtils;
import com.dortano.multicriteriasdk.utils.TimeUtils;

import java.util.UUID;

public class Device29Protocol extends BaseBleDevice {
    private static final String tag5 = "a";
    private SNDevice device5;
    FrameParser decoder;
    public Device29Protocol(ConnectManager session, @NonNull SNDevice device) {
        super(session);
        this.device5 = device;
        decoder = new FrameParser(this);
    }

    @Override
    public DeviceDetectionData decodeData(byte[] data) {

        Log.i(tag5, "data:" + data);
        Log.i(tag5, "dataForString:" + HexUtils.bytesToString(data));
        DeviceDetectionData deviceDetectionData = new DeviceDetectionData();
        SnDataIcare snDataIcare = new SnDataIcare();
        snDataIcare.setMac(device5.getMac());
        deviceDetectionData.setSnDataIcare(snDataIcare);

        // Byte 3 is the frame type. Each ++index below reads the next byte, so the fields take
        // offsets 4 to 9. The record count is at offset 10 and the single/multi flag at offset 11.
        int index = 3;

        switch (data[index]) {

            case 0x04:
                int series = data[++index];
                int flag = data[++index];
                int de = data[++index];
                int non = data[++index];
                int ks = data[++index];
                int tor = data[++index];
                //记录条数
                int phonemediaFlag = data[++index] & 0xff;
                //0:单条结果 1:多条记录
                int phonemediaSere = data[++index];

                snDataIcare.setTestTime(TimeUtils.getCurrentTime());
                deviceDetectionData.setCreateTime(TimeUtils.getCurrentTime());

                // Offset 12 is the first byte after the header. In both branches, results start
                // there.
                int result_index_sql = 12;
                if (phonemediaSere == 0) {
                    int dbType = data[++index];
                    // Java evaluates arguments left to right, so data[13] is passed first and
                    // data[14] second, with dbType at data[12].
                    float resultData = FrameParser.decodeTenths(data[++index] & 0xff, data[++index] & 0xff);
                    snDataIcare.setTestTime(TimeUtils.getCurrentTime());
                    deviceDetectionData.setCreateTime(TimeUtils.getCurrentTime());
                    // Type 0 stores glucose with sample type "0001". Type 1 stores uric acid with
                    // sample type "0005", scaled by 10, so a decoded 3.5 becomes 35.0. Any other
                    // type stores no value, but the data is still returned.
                    switch (dbType) {

                        case 0x00:  //血糖
                            snDataIcare.setSampleType(new SampleType("0001"));
                            snDataIcare.setGlucose(resultData);

                            break;
                        case 0x01://尿酸
                            snDataIcare.setSampleType(new SampleType("0005"));
                            snDataIcare.setUaResult(resultData * 10.0F);

                            break;
                    }

                } else if (phonemediaSere == 1) {
                    // The loop stops at the unsigned count from offset 10, or when a full 3-byte
                    // record no longer fits. For an 18-byte frame, records at 12 and 15 are read,
                    // and 18 stops the loop because 20 is not below 18.
                    for (int i = 0; i < phonemediaFlag && result_index_sql + 2 < data.length; i++) {
                        int recordType = data[result_index_sql];
                        float recordValue = FrameParser.decodeTenths(data[result_index_sql + 1] & 0xff, data[result_index_sql + 2] & 0xff);
                        // Records of types 20 and 16 are only logged, and other types are skipped.
                        // None are copied into snDataIcare, so the returned data holds just the
                        // MAC and the timestamps.
                        if (recordType == 20) {
                            Log.i(tag5, "1\u8840\u7cd6:" + recordValue);
                        } else if (recordType == 16) {
                            Log.i(tag5, "1\u5c3f\u9178:" + recordValue);
                        }
                        result_index_sql += 3;
                    }
                }

                break;
            default:
                return null;
        }

        Log.i(tag5, snDataIcare.toString());

        return deviceDetectionData;
    }

    @Override
    public Object parseNotification(UUID uuid, byte[] value) {
        return parseData(uuid,value);
    }

    /**
     * Returns the last frame completed within this notification, or null when none completes.
     */
    public DeviceDetectionData parseData(UUID uuid, byte[] notifyData) {
        DeviceDetectionData dat = null;
        for (int i = 0; i < notifyData.length; i++) {
            DeviceDetectionData result = decoder.parseByte(notifyData[i]);
            if (result != null) {
                dat = result;
            }
        }
        return dat;
    }



    @Override
    public UUID[] getServiceUuids() {
        return new UUID[]{
                UUID.fromString("0000ffe0-0000-1000-8000-00805f9b34fb")
        };
    }

    @Override
    public UUID[] getNotifyUuids() {
        return new UUID[]{
                UUID.fromString("0000ffe1-0000-1000-8000-00805f9b34fb")
        };
    }

    /**
     * This returns null, not an empty array, so any caller must check for null before iterating.
     */
    @Override
    public UUID[] getIndicateUuids() {
        return  null;
    }
}
