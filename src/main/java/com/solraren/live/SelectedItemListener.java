package com.solraren.live;

import android.view.View;
import android.widget.AdapterView;

//节目列表接口
final class SelectedItemListener implements AdapterView.OnItemSelectedListener {
	final EpgGuideView owner;
	
	private SelectedItemListener(EpgGuideView owner) {
		this.owner = owner;
	}
	
	@Override
	public final void onItemSelected(AdapterView av, View view, int pos, long id) {
		// Every selection, including the same row again, stores the view before updateScrollImage
		// is called.
		owner.setSelectedView(view);
		owner.updateScrollImage();
	}
	
	@Override
	public final void onNothingSelected(AdapterView av) { }	
	
	SelectedItemListener(EpgGuideView owner, byte b) {
		this(owner);
	}
}
