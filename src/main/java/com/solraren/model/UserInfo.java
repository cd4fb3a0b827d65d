/*
 * Holds one cached user entry, filled field by field by JsonParser.parseCacheJsonFile from
 * userName, userId, userPwd and userHead. Each field starts as an empty string and has package
 * visibility, so classes in this package can also read it directly.
 */
package com.solraren.model;

public final class UserInfo {

	String userName = "";
	String userId = "";
	String userPwd = "";
	String userHead = "";

	public final String getUserName() {
		return userName;
	}

	public final void setUserName(String userName) {
		this.userName = userName;
	}

	public final String getUserId() {
		return userId;
	}

	public final void setUserId(String userId) {
		this.userId = userId;
	}

	public final String getUserPwd() {
		return userPwd;
	}

	public final void setUserPwd(String userPwd) {
		this.userPwd = userPwd;
	}

	public final String getUserHead() {
		return userHead;
	}

	public final void setUserHead(String userHead) {
		this.userHead = userHead;
	}
}
