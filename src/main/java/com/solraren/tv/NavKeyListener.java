/*
 * Handles keys for the small video view and the TV list on the home page. Up and down either move
 * focus between the video and the list, or animate the focus frame to the neighbouring list row by
 * passing a computed rectangle to focusFrame.moveToListItem. Down on the last reachable row hides
 * the content panel instead. Left is always swallowed, and right jumps to a home button or
 * movieButton. exitFlag swallows every key, and only key-down is acted on.
 */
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
                // When focusState is 0, up leaves the list for the small video instead of moving
                // the frame.
                if (page.focusState == 0) {
                    page.smallVideoView.requestFocus();
                    return true;
                }
                // Returning false for held keys (repeat count above 1) passes them to the list's
                // own key handling without the frame animation.
                if (1 < event.getRepeatCount()) {
                    return false;
                }
                // move the focus frame onto the item above the selected one
                View itemView = page.tvListView.getSelectedView();
                int location[] = new int[2];
                itemView.getLocationOnScreen(location);
                // The frame is the row plus margins, then trimmed by 6 px in width and 6 px in
                // height (10 px on row 3). For example, a 300×50 row at (100, 200) gives a 343×93
                // frame at (81, 128), 72 px above the row's top.
                int w = 22 + itemView.getWidth() + 24 + 3;
                int h = 19 + itemView.getHeight() + 30;
                int x = location[0] - 22;
                int y = (location[1] - 19) - 54;
                int frameX;
                int frameY;
                int frameW;
                int frameH;
                if (3 != page.tvListView.getSelectedItemPosition()) {
                    frameW = (w - 3) - 3;
                    frameH = (h - 1) - 5;
                    frameX = x + 0 + 3;
                    frameY = y + 1;
                } else {
                    frameW = (w - 3) - 3;
                    frameH = (h - 1) - 9;
                    frameX = x + 0 + 3;
                    frameY = y + 1;
                }
                page.topicLoaded = true;
                page.focusFrame.moveToListItem(frameX, frameY, frameW, frameH, page.tvListView, 4353);
                return true;
            }

        } else if (KeyEvent.KEYCODE_DPAD_DOWN == keyCode) {
            if (view == page.tvListView) {
                // When the adapter count equals focusState + 1, down hides the content panel; held
                // repeats are swallowed so only the first press does it.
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
                View itemView = page.tvListView.getSelectedView();
                // With no selected row there is nothing to measure, so the key is left to the
                // list.
                if (itemView == null) {
                    return false;
                }
                int location[] = new int[2];
                itemView.getLocationOnScreen(location);
                int w = 22 + itemView.getWidth() + 24 + 3;
                int h = 19 + itemView.getHeight() + 30;
                int x = location[0] - 22;
                // Same geometry as for up, except the +54 offset puts the frame 36 px below the
                // row's top.
                int y = (location[1] - 19) + 54;
                int frameW;
                int frameH;
                int frameX;
                int frameY;
                if (3 != page.tvListView.getSelectedItemPosition()) {
                    frameW = (w - 3) - 3;
                    frameH = (h - 1) - 5;
                    frameX = x + 0 + 3;
                    frameY = y + 1;

                } else {

                    frameW = (w - 3) - 3;
                    frameH = (h - 1) - 9;
                    frameX = x + 0 + 3;
                    frameY = y + 1;
                }
                page.topicLoaded = true;
                page.focusFrame.moveToListItem(frameX, frameY, frameW, frameH, page.tvListView, 4354);
                return true;
            }
            if (view == page.smallVideoView) {
                // Down from the small video enters the list at its first row.
                page.tvListView.setSelection(0);
                page.tvListView.requestFocus();
                return true;
            }

        } else {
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
                    // From any view other than the small video, right goes to movieButton, which
                    // TouchModeListener can set to home button 1.
                    page.movieButton.requestFocus();
                }
                return true;
            }
        }
        return false;
    }

}
