/*
 * Holds one health measurement record as a flat bean that Gson maps to and from JSON and that Java
 * serialization can also write. Each value sits in its own field with a plain getter and setter
 * and no checks, so any value is stored as given, including null for the object-typed fields. The
 * no-argument constructor stamps a new record with the time from DateUtil.getSecTime and a pending
 * status. The all-arguments constructor copies every value verbatim. Which fields reach JSON
 * depends on the Expose flags and on whether the Gson instance in use honours them.
 */
package com.dorsalia.btms.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.dorsalia.btms.common.Constants;
import com.dorsalia.btms.util.DateUtil;

import java.io.Serializable;

public class HealthInfo implements Serializable{
	/**
	 * A fixed serialVersionUID keeps earlier serialized instances readable after fields are added
	 * or removed; changing this number makes the stream check reject every earlier HealthInfo with
	 * an InvalidClassException.
	 */
	private static final long serialVersionUID = -8016191105492151901L;
	/**
	 * Only id and status pass serialize = false to Expose. Every other annotated field uses the default, so
	 * keep that split when adding fields.
	 */
	@Expose(serialize = false)
	private Long id;

    /**
     * The SerializedName strings are kept apart from the Java field names and often differ from them. For
     * example, type is "device_type" and address is "device_mac". Renaming a field does not change
     * its SerializedName name.
     */
    @Expose
    @SerializedName("device_type")
    private int type;
    
    /**
     * Boxed Long, so it can be null: the no-argument constructor fills it, but the all-arguments
     * constructor and setActualtime pass null through unchanged.
     */
    @Expose
    @SerializedName("actual_time")
    private Long actualtime;
    
    /**
     * Gson still reads a status key when parsing but never writes one. With no SerializedName, its
     * JSON key is the field name itself unless a naming policy on the Gson instance rewrites it.
     */
    @Expose(serialize = false)
    private String status;

    @Expose
    @SerializedName("weight")
    private double weight;

    /**
     * This reading and the oximeter and blood readings below are kept as Strings, so nothing here
     * parses, range-checks or converts units; an empty or non-numeric reading is stored as it
     * arrives.
     */
    @Expose
    @SerializedName("oxygen_saturation")
    private String oxygensaturation;

    @Expose
    @SerializedName("oxygen_pulserate")
    private String pulserate;

    @Expose
    @SerializedName("blood_systolicbp")
    private String systolicbp;

    @Expose
    @SerializedName("blood_diastolicbp")
    private String diastolicbp;

    @Expose
    @SerializedName("blood_heartrate")
    private String heartrate;

    @Expose
    @SerializedName("blood_sugar")
    private String glucose;

    @Expose
    @SerializedName("blood_sugar_type")
    private int bloodSugarType;

    @Expose
    @SerializedName("device_mac")
    private String address;

    @Expose
    @SerializedName("bmi")
    private double bmi;

    @Expose
    @SerializedName("bfr")
    private double bfr;

    @Expose
    @SerializedName("sfr")
    private double sfr;

    @Expose
    @SerializedName("uvi")
    private int uvi;

    @Expose
    @SerializedName("rom")
    private double rom;

    @Expose
    @SerializedName("bmr")
    private double bmr;

    @Expose
    @SerializedName("bm")
    private double bm;

    @Expose
    @SerializedName("vwc")
    private double vwc;

    @Expose
    @SerializedName("body_age")
    private int bodyAge;

    @Expose
    @SerializedName("pp")
    private double pp;

    @Expose
    @SerializedName("adc")
    private int adc;

    /**
     * A plain int, so a patient_uid key that is absent during parsing leaves it at 0 rather than
     * null.
     */
    @Expose
    @SerializedName("patient_uid")
    private int patientUid;

    @Expose
    @SerializedName("testresult")
    private String testresult;

    @Expose
    @SerializedName("flowdata")
    private String flowdata;

    @Expose
    @SerializedName("flowdata_in")
    private String flowdataIn;

    @Expose
    @SerializedName("recordId")
    private String recordId;

    @Expose
    @SerializedName("groupId")
    private String groupId;

    /**
     * This field carries neither Expose nor SerializedName, unlike its neighbours. It starts at 0 unless a
     * constructor or setter changes it.
     */
    private int hisData=0;
    
