/*
 * Plain holder for a user's profile fields and token. Email and expire-style fields are written by
 * setters; email has no getter here.
 */
package com.solraren.model;

/**
 * 账号资料
 */
public final class AccountInfo {
	private String nickname = null;
	private String email = null;
	private String phone = null;
	private String avatar = null;
	private String token = null;
	
	public String getToken() {
		return token;
	}

	public void setToken(String token) {
		this.token = token;
	}

	public String getNickname() {
		return nickname;
	}

	public void setNickname(String nickname) {
		this.nickname = nickname;
	}

	public String getPhone() {
		return phone;
	}

	public void setEmail(String email) {
		this.email = email;
	}

	public String getAvatar() {
		return avatar;
	}

	public void setPhone(String phone) {
		this.phone = phone;
	}

	public void setAvatar(String avatar) {
		this.avatar = avatar;
	}
}
