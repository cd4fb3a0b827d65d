/*
 * Resolves a play URL off the UI thread and reports the result on it. In loop or news mode, a
 * local URL is first mapped to a playable address through the player's loop or news list and then
 * parsed with the player's retry count. In any other mode the URL is parsed with the fixed value
 * 2. If the resource ends up checked it goes to onSourceResolved; if not, the pending hint is
 * cancelled, the hint layout is hidden and a warning toast appears.
 */
package com.solraren.live;

import android.os.AsyncTask;
import android.util.Log;
import android.view.View;

import com.solraren.common.CustomToast;
import com.solraren.model.PlayUrl;
import com.solraren.tv.R;

final class ChannelLoadTask extends AsyncTask {
	final ActivityLivePlayer player;
	PlayUrl resource;

	public ChannelLoadTask(ActivityLivePlayer r, PlayUrl resource) {
		this.player = r;
		this.resource = resource;
	}

	protected final Object doInBackground(Object... params) {
		// An already checked resource skips all parsing and goes straight to onPostExecute.
		if (!this.resource.checked) {
			String segments = this.resource.url;
			if (PlaybackMode.MODE_LOOP == this.player.playMode) {
				if (LooperProgramSearch.isLocalLooperUrl(this.resource.url)) {
					// If the mapping returns null, parsing is skipped, so this task leaves checked
					// false and the warning path runs.
					segments = this.player.loopList.getPlayingUrl(this.resource.url);
				}
				if (segments != null) {
					Log.e("iLivePlayer", "doInBackground--->mDefinitionMode:" + this.player.retryCount);
					
					this.resource.parseSegments(segments, this.player.urlService, this.player.retryCount);
				}
			} else if (PlaybackMode.MODE_NEWS == this.player.playMode) {
				if (HotNewsTask.isLocalNewsUrl(this.resource.url)) {
					segments = this.player.newsList.resolvePlayUrl(this.resource.url);
				}
				if (segments != null) {
					Log.e("iLivePlayer", "doInBackground--->mDefinitionMode:" + this.player.retryCount);

					this.resource.parseSegments(segments, this.player.urlService, this.player.retryCount);
				}
			} else {
				if(segments!=null){
					this.resource.parseSegments(segments, this.player.urlService, 2);
				}
			}

		}
		return this.resource.checked;
	}

	protected final void onPostExecute(Object checked) {
		// The Boolean cast matches doInBackground, which always returns resource.checked.
		if ((Boolean) checked) {
			this.player.onSourceResolved(this.resource);
		} else {
			this.player.playerHandler.removeCallbacks(this.player.hintRunnable);
			this.player.hintLayout.setVisibility(View.INVISIBLE);
			CustomToast.makeInformationToast(this.player, this.player.getString(R.string.looper_play_warn), 0);
		}
	}
}
