package com.solraren.webrtc;

import android.view.View;

final class MuteClickListener implements View.OnClickListener {
	private final ActivitySNSVoiceTalking activity;

	MuteClickListener(ActivitySNSVoiceTalking activity) {
		this.activity = activity;
	}

	public void onClick(View v) {
		activity.toggleMute();
	}
}
