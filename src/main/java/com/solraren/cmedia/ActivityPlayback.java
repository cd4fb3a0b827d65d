/*
 * Plays the episodes held in the static PlayState in an MkVideoView, driven by remote keys, a seek
 * overlay, a control menu and a volume popup. onCreate binds SearchUrlClient and, only if that
 * succeeds, wires the views and calls startPlayback. startPlayback derives a resume position,
 * builds mSource and starts a VideoLoaderThread; episode, quality and source changes repeat that
 * stop, set mSource, start-loader sequence. showResumePrompt and onSeekComplete read shared fields
 * such as mPosition and mIsFirstSeek, which the static helpers also reset. exitPlayback writes the
 * position into the cached episode, may sync collection and history, tears down the UI and
 * finishes.
 */
package com.solraren.cmedia;

import android.app.Activity;
import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.solraren.common.AccountHelper;
import com.solraren.common.ActivityManager2;
import com.solraren.common.AppSettings;
import com.solraren.common.AppUtils;
import com.solraren.common.Category;
import com.solraren.common.CollectionManager;
import com.solraren.common.CommAlertDialog;
import com.solraren.common.CustomToast;
import com.solraren.common.HistoryManager;
import com.solraren.common.MkVideoView;
import com.solraren.common.VolumeView;
import com.solraren.common.VolumeViewListener;
import com.solraren.isearchurlservice.SearchUrlClient;
import com.solraren.model.Episode;
import com.solraren.model.MediaItem;
import com.solraren.model.PlayState;
import com.solraren.model.PlayUrl;
import com.solraren.server.AppState;
import com.solraren.server.ClientSocket;
import com.solraren.server.TcpServer;
import com.solraren.tv.R;

import java.util.List;

import org.json.JSONObject;

/**
 * Implements the seek, click, menu and volume listener interfaces so the player view, menus and
 * popup it creates can call back into this activity.
 */
