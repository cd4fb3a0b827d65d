package com.solraren.tv;

import android.view.KeyEvent;
import android.view.View;
import android.widget.ListView;

final class NavKeyListener implements View.OnKeyListener {
    final ActivityHomePage page;

    private NavKeyListener(ActivityHomePage homepage) {
        super();
        page = homepage;
    }

    NavKeyListener(ActivityHomePage homepage, byte b) {
        this(homepage);
    }

    @Override
    public final boolean onKey(View view, int keyCode, KeyEvent event) {
        if (page.exitFlag) {
            return true;
        }
        if (event.getAction() != KeyEvent.ACTION_DOWN) {
            return false;
        }
        if (KeyEvent.KEYCODE_DPAD_UP == keyCode) {
            if (view == page.smallVideoView) {
                return true;
            }
            if (view == page.tvListView) {
                // With focusState 0, up leaves the list for the small video.
                if (page.focusState == 0) {
                    page.smallVideoView.requestFocus();
                    return true;
                }
                // After the second auto-repeat the key goes to the ListView's default handling, so
                // the frame animation is not restarted on every repeat.
                if (1 < event.getRepeatCount()) {
                    return false;
                }
                // move the focus frame onto the item above the selected one
                View view1 = page.tvListView.getSelectedView();
                int ai[] = new int[2];
                view1.getLocationOnScreen(ai);
                // The frame is the item grown by a margin and shifted one row (54 px) up. For
                // example, a 200x60 item at (100, 300) gives a frame at (81, 228) of 243x103.
                int j = 22 + view1.getWidth() + 24 + 3;
                int k = 19 + view1.getHeight() + 30;
                int l = ai[0] - 22;
                int i1 = (ai[1] - 19) - 54;
                int j1;
                int k1;
                int l1;
                int i2;
                // Item 3 uses a different background in TvListAdapter, and its frame is 4 px
                // shorter (99 instead of 103 in the example).
                if (3 != page.tvListView.getSelectedItemPosition()) {
                    l1 = (j - 3) - 3;
                    i2 = (k - 1) - 5;
                    j1 = l + 0 + 3;
                    k1 = i1 + 1;
                } else {
                    l1 = (j - 3) - 3;
                    i2 = (k - 1) - 9;
                    j1 = l + 0 + 3;
                    k1 = i1 + 1;
                }
                page.topicLoaded = true;
                page.focusFrame.moveToListItem(j1, k1, l1, i2, page.tvListView, 4353);
                return true;
            }

        } else if (KeyEvent.KEYCODE_DPAD_DOWN == keyCode) {
            if (view == page.tvListView) {
                // Down on the row whose index is focusState, when that is the last one, hides the
                // content panel. Repeats there are swallowed.
                if (((ListView) view).getAdapter().getCount() == 1 + page.focusState) {
                    if (1 < event.getRepeatCount()) {
                        return true;
                    }
                    page.hideContentPanel();
                    return true;
                }
                if (1 < event.getRepeatCount()) {
                    return false;
                }
                // move the focus frame onto the item below the selected one
                View view2 = page.tvListView.getSelectedView();
                // There is no selected view to frame, so the ListView handles the key.
                if (view2 == null) {
                    return false;
                }
                int ai1[] = new int[2];
                view2.getLocationOnScreen(ai1);
                // Same geometry as the up case, but the row is shifted 54 px down. The 200x60 item
                // at (100, 300) gives a frame at (81, 336).
                int i3 = 22 + view2.getWidth() + 24 + 3;
                int j3 = 19 + view2.getHeight() + 30;
                int k3 = ai1[0] - 22;
                int l3 = (ai1[1] - 19) + 54;
                int i4;
                int j4;
                int k4;
                int l4;
                if (3 != page.tvListView.getSelectedItemPosition()) {
                    i4 = (i3 - 3) - 3;
                    j4 = (j3 - 1) - 5;
                    k4 = k3 + 0 + 3;
                    l4 = l3 + 1;

                } else {

                    i4 = (i3 - 3) - 3;
                    j4 = (j3 - 1) - 9;
                    k4 = k3 + 0 + 3;
                    l4 = l3 + 1;
                }
                page.topicLoaded = true;
                page.focusFrame.moveToListItem(k4, l4, i4, j4, page.tvListView, 4354);
                return true;
            }
            if (view == page.smallVideoView) {
                // Entering the list from the small video always selects the first item.
                page.tvListView.setSelection(0);
                page.tvListView.requestFocus();
                return true;
            }

        } else {
            // DPAD left is swallowed in every view.
            if (KeyEvent.KEYCODE_DPAD_LEFT == keyCode) {
                return true;
            }
            if (KeyEvent.KEYCODE_DPAD_RIGHT == keyCode) {
                if (view == page.smallVideoView) {
                    // If home button 0 is INVISIBLE, focus skips to button 2.
                    if (View.INVISIBLE == ((ButtonTag) ActivityHomePage.homeButtons.get(0)).button.getVisibility()) {
                        ((ButtonTag) ActivityHomePage.homeButtons.get(2)).button.requestFocus();
                    } else {
                        ((ButtonTag) ActivityHomePage.homeButtons.get(0)).button.requestFocus();
                    }
                } else {
                    page.movieButton.requestFocus();
                }
                return true;
            }
        }
        return false;
    }

}
