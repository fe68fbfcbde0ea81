/*
 * Carries a set of temporary credentials parsed from JSON: an access key id and secret, a security
 * token, an expiration string, and a numeric status stored in StatusCode. All of them are plain
 * mutable fields with getters and setters.
 */
package com.dorsalia.btms.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class OssConifgBean {

	@Expose
	@SerializedName("AccessKeyId")
	private String AccessKeyId;
	
	@Expose
	@SerializedName("AccessKeySecret")
	private String AccessKeySecret;
	
	@Expose
	@SerializedName("Expiration")
	private String Expiration;
	
	@Expose
	@SerializedName("SecurityToken")
	private String SecurityToken;
	
	@Expose
	@SerializedName("status")
	private int StatusCode;

	public String getAccessKeyId() {
		return AccessKeyId;
	}

	public String getAccessKeySecret() {
		return AccessKeySecret;
	}

	public String getExpiration() {
		return Expiration;
	}

	public String getSecurityToken() {
		return SecurityToken;
	}

	public int getStatusCode() {
		return StatusCode;
	}

	public void setAccessKeyId(String accessKeyId) {
		AccessKeyId = accessKeyId;
	}

	public void setAccessKeySecret(String accessKeySecret) {
		AccessKeySecret = accessKeySecret;
	}

	public void setExpiration(String expiration) {
		Expiration = expiration;
	}

	public void setSecurityToken(String securityToken) {
		SecurityToken = securityToken;
	}

	public void setStatusCode(int statusCode) {
		StatusCode = statusCode;
	}
	
}
