/*
 * A TV-style episode picker with a row of range tabs above a row of episode buttons. Each tab
 * covers 10 episodes, and at most 9 tabs show at once. The caller sets the episode count and calls
 * rebuild() to create the buttons, then may call setCurrFocusEpisode to jump to one episode, which
 * needs rebuild first because it indexes the tab and episode lists. Focus changes, clicks and
 * D-pad keys update currentTab, tabStartIndex and focusIndex. refreshButtons then relabels the
 * episode row, and the tab row when it has scrolled. navListener hears focus changes and row
 * exits; selectListener gets the zero-based index of a clicked episode.
 */
package com.solraren.common;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;

import com.solraren.tv.R;

import java.util.ArrayList;
import java.util.List;

public class XEpisodeView extends LinearLayout implements View.OnClickListener,
		View.OnKeyListener {
	private final String logTag = "XEpisodeView";
	private static final String placeholder = null;
	private LinearLayout tabLayout = null;
	private LinearLayout btLayout = null;
	private Context context;
	private final int tabWidth = 80;
	private final int tabTextSizeDefault = 24;
	private final int episodeWidth = 50;
	private final int episodeHeight = 32;
	private final int initialOffset = 0;
	private final int margin = 20;
	private final int defaultTextSize = 24;
	// View tag keys: index of a tab button and whether it is the current tab
	private final int TAG_INDEX_KEY = 100000001;
	private final int TAG_SELECTED_KEY = 100000002;
	private int tabTextSize = 20;
	private int episodeTextSize = defaultTextSize;
	private View rootView;
	// bit 4 lets DPAD_UP leave the tab row, bit 8 lets DPAD_DOWN leave the episode row
	private int navFlags = (1 << 2) | (1 << 3);
	private boolean ready = false;
	private final int episodesPerPage = 10;
	private final int tabsPerPage = 9;
	private int episodeCount = 0;
	private int tabCount = 0;
	/**
	 * Absolute index of the tab whose episodes are shown; rebuild sets it to -1 until the first
	 * focus gain sets it again.
	 */
	int currentTab = 0;
	/**
	 * Episode-row position that DPAD_DOWN from a tab moves focus to; left and right keys on
	 * episodes keep it current.
	 */
	private int focusIndex = 0;
	Button selectedButton = null;
	/**
	 * Episode number, as text, whose button is marked selected whenever a page is redrawn, so the
	 * mark follows the episode across pages.
	 */
	private String focusedEpisodeText = "1";
	/**
	 * Absolute index of the tab shown by the first tab button; the tab buttons are a sliding
	 * window starting here.
	 */
	private int tabStartIndex = 0;
	/**
	 * Tab last drawn by refreshButtons; -1 forces the next call to redraw.
	 */
	private int lastTab = -1;
	/**
	 * When set and there are more tabs than buttons, refreshButtons rewrites the tab labels for
	 * the current window.
	 */
	private boolean pendingTabRefresh = false;
	List tabButtons = null;
	private List episodeButtons = null;
	Button focusedTabButton = null;
	private int pageSize = episodesPerPage;
	private final int pageDelay = 250;
	View focusedView = null;
	/**
	 * While true, the next focus gain on a button may send focus back to focusedTabButton (see
	 * handleFocus).
	 */
	boolean needsFocus = true;
	EpisodeNavListener navListener = null;
	private EpisodeSelectListener selectListener = null;

	public XEpisodeView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs);
		initViews(context);
	}

	public XEpisodeView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initViews(context);
	}

	public XEpisodeView(Context context) {
		super(context);
		initViews(context);
	}

	private void initViews(Context context) {
		rootView = LayoutInflater.from(context).inflate(
				R.layout.comm_xepisode_view, this, true);
		this.context = context;
		tabLayout = (LinearLayout) this.findViewById(R.id.episode_tab_layout);
		btLayout = (LinearLayout) this.findViewById(R.id.episode_bt_layout);

		tabButtons = new ArrayList();
		episodeButtons = new ArrayList();

		ready = false;
	}

	/**
	 * Attached to every tab and episode button by styleButton, so each focus gain passes through
	 * handleFocus before navListener sees it.
	 */
	private class EpisodeFocusListener implements View.OnFocusChangeListener {
		public void onFocusChange(View v, boolean hasFocus) {
			if (hasFocus) {
				handleFocus(v);
			}
			if (navListener != null) {
				navListener.onFocusChange(v, hasFocus);
			}
		}
	}

	private void handleFocus(View v) {
		// After rebuild, the first focus gain takes the tab index from the button's place in the
		// tab list; tabStartIndex is still 0 then, so that place equals the absolute index.
		if (currentTab == -1) {
			currentTab = tabButtons.indexOf(v);
		}
		// Focus that enters the view (needsFocus) while focusedView is not a tab button and a tab
		// has already been focused goes back to that tab. Inside the view, a focused tab becomes
		// the focused tab and shows its page.
		if (needsFocus && !tabButtons.contains(focusedView) && focusedTabButton != null) {
			needsFocus = false;
			focusedTabButton.requestFocus();
		} else if (tabButtons.contains(v) && focusedTabButton != (Button) v) {
			focusedTabButton = (Button) v;
			refreshButtons();
		}
		// Cleared on every focus gain, so only the first gain after enableFocus or a row exit is
		// redirected.
		needsFocus = false;
	}

	/**
	 * Shared setup for tab and episode buttons; rebuild sets tab buttons' text size and background
	 * again afterwards.
	 */
	private void styleButton(Button b) {
		b.setTextSize(episodeTextSize);
		b.setPadding(1, 0, 1, 0);

		b.setOnFocusChangeListener(new EpisodeFocusListener());
		b.setBackgroundColor(Color.TRANSPARENT);
		b.setOnClickListener(this);
		b.setOnKeyListener(this);
	}

	private void refreshButtons() {
		// Nothing to redraw if the same tab is already shown; callers change currentTab before
		// calling.
		if (lastTab == currentTab)
			return;

		int i;
		int tabsToDisplay = tabsPerPage > tabCount ? tabCount : tabsPerPage;
		for (i = 0; i < tabsToDisplay; i++) {
			// Marks the button at the current tab's window position, e.g. currentTab 11 with
			// tabStartIndex 3 marks button 8.
			if (i == currentTab - tabStartIndex)
				((Button) tabButtons.get(i)).setTag(TAG_SELECTED_KEY, true);
			else
				((Button) tabButtons.get(i)).setTag(TAG_SELECTED_KEY, false);
		}

		if (tabsPerPage < tabCount && pendingTabRefresh) {
			for (i = 0; i < tabButtons.size(); i++) {
				// Labels come from absolute tab numbers: with 95 episodes and tabStartIndex 1,
				// button 8 is tab 9, giving 91-100 clamped to "91-95".
				int tstart = (tabStartIndex + i) * episodesPerPage + 1;
				int tend = (tabStartIndex + i + 1) * episodesPerPage;
				if (tend > episodeCount)
					tend = episodeCount;
				String text = new StringBuilder(Integer.toString(tstart))
						.toString()
						+ "-"
						+ new StringBuilder(Integer.toString(tend)).toString();
				((Button) tabButtons.get(i)).setText(text);
			}
		}
		focusIndex = 0;

		for (i = 0; i < episodesPerPage; i++) {
			Button b = (Button) episodeButtons.get(i);
			if (b != null) {
				// Zero-based episode id. For example, currentTab 2 and i 4 give id 24, shown as
				// "25" and stored as the tag that onClick reports.
				int id = currentTab * episodesPerPage + i;
				if (id < episodeCount) {
					b.setVisibility(View.VISIBLE);

					b.setText(Integer.toString(id + 1));
					b.setTag(id);

					if (b.getText().equals(focusedEpisodeText)) {
						b.setSelected(true);
					} else {
						b.setSelected(false);
					}
				} else {
					b.setText("");
					// INVISIBLE rather than GONE keeps the row's spacing when the last page is
					// short.
					b.setVisibility(View.INVISIBLE);
				}
			}
		}

		lastTab = currentTab;
	}

	/**
	 * Throws away all buttons and recreates them from episodeCount, so setEpisodeCount must come
	 * first; with a count of 0 or less both rows stay empty.
	 */
	public final void rebuild() {
		focusedTabButton = null;
		focusedView = null;

		if (tabButtons != null) {
			tabButtons.clear();
		}
		if (episodeButtons != null) {
			episodeButtons.clear();
		}
		this.tabLayout.removeAllViews();
		this.btLayout.removeAllViews();

		if (episodeCount > 0) {
			// Ceiling division, e.g. 95 episodes give (95 + 9) / 10 = 10 tabs.
			tabCount = (episodeCount + episodesPerPage - 1) / episodesPerPage;
			currentTab = -1;
			focusIndex = 0;
			tabStartIndex = 0;
			lastTab = -1;
			pendingTabRefresh = false;

			int tstart = 0;
			int tend = 0;
			int tabsToDisplay = tabsPerPage > tabCount ? tabCount : tabsPerPage;
			for (int i = 0; i < tabsToDisplay; i++) {
				tstart = i * episodesPerPage + 1;
				tend = (i + 1) * episodesPerPage;
				if (tend > episodeCount)
					tend = episodeCount;
				String text = new StringBuilder(Integer.toString(tstart))
						.toString()
						+ "-"
						+ new StringBuilder(Integer.toString(tend)).toString();
				Button b = new Button(context);
				LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
						tabWidth, 26);
				if (i != 0) {
					lp.setMargins(2, 0, 0, 0);
				}
				b.setLayoutParams(lp);
				styleButton(b);
				b.setTextColor(getResources().getColorStateList(
						R.drawable.comm_xepisode_bt_color_selector));
				b.setBackgroundResource(R.drawable.tab_btn_unselected_bg);
				b.setText(text);
				b.setTextSize(tabTextSize);
				b.setTag(TAG_INDEX_KEY, i);
				b.setTag(TAG_SELECTED_KEY, false);
				tabLayout.addView(b);
				tabButtons.add(b);
			}

			// The 10 episode buttons are always created; those past episodeCount start hidden and
			// are relabelled per page by refreshButtons.
			for (int i = 0; i < episodesPerPage; i++) {
				Button b = new Button(context);
				LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(50,
						26);
				lp.gravity = Gravity.CENTER;
				if (i == 0) {
					lp.setMargins(5, 0, 0, 0);
				}
				b.setLayoutParams(lp);
				b.setIncludeFontPadding(false);
				styleButton(b);
				b.setTextColor(getResources().getColorStateList(
						R.drawable.comm_xepisode_bt_color_selector));
				b.setBackgroundResource(R.drawable.comm_xepisode_bt_selector);

				if (i < episodeCount) {
					b.setVisibility(View.VISIBLE);
					b.setText(Integer.toString(i + 1));
				} else {
					b.setText("");
					b.setVisibility(View.INVISIBLE);
				}

				b.setTag(i);
				episodeButtons.add(b);
				btLayout.addView(b);
			}
		}
	}

	/**
	 * Takes a one-based episode number and moves the tab window, current tab and selected episode
	 * to it.
	 */
	public final void setCurrFocusEpisode(int focusEposideIndex) {
		if (focusEposideIndex <= 0) {
			Log.e(logTag, "setCurrFocusEpisode--> params error");
			return;
		}

		// One-based tab holding the episode, e.g. episode 25 gives 3.
		int focusTabIndex = (focusEposideIndex + episodesPerPage - 1)
				/ episodesPerPage;

		// Within the first 9 tabs the window stays at 0, e.g. episode 25 gives tabStartIndex 0 and
		// currentTab 2.
		if (focusTabIndex <= tabsPerPage) {
			tabStartIndex = 0;
			currentTab = focusTabIndex - 1;
		} else if (focusTabIndex * episodesPerPage < episodeCount) {
			// Counts the tabs after the focused one. With 300 episodes and episode 105, tab 11
			// leaves (300 - 110 + 9) / 10 = 19 tabs, so the window starts at that tab. With 200
			// episodes and episode 125, tab 13 leaves 7, so the window ends on it (start 4).
			if ((episodeCount - focusTabIndex * episodesPerPage
					+ episodesPerPage - 1)
					/ episodesPerPage > (tabsPerPage - 1)) {
				tabStartIndex = focusTabIndex - 1;
				currentTab = focusTabIndex - 1;
				Log.e(logTag, "setCurrFocusEpisode--->(1)tabStartIndex: "
						+ tabStartIndex + " mCurrentTabIndex:" + currentTab);
			} else {
				tabStartIndex = focusTabIndex - tabsPerPage;
				currentTab = focusTabIndex - 1;
				Log.e(logTag, "setCurrFocusEpisode--->(2)tabStartIndex: "
						+ tabStartIndex + " mCurrentTabIndex:" + currentTab);
			}
		} else {
			// The episode's tab reaches or passes the end of the episodes, so the window ends on
			// that tab.
			tabStartIndex = focusTabIndex - tabsPerPage;
			currentTab = focusTabIndex - 1;
			Log.e(logTag, "setCurrFocusEpisode--->(3)tabStartIndex: "
					+ tabStartIndex + " mCurrentTabIndex:" + currentTab);
		}

		// Offset 0 means the last episode of a page: episode 130 selects button 9 and text "130",
		// while episode 125 selects button 4 and text "125".
		int focusTabOffset = focusEposideIndex % episodesPerPage;
		focusedTabButton = (Button) tabButtons.get(currentTab - tabStartIndex);
		focusedTabButton.setSelected(true);

		if (focusTabOffset == 0) {
			selectedButton = (Button) episodeButtons.get(episodesPerPage - 1);
			focusedEpisodeText = String.valueOf((currentTab + 1)
					* episodesPerPage + focusTabOffset);
		} else {
			selectedButton = (Button) episodeButtons.get(focusTabOffset - 1);
			focusedEpisodeText = String.valueOf(currentTab * episodesPerPage
					+ focusTabOffset);
		}

		Log.e(logTag, "setCurrFocusEpisode---> mCurrentFocusEpisodeText: "
				+ focusedEpisodeText);

		focusedView = selectedButton;
		pendingTabRefresh = true;
		refreshButtons();
		// refreshButtons resets focusIndex to 0, so it is restored afterwards and DPAD_DOWN from a
		// tab lands on the chosen episode.
		focusIndex = episodeButtons.indexOf(selectedButton);
	}

	public final void setNavListener(EpisodeNavListener listener) {
		navListener = listener;
	}

	public final void setSelectListener(EpisodeSelectListener listener) {
		selectListener = listener;
	}

	/**
	 * Makes the next focus gain that enters from outside the tab row return to the last focused
	 * tab.
	 */
	public final void enableFocus() {
		needsFocus = true;
	}

	public final void setEpisodeCount(int total) {
		episodeCount = total;
	}

	public final View getFocusedView() {
		return focusedView;
	}

	@Override
	public void onClick(View v) {
		if (tabButtons.contains(v)) {
			Button b = (Button) v;
			// Clicking the tab already shown does nothing.
			if ((Boolean) b.getTag(TAG_SELECTED_KEY)) {
				return;
			} else {
				// The tag holds the button's place in the window of tabs.
				currentTab = tabStartIndex + (Integer) b.getTag(TAG_INDEX_KEY);
				handleFocus(b);
				refreshButtons();
			}
		}

		if (episodeButtons.contains(v)) {
			// Both the report and the selection mark happen only when a select listener is set.
			if (selectListener != null) {
				int epiId = (Integer) v.getTag();
				selectListener.onSelect(epiId);
				if (selectedButton != null) {
					selectedButton.setSelected(false);
				}
				selectedButton = (Button) v;
				selectedButton.setSelected(true);
				focusedEpisodeText = selectedButton.getText().toString()
						.trim();
			}
		}

	}

	@Override
	public boolean onKey(View v, int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_DPAD_RIGHT
				&& event.getAction() == KeyEvent.ACTION_DOWN) {

			if (tabButtons.contains(v)) {

				if (tabsPerPage <= tabCount) {

					// On the last tab button when the window can scroll, moving right shifts the
					// window by one tab and relabels it; on the final tab, currentTab is clamped
					// back instead.
					if (tabButtons.get(tabsPerPage - 1) == v) {
						currentTab += 1;
						if (currentTab >= tabCount) {
							currentTab = tabCount - 1;
						} else {
							pendingTabRefresh = true;
							tabStartIndex += 1;
							refreshButtons();
						}
						return true;
					} else {
						// currentTab is advanced ahead of the focus move; the resulting focus gain
						// redraws the page in handleFocus.
						currentTab += 1;
						return false;
					}
				} else {
					if (tabButtons.get(tabCount - 1) == v) {
						return true;
					} else {
						currentTab += 1;
						return false;
					}
				}

			} else if (episodeButtons.contains(v)) {
				focusIndex = episodeButtons.indexOf(v);
				// Stops at the row end or at the last real episode, so focus never reaches hidden
				// buttons. For example, with 95 episodes on tab 9, button 4 gives 90 + 4 + 1 = 95.
				if (episodeButtons.get(episodesPerPage - 1) == v
						|| currentTab * episodesPerPage + focusIndex + 1 == episodeCount) {
					return true;
				} else {
					focusIndex += 1;
					return false;
				}
			}
			return true;
		} else if (keyCode == KeyEvent.KEYCODE_DPAD_LEFT
				&& event.getAction() == KeyEvent.ACTION_DOWN) {

			if (tabButtons.contains(v)) {

				if (tabsPerPage <= tabCount) {

					// Mirror of the right-key case: the first button shifts the window back by one
					// tab, and tab 0 is clamped.
					if (tabButtons.get(0) == v) {
						currentTab -= 1;
						if (currentTab < 0) {
							currentTab = 0;
						} else {
							pendingTabRefresh = true;
							tabStartIndex -= 1;
							refreshButtons();
						}
						return true;
					} else {
						currentTab -= 1;
						return false;
					}
				} else {
					if (tabButtons.get(0) == v) {
						currentTab = 0;
						return true;
					} else {
						currentTab -= 1;
						return false;
					}
				}

			} else if (episodeButtons.contains(v)) {

				if (episodeButtons.get(0) == v) {
					focusIndex = 0;
					return true;
				} else {
					focusIndex = episodeButtons.indexOf(v);
					focusIndex -= 1;
					return false;
				}
			}
			return true;
		} else if (keyCode == KeyEvent.KEYCODE_DPAD_UP
				&& event.getAction() == KeyEvent.ACTION_DOWN) {
			if (tabButtons.contains(v)) {
				// Leaving the tab row upwards keeps the tab marked, arms needsFocus so focus
				// returns to it, and lets navListener decide whether the key is consumed.
				if ((navFlags & 4) == 4) {
					needsFocus = true;
					v.setSelected(true);
					return navListener.onNavKey(4);
				}
				return true;
			} else if (episodeButtons.contains(v)) {
				// Up from an episode goes to the tab last focused; without one, the default focus
				// search decides.
				if (focusedTabButton == null) {
					return false;
				}
				focusedTabButton.requestFocus();
				return true;
			}
			return true;
		} else if (keyCode == KeyEvent.KEYCODE_DPAD_DOWN
				&& event.getAction() == KeyEvent.ACTION_DOWN) {
			if (tabButtons.contains(v)) {
				// Down jumps to the remembered episode position rather than the nearest button.
				if (focusIndex < episodeButtons.size() && focusIndex >= 0) {
					v.setSelected(true);
					((Button) episodeButtons.get(focusIndex)).requestFocus();
					return true;
				}
				return false;
			} else if (episodeButtons.contains(v)) {
				// Leaving the episode row downwards arms needsFocus and hands the decision to
				// navListener.
				if ((navFlags & 8) == 8) {
					needsFocus = true;
					return navListener.onNavKey(8);
				}
				return true;
			}
			return true;
		} else {
			return false;
		}
	}
}
