/*
 * Collects up to three typed digits as a channel number, shows each as a digit image and hands the
 * number to a ChannelNumberListener after a pause. Each inputDigit call fills the next hidden
 * ImageView and restarts a commit timer on NumberInputHandler: 3000 ms after the first or second
 * digit, 500 ms after the third, or 100 ms through scheduleCommit. When the timer fires the
 * listener gets enteredNumber and reset clears everything. Which slots are filled is read from
 * view visibility, not from a counter.
 */
package com.solraren.live;

import android.app.Activity;
import android.os.Handler;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.solraren.tv.R;

public final class ChannelNumberInput {
    private Activity activity = null;
    int enteredNumber = 0;

    private LinearLayout numberContainer = null;
    private ImageView digit1View = null;
    private ImageView digit2View = null;
    private ImageView digit3View = null;

    private final int[] digitImages = {
        R.drawable.common_small_blue_num0,
        R.drawable.common_small_blue_num1,
        R.drawable.common_small_blue_num2,
        R.drawable.common_small_blue_num3,
        R.drawable.common_small_blue_num4,
        R.drawable.common_small_blue_num5,
        R.drawable.common_small_blue_num6,
        R.drawable.common_small_blue_num7,
        R.drawable.common_small_blue_num8,
        R.drawable.common_small_blue_num9
    };

    /**
     * These codes must match the cases in NumberInputHandler: 256 notifies and resets, 257 only
     * resets.
     */
    private final int MSG_COMMIT = 256;
    private final int MSG_CLEAR = 257;

    ChannelNumberListener listener = null;
    /**
     * Handler() binds to the constructing thread's Looper, so this object must be built on a
     * thread that has one, such as the UI thread.
     */
    private Handler handler = new NumberInputHandler(this);

    /**
     * The views are looked up once here, so the activity's layout must already be set.
     */
    public ChannelNumberInput(Activity activity) {
        this.activity = activity;
        enteredNumber = 0;
        numberContainer = (LinearLayout) this.activity
                .findViewById(R.id.logicNumber);
        digit1View = (ImageView) this.activity.findViewById(R.id.logicNumber1);
        digit2View = (ImageView) this.activity.findViewById(R.id.logicNumber2);
        digit3View = (ImageView) this.activity.findViewById(R.id.logicNumber3);
    }

    public final void reset() {
        handler.removeCallbacksAndMessages(null);
        numberContainer.setVisibility(View.INVISIBLE);
        digit1View.setVisibility(View.GONE);
        digit2View.setVisibility(View.GONE);
        digit3View.setVisibility(View.GONE);
        enteredNumber = 0;
    }

    public final void setListener(ChannelNumberListener listener) {
        this.listener = listener;
    }

    public final boolean inputDigit(int digit) {
        // The range check also guards the digitImages index, and a visible third slot means the
        // entry is full.
        if (digit < 0 || digit > 9 || digit3View.getVisibility() == View.VISIBLE) {
            return false;
        }

        // Digits accumulate in base 10: 0, 4, 2 gives 42 while the images show 042.
        enteredNumber = enteredNumber * 10 + digit;
        if (digit1View.getVisibility() != View.VISIBLE) {
            digit1View.setImageResource(digitImages[digit]);
            digit1View.setVisibility(View.VISIBLE);
            numberContainer.setVisibility(View.VISIBLE);

            handler.removeCallbacksAndMessages(null);
            handler.sendEmptyMessageDelayed(MSG_COMMIT, 3000);
            return false;
        }

        if (digit2View.getVisibility() != View.VISIBLE) {
            digit2View.setImageResource(digitImages[digit]);
            digit2View.setVisibility(View.VISIBLE);

            handler.removeCallbacksAndMessages(null);
            handler.sendEmptyMessageDelayed(MSG_COMMIT, 3000);
            return false;
        }

        if (digit3View.getVisibility() != View.VISIBLE) {
            digit3View.setImageResource(digitImages[digit]);
            digit3View.setVisibility(View.VISIBLE);

            handler.removeCallbacksAndMessages(null);
            handler.sendEmptyMessageDelayed(MSG_COMMIT, 500);
            return true;
        }

        return false;
    }

    public final boolean isVisible() {
        return numberContainer.getVisibility() == View.VISIBLE;
    }

    /**
     * Shortens any pending wait so a visible entry commits after 100 ms; returns true whether or
     * not an entry was showing.
     */
    public final boolean scheduleCommit() {
        if (isVisible()) {
            handler.removeCallbacksAndMessages(null);
            handler.sendEmptyMessageDelayed(MSG_COMMIT, 100);
        }
        return true;
    }
}
