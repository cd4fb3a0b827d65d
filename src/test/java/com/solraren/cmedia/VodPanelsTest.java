package com.solraren.cmedia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.KeyEvent;
import android.widget.TextView;

import com.solraren.common.XHorizontalLineView2;
import com.solraren.tv.R;

import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The home page's topic and guess panels (HomeRoutes' topics, MediaRoutes' topic media and getRelateL). */
@RunWith(RobolectricTestRunner.class)
public class VodPanelsTest extends VodScreens {

    private static String title(Activity detail) {
        return ((TextView) detail.findViewById(R.id.myTitle)).getText().toString();
    }

    @Test
    public void topicPanelOpensTheTopicsWhoseMediaOpenTheirDetail() throws Exception {
        Activity home = home();
        ActivityItemTopicMediaList topics = click(home.findViewById(R.id.home_page_topic_poster_img), ActivityItemTopicMediaList.class);
        until("the topics", () -> topics.mediaGroups.size() == 3 && texts(topics).contains("长城")
                && texts(topics).containsAll(Arrays.asList("经典大片", "热播推荐", "合家欢")));
        // down: the second topic, 热播推荐, whose first media is 大海
        key(topics, KeyEvent.KEYCODE_DPAD_DOWN);
        XHorizontalLineView2 line = (XHorizontalLineView2) topics.contentLayout.getChildAt(0).findViewById(R.id.topic_child_view_horizontal_lineView);
        until("the second topic", () -> texts(topics).contains("大海"));
        center(line);
        ActivityItemDetail detail = next(ActivityItemDetail.class);
        until("the detail", () -> detail.detailLayout.getVisibility() == 0);
        assertEquals("大海", title(detail));
    }

    @Test
    public void guessPanelOpensTheRecommendedWhoseItemsOpenTheirDetail() throws Exception {
        Activity home = home();
        ActivityItemGuessList guess = click(home.findViewById(R.id.home_page_fav_poster_img), ActivityItemGuessList.class);
        until("the guesses", () -> guess.gridView.getCount() > 0);
        assertEquals(12, guess.gridView.getCount());
        assertTrue(texts(guess).containsAll(Arrays.asList("高山流水", "英雄", "家有儿女", "今晚有约")));
        guess.gridView.performItemClick(null, 1, 1);
        ActivityItemDetail detail = next(ActivityItemDetail.class);
        until("the detail", () -> detail.detailLayout.getVisibility() == 0);
        assertEquals("英雄", title(detail));
    }
}
