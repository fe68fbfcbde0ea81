/*
 * Talks to a blood pressure meter over BLE and turns its notifications into readings. When the
 * connection layer reports state code 2, the handler writes a four-byte command that ends in a
 * checksum. After that, each notification chunk is hex-encoded and appended to a per-instance
 * buffer until one complete reading can be cut out of it. The reading gives high pressure, low
 * pressure and heart rate. The buffer is emptied only when a reading is returned, so partial
 * chunks carry over from one call to the next.
 */
package com.dortano.multicriteriasdk.msg.bloodPressure;

import android.support.annotation.NonNull;

import com.dortano.multicriteriasdk.ble.BaseBleDevice;
import com.dortano.multicriteriasdk.ble.BleStep;
import com.dortano.multicriteriasdk.ble.ConnectManager;
import com.dortano.multicriteriasdk.bean.DeviceDetectionData;
import com.dortano.multicriteriasdk.bean.SnDataBp;
import com.dortano.multicriteriasdk.entity.BoothDeviceConnectState;
import com.dortano.multicriteriasdk.entity.SNDevice;
import com.dortano.multicriteriasdk.entity.Unit;
import com.dortano.multicriteriasdk.utils.HexUtils;
import com.dortano.multicriteriasdk.utils.LogUtils2;
import com.dortano.multicriteriasdk.utils.TimeUtils;

import java.util.UUID;

public class BloodPressureDataHandler extends BaseBleDevice {
    private static final String TAG = "a";

    /**
     * Device whose MAC is stamped on every reading this handler returns.
     */
    private SNDevice device;
    /**
     * 血压仪收到的是不完整包
     */
    private StringBuffer receiveBuffer = new StringBuffer();

    public BloodPressureDataHandler(ConnectManager session, @NonNull SNDevice device ) {
        super(session);
        this.device = device;
    }

    /**
     * 校验和算法
     * @param data 传入数组
     * @param offset 开始和（若默认为0则从开始）
     * @param length 计算到结束结算（若默认为len则从头算到尾）
     * @return 各字节之和的低8位
     */
    public static byte checksum(byte[] data, int offset, int length)
    {
        // Adds the bytes as signed values and keeps the low 8 bits. For 0x04, 0xB0, 0xA0 the sum
        // is 4 - 80 - 96 = -172, which casts to 0x54, the same as 340 - 256 when counted unsigned.
        // offset + length must stay within data.
        int sum = (byte)0;
        int i;
        for (i = offset; i < offset + length; i++)
        {
            sum += data[i];
        }
        return (byte)sum;
    }

    private void connectGatt() {
        LogUtils2.log(TAG, "cmd_ok: ");
        UUID service_fca0=UUID.fromString("0000fca0-0000-1000-8000-00805f9b34fb");
        byte[] cmd_ok=new byte[4];
        cmd_ok[0] = 0x04;
        cmd_ok[1] = (byte) 0xB0;
        cmd_ok[2] = (byte) 0xA0;
        // The checksum covers only the first three bytes, so the last byte is never part of its
        // own sum.
        cmd_ok[3] = checksum(cmd_ok, 0, 3);
        // The command is written to the same service that getServiceUuids lists.
        writeStep(service_fca0,cmd_ok,20,new BleStep("ok"));
    }
    @Override
    protected void notifyStateChange(SNDevice device, BoothDeviceConnectState state) {
        super.notifyStateChange(device,state);
        // The command is sent only for state code 2; any other state just passes to the base
        // class.
        if (state.getState() == 2) {
            connectGatt();
        }
    }

    @Override
    public Object parseNotification(UUID characteristicUUID, byte[] data) {
        return parseData(characteristicUUID, data);
    }

    /**
     * 累积分包数据，收到完整结果后解析高压、低压和心率
     * @param characteristicUUID
     * @param data
     * @return
     */
    public DeviceDetectionData parseData(UUID characteristicUUID, byte[] data) {
        String send_data = HexUtils.bytesToHex(data);
        LogUtils2.log(TAG, "parseData:----data-----= " + send_data);
        receiveBuffer.append(send_data);
        String testData = receiveBuffer.toString();
        // A reading is cut only when both markers are present and at least 14 hex characters (7
        // bytes) follow the first "080bb8". The position of "070bbd" is not checked. Otherwise the
        // method returns null and the buffer keeps growing.
        if (testData.contains("080bb8") && testData.contains("070bbd") && testData.indexOf("080bb8") + 14 <= testData.length()) {
            DeviceDetectionData result = new DeviceDetectionData();
            SnDataBp resultBp = new SnDataBp();
            int start_pos = testData.indexOf("080bb8");
            // Skips the 3-byte marker and one more byte, then takes three bytes. For example,
            // "080bb8" + "0a" + "785046" gives 0x78 = 120 high, 0x50 = 80 low and 0x46 = 70 heart
            // rate.
            String testResult = testData.substring(start_pos + 8, start_pos + 14);
            LogUtils2.log(TAG, "parseData: ---testResult="+testResult);
            byte[] testByte=HexUtils.hexToBytes(testResult);
            // The & 0xff mask reads each byte as 0..255 instead of a negative Java byte.
            resultBp.setBloodMeasureHigh(testByte[0] & 0xff);
            resultBp.setBloodMeasureLow(testByte[1] & 0xff);
            resultBp.setCheckHeartRate(testByte[2] & 0xff);
            resultBp.setUnit(new Unit("88"));
            resultBp.setTestTime(TimeUtils.getCurrentTime());
            resultBp.setMac(device.getMac());
            result.setSnDataBp(resultBp);
            result.setCreateTime(TimeUtils.getCurrentTime());

            // The whole buffer is cleared, so any bytes that arrived after the reading are dropped
            // as well.
            receiveBuffer.setLength(0);
            return result;

        }
        return null;
    }

    @Override
    public UUID[] getServiceUuids() {
        return new UUID[]{UUID.fromString("0000fca0-0000-1000-8000-00805f9b34fb")};
    }

    @Override
    public UUID[] getNotifyUuids() {
        return new UUID[]{UUID.fromString("0000fca1-0000-1000-8000-00805f9b34fb")};
    }

    @Override
    public UUID[] getIndicateUuids() {
        return new UUID[]{UUID.fromString("0000fc00-0000-1000-8000-00805f9b34fb")};
    }
}
