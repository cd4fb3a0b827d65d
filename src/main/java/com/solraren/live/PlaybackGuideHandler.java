/*
 * Drives the playback guide screen from messages on its thread. Message 1 carries load results.
 * Code 0x9001 with arg2 -1 is the channel-list XML: it is parsed and cached only when its version
 * differs from the stored one, otherwise the cached guide is reloaded. With any other arg2 it is a
 * month guide for that channel id. Code 0x9002 reports a failure. Messages 256 to 262 update the
 * clock, load or request one day's guide, load a month, show a day, request the channel's guide,
 * reposition the list and apply a day search.
 */
package com.solraren.live;

import android.os.Handler;
import android.os.Message;

import com.solraren.common.AppSettings;
import com.solraren.common.CustomToast;
import com.solraren.tv.R;

import java.util.Date;

import org.w3c.dom.Document;

@SuppressWarnings("unchecked")
final class PlaybackGuideHandler extends Handler {
	final ActivityLivePlaybackGuide guide;

	PlaybackGuideHandler(ActivityLivePlaybackGuide guide) {
		this.guide = guide;
	}

	@Override
	public final void handleMessage(Message msg) {
		switch (msg.what) {
		case 1:
			switch (msg.arg1) {
			case 0x9001:
				if (msg.arg2 == -1) {
					String xml = (String) msg.obj;
					
					Document doc = PlaylistParser.parseXml(xml);
					String version = PlaylistParser.getResponseVersion(doc);
					// A missing version becomes an empty string so that equals can be called on
					// it.
					if (version == null) {
						version = "";
					}
					if (version.equals(guide.version)) {
						// 版本相同则直接使用缓存
						guide.loadCachedEpg();
					} else {
						guide.version = version;
						
						// 版本不同则解析节目信息
						SortedResultStore.getInstance().loadFromDocument(doc);
						ActivityLivePlaybackGuide.saveEpgCache(guide, xml);
					
						// 保存版本信息
						AppSettings.setLiveCanPlaybackVersion(guide, version);
					}
					
					guide.showContent();
					
					guide.initChannels();
				} else {
					// Month replies for any channel other than the one now selected are dropped;
					// for the current channel, the queued month-load message 258 is cancelled
					// first.
					if (msg.arg2 == guide.currentChannelId) {
						guide.handler.removeMessages(258);
						guide.monthList.clear();
						WasuEpgLoader.getInstance().parseMonthEpg(guide.monthList, (String) msg.obj);
						// An empty parse is treated as a failure: an error toast appears and the
						// more panel closes.
						if (guide.monthList.size() > 0) {
							ActivityLivePlaybackGuide.sortMonthList(guide);
							guide.showMorePrograms();
						} else {
							CustomToast.makeResourceToast(guide, 2,  R.string.unknown_error);
							guide.hideMorePanel();
						}
					}
				}
				break;
			case 0x9002:
				// A negative arg2 marks a failed main list load and shows the error view, while
				// other values are month-load failures.
				if (msg.arg2 < 0) {
					ActivityLivePlaybackGuide.showError(guide);
				} else {
					CustomToast.makeResourceToast(guide, 2, R.string.unknown_error);
					guide.hideMorePanel();
				}
				break;
			}
			break;
		case 256:
			guide.updateTime();
			break;
		case 257:
			// When no cached guide exists for the selected day, the list is cleared and a load for
			// that date is queued. A cached but empty day is also reloaded, and only a non-empty
			// day sets epgLoaded.
			if (!guide.loadEpgForDay()) {
				guide.epgItems.clear();
				if (guide.epgAdapter != null) {
					guide.epgAdapter.notifyDataSetInvalidated();
				}
				guide.epgLoaded = false;
				Date date = guide.dateAdapter.getDate(guide.selectedDay);
				if (date != null) {
					WasuEpgLoader.getInstance().scheduleDateLoad(guide.channelIndex, date);
				}
			} else {
				if (guide.epgItems.size() == 0) {
					guide.epgLoaded = false;
					Date date = guide.dateAdapter.getDate(guide.selectedDay);
					if (date != null) {
						WasuEpgLoader.getInstance().scheduleDateLoad(guide.channelIndex, date);
					}
				} else {
					guide.epgLoaded = true;
				}
			}
			break;
		case 258:
			ActivityLivePlaybackGuide.loadMonthEpg(guide);
			break;
		case 259:
			ActivityLivePlaybackGuide.showMoreDayPrograms(guide, msg.arg1);
			break;
		case 260:
			WasuEpgLoader.getInstance().scheduleLoad(guide.channelIndex);
			break;
		case 261:
			try {
				if (guide.epgAdapter != null) {
					guide.epgAdapter.notifyDataSetInvalidated();
				}
				if (guide.epgListView != null && guide.epgListView.getChildCount() > 1) {
					// With more than one child, the list selects the index equal to the last
					// child's position among the visible views, placed 360 pixels below the top.
					guide.epgListView.setSelectionFromTop(guide.epgListView.getChildCount() - 1, 360);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			break;
		case 262:
			try {
				ActivityLivePlaybackGuide.onDayEpgSearched(guide, msg.arg1);
			} catch (Exception e) {
			}
			break;
		}
	}
}
