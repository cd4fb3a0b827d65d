/*
 * Process-wide holder for the Context, the Handler, playback progress, channel name and key state,
 * reached through a lazily created single instance. ControlMessageHandler and PlayMediaThread read
 * the Handler and Context from here to post messages and start activities. Until setHandler is
 * called, sendOutMessage drops every message.
 */
package com.solraren.server;

import android.content.Context;
import android.os.Handler;

public final class AppState {
	private Context context = null;
	private Handler handler = null;
	private int mediaPosition = 0;
	private int mediaLength = 0;
	private String channelName = null;
	private int keyState = 0;
	private static AppState mInstance = null;

	public static AppState getInstance() {
		if (mInstance == null) {
			mInstance = new AppState();
		}
		return mInstance;
	}

	private AppState() {

	}

	public final void setKeyState(int state) {
		keyState = state;
	}
	/**
	 * Both values are stored as given, with no check of range or of position against length.
	 */
	public final void setMediaProgress(int position,int length)
	{
		mediaPosition=position;
		mediaLength=length;
	}
	public final void setContext(Context cx) {
		context = cx;
	}
	public final void setHandler(Handler ha) {
		this.handler = ha;
	}
	public final void setChannelName(String cName)
	{
		this.channelName = cName;
	}
	public final Context getContext() {
		return context;
	}
	/**
	 * Sets progress back to zero but leaves the channel name and key state as they are.
	 */
	public final void resetMedia()
	{
		this.mediaPosition=0;
		this.mediaLength=0;
	}

	public final Handler getHandler() {

		return handler;
	}
	
	public final int getMediaPosition()
	{
		return mediaPosition;
	}
	public final int getMediaLength()
	{
		return mediaLength;
	}
	public final int getKeyState() {
		return keyState;
	}
}
