/*
 * Mutable result of a vote request, written by JsonParser.parseVoteCount and parseVoteResult. code
 * takes the response code from parseVoteCount, takes only nonzero codes from parseVoteResult, and
 * becomes -1 when the JSON cannot be read. up, down and vt change only on success, so after a
 * failure they keep earlier values; they all start at 0.
 */
package com.solraren.model;

/**
 * 投票点赞信息
 * 
 */
public final class VoteInfo {
	
	private int code;
	private int up;
	private int vt;
	private int down;
	private int result;
	private String message;

	public final int getCode() {
		return code;
	}

	public final void setMessage(String message) {
		this.message = message;
	}

	public final void setCode(int code) {
		this.code = code;
	}

	public final int getResult() {
		return result;
	}

	public final void setResult(int result) {
		this.result = result;
	}

	public final int getVt() {
		return vt;
	}

	public final void setVt(int vt) {
		this.vt = vt;
	}

	public final int getUp() {
		return up;
	}

	public final void setUp(int up) {
		this.up = up;
	}

	public final int getDown() {
		return down;
	}

	public final void setDown(int down) {
		this.down = down;
	}
}
