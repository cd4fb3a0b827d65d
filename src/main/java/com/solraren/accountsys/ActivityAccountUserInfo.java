/*
 * Shows the current account's details once, in onCreate. The user name from AccountManager goes
 * into userNameEdit. Four more values (email, phone, nickname and bind code) each pass through
 * showBindState, which fills one edit field and one status label. Nothing updates the screen
 * later, so it shows AccountManager's values as they were when it was created.
 */
package com.solraren.accountsys;

import android.app.Activity;
import android.graphics.PixelFormat;
import android.os.Bundle;
import android.util.Log;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.TextView;

import com.solraren.tv.R;

public class ActivityAccountUserInfo extends Activity
{
	/**
	 * Each edit field is paired with the status label in the same row through showBindState.
	 */
	private EditText userNameEdit = null;
	private EditText emailEdit = null;
	private EditText phoneEdit = null;
	private EditText weiboEdit = null;
	private EditText weixinEdit = null;
	
	private TextView emailStatus = null;
	private TextView phoneStatus = null;
	private TextView weiboStatus = null;
	private TextView weixinStatus = null;
	
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		// 无title
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		// 全屏
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		getWindow().setWindowAnimations(android.R.style.Animation_Toast);
		getWindow().setFormat(PixelFormat.TRANSLUCENT);
		setContentView(R.layout.account_userinfo);
		
		userNameEdit = (EditText)findViewById(R.id.editUserName);
		emailEdit = (EditText)findViewById(R.id.editEmail);
		phoneEdit = (EditText)findViewById(R.id.editPhone);
		weiboEdit = (EditText)findViewById(R.id.editWeibo);
		weixinEdit = (EditText)findViewById(R.id.editWeixin);
		
		emailStatus = (TextView)findViewById(R.id.statEmail);
		phoneStatus = (TextView)findViewById(R.id.statPhone);
		weiboStatus = (TextView)findViewById(R.id.statWeibo);
		weixinStatus = (TextView)findViewById(R.id.statWeixin);
		
		String userName=AccountManager.getInstance().getUserName();
		Log.e("ActivityAccountUserInfo", "refreshInfo---> userName: " + userName);
		userNameEdit.setText(userName);
		
		// The nickname fills the weibo row and the bind code fills the weixin row.
		showBindState(AccountManager.getInstance().getEmail(), emailEdit, emailStatus);
		showBindState(AccountManager.getInstance().getPhone(), phoneEdit, phoneStatus);
		showBindState(AccountManager.getInstance().getNickName(), weiboEdit, weiboStatus);
		showBindState(AccountManager.getInstance().getBindCode(), weixinEdit, weixinStatus);
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
	}
	
	/**
	 * 相应该类型状态
	 */
	private static void showBindState(String bindKey, EditText edit, TextView status){
		// A null or empty value counts as unbound: the field is cleared and the status shows the
		// unbound string. Any other value is shown in the field and the status is cleared.
		if(bindKey == null || bindKey.length() <= 0)
		{
			edit.setText("");
			status.setText(R.string.account_userinfo_unbinded);
		}
		else
		{
			edit.setText(bindKey);
			status.setText("");
		}
	}
}
