/*
 * Mutable record of one round of measurement results, held as free-form strings apart from one
 * Integer. A caller fills it through setters and reads it back through getters. Every field has a
 * plain getter and setter pair with no parsing, validation or derivation, so a value comes back
 * exactly as it was set. Fields never set stay null, except foodStatus, which starts at 0. No
 * constructor is declared, so the implicit no-argument one applies, and ResultUploadRequest
 * extends the class with request fields.
 */
package com.dortano.multicriteriasdk.entity;

import com.dortano.multicriteriasdk.utils.JsonInterface;

public class DetectionResultInfo implements JsonInterface {
    /**
     * Results are kept as text, so units, number format and the choice between empty and null
     * belong to the caller; nothing here converts or checks them.
     */
    private String bpResult;  //血压
    private String heightResult;    //身高
    private String weightResult;    //体重
    private String bld; /***尿常规 血***/
    private String bil; /***尿常规 胆红素***/
    private String uro; /***尿常规 尿胆原***/
    private String ket; /***尿常规 酮***/
    /**
     * Fields without a descriptive comment are kept exactly like the others, as raw strings that
     * are set and read only through their accessors.
     */
    private String pro;
    private String glu;
    private String ph; /***尿常规 尿PH***/
    private String sg; /***尿常规 尿比重***/
    private String vc; /***尿常规 维生素***/
    private String nit; /***尿常规 亚硝酸盐***/
    private String ca;
    private String fer;
    private String uglu;
    private String uket;
    private String ua; /***尿酸***/
    private String chol; /***胆固醇***/
    private String tg; /***三酰甘油***/
    private String hdlc; /***高密度脂蛋白***/
    private String ldlc; /***低密度脂蛋白***/
    /**
     * ldlcHdlc, tcHdlc and nonHdlc are independent fields. Nothing here computes them from ldlc,
     * hdlc or chol, so a caller that changes one of those inputs must update these as well to keep
     * the record consistent.
     */
    private String ldlcHdlc;
    private String tcHdlc;
    private String nonHdlc;
    /**
     * The only non-String field. It is boxed and starts at 0, so a new instance reports 0 rather
     * than null, but setFoodStatus(null) still makes the getter return null.
     */
    private Integer foodStatus=0;
    private String hbalc; /***糖化血红蛋白***/
    private String cr;
    private String ma;
    private String ucr;
    private String malb; /** 微量白蛋白*/
    private String acr;
    /**
     * The lung-function values that follow are each stored on their own. fev1fvcRate is not worked
     * out from fev1 and fvc, and the Predicted and Rate fields are not derived from the measured
     * ones, so a caller must set each one directly.
     */
    private String fev1;
    private String fvc; /*** 用力肺活量*/
    private String pef;
    private String fev1fvcRate;
    private String fvcPredicted; /*** 预测用力肺活量*/
    private String pefPredicted;
    private String fev1Predicted;
    private String fev1Rate;
    private String pefRate;
    private String t;
    private String p;






    /**
     * Getters are ordered alphabetically by field name, and the setters below follow the same
     * order, unlike the field declarations above.
     */
    public String getAcr() {
        return acr;
    }

    public String getBil() {
        return bil;
    }

    public String getBld() {
        return bld;
    }

    public String getBpResult() {
        return bpResult;
    }

    public String getCa() {
        return ca;
    }

    public String getChol() {
        return chol;
    }

    public String getCr() {
        return cr;
    }

    public String getFer() {
        return fer;
    }

    public String getFev1() {
        return fev1;
    }

    public String getFev1Predicted() {
        return fev1Predicted;
    }

    public String getFev1Rate() {
        return fev1Rate;
    }

    public String getFev1fvcRate() {
        return fev1fvcRate;
    }

    /**
     * Returns the boxed value, so a caller that unboxes it to int gets a NullPointerException once
     * null has been set.
     */
    public Integer getFoodStatus() { return foodStatus; }

    public String getFvc() {
        return fvc;
    }

    public String getFvcPredicted() {
        return fvcPredicted;
    }

    public String getGlu() {
        return glu;
    }

    public String getHbalc() {
        return hbalc;
    }

    public String getHdlc() {
        return hdlc;
    }

    public String getHeightResult() {
        return heightResult;
    }

    public String getKet() {
        return ket;
    }

    public String getLdlc() {
        return ldlc;
    }

    public String getLdlcHdlc() {
        return ldlcHdlc;
    }

    public String getMa() {
        return ma;
    }

    public String getMalb() {
        return malb;
    }

    public String getNit() {
        return nit;
    }

    public String getNonHdlc() {
        return nonHdlc;
    }

    public String getP() {
        return p;
    }

    public String getPef() {
        return pef;
    }

    public String getPefPredicted() {
        return pefPredicted;
    }

