/*
 * Runs the account login screen. onCreate sets up a full-screen window, loads saved accounts into
 * userAccountList, draws a fixed download QR code, wires the focus and click listeners, registers
 * with AccountManager and posts the first timer messages to handler. onEvent turns account event
 * codes into handler message codes. The static helpers act on the activity passed to them: they
 * redraw the login QR code, run the 600-step countdown, tick the HH:mm clock, and maintain the
 * three-entry history list and its JSON file. shutdown sets destroyed, unregisters the listener,
 * removes the 4103, 4106 and 4107 messages and nulls handler, so no helper that posts to handler
 * may run after it.
 */
package com.solraren.accountsys;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.PixelFormat;
import android.os.Bundle;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.zxing.WriterException;
import com.solraren.common.AccountHelper;
import com.solraren.common.AppUtils;
import com.solraren.common.CustomToast;
import com.solraren.common.FocusMover;
import com.solraren.model.UserInfo;
import com.solraren.model.JsonParser;
import com.solraren.tv.ActivityHomePage;
import com.solraren.tv.R;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ActivityAccountLogin extends Activity implements View.OnClickListener, AccountListener {
	private final String loginUrl = " http://v2.tvportal.example:7070/user?actionType=login&userName="; 
	
	Button loginBt;
	private EditText loginNameEt;
	EditText loginPwdEt;
	ImageView loginPwdErrorImg;
	ImageView loginNameErrorImg;
	ImageView client2DCodeImg;
	private ImageView account_login_clientApp_download_2DImg;
	private LinearLayout account_login_content_ll;//账户登录主界面
	TextView accountTimeTv;
	private AccountHelper mAccountHelper;
	private final String TAG = "ActivityAccountLogin";
	Intent intent;
	private String userName ;
	LoginHandler handler=null;
	/**
	 * Starting value for countdown; one decrement per one-second delayed message means 600 lasts
	 * about ten minutes.
	 */
	private final int DEFAULT_COUNTDOWN = 600;
	/**
	 * Set in onCreate only when storage is ready; otherwise it stays null and is passed to
	 * readJsonArray as null.
	 */
	private String userInfoDir=null;
	String picDir=null;
	private JSONArray userList = null;
	/**
	 * Password from the launching intent; addToHistoryList copies it into the new history entry
	 * and then resets it to empty.
	 */
	String passwordNum="";
	/**
	 * Starts as an empty string rather than null, so showLoginQrCode encodes it unless it has been
	 * set to null.
	 */
	String loginUrlNum="";
	/**
	 * The current login QR bitmap; it is recycled before being replaced and again in onDestroy.
	 */
	Bitmap loginBitmap=null;
	FocusMover newHintPopUpWindow=null;
	int countdown = DEFAULT_COUNTDOWN;
	/**
	 * Set by shutdown so that onDestroy does not run shutdown a second time after onBackPressed.
	 */
	boolean destroyed=false;
	File userInfoFile=null;
	/**
	 * Saved accounts as UserInfo entries, most recent first, loaded from the JSON cache in
	 * onCreate and capped at three by addToHistoryList.
	 */
	List userAccountList=new ArrayList();
	private List accountlistcache=new ArrayList();
	
	// 裁掉二维码图片四周20像素的白边
	static Bitmap compressImage(Bitmap src){
		try {
			// Images of 40 pixels or less in either dimension are returned unchanged, because
			// removing 20 from each side would leave no width or height.
			if(src.getWidth() <=40 || src.getHeight() <= 40){
				return src;
			}
			
			
			// Example: a 300x300 source gives a 260x260 target; drawing at (-20,-20) puts source
			// pixel (20,20) at the target origin, and the outer 20-pixel ring falls outside.
			Bitmap destBitmap = Bitmap.createBitmap(src.getWidth()-40,
					src.getHeight()-40, Bitmap.Config.ARGB_8888);
			Canvas canvas = new Canvas(destBitmap);  
			canvas.drawBitmap(src, -20, -20, null);
			// The source is recycled after it is copied, so callers must use only the returned
			// bitmap.
			src.recycle();
			return destBitmap;
		} catch (Exception e) {
			
		}
		
		return src;
	}
	final void shutdown(){
	    destroyed=true;
		AccountManager.getInstance().removeListener(this);
		// These three are the self-reposting timer messages; removing them stops the countdown,
		// the clock and the delayed 4106 message.
		handler.removeMessages(4106);
		handler.removeMessages(4103);
		handler.removeMessages(4107);
		// Nulled last so the removals above still have a handler to act on.
		handler = null;
	}

	// 焦点框移动到指定控件周围
	static void moveFocusFrame(ActivityAccountLogin login, View view) {
		int[] location = new int[2];
		view.getLocationOnScreen(location);
		// The frame extends 22 px left, 27 px right, 19 px up and 30 px down; a 200x60 view at
		// (100,50) gives a 249x109 frame at (78,31).
		int width = view.getWidth() + 22 + 27;
		int height = view.getHeight() + 19 + 30;
		int x = location[0] - 22 + 0;
		int y = location[1] - 19 + 0;
		login.newHintPopUpWindow.moveTo(x, y, width, height, view);
	}

	// 根据登录地址生成二维码并显示
	static void showLoginQrCode(ActivityAccountLogin login) {
		// A null loginUrlNum keeps the current image, but the view is still made visible below.
		if (login.loginUrlNum != null) {
			if (login.loginBitmap != null) {
				login.loginBitmap.recycle();
				login.loginBitmap = null;
			}
			try {
				// compressImage recycles the raw QR output and returns the cropped copy, which
				// becomes loginBitmap.
				login.loginBitmap = compressImage(AppUtils.createQrCode(login.loginUrlNum, Color.BLACK));
				login.client2DCodeImg.setImageBitmap(login.loginBitmap);
			} catch (WriterException e) {
				e.printStackTrace();
			}
		}
		login.client2DCodeImg.setVisibility(View.VISIBLE);
	}

	// 重新开始倒计时
	static void restartCountdown(ActivityAccountLogin login) {
		// Removing any pending 4103 first keeps a single tick chain running; otherwise each
		// restart would add a chain and the count would fall faster.
		login.handler.removeMessages(4103);
		login.countdown = 600;
		login.handler.sendEmptyMessage(4103);
	}

	// 倒计时每秒减一，结束后通知账户管理
	static void tickCountdown(ActivityAccountLogin login) {
		// At zero the chain stops reposting and queries AccountManager instead.
		if (login.countdown <= 0) {
			AccountManager.getInstance().isLoggedIn();
		} else {
			login.countdown--;
			// Each tick reposts itself one second later, so a chain started at 600 ends about 600
			// seconds later.
			login.handler.sendEmptyMessageDelayed(4103, 1000L);
		}
	}

	// 把当前登录的用户放到历史列表最前面，最多保留3个
	static void addToHistoryList(ActivityAccountLogin login) {
		String name = AccountManager.getInstance().getUserName();
		String userHead = AccountManager.getInstance().getHeadUrl();
		AccountManager.getInstance().getPassword();
		String accountId = AccountManager.getInstance().getUserId();
		if (login.userAccountList != null) {
			for (int i = 0; i < login.userAccountList.size(); i++) {
				UserInfo user = (UserInfo) login.userAccountList.get(i);
				// An existing entry with the same user id is removed so it can be added again at
				// the front; its cached picture file is deleted only if the head URL changed.
				if (accountId.equals(user.getUserId())) {
					if (!userHead.equals(user.getUserHead())) {
						File file = new File(login.picDir + "/" + accountId);
						if (file.exists()) {
							file.delete();
						}
					}
					login.userAccountList.remove(i);
					break;
				}
			}
			// Trims from the tail down to two entries, deleting each dropped user's picture file;
			// with three entries and a new user, the oldest is dropped and the new user becomes
			// index 0.
			while (login.userAccountList.size() >= 3) {
				String lastId = ((UserInfo) login.userAccountList.get(login.userAccountList.size() - 1)).getUserId();
				File file = new File(login.picDir + "/" + lastId);
				if (file.exists()) {
					file.delete();
				}
				login.userAccountList.remove(login.userAccountList.size() - 1);
			}
			UserInfo newUser = new UserInfo();
			newUser.setUserHead(userHead);
			newUser.setUserId(accountId);
			newUser.setUserName(name);
			if (login.passwordNum == null) {
				login.passwordNum = "";
			}
			newUser.setUserPwd(login.passwordNum);
			login.userAccountList.add(0, newUser);
			// Reset after use so a later login without a password does not store this one.
			login.passwordNum = "";
			Log.e("ActivityAccountLogin", "addToHisList-->after add user,size is " + login.userAccountList.size());
		}
	}

	// 把历史用户列表写入 userInfo/user.json
	static void writeJsonFile(ActivityAccountLogin login) {
		JSONArray array = new JSONArray();
		for (UserInfo user : (List<UserInfo>) login.userAccountList) {
			JSONObject object = new JSONObject();
			try {
				object.put("userId", user.getUserId());
				object.put("userName", user.getUserName());
				object.put("userPwd", user.getUserPwd());
				object.put("userHead", user.getUserHead());
			} catch (JSONException e) {
				Log.e("ActivityAccountLogin", "writeJsonFile Exception[1]: " + e.getMessage());
				// An entry that fails to build is set to null and skipped, so the array holds only
				// complete objects.
				object = null;
			}
			if (object != null) {
				array.put(object);
			}
		}
		try {
			// The path is built here on its own, without userInfoDir, so the file is written even
			// when storage was not ready in onCreate.
			login.userInfoFile = new File("/data/data/" + login.getApplicationContext().getPackageName() + "/userInfo/user.json");
			if (login.userInfoFile != null) {
				Log.e("ActivityAccountLogin", "writeJsonFile---> write json data to file, count: " + array.length());
				FileWriter writer = new FileWriter(login.userInfoFile);
				try {
					// The whole array replaces the file's contents, and finally closes the writer
					// even if the write throws.
					writer.write(array.toString());
				} finally {
					writer.close();
				}
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	// 刷新时间显示，每秒一次
	static void updateClock(ActivityAccountLogin login) {
		String time = new SimpleDateFormat("HH:mm").format(new Date());
		login.accountTimeTv.setText(time);
		// Reposts 4107 every second so the clock keeps updating until shutdown removes the
		// message.
		login.handler.sendEmptyMessageDelayed(4107, 1000L);
	}

	// 把账户事件转换成界面消息交给handler处理
	@Override
	public final boolean onEvent(int major, Object obj){
	    Message msg = Message.obtain();
	    msg.obj = obj;
        // Codes 4096 to 4099 become 4101, 4102, 4104 and 4105; codes 4152, 4153, 4160 and 4161
        // become 4097 to 4100. Each case keeps obj, and an unknown code is still sent, with what
        // left at 0.
        switch(major)    
        {
            case 4096:
            	Log.e(TAG, "onAccountMessage--->ACCOUNT_MESSAGE_GET_BINDCODE_SUCCESS");
            	msg.what = 4101;
            	msg.obj = obj;
            	break;
            case 4097:
            	msg.what = 4102;
            	msg.obj = obj;
            	break;
            case 4098:
            	msg.what = 4104;
            	msg.obj = obj;
            	break;
            case 4099:
            	msg.what = 4105;
            	break;
            case 4152:
            	msg.what = 4097;
            	break;
            case 4153:
            	msg.what = 4098;
            	break;
            case 4160:
            	msg.what = 4099;
            	break;
            case 4161:
            	msg.what = 4100;
            	break;
            default:   
                break;   
        } 
        handler.sendMessage(msg);
		
		return true;
	}

	@Override
	public void onBackPressed() {
		
			Log.e(TAG, "onBackPressed---> begin to back");
			// shutdown runs before finish, so onDestroy sees destroyed set and skips it.
			shutdown();
			// Returns RESULT_CANCELED, with the launching intent as the result data.
			ActivityAccountLogin.this.setResult(RESULT_CANCELED, intent);
			ActivityAccountLogin.this.finish();
		
	}

	@Override
	public void onClick(View v) {
		String name = loginNameEt.getText().toString();
		String passwd = loginPwdEt.getText().toString();
		
		// An empty name or password stops with a toast before any login request is made.
		if (name.equals("")){
			CustomToast.makeInformationToast(ActivityAccountLogin.this, "用户名不能为空", 300);
			return;
		}
		if (passwd.equals("")){
			CustomToast.makeInformationToast(ActivityAccountLogin.this, "密码不能为空", 300);
			return;
		}
		//检查是否有用户正在登录
		if(AppUtils.isUserLoggedIn()){
			String lowerCaseName = ActivityHomePage.localService.getUserName();
			lowerCaseName = lowerCaseName.toLowerCase();
			Log.e(TAG, "onClick--->login btn click,userName to Lower is " + lowerCaseName);
			
			// If a user is already logged in under the same name, compared ignoring case, the
			// request is skipped.
			if (lowerCaseName.equalsIgnoreCase(name)){
				CustomToast.makeInformationToast(ActivityAccountLogin.this, "用户已登录", 300);
				return;
			}
		}
		
		loginBt.setText(this.getString(R.string.account_logining));
		// Both the button press and the auto-login in onCreate reach the login request through
		// this call.
		AccountManager.getInstance().login(name, passwd);
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// 无title
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		// 全屏
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,  
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		getWindow().setWindowAnimations(android.R.style.Animation_Toast);
		getWindow().setFormat(PixelFormat.TRANSLUCENT);
		setContentView(R.layout.account_manager1);
		AppUtils.scaleLayout(this, findViewById(R.id.account_login_layout));
		intent = getIntent();
		
		// The name and passwd extras allow the automatic login at the end of onCreate.
		userName = intent.getStringExtra("name");
		passwordNum = intent.getStringExtra("passwd");

		account_login_content_ll = (LinearLayout)findViewById(R.id.account_login_content_ll);
		account_login_content_ll.setDrawingCacheEnabled(true);
		accountTimeTv =(TextView)findViewById(R.id.accountTimeTv);
		
		JSONArray arr;
		// Without ready storage, both userInfoDir and picDir stay null.
		if(AppUtils.isStorageReady(this)){
			userInfoDir="/data/data/"+getApplicationContext().getPackageName()+"/userInfo";
			picDir=userInfoDir+"/pic";	
		}		
		
		arr = AppUtils.readJsonArray(userInfoDir);
		if(arr!=null && arr.length() > 0){
			JsonParser.parseCacheJsonFile(arr, userAccountList);
			Log.e(TAG, "onCreate----> create new directory,array length: "+arr.length()
					+"  userList size:"+userAccountList.size() );
		}
		
		mAccountHelper = new AccountHelper();
		mAccountHelper.start();
		
		// handler must exist before the clock message below and before the listener is registered,
		// because onEvent posts to it.
		handler = new LoginHandler(this); 
		
		// 开始刷新时间显示
		handler.sendEmptyMessage(4107);
		
		client2DCodeImg = (ImageView)findViewById(R.id.account_login_login_2dImg);
		account_login_clientApp_download_2DImg=(ImageView)findViewById(R.id.account_login_clientApp_download_2DImg);
		String urlNum = "http://v.tvmedia.example:8080/uvs/mikan/findMultUrl?target=mywa_phone";
		
		try {
			Bitmap bitmap = null;
			bitmap = AppUtils.createQrCode(urlNum, Color.BLACK);
			bitmap=compressImage(bitmap);
			// This bitmap is not kept in a field, so onDestroy does not recycle it.
			account_login_clientApp_download_2DImg.setImageBitmap(bitmap);
		} catch (WriterException e) {
			e.printStackTrace();
		}
		
		loginBt = (Button)findViewById(R.id.loginBt);
		loginBt.setOnFocusChangeListener(new FocusVisibilityListener(this, (byte) 0));//焦点监听
		loginBt.setOnClickListener(this);
        
		loginPwdEt = (EditText)findViewById(R.id.loginPwdEt);		
		loginPwdEt.setOnFocusChangeListener(new LoginHintFocusListener(this, (byte) 0));
		
		loginNameEt = (EditText)findViewById(R.id.account_login_input_et);
		loginNameEt.setOnFocusChangeListener(new LoginHintFocusListener(this, (byte) 0));
		
		loginPwdErrorImg = (ImageView)findViewById(R.id.account_login_pwdError_img);
		loginNameErrorImg = (ImageView)findViewById(R.id.account_login_nameError_img);

		// Events can arrive as soon as this screen is registered, and onEvent forwards them to
		// handler, which is already set up.
		AccountManager.getInstance().addListener(this);
		
		AccountManager.getInstance().isLoggedIn();
		
		// Posted two seconds after start; shutdown removes it if the screen closes first.
		handler.sendEmptyMessageDelayed(4106, 2000);
		
		// HINT DISPLAY POSITION
		RelativeLayout rl = (RelativeLayout)findViewById(R.id.account_login_layout);
		newHintPopUpWindow = new FocusMover(this, rl);
		
		
		//自动登录
		if (userName!=null && !userName.equals("")) {
			loginNameEt.setText(userName);
			if (passwordNum!=null && !passwordNum.equals("")) {
				loginPwdEt.setText(passwordNum);
				// Runs the same checks as a button press, using the credentials from the intent.
				onClick(loginBt);
			}
		}
	
	}
	
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Skips shutdown when onBackPressed has already run it.
		if (!destroyed) {
			shutdown();
		}
		if(null != loginBitmap){
			loginBitmap.recycle();
			loginBitmap=null;
		}
	}

}
