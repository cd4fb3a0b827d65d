/*
 * On any focus change, gained or lost, stores the EPG list's selected row as the guide's selected
 * view. That row may be null when nothing is selected.
 */
package com.solraren.live;

import android.view.View;

//获取焦点事件接口
final class SelectedViewFocusListener implements View.OnFocusChangeListener {
	final EpgGuideView owner;
	
	private SelectedViewFocusListener(EpgGuideView owner) {
		this.owner = owner;
	}
	
	@Override
	public final void onFocusChange(View view, boolean hasFocus) { 
		owner.setSelectedView(owner.epgList.getSelectedView());
	}	
	
	SelectedViewFocusListener(EpgGuideView owner, byte b) {
		this(owner);
	}
}
