/*
 * Carries out UI actions for ActivitySettingsWeather chosen by msg.what: refreshing the time or
 * the weather list, saving savedCities as recent weather, switching to the error view, and
 * focusing the first item with its popup. It reads the activity's fields directly, so the
 * activity's views, settingsStore and popupHelper must be set before matching messages arrive.
 */
package com.solraren.setting;

import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsoluteLayout;

import com.solraren.common.FocusMover;

final class SettingsWeatherHandler extends Handler {

	final ActivitySettingsWeather activity;

	SettingsWeatherHandler(ActivitySettingsWeather activity) {
		this.activity = activity;
	}

	@Override
	public final void handleMessage(Message msg) {
		switch (msg.what) {  
			case 4097:
				activity.updateTime();
				break;
			case 4099:
				activity.refreshWeatherList();
				break;
			case 4101:
				activity.settingsStore.setRecentWeather(activity.savedCities);
				break;
			// Hides the list and loading views so only the error layout shows.
			case 4100:
				activity.listLayout.setVisibility(ViewGroup.GONE);
				activity.errorLayout.setVisibility(ViewGroup.VISIBLE);
				activity.loadingLayout.setVisibility(ViewGroup.GONE);
				break;
			case 4102:
				// Acts only while the city list is hidden, and needs itemListLayout to have a
				// child, since getChildAt(0) returns null otherwise.
				if (activity.cityListLayout.getVisibility() == View.GONE) {
					View v = activity.itemListLayout.getChildAt(0);
					v.requestFocus();
					activity.showPopupAt(v);
				}
				break;
			case 4098:
				if (1 == msg.arg2) {
					AbsoluteLayout.LayoutParams lp = (AbsoluteLayout.LayoutParams) msg.obj;
					if (100L > (SystemClock.currentThreadTimeMillis() - activity.popupHelper.getStartTime())) {
						SystemClock.currentThreadTimeMillis();
						activity.popupHelper.getStartTime();
						FocusMover helper = activity.popupHelper;
						int x = lp.x;
						int y = lp.y;
						int width = lp.width;
						int height = lp.height;
						int direction = msg.arg1;
					} else {
						FocusMover helper = activity.popupHelper;
						int x = lp.x;
						int y = lp.y;
						int width = lp.width;
						int height = lp.height;
						int direction = msg.arg1;
					}
				}
				break;
		}
		// Unknown codes are passed to the base handler as well.
		super.handleMessage(msg);
	}
}
