/*
 * Save-button handler for ListEditDialog. It collects the strings whose rows were hidden, passes
 * them to the callback, then dismisses the dialog and clears editing.
 */
package com.solraren.common;

import android.view.View;
import android.widget.LinearLayout;

import java.util.ArrayList;
import java.util.List;

/**
 * 保存按钮监听器
 */
final class SaveClickListener implements View.OnClickListener {

	final ListEditDialog dialog;

	SaveClickListener(ListEditDialog listEditDialog) {
		this.dialog = listEditDialog;
	}

	@Override
	public final void onClick(View v) {
		List rslt = new ArrayList();
		for (int i = 0; i < dialog.itemViews.size(); i++) {
			// Index i of itemViews matches index i of items, as built by show.
			if (((LinearLayout) dialog.itemViews.get(i)).getVisibility() == View.GONE) {
				rslt.add((String) dialog.items.get(i));
			}
		}
		// Nothing is reported when no row was hidden. Exceptions from the callback are swallowed
		// and its result is ignored.
		if (rslt.size() > 0 && dialog.callback != null) {
			try {
				dialog.callback.onSave(rslt);
			} catch (Exception e) {
			}
		}
		dialog.dismiss();
		dialog.editing = false;
	}
}
