/*
 * Serializable holder for a user's profile, with plain getters and setters. Every field is a
 * String and is null until set.
 */
package com.welmerex.mobileark.net.obj;

import java.io.Serializable;

/**
 * 用户资料：用户名、头像地址、邮箱、性别、手机、办公电话、职位和部门
 */
public class UserInfo implements Serializable {

	private static final long serialVersionUID = 1L;

	/**
	 * Nothing here checks the format of the email or phone values.
	 */
	private String username;
	/**
	 * The avatar address is text; ModifyFaviconRsp keeps its own copy in GlobalSet and does not
	 * update this field.
	 */
	private String faviconurl;
	private String email;
	private String sex;
	private String telephone;
	private String workphone;
	private String position;
	private String department;

	public String getUsername() {
		return username;
	}

	public void setUsername(String username) {
		this.username = username;
	}

	public String getFaviconurl() {
		return faviconurl;
	}

	public void setFaviconurl(String faviconurl) {
		this.faviconurl = faviconurl;
	}

	public String getEmail() {
		return email;
	}

	public void setEmail(String email) {
		this.email = email;
	}

	public String getSex() {
		return sex;
	}

	public void setSex(String sex) {
		this.sex = sex;
	}

	public String getTelephone() {
		return telephone;
	}

	public void setTelephone(String telephone) {
		this.telephone = telephone;
	}

	public String getWorkphone() {
		return workphone;
	}

	public void setWorkphone(String workphone) {
		this.workphone = workphone;
	}

	public String getPosition() {
		return position;
	}

	public void setPosition(String position) {
		this.position = position;
	}

	public String getDepartment() {
		return department;
	}

	public void setDepartment(String department) {
		this.department = department;
	}
}
