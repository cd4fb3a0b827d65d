/*
 * Key handler for the login history list. On a key press, D-pad right moves focus to the speed
 * test view and consumes the event. Every other key, and every key release, is left to the list's
 * own handling.
 */
package com.solraren.setting;

import android.util.Log;
import android.view.KeyEvent;
import android.view.View;

final class ListViewKeyListener implements View.OnKeyListener {

	final ActivitySettingsMain page;

	private ListViewKeyListener(final ActivitySettingsMain account) {
		this.page = account;
	}

	ListViewKeyListener(final ActivitySettingsMain account, final byte dummy) {
		this(account);
	}

	@Override
	public final boolean onKey(View view, final int keyCode, final KeyEvent event) {
		
		boolean result = false;
		if (event.getAction() == KeyEvent.ACTION_DOWN) {
			if (KeyEvent.KEYCODE_DPAD_DOWN == keyCode) {
				Log.e("ActivitySettingsMain","ListViewOnKeyListener-->KEYCODE_DPAD_DOWN: ");
			} else if (KeyEvent.KEYCODE_DPAD_UP == keyCode) {
			} else if (KeyEvent.KEYCODE_DPAD_LEFT == keyCode) {
			} else if (KeyEvent.KEYCODE_DPAD_RIGHT == keyCode) {
				// Returning true stops the list from also handling this key itself.
				page.speedTestView.requestFocus();
				result = true;
			}
		}
		return result;
	}
}
