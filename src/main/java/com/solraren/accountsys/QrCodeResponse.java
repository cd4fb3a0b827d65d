/*
 * Bind code result; qrCode stays empty when the response has no body.
 */
package com.solraren.accountsys;

public final class QrCodeResponse extends BaseResponse {

	public String qrCode;

	public QrCodeResponse() {
		qrCode = "";
	}

}
