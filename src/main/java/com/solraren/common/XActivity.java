package com.solraren.common;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.PixelFormat;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.solraren.cmedia.ActivitySystemError;
import com.solraren.tv.R;

/**
 * X Activity - Extension activity base.
 */
public class XActivity extends XTouchActivity {

    private FrameLayout layoutContainer;
    private LinearLayout progressBar;
    String progressMessage = null;
    boolean isProgressShown = true;
    String lastMessage = null;
    int resultCode = 0;
    String title = null;
    boolean titleEnabled = true;
    /**
     * Created on first use by ensureLoadingHelper, then dismissed and released in onDestroy.
     */
    private AccountHelper loadingHelper = null;

    private View contentView = null;

    boolean isForeground = false;

    /**
     * Message handler
     */
    public Handler uiHandler = new ActivityHandler(this);

    /**
     * Timer handler.
     */
    private Handler timerHandler = new ActivityMessageHandler(this);

    /**
     * Initialize loading helper if it is null 
     *
     */
    private void ensureLoadingHelper() {
        // only create and run loading helper when it is needed
        if (null == loadingHelper) {
            loadingHelper = new AccountHelper();
            loadingHelper.start();
        }
    } 
    
    /**
     * Shows error information.
     * 
     * @param szMsg
     *            the error information
     */
    protected void showSystemError(final String szMsg) {
        final Intent temp = new Intent();
        // The message travels under the extra key "MESSAGE", the same as in showError and
        // finishWithError.
        temp.putExtra("MESSAGE", szMsg);
        temp.setClass(this, new ActivitySystemError().getClass());
        startActivity(temp);
    }

    /**
     * Check whether key need be intercepted. Defaultly, the overridden function returns false.
     * 
     * @param key
     *            key code
     * @return true for intercepted, false for not
     */
    protected boolean isKeyIntercepted(final int key) {
        return false;
    }

    /**
     * Cancel or don't cancel long press event.
     * 
     * @return false for don't cancel.
     */
    protected boolean cancelLongPress() {
        return false;
    }

    /**
     * Highlight key response. Defaultly, the overridden function returns false.
     * 
     * @param key
     *            key code
     * @return true for response, false for not
     */
    protected boolean onKeyDownHandled(final int key) {
        return false;
    }

    /**
     * Notified when command received. Defaultly, the overridden function returns false.
     * 
     * @param id
     *            command id
     * @param command
     *            command context
     * @return true for handled, false for not
     */
    protected boolean onCommandReceived(final int id, final String command) {
        return false;
    }

    /**
     * Notified when bitmap loaded. Defaultly, the overridden function returns true.
     * 
     * @param bitmap
     *            bitmap content
     * @return true by default
     */
    protected boolean onBitmapReady(final Bitmap bitmap) {
        return true;
    }

    /**
     * Whether is allow press back key.
     * 
     * @return Allow back key
     */
    protected static boolean allowsBackKey() {
        // These three are static, so a subclass method of the same name only hides them. Calls
        // made from this class always see false.
        return false;
    }

    /**
     * Whether is keep screen on all the time.
     * 
     * @return keep screen on
     */
    protected static boolean keepsScreenOn() {
        return false;
    }

    /**
     * Whether is show status bar.
     * 
     * @return show status
     */
    protected static boolean showsStatusBar() {
        return false;
    }

    /**
     * Overrides virtual function to handle messages.
     * 
     * @param message
     *            message to be handled.
     */
    protected void handleMessage(final Message message) {

    }

    /**
     * Sets content view & initialize data.
     * 
     * @param layout
     *            view ID
     */
    protected final void setActivityContent(final int layout) {
        // Relies on setContentView(R.layout.xactivity) from onCreate having run, since the
        // container and progress bar are found in that layout.
        layoutContainer = (FrameLayout) findViewById(R.id.myXActivityLayout);
        progressBar = (LinearLayout) findViewById(R.id.myXActivityProgressBar);
        progressBar.setVisibility(View.GONE);
        this.isProgressShown = false;
        // add the content view
        LayoutInflater inflater = LayoutInflater.from(this);
        if (null == inflater) {
            Log.e("XActivity", "-----------setXActivityView error!");
        } else {
            View view = inflater.inflate(layout, null);
            if (null == view) {
                Log.e("XActivity", "-----------setXActivityView error!");
            } else {
                contentView = view;
                // Index 0 puts the content at the bottom of the FrameLayout, so the progress bar
                // and other children are drawn over it.
                layoutContainer.addView(view, 0);
            }
        }
    }

    /**
     * Returns current title.
     * 
     * @return current title
     */
    protected final String getCurrentTitle() {
        return title;
    }

    /**
     * Returns the timer message handler.
     * 
     * @return the timer message handler
     */
    protected final Handler getTimerHandler() {
        return timerHandler;
    }

    /**
     * Sets the title, and enable the title label.
     * 
     * @param szTitle
     *            the title
     */
    protected final void setTitleAndShow(final String szTitle) {
        title = szTitle;
        titleEnabled = true;
    }

    /**
     * Shows the title.
     * 
     * @param szTitle
     *            the title
     */
    protected final void showTitle(final String szTitle) {
        // Only shows anything if onCreate found the progress bar. The title text changes only when
        // szTitle is non-null and the title view exists.
        if (null != progressBar) {
            progressBar.setVisibility(View.VISIBLE);
            if (null != szTitle) {
                final TextView title = (TextView) this.findViewById(R.id.myXActivityTitle);
                if (null != title) {
                    title.setText(szTitle);
                }
            }
        }
    }

