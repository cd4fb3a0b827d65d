/*
 * Hides the error marker beside the login name or password field when that field loses focus;
 * gaining focus, and any other view, leave the markers untouched.
 */
package com.solraren.accountsys;

import android.view.View;

import com.solraren.tv.R;

final class LoginHintFocusListener implements android.view.View.OnFocusChangeListener {
	
	final ActivityAccountLogin login;	
		
	private LoginHintFocusListener(ActivityAccountLogin activityaccountlogin)
	{
		login = activityaccountlogin;
	}

	LoginHintFocusListener(ActivityAccountLogin activityaccountlogin, byte byte0)
	{
		this(activityaccountlogin);
	}

	@Override
	public final void onFocusChange(View view, boolean hasFocus)
	{
		if(!hasFocus)
		{
			int i = view.getId();
			switch(i)
			{
			case R.id.account_login_input_et:
				login.loginNameErrorImg.setVisibility(View.INVISIBLE);
				break;
			case R.id.loginPwdEt:
				login.loginPwdErrorImg.setVisibility(View.INVISIBLE);
				break;
			default:
				break;
			}
		}
	}
}
