/*
 * Describes a JSON upload body for Gson: each field is marked @Expose and renamed through
 * @SerializedName, so the keys are raw_points, at, igt, gid, testmode, token, patient_id,
 * app_deviceid, md5, status, time, serial_number and sign. It has the same first four fields as
 * Spiro3Cmd102UploadItem, plus request-level fields such as the token, patient id, device id and
 * sign. The class only stores values, so callers must fill md5 and sign before the body is
 * serialized.
 */
package com.dorsalia.btms.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class Spiro3Cmd102UploadData 
{
 
	@Expose
	@SerializedName("raw_points")
	private String rawPoints;
	
	@Expose
	@SerializedName("at")
	private String at;

	@Expose
	@SerializedName("igt")
	private String igt;
	
	@Expose
	@SerializedName("gid")
	private String gid;
	
	@Expose
 	@SerializedName("testmode")
	private String testmode;


	public String getGid() {
		return gid;
	}

	public void setGid(String gid) {
		this.gid = gid;
	}



	public String getAt() {
		return at;
	}

	public void setAt(String at) {
		this.at = at;
	}

	public String getIgt() {
		return igt;
	}

	public void setIgt(String igt) {
		this.igt = igt;
	}

	public String getRawPoints() {
		return rawPoints;
	}

	public void setRawPoints(String rawPoints) {
		this.rawPoints = rawPoints;
	}


	@Expose
	@SerializedName("token")
	private String token;
	
	/**
	 * patientId and status are primitive ints, so when they are not set they serialize as 0,
	 * whereas unset String fields stay null and Gson leaves them out by default.
	 */
	@Expose
	@SerializedName("patient_id")
	private int patientId;
	
	@Expose
	@SerializedName("app_deviceid")
	private String appDeviceId;

    @Expose
	@SerializedName("md5")
	private String md5;

	@Expose
	@SerializedName("status")
	private int status;


	
	@Expose
	@SerializedName("time")
	private String time;
	
	@Expose
	@SerializedName("serial_number")
	private String serialNumber;
	
	@Expose
	@SerializedName("sign")
	private String sign;
	

	public String getToken() {
		return token;
	}

	public void setToken(String token) {
		this.token = token;
	}

	public String getTestmode() {
		return testmode;
	}

	public void setTestmode(String testmode) {
		this.testmode = testmode;
	}

	public int getPatientId() {
		return patientId;
	}

	public void setPatientId(int patientId) {
		this.patientId = patientId;
	}

	public String getAppDeviceId() {
		return appDeviceId;
	}

	public void setAppDeviceId(String appDeviceId) {
		this.appDeviceId = appDeviceId;
	}

	
	public int getStatus() {
		return status;
	}

	public void setStatus(int status) {
		this.status = status;
	}

	
	public String getTime() {
		return time;
	}

	public void setTime(String time) {
		this.time = time;
	}

	public String getSerialNumber() {
		return serialNumber;
	}

	public void setSerialNumber(String serialNumber) {
		this.serialNumber = serialNumber;
	}

	

	public String getSign() {
		return sign;
	}

	public void setSign(String sign) {
		this.sign = sign;
	}

	public String getMd5() {
		return md5;
	}

	public void setMd5(String md5) {
		this.md5 = md5;
	}

}
