/*
 * Advances one row of the common settings page to its next value when clicked. The option index
 * picks the row: 0 definition, 1 scale, 2 clock, 3 power and 4 the startup-live value. The handler
 * finds the stored value's index in that row's value list and steps forward with wrap-around. It
 * then updates the row's text, writes the new value into settingValues and saves it through
 * AppSettings. Rows 0 and 1 cycle through three entries and the others through two. A stored value
 * missing from its list leaves the row unchanged and unsaved.
 */
package com.solraren.setting;

import android.view.View;

import com.solraren.common.AppSettings;

final class NextOptionClickListener implements View.OnClickListener {
	private final int option;
	private final View itemView;

	final SettingsCommonAdapter page;

	NextOptionClickListener(final SettingsCommonAdapter page, final int option, final View view) {
		this.page = page;
		this.option = option;
		this.itemView = view;
	}

	@Override
	public final void onClick(final View v) {
		// The clicked row becomes selected and gets focus first, so this happens even when no
		// value ends up changing.
		page.commonSettings.selectedIndex = option;
		page.commonSettings.focusView(itemView);
		if (0 == option) {
			for (int i = 0; i < page.commonSettings.definitionValues.size(); i++) {
				if (page.commonSettings.definitionValues.get(i).intValue() == page.commonSettings.settingValues[0]) {
					// Wraps over three entries: index 0 goes to 1, 1 goes to 2, and 2 goes back to
					// 0.
					int nextOption = (i + 1) % 3;
					page.commonSettings.definitionText.setText(page.commonSettings.definitionName(nextOption));
					page.commonSettings.settingValues[0] = page.commonSettings.definitionValues.get(nextOption).intValue();
					AppSettings.setVideoDefinition(page.commonSettings,page.commonSettings. settingValues[0]);
					return;
				}
			}
		} else if (1 == option) {
			for (int i = 0; i < page.commonSettings.scaleValues.size(); i++) {
				if (page.commonSettings.scaleValues.get(i).intValue() == page.commonSettings.settingValues[1]) {
					int nextOption = (i + 1) % 3;
					page.commonSettings.scaleText.setText(page.commonSettings.scaleName(nextOption));
					page.commonSettings.settingValues[1] = page.commonSettings.scaleValues.get(nextOption).intValue();
					AppSettings.setVideoScreenMode(page.commonSettings, page.commonSettings.settingValues[1]);
					return;
				}
			}
		} else if (2 == option) {
			for (int i = 0; i < page.commonSettings.clockValues.size(); i++) {
				if (page.commonSettings.clockValues.get(i).intValue() == page.commonSettings.settingValues[2]) {
					// Two-entry cycle: (i + 1) % 2 flips index 0 to 1 and index 1 to 0.
					int nextOption = (i + 1) % 2;
					page.commonSettings.clockText.setText(ActivitySettingsCommon.clockName(nextOption));
					page.commonSettings.settingValues[2] = page.commonSettings.clockValues.get(nextOption).intValue();
					AppSettings.setDisplayTimeMode(page.commonSettings, page.commonSettings.settingValues[2]);
					// The page's time is refreshed only after the new clock mode is saved and
					// stored in settingValues[2].
					page.commonSettings.refreshTime();
					return;
				}
			}
		} else if (3 == option) {
			for (int i = 0; i < page.commonSettings.openValues.size(); i++) {
				if (page.commonSettings.openValues.get(i).intValue() == page.commonSettings.settingValues[3]) {
					int nextOption = (i + 1) % 2;
					page.commonSettings.powerText.setText(page.commonSettings.openCloseName(nextOption));
					page.commonSettings.settingValues[3] = page.commonSettings.openValues.get(nextOption).intValue();
					// Same mapping as the previous handler: stored 0 means power open.
					AppSettings.setPowerOpen(page.commonSettings, 0 == page.commonSettings.settingValues[3]);
					return;
				}
			}
		} else if (4 == option) {
			for (int i = 0; i < page.commonSettings.liveValues.size(); i++) {
				if (page.commonSettings.liveValues.get(i).intValue() == page.commonSettings.settingValues[4]) {
					int nextOption = (i + 1) % 2;
					page.commonSettings.liveText.setText(page.commonSettings.liveName(nextOption));
					page.commonSettings.settingValues[4] = page.commonSettings.liveValues.get(nextOption).intValue();
					// Unlike the power row, any nonzero stored value here is saved as true and 0
					// as false.
					AppSettings.setEnterLiveWhenStartup(page.commonSettings, 0 != page.commonSettings.settingValues[4]);
					return;
				}
			}
		}
	}

}
