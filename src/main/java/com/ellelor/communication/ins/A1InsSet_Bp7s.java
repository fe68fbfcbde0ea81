/*
 * Sends unit and angle settings to a measuring device and turns its replies into JSON
 * notifications passed to d.onNotify. Each send method builds a frame that starts with 0xA1 and a
 * command byte, hands it to e.packageData and starts a 4000 ms timeout. haveNewData stops the
 * timeout for every reply and then routes it by command byte; unknown commands go to the
 * superclass. Offline records arrive in chunks: handleOfflineNum reports the count or starts the
 * download, depending on the inherited getOfflineData flag. handleOfflineChunk then appends chunks
 * to offlineBuffer until one marks the end, and the collected bytes are decoded as ten-byte
 * records.
 */
package com.ellelor.communication.ins;

import android.content.Context;

import com.ellelor.communication.base.comm.BaseComm;
import com.ellelor.communication.base.comm.BaseCommCallback;
import com.ellelor.communication.base.statistical.StatisticalManager;
import com.ellelor.communication.utils.ByteBufferUtil;
import com.ellelor.communication.utils.Log;
import com.ellelor.communication.utils.MD5;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class A1InsSet_Bp7s extends A1InsSetCommon {
    private String logTag = "A1InsSet_Bp7s";
    /**
     * Holds the chunk payloads collected so far during an offline download; it is set back to null
     * once the records have been reported, so the next download starts empty.
     */
    private byte[] offlineBuffer;       //record offline data

    public A1InsSet_Bp7s(Context context, BaseComm comm, String mac, String clientID, String clientSecret, InsCallback cb, BaseCommCallback basecb) {
        super(context, comm, mac, clientID, clientSecret, cb, basecb);
        Log.p(logTag, Log.Level.INFO, "A1InsSet_Bp7s——Constructor", mac, clientID, clientSecret);
        a(cb, clientID, clientSecret, comm);
    }

    @Override
    public void destroy() {
        Log.p(logTag, Log.Level.INFO, "destroy");
        super.destroy();
    }

    /**
     * Only a unit of 0 sends 0x00 in byte 2; every other value, negative ones included, sends
     * 0x55, and bytes 3 and 4 stay zero.
     */
    public void setUnit(int unit) {
        Log.p(logTag, Log.Level.INFO, "setUnit", unit);
        byte[] cmdSetUnit = new byte[5];
        cmdSetUnit[0] = (byte) 0xA1;
        cmdSetUnit[1] = (byte) 0x26;
        if (unit == 0x00) {
            cmdSetUnit[2] = 0x00;
        } else {
            cmdSetUnit[2] = 0x55;
        }
        cmdSetUnit[3] = 0x00;
        cmdSetUnit[4] = 0x00;
        e.packageData(b, cmdSetUnit);
        // The timeout id 38 is 0x26 in decimal, and the array lists the two replies that
        // haveNewData handles for this command: 0x26 for success and 0x38 for an error.
        startTimeout(38, 4000L, new int[]{0x26, 0x38});
    }

    /**
     * The four angle bytes are copied into the frame unchanged, with no range check.
     */
    public void angleSet(byte angleByte1, byte angleByte2, byte angleByte3, byte angleByte4){
        Log.p(logTag, Log.Level.INFO, "angleSet", angleByte1, angleByte2, angleByte3, angleByte4);
        byte[] cmdAngleSet = new byte[6];
        cmdAngleSet[0] = (byte) 0xA1;
        cmdAngleSet[1] = (byte) 0x29;
        cmdAngleSet[2] = angleByte1;
        cmdAngleSet[3] = angleByte2;
        cmdAngleSet[4] = angleByte3;
        cmdAngleSet[5] = angleByte4;
        e.packageData(this.b, cmdAngleSet);
        // Same pattern as setUnit: 41 is 0x29 and 56 is 0x38.
        startTimeout(41, 4000L, new int[]{41, 56});
    }
    @Override
    public void haveNewData(int cmd, int state, byte[] data) {
        Log.p(logTag, Log.Level.DEBUG, "haveNewData", String.format("0x%02X", cmd), state, ByteBufferUtil.Bytes2HexString(data));
        // stopTimeout(cmd) runs for every incoming command before dispatch, including those passed on
        // to the superclass.
        stopTimeout(cmd);
        switch (cmd) {
            case 0xF0:
                a((byte) 0xF0);
                a(data);
                break;
            case 0x20:      //battery
                handleBattery(data);
                break;
            case 0x26:
                d.onNotify(b, c, "set_unit_success", null);
                break;
            case 0x38:
                handleError(data);
                break;
            case 0x21:
                handleFunctionInfo(data);
                break;
            case 0x29:
                this.d.onNotify(this.b, this.c, "set_angle_success", null);
            break;
            case 0x40:      //offline data num
                handleOfflineNum(data);
                break;
            case 0x46:
                handleOfflineChunk(data);
                break;
            case 0x47:
                d.onNotify(b, c, "get_historical_over_bp", null);
                break;
            // Any command not matched here, including ones the superclass may time out, is handled
            // by A1InsSetCommon after the timeout has already been stopped above.
            default:
                super.haveNewData(cmd, state, data);
                break;
        }
    }



    private void handleBattery(byte[] data) {
        // Only data[0] is read; the raw value is scaled by 1/0.71 and truncated, so 64 gives 90.
        // Results of 0 or above 100 report 100, so 72 (101 after scaling) and 0 both become 100.
        int battery = data[0] & 0xff;
        JSONObject mJs = new JSONObject();
        battery = (int) ((battery) / 0.71);
        if (battery <= 0 || battery > 100) {
            battery = 100;
        }
        try {
            mJs.put("battery", battery);
            d.onNotify(b, c, "battery_bp", mJs.toString());
        } catch (JSONException e) {
            Log.p(logTag, Log.Level.WARN, "Exception", e.getMessage());
        }
    }

    /**
     * The flags come from single bits of data[1] and data[6], so the reply must hold at least
     * seven bytes; a null reply sends no notification at all.
     */
    private void handleFunctionInfo(byte[] data){
        if (data != null) {
            boolean upAirMeasureFlg = (data[1] & 0x01) != 0;// false.not support up measure,true.support up measure
            boolean armMeasureFlg = (data[1] & 0x02) != 0;// false.not support arm measure,true.support arm measure
            boolean haveAngleSensor = (data[1] & 0x04) != 0;// false.not support angle sensor,true.support angle sensor
            boolean haveOffline = (data[1] & 0x10) != 0;// false.not support offline,true.support offline
            boolean haveHSD = (data[1] & 0x40) != 0;// false.not support HSD,true.support HSD

            boolean haveAngleSet = (data[6] & 0x01) != 0;// false.not support angle setting,true.support angle setting
            boolean mutableUpload = (data[6] & 0x02) != 0;// false.not support mutable upload,true.support mutable upload
            boolean selfUpdate = (data[6] & 0x04) != 0;// false.not support self update,true.support self update
                JSONObject mJs = new JSONObject();
                try {
                    mJs.put("upAirMeasureFlg", upAirMeasureFlg);
                    mJs.put("armMeasureFlg", armMeasureFlg);
                    mJs.put("haveAngleSensor", haveAngleSensor);
                    mJs.put("haveOffline", haveOffline);
                    mJs.put("haveHSD", haveHSD);

                    mJs.put("haveAngleSet", haveAngleSet);

                    mJs.put("mutableUpload", mutableUpload);
                    mJs.put("selfUpdate", selfUpdate);
                    d.onNotify(b,c,"function_info_bp",mJs.toString());
                } catch (JSONException e) {
                    Log.p(this.logTag,Log.Level.WARN,"Exception",e.getMessage());
                }
        }
    }

    private void handleOfflineNum(byte[] data) {
        // The count is an unsigned byte taken from data[1], so it ranges from 0 to 255.
        int offlineNum = data[1] & 0xff;
        JSONObject mJs=new JSONObject();
        // When a download was requested, a count of 0 sends an empty JSON object "{}" as
        // historical data, and a non-zero count asks for the first chunk. When no download was
        // requested, only the count is reported.
        if(offlineNum==0&&getOfflineData){
            d.onNotify(b, c, "historicaldata_bp", new JSONObject().toString());
        }
        else if (offlineNum!=0&&getOfflineData){
            getOfflineData();
        }else if(!getOfflineData){
            try {
                mJs.put("offlinenum", offlineNum);
                d.onNotify(this.b, this.c, "offlinenum", mJs.toString());
            } catch (JSONException e) {
                Log.p(this.logTag, Log.Level.WARN, "Exception", e.getMessage());
            }
        }
    }

    private void handleOfflineChunk(byte[] data) {
        // Byte 1 of each chunk is the continue marker; the payload is cut from byte 2 onward and
        // appended to what earlier chunks left in offlineBuffer.
        offlineBuffer = ByteBufferUtil.BufferMerger(offlineBuffer, ByteBufferUtil.bytesCutt(2, (data.length - 1), data));
        // A marker of 0 ends the download: the buffer is reported and cleared before
        // endOfflineData runs. Any other marker requests the next chunk.
        if (data[1] == 0) {
            if (offlineBuffer != null) {
                reportHistoricalData(offlineBuffer);
                offlineBuffer = null;
            }
            endOfflineData();
        } else {
            getOfflineData();
        }
    }

    private void reportHistoricalData(byte[] historicalData) {
        JSONArray mJsArray = new JSONArray();
        // Records are ten bytes each and any trailing partial record is dropped, so 25 bytes give
        // 2 records.
        int slot_num = historicalData.length / 10;
        for (int i = 0; i < slot_num; i++) {
            // Byte 0 carries the year in its low 7 bits and the arrhythmia flag in bit 7. Byte 1
            // likewise holds the month plus the HSD flag in bit 7, and byte 2 the day in its low 6
            // bits plus the hand choice in its top two. The year is prefixed with "20",
            // so a value of 23 gives "2023".
            String st_year = (offlineBuffer[(i * 10)] & 0x7f) + "";
            String st_month = String.format(Locale.US, "%02d", (offlineBuffer[(i * 10) + 1] & 0x7f));
            String st_day = String.format(Locale.US, "%02d", (offlineBuffer[(i * 10) + 2] & 0x3f));
            String st_hour = String.format(Locale.US, "%02d", (offlineBuffer[(i * 10) + 3] & 0xff));
            String st_minute = String.format(Locale.US, "%02d", (offlineBuffer[(i * 10) + 4] & 0xff));
            String st_second = "00";
            String tm = "20" + st_year + "-" + st_month + "-" + st_day + " " + st_hour + ":" + st_minute + ":" + st_second;
            //20aa-bb-cc dd:ee:ff
            int sys = (offlineBuffer[(i * 10) + 5] & 0xff) + (offlineBuffer[(i * 10) + 6] & 0xff);
            int dia = offlineBuffer[(i * 10) + 6] & 0xff;
            int pul = offlineBuffer[(i * 10) + 7] & 0xff;
            int startAngle = offlineBuffer[(i * 10)+8] & 0xff;
            int measureAngleChange = offlineBuffer[(i * 10)+9] & 0xff;
            boolean irregularHeartbeat = ((offlineBuffer[(i * 10)] & 0x80) != 0);
            boolean hsd = ((offlineBuffer[(i * 10)+1] & 0x80) != 0);
            // The mask after the shift removes sign extension: byte 0xC5 shifts to -1, and -1 &
            // 0x03 gives 3. Its low six bits give day 5.
            int chooseHand = (offlineBuffer[(i * 10)+2] >> 6) & 0x03;

            // The ID is built from the MAC, pulse and the record's time, so reading the same record
            // again yields the same dataID.
            long recordTime = 0;
            try {
                // The text is parsed in the default time zone and divided down to whole seconds.
                // If parsing fails, recordTime stays 0, and the ID is still built from that 0.
                recordTime = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).parse(tm).getTime() / 1000;
            } catch (ParseException e) {
                e.printStackTrace();
            }
            String data = ByteBufferUtil.getBPDataID(b, "" + pul, recordTime);
            String dataId = MD5.md5String(data);
            // This runs once for each decoded record, with the same time text that goes into the
            // JSON.
            StatisticalManager.getInstance().statisticalPoint(2, tm, c, b);

            JSONObject personJson = new JSONObject();
            try {
                personJson.put("time", tm);
                personJson.put("sys", sys);
                personJson.put("dia", dia);
                personJson.put("heartRate", pul);
                personJson.put("startAngle", startAngle);
                personJson.put("measureAngleChange", measureAngleChange);
                personJson.put("arrhythmia", irregularHeartbeat);
                personJson.put("hsd", hsd);
                personJson.put("chooseHand", chooseHand);
                personJson.put("dataID", dataId);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            mJsArray.put(personJson);
        }
        JSONObject json = new JSONObject();
        try {
            json.put("data", mJsArray);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // All records from one download go out in a single notification, shaped as {"data":[...]}.
        d.onNotify(b, c, "historicaldata_bp", json.toString());
    }


    /**
     * The error code is sent together with the device type and the text from errorDescription(errorType), so
     * listeners receive both the number and a description.
     */
    private void handleError(byte[] data) {
        // Only the first byte is read, as an unsigned code from 0 to 255.
        int errorType = data[0] & 0xff;
        JSONObject mJs = new JSONObject();
        try {
            mJs.put("type", c);
            mJs.put("error", errorType);
            mJs.put("description", errorDescription(errorType));
            d.onNotify(b, c, "error_bp", mJs.toString());
        } catch (JSONException e) {
            Log.p(logTag, Log.Level.WARN, "Exception", e.getMessage());
        }
    }

    @Override
    public String getCommandDescription(int cmd) {
        switch (cmd) {
            case 0x26:
                return "setUnit()";
            case 0x29:
                return "angleSet()";
            default:
                return super.getCommandDescription(cmd);
        }
    }
}