    /**
     * Shows the tip.
     * 
     * @param szMessage
     *            the message
     * @param duration
     *            the duration
     */
    public final void showTip(final String szMessage, final int duration) {
        ensureLoadingHelper();
        // Same call as showMessage, both with style 1.
        loadingHelper.request(timerHandler, szMessage, duration, 1);
    }

    protected final void hideProgress() {
        if (null != progressBar) {
            progressBar.setVisibility(View.GONE);
        }

    }

    /**
     * Shows the message.
     * 
     * @param szMessage
     *            the message
     * @param duration
     *            the duration
     */
    public final void showMessage(final String szMessage, final int duration) {
        ensureLoadingHelper();
        loadingHelper.request(timerHandler, szMessage, duration, 1);
    }

    public final void showMessageWithStyle(final String szMessage, final int duration, final int style) {
        ensureLoadingHelper();
        loadingHelper.request(timerHandler, szMessage, duration, style);
    }

    /**
     * Shows the title, then the message after 1000 ms.
     * @param szTitle the title
     * @param szMessage the message
     */
    protected final void showTitledMessage(final String szTitle, final String szMessage) {
        // Here set the default time delay 1000
        showTitledMessageFor(szTitle, szMessage, 1000);
    }

    /**
     * Shows the title, then the message after the given delay.
     * 
     * @param delaytime
     *            set the first title display time
     */

    protected final void showTitledMessageFor(final String szTitle, final String szMessage, final int delaytime) {
        ensureLoadingHelper();
        // The title is shown with duration 0. The message waits in progressMessage, and the flags
        // are set before the delayed message is posted so they are in place when it arrives.
        loadingHelper.request(timerHandler, szTitle, 0, 1);
        hideProgress();
        isProgressShown = true;
        progressMessage = szMessage;
        // the timer handler shows the pending message when this arrives
        timerHandler.sendEmptyMessageDelayed(40962, delaytime);
    }

    /**
     * X Activity main lifecycle method - create.
     * 
     * @param savedInstanceState
     *            saved data
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Window features must be requested before setContentView, which Android enforces.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        // full screen
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        getWindow().setFormat(PixelFormat.TRANSLUCENT);
        setContentView(R.layout.xactivity);
        layoutContainer = (FrameLayout) findViewById(R.id.myXActivityLayout);
        progressBar = (LinearLayout)  findViewById(R.id.myXActivityProgressBar);
        // INVISIBLE here keeps the bar's layout space, while setActivityContent uses GONE.
        progressBar.setVisibility(View.INVISIBLE);
        isProgressShown = false;
    }

    /**
     * Sets and hides the title, and disable the title label.
     * 
     * @param szTitle
     *            the title
     */
    protected final void setTitleAndHide(final String szTitle) {
        title = szTitle;
        titleEnabled = false;
    }

    /**
     * Shows the error screen with the message.
     */
    protected final void showError(final String szMessage) {
        final Intent temp = new Intent();
        temp.putExtra("MESSAGE", szMessage);
        temp.setClass(this, new ActivitySystemError().getClass());
       startActivity(temp);

    }

    /**
     * Shows the error screen with the message and finishes this activity.
     * 
     * @param szMessage
     *            the message
     */
    protected final void finishWithError(final String szMessage) {

        final Intent temp = new Intent();
        temp.putExtra("MESSAGE", szMessage);
        temp.setClass(this, new ActivitySystemError().getClass());
        startActivity(temp);

        finish();
    }

    /**
     * Hides or show the content
     * 
     * @param visible
     *            the visibility
     */
    protected final void setContentVisible(final boolean visible) {
        if (null != contentView) {
            if (visible) {
                contentView.setVisibility(View.VISIBLE);
            } else {
                contentView.setVisibility(View.INVISIBLE);
            }
        } 
    }
    
    /**
     * Records whether the screen is in front (onResume / onPause).
     * 
     * @param foreground
     *            true in onResume, false in onPause
     */
    protected final void setForegroundState(final boolean foreground) {
        isForeground = foreground;
    }

    /**
     * The reply has come (or the progress is being shown now): the pending progress message of
     * showTitledMessageFor is no longer waiting.
     */
    final void resetTitle() {
        isProgressShown = false;
    }

    /**
     * Drops the title once it has been shown as an error.
     */
    final void resetLoading() {
        title = null;
    }

    /**
     * Notified of download progress. Defaultly, the overridden function returns false.
     * 
     * @return false by default
     */
    protected static boolean reportDownloadTime() {
        return false;
    }

    /**
     * Finalize and de-allocate.
     */
    @Override
    protected void onDestroy() {
        // Queued messages are cleared before the handlers are dropped, so a delayed message, such
        // as the 40962 from showTitledMessageFor, cannot run after destroy.
        timerHandler.removeCallbacksAndMessages(null);
        timerHandler = null;
        uiHandler.removeCallbacksAndMessages(null);
        uiHandler = null;
        if (null != loadingHelper) {
            loadingHelper.cancel();
            loadingHelper.release();
            loadingHelper = null;
        }   
        // Assumes onCreate has set layoutContainer.
        layoutContainer.removeAllViews();
        layoutContainer = null;
        super.onDestroy();
    }
    /**
     * (non-Javadoc)
     * @see android.app.Activity#onPause()
     */
    @Override
    protected void onPause() {
        setForegroundState(false);
        super.onPause();
    }
    /**
     * (non-Javadoc)
     * @see android.app.Activity#onResume()
     */
    @Override
    protected void onResume() {
        setForegroundState(true);
        super.onResume();
    }
}
