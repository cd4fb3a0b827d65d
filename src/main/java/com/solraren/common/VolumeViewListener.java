/*
 * Callbacks a volume view uses to pass key presses out, with a handled result, and to report
 * hiding.
 */
package com.solraren.common;

import android.view.KeyEvent;
import android.view.View;

/**
 * 音量控件的回调接口
 */

public interface VolumeViewListener {
	
	public boolean onVolumeViewKey(int keyCode, KeyEvent paramKeyEvent);

	public void onVolumeViewHide(View testView);
 
}
