/*
 * Stand-in for the Aicare scale library's AicareBleConfig (vendor library, not served): only getWeight.
 */
package aicare.net.cn.iweightlibrary.utils;

import aicare.net.cn.iweightlibrary.entity.DecimalInfo;

import java.math.BigDecimal;

public class AicareBleConfig {

    /** The raw weight in kg (unit 0, the one the app uses) with the scale's decimals, as text. */
    public static String getWeight(int weight, byte unit, DecimalInfo decimalInfo) {
        return BigDecimal.valueOf(weight, decimalInfo.getKgDecimal()).toPlainString();
    }
}
