/*
 * Dialog button listener that sends every click to the manager's confirm(), whichever button was
 * pressed.
 */
package com.solraren.supportservice;

import android.content.DialogInterface;

final class ConfirmClickListener implements DialogInterface.OnClickListener
{
	final ActivityBookingManager manager;

	ConfirmClickListener(ActivityBookingManager win){
		this.manager = win;
	}
	
	@Override
	public final void onClick(DialogInterface dlg, int which){
		manager.confirm();
	}
}
