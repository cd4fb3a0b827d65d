/*
 * Shows toasts through one shared CustomToast instance. Each call inflates a fresh icon-and-text
 * layout, puts it on the shared toast, shows it and returns that same instance.
 */
package com.solraren.common;

import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.solraren.tv.R;

public final class CustomToast extends Toast
{
	private static CustomToast instance;

	private CustomToast(Context context)
	{
		super(context);
	}

	/**
	 * Despite its name, length is a string resource id; the toast is shown with no vertical
	 * offset.
	 */
	public static CustomToast makeResourceToast(Context mContext, int type, int length)
	{
		String text = mContext.getResources().getString(length);
		int yOffset = 0;
		return makeIconToast(mContext, type, text, yOffset);
	}

	/**
	 * The last parameter is the vertical offset given to setGravity, not a duration.
	 */
	public static CustomToast makeIconToast(Context mContext, int type, String text, int length)
	{
		LayoutInflater inflater = LayoutInflater.from(mContext);
		LinearLayout toastLayout = (LinearLayout)inflater.inflate(R.layout.toast_text, null);
		
		TextView linearLayout = (TextView)toastLayout.findViewById(R.id.toastInformation);
		ImageView iconView = (ImageView)toastLayout.findViewById(R.id.toastIcon);
		
		if (instance == null)
		{
			instance = new CustomToast(mContext);
			linearLayout.setText(text);
			// The short duration is set only when the instance is created and is kept by later
			// calls.
			instance.setDuration(Toast.LENGTH_SHORT);
			instance.setGravity(Gravity.CENTER_VERTICAL, 0, length);
			instance.setView(toastLayout);
			instance.show();
		}
		else
		{
			linearLayout.setText(text);
			instance.setGravity(Gravity.CENTER_VERTICAL, 0, length);
			instance.setView(toastLayout);
			instance.show();
		}
		
		// The icon is set after show on the same inflated view, so it still appears. Type 1 is
		// warning, 2 error, 3 question, and any other value is information.
		switch (type)
		{
		case 1:
			iconView.setImageResource(R.drawable.system_icon_warning);
			break;
		case 2:
			iconView.setImageResource(R.drawable.system_icon_error);
			break;
		case 3:
			iconView.setImageResource(R.drawable.system_icon_question);
			break;
		default:
			iconView.setImageResource(R.drawable.system_icon_information);
			break;
		}
		return instance;
	}
	
	public static CustomToast makeInformationToast(Context context, String text, int length)
	{
		// Type 4 falls to the default case, giving the information icon.
		return makeIconToast(context, 4, text, length);
	}
}
