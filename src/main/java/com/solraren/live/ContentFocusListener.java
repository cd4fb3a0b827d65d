/*
 * Records whether the date row has focus. On gaining focus it stores the view, and if the loaded
 * day differs from the focused day it schedules message 257 after 200 ms, dropping any pending one
 * so that quick focus moves load only the last day.
 */
package com.solraren.live;

import android.view.View;

//日期列表焦点变化时记录状态，获得焦点后必要时延迟加载节目单
final class ContentFocusListener implements View.OnFocusChangeListener {
	final EpgGuideView owner;
	
	private ContentFocusListener(EpgGuideView owner) {
		this.owner = owner;
	}
	
	@Override
	public final void onFocusChange(View view, boolean hasFocus) {
		owner.dateRowFocused = hasFocus;
		
		if (hasFocus) {
			owner.setSelectedView(view);
			if (owner.loadedDayIndex != owner.focusDayIndex) {
				owner.handler.removeMessages(257);
				owner.handler.sendEmptyMessageDelayed(257, 200L);
			}
		} 
	}
	
	ContentFocusListener(EpgGuideView owner, byte b) {
		this(owner);
	}
}
