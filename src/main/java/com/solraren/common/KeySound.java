package com.solraren.common;

import android.content.Context;
import android.media.AudioManager;

/**
 * 按键音: plays the system key click through the audio service.
 */
public final class KeySound {

	private KeySound() {
	}

	public static void play(Context context) {
		AudioManager audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
		audioManager.playSoundEffect(AudioManager.FX_KEY_CLICK);
	}
}
