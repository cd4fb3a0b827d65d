/*
 * Restore-button handler for ListEditDialog. It makes every row in itemViews visible again,
 * undoing all deletions marked since the dialog was shown.
 */
package com.solraren.common;

import android.view.View;
import android.widget.LinearLayout;

import java.util.List;

/**
 * 恢复按钮监听器
 */
final class RecoverClickListener implements View.OnClickListener {

	final ListEditDialog dialog;

	RecoverClickListener(ListEditDialog listEditDialog) {
		this.dialog = listEditDialog;
	}

	@Override
	public final void onClick(View v) {
		for (LinearLayout view : (List<LinearLayout>) dialog.itemViews) {
			view.setVisibility(View.VISIBLE);
		}
	}
}
