package com.solraren.common;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;

import com.solraren.stubs.StubServer;
import com.solraren.tv.R;

import java.time.Duration;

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

    static XHorizontalLineView2 lineOfTenItems() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        XHorizontalLineView2 line = new XHorizontalLineView2(activity, 1, 1);
        activity.setContentView(line, new ViewGroup.LayoutParams(1136, 270));
        for (int i = 0; i < 10; i++) {
            line.addItem("item " + i, "http://media.example/pic/" + i + ".png", false, false, false);
        }
        line.refresh();
        return line;
    }

    @Test
    public void pagesThroughMoreItemsThanItShows() {
        XHorizontalLineView2 line = lineOfTenItems();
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

    @Test
    public void lineClearedForAnotherRowLoadsTheShorterList() throws Exception {
        XHorizontalLineView2 line = lineOfTenItems();
        line.setActive(true);
        shadowOf(Looper.getMainLooper()).idle();
        // recycled for another row, as RowAdapter does, and given that row's 2 items
        line.setActive(false);
        line.reset();
        line.clearAll();
        for (int i = 0; i < 2; i++) {
            line.addItem("other " + i, "http://media.example/pic/" + i + ".png", false, false, false);
        }
        line.refresh();
        line.setActive(true);
        for (int i = 0; i < 20; i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        }
        assertEquals(2, line.currentPageSize());
        line.releaseAll();
    }

    @Test
    public void itemsPastTheFirst256GetTheirPictures() throws Exception {
        StubServer.start();
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        XHorizontalLineView2 line = new XHorizontalLineView2(activity, 1, 1);
        activity.setContentView(line, new ViewGroup.LayoutParams(1136, 270));
        for (int i = 0; i < 300; i++) {
            line.addItem("item " + i, "http://media.example:8080/uvs/mikan/pic/m100.png", false, false, false);
        }
        line.refresh();
        while (line.showNextPage()) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        }
        assertEquals(294, line.currentPageStart());
        // the last page's pictures are asked for again, as a list does with a line it shows again
        line.reset();
        line.setActive(true);
        HorizontalLineAdapter page = line.currentPage().task;
        for (int i = 0; i < 60 && (page.slots.size() < 6 || ((ImageSlot2) page.slots.get(5)).bitmap == null); i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        }
        assertNotNull(((ImageSlot2) page.slots.get(5)).bitmap);
        line.releaseAll();
    }
}
