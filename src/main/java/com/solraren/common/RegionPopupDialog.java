package com.solraren.common;

import android.content.Context;
import android.content.DialogInterface;
import android.view.View;

/**
 * CommAlertDialog with listeners for its two buttons and for its dismissal, a positive button
 * whose text and icon can be changed, and a cancel button that can be hidden.
 */
public final class RegionPopupDialog
{
	public interface OnPopupDialogEventListener
	{
		void onPopupDialogOKOnClickListener();

		void onPopupDialogCancelOnClickListener();
	}

	public interface OnPopupDialogDismissListener
	{
		void onPopupDialogDismiss();
	}

	private final CommAlertDialog dialog;
	OnPopupDialogEventListener eventListener = null;
	OnPopupDialogDismissListener dismissListener = null;

	public RegionPopupDialog(Context context, boolean isCancel)
	{
		dialog = new CommAlertDialog(context, isCancel);
		dialog.setConfirmClickListener(new View.OnClickListener()
		{
			public void onClick(View v)
			{
				if (eventListener != null)
					eventListener.onPopupDialogOKOnClickListener();
			}
		});
		dialog.setCancelClickListener(new View.OnClickListener()
		{
			public void onClick(View v)
			{
				if (eventListener != null)
					eventListener.onPopupDialogCancelOnClickListener();
			}
		});
		dialog.setOnDismissListener(new DialogInterface.OnDismissListener()
		{
			public void onDismiss(DialogInterface d)
			{
				if (dismissListener != null)
					dismissListener.onPopupDialogDismiss();
			}
		});
	}

	public final void setMessage(String message)
	{
		dialog.setMessage(message);
	}

	public final void setTitle(String title)
	{
		dialog.setTitle(title);
	}

	public final void setPositiveButton(String text, int icon)
	{
		dialog.confirmButton.setText(text);
		dialog.confirmButton.setCompoundDrawablesWithIntrinsicBounds(icon, 0, 0, 0);
	}

	public final void setCancelButtonVisibility(int visibility)
	{
		if (dialog.cancelButton != null)
			dialog.cancelButton.setVisibility(visibility);
	}

	public final void setOnPopupDialogEventListener(OnPopupDialogEventListener listener)
	{
		eventListener = listener;
	}

	public final void setOnPopupDialogDismissListener(OnPopupDialogDismissListener listener)
	{
		dismissListener = listener;
	}

	public final void show()
	{
		dialog.show();
	}

	public final void dismiss()
	{
		dialog.dismiss();
	}
}
