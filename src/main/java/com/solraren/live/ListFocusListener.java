package com.solraren.live;

import android.view.View;

//列表窗口获取焦点事件接口
final class ListFocusListener implements View.OnFocusChangeListener {
	final EpgGuideView owner;
	
	private ListFocusListener(EpgGuideView owner) {
		this.owner = owner;
	}
	
	@Override
	public final void onFocusChange(View view, boolean hasFocus) {
		// Exceptions from updateChannelHighlight are swallowed so a focus change never throws.
		try {
			owner.updateChannelHighlight(hasFocus);
		} catch (Exception e) {
			//出错，啥也不干
		}
	}
	
	ListFocusListener(EpgGuideView owner, byte b) {
		this(owner);
	}
}
