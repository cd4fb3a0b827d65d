/*
 * Does the slow part of starting media playback away from the receive thread. It first posts what
 * 131334 with arg1 1 when a Handler exists. It then parses the phone's JSON into new media objects
 * and publishes them, together with the source and episode, in PlayState's static fields. After
 * that it waits until the live player is not on top, and starts ActivityPlayback. Without a
 * Context, PlayState is still updated but no activity starts.
 */
package com.solraren.server;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.SystemClock;
import android.util.Log;

import com.solraren.cmedia.ActivityPlayback;
import com.solraren.common.ActivityManager2;
import com.solraren.common.AppUtils;
import com.solraren.common.CollectionManager;
import com.solraren.model.JsonParser;
import com.solraren.model.MediaDetail;
import com.solraren.model.PlayState;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONObject;

final class PlayMediaThread extends Thread {
	final ControlMessageHandler controller;
	private final JSONObject params;
	private final int sourceId;
	private final int episodePosition;

	PlayMediaThread(ControlMessageHandler controller, JSONObject params,
			int sourceId, int episodePosition) {
		super();
		this.controller = controller;
		this.params = params;
		this.sourceId = sourceId;
		this.episodePosition = episodePosition;

	}

	@Override
	public final void run() {
		if (params == null) {
			Log.e(ControlMessageHandler.TAG, "startPlayMedia---> error params ");
			return;
		}
		Handler handler = AppState.getInstance().getHandler();
		if (null != handler) {
			ControlMessageHandler
					.sendOutMessage(131334,1,0);
		}

		// Fresh containers for each request, filled by the parser and then handed over to
		// PlayState.
		HashMap mediaList = new HashMap();
		MediaDetail sourceMedia = new MediaDetail();
		ArrayList sources = new ArrayList();
		JsonParser.parseMediaInfoFromPhone(sourceMedia, mediaList, sources,
				params);
		// All PlayState fields are set before startActivity below; title and cover are cleared so
		// that no values from earlier media remain.
		PlayState.currentUrl = AppUtils.getResourceName(this.sourceId);
		PlayState.currentIndex = this.episodePosition;
		PlayState.currentTitle = null;
		PlayState.cover = null;
		PlayState.loading = true;
		PlayState.player = sourceMedia;
		PlayState.cache = mediaList;
		PlayState.playlist = sources;
		// Set from whether the parsed media id is in the collection.
		PlayState.ready = CollectionManager.isCollected(sourceMedia
				.getMediaId());

		Context context = AppState.getInstance().getContext();
		if (null != context) {
			// 循环看当前是否处于前台
			try {
				// Polls every 100 ms; an exception from the top-activity lookup ends the wait and
				// playback starts anyway.
				while (true) {

					Activity topActivity = ActivityManager2.getTopActivity();
					if (topActivity == null || !topActivity.getLocalClassName()
							.contains("ActivityLivePlayer")) {
						break;
					}
					SystemClock.sleep(100);

				}
			} catch (Exception ex) {
			}

			// 启动播放器
			Intent intent = new Intent();
			intent.putExtra("feedBack", true);

			intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
					| Intent.FLAG_ACTIVITY_SINGLE_TOP);
			intent.setClass(context, ActivityPlayback.class);
			context.startActivity(intent);
		} else {
			Log.e(ControlMessageHandler.TAG,
					"startPlayMedia--->getContext is null ");
		}
	}
}
