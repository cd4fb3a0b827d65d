/*
 * Wraps an Android Dialog with a title, a message and a confirm button, plus an optional cancel
 * button. All buttons are built in code rather than in the layout. DialogKeyListener handles BACK
 * and left/right focus moves between the two buttons. show puts focus on the confirm button first.
 */
package com.solraren.common;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.solraren.tv.R;

public final class CommAlertDialog
{
	private Dialog dialog = null;
	private ImageView dividerImage = null;
	private TextView titleView = null;
	private LinearLayout buttonLayout = null;
	Button confirmButton = null;
	Button cancelButton = null;

	/**
	 * Sizes passed to LayoutParams, margins and padding are pixels; setTextSize values are scaled
	 * pixels.
	 */
	public CommAlertDialog(Context context, boolean isCancel)
	{
		dialog = new Dialog(context, R.style.dialog_translucent);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.setContentView(R.layout.comm_alert_dialog_layout);
		// Installs BACK and arrow-key handling. Calling setOnKeyListener later replaces it.
		dialog.setOnKeyListener(new DialogKeyListener(this));
		buttonLayout = (LinearLayout)dialog.findViewById(R.id.comm_alert_button_layout);

		LinearLayout.LayoutParams confirmParams = new LinearLayout.LayoutParams(110, 42);

		this.titleView = ((TextView)this.dialog.findViewById(R.id.comm_alert_dialog_title_tv));
		this.titleView.setTextSize(22.0F);
		this.dividerImage = (ImageView)this.dialog.findViewById(R.id.comm_alert_dialog_spilit_img);
		this.confirmButton = new Button(context);
		this.confirmButton.setText(context.getString(R.string.ok));
		this.confirmButton.setIncludeFontPadding(false);
		this.confirmButton.setTextSize(20.0F);
		this.confirmButton.setTextColor(Color.WHITE);
		this.confirmButton.setCompoundDrawablesWithIntrinsicBounds(R.drawable.comm_alert_dialog_ok_icon, 0, 0, 0);
		this.confirmButton.setCompoundDrawablePadding(5);
		// The icon and text sit at the left edge.
		this.confirmButton.setGravity(Gravity.CENTER_VERTICAL | Gravity.LEFT);
		this.confirmButton.setPadding(15, 2, 0, 0);
		this.confirmButton.setBackgroundResource(R.drawable.comm_alert_ctrl_btn_bg_selector);
		
		// With isCancel the cancel button sits 40 px to the right of confirm and dismisses by
		// default. Without it, cancelButton stays null.
		if (isCancel)
		{
			cancelButton = new Button(context);
			
			LinearLayout.LayoutParams cancelParams = new LinearLayout.LayoutParams(110, 42);
			cancelParams.setMargins(40, 0, 0, 0);
			this.confirmButton.setLayoutParams(confirmParams);
			this.cancelButton.setText(context.getString(R.string.cancel));
			this.cancelButton.setTextSize(20.0F);
			this.cancelButton.setTextColor(Color.WHITE);
			this.cancelButton.setIncludeFontPadding(false);
			this.cancelButton.setCompoundDrawablesWithIntrinsicBounds(R.drawable.comm_alert_dialog_cancel_icon, 0, 0, 0);
			this.cancelButton.setCompoundDrawablePadding(5);
			this.cancelButton.setGravity(Gravity.CENTER_VERTICAL | Gravity.LEFT);
			this.cancelButton.setPadding(15, 2, 0, 0);
			this.cancelButton.setBackgroundResource(R.drawable.comm_alert_ctrl_btn_bg_selector);
			this.cancelButton.setLayoutParams(cancelParams);
			this.cancelButton.setOnClickListener(new CancelClickListener(this));
			buttonLayout.addView(confirmButton);
			buttonLayout.addView(cancelButton);
			return;
		}
		
		confirmButton.setLayoutParams(confirmParams);
		buttonLayout.addView(confirmButton);
	}
	
	public final void focusCancelButton()
	{
		// Requires a dialog built with isCancel true, because cancelButton is otherwise null.
		cancelButton.requestFocus();
	}
	
	public final void setOnKeyListener(DialogInterface.OnKeyListener listener)
	{
		// Replacing the listener removes DialogKeyListener's BACK and focus handling.
		if (this.dialog != null)
			this.dialog.setOnKeyListener(listener);
		
	}
	
	public final void dispatchKey(KeyEvent event)
	{
		if (event != null)
			dialog.dispatchKeyEvent(event);
	}
	
	public final void setCancelClickListener(View.OnClickListener listener)
	{
		// Does nothing if the dialog has no cancel button, so the default dismiss action stays in
		// place.
		if ((cancelButton != null) && (listener != null))
			cancelButton.setOnClickListener(listener);
	}
	
	public final void setConfirmText(String text)
	{
		confirmButton.setText(text);
		confirmButton.setCompoundDrawablesWithIntrinsicBounds(R.drawable.comm_alert_dialog_cancel_icon, 0, 0, 0);
	}
	
	public final void setConfirmClickListener(View.OnClickListener listener)
	{
		if (listener != null)
			confirmButton.setOnClickListener(listener);
	}
	
	public final void setMessage(String message)
	{
		// A null message leaves the text view unchanged.
		if (message != null)
		{
			TextView messageView = (TextView)dialog.findViewById(R.id.comm_alert_dialog_message_tv);
			messageView.setText(message);
		}
	}
	
	public final boolean isShowing()
	{
		return dialog.isShowing();
	}
		
	public final void show()
	{
		// Focus is requested after show so that the confirm button is selected once the window is
		// visible.
		dialog.show();
		confirmButton.setFocusableInTouchMode(true);
		confirmButton.requestFocus();
	}
	
	public final void setTitle(String title)
	{
		if (this.titleView != null)
		{
			// Makes the title area and divider visible along with setting the text.
			LinearLayout titleArea = (LinearLayout)this.dialog.findViewById(R.id.comm_alert_dialog_title_area);
			titleArea.setVisibility(View.VISIBLE);
			this.dividerImage.setVisibility(View.VISIBLE);
			this.titleView.setText(title);
		}
	}

	public final void dismiss()
	{
		dialog.dismiss();
	}

	public final void setOnDismissListener(DialogInterface.OnDismissListener listener)
	{
		dialog.setOnDismissListener(listener);
	}
}
