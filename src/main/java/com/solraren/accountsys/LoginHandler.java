/*
 * Drives the login screen from messages posted to its handler. Bind-code results show a QR code
 * and restart the countdown, countdown and clock ticks update the screen, and login status is
 * polled by posting 4106, which calls AccountManager.checkLogin. Results 4104 and 4105 reschedule
 * that poll 3 seconds later while the activity is not destroyed. A 4104 reporting a changed user
 * of 1 first shows a success toast, saves the history and JSON file, and finishes with RESULT_OK.
 */
package com.solraren.accountsys;

import android.app.Activity;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;
import android.util.Log;
import android.widget.AbsoluteLayout;

import com.solraren.common.CustomToast;
import com.solraren.common.FocusMover;
import com.solraren.tv.R;

public final class LoginHandler extends Handler{
	
	final ActivityAccountLogin login;
	
	public LoginHandler(ActivityAccountLogin activityaccountlogin)
	{
		login = activityaccountlogin;
	}

	@Override
	public final void handleMessage(Message msg)
	{
	
	switch (msg.what){
	// Picture download results are only logged; nothing on screen changes.
	case 2:{
		switch (msg.arg1) {
			case 36865:{
				Object obj = msg.obj;
				Log.e("ActivityAccountLogin", (new StringBuilder()).append("XDNLD_DATATYPE_PICTURE---->index: ").append(msg.arg2).toString());
				break;
			}
			case 36866:{
				int i = msg.arg2;
				break;
			}
			default:
			break;
		}
	}
		break;
	case 4099:{
		login.loginBt.setText(login.getString(R.string.account_login_text));
		// Captures the typed password before the immediate status poll below.
		login.passwordNum = login.loginPwdEt.getText().toString();
		if (login.passwordNum == null)
		{
		    Log.e("ActivityAccountLogin", (new StringBuilder()).append("FLAG_BIND_SUCCESS----------->mUserPwd is null").toString());
		}
		login.handler.sendEmptyMessage(4106);
	}
		break;
	case 4100:{
		login.loginBt.setText(login.getString(R.string.account_login_text));
		CustomToast.makeInformationToast(login, login.getString(R.string.account_login_failed), 300);
	}
		break;
	case 4103:{
		ActivityAccountLogin.tickCountdown(login);
	}
		break;
	case 4101:{
		// Stored on the activity before showLoginQrCode and restartCountdown run, since both take
		// only the activity.
		login.loginUrlNum = (String)msg.obj;
		Log.e("ActivityAccountLogin", (new StringBuilder()).append("FLAG_GET_BINDCODE_SUCCESS---> BIND code string: ").append(login.loginUrlNum).toString());
		ActivityAccountLogin.showLoginQrCode(login);
		ActivityAccountLogin.restartCountdown(login);
	}
		break;
	case 4104:{
		Integer userChanged = (Integer)msg.obj;
		Log.e("ActivityAccountLogin", (new StringBuilder()).append("FLAG_GET_USERINFO_SUCCESS---> user changed: ").append(userChanged.intValue()).toString());
		// Only a changed-user value of 1 completes the login; any other value leaves the screen
		// open for the next poll.
		if(1 == userChanged.intValue())
		{
			CustomToast.makeInformationToast(login, login.getString(R.string.account_login_success), 300);
			ActivityAccountLogin.addToHistoryList(login);
			ActivityAccountLogin.writeJsonFile(login);
			login.shutdown();
			login.setResult(Activity.RESULT_OK, login.intent);
			login.finish();
		}
		if(!login.destroyed)
		{
			// Removing before re-posting keeps one 4106 poll queued however often results arrive.
			login.handler.removeMessages(4106);
			login.handler.sendEmptyMessageDelayed(4106, 3000L);
		}
	}
		break;
	case 4105:{
		if(!login.destroyed)
		{
			login.handler.removeMessages(4106);
			login.handler.sendEmptyMessageDelayed(4106, 3000L);
		}
	}
		break;
	case 4106:{
		AccountManager.getInstance().checkLogin();
	}
		break;
	case 4107:{
		ActivityAccountLogin.updateClock(login);
	}
		break;
	case 4108:{
		if(1 == msg.arg2)
		{
			AbsoluteLayout.LayoutParams layoutparams = (AbsoluteLayout.LayoutParams)msg.obj;
			// position values are read but not applied
			if(50L > SystemClock.currentThreadTimeMillis() - login.newHintPopUpWindow.getStartTime())
			{
				SystemClock.currentThreadTimeMillis();
				login.newHintPopUpWindow.getStartTime();
				FocusMover mover = login.newHintPopUpWindow;
				int x = layoutparams.x;
				int y = layoutparams.y;
				int width = layoutparams.width;
				int height = layoutparams.height;
				int duration = msg.arg1;
			} else
			{
				FocusMover mover = login.newHintPopUpWindow;
				int x = layoutparams.x;
				int y = layoutparams.y;
				int width = layoutparams.width;
				int height = layoutparams.height;
				int duration = msg.arg1;
			}
		}
	}
		break;
	default:
		break;
	}
	}
}
