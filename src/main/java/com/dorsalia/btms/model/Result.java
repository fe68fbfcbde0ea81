/*
 * Holds a server reply with a status code, message, test id and usage status, which Gson fills
 * from status, msg, testId and use_status; implementing Serializable lets it pass through Java
 * serialization.
 */
package com.dorsalia.btms.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class Result implements Serializable {
	@Expose
	@SerializedName("status")
	private int status;

	@Expose
	@SerializedName("msg")
	private String message;
	
	@Expose
	@SerializedName("testId")
	private String testId;

	@Expose
	@SerializedName("use_status")
	private int usestatus;

	/**
	 * A status of 0 counts as success, and any other value makes isOk false.
	 */
	public boolean isOk() {
		return status == 0;
	}

	public String getMessage() {
		return message;
	}

	public int getStatus() {
		return status;
	}

	public String getTestId() {
		return testId;
	}

	public int getUsestatus() {
		return usestatus;
	}

	public void setMessage(String message) {
		this.message = message;
	}

	
	public void setStatus(int status) {
		this.status = status;
	}

	public void setUsestatus(int usestatus) {
		this.usestatus = usestatus;
	}

	@Override
	public String toString() {
		return "status:" + status + " msg:" + message;
	}
}
