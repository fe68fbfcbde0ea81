/*
 * Reads weight from scale notifications. A chunk longer than 20 bytes is scanned for the first
 * 0xCA 0x20 pair. The two bytes at offsets 10 and 11 after that pair are decoded with
 * FrameParser.decodeHundredths. A non-zero weight is packed into an SnDataWeight and broadcast
 * through SnDeviceReceiver with the session context. parseData returns null in every case, so
 * readings reach callers only through that broadcast.
 */
package com.dortano.multicriteriasdk.msg.weight;

import android.content.Context;

import com.dortano.multicriteriasdk.ble.BaseBleDevice;
import com.dortano.multicriteriasdk.ble.ConnectManager;
import com.dortano.multicriteriasdk.bean.DeviceDetectionData;
import com.dortano.multicriteriasdk.bean.SnDataWeight;
import com.dortano.multicriteriasdk.entity.SNDevice;
import com.dortano.multicriteriasdk.msg.FrameParser;
import com.dortano.multicriteriasdk.msg.SnDeviceReceiver;
import com.dortano.multicriteriasdk.utils.LogUtils2;
import com.dortano.multicriteriasdk.utils.TimeUtils;

import java.util.UUID;

public class WeightDataHandler extends BaseBleDevice {
    private static final String TAG = "a";
    public static String notifyCharUuid = "0000fff4-0000-1000-8000-00805f9b34fb";
    public static String descriptorUuid = "00002902-0000-1000-8000-00805f9b34fb";

    private Context context;
    private SNDevice device;

    public WeightDataHandler(ConnectManager session, SNDevice device) {
        super(session);
        // The context is taken from the session once and reused for each broadcast.
        this.context = session.getContext();
        this.device = device;
    }

    @Override
    public Object parseNotification(UUID characteristicUUID, byte[] data) {
        return parseData(characteristicUUID, data);
    }

    public DeviceDetectionData parseData(UUID characteristicUUID, byte[] bytes) {
        LogUtils2.log(TAG, "parseData:data.length---" + bytes.length);
        // Chunks of 20 bytes or fewer are dropped before any search.
        if (bytes == null || bytes.length <= 20) {
            return null;
        }

        // 查找帧头 0xCA 0x20
        int headerIndex=-1;
        // The loop stops one byte short of the end so bytes[i + 1] stays in range; the first
        // matching pair wins.
        for (int i = 0; i < bytes.length - 1; i++) {
            if ((bytes[i] & 0xFF) == 0xCA && (bytes[i + 1] & 0xFF) == 0x20) {
                  headerIndex = i;break;
            }
        }

        // Both value bytes must exist: a header at index 15, for example, needs a length of at
        // least 27.
        if (headerIndex >= 0 && bytes.length > headerIndex + 11) {
            float value = FrameParser.decodeHundredths(bytes[headerIndex + 10] & 0xFF, bytes[headerIndex + 11] & 0xFF);
            // A decoded weight of exactly zero is not broadcast.
            if (value==0){
                LogUtils2.log(TAG, "parseData:重量---0---不返回" );
                return null;
            }
            LogUtils2.log(TAG, "parseData:重量---" + value);
            DeviceDetectionData deviceDetectionData = new DeviceDetectionData();
            SnDataWeight data = new SnDataWeight();
            // The weight is stored as the float's string form; for example, 65.5f becomes "65.5".
            data.setWeight(value + "");
            data.setTestTime(TimeUtils.getCurrentDateTime());
            deviceDetectionData.setSnDataWeight(data);
            deviceDetectionData.setCreateTime(TimeUtils.getCurrentDateTime());
            SnDeviceReceiver.sendDeviceData(context,device,deviceDetectionData);
        }
        return null;
    }

    @Override
    public UUID[] getServiceUuids() {
        // Returns empty arrays, so this handler lists no service, notify or indicate UUIDs.
        return new UUID[0];
    }

    @Override
    public UUID[] getNotifyUuids() {
        return new UUID[0];
    }

    @Override
    public UUID[] getIndicateUuids() {
        return new UUID[0];
    }
}
