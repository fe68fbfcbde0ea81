/*
 * Drives an ear thermometer connection through a command handshake. On connect it stores the
 * sender and sends a check command. Each incoming chunk is then parsed, and the parser's result
 * code picks the next command to send (request, requestAll, next or ack). When readings arrive,
 * the one with the latest time is acknowledged and forwarded through SnDeviceReceiver, but only if
 * it is under two minutes old. commandSender is shared between onConnected and handleFrame; until
 * a connection sets it, responses that would send a command send nothing.
 */
package com.dortano.multicriteriasdk.msg.eartemp;

import android.content.Context;

import cn.com.valberia.jar.eartemperture.EarTemperatureCommands;
import cn.com.valberia.jar.eartemperture.EarTemperatureParser;
import cn.com.valberia.jar.eartemperture.EarTemperatureReading;

import com.dortano.multicriteriasdk.bean.BaseDetectionData;
import com.dortano.multicriteriasdk.bean.DeviceDetectionData;
import com.dortano.multicriteriasdk.connection.CommandSender;
import com.dortano.multicriteriasdk.connection.DeviceHandler;
import com.dortano.multicriteriasdk.entity.SNDevice;
import com.dortano.multicriteriasdk.msg.SnDeviceReceiver;
import com.dortano.multicriteriasdk.utils.LogUtils2;
import com.dortano.multicriteriasdk.utils.TimeUtils;

import java.text.ParseException;
import java.util.List;

public class EarTemperatureMessage extends DeviceHandler {
    public static final String TAG = "a";
    private CommandSender commandSender;


    public EarTemperatureMessage(Context context, SNDevice device) {
        super(context, device);
    }

    @Override
    protected void onConnected(CommandSender commandSender) {
        this.commandSender = commandSender;
        this.commandSender.send(EarTemperatureCommands.check());
    }

    @Override
    protected void onData(byte[] data) {
        // Any exception from parsing is caught and printed, so a bad chunk never propagates out of
        // onData.
        try {
            handleFrame(data, data.length);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 解析数据帧
     */
    public synchronized void handleFrame(byte[] data, int length) {
        // A new parser per call means each chunk is parsed on its own, with no state carried over
        // from earlier chunks.
        EarTemperatureParser receiverManager = new EarTemperatureParser();
        int result = receiverManager.parse(data, length);
        switch (result) {
            case 1:
                LogUtils2.log(TAG, "\u63a5\u6536\u6210\u529f!!!");
                // fall through: the received readings are handled as in case 2
            case 2:
                LogUtils2.log(TAG, "\u63a5\u6536\u5931\u8d25!!!");
                // With no readings nothing is acknowledged or forwarded.
                if (receiverManager.readings.isEmpty()) {
                    return;
                }

                for (int i = 0; i < receiverManager.readings.size(); i++) {
                    LogUtils2.log(TAG, receiverManager.readings.get(i).toString()+"\n");
                }
                // pickOneReading trims the parser's list down to one entry in place; the list is
                // then cleared after the result is built.
                EarTemperatureReading reading = pickOneReading(receiverManager.readings);
                BaseDetectionData baseDetectionData=new BaseDetectionData();
                baseDetectionData.setTestTime(reading.time);
                baseDetectionData.setTemperature(String.valueOf(reading.temperature));
                DeviceDetectionData ret = new DeviceDetectionData();
                ret.setSnDataTemp(baseDetectionData);
                receiverManager.readings.clear();
                // The ack goes out before the age check, so old readings are still acknowledged,
                // just not forwarded.
                if (commandSender != null) {
                    commandSender.send(EarTemperatureCommands.ack());
                }
                // A time that fails to parse also makes isRecent return false, so such a reading
                // is dropped.
                if (!isRecent(reading.time)) {
                    LogUtils2.log(TAG, "超过两分钟的历史数据");
                    return;
                }

                SnDeviceReceiver.sendDeviceData(context, device, ret);

                break;
            case 3:
                LogUtils2.log(TAG, "set time success");
                if (commandSender != null) {
                    commandSender.send(EarTemperatureCommands.next());
                }
                break;
            case 4:
                LogUtils2.log(TAG, "set time failed");
                break;
            case 5:
                LogUtils2.log(TAG, "\u5220\u9664\u6210\u529f");
                break;
            case 6:
                LogUtils2.log(TAG, "del data failed");
                break;
            case 7:
                LogUtils2.log(TAG, "no data");
                break;
            case 8:
                LogUtils2.log(TAG, "进行设备校验成功");
                if (commandSender != null) {
                    commandSender.send(EarTemperatureCommands.request());
                }
                break;
            case 9:
                LogUtils2.log(TAG, "发送请求所有数据的命令");
                if (commandSender != null) {
                    commandSender.send(EarTemperatureCommands.requestAll());
                }
                break;
            default:
                break;
        }
    }

    // Keeps only the reading with the latest test time.
    private EarTemperatureReading pickOneReading(List<EarTemperatureReading> list) {
        // Compares the time strings of the first two entries and removes the older one, repeating
        // until one is left. For example, "…10:05:00" against "…10:03:00" compares greater, so
        // index 1 is removed. This relies on the time format sorting as text, and on the list
        // being non-empty, which handleFrame checks first.
        while (list.size() > 1) {
            int older = list.get(0).time.compareTo(list.get(1).time) > 0 ? 1 : 0;
            list.remove(older);
        }
        return list.get(0);
    }

    private Boolean isRecent(String dateStr) {
        long curTs = System.currentTimeMillis();
        try {
            // The limit is 2 × 60 × 1000 = 120000 ms. A time in the future gives a negative
            // difference and so also counts as recent.
            long tmp = curTs - TimeUtils.parseToMillis(dateStr, "yyyy-MM-dd HH:mm:ss");
            if (tmp < 2 * 60 * 1000) {
                return true;
            }
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return false;
    }
    @Override
    public Boolean needsReconnect() {
        return true;
    }
}
