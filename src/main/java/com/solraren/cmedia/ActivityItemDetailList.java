/*
 * Shows the detail page of one media title and starts playback of its episodes. onCreate reads the
 * data link from the intent and requests the detail document; onCommandReceived with flag 0 parses
 * it into media and relatedItems, and onKeyDownHandled with flag 0 groups the episodes by source
 * into sourceMap and sourceList, fills the episode list, text fields, actor chips and related row.
 * onBitmapReady stores the poster and then asks whether the logged-in user already voted; vote and
 * check replies come back through onCommandReceived under voteRequestCode and
 * checkVoteRequestCode. Clicking an episode records history, publishes the lists and position
 * through static PlayState fields and launches the player, and onResume reads PlayState back to
 * restore source, selection and collection state.
 */
package com.solraren.cmedia;

import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Process;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.solraren.accountsys.ActivityAccountLogin;
import com.solraren.common.ActivityManager2;
import com.solraren.common.AppUtils;
import com.solraren.common.AppSettings;
import com.solraren.common.Category;
import com.solraren.common.CollectionManager;
import com.solraren.common.CommAlertDialog;
import com.solraren.common.CustomToast;
import com.solraren.common.CustomerSpinner;
import com.solraren.common.FocusMover;
import com.solraren.common.HistoryManager;
import com.solraren.common.XActivity;
import com.solraren.common.XHorizontalLineView2;
import com.solraren.common.XListView;
import com.solraren.model.Episode;
import com.solraren.model.JsonParser;
import com.solraren.model.MediaDetail;
import com.solraren.model.MediaItem;
import com.solraren.model.PlayState;
import com.solraren.model.VoteInfo;
import com.solraren.model.XmlParser;
import com.solraren.tv.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ActivityItemDetailList extends XActivity implements View.OnClickListener, AdapterView.OnItemClickListener,
        AdapterView.OnItemSelectedListener
{
    /**
     * Pixel offset from the list top passed to every setSelectionFromTop call, so the chosen row
     * sits at the same height after the first build, after a vote reply and after resume.
     */
    private final int listTopOffset = 147;

    private final int unusedColor = 0xff27ef1c;
    private final int noValue = -1;

    /**
     * Called with small integer keys. Key 1 shows a toast saying the picture download failed. Key
     * 0 opens a confirmation dialog only when the title is collected, and only that case returns
     * true. Either vote request code shows a "network congested, try later" toast. Every other
     * case returns false.
     */
    @Override
    protected final boolean isKeyIntercepted(int key)
    {
        if (key == 1)
        {
            Toast.makeText(getApplicationContext(), "图片下载失败......", Toast.LENGTH_LONG).show();
            return false;
        }
        if (key == 0)
        {
            if (collected)
            {
                final CommAlertDialog chooseDialog = new CommAlertDialog(this, true);
                chooseDialog.setMessage(getString(R.string.item_detail_collect_warning));
                chooseDialog.setConfirmClickListener(new FinishOnClickListener(this, chooseDialog));
                chooseDialog.setCancelClickListener(new CloseOnClickListener(this, chooseDialog));
                chooseDialog.show();
                return true;
            }
            return false;
        }
        if (voteRequestCode == key || checkVoteRequestCode == key)
        {
            CustomToast.makeInformationToast(ActivityItemDetailList.this, "网络拥堵，请稍后再试！！", 300);
        }
        return false;
    }

    /**
     * Wraps the title in a fresh MediaItem whose only sub-item is the given episode. It then adds
     * that item to the user favourites and the local history in HistoryManager, turns notification
     * on and saves the list. It runs both on a play click and in onResume with the episode that
     * was played.
     */
    private void saveToHistory(Episode episode)
    {
        MediaItem tmpMediaItem = new MediaItem();
        tmpMediaItem.setValue("media_id", media.getMediaId());
        tmpMediaItem.setValue("title", media.getTitle());
        tmpMediaItem.setValue("picture", media.getPicUrl());
        // The same fixed template value is written by toggleCollect, so history and collection
        // entries from this screen share it.
        tmpMediaItem.setValue("template", "com.uniview.variety.detail");
        tmpMediaItem.setValue("data_link", dataLink);
        Log.e("ActivityItemDetailList", "saveToHistoryList--> stpe1,timelong: " + episode.getTimelong());
        Log.e("ActivityItemDetailList", "saveToHistoryList--> stpe2,playLocate: " + episode.getPlayLocate());
        tmpMediaItem.subItems.add(episode);
        HistoryManager.addUserSysFavor(tmpMediaItem, episode);
        HistoryManager.addLocalHistory(tmpMediaItem);
        HistoryManager.setNotifying(this, true);
        HistoryManager.saveHistoryList(null);

    }

    /**
     * Static forwarder to highlightView, for callers that hold only the activity reference; a null
     * view returns early there.
     */
    static void access$100(ActivityItemDetailList activity, View view)
    {
        activity.highlightView(view);
    }

    // Opens the login screen, pre-filling the given account if there is one
    static void startLogin(ActivityItemDetailList activity, String name, String password)
    {
        // The password is only added inside the non-empty-name branch, so a password alone never
        // reaches the login screen. skipRefresh makes the onResume that follows the login skip its
        // rebuild once. A successful result is handled in onActivityResult under loginRequestCode.
        Intent intent = new Intent(activity, ActivityAccountLogin.class);
        if (name != null && !name.equals(""))
        {
            intent.putExtra("name", name);
            if (password != null && !password.equals(""))
            {
                intent.putExtra("passwd", password);
            }
        }
        activity.skipRefresh = true;
        activity.startActivityForResult(intent, activity.loginRequestCode);
    }

    /**
     * Returns false only for a null or empty media id, which onClick reports as a media error.
     * Otherwise it returns true even when nothing is sent, because a logged-out user gets the
     * login dialog instead. The request carries the direction as "true" or "false", the media id,
     * and the stbid and token from AppSettings. onCommandReceived handles replies tagged with
     * voteRequestCode.
     */
    private boolean addVote(String mediaId, boolean dingUp)
    {
        boolean ret = false;
        if ((mediaId == null) || ("".equals(mediaId)))
        {
            ret = false;
        }
        else
        {
            if (AppUtils.isUserLoggedIn())
            {
                String url3 = "http://v2.vodservice.example:8080/uvs/uvvInterface/addVote";
                url3 = AppUtils.setUrlParam(url3, "vt", String.valueOf(dingUp));
                url3 = AppUtils.setUrlParam(url3, "mid", mediaId);
                url3 = AppUtils.setUrlParam(url3, "stbid", AppSettings.getStbId());
                url3 = AppUtils.setUrlParam(url3, "token", AppSettings.getToken());
                showTip(url3, voteRequestCode);
            }
            else
            {
                ensureLoadingHelper();
            }

            ret = true;
        }
        return ret;
    }

    /**
     * Fills a three-slot format resource with the channel name twice and the episode play URL. If
     * the resource lookup or String.format throws, the bare channel name is returned instead, so a
     * format string that does not match degrades to plain text rather than crashing the selection
     * handler.
     */
    private String formatCopyright(String channelName, String url)
    {
        String copyright = channelName;
        try
        {
            Resources res = getResources();
            String myCoyright = res.getString(R.string.item_detail_copyrightcontent2);
            copyright = String.format(myCoyright, channelName, channelName, url);
        }
        catch (Exception e)
        {
            copyright = channelName;
        }

        return copyright;
    }

    /**
     * Shows a dialog with only a confirm action and the item_detail_unuserful_user message. It is
     * reached when a vote is attempted while logged out, and when the vote service answers 403.
     */
    private void ensureLoadingHelper()
    {
        final CommAlertDialog ensureDialog = new CommAlertDialog(this, true);
        ensureDialog.setMessage(getString(R.string.item_detail_unuserful_user));
        ensureDialog.setConfirmClickListener(new ResetOnClickListener(this, ensureDialog));
        ensureDialog.show();
    }

    /**
     * Has the same effect as the flag startLogin sets: the next onResume returns early once.
     */
    static void markReturning(ActivityItemDetailList activity)
    {
        activity.skipRefresh = true;
    }

    /**
     * Freezes both vote buttons after an up vote. The up button moves right of the source spinner
     * with a 20 px margin and shows the ding_over text. The down button follows it with "," plus
     * the cai text and no icon. Both get transparent backgrounds and become disabled and
     * unfocusable. Callers then append the counts, e.g. up 12 and down 3 give the ding_over text +
     * "12" and ",cai text" + "3".
     */
    private void setVotedUpState()
    {
        RelativeLayout.LayoutParams lp1 = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT,
                RelativeLayout.LayoutParams.WRAP_CONTENT);
        lp1.leftMargin = 20;
        lp1.addRule(RelativeLayout.RIGHT_OF, R.id.myCustomerSpinner);
        upButton.setLayoutParams(lp1);
        upButton.setPadding(0, 1, 0, 1);
        upButton.setText(getString(R.string.ding_over));
        upButton.setBackgroundColor(0x00000000);

        RelativeLayout.LayoutParams lp2 = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT,
                RelativeLayout.LayoutParams.WRAP_CONTENT);
        lp2.addRule(RelativeLayout.RIGHT_OF, R.id.myBtnUp);
        downButton.setLayoutParams(lp2);
        downButton.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
        downButton.setText("," + getString(R.string.cai));
        downButton.setPadding(0, 1, 0, 1);
        downButton.setBackgroundColor(0x00000000);
        upButton.setEnabled(false);
        upButton.setFocusable(false);
        downButton.setEnabled(false);
        downButton.setFocusable(false);
    }

    /**
     * Mirror of setVotedUpState for a down vote. The up button shows plain ding text with no icon
     * and no left margin, and the down button shows cai_over. Both end disabled and unfocusable,
     * and the shown code never re-enables them.
     */
    private void setVotedDownState()
    {
        RelativeLayout.LayoutParams lpDown = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT,
                RelativeLayout.LayoutParams.WRAP_CONTENT);
        lpDown.addRule(RelativeLayout.RIGHT_OF, R.id.myCustomerSpinner);
        upButton.setLayoutParams(lpDown);
        upButton.setText(getString(R.string.ding));
        upButton.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);

        upButton.setBackgroundColor(0x00000000);
        RelativeLayout.LayoutParams lp2 = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT,
                RelativeLayout.LayoutParams.WRAP_CONTENT);
        lp2.addRule(RelativeLayout.RIGHT_OF, R.id.myBtnUp);
        downButton.setLayoutParams(lp2);
        downButton.setText(getString(R.string.cai_over));
        downButton.setBackgroundColor(0x00000000);
        upButton.setEnabled(false);
        upButton.setFocusable(false);
        downButton.setEnabled(false);
        downButton.setFocusable(false);
    }

    /**
     * Maps a 0–10 score to five stars in half steps. A null grade counts as 0, so all five stars
     * are empty. A grade that does not parse hides the stars and the grade text and returns before
     * any star is set.
     */
    private void showRating(String grade)
    {
        final ImageView[] mStars = new ImageView[] {
                (ImageView) findViewById(R.id.myItemDetailSmallStar1),
                (ImageView) findViewById(R.id.myItemDetailSmallStar2),
                (ImageView) findViewById(R.id.myItemDetailSmallStar3),
                (ImageView) findViewById(R.id.myItemDetailSmallStar4),
                (ImageView) findViewById(R.id.myItemDetailSmallStar5) };
        float score = 0;
        if (grade != null)
        {
            try
            {
                score = Float.parseFloat(grade);
            }
            catch (Exception e)
            {
                // 评分无法解析时隐藏星级和分数
                for (int i = 0; i < 5; i++)
                {
                    mStars[i].setVisibility(View.INVISIBLE);
                }
                gradeText.setVisibility(View.INVISIBLE);
                return;
            }
        }

        // 视频评分最高为10分，这里除以2转变为5分的满意值
        score = score / 2;
        // Worked example: grade "7.5" halves to 3.75, so stars 1–3 are full (3.75 ≥ 1, 2, 3), star
        // 4 is half (3.75 − 3 > 0) and star 5 is empty. Grade "8" gives exactly 4, and star 5 is
        // empty because 4 − 4 is not above 0. Scores above 10 fill all five.
        for (int i = 0; i < 5; i++)
        {
            if (score >= (i + 1))
            {
                mStars[i].setImageResource(R.drawable.item_detail_small_star);
            }
            else if ((score - i) > 0)
            {
                mStars[i].setImageResource(R.drawable.item_detail_half_star);
            }
            else
            {
                mStars[i].setImageResource(R.drawable.item_detail_empty_star);
            }
        }
        // The raw grade string is shown unchanged, e.g. "7.5", not the halved value.
        gradeText.setText(grade);
    }

    /**
     * Marks that collection or history state changed, so onPause writes CollectionManager's file.
     */
    static void markHistoryChanged(ActivityItemDetailList activity)
    {
        activity.historyDirty = true;
    }

    /**
     * Ends the screen with a left-in, right-out slide instead of the default transition.
     */
    @Override
    public void onBackPressed()
    {
        finish();
        overridePendingTransition(R.anim.activity_left_in, R.anim.activity_right_out);
    }

    /**
     * Asks the vote service whether the logged-in user already voted on this media. For a
     * logged-out user nothing is sent, so the buttons keep their layout text. It runs after the
     * poster arrives and after a successful login, and onCommandReceived reads the reply under
     * checkVoteRequestCode.
     */
    private void checkVote()
    {
        if (AppUtils.isUserLoggedIn())
        {
            String url2 = "http://v2.vodservice.example:8080/uvs/uvvInterface/checkVote";
            url2 = AppUtils.setUrlParam(url2, "stbid", AppSettings.getStbId());
            url2 = AppUtils.setUrlParam(url2, "token", AppSettings.getToken());
            url2 = AppUtils.setUrlParam(url2, "mid", media.getMediaId());
            showTip(url2, checkVoteRequestCode);
        }
    }

    /**
     * Builds the whole page once the detail has been parsed. Only flag 0 does any work, and every
     * flag returns true. Episodes are grouped by source name, the current source is picked and its
     * episodes fill mediaList. Then the poster, rating, area, year, description, collect label,
     * actor chips, related row and spinner are set, and only then is the detail layout made
     * visible.
     */
    @Override
    protected final boolean onKeyDownHandled(int flag)
    {
        if (flag == 0)
        {
            // When no episode is set yet, the last episode played for this media is looked up in
            // history; it decides both the source and the preselected row below.
            if (currentEpisode == null)
            {
                currentEpisode = HistoryManager.findMediaEpisode(ActivityItemDetailList.this, media.getMediaId());
            }
            String defaultSource = media.getResource();
            if (media.getEpisodeCount() > 0)
            {
                titleText.setText(media.getTitle());
                // Walks the episodes from last to first, so each source's Category holds its
                // episodes in the reverse of the detail's order; e.g. episodes 1, 2, 3 from one
                // source become 3, 2, 1 in the list. The first time a source name is seen, a
                // Category and one spinner entry are created for it; later episodes of that source
                // only join the Category.
                for (int i = media.getEpisodeCount() - 1; i >= 0; i--)
                {
                    Episode episode = media.getEpisode(i);
                    String sourceName = episode.getResource();
                    Category category = (Category) sourceMap.get(sourceName);
                    if (category == null)
                    {
                        category = new Category(sourceName);
                        sourceMap.put(sourceName, category);

                        HashMap<String, Object> map = new HashMap<String, Object>();
                        // The logo is chosen by ordered substring tests on the source name, so a
                        // name that matches several tests takes the first match, and a name that
                        // matches none gets logo_default. channelLogoRes only carries the value
                        // into this entry's map.
                        if (sourceName.contains("奇艺"))
                        {
                            channelLogoRes = R.drawable.logo_qiyi;
                        }
                        else if (sourceName.contains("CNTV"))
                        {
                            channelLogoRes = R.drawable.logo_cntv;
                        }
                        else if (sourceName.contains("优酷"))
                        {
                            channelLogoRes = R.drawable.logo_youku;
                        }
                        else if (sourceName.contains("土豆"))
                        {
                            channelLogoRes = R.drawable.logo_tudou;
                        }
                        else if (sourceName.contains("搜狐"))
                        {
                            channelLogoRes = R.drawable.logo_sohu;
                        }
                        else if (sourceName.contains("电影网"))
                        {
                            channelLogoRes = R.drawable.logo_m1905;
                        }
                        else if (sourceName.contains("风行网"))
                        {
                            channelLogoRes = R.drawable.logo_fengxing;
                        }
                        else if (sourceName.contains("TV189"))
                        {
                            channelLogoRes = R.drawable.logo_tv189;
                        }
                        else if (sourceName.contains("腾讯"))
                        {
                            channelLogoRes = R.drawable.logo_qq;
                        }
                        else if (sourceName.contains("PPS"))
                        {
                            channelLogoRes = R.drawable.logo_pps;
                        }
                        else if (sourceName.contains("华数"))
                        {
                            channelLogoRes = R.drawable.logo_wasu;
                        }
                        else if (sourceName.contains("56"))
                        {
                            channelLogoRes = R.drawable.logo_56;
                        }
                        else if (sourceName.contains("PPTV"))
                        {
                            channelLogoRes = R.drawable.logo_pptv;
                        }
                        else
                        {
                            channelLogoRes = R.drawable.logo_default;
                        }
                        Log.e("ActivityItemDetailList", "initResourceMap--->mm resource name:  " + sourceName);
                        // Spinner entries are maps with "pic" holding the logo resource id and
                        // "text" holding the source name; the spinner loops below and in onResume
                        // compare currentSource with "text".
                        map.put("pic", channelLogoRes);
                        map.put("text", sourceName);
                        // A source equal to currentSource at this moment is put first.
                        if (sourceName.equals(currentSource))
                        {
                            sourceList.add(0, map);
                        }
                        else
                        {
                            sourceList.add(map);
                        }
                    }
                    // Episodes whose source is already known skip the block above and are only
                    // appended here.
                    category.items.add(episode);
                }

                // The history episode's source is used if sourceMap has it. Otherwise the episode
                // is dropped and the detail's default resource is used, so no row is preselected
                // from a source this detail does not list.
                if (currentEpisode != null)
                {
                    String resource2 = currentEpisode.getResource();
                    if (resource2 == null || sourceMap.get(resource2) == null)
                    {
                        currentSource = defaultSource;
                        currentEpisode = null;
                    }
                    else
                    {
                        currentSource = resource2;
                    }
                }
                else
                {
                    currentSource = defaultSource;
                }

                // Only the chosen source's episodes enter mediaList, and mediaItems is kept
                // parallel to it: row i of the list is episode i of mediaItems, which
                // onItemSelected and onItemClick rely on.
                Category category2 = (Category) sourceMap.get(currentSource);
                List list = category2.items;
                for (int i = 0; i < list.size(); i++)
                {
                    Episode tmpEpisode = (Episode) list.get(i);

                    // selectedIndex is read before the add, so it equals the row index of the
                    // episode whose id matches the history episode; with no match it stays 0.
                    if (currentEpisode == null || !tmpEpisode.getId().equals(currentEpisode.getId()))
                    {

                    }
                    else
                    {
                        selectedIndex = mediaItems.size();
                    }

                    mediaItems.add(tmpEpisode);
                    mediaList.addItem(tmpEpisode.getTitle(), null);
                }
            }
            // The picture URL is requested only when no poster bitmap is held yet; a delivered
            // bitmap is stored in posterBitmap by onBitmapReady, and a held one is reused here.
            if (posterBitmap == null)
            {
                showMessageWithStyle(media.getPicUrl(), 1, 2);
            }
            else
            {
                itemImage.setImageBitmap(posterBitmap);
            }

            showRating(media.getScores());
            // A missing or empty area, year or description falls back to the unknown or
            // no-description strings instead of a blank.
            if (media.getArea() == null || media.getArea().equals(""))
            {
                areaText.setText(getString(R.string.item_detail_unknow));
            }
            else
            {
                areaText.setText(media.getArea());
            }

            if (media.getYear() == null || media.getYear().equals(""))
            {
                yearText.setText(getString(R.string.item_detail_unknow));
            }
            else
            {
                yearText.setText(media.getYear());
            }

            if (media.getDetailDesc() == null || media.getDetailDesc().equals(""))
            {
                Log.e("ActivityItemDetailList", "showAllResource--->getDescDetail: " + media.getDetailDesc());
                descriptionText.setText(getString(R.string.item_detail_no_desc));
            }
            else
            {
                Log.e("ActivityItemDetailList", "showAllResource--->getDescDetail: " + media.getDetailDesc());
                descriptionText.setText(media.getDetailDesc());
            }

            if (collected)
            {
                collectButton.setText(getResources().getString(R.string.cancel_collect));
            }
            else
            {
                collectButton.setText(getResources().getString(R.string.collect));
            }

            // With no actors, one plain, non-focusable "unknown" label is added and the scroll
            // view keeps the visibility the layout gave it. Otherwise the scroll view becomes
            // visible and the loop below adds one chip per actor.
            actorCount = media.getActorCount();
            if (actorCount <= 0)
            {
                TextView view = new TextView(this);
                LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
                        LinearLayout.LayoutParams.WRAP_CONTENT);
                lp.setMargins(6, 4, 4, 0);
                view.setPadding(1, 0, 1, 0);
                view.setIncludeFontPadding(false);
                view.setTextSize(20);
                view.setTextColor(0xffffffff);
                view.setText(getString(R.string.item_detail_unknow));
                directorsLayout.addView(view);
            }
            else
            {
                directorsScroll.setVisibility(View.VISIBLE);
            }

            // Each actor chip is focusable and clickable, carries a 16×16 search icon on its left,
            // and passes its name and data link to PersonSearchClickListener. The loop adds
            // nothing when actorCount is 0 or negative.
            for (int i = 0; i < actorCount; i++)
            {
                TextView view = new TextView(this);
                LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
                        LinearLayout.LayoutParams.WRAP_CONTENT);
                view.setFocusable(true);
                view.setClickable(true);
                view.setIncludeFontPadding(false);
                lp.setMargins(6, 0, 4, 0);
                view.setLayoutParams(lp);
                String actorText = media.getActorName(i);
                view.setText(actorText);
                view.setTextColor(0xffffffff);
                view.setTextSize(20);

                view.setBackgroundResource(R.drawable.item_detail_actors_bg);
                Drawable search_icon = getResources().getDrawable(R.drawable.item_list_search_bt_drawable);
                search_icon.setBounds(0, 0, 16, 16);
                view.setCompoundDrawables(search_icon, null, null, null);
                view.setPadding(4, 1, 4, 1);
                String actorLink = media.getActorDataLink(i);

                view.setOnClickListener(new PersonSearchClickListener(this, actorText, actorLink));
                view.setOnKeyListener(new LastChildKeyListener(this, (byte) 0));
                directorsLayout.addView(view);
            }

            // The related row is configured only when the parsed detail had related items. It uses
            // 125×165 cells, seven per line and a gray title, with one cell per MediaItem that
            // carries its new, hot and recommended badges.
            if (relatedItems.size() > 0)
            {
                int horizontalSpacing = 125;

                // 预先设定子控件的大小
                relateLineView.setItemSize(horizontalSpacing, 165);
                // 预先设定子控件图片上边距
                relateLineView.setTopMargin(25);
                relateLineView.setImageVisible(true, true);
                relateLineView.setImageParams();
                relateLineView.setLineMargin();
                relateLineView.setTitleMargin(45 + 40);
                // 单行排列数量
                relateLineView.setColumnCount(7);
                // 推荐条目标题
                relateLineView.setTitle(getString(R.string.common_relate_title));
                // 默认文本灰色
                relateLineView.setTitleColor(getResources().getColor(R.color.textGray));
                // 逐条添加到控件中
                for (int i = 0; i < relatedItems.size(); i++)
                {
                    relateLineView.addItem(((MediaItem) relatedItems.get(i)).getTitle(),
                            ((MediaItem) relatedItems.get(i)).getPicture(), ((MediaItem) relatedItems.get(i)).isNew(),
                            ((MediaItem) relatedItems.get(i)).isHot(),
                            ((MediaItem) relatedItems.get(i)).isRecommended());
                }
                // 设置监听器，第二个参数这里默认设为0
                relateLineView.setItemListener(new ItemSelectListener(this, (byte) 0), 0);
                relateLineView.setImageVisible(true, true);
                // 完成设置
                relateLineView.setActive(true);
                relateLineView.refresh();
            }
            sourceSpinner.reset();
            // The spinner shows the source whose episodes the list holds.
            for (int i = 0; i < sourceList.size(); i++)
            {
                // setItems gets the index of the entry whose text equals currentSource as its
                // initial selection, after reset has cleared the spinner.
                if (((HashMap<String, Object>) sourceList.get(i)).get("text").equals(currentSource))
                {
                    sourceSpinner.setItems(sourceList, i);
                }
            }
            sourceSpinner.setOnItemSelectedListener(new CustomerSpinnerListener(ActivityItemDetailList.this));
            // Focus goes to the episode list, and selectedIndex is placed listTopOffset px below
            // the top before the layout is revealed. The first visible frame therefore already
            // shows the history episode selected.
            mediaList.requestFocus();
            mediaList.setSelectionFromTop(selectedIndex, listTopOffset);
            detailLayout.setVisibility(View.VISIBLE);
            return true;
        }
        return true;
    }

    /**
     * 对焦点所在的view进行高亮（使用focusImageHelper）
     */
    void highlightView(View view)
    {
        // Places the shared focus frame around a view. The frame is 35 + 45 = 80 px wider and 30 +
        // 50 = 80 px taller than the view, and its corner sits 36 px left of and 30 px above the
        // view's screen position. E.g. a 100×40 view at (200, 300) gives a 180×120 frame at (164,
        // 270).
        if (view == null)
        {
            return;
        }
        int[] local = new int[2];
        view.getLocationOnScreen(local);

        final int IMG_COMPENSATION_W = 45;
        final int IMG_COMPENSATION_H = 50;

        final int AVATAR_COMPENSATION_X = 35;
        final int AVATAR_COMPENSATION_Y = 30;

        final int viewWidth = view.getWidth() + AVATAR_COMPENSATION_X + IMG_COMPENSATION_W;
        final int viewHeight = view.getHeight() + AVATAR_COMPENSATION_Y + IMG_COMPENSATION_H;

        Log.e("ActivityItemDetailList", "setHorizontalViewFocusImage(before)-->x: " + local[0] + " y:" + local[1]);
        int imageX = local[0] - AVATAR_COMPENSATION_X - 1;
        int imageY = local[1] - AVATAR_COMPENSATION_Y + 0;

        View selectedView = focusImageHelper.getTargetView();
        // When the frame already targets this same view, it is only made visible again instead of
        // being moved.
        if (selectedView != null && view == selectedView)
        {
            Log.e("ActivityItemDetailList", "setHorizontalViewFocusImage--> same view set move focus");
            focusImageHelper.setImageVisibility(View.VISIBLE);
        }
        else
        {
            focusImageHelper.moveTo(imageX, imageY, viewWidth, viewHeight, view);
        }
    }

    /**
     * Flips the collected state of this media and does nothing when the media id is empty. Removal
     * reads the record id first, while the local entry still exists, and calls delFavor only when
     * an id was found. Adding stores the title with one episode. Both paths broadcast the change
     * and set historyDirty, so onPause saves the collection file.
     */
    private void toggleCollect()
    {
        if (!media.getMediaId().equals(""))
        {
            if (collected)
            {
                String old_record_id = CollectionManager.getCollectRecordId(media.getMediaId());
                CollectionManager.removeLocalCollection(media.getMediaId());
                if (old_record_id != null)
                    CollectionManager.delFavor(old_record_id);
                collected = false;
                collectButton.setText(getResources().getString(R.string.collect));
            }
            else
            {
                // The episode comes from the detail's default resource, not from currentSource.
                // Because onKeyDownHandled reverses the grouping, items.get(0) is the last episode
                // of that source in the detail's order.
                Category c = (Category) sourceMap.get(media.getResource());
                Episode episode = (Episode) c.items.get(0);

                MediaItem tmpMediaItem = new MediaItem();
                tmpMediaItem.setValue("media_id", media.getMediaId());
                tmpMediaItem.setValue("title", media.getTitle());
                tmpMediaItem.setValue("picture", media.getPicUrl());
                tmpMediaItem.setValue("template", "com.uniview.variety.detail");
                tmpMediaItem.setValue("data_link", dataLink);
                tmpMediaItem.setValue("media_type", media.getMediaType());
                tmpMediaItem.subItems.add(episode);
                CollectionManager.addFavor(tmpMediaItem);
                CollectionManager.addLocalCollection(tmpMediaItem);
                collected = true;
                collectButton.setText(getResources().getString(R.string.cancel_collect));
            }
            CollectionManager.broadcastChange(ActivityItemDetailList.this, true);
            historyDirty = true;
        }
    }

    /**
     * Collect is matched by id and the vote buttons by identity. A vote button whose Boolean tag
     * is true has already voted in this session, so a second click only shows a "no need to
     * repeat" toast. Otherwise lastVoteButton records the pressed button, so the reply handler
     * knows which direction to show.
     */
    @Override
    public void onClick(View v)
    {
        if (v.getId() == collectButton.getId())
        {
            toggleCollect();
        }
        else if (v == upButton)
        {
            if ((Boolean) upButton.getTag())
            {
                CustomToast.makeInformationToast(ActivityItemDetailList.this, "无需多次操作！！", 300);
                return;
            }
            else
            {
                lastVoteButton = upButton;
                if (!addVote(media.getMediaId(), true))
                {
                    CustomToast.makeInformationToast(ActivityItemDetailList.this, "媒体信息错误，请退出重试", 300);
                }
            }
        }
        else if (v == downButton)
        {
            if ((Boolean) downButton.getTag())
            {
                Log.e("ActivityItemDetailList", "onClick---> up key is click");
                CustomToast.makeInformationToast(ActivityItemDetailList.this, "无需多次操作！！", 300);
                return;
            }
            else
            {
                lastVoteButton = downButton;
                if (!addVote(media.getMediaId(), false))
                {
                    CustomToast.makeInformationToast(ActivityItemDetailList.this, "媒体信息错误，请退出重试", 300);
                }
            }
        }

    }

    /**
     * Handles replies by request code and always returns true. Flag 0 parses the detail document
     * into media and relatedItems, and a non-null parser message replaces the title with the
     * parse-error string.
     */
    @Override
    protected final boolean onCommandReceived(int flag, String value)
    {
        if (flag == 0)
        {
            String error = XmlParser.parseMediaDetail(value, media, relatedItems);
            Log.d("ActivityItemDetailList", "errMessage = " + error);
            if (error != null)
            {
                setTitleAndShow(getString(R.string.item_detail_parser_error));
            }
        }

        else if (voteRequestCode == flag)
        {
            Log.e("ActivityItemDetailList", "onXmlParserStart---> vote ret: " + value);
            VoteInfo ret = new VoteInfo();
            JsonParser.parseVoteCount(value, ret);
            // A 403 from the vote service opens the login dialog, as a logged-out vote does. Any
            // other nonzero code only toasts a generic failure and leaves the buttons able to
            // vote.
            if (ret.getCode() != 0)
            {
                if (403 == ret.getCode())
                {
                    ensureLoadingHelper();
                }
                else
                {
                    CustomToast.makeInformationToast(ActivityItemDetailList.this, "操作失败，请稍后再试！", 300);
                }
            }
            else
            {
                // Only the pressed button's tag becomes true, but the state methods disable both
                // buttons anyway. The counts are appended to the text just set; e.g. a down count
                // of 3 turns "," plus the cai text into that text followed by "3". Focus then
                // returns to the episode list and the frame is redrawn, since the disabled buttons
                // can no longer hold it.
                if (lastVoteButton == upButton)
                {
                    setVotedUpState();
                    upButton.setTag(true);
                }
                else
                {
                    setVotedDownState();
                    downButton.setTag(true);
                }
                downButton.setText((downButton.getText().toString()) + ret.getDown());
                upButton.setText((upButton.getText().toString()) + ret.getUp());
                mediaList.requestFocus();
                mediaList.setSelectionFromTop(mediaList.getSelectedItemPosition(), listTopOffset);
                highlightView(mediaList.getSelectedView());
            }
        }
        else if (checkVoteRequestCode == flag)
        {
            Log.e("ActivityItemDetailList", "onXmlParserStart--->FLAG_CHECK_VOTE: " + value);
            VoteInfo ret = new VoteInfo();
            JsonParser.parseVoteResult(value, ret);
            // A nonzero code leaves the layout labels untouched. Result 1 means a vote already
            // exists: vt 1 restores the up state, any other vt the down state, and both counts are
            // appended. Any other result shows the plain ding and cai labels with no counts, and
            // the buttons stay enabled.
            if (ret.getCode() == 0)
            {
                if (1 == ret.getResult())
                {
                    if (1 == ret.getVt())
                    {
                        setVotedUpState();
                    }
                    else
                    {
                        setVotedDownState();
                    }
                    downButton.setText((downButton.getText().toString()) + ret.getDown());
                    upButton.setText((upButton.getText().toString()) + ret.getUp());
                }
                else
                {
                    downButton.setText(getString(R.string.cai));
                    upButton.setText(getString(R.string.ding));
                }
            }
        }
        return true;
    }

    /**
     * Shows the poster as transformed by AppUtils.transformBitmap with 4 and false, and keeps a
     * separate mutable ARGB_8888 copy of the original in PlayState.cover. The vote check is
     * started only here, so it waits for the poster. A null bitmap returns false and starts
     * nothing.
     */
    @Override
    protected final boolean onBitmapReady(Bitmap bitmap)
    {
        if (bitmap != null)
        {
            posterBitmap = AppUtils.transformBitmap(bitmap, 4, false);
            if (posterBitmap != null)
            {
                itemImage.setImageBitmap(posterBitmap);
            }
            PlayState.cover = bitmap.copy(Bitmap.Config.ARGB_8888, true);

            checkVote();
            return true;
        }
        return false;
    }

    /**
     * After a successful login the vote state is fetched again and a "login successful" toast is
     * shown. super always runs, so other results still reach the base class.
     */
    @Override
    protected void onActivityResult(final int requestCode, final int resultCode, final Intent intent)
    {
        if (loginRequestCode == requestCode && RESULT_OK == resultCode)
        {
            checkVote();
            CustomToast.makeInformationToast(ActivityItemDetailList.this, "用户登录成功", 300);
        }
        super.onActivityResult(requestCode, resultCode, intent);
    }

    /**
     * Holds the actor chips, or the single unknown label when there are none.
     */
    LinearLayout directorsLayout;
    Button collectButton;
    private Button upButton;
    Button downButton;
    /**
     * Button pressed for the pending vote request; compared with upButton when the reply arrives.
     */
    private Button lastVoteButton;
    private MediaDetail media = new MediaDetail();
    /**
     * Episodes of currentSource in list order, kept parallel to the rows of mediaList.
     */
    List mediaItems = new ArrayList();
    /**
     * MediaItem entries filled by XmlParser.parseMediaDetail for the related row.
     */
    List relatedItems = new ArrayList();
    /**
     * Poster after AppUtils.transformBitmap; it is recycled in onDestroy.
     */
    private Bitmap posterBitmap = null;
    XListView mediaList = null;
    private TextView descriptionText;
    private TextView assertionText;
    private TextView gradeText;
    private TextView areaText;
    private TextView yearText;
    private TextView titleText = null;
    private ImageView itemImage;
    private FrameLayout detailLayout;
    XHorizontalLineView2 relateLineView = null;
    private HorizontalScrollView directorsScroll;
    /**
     * Moves the shared focus image inside detailLayout; highlightView positions it.
     */
    FocusMover focusImageHelper = null;
    private ImageView upArrow = null;
    private ImageView downArrow = null;

    /**
     * when set, the next onResume skips refreshing the list once
     */
    boolean skipRefresh = false;

    /**
     * Codes that tag vote and vote-check replies in onCommandReceived and isKeyIntercepted. They
     * must differ from each other and from 0 and 1, which those methods handle separately.
     */
    private final int voteRequestCode = 4097;
    private final int checkVoteRequestCode = 4098;
    private final int unusedRequestCode = 4099;
    /**
     * Request code for the login screen, matched in onActivityResult.
     */
    private final int loginRequestCode = 289;
    /**
     * PLAY_RESOURCEID extra from the intent, or an empty string when it is absent.
     */
    private String playResourceId = null;
    boolean controlsFocused = false;

    boolean gridViewChangedMoved = false;

    /**
     * Whether this media is in the collection. onCreate reads it from CollectionManager, and only
     * toggleCollect flips it.
     */
    private boolean collected = false;
    // this flag true indicate that the history list has been changed,
    // and need to be saved when this activity is paused
    boolean historyDirty = false;

    /**
     * Maps a source name to the Category of that source's episodes, in reverse detail order;
     * onItemClick also hands it to PlayState.cache.
     */
    Map sourceMap = new HashMap();
    /**
     * Spinner entries, one map per source; onItemClick also hands them to PlayState.playlist.
     */
    ArrayList sourceList = new ArrayList();

    /**
     * Episode to preselect and resume: taken from history in onKeyDownHandled, or the played
     * episode taken from PlayState in onResume.
     */
    private Episode currentEpisode = null;

    private int actorCount;
    private int channelLogoRes;
    /**
     * EPISODEID extra from the intent, or an empty string when it is absent.
     */
    private String episodeId = null;
    View lastView = null;
    /**
     * Row of the history episode in mediaList, or 0 when none matched.
     */
    private int selectedIndex = 0;
    /**
     * Its pending callbacks and messages are removed in onDestroy.
     */
    private Handler handler = new ItemDetailHandler(this);

    /**
     * The image view is cleared before the poster is recycled, so it never draws a recycled
     * bitmap. PlayState.cover, which onBitmapReady sets, is recycled and PlayState reset here as
     * well. Both release calls check for null because onCreate may finish early.
     */
    @Override
    protected void onDestroy()
    {
        handler.removeCallbacksAndMessages(null);
        handler = null;
        if (itemImage != null)
        {
            itemImage.setImageBitmap(null);
        }
        if (posterBitmap != null)
        {
            posterBitmap.recycle();
            posterBitmap = null;
        }
        if (PlayState.cover != null)
        {
            PlayState.cover.recycle();
            PlayState.cover = null;
        }
        if (mediaList != null)
        {
            mediaList.release();
        }
        if (relateLineView != null)
        {
            relateLineView.releaseAll();
        }
        PlayState.reset();

        super.onDestroy();
        ActivityManager2.finishActivity(this);
    }

    /**
     * Registers with ActivityManager2 first and raises the thread priority to the display level,
     * then reads the intent. LINK is required: without it the activity finishes with an error
     * before any view is looked up. The media id comes from the link's "mid" parameter and sets
     * the initial collected state. The detail request is the last step, after all views and
     * listeners exist.
     */
    @Override
    public void onCreate(Bundle bundle)
    {
        ActivityManager2.pushActivity(this);

        Process.setThreadPriority(Process.THREAD_PRIORITY_DISPLAY);
        super.onCreate(bundle);
        AppUtils.initActivity(this);
        AppUtils.loadConfig(this);
        setActivityContent(R.layout.item_detail_list);

        Intent intent = getIntent();
        episodeId = intent.getStringExtra("EPISODEID");
        if (episodeId == null)
        {
            episodeId = "";
        }
        String dataLink = intent.getStringExtra("LINK");

        playResourceId = intent.getStringExtra("PLAY_RESOURCEID");
        if (dataLink != null)
        {
            this.dataLink = dataLink;
        }
        else
        {
            finishWithError("请求连接错误");
            return;
        }
        if (playResourceId == null)
        {
            playResourceId = "";
        }
        mediaId = AppUtils.getUrlParam(this.dataLink, "mid");
        collected = CollectionManager.isCollected(mediaId);

        detailLayout = (FrameLayout) findViewById(R.id.myDetailLayout);
        detailLayout.getViewTreeObserver().addOnTouchModeChangeListener(new TouchModeListener(this, (byte) 0));

        descriptionText = (TextView) findViewById(R.id.myDescription);
        assertionText = (TextView) findViewById(R.id.myAssertionTv);
        areaText = (TextView) findViewById(R.id.myArea);
        yearText = (TextView) findViewById(R.id.myYear);
        gradeText = (TextView) findViewById(R.id.myItemDetailGrade);

        itemImage = (ImageView) findViewById(R.id.myItemImage);

        relateLineView = (XHorizontalLineView2) findViewById(R.id.myXImageViewLink);
        relateLineView.setFocusListener(new GridFocusListener(this, (byte) 0));
        relateLineView.setSelectListener(new ListFocusListener(this, (byte) 0));
        relateLineView.setKeyListener(new HorizontalLineKeyListener(this, (byte) 0));

        focusImageHelper = new FocusMover(ActivityItemDetailList.this, detailLayout);
        focusImageHelper.setImageDrawable(getResources().getDrawable(R.drawable.home_page_focus_small_img));
        focusImageHelper.setMoveListener(new EmptyCallbackListener(this, (byte) 0));

        directorsScroll = (HorizontalScrollView) findViewById(R.id.directorsHorizontalScroll);
        directorsScroll.setFocusable(false);
        directorsLayout = (LinearLayout) findViewById(R.id.myDirectorsLayout);

        sourceSpinner = (CustomerSpinner) findViewById(R.id.myCustomerSpinner);
        sourceSpinner.setOnKeyListener(new DetailKeyListener(this, (byte) 0));
        sourceSpinner.setOnFocusChangeListener(new FocusChangeListener(this, (byte) 0));

        collectButton = (Button) findViewById(R.id.myBtnCollect);
        collectButton.setOnClickListener(this);
        collectButton.setPadding(10, 1, 0, 1);
        collectButton.setOnKeyListener(new DetailKeyListener(this, (byte) 0));
        collectButton.setOnFocusChangeListener(new FocusChangeListener(this, (byte) 0));
        upButton = (Button) findViewById(R.id.myBtnUp);
        // The Boolean tags start false because onClick unboxes them; a missing tag would throw
        // NullPointerException on the first click.
        upButton.setTag(false);
        upButton.setOnClickListener(this);
        upButton.setPadding(20, 1, 0, 1);
        upButton.setOnKeyListener(new DetailKeyListener(this, (byte) 0));
        upButton.setOnFocusChangeListener(new FocusChangeListener(this, (byte) 0));
        downButton = (Button) findViewById(R.id.myBtnDown);
        downButton.setOnClickListener(this);
        downButton.setTag(false);
        downButton.setPadding(20, 1, 0, 1);
        downButton.setOnKeyListener(new DetailKeyListener(this, (byte) 0));
        downButton.setOnFocusChangeListener(new FocusChangeListener(this, (byte) 0));
        mediaList = (XListView) findViewById(R.id.MediaList);
        mediaList.setOnItemSelectedListener(this);
        mediaList.setOnItemClickListener(this);
        mediaList.setOnKeyListener(new ListKeyListener(this, (byte) 0));

        upArrow = (ImageView) findViewById(R.id.item_detail_list_up_arrow_img);
        downArrow = (ImageView) findViewById(R.id.item_detail_list_down_arrow_img);
        titleText = (TextView) findViewById(R.id.myTitle);
        // media and mediaItems start empty here, so the detail reply fills a fresh object.
        media = new MediaDetail();
        mediaItems.clear();
        String url = AppUtils.resolveUrl(this.dataLink);
        String tip = "正在获取影片信息...";
        showTitledMessage(url, tip);
    }

    CustomerSpinner sourceSpinner;
    String currentSource;
    String dataLink;
    private String mediaId = null;

    /**
     * Writes the collection file only when historyDirty was set by a collection or history change.
     */
    @Override
    protected void onPause()
    {
        super.onPause();

        if (historyDirty)
        {
            CollectionManager.saveToFile(null);
        }
    }

    @Override
    protected void onResume()
    {
        super.onResume();
        if (skipRefresh)
        {
            skipRefresh = false;

            return ;
        }

        if (PlayState.player != null && mediaId != null)
        {
            if (!PlayState.player.getMediaId().equals(mediaId))
            {
                Log.e("ActivityItemDetailList", "onResume--->media detail list, media is changed,do not refresh again");
                return ;
            }
        }

        if (sourceMap.size() <= 0)
        {
            return ;
        }

        // Any failure here is swallowed, such as a source name missing from sourceMap or an index
        // outside its Category, and the list stays as it was.
        try
        {
            String resumeSource = PlayState.currentUrl;
            currentEpisode = (Episode) ((Category) sourceMap.get(resumeSource)).items.get(PlayState.currentIndex);
            currentSource = resumeSource;

            if (media.getResource() != null)
            {
                assertionText.setText(formatCopyright(media.getResource(), currentEpisode.getPlayUrl()));
            }

            for (int i = 0; i < sourceList.size(); i++)
            {
                if (((HashMap<String, Object>) sourceList.get(i)).get("text").equals(currentSource))
                {
                    sourceSpinner.setItems(sourceList, i);
                    break;
                }
            }

            // mediaList and mediaItems are cleared together to keep them parallel; an empty
            // Category leaves the old rows in place.
            int size = ((Category) sourceMap.get(currentSource)).items.size();
            if (size > 0)
            {
                mediaList.clear();
                mediaItems.clear();
                List list = ((Category) sourceMap.get(currentSource)).items;
                for (int i = 0; i < size; i++)
                {
                    Episode episode = (Episode) list.get(i);

                    mediaItems.add(episode);
                    mediaList.addItem(episode.getTitle(), null);
                }
            }
        }
        catch (Exception e)
        {
        }
        // This block runs even when the rebuild failed. It selects the row at
        // PlayState.currentIndex and writes the played episode to history again. When
        // PlayState.ready, which was set to collected at launch, now differs from collected,
        // toggleCollect flips the state so both agree.
        try
        {
            mediaList.requestFocus();
            mediaList.setSelectionFromTop(PlayState.currentIndex, listTopOffset);
            highlightView(mediaList.getSelectedView());
            saveToHistory((Episode) (((Category) sourceMap.get(PlayState.currentUrl)).items.get(PlayState.currentIndex)));
            if (collected != PlayState.ready)
            {
                Log.e("ActivityItemDetailList", "onResume---> mIsCollected " + collected);
                toggleCollect();
            }
        }
        catch (Exception e)
        {

        }

    }

    @Override
    public void onItemSelected(AdapterView parent, View view, int position, long id)
    {
        if (position >= 0 && position < mediaItems.size())
        {
            Episode epsod = (Episode) mediaItems.get(position);
            if (this.media.getResource() != null)
            {
                assertionText.setText(this.formatCopyright(this.media.getResource(), epsod.getPlayUrl()));
            }
            if (parent.hasFocus())
            {
                highlightView(view);
            }
        }
        if (5 > position + 1)
        {
            upArrow.setVisibility(View.INVISIBLE);
        }
        else
        {
            upArrow.setVisibility(View.VISIBLE);
        }

        if (mediaList.getCount() - 4 <= position + 1)
        {
            downArrow.setVisibility(View.INVISIBLE);
        }
        else
        {
            downArrow.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Acts only once the detail layout is visible. If the clicked row has the same index as
     * currentEpisode inside currentEpisode's own source Category, the stored play location is
     * copied onto the clicked episode, or 0 when it does not parse. A null URL, or one shorter
     * than 5 characters, shows an error and launches nothing.
     */
    @Override
    public void onItemClick(AdapterView parent, View view, int position, long id)
    {
        if (detailLayout.getVisibility() == View.VISIBLE)
        {
            Episode episode = (Episode) mediaItems.get(position);

            if (currentEpisode != null)
            {
                String resource = currentEpisode.getResource();
                Episode resourceEpisode = currentEpisode;
                String select = null;
                select = resourceEpisode.getResource();
                Category category = (Category) sourceMap.get(select);
                List itemsTmp = category.items;

                int recordIndex = -1;
                for (int i = 0; i < itemsTmp.size(); i++)
                {
                    Episode subepisodeTmp = (Episode) itemsTmp.get(i);
                    if (subepisodeTmp.getId().equals(resourceEpisode.getId()))
                    {
                        recordIndex = i;
                        break;
                    }
                }
                Log.e("ActivityItemDetailList", "playMedia-->step1,recordIndex " + recordIndex
                        + "  index" + position);
                // recordIndex stays −1 when the episode's id is not found in its Category, and
                // then no location is copied.
                if (recordIndex >= 0)
                {
                    if (position == recordIndex)
                    {
                        int locate = 0;
                        try
                        {
                            locate = Integer.parseInt(currentEpisode.getPlayLocate());
                        }
                        catch (Exception e)
                        {
                            locate = 0;
                        }
                        episode.setPlayLocate(locate);

                        Log.e("ActivityItemDetailList", "playMedia---> step4.5,resource playLocate: "
                                + episode.getPlayLocate());
                    }

                }
            }
            if (episode == null)
            {
                Log.e("ActivityItemDetailList", "error index[" + position + "]");

            }
            else
            {
                String url = episode.getPlayUrl();
                Log.d("ActivityItemDetailList", "playUrl[" + url + "]" );

                if (url == null || url.length() < 5)
                {
                    showError("播放地址错误 [" + url + "]");
                    return;
                }
                saveToHistory(episode);

                // onResume reads these static fields back: player's media id is compared with
                // mediaId, currentUrl is the sourceMap key, currentIndex is the row, and ready is
                // compared with collected.
                PlayState.player = media;
                PlayState.cache = sourceMap;
                PlayState.currentUrl = currentSource;
                PlayState.currentIndex = position;
                PlayState.currentTitle = AppUtils.getMediaTitle(media.getMediaId());
                PlayState.playlist = sourceList;
                PlayState.ready = collected;
                PlayState.loading = false;

                // 启动新的activity
                ActivityLauncher.startApp(ActivityItemDetailList.this, "com.uniview.media.player", url);
                overridePendingTransition(R.anim.activity_right_in, -1);
            }
        }
    }

    @Override
    public void onNothingSelected(AdapterView parent)
    {

    }
}
