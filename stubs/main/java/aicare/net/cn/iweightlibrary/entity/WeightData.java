/*
 * Stand-in for the Aicare scale library's WeightData (vendor library, not served): one weight frame,
 * cmdType 0x01 while the weight changes and 0x02 once it is stable.
 */
package aicare.net.cn.iweightlibrary.entity;

import java.io.Serializable;

public class WeightData implements Serializable {
    private final int cmdType;
    private final int weight;
    private final DecimalInfo decimalInfo;

    public WeightData(int cmdType, int weight, DecimalInfo decimalInfo) {
        this.cmdType = cmdType;
        this.weight = weight;
        this.decimalInfo = decimalInfo;
    }

    public int getCmdType() {
        return cmdType;
    }

    public int getWeight() {
        return weight;
    }

    public DecimalInfo getDecimalInfo() {
        return decimalInfo;
    }

    @Override
    public String toString() {
        return "WeightData{cmdType=" + cmdType + ", weight=" + weight + ", " + decimalInfo + "}";
    }
}