public class ActivityPlayback extends Activity implements MediaPlayer.OnSeekCompleteListener, View.OnClickListener,
        PlayerMenuListener, VolumeViewListener {

    static {
        // Runs once when the class is loaded, before any instance exists.
        AppUtils.init();
    }

    /**
     * Volume popup size and position; showAtLocation gets Gravity.NO_GRAVITY, so POPUP_X and
     * POPUP_Y are offsets from the window's top-left corner.
     */
    final int POPUP_WIDTH = 200;
    final int POPUP_HEIGHT = 200;
    final int POPUP_X = 540;
    final int POPUP_Y = 260;

    private final String TAG = ActivityPlayback.class.getSimpleName();

    /**
     * Set by startPlayback and cleared by exitPlayback and deactivate.
     */
    boolean mIsActive = true;
    /**
     * Handed to AppState, the seek overlay and mHelper as the target for their messages; onDestroy
     * sets it to null as one of its last steps.
     */
    Handler mHandler = new PlaybackHandler(this);

    /**
     * The later codes are offsets from MSG_LOAD_STREAM, e.g. MSG_PLAY_TICK is 0x11002 + 2 =
     * 0x11004 and MSG_FEEDBACK_RESULT is 0x11009, so no two codes here are equal.
     */
    private final int MSG_LOAD_INFO = 0x11001;
    private final int MSG_LOAD_STREAM = 0x11002;
    private final int MSG_PLAY_TICK = MSG_LOAD_STREAM + 2;
    private final int MSG_SEEK_DIRECT = MSG_LOAD_STREAM + 3;
    private final int MSG_PLAY_TIMEOUT = MSG_LOAD_STREAM + 4;
    private final int MSG_LOAD_PICTURE = MSG_LOAD_STREAM + 5;
    private final int MSG_CONTINUE_PROMPT = MSG_LOAD_STREAM + 6;
    private final int MSG_FEEDBACK_RESULT = MSG_LOAD_STREAM + 7;

    MkVideoView mVideoView = null;
    MediaPlayer mPlayer = null;

    /**
     * True after the centre key pauses, false after it resumes or a seek completes; BACK on the
     * seek overlay uses it to pick the status icon.
     */
    boolean mIsPaused = false;
    private ImageView mIvStatus = null;
    private TextView mTvPosition = null;
    /**
     * Loading indicator: shown before every stream load and hidden in showResumePrompt once
     * playback starts; while it shows, the centre key does not toggle pause.
     */
    LinearLayout waitLayout = null;
    LinearLayout errorLayout = null;
    /**
     * Stays null when binding fails; otherwise it is passed to the control menu in handleMenuKey.
     */
    SearchUrlClient urlService = null;

    /**
     * Media id of the last failure report that carried a play URL; reportPlayResult sends no
     * further failure report for the same id.
     */
    private String lastFeedbackMediaId = "";

    private PlayerControlMenu keyPanel = null;
    PlaybackSeekMenu overlay;
    private PopupWindow pw = null;

    /**
     * Holds the screen mode read from AppSettings, which onScreenModeSelected passes to
     * setScreenMode; brightnessLevel holds the video definition. The initial 0 and 4 last only
     * until onCreate reads the settings.
     */
    int volumeLevel = 0;
    int brightnessLevel = 4;
    /**
     * Episode list of the Category cached in PlayState under PlayState.currentUrl, indexed by
     * PlayState.currentIndex.
     */
    List episodes;
    /**
     * Replaced by a new PlayUrl before every VideoLoaderThread start; its url and isMultiSegment
     * are read after the load.
     */
    PlayUrl mSource = null;

    int mCurrentIndex = 0;
    /**
     * Resume point in milliseconds: startPlayback multiplies the stored seconds by 1000, quality
     * and source switches keep the current position, and episode switches reset it to 0.
     */
    int mPosition = 0;
    boolean mIsSeeking = false;
    /**
     * Starts true; showResumePrompt, clearFirstSeek and the quality, episode and source switches
     * clear it, which keeps the resume dialog from appearing after a switch.
     */
    boolean mIsFirstSeek = true;

    /**
     * Read from the "feedBack" extra of the launching or the new intent; reportPlayResult sends
     * nothing unless it is true.
     */
    private boolean bIsFeedBack = false;

    private String lastMediaId = null;

    String mPlayingMediaId = null;
    /**
     * 当前是否为用户收藏上的
     */
    private boolean mIsCollectedMedia = false;
    /**
     * Resume dialog created by showResumePrompt; exitPlayback dismisses it only while it is
     * showing.
     */
    CommAlertDialog continueBox = null;

    /**
     * Runs the cover download and the feedback requests, posting their results to mHandler under
     * MSG_LOAD_PICTURE and MSG_FEEDBACK_RESULT; cancelled on exit and on destroy.
     */
    private AccountHelper mHelper = new AccountHelper();

    /**
     * Copied from PlayState.loading when playback starts; gates the history resume lookup and the
     * collection and history saving on exit.
     */
    private boolean canSeekDirectly = false;
    private Intent mInitIntent = null;

    @Override
    public void onClick(View v) {

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Registered before super.onCreate; onDestroy calls finishActivity to pair it.
        ActivityManager2.pushActivity(this);
        super.onCreate(savedInstanceState);

        setContentView(R.layout.media_playback);

        urlService = new SearchUrlClient(this);
        // If binding fails the whole else branch is skipped, so no views are looked up and nothing
        // plays.
        boolean bBindur = urlService.bindService();
        if (!bBindur) {
            urlService = null;
            Log.e(TAG, "bind service failed,reboot the TV box");
        } else {
            mInitIntent = getIntent();
            bIsFeedBack = mInitIntent.getBooleanExtra("feedBack", false);

            // onScreenModeSelected and onQualitySelected later overwrite and persist these two
            // values.
            volumeLevel = AppSettings.getVideoScreenMode();
            brightnessLevel = AppSettings.getVideoDefinition();

            {
                waitLayout = (LinearLayout) findViewById(R.id.mediaWaitLL);
                errorLayout = (LinearLayout) findViewById(R.id.media_palyback_error_layout);
                mIvStatus = (ImageView) findViewById(R.id.pauseStatusImg);
                mTvPosition = (TextView) findViewById(R.id.toseekPositionText);
            }
            {
                VolumeView view = new VolumeView(this);
                view.setVolumeListener(this);
                // The true argument makes the popup focusable, so it receives key events while
                // shown; onVolumeViewHide dismisses it.
                pw = new PopupWindow(view, POPUP_WIDTH, POPUP_HEIGHT, true);
            }

            {

                mVideoView = (MkVideoView) findViewById(R.id.playVidioView);

                // Separate listener instances for errors and for the prepared event, both bound to
                // this activity.
                mVideoView.setOnErrorListener(new PlaybackPlayerListener(this));
                mVideoView.setOnPreparedListener(new PlaybackPlayerListener(this));

                // Runs last because it needs mVideoView, waitLayout and the handler set up above.
                startPlayback();
            }
        }
    }

    @Override
    protected void onDestroy() {
        // Pending messages are dropped first; AppState's handler is cleared only if it is still
        // this one, leaving any handler registered since then in place.
        mHandler.removeCallbacksAndMessages(null);
        if (mHandler.equals(AppState.getInstance().getHandler())) {
            AppState.getInstance().setHandler(null);
        }
        if (mHelper.isAlive()) {
            mHelper.cancel();
        }
        // Nulled only after the AppState check, which still needs the reference.
        mHandler = null;
        if (null != mVideoView) {
            mVideoView.stopPlayback();
        }

        if (null != urlService) {
            urlService.unbindService();
        }
        urlService = null;

        super.onDestroy();

        ActivityManager2.finishActivity(this);
    }

    /**
     * Returns true, consuming the key, except where keyPanel.handleKey decides. Volume keys open
     * the popup; BACK closes the seek overlay, then the key panel, and only then exits; the centre
     * key toggles pause when neither panel shows; other keys reach default.
     */
    @Override
    public boolean onKeyDown(final int keyCode, KeyEvent event) {
        boolean result = true;

        switch (keyCode) {
            case KeyEvent.KEYCODE_VOLUME_DOWN:
            case KeyEvent.KEYCODE_VOLUME_UP: {
                // 声音调节
                pw.showAtLocation(mVideoView, Gravity.NO_GRAVITY, POPUP_X, POPUP_Y);
                // The first press is also forwarded to the popup's view instead of only opening
                // it.
                pw.getContentView().dispatchKeyEvent(event);
            }
                break;

            case KeyEvent.KEYCODE_BACK: {
                // The seek overlay is closed first; the status icon returns to pause (0) if
                // paused, otherwise it is hidden (-1).
                if (isOverlayShowing()) {
                    overlay.hide();

                    // 显示播放或者暂停
                    if (mIsPaused) {
                        updateStatusIcon(0);
                    } else {
                        updateStatusIcon(-1);
                    }

                    break;
                } else if (isKeyPanelShowing()) {

                    hideKeyPanel();

                    break;
                }

                // Clients are told before exitPlayback tears the activity down.
                broadcastPlayState();

                exitPlayback();

            }
                break;

            case KeyEvent.KEYCODE_DPAD_CENTER: {

                // With neither panel shown the key is consumed here, and ignored while the stream
                // is still loading.
                if (!isKeyPanelShowing() && !isOverlayShowing()) {
                    if (waitLayout.getVisibility() != View.VISIBLE) {
                        if (mVideoView.isPlaying()) {
                            mVideoView.pause();

                            mIsPaused = true;
                            updateStatusIcon(0);
                        } else {
                            mVideoView.start();

                            mIsPaused = false;
                            updateStatusIcon(-1);
                        }
                    }
                    break;
                }

            }
            // 控制面板或进度面板显示时，交由下面处理
            default: {
                // Without the key panel, UP and MENU open it via handleMenuKey, while seek and
                // media keys first show the seek overlay and later go to overlay.handleKey. With
                // it, BACK and MENU close it and other keys go to keyPanel.handleKey, whose result
                // is returned.
                if (!isKeyPanelShowing()) {
                    if (keyCode == KeyEvent.KEYCODE_DPAD_UP || keyCode == KeyEvent.KEYCODE_MENU) {
                        handleMenuKey(keyCode);
                    } else if (keyCode == KeyEvent.KEYCODE_BACK) {
                        broadcastPlayState();
                        exitPlayback();
                    } else {
                        if (!isKeyPanelShowing()) {
                            if (keyCode == KeyEvent.KEYCODE_DPAD_LEFT || keyCode == KeyEvent.KEYCODE_MEDIA_REWIND
                                    || keyCode == KeyEvent.KEYCODE_MEDIA_FAST_FORWARD
                                    || keyCode == KeyEvent.KEYCODE_DPAD_RIGHT || keyCode == KeyEvent.KEYCODE_ENTER
                                    || keyCode == KeyEvent.KEYCODE_DPAD_CENTER
                                    || keyCode == KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE
                                    || keyCode == KeyEvent.KEYCODE_DPAD_DOWN) {
                                if (null != overlay) {
                                    if (!isOverlayShowing()) {
                                        overlay.show();
                                    } else {
                                        overlay.handleKey(keyCode);
                                    }
                                }
                            }
                        } else {
                            result = super.onKeyDown(keyCode, event);
                        }
                    }
                } else {
                    if (keyCode == KeyEvent.KEYCODE_BACK || keyCode == KeyEvent.KEYCODE_MENU) {
                        hideKeyPanel();
                    } else {
                        result = keyPanel.handleKey(keyCode, event);
                    }
                }
            }
        }

        return result;
    }

    @Override
    protected void onNewIntent(Intent intent) {

        super.onNewIntent(intent);

        // If the newly chosen cached episode has the same id as mPlayingMediaId, a toast is shown
        // and the current stream keeps playing.
        if (null != PlayState.cache) {
            if (((Episode) ((Category) PlayState
                    .cache
                    .get(PlayState.currentUrl))
                    .items.get(PlayState.currentIndex))
                    .getId()
                    .equals(mPlayingMediaId)) {
                CustomToast.makeInformationToast(this, getString(R.string.same_media_choose), 300);

                return;
            }
        }

        // Otherwise the new request replaces the current one: the feedback flag is re-read, the
        // stream stopped, the timeout cancelled and AppState's media reset before startPlayback
        // reads PlayState again.
        bIsFeedBack = intent.getBooleanExtra("feedBack", false);
        mVideoView.stopPlayback();

        mHandler.removeMessages(MSG_PLAY_TIMEOUT);

        AppState.getInstance().resetMedia();

        startPlayback();
    }

    @Override
    public void onSeekComplete(MediaPlayer mp) {

        mIsPaused = false;

        // Without direct seeking on a multi-segment source, playback restarts and MSG_SEEK_DIRECT
        // follows 100 ms later, any earlier one removed so only one is pending; otherwise
        // showResumePrompt starts playback.
        if (!AppUtils.canSeekDirect() && mSource.isMultiSegment()) {
            mVideoView.start();

            mIsSeeking = true;
            mHandler.removeMessages(MSG_SEEK_DIRECT);
            mHandler.sendEmptyMessageDelayed(MSG_SEEK_DIRECT, 100);
            Log.e(TAG, "onSeekComplete--->isSeekDirect false");
        } else {
            Log.e(TAG, "onSeekComplete----> start directly.....");
            showResumePrompt();
        }

    }

    @Override
    public void onVolumeViewHide(View v) {
        pw.dismiss();
    }

    @Override
    public final boolean onVolumeViewKey(int keyCode, KeyEvent event) {
        return true;
    }

    /**
     * Persists the definition, then reloads the current stream at the same point without the
     * resume dialog.
     */
    @Override
    public final void onQualitySelected(int level) {

        this.brightnessLevel = level;

        AppSettings.setVideoDefinition(this, this.brightnessLevel);

        mHandler.removeMessages(MSG_PLAY_TIMEOUT);

        hideKeyPanel();
        waitLayout.setVisibility(LinearLayout.VISIBLE);

        mIsFirstSeek = false;
        // Read before stopPlayback, after which the current position is no longer available.
        mPosition = mVideoView.getCurrentPosition();
        mHandler.sendEmptyMessage(2001);
        mVideoView.stopPlayback();

        new VideoLoaderThread(this).start();
    }

    /**
     * Persists and applies the mode at once without reloading the stream; the view is left alone
     * while mVideoView is null.
     */
    @Override
    public final void onScreenModeSelected(int mode) {
        volumeLevel = mode;

        AppSettings.setVideoScreenMode(this, volumeLevel);

        if (mVideoView != null) {
            mVideoView.setScreenMode(volumeLevel);
        }
    }

    /**
     * Picking the episode already playing only shows a toast. Otherwise the stream stops,
     * PlayState.currentIndex and mSource move to the chosen episode, and playback starts from 0
     * without the resume dialog.
     */
    @Override
    public final void onEpisodeSelected(int index) {
        Log.e(TAG, "onEpisodeSelected--> tarindex: " + PlayState.currentIndex + " episode" + index);
        if (PlayState.currentIndex == index && mVideoView.isPlaying()) {
            CustomToast.makeInformationToast(this, getString(R.string.same_media_choose), 300);
            return;
        }

        mHandler.removeMessages(MSG_PLAY_TIMEOUT);
        mHandler.sendEmptyMessage(2001);
        hideKeyPanel();
        waitLayout.setVisibility(LinearLayout.VISIBLE);

        mIsFirstSeek = false;
        mVideoView.stopPlayback();

        PlayState.currentIndex = index;
        mPosition = 0;
        mSource = new PlayUrl(((Episode) episodes.get(index)).getPlayUrl());
        new VideoLoaderThread(this).start();
    }

    @Override
    public final void onResourceSelected(String url) {

        // Only a different source triggers a reload; the position is kept, captured before
        // stopPlayback.
        if (!PlayState.currentUrl.equals(url)) {
            mHandler.sendEmptyMessage(2001);
            mHandler.removeMessages(MSG_PLAY_TIMEOUT);
            hideKeyPanel();
            waitLayout.setVisibility(LinearLayout.VISIBLE);

            mPosition = mVideoView.getCurrentPosition();
            mVideoView.stopPlayback();

            PlayState.currentUrl = url;
            episodes = ((Category) PlayState.cache.get(PlayState.currentUrl)).items;

            // The episode index carries over when the new list is long enough; e.g. index 12 on a
            // 10-item list falls back to 0.
            if (PlayState.currentIndex > (episodes.size() - 1)) {
                PlayState.currentIndex = 0;
            }

            mIsFirstSeek = false;

            mSource = new PlayUrl(((Episode) episodes.get(PlayState.currentIndex)).getPlayUrl());
            new VideoLoaderThread(this).start();
        }
    }

    @Override
    public final void onFlagChanged(boolean flag) {
        // exitPlayback compares this value with mIsCollectedMedia to decide whether to add or
        // remove a collection record.
        PlayState.ready = flag;

    }

    /**
     * Called from onCreate and onNewIntent with PlayState already filled in; the two menus are
     * created once and reused on later calls.
     */
    private void startPlayback() {
        canSeekDirectly = PlayState.loading;

        AppState.getInstance().setHandler(mHandler);
        mIsActive = true;

        AppUtils.loadConfig(this);
        mIsCollectedMedia = PlayState.ready;

        if (null == keyPanel) {
            keyPanel = new PlayerControlMenu(this, mVideoView, PlayState.ready);
            keyPanel.setListener(this);
        }

        if (null == overlay) {
            overlay = new PlaybackSeekMenu(this, mVideoView, PlayState.cover, mHandler);
        }

        // 没有封面图时，异步下载
        if (null == PlayState.cover) {
            String picurl = PlayState.player.getPicUrl();
            if (picurl != null && picurl.length() > 0) {
                // Any earlier request is cancelled first; the picture comes back as
                // MSG_LOAD_PICTURE.
                mHelper.cancel();
                mHelper.request(mHandler, picurl, MSG_LOAD_PICTURE, 2);
            }
        }

        episodes = ((Category) PlayState.cache.get(PlayState.currentUrl)).items;

        // 如果需要支持断点续播，还需要获取当前历史的续播点
        if (canSeekDirectly) {
            // A history entry counts only if it names the same episode as the current one; its
            // stored locate then becomes that episode's resume point, and a locate that does not
            // parse is ignored.
            Episode eposil = HistoryManager.findMediaEpisode(this, PlayState.player.getMediaId());
            if (null != eposil) {
                if (eposil
                        .getId()
                        .equals(((Episode) episodes.get(PlayState.currentIndex)).getId())) {
                    String locate = eposil.getPlayLocate();
                    if (null != locate && !locate.equals("")) {
                        try {
                            int pos = Integer.parseInt(locate);
                            ((Episode) episodes.get(PlayState.currentIndex)).setPlayLocate(pos);

                        } catch (Exception e) {

                        }
                    }
                }
            }
        }

        // A negative index becomes 0.
        PlayState.currentIndex = ((PlayState.currentIndex < 0) ? 0 : PlayState.currentIndex);

        Episode epsl = (Episode) episodes.get(PlayState.currentIndex);

        final String url = epsl.getPlayUrl();
        String locate = epsl.getPlayLocate();
        // Locate holds seconds: "95" gives 95000 ms, while "7" gives 7000, under 10000, so it
        // drops to 0; a non-number also gives 0. An empty locate leaves mPosition as it was.
        if (!locate.equals("")) {
            try {
                mPosition = Integer.parseInt(locate) * 1000;

                // 不足10秒的续播点从头播放
                if (mPosition < 10 * 1000) {
                    mPosition = 0;
                }
            } catch (Exception e) {
                mPosition = 0;
            }
        }

        // Stays visible until showResumePrompt hides it.
        waitLayout.setVisibility(LinearLayout.VISIBLE);

        mSource = new PlayUrl(url);

        new VideoLoaderThread(this).start();
    }

    /**
     * Closes the seek overlay before showing the control menu; DPAD_UP passes style 4, every other
     * key 5.
     */
    final void handleMenuKey(int keyCode) {
        overlay.hide();

        int style = 5;
        switch (keyCode) {
            case KeyEvent.KEYCODE_DPAD_UP: {
                style = 4;
            }
                break;
        }

        if (null != keyPanel) {
            keyPanel.show(urlService, style);
        }
    }

    private boolean isKeyPanelShowing() {
        return (null != keyPanel ? keyPanel.isShowing() : false);
    }

    final void hideKeyPanel() {
        if (null != keyPanel) {
            keyPanel.hide();
        }
    }

    /**
     * Codes: 0 shows the pause icon, 1 forward, 2 backward, and anything else (callers pass -1)
     * hides the icon. Forward and backward also show the seek target text; the other cases hide
     * it.
     */
    final void updateStatusIcon(int visible) {

        if (visible == 0) {
            mIvStatus.setImageResource(R.drawable.common_play_pause);
            mIvStatus.setVisibility(View.VISIBLE);
            hidePositionText();
        } else if (visible == 1) {
            mIvStatus.setImageResource(R.drawable.common_play_forward);
            mIvStatus.setVisibility(View.VISIBLE);
            updatePositionText();
        } else if (visible == 2) {
            mIvStatus.setImageResource(R.drawable.common_play_backward);
            mIvStatus.setVisibility(View.VISIBLE);
            updatePositionText();
        } else {
            mIvStatus.setVisibility(View.GONE);
            hidePositionText();
        }

    }

    final boolean isOverlayShowing() {
        return null != overlay ? overlay.isShowing() : false;
    }

    /**
     * Hides the wait layout and starts playback; message 6 is removed first.
     */
    final void showResumePrompt() {
        Log.e(TAG, "onSeekComplete -----------------------------------------");
        mHandler.removeMessages(6);

        waitLayout.setVisibility(View.GONE);
        mVideoView.start();

        // The dialog appears only for a first load with a resume point. E.g. mPosition 3725000
        // gives 3725 s: 1 hour, then 125 s leaves 2 minutes and 5 seconds; hour and minute parts
        // are left out when zero, seconds always appear.
        if (mIsFirstSeek && mPosition > 0) {
            int minute, second, hour;

            second = mPosition / 1000;
            String desc = "";
            if (second / 3600 > 0) {
                hour = second / 3600;
                desc += hour + getResources().getString(R.string.hour);
                second = second % 3600;
            }
            if (second / 60 > 0) {
                minute = second / 60;
                desc += minute + getResources().getString(R.string.minute);
                second = second % 60;
            }
            desc += second + getResources().getString(R.string.second);
            desc = getString(R.string.continue_to_watch, desc);

            continueBox = new CommAlertDialog(ActivityPlayback.this, true);
            continueBox.setMessage(desc);
            continueBox.setConfirmClickListener(new PlaybackStartClickListener(this));

            continueBox.show();
            Message msgSeek = Message.obtain();

            // 10秒后自动关闭续播提示
            msgSeek.what = MSG_CONTINUE_PROMPT;

            mHandler.sendMessageDelayed(msgSeek, 10000);
            // Both are cleared so the dialog shows at most once for this resume point.
            mIsFirstSeek = false;
            mPosition = 0;
        }
    }

    /**
     * Treats the overlay's seek target as seconds: 3725 becomes "01:02:05". Nothing changes while
     * overlay is null.
     */
    final void updatePositionText() {
        if (null != overlay) {
            int pos = overlay.getSeekTarget();
            String tipContent = String.format(
                    "%02d:%02d:%02d", pos / 3600,
                    (pos % 3600) / 60,
                    (pos % 3600) % 60);
            mTvPosition.setText(tipContent);
            if (View.VISIBLE != mTvPosition.getVisibility()) {
                mTvPosition.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * Checks visibility first so an already hidden view is not set again.
     */
    private void hidePositionText() {
        if (View.GONE != mTvPosition.getVisibility()) {
            mTvPosition.setVisibility(View.GONE);
        }
    }

    /**
     * Position and duration are saved before the stream is stopped, and pending messages are
     * dropped before the menus and dialog close and the activity finishes.
     */
    final void exitPlayback() {
        mIsActive = false;
        // AppState's handler is cleared only if it is still this one; any error here is ignored so
        // exit continues.
        try {
            if (mHandler.equals(AppState.getInstance().getHandler())) {
                Log.e(TAG, "exitFunc---> the same handler ,set handler to null");
                AppState.getInstance().setHandler(null);
            }

        } catch (Exception e) {
        }
        mHandler.removeMessages(MSG_PLAY_TIMEOUT);
        // 保存播放节目的时长至内存
        if (null != PlayState.cache) {
            ((Episode) episodes.get(PlayState.currentIndex)).setPlayLocate(mVideoView.getCurrentPosition() / 1000);
            ((Episode) episodes.get(PlayState.currentIndex)).setTimelong(mVideoView.getDuration() / 1000);
            // The position and duration just stored are in seconds (95400 ms becomes 95).
            // Collection and history are synced only when canSeekDirectly was set at start.
            if (canSeekDirectly) {
                AppUtils.loadConfig(this);
                // 更改是否收藏操作
                if (PlayState.ready != mIsCollectedMedia) {
                    Log.e(TAG, "exitFunc---> start to change collect ,isCollected " + PlayState.ready);
                    // Nothing is synced for an empty media id.
                    if (!PlayState.player.getMediaId().equals("")) {

                        // True here means it was collected at start and has been uncollected: the
                        // remote record is deleted when its record id is known, the local entry
                        // always, then the list is saved.
                        if (mIsCollectedMedia) {
                            String recordid = CollectionManager.getCollectRecordId(PlayState.player.getMediaId());
                            if (null != recordid) {
                                Log.e(TAG, "onClick---> un collect from user system by recordId: " + recordid);
                                CollectionManager.delFavor(recordid);
                            }

                            CollectionManager.removeLocalCollection(PlayState.player.getMediaId());
                            CollectionManager.saveToFile(null);
                        } else {
                            // Otherwise a new collection item is built from PlayState.player with
                            // the current episode attached, added remotely and locally, announced
                            // and saved.
                            MediaItem item = new MediaItem();
                            item.setValue("media_id", PlayState.player.getMediaId());
                            item.setValue("title", PlayState.player.getTitle());
                            item.setValue("picture", PlayState.player.getPicUrl());
                            item.setValue("data_link", AppUtils.setUrlParam(
                                    AppUtils.resolveUrl("http://media.example:8080/api/media_detail"),
                                    "mid",
                                    PlayState.player.getMediaId()));
                            String momtype = PlayState.player.getMediaType();
                            item.setValue("media_type", momtype);
                            int tagtype = MediaCategory.toCategoryCode(momtype);
                            // Category codes 4, 5, 10 and 11 select the variety template, all
                            // others the media template; the history item below uses the same
                            // rule.
                            if (tagtype == 4
                                    || tagtype == 5
                                    || tagtype == 11
                                    || tagtype == 10) {
                                item.setValue("template", "com.uniview.variety.detail");
                            } else {
                                item.setValue("template", "com.uniview.media.detail");
                            }

                            item.subItems.add((Episode) episodes.get(PlayState.currentIndex));
                            CollectionManager.addFavor(item);
                            CollectionManager.addLocalCollection(item);
                            CollectionManager.broadcastChange(this, true);
                            CollectionManager.saveToFile(null);
                        }
                    }
                }
                // 保存播放历史记录
                Episode eposil = (Episode) episodes.get(PlayState.currentIndex);

                // The history item carries the current episode with the position and duration set
                // above, and is sent to the user system, added locally, announced and saved.
                MediaItem histm = new MediaItem();

                histm.setValue("media_id", PlayState.player.getMediaId());
                histm.setValue("title", PlayState.player.getTitle());
                histm.setValue("picture", PlayState.player.getPicUrl());
                String momtype = PlayState.player.getMediaType();
                histm.setValue("media_type", momtype);
                int tagtype = MediaCategory.toCategoryCode(momtype);
                if (tagtype == 4
                        || tagtype == 5
                        || tagtype == 11
                        || tagtype == 10) {
                    histm.setValue("template", "com.uniview.variety.detail");
                } else {
                    histm.setValue("template", "com.uniview.media.detail");
                }
                histm.setValue(
                        "data_link",
                        AppUtils.setUrlParam(
                                "http://media.example:8080/api/media_detail", "mid",
                        PlayState.player.getMediaId()));

                Log.e(TAG, "saveToHistoryList---> locate: " + eposil.getPlayLocate());
                Log.e(TAG, "saveToHistoryList---> totalDuration: " + eposil.getTimelong());
                Log.e(TAG, "saveToHistoryList---> getTitle: " + eposil.getTitle());

                histm.subItems.add(eposil);
                HistoryManager.addUserSysFavor(histm, eposil);
                HistoryManager.addLocalHistory(histm);
                HistoryManager.setNotifying(this, true);
                HistoryManager.saveHistoryList(null);
            }

        }
        if (mVideoView.isPlaying()) {
            mVideoView.stopPlayback();
        }

        // All pending messages are dropped after the saves, so none queued earlier runs during
        // teardown.
        mHandler.removeCallbacksAndMessages(null);
        // 如果正在显示控制键盘，则需要关闭

        if (isKeyPanelShowing()) {
            hideKeyPanel();

        }
        if (null != continueBox) {
            if (continueBox.isShowing()) {
                continueBox.dismiss();
                continueBox = null;
            }
        }
        // 如果正在显示视频操作控制面板，则关闭

        if (isOverlayShowing()) {
            overlay.hide();
        }

        // With both menus null, isKeyPanelShowing and isOverlayShowing report false from here on.
        keyPanel = null;
        overlay = null;

        AppState.getInstance().resetMedia();

        if (mHelper.isAlive()) {
            mHelper.cancel();
        }

        finish();
        overridePendingTransition(-1, R.anim.activity_right_out);
    }

    /**
     * Sends only when feedback was requested. A failure carries the play URL the first time per
     * media id; a repeated failure for the same id returns before sending anything.
     */
    private void reportPlayResult(boolean reslt) {
        if (mHelper == null || !bIsFeedBack) {
            return;
        }

        String url = AppUtils.resolveUrl("http://media.example:8080/api/media_result");
        url = AppUtils.setUrlParam(url, "result", reslt ? "success" : "failed");
        url = AppUtils.setUrlParam(url, "mid", PlayState.player.getMediaId());

        if (!reslt && mSource != null) {
            // 同一媒体的失败只回发一次播放地址
            if (PlayState.player.getMediaId().equals(lastFeedbackMediaId)) {
                return;
            }

            url = AppUtils.setUrlParam(url,
                    "playurl",
                    mSource.url);
            lastFeedbackMediaId = PlayState.player.getMediaId();
        }

        Log.i(TAG, "feedbackMediaPlayResult---->url: " + url);
        mHelper.request(mHandler, url, MSG_FEEDBACK_RESULT, 1);
    }

    /**
     * Static, so it needs no instance. Sends {"action":21} to each connected client, re-reading
     * the list size each pass; any exception, from JSON or a client, is printed and ends the loop.
     */
    final static void broadcastPlayState() {
        try {
            // 发送到所有已连接的客户端
            if (TcpServer.getClients().size() > 0) {
                JSONObject confResponse = new JSONObject();
                confResponse.put(
                        "action",
                        21);
                String response = confResponse.toString();
                for (int i = 0; i < TcpServer.getClients().size(); i++) {
                    ClientSocket client = (ClientSocket) TcpServer.getClients().get(i);
                    client.sendMessage(response);
                }
            }
        } catch (Exception rote) {
            rote.printStackTrace();
        }
    }

    /**
     * These static helpers take the activity as an argument and change one of its fields or call
     * one of its methods on its behalf.
     */
    static void resetCurrentIndex(ActivityPlayback playback) {
        playback.mCurrentIndex = 0;
    }

    static void clearSeeking(ActivityPlayback playback) {
        playback.mIsSeeking = false;
    }

    /**
     * Bounds-checked episode switch: like onEpisodeSelected it stops the stream, moves
     * PlayState.currentIndex and mSource and restarts from 0, but it leaves mIsFirstSeek alone and
     * sends no message 2001. An out-of-range index only shows a toast.
     */
    static void playEpisode(ActivityPlayback playback, int index) {
        if (index >= 0 && index < playback.episodes.size()) {
            playback.mHandler.removeMessages(playback.MSG_PLAY_TIMEOUT);
            playback.hideKeyPanel();
            playback.waitLayout.setVisibility(View.VISIBLE);
            playback.mVideoView.stopPlayback();
            PlayState.currentIndex = index;
            playback.mPosition = 0;
            playback.mSource = new PlayUrl(((Episode) playback.episodes.get(index)).getPlayUrl());
            new VideoLoaderThread(playback).start();
        } else {
            CustomToast.makeInformationToast(playback, "\u65e0\u6548\u5267\u96c6\u4fe1\u606f\uff01", 300);
        }
    }

    /**
     * Shows the error layout, opens the control menu as the MENU key would (style 5), and sends a
     * failure report if feedback is on.
     */
    static void showPlayError(ActivityPlayback playback) {
        playback.errorLayout.setVisibility(View.VISIBLE);
        playback.handleMenuKey(KeyEvent.KEYCODE_MENU);
        playback.reportPlayResult(false);
    }

    // 向所有客户端发送当前播放信息
    static void broadcastPlayInfo(ActivityPlayback playback) {
        // Action 5 carries the episode index, source url, duration, position, key state and both
        // titles; any exception is silently dropped.
        try {
            if (TcpServer.getClients().size() > 0) {
                JSONObject info = new JSONObject();
                info.put("episode", PlayState.currentIndex);
                info.put("resource", PlayState.currentUrl);
                info.put("duration", AppState.getInstance().getMediaLength());
                info.put("position", AppState.getInstance().getMediaPosition());
                info.put("status", AppState.getInstance().getKeyState());
                info.put("title", PlayState.player.getTitle());
                info.put("sub_title", ((Episode) playback.episodes.get(PlayState.currentIndex)).getTitle());
                info.put("action", 5);
                String response = info.toString();
                for (int i = 0; i < TcpServer.getClients().size(); i++) {
                    ((ClientSocket) TcpServer.getClients().get(i)).sendMessage(response);
                }
            }
        } catch (Exception e) {
        }
    }

    static void deactivate(ActivityPlayback playback) {
        playback.mIsActive = false;
    }

    static void clearContinueBox(ActivityPlayback playback) {
        playback.continueBox = null;
    }

    static void clearFirstSeek(ActivityPlayback playback) {
        playback.mIsFirstSeek = false;
    }

    static void clearPosition(ActivityPlayback playback) {
        playback.mPosition = 0;
    }

    static void reportPlaySuccess(ActivityPlayback playback) {
        playback.reportPlayResult(true);
    }

    /**
     * The finished stream's 1 s state report stops until the next one is prepared.
     */
    static void stopCurrentPlayer(ActivityPlayback playback) {
        playback.mHandler.removeMessages(playback.MSG_PLAY_TIMEOUT);
    }

    /**
     * Drops the reference to the failed or replaced player; the view keeps and stops its own.
     */
    static void releasePlayer(ActivityPlayback playback) {
        playback.mPlayer = null;
    }

}
