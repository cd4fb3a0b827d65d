package com.solraren.sns;

/**
 * One friend of the SNS friends list.
 */
public class FriendInfo {
	public int uid;
	public String name;
	/** URL of the head picture. */
	public String head;
	public boolean online;
}
