/*
 * Decodes fixed-offset device packets into header, measurement and time records, timestamp strings
 * and sample arrays, and computes a 7-bit checksum. Every method is static and stateless, so
 * callers must pass packets long enough for the offsets read. Data bytes carry seven bits; their
 * top bits travel packed in an earlier byte, where bit k belongs to the k-th byte of a group of
 * seven. The sample decoders and descramble write those restored bits back into the caller's
 * array.
 */
package com.valberia.unpack;

import com.valberia.sdk.core.model.TimeRecord;
import com.valberia.sdk.core.model.SeriesCRequest;
import com.valberia.sdk.core.model.HeaderRecord;

public class UnpackManager {
    private static String TAG = "UnpackManager";

    /**
     * 计算校验和
     * 规则：checksum = 前面所有字节累加(用负数补码转无符号数)再and 7F
     */
    public static byte checksum(byte[] data) {
        // Sums every byte except the last as unsigned 0-255 and keeps the low seven bits of the
        // total, so {0x80, 0x05, any} gives 133 & 0x7F = 5; an empty or one-byte array gives 0.
        int sum = 0;
        for (int i=0;i<data.length-1;i++) {
            sum = sum + (data[i] & 0x000000FF);
        }
        return (byte) (sum & 0x7F);
    }

    /**
     * @param value 格式化int数值（0->00,9->09） 简单封装
     */
    public static String padTwoDigits(int value) {
        // Only values below 10 get a leading zero, so a year passes through whole and -3 becomes
        // "0-3".
        return ((value < 10) ? "0" : "") + value;
    }

    public static HeaderRecord parseHeader(byte[] buffer) {
        HeaderRecord headerRecord = new HeaderRecord();
        // Byte 0 is skipped; device type is the low nibble of byte 1 with 8-15 folded to 8, and
        // byte 4 packs data type in its low nibble and storage mode in bit 4.
        int deviceType = buffer[1] & 15;
        headerRecord.setDeviceType(deviceType < 8 ? deviceType : 8);
        headerRecord.setFlag((buffer[2] & 64) >> 6);
        headerRecord.setDataCount(buffer[3] & 127);
        headerRecord.setDataType(buffer[4] & 15);
        headerRecord.setStorageMode((buffer[4] & 16) >> 4);

        return headerRecord;
    }

    /**
     * 解析短数据包
     */
    public static SeriesCRequest parseRecordShort(byte[] data) {
        SeriesCRequest record = new SeriesCRequest();
        record.setFlag(data[2] & 1 & 255);
        // Bit 1 of data[2] becomes the pulse rate's bit 7, so data[2]=0x02 and data[3]=0x10 give
        // 16+128=144; values outside 1-254 become -1, as do spo2 outside 1-99 and pi outside
        // 1-220.
        int pulseRate = (data[3] & 127) + ((data[2] << 6) & 128);
        if (pulseRate > 254 || pulseRate <= 0) {
            pulseRate = -1;
        }

        record.setPulseRate(pulseRate);
        int spo2 = data[4] & 127;
        if (spo2 >= 100 || spo2 <= 0) {
            spo2 = -1;
        }

        record.setSpo2(spo2);
        // Here bit 2 of data[2] supplies pi's bit 7, so data[2]=0x04 and data[5]=5 give 133.
        int pi = (data[5] & 127) + ((data[2] << 5) & 128);
        if (pi > 220 || pi <= 0) {
            pi = -1;
        }

        record.setPi(pi);
        return record;
    }

    /**
     * 解析长数据包
     */
    public static SeriesCRequest parseRecordLong(byte[] data) {
        SeriesCRequest record = new SeriesCRequest();
        record.setFlag(data[2] & 1 & 255);

        int pulseRate = (data[3] & 127) + ((data[2] << 6) & 128);
        if (pulseRate > 254 || pulseRate <= 0) {
            pulseRate = -1;
        }

        record.setPulseRate(pulseRate);
        int spo2 = data[4] & 127;
        if (spo2 >= 100 || spo2 <= 0) {
            spo2 = -1;
        }

        record.setSpo2(spo2);
        // Pi spans two bytes here: all eight bits of data[5] plus data[6] times 128, so 20 and 1
        // give 148 before the 1-220 check.
        int pi = (data[5] & 255) + ((data[6] & 255) << 7);
        if (pi > 220 || pi <= 0) {
            pi = -1;
        }

        record.setPi(pi);

        return record;
    }

    /**
     * 时间解析函数
     * <br>解析出（年-月-日 时:分:秒）
     */
    public static TimeRecord parseDateTime(byte[] data) {
        TimeRecord timeRecord = new TimeRecord();
        // Year is a 7-bit offset from 2000; no field is checked against a real calendar date.
        int year =  (data[2] & 127) + 2000;
        int month =  (data[3] & 15);
        int day = (data[4] & 31);
        int hour = (data[5] & 31);
        int minute = (data[6] & 63);
        int seconds = (data[7] & 63);

        String s = padTwoDigits(year) +  "-" +
                padTwoDigits(month) +  "-" +
                padTwoDigits(day) + " " +
                padTwoDigits(hour) +  ":" +
                padTwoDigits(minute) +  ":" +
                padTwoDigits(seconds);

        timeRecord.setDateTime(s);

        timeRecord.setSpo2(data[8] & 127);

        // Bit 6 of data[3], above the month nibble, becomes bit 7 of the pulse: data[3]=0x45 and
        // data[9]=0x0A give month 5 and pulse 138, with no -1 range check.
        timeRecord.setPulseRate((((data[3] << 1) & 128)
                | (data[9] & 127)) & 255);

        return timeRecord;
    }

