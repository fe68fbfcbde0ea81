package com.dorsalia.btms.model;

import com.c.a.a.a_2;
import com.c.a.a.c_2;

/**
 * Holds the credential fields of a response; each Java field matches the JSON key of the same
 * name, except StatusCode, which comes from "status".
 */
public class OssConifgBean {

	@a_2
	@c_2(a ="AccessKeyId")
	private String AccessKeyId;
	
	@a_2
	@c_2(a ="AccessKeySecret")
	private String AccessKeySecret;
	
	@a_2
	@c_2(a ="Expiration")
	private String Expiration;
	
	@a_2
	@c_2(a ="SecurityToken")
	private String SecurityToken;
	
	/**
	 * Serialized as "status", not "StatusCode", so it lines up with the status key in other
	 * responses.
	 */
	@a_2
	@c_2(a ="status")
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
