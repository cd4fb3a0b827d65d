/*
 * Holds a session's id, user id, secret and expiry time as strings. The expiry time can only be
 * set, and every field starts null until its setter is called.
 */
package com.solraren.model;

/**
 * 账号Session
 */
public final class SessionInfo
{
	private String sid = null;
	private String uid = null;
	private String secret = null;
	private String expireTime = null;

	public String getSid() {
		return sid;
	}

	public void setSid(String sid) {
		this.sid = sid;
	}

	public String getUid() {
		return uid;
	}

	public void setUid(String uid) {
		this.uid = uid;
	}

	public String getSecret() {
		return secret;
	}

	public void setSecret(String secret) {
		this.secret = secret;
	}

	public void setExpireTime(String expireTime) {
		this.expireTime = expireTime;
	}
}
