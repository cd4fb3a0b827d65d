/*
 * Holds one play-info stream's hashid, cid and byterate string, which doRequest orders by rate.
 */
package com.solraren.video;

final class FunshionStream {
	
	final FunshionParser owner;
	
	String hashId;
	String cid;
	String bitrate;

	public FunshionStream(FunshionParser owner,String hashId, String cid, String bitrate) {
		this.owner = owner;
		this.hashId = hashId;
		this.cid = cid;
		this.bitrate = bitrate;
	}

}
