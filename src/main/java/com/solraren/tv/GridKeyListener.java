/*
 * Moves D-pad focus across the home-grid buttons using the column and line in each button's
 * ButtonTag. Some up and down moves place the focus frame at fixed spots, or hide and show a grid
 * row while scrolling guideScroll. Left from column 1 and right from column 2 leave the grid. A
 * handled key-down requests focus itself and returns true; every other case returns false so the
 * default focus search runs.
 */
package com.solraren.tv;

import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageButton;

final class GridKeyListener implements View.OnKeyListener {

	final ActivityHomePage homePage;

	private GridKeyListener(ActivityHomePage _homePage) {

		homePage = _homePage;
	}

	GridKeyListener(ActivityHomePage _homePage, byte unused) {

		this(_homePage);
	}

	@Override
	public final boolean onKey(View view, int keyCode, KeyEvent event) {

		// While exitFlag is set every key is swallowed; PageHandler clears it when a stepped
		// horizontal scroll finishes.
		if (homePage.exitFlag) {
			return true;
		}
		int column = ((ButtonTag) view.getTag()).column;
		int line = ((ButtonTag) view.getTag()).line;

		if (event.getAction() == KeyEvent.ACTION_DOWN) {
			if (KeyEvent.KEYCODE_DPAD_UP == keyCode) {
				Log.e("ActivityHomePage",
						"MovieGuideViewOnKey(KEYCODE_DPAD_UP)-->start......");
				if ((3 == line) || (2 == line)) {
					if (2 == line) {
						ImageButton upButton = ActivityHomePage.findHomeButtonAt(line - 1,
								column);
						if (upButton != null) {
							if (1 == column) {
								homePage.focusFrame
										.moveTo(394, 125, 248, 164, upButton);
							} else {
								homePage.focusFrame
										.moveTo(561, 125, 248, 164, upButton);
							}
							homePage.pendingSwitch = true;
							if (ActivityHomePage.getMovieButton().getVisibility() != View.VISIBLE) {
								ActivityHomePage.setRowVisibility(line - 1,
										View.VISIBLE);
								homePage.guideScroll.smoothScrollTo(0, 0);
								homePage.updateReflections();
							}
							upButton.requestFocus();
							return true;
						} else {
							return false;
						}
					} else {
						if (ActivityHomePage.getMovieButton().getVisibility() == View.VISIBLE) {
							return false;
						}
						Log.e("ActivityHomePage",
								"MovieGuideViewOnKey(KEYCODE_DPAD_UP)--> lineNumber 3,visible: invisible");
						ImageButton upButton = ActivityHomePage.findHomeButtonAt(line - 1, column);
						if (upButton != null) {
							Log.e("ActivityHomePage",
									"MovieGuideViewOnKey(KEYCODE_DPAD_UP)--> visible");
							homePage.pendingSwitch = true;
							upButton.requestFocus();
							ActivityHomePage.setRowVisibility(line - 2, View.VISIBLE);
							homePage.guideScroll.smoothScrollTo(0, 0);
							homePage.updateReflections();
							return true;
						} else {
							return false;
						}
					}
				} else {
					return false;
				}
			} else if (KeyEvent.KEYCODE_DPAD_DOWN == keyCode) {
				if ((3 == line) || (4 == line)) {
					Log.e("ActivityHomePage",
							"MovieGuideViewOnKey(KEYCODE_DPAD_DOWN)--> lineNumber"
									+ line);
					if (4 == line) {
						ImageButton downButton = ActivityHomePage.findHomeButtonAt(
								line + 1, column);
						if (downButton != null) {
							if (1 == column) {
								homePage.focusFrame.moveTo(394, 434, 248, 164,
										downButton);
							} else {
								homePage.focusFrame
										.moveTo(561, 434, 248, 164,
												downButton);
							}
							homePage.pendingSwitch = true;
							downButton.requestFocus();
							return true;
						} else {
							return false;
						}
					} else {
						if (ActivityHomePage.getMovieButton().getVisibility() != View.VISIBLE) {
							return false;
						}
						Log.e("ActivityHomePage",
								"MovieGuideViewOnKey(KEYCODE_DPAD_DOWN)--> lineNumber 3,visible: invisible");
						ImageButton downButton = ActivityHomePage.findHomeButtonAt(
								line + 1, column);
						if (downButton != null) {
							homePage.pendingSwitch = true;
							downButton.requestFocus();
							ActivityHomePage.setRowVisibility(line - 2,
									View.INVISIBLE);
							homePage.guideScroll.smoothScrollTo(0, 106);
							homePage.updateReflections();
							return true;
						} else {
							return false;
						}
					}
				} else {
					return false;
				}
			} else if (KeyEvent.KEYCODE_DPAD_LEFT == keyCode) {
				if (1 == column) {
					// The button is kept so PageKeyListener can return focus to it.
					homePage.movieButton = (ImageButton) view;
					if ((1 == line) || (2 == line)) {
						homePage.smallVideoView.requestFocus();
						return true;
					} else if ((3 == line)
							&& (View.INVISIBLE == ((ButtonTag) ActivityHomePage.homeButtons.get(0)).button
									.getVisibility())) {
						homePage.smallVideoView.requestFocus();
						return true;
					} else {
						homePage.tvListView.requestFocus();
						// Other lines go to the TV list at the row PageItemSelectedListener saved
						// in focusState.
						homePage.tvListView.setSelection(homePage.focusState);
						return true;
					}
				} else {
					return false;
				}
			} else if (KeyEvent.KEYCODE_DPAD_RIGHT == keyCode) {
				if (2 == column) {
					// Scrolling to x 645 brings the ranking list in; the frame is offset by -645
					// to match and its image hidden.
					homePage.contentScroll.smoothScrollTo(645,
							homePage.contentScroll.getScrollY());
					homePage.rankingListView.setSelectionFromTop(
							homePage.savedPosition, 160);
					homePage.placeFocusFrame(
							homePage.rankingListView.getSelectedView(), -645);
					homePage.rankingListView.requestFocus();
					homePage.focusFrame.setImageVisibility(View.INVISIBLE);
					homePage.movieButton = (ImageButton) view;
					return true;
				} else {
					return false;
				}
			} else {
				return false;
			}
		} else {
			return false;
		}
	}
}
