/*
 * Drives ActivityItemTopicMediaList's loading. Each topic's text result is parsed into a
 * TopicMediaItem group, and topicCount counts the topics still outstanding, so showMediaList runs
 * when the last one finishes. A failed topic starts a download of its avatar URL. Thumbnail
 * results are drawn into the matching child view when it is visible.
 */
package com.solraren.cmedia;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;
import android.view.View;
import android.widget.AbsoluteLayout;
import android.widget.FrameLayout;

import com.solraren.common.FocusMover;
import com.solraren.model.JsonParser;
import com.solraren.tv.R;

/**
 * @category Message Handler
 */
final class TopicMediaHandler extends Handler {
	final ActivityItemTopicMediaList l;

	TopicMediaHandler(ActivityItemTopicMediaList o) {
		l = o;
	}

	@Override
	public final void handleMessage(Message msg) {
		switch (msg.what) {
		case 4099: {
			if (1 == msg.arg2) {
			    AbsoluteLayout.LayoutParams params = (AbsoluteLayout.LayoutParams) msg.obj;
			    if (100L > (SystemClock.currentThreadTimeMillis() - l.focusHelper.getStartTime())) {
			        long duration = (SystemClock.currentThreadTimeMillis() - l.focusHelper.getStartTime());
			        FocusMover mover = l.focusHelper;
			        int x = params.x;
			        int y = params.y;
			        int width = params.width;
			        int height = params.height;
			        int flag = msg.arg1;
                }
			    else {
			        FocusMover mover = l.focusHelper;
			        int x = params.x;
			        int y = params.y;
			        int width = params.width;
			        int height = params.height;
			        int flag = msg.arg1;
			    }
			}
		}
		    break;
		case 4102:
			l.showRankArea();
			break;
		case 4098:

			l.finish();

			break;
		case 1:
			switch (msg.arg1) {
			default:
				break;
			case 36865: {
				int position = msg.arg2;
				TopicMediaItem tmi = new TopicMediaItem(l);
				// Groups with no parsed items are not added, but they still count down topicCount.
				JsonParser.parseTopicMediaInfo((String) msg.obj, tmi.items);
				if (tmi.items.size() > 0) {
					tmi.title = l.topics.get(position).getNickname();
					// A position past the end appends, and otherwise the group is inserted at that
					// position, shifting later groups.
					if (position >= l.mediaGroups.size()) {
						l.mediaGroups.add(tmi);
					} else {
						l.mediaGroups.add(position, tmi);
					}
				}
				--l.topicCount;
				if (0 == l.topicCount) {
					l.showMediaList();
				}
			}
				break;
			case 36866: {
				int position = msg.arg2;
				String url = l.topics.get(position).getAvatar();
				// If that download cannot start, the topic counts as finished, so the list can
				// still appear.
				if (false == l.startMediaDownload(url, position)) {
					--l.topicCount;
					if (0 == l.topicCount) {
						l.showMediaList();
					}
				}
			}
				break;
			}
			break;
		case 2:

			switch (msg.arg1) {
			default:
				break;
			case 36865: {

				int position = msg.arg2;
				Bitmap bmp = (Bitmap) msg.obj;
				// Child views are found from the end of contentLayout. With 10 children, current
				// is 7, so position 0 maps to child 6 and position 2 to child 4.
				int current = l.contentLayout.getChildCount() - 3;
				View v = l.contentLayout.getChildAt(current - position - 1);
				
				FrameLayout frameLayout = (FrameLayout) v.findViewById(R.id.topic_child_view_layout);
				
				// A bitmap for a hidden frame is recycled instead of stored, and loading is
				// cleared either way.
				if (frameLayout.getVisibility() == View.VISIBLE) {
				l.mediaGroups.get(position).thumbnail = bmp;
				frameLayout.setBackgroundDrawable(new BitmapDrawable(bmp));
				} else {
				    bmp.recycle();
				}
				
				l.mediaGroups.get(position).loading = false;
			}
				break;
			case 36866: {

				int position = msg.arg2;
				l.mediaGroups.get(position).loading = false;
			}
				break;
			}
			break;
		}
	}
}
