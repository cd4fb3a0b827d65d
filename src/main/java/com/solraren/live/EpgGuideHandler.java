/*
 * Runs the guide's timed work on the handler's looper, switching on four message codes that match
 * the guide's MSG_ constants. These are: load the focused day's list, move the progress bar, retry
 * finding the current program, and refresh the clock. The load, progress and retry cases can
 * repost themselves with a one-second delay, while the clock repost happens inside updateTime. All
 * work reads and writes the owner's package-private fields directly.
 */
package com.solraren.live;

import android.os.Handler;
import android.os.Message;
import android.view.View;

import com.solraren.common.AppUtils;

final class EpgGuideHandler extends Handler {

	final EpgGuideView owner;

	EpgGuideHandler(EpgGuideView main) {
		super();

		this.owner = main;
	}

	@Override
	public final void handleMessage(Message msg) {
		switch (msg.what) {

			// load the EPG list of the focused day
			case 257:

				// On failure, a list that was loaded before is emptied once. The load is then
				// retried after one second, and the loader is asked to fetch the channel
				// immediately.
				if (owner.loadEpgList()) {
					owner.listLoaded = true;
				} else {
					if (owner.listLoaded) {
						owner.epgItems.clear();
						owner.epgAdapter.notifyDataSetInvalidated();
						owner.listLoaded = false;
					}
					owner.handler.sendEmptyMessageDelayed(257, 1000);
					EpgLoader.getInstance().scheduleLoadNow(owner.channelId);
				}
				break;

			// update the play position bar
			case 258:

				// In playback-exit mode, the bar shows video position as a percentage: 30000 of
				// 120000 ms gives 25. A zero duration throws on the division, and that update is
				// skipped.
				if (owner.player.isPlaybackExitMode()) {
					try {
						owner.setProgressWidth(owner.player.videoView.getCurrentPosition()
								* 100 / owner.player.videoView.getDuration());

						owner.playPositionLayout.setVisibility(View.VISIBLE);
					} catch (Exception e4) {
					}
				} else {
					// Both bounds are epoch seconds. For example, start 1000, end 4600 and now
					// 2800 give a length of 3600 and a position of 1800, so the width is 50
					// percent. Unknown bounds (both 0) or a program not yet started hide the bar.
					long progressLength = owner.programEnd - owner.programStart;

					long progressPos = AppUtils.getCurrentDate().getTime() / 1000
							- owner.programStart;

					if (progressLength <= 0 || progressPos < 0) {

						owner.playPositionLayout.setVisibility(View.INVISIBLE);

					} else if (progressPos > progressLength) {

						// The program has ended, so its successor is looked up. If none is found,
						// the bar is hidden and once-a-second retries begin. On success, and only
						// while the guide shows the current channel, the live row moves down by
						// one.
						if (!owner.updatePlayingProgram()) {
							owner.playPositionLayout.setVisibility(View.INVISIBLE);

							owner.handler.removeMessages(258);

							owner.handler.removeMessages(259);

							owner.handler.sendEmptyMessageDelayed(
									259, 1000);

						} else if (owner.currentChannel != null
								&& owner.currentChannel.id == owner.channelId) {
							owner.curProgramIndex += 1;
							owner.epgAdapter.notifyDataSetChanged();
						}

					} else {
						owner.setProgressWidth((int) progressPos * 100 / (int) progressLength);

						owner.playPositionLayout.setVisibility(View.VISIBLE);
					}
				}

				// The progress update reschedules itself every second.
				owner.handler.sendEmptyMessageDelayed(258, 1000);
				break;

			// retry finding the program playing now
			case 259:

				// Retries continue every second until a program is found; updatePlayingProgram
				// then restarts the progress updates itself.
				if (!owner.updatePlayingProgram()) {
					owner.handler.sendEmptyMessageDelayed(259,
							1000);
				}
				break;

			// refresh the clock
			case 260:

				owner.updateTime();
				break;
		}
	}
}
