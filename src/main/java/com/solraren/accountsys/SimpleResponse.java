/*
 * Response carrying only code and message, with the BaseResponse defaults.
 */
package com.solraren.accountsys;

public final class SimpleResponse extends BaseResponse {

	public SimpleResponse() {
	}
}
