/*
 * Keeps the focus frame, zoom and fullscreen hint in step with focus changes on the home page.
 */
package com.solraren.tv;

import android.view.View;
import android.widget.ImageButton;

final class PageFocusListener implements View.OnFocusChangeListener {

	final ActivityHomePage homePage;

	private PageFocusListener(ActivityHomePage _homePage) {

		homePage = _homePage;
	}

	PageFocusListener(ActivityHomePage _homePage, byte unused) {

		this(_homePage);
	}

	@Override
	public final void onFocusChange(View v, boolean hasFocus) {

		if (hasFocus) {
			if (v == homePage.smallVideoView) {
				homePage.placeFocusFrame(homePage.smallVideoView, 0);
				homePage.tvFullscreenText
						.setText(R.string.home_page_tv_fullscreen);
				homePage.tvFullscreenText
						.setBackgroundResource(R.drawable.home_page_tv_fullscreen_bg);
			} else if (v == homePage.tvListView) {
				if (homePage.tvListView.getSelectedView() != null) {
					homePage.placeFocusFrame(
							homePage.tvListView.getSelectedView(), 0);
				}
			} else if (v != homePage.rankingListView) {
				if (ActivityHomePage.isHomeButton(v)) {
					homePage.zoomView(v);
					// The frame is placed only on a plain focus move. A pending grid switch has
					// already moved it and is consumed here, and a return from the ranking list
					// (loadingFlag, set by PageKeyListener) refreshes it instead.
					if (!homePage.pendingSwitch && !homePage.loadingFlag) {
						homePage.placeFocusFrame((ImageButton) v, 0);
					} else if (homePage.pendingSwitch) {
						homePage.pendingSwitch = false;
					}
					if (homePage.loadingFlag) {
						homePage.refreshFocusFrame();
						homePage.loadingFlag = false;
					}
				}
			}
		} else {
			if (ActivityHomePage.isHomeButton(v)) {
				// Losing focus undoes the zoom by resetting the scale to 1.
				v.clearAnimation();
				v.setScaleX(1.0f);
				v.setScaleY(1.0f);
			} else if (v == homePage.smallVideoView) {
				homePage.tvFullscreenText.setText("");
				// Color 0 makes the hint background transparent.
				homePage.tvFullscreenText.setBackgroundColor(0);
			}
		}
	}
}
