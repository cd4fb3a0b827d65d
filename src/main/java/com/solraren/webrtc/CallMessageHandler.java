package com.solraren.webrtc;

import android.os.Handler;
import android.os.Message;
import android.text.format.DateFormat;

/**
 * Shows the clock and the length of the call at each tick of CallTimerTask.
 */
final class CallMessageHandler extends Handler {
	static final int MSG_TICK = 1;
	private final ActivitySNSVoiceTalking activity;

	CallMessageHandler(ActivitySNSVoiceTalking activity) {
		this.activity = activity;
	}

	@Override
	public void handleMessage(Message msg) {
		if (msg.what == MSG_TICK) {
			activity.timeView.setText(DateFormat.format("HH:mm", System.currentTimeMillis()));
			activity.talkingTimeView.setText(ActivitySNSVoiceTalking.formatTime(activity.elapsedSeconds));
		}
	}
}
