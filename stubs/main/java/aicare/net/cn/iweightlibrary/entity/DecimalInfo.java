/*
 * Stand-in for the Aicare scale library's DecimalInfo (vendor library, not served): how many decimals the
 * scale's raw weight carries.
 */
package aicare.net.cn.iweightlibrary.entity;

import java.io.Serializable;

public class DecimalInfo implements Serializable {
    private final int kgDecimal;

    public DecimalInfo(int kgDecimal) {
        this.kgDecimal = kgDecimal;
    }

    public int getKgDecimal() {
        return kgDecimal;
    }

    @Override
    public String toString() {
        return "DecimalInfo{kgDecimal=" + kgDecimal + "}";
    }
}
