/*
 * Rebuilds a text result from data chunks and publishes it as an anemia reading. onConnected sends
 * nothing, so all work happens in onData. Each chunk is decoded as GB18030 text and appended to a
 * buffer that persists between calls. Once the buffer holds the unit "ng/ml", the value after the
 * FER field is extracted and broadcast through SnDeviceReceiver.
 */
package com.dortano.multicriteriasdk.msg.anemia;

import android.content.Context;
import android.os.Build;
import android.support.annotation.RequiresApi;

import com.dortano.multicriteriasdk.bean.DeviceDetectionData;
import com.dortano.multicriteriasdk.bean.SnDataAnemia;
import com.dortano.multicriteriasdk.connection.CommandSender;
import com.dortano.multicriteriasdk.connection.DeviceHandler;
import com.dortano.multicriteriasdk.entity.SNDevice;
import com.dortano.multicriteriasdk.msg.SnDeviceReceiver;
import com.dortano.multicriteriasdk.utils.HexUtils;
import com.dortano.multicriteriasdk.utils.LogUtils2;

import java.io.UnsupportedEncodingException;

public class Device19Protocol extends DeviceHandler {

    private String logTag = Device19Protocol.class.getSimpleName();

    /**
     * Holds the text of the message being assembled. It is cleared on a start chunk, after a
     * result is sent, or when extraction fails.
     */
    private StringBuffer buffer = new StringBuffer();

    public Device19Protocol(Context context, SNDevice device) {
        super(context, device);
    }

    @Override
    protected void onConnected(CommandSender sender) {

    }

    @RequiresApi(api = Build.VERSION_CODES.O)
    @Override
    protected void onData(byte[] data) {
        try {
            String currentStr = HexUtils.bytesToHex(data);
            // A chunk whose hex form is exactly "02" starts a new message, so any partial text
            // left from an earlier message is discarded first.
            if (currentStr.equals("02")) {
                buffer.setLength(0);
            }
            String s = new String(data, "GB18030");
            buffer.append(s);
            String dealData = buffer.toString();
            if (dealData.indexOf("ng/ml") != -1) {
                DeviceDetectionData deviceDetectionData = new DeviceDetectionData();
                SnDataAnemia snDataAnemia = new SnDataAnemia();
                snDataAnemia.setUint("ng/ml");
                String value;
                // The end index cuts off the two characters just before the unit. For example, in
                // "FER|35.2  ng/ml" the unit starts at index 10, the end index is 8, and the
                // result is "FER|35.2".
                String result = dealData.substring(dealData.indexOf("FER"), dealData.indexOf("ng/ml") - 2);
                LogUtils2.log(logTag, "result = " + result);
                String[] split = result.split("\\|");
                // The value is the text between the first and second "|". A missing separator
                // throws an exception that the handler below catches.
                value = split[1];
                snDataAnemia.setFer(value);
                deviceDetectionData.setSnDataAnemia(snDataAnemia);
                SnDeviceReceiver.sendDeviceData(context, device, deviceDetectionData);
                // The buffer is cleared only after sending, so the next message cannot re-trigger
                // this same result.
                buffer.setLength(0);
            }
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        } catch (IndexOutOfBoundsException e) {
            // the unit came without the FER field or its separator: the message is dropped
            buffer.setLength(0);
        }
    }
}
