/*
 * Draws a circular volume overlay and changes the music stream volume from key presses. The view
 * keeps its own volume as a percentage 0 to 100, read from and written back to the stream scaled
 * by the device maximum; volume keys move it in steps of 5, restart a 5 second hide timer and
 * redraw. onDraw paints an arc swept to currentAngle plus the value as digit bitmaps, and posts
 * delayed MSG_ANIMATE messages while currentAngle differs from targetAngle. Back and a set of
 * digit and navigation keys hide the view through the listener, which may take over the key.
 */
package com.solraren.common;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.media.AudioManager;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.View;

import com.solraren.tv.R;

import java.util.ArrayList;
import java.util.List;

public class VolumeView extends View {

    /* Variables */
    private final Context context;
    private final Paint paint;
    private Bitmap background = null;
    
    /**
     * Indexed by digit, so entry n draws n; blueNumbers and both bitmap lists follow the same
     * order.
     */
    private final int[] smallNumbers = new int[] {
            R.drawable.common_small_num0, R.drawable.common_small_num1,
            R.drawable.common_small_num2, R.drawable.common_small_num3,
            R.drawable.common_small_num4, R.drawable.common_small_num5,
            R.drawable.common_small_num6, R.drawable.common_small_num7,
            R.drawable.common_small_num8, R.drawable.common_small_num9 };
    /* Blue numbers' image IDs */
    private final int[] blueNumbers = new int[] {
            R.drawable.common_small_blue_num0, R.drawable.common_small_blue_num1,
            R.drawable.common_small_blue_num2, R.drawable.common_small_blue_num3,
            R.drawable.common_small_blue_num4, R.drawable.common_small_blue_num5,
            R.drawable.common_small_blue_num6, R.drawable.common_small_blue_num7,
            R.drawable.common_small_blue_num8, R.drawable.common_small_blue_num9 };
    
    /* Bitmaps of black-ground numbers */
    private List numberBitmaps = new ArrayList();
    
    /* Bitmaps of blue-ground numbers */
    private List blueNumberBitmaps = new ArrayList();
    
    private Bitmap muteBitmap = null;
    /**
     * A percentage 0..100, not stream units; the digit layout in onDraw relies on that range.
     */
    private int volume = 0;
    private final int maxVolume = 100;
    private final int volumeStep = 5;
    
    float targetAngle = 0;
    float currentAngle = 0;
    float angleStep = 1;
    /**
     * Together they make angleStep 50 / 125 = 0.4 of the angle remaining when the target changes.
     */
    private final int speedFactor = 50;
    private final int angleDivisor = 125;
    private final int hideDelay = 5000;
    
    private final int MSG_ANIMATE = 1;
    private final int MSG_HIDE = 2;
    
    private Handler handler;

    VolumeViewListener volumeListener = null;
    
    /* for adjust system volume in device */
    private AudioManager audioManager = null;
    
    private int maxStreamVolume = 0;
    
    /* Constructors */
    public VolumeView(final Context context) {
        this(context, null);
    }

    public VolumeView(final Context context, final AttributeSet attrs) {
        super(context, attrs);
        /* Handler */
        handler = new VolumeHandler(this);
        this.context = context;
        
        /* Paint */
        paint = new Paint();
        paint.setAntiAlias(true);
        paint.setStyle(Paint.Style.STROKE);
        
        /* Background */
        background = BitmapCache.loadBitmap(context, R.drawable.common_volume_background);
        
        /* Load numbers and indicator previously */
        int i;
        for (i = 0; i < smallNumbers.length; i++) {
            numberBitmaps.add(BitmapCache.loadBitmap(context, smallNumbers[i]));
        }
        for (i = 0; i < smallNumbers.length; i++) {
            blueNumberBitmaps.add(BitmapCache.loadBitmap(context, blueNumbers[i]));
        }
        muteBitmap = BitmapCache.loadBitmap(context, R.drawable.common_volume_mute);
        
        /* Initialize volume values */
        audioManager = (AudioManager) this.context.getSystemService(Context.AUDIO_SERVICE);
        maxStreamVolume = audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
        // Guards the divisions below and in applyVolume against a zero maximum.
        if (maxStreamVolume <= 0) {
            maxStreamVolume = 100;
        }
        // Example: stream maximum 15 and level 7 give 700 / 15 = 46 after integer division.
        volume = (audioManager.getStreamVolume(AudioManager.STREAM_MUSIC) * 100) / maxStreamVolume;
        updateAngle();
    }

