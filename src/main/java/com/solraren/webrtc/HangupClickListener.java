package com.solraren.webrtc;

import android.view.View;

/**
 * Hangs up: the peer is told "bye" and the screen closes.
 */
final class HangupClickListener implements View.OnClickListener {
	private final ActivitySNSVoiceTalking activity;

	HangupClickListener(ActivitySNSVoiceTalking activity) {
		this.activity = activity;
	}

	public void onClick(View v) {
		activity.release(true);
	}
}
