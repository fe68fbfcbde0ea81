/*
 * Runs a comma-separated text exchange with a lung-function meter over one characteristic.
 * Notifications are appended to a buffer, and the whole buffer is inspected on every call. A
 * 7-field "#db_sk_b1_ip" message stores the device header in hxjData and is answered with
 * confirmCmd. A 23-field "#db_sk_report_info_b1" message rebuilds hxjData with the measurements,
 * is answered with dealDataCmd, and is returned as detection data. The command builders read
 * hxjData, so they must only run after a message has set it.
 */
package com.dortano.multicriteriasdk.msg.hxj;

import android.support.annotation.NonNull;
import android.text.TextUtils;

import com.dortano.multicriteriasdk.ble.BaseBleDevice;
import com.dortano.multicriteriasdk.ble.BleStep;
import com.dortano.multicriteriasdk.ble.ConnectManager;
import com.dortano.multicriteriasdk.bean.DeviceDetectionData;
import com.dortano.multicriteriasdk.bean.SnDataHxJ;
import com.dortano.multicriteriasdk.entity.SNDevice;
import com.dortano.multicriteriasdk.utils.LogUtils2;
import com.dortano.multicriteriasdk.utils.TimeUtils;

import java.util.UUID;

public class Device18Protocol extends BaseBleDevice {
    private static final String tag4 = "a";
    /**
     * Shared between parseData and the two command builders. It is replaced by a new object on
     * each recognised message.
     */
    private SnDataHxJ hxjData;
    /**
     * Holds notification text until a recognised message or a ",da" ending clears it.
     */
    private StringBuffer buffer = new StringBuffer();
    private String separator = ",";
    private SNDevice device4;

    public Device18Protocol(ConnectManager session, @NonNull SNDevice device) {
        super(session);
        this.device4 = device;
    }


    /**
     * A null or empty command is skipped. Otherwise the bytes are written to ffe1, the same
     * characteristic that getNotifyUuids listens on.
     */
    private void sendCommand(String command) {

        if (TextUtils.isEmpty(command)) return;

        UUID uuid = UUID.fromString("0000ffe1-0000-1000-8000-00805f9b34fb");
        writeStep(uuid, command.getBytes(), 20, new BleStep("ok"));
    }

    private String confirmCmd() {
        LogUtils2.log(tag4,"confirmCmd: ");
        // Echoes the header fields and whatever user and measurement values hxjData holds at this
        // moment. It adds fixed "1" and "0" fields and the current time, then ends with ",0,da",
        // the same ",da" ending the device uses.
        String cmd = "#db_sk_b1_ip" + separator + hxjData.getType() + separator + hxjData.getImei() + separator + hxjData.getProtocolVersion() + separator + hxjData.getChanneling() + separator + hxjData.getLength() + separator + "1" + separator + hxjData.getPefValue() + separator+ hxjData.getFev1Value() + separator + hxjData.getFvcValue() + separator + "0"+ separator + "0"+ separator + "0"+ separator + hxjData.getGender() + separator + hxjData.getAge()+ separator + hxjData.getHeight() + separator + hxjData.getWeight() + separator + "0"+ separator + TimeUtils.getCurrentTimeString() + separator + "0,da";
        return cmd;
    }
    private String dealDataCmd() {
        LogUtils2.log(tag4,"dealDataCmd: ");
        // The acknowledgement repeats the first four header fields and puts the constant "11"
        // where the header length would be.
        String cmd = "#db_sk_report_info_b1" + separator + hxjData.getType() + separator + hxjData.getImei() + separator + hxjData.getProtocolVersion() + separator + hxjData.getChanneling() + separator + "11" + separator + "1" + separator + "0" + separator + "0" + separator + "0" + separator + "0,da";

        return cmd;
    }

    @Override
    public Object parseNotification(UUID uuid, byte[] value) {
        return parseData(uuid, value);
    }

    public DeviceDetectionData parseData(UUID uuid, byte[] value) {
        // Decodes with the platform default charset, which is UTF-8 on Android.
        String data = new String(value);
        LogUtils2.log(tag4,"parseData:----data-----= "+data);

        buffer.append(data);
        String dealData = buffer.toString();
        LogUtils2.log(tag4,"parseData:----dealData-----= "+dealData);
        // The field count is checked on the whole buffer. For example,
        // "#db_sk_b1_ip,T,IMEI,V,C,L,da" gives 7 fields. A shorter buffer matches neither branch
        // and stays buffered until more chunks arrive.
        if (dealData.contains("#db_sk_b1_ip") && dealData.split(separator).length == 7) {
            String[] split = dealData.split(",");
            hxjData = new SnDataHxJ();
            hxjData.setType(split[1]);           //设备类型码
            hxjData.setImei(split[2]);     // 设备imei
            hxjData.setProtocolVersion(split[3]);      //协议版本号
            hxjData.setChanneling(split[4]);
            hxjData.setLength(split[5]);
            sendCommand(confirmCmd());
            buffer.setLength(0);
        } else if (dealData.contains("#db_sk_report_info_b1") && dealData.split(separator).length == 23) {
            DeviceDetectionData deviceDetectionData = new DeviceDetectionData();
            String[] split = dealData.split(",");
            hxjData = new SnDataHxJ();
            hxjData.setType(split[1]);           //设备类型码
            hxjData.setImei(split[2]);     // 设备imei
            hxjData.setProtocolVersion(split[3]);      //协议版本号
            hxjData.setChanneling(split[4]);
            hxjData.setLength(split[5]);
            hxjData.setSum(split[6]);
            hxjData.setNum(split[7]);
            hxjData.setDate(split[8]);
            hxjData.setGender(split[9]);  //性别
            hxjData.setAge(split[10]);  //年龄
            hxjData.setHeight(split[11]);  //身高
            hxjData.setWeight(split[12]);  //体重
            hxjData.setPefValue(split[13]);  //PEF:最大呼气流速
            hxjData.setFev1Value(split[14]);  //FEV1:一秒钟用力呼气量
            hxjData.setFvcValue(split[15]);  //FVC:用力呼气量
            hxjData.setMef75Value(split[16]);
            hxjData.setMef50Value(split[17]);
            hxjData.setMef25Value(split[18]);
            hxjData.setMmefValue(split[19]);
            hxjData.setReserve(split[20]);  //保留字段
            hxjData.setData(split[21]);

            sendCommand(dealDataCmd());
            deviceDetectionData.setSnDataHxJ(hxjData);
            buffer.setLength(0);
            return deviceDetectionData;
        } else if (dealData.endsWith(",da")) {
            // a whole message that is neither of the two
            buffer.setLength(0);
        }
        // A null result covers handshakes, incomplete text, and discarded messages. Only a full
        // report produces data.
        return null;
    }





    @Override
    public UUID[] getServiceUuids() {
        return new UUID[]{
                UUID.fromString("0000ffe0-0000-1000-8000-00805f9b34fb")
        };
    }

    @Override
    public UUID[] getNotifyUuids() {
        return new UUID[]
                {
                UUID.fromString("0000ffe1-0000-1000-8000-00805f9b34fb")
                };
    }

    @Override
    public UUID[] getIndicateUuids() {
        return new UUID[]{
                UUID.fromString("0000fc00-0000-1000-8000-00805f9b34fb")
        };
    }
}
