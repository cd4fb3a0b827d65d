/*
 * Shows the account menu. Four buttons open the register, login, bind and user-info screens, and
 * their labels depend on whether AccountManager reports a pass code. The activity registers as an
 * AccountListener in onCreate and unregisters in onDestroy. Event 4098 schedules a delayed
 * refreshWhat message on refreshHandler instead of changing the views directly. If
 * AccountManager.getInstance() is null at startup, a toast is shown and the activity finishes
 * before any view or listener is set up.
 */
package com.solraren.accountsys;

import android.app.Activity;
import android.content.Intent;
import android.graphics.PixelFormat;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.solraren.tv.R;

public class ActivityAccountManager extends Activity implements View.OnClickListener, AccountListener
{
	private LinearLayout accountLayout = null;
	private Button registerButton = null;
	private Button loginOtherButton = null;
	private Button bindButton = null;
	private Button userInfoButton = null;
	
	
	/**
	 * Equals 256; onEvent uses it as the message code for the delayed refresh.
	 */
	private final int refreshWhat = 0x01 << 8;
	
	/**
	 * Created when the object is constructed, so it exists before onCreate runs.
	 */
	private Handler refreshHandler = new AccountManagerHandler(this);
	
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
		
		setContentView(R.layout.account_manager);
		
		//判断是否初始化
		if (AccountManager.getInstance() == null)
		{
			Toast.makeText(this, R.string.account_uninited, Toast.LENGTH_LONG).show();
			finish();
			// Returning straight after finish stops the code below from calling methods on the
			// null manager.
			return;
		} 
		
		accountLayout = (LinearLayout)findViewById(R.id.accountMngLayout);
		registerButton = (Button)findViewById(R.id.accountRegister);
		loginOtherButton = (Button)findViewById(R.id.accountLogin);
		bindButton = (Button)findViewById(R.id.accountToBind);
		userInfoButton = (Button)findViewById(R.id.accountUserinfo);
		
		//设置响应事件
		registerButton.setOnClickListener(this);
		loginOtherButton.setOnClickListener(this);
		bindButton.setOnClickListener(this);
		userInfoButton.setOnClickListener(this);
		
		AccountManager.getInstance().addListener(this);
		// Sets the labels once at start; later changes arrive only through event 4098.
		refreshButtons();
	}
	
	
	@Override
	protected void onDestroy() {
		// Null-checked because onCreate may have finished early, before registering.
		if (AccountManager.getInstance() != null)
		{
			AccountManager.getInstance().removeListener(this);
		}
		super.onDestroy();
	}


	final void refreshButtons()
	{
		// With a pass code, the user-info button shows the account_binded format filled with the
		// user name and becomes visible, and the bind and login buttons show their "other" labels;
		// without one, it is hidden.
		if (AccountManager.getInstance().hasPassCode())
		{
			userInfoButton.setText(String.format(getResources().getString(R.string.account_binded), AccountManager.getInstance().getUserName()));
			userInfoButton.setVisibility(View.VISIBLE);
			bindButton.setText(R.string.account_bind_other);
			loginOtherButton.setText(R.string.account_login_other);
			registerButton.setText(R.string.account_register);
		}
		else
		{
			userInfoButton.setVisibility(View.GONE);
			bindButton.setText(R.string.account_bind);
			loginOtherButton.setText(R.string.account_login);
			registerButton.setText(R.string.account_register);
		}
		
		// Focus goes back to the layout after every refresh.
		accountLayout.requestFocus();
	}
	
	// 收到事件4098后延迟刷新按钮
	@Override
	public final boolean onEvent(int major, Object obj)
	{
		switch (major)
		{
		case 4098:
		{
			// Removing any pending refresh first means several 4098 events within 200 ms produce
			// one refresh, 200 ms after the last.
			refreshHandler.removeMessages(refreshWhat);
			refreshHandler.sendEmptyMessageDelayed(refreshWhat, 200);
			break;
		}
		
		default:
			break;
		}
		
		return true;
	}
	
	@Override
	public void onClick(View v)
	{
		// Any exception from starting a screen is caught and ignored, so a failed launch leaves
		// this menu as it is.
		try
		{
			Intent intent = null;
			
			switch (v.getId())
			{
			case R.id.accountRegister:
			{
				intent = new Intent();
				intent.setClass(this, ActivityAccountRegister.class);
				startActivity(intent);
				break;
			}
				
			case R.id.accountLogin:
			{
				intent = new Intent();
				intent.setClass(this, ActivityAccountLogin.class);
				startActivity(intent);
				break;
			}
				
			case R.id.accountToBind:
			{
				intent = new Intent();
				intent.setClass(this, ActivityAccountBind.class);
				startActivity(intent);
				break;
			}
				
			case R.id.accountUserinfo:
			{
				intent = new Intent();
				intent.setClass(this, ActivityAccountUserInfo.class);
				startActivity(intent);
				break;
			}
				
			default:
			{
				break;
			}
			}
		}
		catch (Exception e)
		{
			
		}
	}
}
