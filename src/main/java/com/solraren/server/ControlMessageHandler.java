/*
 * Decodes one JSON control message by its integer "action". Depending on the action, it posts a
 * Message to the Handler held in AppState, starts a PlayMediaThread, or launches the live player
 * activity. Malformed JSON, or a required field that is missing, is printed and the message is
 * dropped. Work done here runs on the calling receive thread, so anything that blocks here delays
 * that client's later messages.
 */
package com.solraren.server;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;
import android.util.Log;
import android.view.KeyEvent;

import com.solraren.common.ActivityManager2;
import com.solraren.common.AppSettings;
import com.solraren.live.ActivityLivePlayer;
import com.solraren.model.PlayState;

import org.json.JSONException;
import org.json.JSONObject;

public final class ControlMessageHandler {
	public ClientSocket client;	
	static String TAG = "HandleMessage";
	public final void setClient(ClientSocket sock) {
		client = sock;
	}

	/**
	 * Uses a new Message each time and leaves obj null; the message is dropped without a log when
	 * AppState has no Handler.
	 */
	static void sendOutMessage(int WHAT, int argl1, int arg2) {
		Handler handler = AppState.getInstance().getHandler();
		if (null != handler) {
			Message msg = new Message();
			msg.what = WHAT;
			msg.arg1 = argl1;
			msg.arg2 = arg2;
			msg.obj = null;
			handler.sendMessage(msg);
			Log.e(TAG,"sendOutMessage--> what: " + WHAT);
		}
	}


	/**
	 * Only the first nSize bytes are decoded, using the platform default charset; the zero that
	 * extractBraced writes after the block is excluded.
	 */
	public final void handleCtrlMessage(byte[] readedBuf, int nSize) {	
		final int KEY_DOWN = 1;
		byte[] jsonByte = new byte[nSize];
		System.arraycopy(readedBuf, 0, jsonByte, 0, jsonByte.length);
		String jsonStr = new String(jsonByte);

		try {
			JSONObject jo = new JSONObject(jsonStr);
			int action = jo.getInt("action");
			Log.e(TAG, "handleCtrlMessage---> handle action:" + action);
			// key events are sent as what 131328 with the key code and 1 for key down
			switch (action) {
			// Both fields are required: if either is missing, the JSONException skips straight to
			// the catch and no thread is started.
			case 1:
				int source_id = jo.getInt("source_id");
				int episode_position = jo.getInt("episode_position");
				PlayMediaThread playThread = new PlayMediaThread(this, jo, source_id, episode_position);
				playThread.start();				
				break;
			// These actions are accepted and do nothing, unlike unknown actions, which are logged
			// as errors.
			case 2:
			case 3:
			case 4:
			case 7:

				break;
			case 6:
				int position = 0;
				position = jo.getInt("seek_position");
				Log.e(TAG,"PLAY_SEEK---> position:" + position);
				// The seek position from the JSON is passed on as arg1, with arg2 always 0.
				sendOutMessage(131330,
						position, 0);
				break;			
			case 8:
				// key_action 0 becomes arg2 1 and any other value becomes 0; for example
				// {"action":8,"key_action":0} posts what 131328 with arg1 KEYCODE_DPAD_UP and arg2
				// 1. A missing key_action aborts the message.
				sendOutMessage(131328,
						KeyEvent.KEYCODE_DPAD_UP, jo.getInt("key_action") == 0 ? KEY_DOWN : 0);
				break;
			case 9:
				sendOutMessage(131328,
						KeyEvent.KEYCODE_DPAD_DOWN, jo.getInt("key_action") == 0 ? KEY_DOWN : 0);
				break;
			case 10:
				sendOutMessage(131328,
						KeyEvent.KEYCODE_DPAD_LEFT, jo.getInt("key_action") == 0 ? KEY_DOWN : 0);
				break;
			case 11:
				sendOutMessage(131328,
						KeyEvent.KEYCODE_DPAD_RIGHT, jo.getInt("key_action") == 0 ? KEY_DOWN : 0);
				break;
			case 12:
				sendOutMessage(131328,
						KeyEvent.KEYCODE_MENU, jo.getInt("key_action") == 0 ? KEY_DOWN : 0);
				break;
			case 13:
				sendOutMessage(131328,
						KeyEvent.KEYCODE_DPAD_CENTER, jo.getInt("key_action") == 0 ? KEY_DOWN : 0);
				break;			    			
			case 14:
				sendOutMessage(131328,
						KeyEvent.KEYCODE_VOLUME_UP, jo.getInt("key_action") == 0 ? KEY_DOWN : 0);
				break;
			case 15:
				sendOutMessage(131328,
						KeyEvent.KEYCODE_VOLUME_DOWN, jo.getInt("key_action") == 0 ? KEY_DOWN : 0);
				break;
			// Unlike the key actions above, key_action is optional here: if it is missing or not
			// an int, nFlag stays 0 and the message is still posted with arg1 0.
			case 16:
				int nFlag = 0;
				try
				{
					if (jo.getInt("key_action") == 0) {
						nFlag = KEY_DOWN;
					}
				}
				catch(Exception e)
				{
					
				}
				sendOutMessage(131331,
						0,nFlag);
				break;	
			case 17:
				nFlag = 0;
				try
				{
					if (jo.getInt("key_action") == 0) {
						nFlag = KEY_DOWN;
					}
				}
				catch(Exception e)
				{
					
				}
				sendOutMessage(131332,
						0,nFlag);
				break;				
			// Reads no fields, so only the action value is needed.
			case 18:
				sendOutMessage(131333,
						0,0);
				break;
			case 20:
				sendOutMessage(131328,
						KeyEvent.KEYCODE_BACK, jo.getInt("key_action") == 0 ? KEY_DOWN : 0);
				break;	
			case 22:
				String channelName = jo.getString("channel_name");
				Log.e(TAG, "channelName---> "+channelName);
					// Runs on this thread and may block while it waits for the playback screen to
					// leave the top, holding up this client's later messages.
					launchLivePlayer(channelName);
				break;
			default:
				Log.e(TAG, "error action" + action);
				break;
			}

		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Marks loading, then either posts what 131334 with arg1 2 or, if there is no Handler, loads
	 * the settings from the stored Context. It then polls every 100 ms until the top activity is
	 * not one whose local class name contains "ActivityPlayback". Any exception during the wait
	 * ends it early. The live player is then started with the channel name as the KEYWORD extra.
	 */
	private static void launchLivePlayer(String channelName) 
	{
		PlayState.loading=true;

		Context context = AppState.getInstance().getContext();

		Handler handler = AppState.getInstance().getHandler();
		if(handler != null )
		{
			sendOutMessage(131334,2,0);
		}
		else
		{
			AppSettings.loadSettings(context);
		}
		// wait until the playback activity is no longer on top
		try {
			while (true) {
				Activity topActivity = ActivityManager2.getTopActivity();
				if (topActivity == null || !topActivity.getLocalClassName()
						.contains("ActivityPlayback")) {
					break;
				}
				SystemClock.sleep(100);
			}
		} catch (Exception ex) {

		}
			
		Intent intent = new Intent();
		// NEW_TASK is required to start an activity from a Context that is not an Activity;
		// SINGLE_TOP reuses an existing instance already on top.
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
				| Intent.FLAG_ACTIVITY_SINGLE_TOP);
		intent.putExtra("KEYWORD", channelName);
		intent.setClass(context, ActivityLivePlayer.class);
		context.startActivity(intent);	
	}
}
