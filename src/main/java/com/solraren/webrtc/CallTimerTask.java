package com.solraren.webrtc;

import java.util.TimerTask;

/**
 * Counts the seconds of the call; stops with the screen.
 */
final class CallTimerTask extends TimerTask {
	private final ActivitySNSVoiceTalking activity;

	CallTimerTask(ActivitySNSVoiceTalking activity) {
		this.activity = activity;
	}

	@Override
	public void run() {
		if (activity.isFinishing()) {
			activity.timer.cancel();
			return;
		}
		activity.elapsedSeconds++;
		activity.uiHandler.sendEmptyMessage(CallMessageHandler.MSG_TICK);
	}
}
