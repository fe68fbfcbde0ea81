/*
 * Stand-in for the ear thermometer's vendor library (not served): it reads one reply frame of the
 * thermometer: 0xAA, the result code (1 received, 2 receive failed, 3 time set, 4 time not set, 5 deleted,
 * 6 not deleted, 7 no data, 8 checked, 9 send all), the record count, then per record the time (year-2000,
 * month, day, hour, minute, second) and the temperature in hundredths of °C (2 bytes, big-endian), and 0x55.
 */
package cn.com.valberia.jar.eartemperture;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class EarTemperatureParser {
    private static final int RECORD = 8;
    public List<EarTemperatureReading> readings = new ArrayList<>();

    /** The frame's result code, or 0 when it is not a whole frame. */
    public int parse(byte[] data, int length) {
        if (length < 4 || (data[0] & 0xFF) != 0xAA || (data[length - 1] & 0xFF) != 0x55) {
            return 0;
        }
        int count = data[2] & 0xFF;
        if (length != 4 + count * RECORD) {
            return 0;
        }
        for (int i = 0; i < count; i++) {
            int at = 3 + i * RECORD;
            EarTemperatureReading reading = new EarTemperatureReading();
            reading.time = String.format(Locale.US, "%04d-%02d-%02d %02d:%02d:%02d", 2000 + data[at], data[at + 1],
                    data[at + 2], data[at + 3], data[at + 4], data[at + 5]);
            reading.temperature = (((data[at + 6] & 0xFF) << 8) | (data[at + 7] & 0xFF)) / 100f;
            readings.add(reading);
        }
        return data[1] & 0xFF;
    }
}
