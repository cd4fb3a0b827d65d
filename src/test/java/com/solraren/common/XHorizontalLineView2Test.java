package com.solraren.common;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;

import com.solraren.tv.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class XHorizontalLineView2Test {

    static void press(XHorizontalLineView2 line, int keyCode) {
        line.dispatchKey(line.getCurrentGrid(), keyCode, new KeyEvent(KeyEvent.ACTION_DOWN, keyCode));
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void pagesThroughMoreItemsThanItShows() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        XHorizontalLineView2 line = new XHorizontalLineView2(activity, 1, 1);
        activity.setContentView(line, new ViewGroup.LayoutParams(1136, 270));
        for (int i = 0; i < 10; i++) {
            line.addItem("item " + i, "http://media.example/pic/" + i + ".png", false, false, false);
        }
        line.refresh();
        shadowOf(Looper.getMainLooper()).idle();
        View right = line.findViewById(R.id.rightArrow);
        View left = line.findViewById(R.id.leftArrow);
        assertEquals(7, line.currentPageSize());
        assertEquals(View.VISIBLE, right.getVisibility());

        // right past the last column turns to the second page, which holds the other 3
        line.selectPosition(6);
        press(line, KeyEvent.KEYCODE_DPAD_RIGHT);
        assertEquals(7, line.currentPageStart());
        assertEquals(3, line.currentPageSize());
        assertEquals(View.INVISIBLE, right.getVisibility());
        assertEquals(View.VISIBLE, left.getVisibility());

        // there is no third page; left from the first column goes back
        line.selectPosition(2);
        press(line, KeyEvent.KEYCODE_DPAD_RIGHT);
        assertEquals(7, line.currentPageStart());
        line.selectPosition(0);
        press(line, KeyEvent.KEYCODE_DPAD_LEFT);
        assertEquals(0, line.currentPageStart());
        line.releaseAll();
    }
}
