/*
 * Envelope base; code starts at -1 and message at null until a parser sets them.
 */
package com.solraren.accountsys;

public class BaseResponse {

	public int code;
	public String message;

	public BaseResponse() {
		code = -1;
		message = null;
	}

}
