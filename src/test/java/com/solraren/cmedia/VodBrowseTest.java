package com.solraren.cmedia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.KeyEvent;
import android.view.View;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.solraren.common.XHorizontalLineView2;
import com.solraren.tv.R;
import com.solraren.tv.StartRunner;

import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The home page's guide tiles: the category lists (filters, pages of more) and the keyboard search (MediaRoutes). */
@RunWith(RobolectricTestRunner.class)
public class VodBrowseTest extends VodScreens {

    /** The category list of a tile, loaded: its rows are built. */
    private ActivityItemList list(Activity home, int tile) throws Exception {
        ActivityItemList list = click(home.findViewById(tile), ActivityItemList.class);
        until("the list", () -> list.lineAdapter != null && !list.selectorViews.isEmpty());
        return list;
    }

    /** The line view of row (created once the list shows it). */
    private static XHorizontalLineView2 row(ActivityItemList list, int row) throws Exception {
        list.listView.setSelection(row);
        until("row " + row, () -> list.lineAdapter.findRowByIndex(row) != null);
        return list.lineAdapter.findRowByIndex(row);
    }

    @Test
    public void eachCategoryTileOpensItsListWhoseItemsOpenTheirDetail() throws Exception {
        Activity home = home();
        Object[][] tiles = {
            {R.id.home_page_movie_imgbt, "电影", "大海"}, {R.id.home_page_teleplay_imgbt, "电视剧", "都市情缘"},
            {R.id.home_page_cartoon_imgbt, "卡通", "小熊历险"}, {R.id.home_page_variety_imgbt, "综艺", "人物访谈"},
            {R.id.home_page_documentary_imgbt, "纪录片", "江河纪行"}, {R.id.home_page_sport_imgbt, "体育", "球场风云"},
            {R.id.home_page_education_imgbt, "教育", "英语入门"}};
        for (Object[] tile : tiles) {
            ActivityItemList list = list(home, (Integer) tile[0]);
            assertEquals(tile[1], ((TextView) list.findViewById(R.id.item_list_pageTitle)).getText().toString());
            assertTrue(texts(list).toString(), texts(list).contains(tile[2]));
            if (tile[1].equals("卡通")) {
                // 卡通 has no new media: its rows are 热门, 推荐 and 全部; the second of 全部 is 星际小子
                XHorizontalLineView2 all = row(list, 2);
                all.selectPosition(1);
                center(all);
                ActivityItemDetail detail = next(ActivityItemDetail.class);
                until("the detail", () -> detail.detailLayout.getVisibility() == 0);
                assertEquals("星际小子", ((TextView) detail.findViewById(R.id.myTitle)).getText().toString());
            }
        }
    }

    /** A focused tile zooms over its neighbours in its place: DOWN and RIGHT reach the tile below and beside it. */
    @Test
    public void focusedTileKeepsItsPlace() throws Exception {
        Activity home = home();
        View movie = home.findViewById(R.id.home_page_movie_imgbt);
        View teleplay = home.findViewById(R.id.home_page_teleplay_imgbt);
        assertTrue(movie.requestFocus());
        StartRunner.idle(200);
        assertEquals(teleplay, movie.focusSearch(View.FOCUS_DOWN));
        assertTrue(teleplay.requestFocus());
        StartRunner.idle(200);
        assertEquals(home.findViewById(R.id.home_page_collect_imgbt), teleplay.focusSearch(View.FOCUS_RIGHT));
    }

    @Test
    public void filterNarrowsTheMoviesAndMoreShowsAllPageByPage() throws Exception {
        ActivityItemList list = list(home(), R.id.home_page_movie_imgbt);
        // the filters: type 动作
        list.selectorInfo.performClick();
        GridView types = list.gridViews.get(0);
        types.performItemClick(types.getChildAt(0), 0, 0);
        until("the filtered list", () -> !list.selectorViews.isEmpty() && list.rows.size() == 2);
        assertEquals("动作", ((TextView) list.findViewById(R.id.item_list_page_subTypeTitle)).getText().toString());
        List<String> shown = texts(list);
        assertTrue(shown.toString(), shown.containsAll(Arrays.asList("长城", "风云", "功夫", "归途", "江湖", "雪原", "飞鸟")));
        assertFalse(shown.contains("大海"));

        // back to the subject page; the tile after 全部's first six (of 25 movies) is 更多全部
        list.clearButton.performClick();
        XHorizontalLineView2 all = row(list, 3);
        all.selectPosition(6);
        center(all);
        ActivityItemListMoreMedia more = next(ActivityItemListMoreMedia.class);
        until("the first page", () -> more.rows.size() == 3);
        assertEquals(21, more.mediaData.getItemCount());
        // down to the last row and once more: the next page comes
        for (int i = 0; i < 3; i++) {
            XHorizontalLineView2 line = more.rows.get(more.rowPos);
            line.dispatchKey(line.getCurrentGrid(), KeyEvent.KEYCODE_DPAD_DOWN, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DPAD_DOWN));
            StartRunner.idle(200);
        }
        until("the second page", () -> more.rows.size() == 4);
        assertEquals(25, more.mediaData.getItemCount());
        assertTrue(texts(more).toString(), texts(more).contains("大漠"));
    }

    /** The last tile of the movies' 全部, 电影分类, opens the group list: the movie classes, each listing its movies. */
    @Test
    public void classesTileOpensTheGroupListWhereEachClassListsItsMedia() throws Exception {
        XHorizontalLineView2 all = row(list(home(), R.id.home_page_movie_imgbt), 3);
        all.selectPosition(7);
        center(all);
        ActivityGroupList groups = next(ActivityGroupList.class);
        // 动作's 9 movies
        until("the first class", () -> groups.mediaList.size() == 9);
        assertTrue(texts(groups).toString(), texts(groups).containsAll(Arrays.asList("动作", "剧情", "喜剧", "长城")));
        ((ListView) groups.findViewById(R.id.SingerClassList)).performItemClick(null, 1, 1);
        until("剧情", () -> texts(groups).contains("大海"));
        assertFalse(texts(groups).contains("长城"));
    }

    @Test
    public void keyboardSearchFindsByInitialsAndOpensTheFound() throws Exception {
        ActivityItemSearch search = click(home().findViewById(R.id.home_page_search_imgbt), ActivityItemSearch.class);
        StartRunner.idle(100);
        button(search.findViewById(R.id.myItemSearchKeyboard), "c").performClick();
        button(search.findViewById(R.id.myItemSearchKeyboard), "c").performClick();
        until("the results", () -> search.results != null && search.resultList.getCount() > 0);
        assertEquals(1, search.resultList.getCount());
        assertTrue(texts(search).contains("长城"));
        search.resultList.performItemClick(null, 0, 0);
        ActivityItemDetail detail = next(ActivityItemDetail.class);
        until("the detail", () -> detail.detailLayout.getVisibility() == 0);
        assertEquals("长城", ((TextView) detail.findViewById(R.id.myTitle)).getText().toString());
    }
}
