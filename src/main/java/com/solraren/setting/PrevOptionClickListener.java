/*
 * Steps one row of the common settings page back to its previous value when clicked, the mirror of
 * NextOptionClickListener. For the row picked by option, the handler finds the stored value's
 * index i in that row's value list and moves to i - 1. From index 0 it wraps to the last entry: 2
 * for the three-entry definition and scale rows, 1 for the two-entry clock, power and startup-live
 * rows. It then updates the row's text and settingValues and saves the new value through
 * AppSettings.
 */
package com.solraren.setting;

import android.view.View;

import com.solraren.common.AppSettings;

final class PrevOptionClickListener implements View.OnClickListener {
	private final int option;
	private final View itemView;

	final SettingsCommonAdapter page;

	PrevOptionClickListener(final SettingsCommonAdapter page, final int option, final View view) {
		this.page = page;
		this.option = option;
		this.itemView = view;
	}

	@Override
	public final void onClick(final View v) {
		// Selection and focus move to the clicked row before any lookup, so they change even when
		// the stored value is not found.
		page.commonSettings.selectedIndex = option;
		page.commonSettings.focusView(itemView);
		// option picks the row: 0 definition, 1 scale, 2 clock, 3 power (open/close),
		// 4 the value saved as enter-live-at-startup. If the stored value matches no list entry,
		// the loop finds nothing and nothing is changed or saved.
		if (0 == option) {
			for (int i = 0; i < page.commonSettings.definitionValues.size(); i++) {
				if (page.commonSettings.definitionValues.get(i).intValue() == page.commonSettings.settingValues[0]) {
					int nextOption;
					// Example: with the stored value at index 1, nextOption is 0; at index 0 the
					// else branch wraps to index 2 instead.
					if (0 != i) {
						nextOption = i - 1;
						page.commonSettings.definitionText.setText(page.commonSettings.definitionName(nextOption));
						page.commonSettings.settingValues[0] = page.commonSettings.definitionValues.get(nextOption).intValue();
					} else {
						// The wrap target is the fixed index 2, the last of the three definition
						// entries.
						page.commonSettings.settingValues[0] = page.commonSettings.definitionValues.get(2).intValue();
						page.commonSettings.definitionText.setText(page.commonSettings.definitionName(2));
					}
					AppSettings.setVideoDefinition(page.commonSettings, page.commonSettings.settingValues[0]);
					return;
				}
			}
		} else if (1 == option) {
			for (int i = 0; i < page.commonSettings.scaleValues.size(); i++) {
				if (page.commonSettings.scaleValues.get(i).intValue() == page.commonSettings.settingValues[1]) {
					// From the first scale entry the value wraps to index 2; from any other entry
					// it moves one back.
					if (0 == i) {
						page.commonSettings.settingValues[1] = page.commonSettings.scaleValues.get(2).intValue();
						page.commonSettings.scaleText.setText(page.commonSettings.scaleName(2));
					} else {
						int nextOption = i - 1;
						page.commonSettings.scaleText.setText(page.commonSettings.scaleName(nextOption));
						page.commonSettings.settingValues[1] = page.commonSettings.scaleValues.get(nextOption).intValue();
					}
					AppSettings.setVideoScreenMode(page.commonSettings, page.commonSettings.settingValues[1]);
					return;
				}
			}
		} else if (2 == option) {
			for (int i = 0; i < page.commonSettings.clockValues.size(); i++) {
				if (page.commonSettings.clockValues.get(i).intValue() == page.commonSettings.settingValues[2]) {
					if (0 == i) {
						// The clock row has two entries, so index 0 wraps to 1 and index 1 steps
						// back to 0.
						page.commonSettings.settingValues[2] = page.commonSettings.clockValues.get(1).intValue();
						page.commonSettings.clockText.setText(ActivitySettingsCommon.clockName(1));
					} else {
						int nextOption = i - 1;
						page.commonSettings.clockText.setText(ActivitySettingsCommon.clockName(nextOption));
						page.commonSettings.settingValues[2] = page.commonSettings.clockValues.get(nextOption).intValue();
					}
					AppSettings.setDisplayTimeMode(page.commonSettings, page.commonSettings.settingValues[2]);
					// The time is refreshed only after the new clock mode is saved and stored in
					// settingValues[2].
					page.commonSettings.refreshTime();
					return;
				}
			}
		} else if (3 == option) {
			for (int i = 0; i < page.commonSettings.openValues.size(); i++) {
				if (page.commonSettings.openValues.get(i).intValue() == page.commonSettings.settingValues[3]) {
					if (0 != i) {
						final int nextOption = i - 1;
						page.commonSettings.powerText.setText(page.commonSettings.openCloseName(nextOption));
						page.commonSettings.settingValues[3] = page.commonSettings.openValues.get(nextOption).intValue();
					} else {
						// With two power entries, stepping back from index 0 lands on index 1.
						page.commonSettings.settingValues[3] = page.commonSettings.openValues.get(1).intValue();
						page.commonSettings.powerText.setText(page.commonSettings.openCloseName(1));
					}
					// A stored value of 0 is saved as power open. Any other value is saved as
					// closed.
					AppSettings.setPowerOpen(page.commonSettings, 0 == page.commonSettings.settingValues[3]);
					return;
				}
			}
		} else if (4 == option) {
			for (int i = 0; i < page.commonSettings.liveValues.size(); i++) {
				if (page.commonSettings.liveValues.get(i).intValue() == page.commonSettings.settingValues[4]) {
					if (0 == i) {
						page.commonSettings.settingValues[4] = page.commonSettings.liveValues.get(1).intValue();
						page.commonSettings.liveText.setText(page.commonSettings.liveName(1));
					} else {
						int nextOption = i - 1;
						page.commonSettings.liveText.setText(page.commonSettings.liveName(nextOption));
						page.commonSettings.settingValues[4] = page.commonSettings.liveValues.get(nextOption).intValue();
					}
					// Any nonzero stored value is saved as true for entering live at startup; 0 is
					// saved as false.
					AppSettings.setEnterLiveWhenStartup(page.commonSettings, 0 != page.commonSettings.settingValues[4]);
					return;
				}
			}
		}
	}

}
