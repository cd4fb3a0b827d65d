/*
 * Handles keys for a CommAlertDialog: BACK dismisses it, and left/right move focus between the
 * confirm and cancel buttons.
 */
package com.solraren.common;

import android.content.DialogInterface;
import android.view.KeyEvent;

final class DialogKeyListener implements DialogInterface.OnKeyListener
{
	final CommAlertDialog dialog;
	
	DialogKeyListener(CommAlertDialog commalert)
	{
		dialog = commalert;
	}
	
	/**
	 * Reacts only to ACTION_DOWN, so each key press is handled once and key-up is
	 * passed on.
	 */
	public final boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event)
	{
		if (event.getAction() == KeyEvent.ACTION_DOWN)
		{
			if (KeyEvent.KEYCODE_BACK == keyCode)
			{
				this.dialog.dismiss();
				return true;
			}
			// Left and right are consumed even when focus does not move, so the dialog's own focus
			// search never runs for them.
			if (KeyEvent.KEYCODE_DPAD_LEFT == keyCode)
			{
				if ((this.dialog.cancelButton != null) && (this.dialog.cancelButton.hasFocus()) && (this.dialog.confirmButton != null))
					this.dialog.confirmButton.requestFocus();
				return true;
			}
			if (KeyEvent.KEYCODE_DPAD_RIGHT == keyCode)
			{
				if ((this.dialog.confirmButton != null) && (this.dialog.confirmButton.hasFocus()) && (this.dialog.cancelButton != null))
					this.dialog.cancelButton.requestFocus();
				return true;
			}
		}
		// Other keys, and every key release, return false so the dialog handles them normally.
		return false;
	}
}
