/*
 * Decodes glucose readings from a BLE meter. parseData pushes every notification byte into a
 * FrameParser built with this instance and keeps the last non-null result. decodeData turns a
 * complete frame into SnDataEaka, using the type byte at offset 3. Type 0x2 carries only a high or
 * low flag. Type 0x4 carries the glucose value and the temperature. Any other type yields null.
 * The three UUID methods tell the connection layer which service and characteristics to use.
 */
package com.dortano.multicriteriasdk.msg.eaka2;

import android.support.annotation.NonNull;

import com.dortano.multicriteriasdk.ble.BaseBleDevice;
import com.dortano.multicriteriasdk.ble.ConnectManager;
import com.dortano.multicriteriasdk.bean.DeviceDetectionData;
import com.dortano.multicriteriasdk.bean.SnDataEaka;
import com.dortano.multicriteriasdk.entity.SNDevice;
import com.dortano.multicriteriasdk.entity.SampleType;
import com.dortano.multicriteriasdk.entity.Unit;
import com.dortano.multicriteriasdk.msg.FrameParser;
import com.dortano.multicriteriasdk.utils.TimeUtils;

import java.util.UUID;

public class Device9Protocol extends BaseBleDevice {
    private static final String tag3 = "a";
    private SNDevice device3;
    FrameParser decoder;
    public Device9Protocol(ConnectManager session, @NonNull SNDevice device) {
        super(session);
        this.device3 = device;
        decoder = new FrameParser(this);
    }

    @Override
    public DeviceDetectionData decodeData(byte[] data) {

        DeviceDetectionData deviceDetectionData = new DeviceDetectionData();
        SnDataEaka eaka2SnData = new SnDataEaka();
        eaka2SnData.setSampleType(new SampleType("0001"));
        eaka2SnData.setGlucoseUnit(new Unit("00"));
        eaka2SnData.setMac(device3.getMac());
        deviceDetectionData.setSnDataEaka(eaka2SnData);
        // Bytes 0 to 2 are not read here. Byte 3 selects the frame type.
        int index = 3;
        switch (data[index]) {
            case 0x2:
                index++;
                // Byte 4 must equal 1, or the frame is rejected with null. Byte 5 then sets HI
                // when it is 1 and Lo when it is 2. Any other value sets neither flag, but the
                // data is still returned.
                int flag = data[index];
                if (flag==1){
                    flag =  data[++index];
                    if (flag ==1){
                    eaka2SnData.setHI(true);
                    }else if (flag ==2){
                        eaka2SnData.setLo(true);
                    }
                }else {
                    return null;
                }
                eaka2SnData.setTestTime(TimeUtils.getCurrentTime());
                break;
            case 0x4:
                // The buffer has 11 slots but only 10 bytes (data[4..13]) are copied, so
                // resultData[10] stays zero. The frame must hold at least 14 bytes, or arraycopy
                // throws.
                byte[] resultData = new byte[11];
                index ++;
                System.arraycopy(data, index, resultData, 0, 10);

                int osFlag = resultData[0];
                int glucoseFlag =  resultData[1];
                int electrodeFlag   =  resultData[2];
                int hct         =  resultData[3];
                int anticoagFlag  =  resultData[4];
                // Payload bytes 5 and 6 (data[9] and data[10]) are masked to unsigned values
                // before decoding.
                float sugar   = FrameParser.decodeTenths(resultData[5] & 0xff, resultData[6] & 0xff);
                // Payload bytes 8 and 9 form a big-endian unsigned 16-bit value, read in tenths.
                // For example, 0x01 0x0E gives 270, which becomes 27.0. Payload byte 7 is skipped.
                float temp  =   (float) ((((resultData[8] & 0xff) << 8) + (resultData[9] & 0xff)) / 10.0);

                eaka2SnData.setTestTime(TimeUtils.getCurrentTime());
                eaka2SnData.setTemperature(temp+"");
                eaka2SnData.setGlucose(sugar);
                double sugarStr =  sugar;
                // The bounds are exclusive: 1.1 and 33.3 raise no flag. A value outside them is
                // still stored alongside its Lo or HI flag.
                if(sugarStr < 1.1){
                    eaka2SnData.setLo(true);
                }else if(sugarStr > 33.3){
                    eaka2SnData.setHI(true);
                }
                break;
            default:
                    return null;
        }
        // Only the two accepted frame types reach this point, so rejected frames never get a
        // creation time.
        deviceDetectionData.setCreateTime(TimeUtils.getCurrentTime());
        return deviceDetectionData;
    }

    @Override
    public Object parseNotification(UUID uuid, byte[] value) {
        return parseData(uuid,value);
    }

    /**
     * If one notification completes several frames, only the last decoded result is returned and
     * the earlier ones are lost. It returns null when no frame completes.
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
                UUID.fromString("0000ffb0-0000-1000-8000-00805f9b34fb")
        };
    }

    @Override
    public UUID[] getNotifyUuids() {
        return new UUID[]{
                UUID.fromString("0000ffb2-0000-1000-8000-00805f9b34fb")
        };
    }

    /**
     * 0x2902 is the standard Client Characteristic Configuration descriptor UUID from the
     * Bluetooth specification.
     */
    @Override
    public UUID[] getIndicateUuids() {
        return new UUID[]{
                UUID.fromString("00002902-0000-1000-8000-00805f9b34fb")
        };
    }
}