    /* Apply volume to music stream */
    private void applyVolume() {
        // Scales back with integer division: 46 * 15 / 100 = 6; with maximum 10, volumes 70 and 75
        // both map to level 7.
        audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, (volume * maxStreamVolume) / 100, 0);
    }
    
    /* Schedule hiding controllers */
    private void scheduleHide() {
        // Removing first keeps a single pending hide, so each press restarts the full 5000 ms.
        handler.removeMessages(MSG_HIDE);
        handler.sendEmptyMessageDelayed(MSG_HIDE, hideDelay);
    }
    
    /* Update current angle according to new volume */
    private void updateAngle() {
        // Integer arithmetic before the float store: volume 75 gives 27000 / 100 = 270 degrees,
        // and from currentAngle 90 angleStep is 180 * 50 / 125 = 72.
        targetAngle = (volume * 360) / 100;
        angleStep = Math.abs(targetAngle - currentAngle) * speedFactor / (float) angleDivisor;
    }
    
    /* Sets the listener notified when the view hides or forwards keys */
    public final void setVolumeListener(final VolumeViewListener listener) {
        volumeListener = listener;
    }
    
    /*
     * (non-Javadoc)
     * 
     * @see android.view.View#onDraw(android.graphics.Canvas)
     */
    @Override
    protected void onDraw(final Canvas canvas) {
        // Resets the alpha left low by the previous frame's blue overlay so the background draws
        // opaque.
        paint.setAlpha(255);
        canvas.drawBitmap(background, 0, 0, paint); // Draw background
        
        /* Draw volume arc */
        paint.setColor(0xFF00A2FF);
        paint.setStrokeWidth(20);
        // The sweep starts at 0 degrees, the right side of the oval, and runs clockwise for
        // currentAngle degrees; useCenter false strokes only the rim.
        canvas.drawArc(new RectF(12, 14, 182, 184), 0, currentAngle, false, paint);
        
        if (volume == 0) {
            canvas.drawBitmap(muteBitmap, 35, 35, paint);
        } else if (volume < 10) {
            // The black digit is drawn opaque and the same digit in blue over it at alpha 255 *
            // volume / 100, e.g. volume 4 gives alpha 10, so digits turn bluer as volume rises.
            canvas.drawBitmap((Bitmap) numberBitmaps.get(volume), 79, 68, paint);
            paint.setAlpha((255 * volume) / 100);
            canvas.drawBitmap((Bitmap) blueNumberBitmaps.get(volume), 79, 68, paint);
        } else if (volume < 100) {
            // Volume 45 draws 4 at x 52 and 5 at x 96, each overlaid in blue at alpha 114.
            canvas.drawBitmap((Bitmap) numberBitmaps.get(volume / 10), 52, 68, paint);
            canvas.drawBitmap((Bitmap) numberBitmaps.get(volume % 10), 96, 68, paint);
            paint.setAlpha((255 * volume) / 100);
            canvas.drawBitmap((Bitmap) blueNumberBitmaps.get(volume / 10), 52, 68, paint);
            canvas.drawBitmap((Bitmap) blueNumberBitmaps.get(volume % 10), 96, 68, paint);
        } else {
            // Only 100 reaches here, drawn as three blue digits at full alpha because setColor
            // above reset it to 255.
            canvas.drawBitmap((Bitmap) blueNumberBitmaps.get(1), 35, 68, paint);
            canvas.drawBitmap((Bitmap) blueNumberBitmaps.get(0), 73, 68, paint);
            canvas.drawBitmap((Bitmap) blueNumberBitmaps.get(0), 115, 68, paint);
        }
        
        // Exact float comparison: another MSG_ANIMATE is posted 20 ms later on every frame until
        // the two angles are equal.
        if (currentAngle != targetAngle) {
            handler.sendEmptyMessageDelayed(MSG_ANIMATE, 20);
        }
        super.onDraw(canvas);
    }
    
    /*
     * (non-Javadoc)
     * 
     * @see android.view.View#onKeyDown(int, android.view.KeyEvent)
     */
    @Override
    public boolean onKeyDown(final int keyCode, final KeyEvent event) {
        boolean handled = true;
        switch (keyCode) {
        case KeyEvent.KEYCODE_BACK:
            // Clears every pending hide and animation message before hiding; BACK returns true
            // even with no listener.
            handler.removeCallbacksAndMessages(null);
            if (volumeListener != null) {
                volumeListener.onVolumeViewHide(this);
            }
            break;
    
        case KeyEvent.KEYCODE_VOLUME_UP:
            scheduleHide();
            int oldVolume = volume;
    
            // From 98 the result is 100, and at 100 nothing is written, recomputed or redrawn.
            volume = Math.min(volume + volumeStep, maxVolume);
            if (volume != oldVolume) {
                applyVolume();
                updateAngle();
                invalidate();
            }
            break;
        
        case KeyEvent.KEYCODE_VOLUME_DOWN:
            scheduleHide();
            oldVolume = volume;
            volume = Math.max(volume - volumeStep, 0);
            if (volume != oldVolume) {
                applyVolume();
                updateAngle();
                invalidate();
            }
            break;
    
        case KeyEvent.KEYCODE_0:
        case KeyEvent.KEYCODE_1:
        case KeyEvent.KEYCODE_2:
        case KeyEvent.KEYCODE_3:
        case KeyEvent.KEYCODE_4:
        case KeyEvent.KEYCODE_5:
        case KeyEvent.KEYCODE_6:
        case KeyEvent.KEYCODE_7:
        case KeyEvent.KEYCODE_8:
        case KeyEvent.KEYCODE_9:
        case KeyEvent.KEYCODE_DPAD_LEFT:
        case KeyEvent.KEYCODE_DPAD_RIGHT:
        case KeyEvent.KEYCODE_DPAD_CENTER:
        case KeyEvent.KEYCODE_ENTER:
        case KeyEvent.KEYCODE_MENU:
            if (volumeListener != null) {
                // The view hides first, and the listener's return value decides whether the key
                // counts as handled.
                handler.removeCallbacksAndMessages(null);
                volumeListener.onVolumeViewHide(this);
                handled = volumeListener.onVolumeViewKey(keyCode, event);
                break;
            }
            // without a listener these keys get the default handling
        default:
            handled = super.onKeyDown(keyCode, event);
            break;
        }
        return handled;
    }

    /*
     * (non-Javadoc)
     * 
     * @see android.view.View#onKeyUp(int, android.view.KeyEvent)
     */
    @Override
    public boolean onKeyUp(final int keyCode, final KeyEvent event) {
        boolean handled = true;

        switch (keyCode) {
        // Volume key releases are consumed here, keeping them from the default handling other keys
        // get.
        case KeyEvent.KEYCODE_VOLUME_UP:
        case KeyEvent.KEYCODE_VOLUME_DOWN:
            break;
        default:
            handled = super.onKeyUp(keyCode, event);
            break;
        }
        return handled;
    }
}
