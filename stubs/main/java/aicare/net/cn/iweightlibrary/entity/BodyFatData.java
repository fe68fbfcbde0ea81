/*
 * Stand-in for the Aicare scale library's BodyFatData (vendor library, not served): the body composition
 * of one measurement. adc is the impedance; 0 means none was measured.
 */
package aicare.net.cn.iweightlibrary.entity;

import java.io.Serializable;

public class BodyFatData implements Serializable {
    private final double bmi, bfr, sfr, rom, bm, vwc, pp;
    private final int uvi, bmr, bodyAge, adc;

    public BodyFatData(double bmi, double bfr, double sfr, int uvi, double rom, int bmr, double bm, double vwc,
                       int bodyAge, double pp, int adc) {
        this.bmi = bmi;
        this.bfr = bfr;
        this.sfr = sfr;
        this.uvi = uvi;
        this.rom = rom;
        this.bmr = bmr;
        this.bm = bm;
        this.vwc = vwc;
        this.bodyAge = bodyAge;
        this.pp = pp;
        this.adc = adc;
    }

    public double getBmi() { return bmi; }
    public double getBfr() { return bfr; }
    public double getSfr() { return sfr; }
    public int getUvi() { return uvi; }
    public double getRom() { return rom; }
    public int getBmr() { return bmr; }
    public double getBm() { return bm; }
    public double getVwc() { return vwc; }
    public int getBodyAge() { return bodyAge; }
    public double getPp() { return pp; }
    public int getAdc() { return adc; }

    @Override
    public String toString() {
        return "BodyFatData{bmi=" + bmi + ", bfr=" + bfr + ", adc=" + adc + "}";
    }
}
