package com.dorsalia.btms.model;

import com.c.a.a.a_2;
import com.c.a.a.c_2;

/**
 * A reduced form of Spiro3Cmd102UploadData that keeps the measurement fields and status but has
 * none of the token, device or signature fields.
 */
public class Spiro3Cmd102UploadItem 
{
 
	@a_2
	@c_2(a = "raw_points")
	private String rawPoints;
	
	@a_2
	@c_2(a = "at")
	private String at;

	@a_2
	@c_2(a = "igt")
	private String igt;
	
	@a_2
	@c_2(a = "gid")
	private String gid;
	
	/**
	 * The int defaults to 0 if the JSON has no "status" key.
	 */
	@a_2
	@c_2(a = "status")
	private int status;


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


	public int getStatus() {
		return status;
	}

	public void setStatus(int status) {
		this.status = status;
	}

}