    public String getPefRate() {
        return pefRate;
    }

    public String getPh() {
        return ph;
    }

    public String getPro() {
        return pro;
    }

    public String getSg() {
        return sg;
    }

    /**
     * spo2 and wbc are declared at the end of the class. Java lets methods use fields declared
     * later, so this accessor and its setter work as usual.
     */
    public String getSpo2() {
        return spo2;
    }

    public String getT() {
        return t;
    }

    public String getTcHdlc() {
        return tcHdlc;
    }

    public String getTg() {
        return tg;
    }

    public String getUa() {
        return ua;
    }

    public String getUcr() {
        return ucr;
    }

    public String getUglu() {
        return uglu;
    }

    public String getUket() {
        return uket;
    }

    public String getUro() {
        return uro;
    }

    public String getVc() {
        return vc;
    }

    public String getWbc() {
        return wbc;
    }

    public String getWeightResult() {
        return weightResult;
    }


    public void setAcr(String acr) {
        this.acr = acr;
    }

    public void setBil(String bil) {
        this.bil = bil;
    }

    public void setBld(String bld) {
        this.bld = bld;
    }

    public void setBpResult(String bpResult) {
        this.bpResult = bpResult;
    }

    public void setCa(String ca) {
        this.ca = ca;
    }

    public void setChol(String chol) {
        this.chol = chol;
    }

    public void setCr(String cr) {
        this.cr = cr;
    }

    public void setFer(String fer) {
        this.fer = fer;
    }

    public void setFev1(String fev1) {
        this.fev1 = fev1;
    }

    public void setFev1Predicted(String fev1Predicted) {
        this.fev1Predicted = fev1Predicted;
    }

    public void setFev1Rate(String fev1Rate) {
        this.fev1Rate = fev1Rate;
    }

    public void setFev1fvcRate(String fev1fvcRate) {
        this.fev1fvcRate = fev1fvcRate;
    }

    /**
     * Accepts null, which then comes out of getFoodStatus unchanged.
     */
    public void setFoodStatus(Integer foodStatus) {
        this.foodStatus = foodStatus; }

    public void setFvc(String fvc) {
        this.fvc = fvc;
    }

    public void setFvcPredicted(String fvcPredicted) {
        this.fvcPredicted = fvcPredicted;
    }

    public void setGlu(String glu) {
        this.glu = glu;
    }

    public void setHbalc(String hbalc) {
        this.hbalc = hbalc;
    }

    public void setHdlc(String hdlc) {
        this.hdlc = hdlc;
    }

    public void setHeightResult(String heightResult) {
        this.heightResult = heightResult;
    }

    public void setKet(String ket) {
        this.ket = ket;
    }

    public void setLdlc(String ldlc) {
        this.ldlc = ldlc;
    }

    public void setLdlcHdlc(String ldlcHdlc) {
        this.ldlcHdlc = ldlcHdlc;
    }

    public void setMa(String ma) {
        this.ma = ma;
    }

    public void setMalb(String malb) {
        this.malb = malb;
    }

    public void setNit(String nit) {
        this.nit = nit;
    }

    public void setNonHdlc(String nonHdlc) {
        this.nonHdlc = nonHdlc;
    }

    public void setP(String p) {
        this.p = p;
    }

    public void setPef(String pef) {
        this.pef = pef;
    }

    public void setPefPredicted(String pefPredicted) {
        this.pefPredicted = pefPredicted;
    }

    public void setPefRate(String pefRate) {
        this.pefRate = pefRate;
    }

    public void setPh(String ph) {
        this.ph = ph;
    }

    public void setPro(String pro) {
        this.pro = pro;
    }

    public void setSg(String sg) {
        this.sg = sg;
    }

    public void setSpo2(String spo2) {
        this.spo2 = spo2;
    }

    public void setT(String t) {
        this.t = t;
    }

    public void setTcHdlc(String tcHdlc) {
        this.tcHdlc = tcHdlc;
    }

    public void setTg(String tg) {
        this.tg = tg;
    }

    public void setUa(String ua) {
        this.ua = ua;
    }

    public void setUcr(String ucr) {
        this.ucr = ucr;
    }

    public void setUglu(String uglu) {
        this.uglu = uglu;
    }

    public void setUket(String uket) {
        this.uket = uket;
    }

    public void setUro(String uro) {
        this.uro = uro;
    }

    public void setVc(String vc) {
        this.vc = vc;
    }

    public void setWbc(String wbc) {
        this.wbc = wbc;
    }

    public void setWeightResult(String weightResult) {
        this.weightResult = weightResult;
    }

    /**
     * Its position after the accessors changes nothing: like every other String field here, it
     * starts as null.
     */
    private String spo2;    /*** 血氧***/
    private String wbc;    /***白细胞***/

}
