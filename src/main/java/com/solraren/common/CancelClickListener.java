/*
 * Dismisses the owning CommAlertDialog when its cancel button is clicked.
 */
package com.solraren.common;

import android.view.View;

final class CancelClickListener implements View.OnClickListener
{
	final CommAlertDialog dialog;
	
	CancelClickListener(CommAlertDialog commalert)
	{
		dialog = commalert;
	}
	
	public final void onClick(View view)
	{
		dialog.dismiss();
	}
}
