/*
 * Steers D-pad focus away from the login button on key presses. Down goes to the login history
 * list with its first row selected, and right goes to the common settings view. Left is swallowed
 * so focus stays put, and up is passed on.
 */
package com.solraren.setting;

import android.util.Log;
import android.view.KeyEvent;
import android.view.View;

final class LoginButtonKeyListener implements View.OnKeyListener {

	final ActivitySettingsMain page;

	private LoginButtonKeyListener(ActivitySettingsMain account) {
		this.page = account;
	}

	LoginButtonKeyListener(ActivitySettingsMain account, byte dummy) {
		this(account);
	}

	@Override
	public final boolean onKey(View view, final int keyCode, final KeyEvent event) {
		
		boolean result = false;
		if (event.getAction() == KeyEvent.ACTION_DOWN) {
			if (KeyEvent.KEYCODE_DPAD_DOWN == keyCode) {
				Log.e("ActivitySettingsMain","LoginBtOnKeyListener---> KEYCODE_DPAD_DOWN");
				page.loginHistoryList.requestFocus();
				// Selecting row 0 puts the list's highlight on its first entry.
				page.loginHistoryList.setSelection(0);
				result = true;
			} else if (KeyEvent.KEYCODE_DPAD_UP == keyCode) {
				result = false;
			} else if (KeyEvent.KEYCODE_DPAD_LEFT == keyCode) {
				result = true;
			} else if (KeyEvent.KEYCODE_DPAD_RIGHT == keyCode) {
				page.commonSetView.requestFocus();
				result = true;
			}
		}
		return result;
	}
}
