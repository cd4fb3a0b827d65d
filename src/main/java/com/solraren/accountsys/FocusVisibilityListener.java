/*
 * Ties focus changes to the login activity's hint pop-up. A view gaining focus shows the pop-up
 * image if it is the pop-up's target view, or moves the focus frame onto it when the pop-up has no
 * target. Losing focus hides the image.
 */
package com.solraren.accountsys;

import android.view.View;

final class FocusVisibilityListener implements android.view.View.OnFocusChangeListener
{

	final ActivityAccountLogin login;
	
	private FocusVisibilityListener(ActivityAccountLogin activityaccountlogin)
	{
		login = activityaccountlogin;
	}

	FocusVisibilityListener(ActivityAccountLogin activityaccountlogin, byte byte0)
	{
		this(activityaccountlogin);
	}

	@Override
	public final void onFocusChange(View view, boolean hasFocus)
	{
		if(hasFocus)
		{
			View   focusView = login.newHintPopUpWindow.getTargetView();
			if (focusView!=null) {
				if (view == focusView) {
					login.newHintPopUpWindow.setImageVisibility(View.VISIBLE);
				}
			} else {
				ActivityAccountLogin.moveFocusFrame(login, view);
			}
		} else
		{
			login.newHintPopUpWindow.setImageVisibility(View.INVISIBLE);
		}
	}
}
