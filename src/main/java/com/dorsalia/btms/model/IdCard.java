/*
 * Holds a person's identity-card fields; through @SerializedName, Gson maps the JSON keys idcard,
 * gender, username and birth_date onto number, gender, name and birthDate, and plain getters and
 * setters expose them.
 */
package com.dorsalia.btms.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class IdCard extends BaseEntity {
	@Expose
	@SerializedName("idcard")
	private String number;

	/**
	 * gender is a primitive int, so it stays 0 when the JSON has no gender key.
	 */
	@Expose
	@SerializedName("gender")
	private int gender;

	@Expose 
	@SerializedName("username")
	private String name;

	@Expose 
	@SerializedName("birth_date")
	private String birthDate;

	public String getBirthDate() {
		return birthDate;
	}

	public int getGender() {
		return gender;
	}

	public String getName() {
		return name;
	}

	public String getNumber() {
		return number;
	}

	public void setBirthDate(String birthDate) {
		this.birthDate = birthDate;
	}

	public void setGender(int gender) {
		this.gender = gender;
	}

	public void setName(String name) {
		this.name = name;
	}

	public void setNumber(String number) {
		this.number = number;
	}
}
