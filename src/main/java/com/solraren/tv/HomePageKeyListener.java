/*
 * Filters keys on the home page. While exitFlag is set, every key is consumed. Otherwise, on key
 * down, up, down and right are swallowed, and left moves the focus frame to topicPosterImg and
 * focuses it. Other keys and key-up events return false so normal handling goes on. The byte
 * constructor only delegates to the private one.
 */
package com.solraren.tv;

import android.view.KeyEvent;
import android.view.View;

final class HomePageKeyListener implements View.OnKeyListener {
	final ActivityHomePage homePage;
	
	private HomePageKeyListener(ActivityHomePage homePage) {
		this.homePage = homePage;
	}

	HomePageKeyListener(ActivityHomePage homePage, byte b) {
		this(homePage);
    }
	
	@Override
	public final boolean onKey(View view, int keyCode, KeyEvent keyEvent) {
		boolean handled = true;
		if(!homePage.exitFlag) {
			if(keyEvent.getAction() == KeyEvent.ACTION_DOWN) {
				if(KeyEvent.KEYCODE_DPAD_UP == keyCode || KeyEvent.KEYCODE_DPAD_DOWN == keyCode) {
					return handled;
				}
				else if(KeyEvent.KEYCODE_DPAD_LEFT == keyCode) {
					homePage.placeFocusFrame(homePage.topicPosterImg, 0);
					homePage.topicPosterImg.requestFocus();
					return handled;
				}
				else if(KeyEvent.KEYCODE_DPAD_RIGHT == keyCode) {
					return handled;
				}
			}
			return false;
		}
		else {
			return handled;
		}
	}
}
