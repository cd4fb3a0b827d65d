/*
 * Delete-button handler for ListEditDialog. It hides the row stored in the button's tag rather
 * than removing it, so Recover can restore it and Save can find it.
 */
package com.solraren.common;

import android.view.View;
import android.widget.LinearLayout;

/**
 * 点击删除监听器
 */
final class ListItemDeleteListener implements View.OnClickListener {

	final ListEditDialog dialog;

	ListItemDeleteListener(ListEditDialog listEditDialog) {
		this.dialog = listEditDialog;
	}

	@Override
	public final void onClick(View v) {
		LinearLayout view = (LinearLayout) v.getTag();
		view.setVisibility(View.GONE);
	}
}