    @Expose
    @SerializedName("fet")
    private double fet;
    
	/**
	 * Gson builds objects through an available no-argument constructor. A parsed record that lacks
	 * actual_time therefore keeps the time set here, and status stays at Constants.STATUS_PENDING
	 * unless the JSON carries a status key.
	 */
	public HealthInfo() {
		actualtime = DateUtil.getSecTime();
		status = Constants.STATUS_PENDING;
	}

	/**
	 * Copies each argument into the field of the same name, with no defaults: unlike the
	 * no-argument constructor, a null actualtime or status stays null here. With 32 parameters of
	 * repeated types, swapping two adjacent doubles or Strings still compiles, so match positions
	 * against the field list when calling it.
	 */
	public HealthInfo(Long id, int type, Long actualtime, String status,
			double weight, String oxygensaturation, String pulserate,
			String systolicbp, String diastolicbp, String heartrate,
			String glucose, int bloodSugarType, String address, double bmi,
			double bfr, double sfr, int uvi, double rom, double bmr, double bm,
			double vwc, int bodyAge, double pp, int adc, int patientUid,
			String testresult, String flowdata, String flowdataIn,
			String recordId, String groupId, int hisData, double fet) {
		// Field initializers, including hisData = 0, run after this call and before the
		// assignments below, so the hisData argument always takes effect.
		super();
		this.id = id;
		this.type = type;
		this.actualtime = actualtime;
		this.status = status;
		this.weight = weight;
		this.oxygensaturation = oxygensaturation;
		this.pulserate = pulserate;
		this.systolicbp = systolicbp;
		this.diastolicbp = diastolicbp;
		this.heartrate = heartrate;
		this.glucose = glucose;
		this.bloodSugarType = bloodSugarType;
		this.address = address;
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
		this.patientUid = patientUid;
		this.testresult = testresult;
		this.flowdata = flowdata;
		this.flowdataIn = flowdataIn;
		this.recordId = recordId;
		this.groupId = groupId;
		this.hisData = hisData;
		this.fet = fet;
	}

	/**
	 * Returns the boxed value, so a caller that unboxes it into a long gets a NullPointerException
	 * when it was set to null.
	 */
	public Long getActualtime() {
		return actualtime;
	}

	public int getAdc() {
		return adc;
	}

	public String getAddress() {
		return address;
	}

	public double getBfr() {
		return bfr;
	}

	public int getBloodSugarType() {
		return bloodSugarType;
	}

	public double getBm() {
		return bm;
	}

	public double getBmi() {
		return bmi;
	}

	public double getBmr() {
		return bmr;
	}

	public int getBodyAge() {
		return bodyAge;
	}

	public String getDiastolicbp() {
		return diastolicbp;
	}

	public double getFet() {
		return fet;
	}

	public String getFlowdata() {
		return flowdata;
	}

	public String getFlowdataIn() {
		return flowdataIn;
	}

	public String getGlucose() {
		return glucose;
	}

	public String getGroupId() {
		return groupId;
	}

	public String getHeartrate() {
		return heartrate;
	}

	/**
	 * When the Gson instance excludes fields without Expose, this field is neither written nor
	 * read, so after a JSON round trip under that setting this returns 0.
	 */
	public int getHisData() {
		return hisData;
	}

	/**
	 * Null until setId or the all-arguments constructor supplies a value, because the no-argument
	 * constructor does not set it.
	 */
	public Long getId() {
		return id;
	}

	public String getOxygensaturation() {
		return oxygensaturation;
	}

	public int getPatientUid() {
		return patientUid;
	}

	public double getPp() {
		return pp;
	}

	public String getPulserate() {
		return pulserate;
	}

	public String getRecordId() {
		return recordId;
	}

	public double getRom() {
		return rom;
	}

	public double getSfr() {
		return sfr;
	}

	public String getStatus() {
		return status;
	}

	public String getSystolicbp() {
		return systolicbp;
	}

	public String getTestresult() {
		return testresult;
	}

	public int getType() {
		return type;
	}

	public int getUvi() {
		return uvi;
	}

	public double getVwc() {
		return vwc;
	}

