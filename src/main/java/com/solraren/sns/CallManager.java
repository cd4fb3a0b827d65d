package com.solraren.sns;

import android.content.Context;
import android.media.AudioManager;
import android.media.ToneGenerator;

/**
 * The ring-back tone heard while a call to a friend is being placed.
 */
public final class CallManager {
	private static CallManager instance = null;
	private ToneGenerator tone = null;

	private CallManager() {
	}

	public static synchronized CallManager getInstance(Context context) {
		if (instance == null) {
			instance = new CallManager();
		}
		return instance;
	}

	public synchronized void start() {
		if (tone == null) {
			tone = new ToneGenerator(AudioManager.STREAM_VOICE_CALL, 80);
		}
		tone.startTone(ToneGenerator.TONE_SUP_RINGTONE);
	}

	public synchronized void stop() {
		if (tone != null) {
			tone.stopTone();
			tone.release();
			tone = null;
		}
	}
}
