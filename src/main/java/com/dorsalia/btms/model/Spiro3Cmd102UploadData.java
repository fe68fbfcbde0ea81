package com.dorsalia.btms.model;

import com.c.a.a.a_2;
import com.c.a.a.c_2;

/**
 * Request body for an upload; every field is mapped through its annotation, so renaming a Java
 * field leaves the JSON key unchanged.
 */
public class Spiro3Cmd102UploadData 
{
 
	@a_2
	@c_2(a = "raw_points")
	private String rawPoints;
	
	/**
	 * at, igt and gid are plain strings sent under the same names.
	 */
	@a_2
	@c_2(a = "at")
	private String at;

	@a_2
	@c_2(a = "igt")
	private String igt;
	
	@a_2
	@c_2(a = "gid")
	private String gid;
	
	@a_2
 	@c_2(a = "testmode")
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


	/**
	 * Token, device, signature and md5 fields are all mapped like the fields above, although they
	 * are declared after the accessors.
	 */
	@a_2
	@c_2(a = "token")
	private String token;
	
	/**
	 * patientId is an int, so it is sent as 0 when never set, not omitted.
	 */
	@a_2
	@c_2(a = "patient_id")
	private int patientId;
	
	@a_2
	@c_2(a = "app_deviceid")
	private String appDeviceId;

    /**
     * Only carried here; this class never computes md5 or sign from the other fields.
     */
    @a_2
	@c_2(a = "md5")
	private String md5;

	/**
	 * status is an int, so it also defaults to 0 when unset.
	 */
	@a_2
	@c_2(a = "status")
	private int status;


	
	@a_2
	@c_2(a = "time")
	private String time;
	
	@a_2
	@c_2(a = "serial_number")
	private String serialNumber;
	
	@a_2
	@c_2(a = "sign")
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
