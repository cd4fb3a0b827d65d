/*
 * Pairs a stream URL with its bits value so that insertSorted can order it.
 */
package com.solraren.video;

final class FunshionUrl{
	final FunshionParser owner;
	String url = null;
	int bits = 0;

	FunshionUrl(FunshionParser owner, String url, int bits) {
		this.owner = owner;
		this.url = url;
		this.bits = bits;
	}

}
