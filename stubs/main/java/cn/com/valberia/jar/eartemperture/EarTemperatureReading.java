/*
 * Stand-in for the ear thermometer's vendor library (not served): one reading, its time
 * ("yyyy-MM-dd HH:mm:ss") and temperature (°C).
 */
package cn.com.valberia.jar.eartemperture;

public class EarTemperatureReading {
    public String time;
    public float temperature;
}
