/*
 * Dialog button listener that ignores every click, so pressing the button only closes the dialog.
 */
package com.solraren.supportservice;

import android.content.DialogInterface;

final class NoOpClickListener implements DialogInterface.OnClickListener 
{
	final ActivityBookingManager manager;

	NoOpClickListener(ActivityBookingManager win){
		this.manager = win;
	}
	
	@Override
	public final void onClick(DialogInterface dlg, int which){
		
	}
}
