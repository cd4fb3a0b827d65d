package com.solraren.common;

import android.content.Context;
import android.util.AttributeSet;

/**
 * The players' video view (home page small video, live player, VOD player): NVideoView's surface
 * and MediaPlayer, plus the screen mode and the paused and prepared states the players ask for.
 * Screen modes: 5 full screen stretched, 1 full screen keeping the ratio, 4 real size, 0 auto
 * (stretched when the video is within a tenth of the screen's ratio, else kept).
 */
public class MkVideoView extends NVideoView {

	private int screenMode = 0;

	public MkVideoView(final Context context) {
		super(context);
	}

	public MkVideoView(final Context context, final AttributeSet attrs) {
		super(context, attrs);
	}

	public MkVideoView(final Context context, final AttributeSet attrs, final int defStyle) {
		super(context, attrs, defStyle);
	}

	public final void setScreenMode(final int mode) {
		screenMode = mode;
		requestLayout();
	}

	public final boolean isPaused() {
		return mediaPlayer != null && currentState == 4;
	}

	public final boolean isPrepared() {
		return mediaPlayer != null && isPrepared;
	}

	@Override
	protected void onMeasure(final int widthMeasureSpec, final int heightMeasureSpec) {
		int width = getDefaultSize(videoWidth, widthMeasureSpec);
		int height = getDefaultSize(videoHeight, heightMeasureSpec);
		if (videoWidth > 0 && videoHeight > 0 && width > 0 && height > 0 && screenMode != 5) {
			if (screenMode == 4) {
				width = Math.min(width, videoWidth);
				height = Math.min(height, videoHeight);
			} else {
				float ratio = (float) videoWidth / videoHeight;
				float screenRatio = (float) width / height;
				boolean keep = screenMode != 0 || Math.abs(ratio - screenRatio) > screenRatio / 10;
				if (keep) {
					if (ratio > screenRatio) {
						height = (int) (width / ratio);
					} else {
						width = (int) (height * ratio);
					}
				}
			}
		}
		setMeasuredDimension(width, height);
	}
}