	public double getWeight() {
		return weight;
	}

	public void setActualtime(Long actualtime) {
		this.actualtime = actualtime;
	}

	public void setAdc(int adc) {
		this.adc = adc;
	}

	public void setAddress(String address) {
		this.address = address;
	}

	public void setBfr(double bfr) {
		this.bfr = bfr;
	}

	public void setBloodSugarType(int bloodSugarType) {
		this.bloodSugarType = bloodSugarType;
	}

	public void setBm(double bm) {
		this.bm = bm;
	}

	public void setBmi(double bmi) {
		this.bmi = bmi;
	}

	public void setBmr(double bmr) {
		this.bmr = bmr;
	}

	public void setBodyAge(int bodyAge) {
		this.bodyAge = bodyAge;
	}

	public void setDiastolicbp(String diastolicbp) {
		this.diastolicbp = diastolicbp;
	}

	public void setFet(double fet) {
		this.fet = fet;
	}

	public void setFlowdata(String flowdata) {
		this.flowdata = flowdata;
	}

	public void setFlowdataIn(String flowdataIn) {
		this.flowdataIn = flowdataIn;
	}

	public void setGlucose(String glucose) {
		this.glucose = glucose;
	}

	public void setGroupId(String groupId) {
		this.groupId = groupId;
	}

	public void setHeartrate(String heartrate) {
		this.heartrate = heartrate;
	}

	public void setHisData(int hisData) {
		this.hisData = hisData;
	}

	public void setId(Long id) {
		this.id = id;
	}

	public void setOxygensaturation(String oxygensaturation) {
		this.oxygensaturation = oxygensaturation;
	}

	public void setPatientUid(int patientUid) {
		this.patientUid = patientUid;
	}

	public void setPp(double pp) {
		this.pp = pp;
	}

	public void setPulserate(String pulserate) {
		this.pulserate = pulserate;
	}

	public void setRecordId(String recordId) {
		this.recordId = recordId;
	}

	public void setRom(double rom) {
		this.rom = rom;
	}

	public void setSfr(double sfr) {
		this.sfr = sfr;
	}

	/**
	 * Accepts any string, including null; nothing here ties it to the Constants value set by the
	 * no-argument constructor.
	 */
	public void setStatus(String status) {
		this.status = status;
	}

	public void setSystolicbp(String systolicbp) {
		this.systolicbp = systolicbp;
	}

	public void setTestresult(String testresult) {
		this.testresult = testresult;
	}

	public void setType(int type) {
		this.type = type;
	}

	public void setUvi(int uvi) {
		this.uvi = uvi;
	}

	public void setVwc(double vwc) {
		this.vwc = vwc;
	}

	public void setWeight(double weight) {
		this.weight = weight;
	}

	/**
	 * Lists fields in declaration order up to flowdata, then hisData. Each String field is wrapped
	 * in single quotes, and a null one prints as 'null'. Numbers print unquoted, so a new record
	 * shows weight=0.0.
	 */
	@Override
	public String toString() {
		return "HealthInfo{" +
                "id=" + id +
                ", type=" + type +
                ", actualtime=" + actualtime +
                ", status='" + status + '\'' +
                ", weight=" + weight +
                ", oxygensaturation='" + oxygensaturation + '\'' +
                ", pulserate='" + pulserate + '\'' +
                ", systolicbp='" + systolicbp + '\'' +
                ", diastolicbp='" + diastolicbp + '\'' +
                ", heartrate='" + heartrate + '\'' +
                ", glucose='" + glucose + '\'' +
                ", bloodSugarType=" + bloodSugarType +
                ", address='" + address + '\'' +
                ", bmi=" + bmi +
                ", bfr=" + bfr +
                ", sfr=" + sfr +
                ", uvi=" + uvi +
                ", rom=" + rom +
                ", bmr=" + bmr +
                ", bm=" + bm +
                ", vwc=" + vwc +
                ", bodyAge=" + bodyAge +
                ", pp=" + pp +
                ", adc=" + adc +
                ", patientUid=" + patientUid +
                ", testresult='" + testresult + '\'' +
                ", flowdata='" + flowdata + '\'' +
				", hisData=" + hisData +
                '}';
    }
}
