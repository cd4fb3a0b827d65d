/*
 * Handles key events on topic media cells: a key on an item opens that media's detail page, and a
 * selection moves the focus image to the selected view.
 */
package com.solraren.cmedia;

import android.util.Log;
import android.view.View;

import com.solraren.common.AppUtils;
import com.solraren.common.OnItemKeyListener;
import com.solraren.model.MediaItem;

final class TopicMediaItemListener implements OnItemKeyListener {

	final ActivityItemTopicMediaList activity;

	TopicMediaItemListener(final ActivityItemTopicMediaList activity) {
		this.activity = activity;
	}

	/**
	 * groupIdx is ignored; the group comes from the activity's topicSelection. Returns true only
	 * when a launch is requested; with 3 items, itemIdx 3 or -1 returns false.
	 */
	@Override
	public final boolean onItemKey(final int groupIdx, final int itemIdx) {
		final boolean ret;

		if (itemIdx >= 0) {
			final int count = this.activity.mediaGroups.get(this.activity.topicSelection).items.size();
			if (count > 0 && itemIdx < count && itemIdx >= 0) {
				// The detail URL gets the media's id as its mid parameter and is opened through
				// startApp, which lands in dispatchIntent's media-detail branch with no title or
				// episode.
				final String url = AppUtils.setUrlParam(AppUtils.resolveUrl("http://api.example:8080/uvs/mikan/media_detail"), "mid", ((MediaItem) this.activity.mediaGroups.get(this.activity.topicSelection).items.get(itemIdx)).getId());
				Log.e("ActivityItemTopicMediaList", "onItemClick---> URL: " + url);
				ActivityLauncher.startApp(this.activity, "com.uniview.media.detail", url);
				ret = true;
			} else {
				ret = false;
			}
		} else {
			ret = false;
		}

		return ret;
	}

	/**
	 * Always returns false, unlike onItemKey.
	 */
	@Override
	public final boolean onItemKeyView(final int rawIdx, final int rawItemIdx, final View view) {
		if (view != null) {
			Log.e("ActivityItemTopicMediaList", "onItemSelected--> itemIdx " + rawItemIdx);
			this.activity.setHorizontalViewFocusImage(view);
		}

		return false;
	}

}
