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
			case R.id.loginNameEt:
				login.nameErrorIcon.setVisibility(View.INVISIBLE);
				break;
			case R.id.loginPwdEt:
				login.pwdErrorIcon.setVisibility(View.INVISIBLE);
				break;
			default:
				break;
			}
		}
	}
}
