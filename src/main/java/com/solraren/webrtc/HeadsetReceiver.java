package com.solraren.webrtc;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * The loudspeaker is on while no headset is plugged in.
 */
final class HeadsetReceiver extends BroadcastReceiver {
	private final ActivitySNSVoiceTalking activity;

	HeadsetReceiver(ActivitySNSVoiceTalking activity) {
		this.activity = activity;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		activity.setSpeakerOn(intent.getIntExtra("state", 0) == 0);
	}
}