    public static String formatDateTime(byte[] data) {
        int year =  (data[2] & 127) + 2000;
        int month =  (data[3] & 15);
        int day = (data[4] & 31);
        int hour = (data[5] & 31);
        int minute = (data[6] & 63);
        int seconds = (data[7] & 63);

        return padTwoDigits(year) +  "-" +
                padTwoDigits(month) +  "-" +
                padTwoDigits(day) + " " +
                padTwoDigits(hour) +  ":" +
                padTwoDigits(minute) +  ":" +
                padTwoDigits(seconds);
    }

    public static String formatDateTimeOffset(byte[] data) {
        // Same layout as formatDateTime, read two bytes later.
        int year =  (data[4] & 127) + 2000;
        int month =  (data[5] & 15);
        int day = (data[6] & 31);
        int hour = (data[7] & 31);
        int minute = (data[8] & 63);
        int seconds = (data[9] & 63);

        return padTwoDigits(year) +  "-" +
                padTwoDigits(month) +  "-" +
                padTwoDigits(day) + " " +
                padTwoDigits(hour) +  ":" +
                padTwoDigits(minute) +  ":" +
                padTwoDigits(seconds);
    }

    /*
    func: 差分编码数据还原
    */
    public static short[] unscrambleShortsA(byte[] buffer) {
        // 还原包头后面 7 个字节的最高位
        for (int i = 5;i < 12; i++)
            buffer[i] |= ((buffer[3] << (12 - i)) & 128);
        // 还原其后 7 个字节的最高位
        for (int i = 12;i < 19; i++)
             buffer[i] |= ((buffer[4] << (19 - i)) & 128);

        // The restored byte 5 is the full first sample, and bytes 6-18 each give two samples, high
        // nibble then low, for 1+26=27 values.
        short[] value = new short[27];
        value[0] = (short) (buffer[5] & 255);
        int count = 1;

        for (int i = 6; i < 19; i++) {
            // In each nibble bit 3 is the sign and the low three bits the step; step 7 stores 255,
            // which becomes the next base. Base 100 and byte 0x93 give 99 then 102.
            int diff = (buffer[i] & 240) >> 4 & 7;
            if (diff == 7) {
                value[count] = 255;
            } else if ((buffer[i] & 128) != 0) {
                value[count] = (short) (value[count - 1] - diff);
            } else {
                value[count] = (short) (value[count - 1] + diff);
            }
            count++;
            diff = buffer[i] & 7;
            if (diff == 7) {
                value[count] = 255;
            } else if ((buffer[i] & 8) != 0) {
                value[count] = (short) (value[count - 1] - diff);
            } else {
                value[count] = (short) (value[count - 1] + diff);
            }
            count++;
        }
        return value;
    }

    public static short[] unscrambleShortsB(byte[] buffer) {
        int count;
        for (int i = 9; i < 16; i++) {
            buffer[i] |= ((buffer[7] << (16 - i)) & 128);
        }
        for (int i = 16; i < 23; i++) {
            buffer[i] |= ((buffer[8] << (23 - i)) & 128);
        }
        short[] value = new short[27];
        // Equals the buffer[9] the first loop restored; the rest mirrors unscrambleShortsA four
        // bytes later and needs 23 bytes.
        value[0] = (short) (((buffer[9] & 127) | ((buffer[7] & 1) << 7)) & 65535);
        count = 1;
        for (int i = 10; i < 23; i++) {
            int diff = (buffer[i] & 240) >> 4 & 7;
            if (diff == 7) {
                value[count] = 255;
            } else if ((buffer[i] & 128) != 0) {
                value[count] = (short) (value[count - 1] - diff);
            } else {
                value[count] = (short) (value[count - 1] + diff);
            }
            count++;
            diff = buffer[i] & 7;
            if (diff == 7) {
                value[count] = 255;
            } else if ((buffer[i] & 8) != 0) {
                value[count] = (short) (value[count - 1] - diff);
            } else {
                value[count] = (short) (value[count - 1] + diff);
            }
            count++;
        }
        return value;
    }

    /**
     * 还原最高位并提取第 8~28 字节的数据
     */
    public static short[] extractShorts(byte[] buf) {
        // Groups 8-14, 15-21 and 22-28 take top bits from buf[5], buf[6] and buf[7]; the 21
        // results are unsigned 0-255.
        short[] extracted = new short[21];
        int count = 0;
        for (int i = 8; i < 15; i++) {
            buf[i] |= (buf[5] << (15 - i)) & 128;
        }
        for (int i = 15; i < 22; i++) {
            buf[i] |= (buf[6] << (22 - i)) & 128;
        }
        for (int i = 22; i < 29; i++) {
            buf[i] |= (buf[7] << (29 - i)) & 128;
        }
        for (int i = 8; i < 29; i++) {
            extracted[count++] = (short) (buf[i] & 255);
        }
        return extracted;
    }

    public static byte[] descramble(byte[] buf) {
        // Returns the caller's array, now holding the restored bytes.
        for (int i = 8; i < 15; i++) {
            buf[i] |= (buf[5] << (15 - i)) & 128;
        }
        for (int i = 15; i < 22; i++) {
            buf[i] |= (buf[6] << (22 - i)) & 128;
        }
        for (int i = 22; i < 29; i++) {
            buf[i] |= (buf[7] << (29 - i)) & 128;
        }
        return buf;
    }

    public static byte[] extractBytes(byte[] buf) {
        byte[] extracted = new byte[7];
        int count = 0;
        for (int i = 0; i < 7; i++) {
            // Leaves buf unchanged: output byte i is the low seven bits of buf[i+3] topped with
            // bit i of buf[2].
            extracted[count++] = (byte) ((buf[i + 3] & 127) | ((buf[2] << (7 - i)) & 128));
        }
        return extracted;
    }
}
