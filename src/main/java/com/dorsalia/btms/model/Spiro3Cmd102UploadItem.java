/*
 * Holds one record with the JSON keys raw_points, at, igt, gid and status, which Gson maps through
 * @SerializedName; it shares the first four fields of Spiro3Cmd102UploadData but has none of its
 * request-level fields.
 */
package com.dorsalia.btms.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class Spiro3Cmd102UploadItem 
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
	
	/**
	 * status is an int, so an absent JSON key leaves it at 0.
	 */
	@Expose
	@SerializedName("status")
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
