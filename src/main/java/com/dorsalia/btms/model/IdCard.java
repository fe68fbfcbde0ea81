package com.dorsalia.btms.model;

import com.c.a.a.a_2;
import com.c.a.a.c_2;

/**
 * Fields are mapped to the JSON names given in the annotations, so the wire names differ from the
 * Java names, for example "idcard" to number.
 */
public class IdCard extends BaseEntity {
	@a_2
	@c_2(a = "idcard")
	private String number;

	@a_2
	@c_2(a = "gender")
	private int gender;

	@a_2 
	@c_2(a = "username")
	private String name;

	@a_2 
	@c_2(a = "birth_date")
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
