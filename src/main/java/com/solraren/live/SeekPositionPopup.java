/*
 * Shows a popup in which the user sets a playback time as six HH:MM:SS digits, then seeks the
 * video to it. show(parent) takes parent as the MkVideoView, reads its position and duration,
 * loads the position into the digits array and shows the window with a 6 second auto-dismiss.
 * onKey edits the digits in place, moves focus across the six digit views and restarts that timer
 * on each key. Enter converts the digits to milliseconds, checks them against the duration and
 * seeks. If the constructor fails to build popupWindow, show does nothing.
 */
package com.solraren.live;

import android.content.Context;
import android.os.Handler;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.solraren.common.MkVideoView;
import com.solraren.tv.R;

public final class SeekPositionPopup
implements View.OnFocusChangeListener, View.OnKeyListener
{
    /**
     * The what value for the dismiss message; DismissHandler dismisses on any message, whatever
     * its value.
     */
    private static final int hideMessage = 1;
    private Context context;
    private TextView currentPositionText, totalPositionText;
    private TextView hourTens, hourUnits, minuteTens, minuteUnits, secondTens, secondUnits;
    private View contentView;
    PopupWindow popupWindow;
    private DismissHandler dismissHandler;
    private int offsetX, offsetY;
    private Handler uiHandler;
    private TextView focusedText;
    private MkVideoView videoView;
    /**
     * Position and duration captured by show; totalMs is the upper bound that Enter checks
     * against.
     */
    private int currentMs, totalMs; //milliseconds
    /**
     * Hour tens, hour units, minute tens, minute units, second tens and second units, in that
     * order; onKey edits these values and updateDigitViews copies them to the six views.
     */
    private int[] digits;
    
    /**
     * Window offset in pixels, used by show with Gravity.NO_GRAVITY, so it is measured from the
     * top-left corner.
     */
    private static final int defaultX = 390;
    private static final int defaultY = 360;
    private static final int popupWidth = 500;
    private static final int popupHeight = 170;
    /**
     * Inactivity time before DismissHandler closes the popup: 6 * 1000 = 6000 ms.
     */
    private static final int hideDelayMs = 6*1000;
    
    
    /**
     * Inflates the layout and wires the six digit views to this object's focus and key listeners.
     * If the inflater or the inflated view comes back null, it returns early and leaves
     * popupWindow null, so show returns at once.
     */
    public SeekPositionPopup(Context context, Handler uiHandler)
    {
        this.context = null;
        this.currentPositionText = this.totalPositionText = null;
        this.hourTens = this.hourUnits = null;
        this.minuteTens = this.minuteUnits = null;
        this.secondTens = this.secondUnits = null;
        this.contentView = null;
        this.popupWindow = null;
        this.dismissHandler = null;
        this.offsetX = this.offsetY = 0;
        this.uiHandler = null;
        this.focusedText = null;
        this.videoView = null;
        this.currentMs = this.totalMs = 0;
        this.digits = new int[6];
        
        this.context = context;
        this.uiHandler = uiHandler;
        offsetX = defaultX;
        offsetY = defaultY;
        
        LayoutInflater inflater = LayoutInflater.from(this.context.getApplicationContext());
        if(null == inflater) return;
        
        contentView = inflater.inflate(R.layout.live_playback_select_position, null);
        if(null == contentView) return;
        contentView.setBackgroundResource(R.drawable.live_playback_select_position_bg);
        contentView.setOnKeyListener(this);
        dismissHandler = new DismissHandler(this);
        
        currentPositionText = (TextView) contentView.findViewById(R.id.CurrentPosition);
        totalPositionText = (TextView) contentView.findViewById(R.id.TotalPosition);
        
        hourTens = (TextView) contentView.findViewById(R.id.HourText1);
        hourTens.setFocusable(true);
        hourTens.setOnFocusChangeListener(this);
        hourTens.setOnKeyListener(this);
        hourUnits = (TextView) contentView.findViewById(R.id.HourText2);
        hourUnits.setFocusable(true);
        hourUnits.setOnFocusChangeListener(this);
        hourUnits.setOnKeyListener(this);
        // hourUnits gets the first focus here, and show gives it focus again on every call.
        hourUnits.requestFocus();
        focusedText = hourUnits;
        minuteTens = (TextView) contentView.findViewById(R.id.MinuteText1);
        minuteTens.setFocusable(true);
        minuteTens.setOnFocusChangeListener(this);
        minuteTens.setOnKeyListener(this);
        minuteUnits = (TextView) contentView.findViewById(R.id.MinuteText2);
        minuteUnits.setFocusable(true);
        minuteUnits.setOnFocusChangeListener(this);
        minuteUnits.setOnKeyListener(this);
        secondTens = (TextView) contentView.findViewById(R.id.SecondText1);
        secondTens.setFocusable(true);
        secondTens.setOnFocusChangeListener(this);
        secondTens.setOnKeyListener(this);
        secondUnits = (TextView) contentView.findViewById(R.id.SecondText2);
        secondUnits.setFocusable(true);
        secondUnits.setOnFocusChangeListener(this);
        secondUnits.setOnKeyListener(this);
        
        popupWindow = new PopupWindow(contentView, popupWidth, popupHeight);
        if(null == popupWindow) return;
        // A focusable popup receives key events, which is how digit and arrow keys reach onKey.
        popupWindow.setFocusable(true);
    }
    
    
    /**
     * Splits a time into six digits using whole seconds only. For example, 3,723,456 ms gives 3723
     * s: units of seconds 3, tens (3 - 3) / 10 = 0, minutes 62 % 60 = 2, so 0 and 2, and hours 1,
     * so 0 and 1, which reads 01:02:03.
     */
    private int[] digitsFromMillis(int millis)
    {
        int[] result = new int[6];
        int seconds = millis / 1000;
        result[5] = seconds % 10;
        result[4] = ((seconds % 60) - result[5]) / 10;
        result[3] = seconds / 60 % 10;
        result[2] = (seconds / 60 % 60 - result[3]) / 10;
        result[1] = seconds / 3600 % 10;
        result[0] = (seconds / 3600 % 100 - result[1]) / 10;
        // Hour tens are kept within the 0–2 range that editing allows, so 35 hours shows as 05.
        if(result[0] > 2) result[0] = 0;
        return result;
    }
    /**
     * Formats a time as HH:MM:SS using the same six digits, so 3,723,456 ms gives "01:02:03".
     */
    private String formatTime(int millis)
    {
        int[] digits = digitsFromMillis(millis);
        StringBuilder sb = new StringBuilder();
        sb.append(Integer.toString(digits[0])).append(Integer.toString(digits[1]))
            .append(":")
            .append(Integer.toString(digits[2])).append(Integer.toString(digits[3]))
            .append(":")
            .append(Integer.toString(digits[4])).append(Integer.toString(digits[5]));
        return sb.toString();
    }
    private void updateDigitViews()
    {
        hourTens.setText(Integer.toString(digits[0]));
        hourUnits.setText(Integer.toString(digits[1]));
        minuteTens.setText(Integer.toString(digits[2]));
        minuteUnits.setText(Integer.toString(digits[3]));
        secondTens.setText(Integer.toString(digits[4]));
        secondUnits.setText(Integer.toString(digits[5]));
    }
    
    
    /**
     * Acts only when the window exists and is showing; otherwise it leaves everything as is.
     */
    public final void dismiss()
    {
        if(null != popupWindow && popupWindow.isShowing())
        {
            focusedText = null;
            popupWindow.dismiss();
        }
    }
    /**
     * Casts parent to MkVideoView, so any other View type throws ClassCastException. When the
     * popup is already showing, the window stays where it is and only the timer restarts, but the
     * digits and both labels are still reloaded from the current position.
     */
    public final void show(View parent)
    {
        videoView = (MkVideoView)parent;
        
        if(null == popupWindow) return;
        hourUnits.requestFocus();
        focusedText = hourUnits;
        currentMs = totalMs = 0;
        // Without a video view, both times stay 0 and Enter can never seek.
        if(null != videoView)
        {
            currentMs = videoView.getCurrentPosition();
            totalMs = videoView.getDuration();
        }
        
        currentPositionText.setText(formatTime(currentMs));
        totalPositionText.setText(formatTime(totalMs));
        digits = digitsFromMillis(currentMs);
        updateDigitViews();
        
        contentView.setFocusable(true);
        if(popupWindow.isShowing())
        {
            dismissHandler.removeMessages(hideMessage);
            dismissHandler.sendEmptyMessageDelayed(hideMessage, hideDelayMs);
        }
        else
        {
            popupWindow.showAtLocation(parent, Gravity.NO_GRAVITY, offsetX, offsetY);
            dismissHandler.removeMessages(hideMessage);
            dismissHandler.sendEmptyMessageDelayed(hideMessage, hideDelayMs);
        }
    }
    
    /**
     * Records which digit view gained focus; focus on any other view and focus loss are ignored.
     */
    public final void onFocusChange(View target, boolean hasFocus)
    {
        if(!hasFocus) return;
        if(target != hourTens && target != hourUnits
           && target != minuteTens && target != minuteUnits
           && target != secondTens && target != secondUnits) return;
        
        focusedText = (TextView)target;
    }
    
    /**
     * Restarts the 6 second dismiss timer before anything else, so key-up events and keys it
     * passes on also keep the popup open. Only key-down events are handled. Digit, up/down and
     * edge left/right keys act only on the six digit views; Enter, center, back and volume keys
     * are handled for any target.
     */
    public final boolean onKey(View target, int keyCode, KeyEvent event)
    {
        boolean retvalue = true;
        dismissHandler.removeMessages(hideMessage);
        dismissHandler.sendEmptyMessageDelayed(hideMessage, hideDelayMs);
        
        if(event.getAction() != KeyEvent.ACTION_DOWN) return false;
        
        if(target == hourTens || target == hourUnits
           || target == minuteTens || target == minuteUnits
           || target == secondTens || target == secondUnits)
        {
        // A digit key writes its value into the focused field and moves focus one field to the
        // right. A digit outside the field's range is still consumed but changes nothing and
        // leaves focus in place.
        if((keyCode == KeyEvent.KEYCODE_0) || (keyCode == KeyEvent.KEYCODE_1)
                       || (keyCode == KeyEvent.KEYCODE_2)
                       || (keyCode == KeyEvent.KEYCODE_3)
                       || (keyCode == KeyEvent.KEYCODE_4)
                       || (keyCode == KeyEvent.KEYCODE_5)
                       || (keyCode == KeyEvent.KEYCODE_6)
                       || (keyCode == KeyEvent.KEYCODE_7)
                       || (keyCode == KeyEvent.KEYCODE_8)
                       || (keyCode == KeyEvent.KEYCODE_9))
        {
            boolean moveNext = false;
            if(hourTens == target)
            {
                // Hour tens accepts only 0–2; pressing 3 to 9 has no effect.
                int temp = keyCode - KeyEvent.KEYCODE_0;
                if(temp <= 2)
                {
                    digits[0] = temp;
                    moveNext = true;
                    hourUnits.requestFocus();
                }
            }
            else if(hourUnits == target)
            {
                digits[1] = keyCode - KeyEvent.KEYCODE_0;
                moveNext = true;
                minuteTens.requestFocus();
            }
            else if(minuteTens == target)
            {
                // Minute tens accepts only 0–5, so minutes never exceed 59.
                int temp = keyCode - KeyEvent.KEYCODE_0;
                if(temp <= 5)
                {
                    digits[2] = temp;
                    moveNext = true;
                    minuteUnits.requestFocus();
                }
            }
            else if(minuteUnits == target)
            {
                digits[3] = keyCode - KeyEvent.KEYCODE_0;
                moveNext = true;
                secondTens.requestFocus();
            }
            else if(secondTens == target)
            {
                int temp = keyCode - KeyEvent.KEYCODE_0;
                if(temp <= 5)
                {
                    digits[4] = temp;
                    moveNext = true;
                    secondUnits.requestFocus();
                }
            }
            else if(secondUnits == target)
            {
                digits[5] = keyCode - KeyEvent.KEYCODE_0;
                moveNext = true;
                // The last field wraps focus back to hour tens, so typing can continue around the
                // fields.
                hourTens.requestFocus();
            }
            if(moveNext) updateDigitViews();
            
            return retvalue;
        }
        else if(keyCode == KeyEvent.KEYCODE_DPAD_UP
                || keyCode == KeyEvent.KEYCODE_DPAD_DOWN)
        {
            // Up adds 1 and down subtracts 1, wrapping within the field's range: 0–2 for hour
            // tens, 0–5 for minute and second tens, and 0–9 for units. For example, hour tens 2
            // plus up gives 3, which becomes 0.
            int change = (KeyEvent.KEYCODE_DPAD_UP == keyCode) ? 1: -1;
            if(hourTens == target)
            {
                digits[0] = change + digits[0];
                if(digits[0] == 3) digits[0] = 0;
                else if(digits[0] == -1) digits[0] = 2;
            }
            else if(hourUnits == target)
            {
                digits[1] = change + digits[1];
                if(digits[1] == 10) digits[1] = 0;
                else if(digits[1] == -1) digits[1] = 9;
            }
            else if(minuteTens == target)
            {
                digits[2] = change + digits[2];
                if(digits[2] == 6) digits[2] = 0;
                else if(digits[2] == -1) digits[2] = 5;
            }
            else if(minuteUnits == target)
            {
                digits[3] = change + digits[3];
                if(digits[3] == 10) digits[3] = 0;
                else if(digits[3] == -1) digits[3] = 9;
            }
            else if(secondTens == target)
            {
                digits[4] = change + digits[4];
                if(digits[4] == 6) digits[4] = 0;
                else if(digits[4] == -1) digits[4] = 5;
            }
            else if(secondUnits == target)
            {
                digits[5] = change + digits[5];
                if(digits[5] == 10) digits[5] = 0;
                else if(digits[5] == -1) digits[5] = 9;
            }
            updateDigitViews();
            return retvalue;
        }
        else if(keyCode == KeyEvent.KEYCODE_DPAD_LEFT)
        {
            // Left on hour tens wraps focus to second units. Left or right on any other field
            // falls through to return false, leaving focus movement to normal handling.
            if(hourTens == target)
            {
                secondUnits.requestFocus();
                return retvalue;
            }
        }
        else if(keyCode == KeyEvent.KEYCODE_DPAD_RIGHT)
        {
            if(secondUnits == target)
            {
                hourTens.requestFocus();
                return retvalue;
            }
        }
        }
        
        
        if(keyCode == KeyEvent.KEYCODE_ENTER
           || keyCode == KeyEvent.KEYCODE_DPAD_CENTER)
        {
            // Rebuilds the time from the digits, first in seconds, then in ms. For example,
            // 01:02:03 gives 3600 + 120 + 3 = 3723 s, or 3,723,000 ms. The largest input,
            // 29:59:59, is 107,999,000 ms, which fits in an int.
            int seconds = digits[0] * 10 * 3600
                + digits[1] * 3600
                + digits[2] * 10 * 60
                + digits[3] * 60
                + digits[4] * 10
                + digits[5];
            seconds *= 1000;
            // A time past the duration shows an error toast and keeps the popup open for another
            // try.
            if(seconds < 0 || seconds > totalMs)
            {
                String msg = context.getString(R.string.input_error);
                Toast.makeText(context,msg, Toast.LENGTH_SHORT).show();
                return retvalue;
            }
            // Seeks only when the target differs from the current position at whole-second
            // precision. For example, a current position of 3,723,456 ms compares as 3,723,000, so
            // entering 01:02:03 changes nothing and the popup stays open.
            if(currentMs / 1000 * 1000 != seconds && null != videoView)
            {
                currentMs = seconds;
                videoView.seekTo(currentMs);
                popupWindow.dismiss();
                // After a seek and dismissal, the key is reported as not handled.
                retvalue = false;
            }
            return retvalue;
        }
        else if(keyCode == KeyEvent.KEYCODE_BACK
                || keyCode == KeyEvent.KEYCODE_VOLUME_DOWN
                || keyCode == KeyEvent.KEYCODE_VOLUME_UP)
        {
            // Back and volume keys close the popup without seeking and are consumed.
            focusedText = null;
            popupWindow.dismiss();
            return retvalue;
        }
        // Any other key, including left or right away from the edge fields, goes on to normal
        // handling.
        return false;
    }
}
