/*
 * Runs the box's account operations on a BaseWorkerThread. Public calls post handler messages or
 * send requests tagged with an OP_ code, and onMessage turns the posted messages into HTTP
 * requests. Request outcomes come back as messages with what 1, which onRequestSuccess and
 * onRequestFailed parse with AccountParser and report through dispatchEvent, mostly as paired
 * success and failure codes. The cached profile fields and loggedIn are written only while
 * handling user info and unbind results, and the getters read them. onInit starts a user info
 * fetch, and each failed fetch schedules another ten seconds later.
 */
package com.solraren.accountsys;

import android.content.Context;
import android.os.Message;
import android.util.Log;

import com.solraren.common.AppUtils;
import com.solraren.common.AppSettings;
import com.solraren.tv.R;

public final class AccountLogin extends BaseWorkerThread {
	public AccountLogin(Context context){
        super(context); 
        context2 = context;
	}
	/**
	 * Handler message codes posted to this thread; the OP_ codes below tag requests so their
	 * results can be matched against arg2.
	 */
	private final int MSG_FETCH_USER_INFO=256;
	private String TAG="AccountLogin";
	private final int MSG_LOGIN=257;
	private final int MSG_GET_BIND_CODE=258;
	private final int MSG_REGISTER =259;
	private final int MSG_BIND_LOGIN = 260;
	private Context context2=null; 
	
	
	private final int OP_USER_INFO=1;	
	private final int OP_LOGIN=2; 
	private final int OP_BIND_CODE=3;
	private final int OP_REGISTER = 4;
	private final int OP_BIND_BOX=5;
	private final int OP_UNBIND_BOX=6;
	
	/**
	 * Set true after a user info response with code 0, and back to false only after a successful
	 * unbind.
	 */
	private boolean loggedIn =false;	
	private String userName="";
	private String password="";
	private String userId="";
	private String nickname="";
	private String email="";
	private String phone="";
	private String bindCode="";
	private String avatarUrl="";
	private String region = "";
	
	/*
	 * 绑定机顶盒
	 */
	private boolean bindBox(String username,String passwd) {
		
		// Sends uid, passwd, stbid and token. The outcome arrives later under OP_BIND_BOX, so the
		// true returned says nothing about whether binding worked.
		String url= "http://api.example:8080/uvs/uvvInterface/bindingBox";
		url= AppUtils.setUrlParam(url,"uid",username);
		
		url= AppUtils.setUrlParam(url,"passwd",passwd);
		
		url= AppUtils.setUrlParam(url,"stbid",AppSettings.getStbId());
		url= AppUtils.setUrlParam(url,"token",AppSettings.getToken());
		
		
		Log.e(TAG,"userBindToBox---> uid: "+username);

		sendRequest(url,OP_BIND_BOX);
		return true;
	};
		
	
	@Override
	protected final  void onInit(){
		Log.i(TAG,"AccountLogin Thread Created");
		// Removing first keeps at most one fetch message pending.
		handler.removeMessages(MSG_FETCH_USER_INFO);
		handler.sendEmptyMessage(MSG_FETCH_USER_INFO);
	}
	
	@Override
	@SuppressWarnings("unused")
	protected final void onMessage(Message msg){		
		switch (msg.what) {
		// Request outcomes: arg1 36865 goes to the success path and 36866 to the failure path, and
		// each path then switches on arg2 against the OP_ codes.
		case 1:
			switch (msg.arg1) {
			case 36865:
				onRequestSuccess(msg);
				break;
			case 36866:
				onRequestFailed(msg);
				break;
			}
			break;
		case MSG_FETCH_USER_INFO:
			fetchUserInfo();
			break;
		case MSG_LOGIN:			
			String strLogin=(String)msg.obj;
			// The limit of 2 keeps any '&' inside the password, so "bob&pa&ss" gives "bob" and
			// "pa&ss". A user name containing '&' is split in the wrong place.
			String[] strs= strLogin.split("&", 2);
		 
			if(strs.length!=2)
			{
				Log.e(TAG,"MESSAGE_LOGIN--> user info error");
				break;
			}

			bindBox(strs[0], strs[1]);
			break;
		case MSG_GET_BIND_CODE:
			connectToBindCode();			
			break;		
		case MSG_REGISTER:
			String strs0=(String)msg.obj;
			// There is no limit here, so "a&b&c" gives three parts and is rejected.
			String[] strs1= strs0.split("&");
			if(strs1.length!=2)
			{
				Log.e(TAG,"MESSAGE_REGISTER--> user info error");
				break;
			}
			String regName = strs1[0];
			String regPw = strs1[1];
			registerUserInfo(regName,regPw);
			break;
		case MSG_BIND_LOGIN:
			String strBindLogin=(String)msg.obj;
			// Takes the same bind path as MSG_LOGIN, but rejects a password that contains '&'.
			String[] strs2= strBindLogin.split("&");
			if(strs2.length!=2)
			{
				Log.e(TAG,"MESSAGE_LOGIN--> user info error");
				break;
			}

			bindBox(strs2[0], strs2[1]);
			break;
		}	
	}
	
	// a request finished and its response text is in msg.obj
	private void onRequestSuccess(Message msg){
		switch (msg.arg2) {
		case OP_USER_INFO: {
			UserInfoResponse info = new UserInfoResponse();
			// Both a parse failure and a nonzero code produce event 4099 with no payload.
			if (!AccountParser.parseUserInfo(info, (String) msg.obj)) {
				dispatchEvent(4099, null);
				break;
			}
			if (info.code != 0) {
				dispatchEvent(4099, null);
				break;
			}
			Integer changed;
			// The profile is copied only when the user name differs from the cached one, so the
			// payload of 4098 is Integer 1 for a new user and 0 for the same user again.
			if (!userName.equals(info.userName)) {
				userName = info.userName;
				userId = info.id;
				nickname = info.nickName;
				email = info.email;
				phone = info.phone;
				avatarUrl = info.headUrl;
				// region is filled from the response's realName field.
				region = info.realName;
				changed = new Integer(1);
			} else {
				changed = new Integer(0);
			}
			Log.e(TAG, "FLAG_USERINFO---> userName : " + userName);
			AppUtils.setUserName(userName);
			loggedIn = true;
			dispatchEvent(4098, changed);
			break;
		}
		case OP_LOGIN: {
			Log.e(TAG, "FLAG_LOGIN----> response " + msg.obj);
			BaseResponse response = new BaseResponse();
			if (!AccountParser.parseBaseResponse(response, (String) msg.obj)) {
				// Listeners of 4153 may receive a String here and a BaseResponse on the other
				// paths.
				dispatchEvent(4153, context2.getString(R.string.json_data_error));
				break;
			}
			if (response.code != 0) {
				dispatchEvent(4153, response);
				break;
			}
			dispatchEvent(4152, response);
			break;
		}
		case OP_BIND_CODE: {
			Log.i(TAG, "GET BINDCODE SUCCESS");
			QrCodeResponse response = new QrCodeResponse();
			if (!AccountParser.parseQrCode(response, (String) msg.obj)) {
				dispatchEvent(4097, null);
				break;
			}
			if (response.code != 0) {
				dispatchEvent(4097, response.message);
				break;
			}
			dispatchEvent(4096, response.qrCode);
			break;
		}
		case OP_REGISTER: {
			Log.e(TAG, "FLAG_REGISTER----> response " + msg.obj);
			BaseResponse response = new BaseResponse();
			if (!AccountParser.parseBaseResponse(response, (String) msg.obj)) {
				dispatchEvent(4151, context2.getString(R.string.json_data_error));
				break;
			}
			if (response.code != 0) {
				dispatchEvent(4151, response.message);
				break;
			}
			dispatchEvent(4150, response.message);
			break;
		}
		case OP_BIND_BOX: {
			Log.e(TAG, "FLAG_BINDBOX---> start,data: " + msg.obj);
			BaseResponse response = new BaseResponse();
			boolean parsed = AccountParser.parseBaseResponse(response, (String) msg.obj);
			// Code 0 and code -2 both produce 4160 with the parsed response.
			if (parsed && response.code == 0) {
				dispatchEvent(4160, response);
				break;
			}
			if (parsed && -2 == response.code) {
				dispatchEvent(4160, response);
				break;
			}
			// 4161 receives the response object even when parsing failed, but receives a String on
			// the network failure path.
			dispatchEvent(4161, response);
			break;
		}
		case OP_UNBIND_BOX: {
			BaseResponse response = new BaseResponse();
			// Login state is cleared only when the response parses and its code is 0. Any other
			// result leaves the user logged in and reports 4163.
			if (AccountParser.parseBaseResponse(response, (String) msg.obj) && response.code == 0) {
				loggedIn = false;
				userName = "";
				password = "";
				AppUtils.setUserName(userName);
				dispatchEvent(4162, response);
				break;
			}
			dispatchEvent(4163, response);
			break;
		}
		}
	}
	
	// a request could not be completed
	private void onRequestFailed(Message msg){
		switch (msg.arg2) {
		case OP_USER_INFO:
			Log.e(TAG, "GET USERINFO FAILED");
			dispatchEvent(4099, null);
			// Replacing any pending fetch with one delayed by 10000 ms keeps a single retry loop,
			// which repeats until a fetch succeeds.
			handler.removeMessages(MSG_FETCH_USER_INFO);
			handler.sendEmptyMessageDelayed(MSG_FETCH_USER_INFO, 10000L);
			break;
		case OP_LOGIN: {
			BaseResponse response = new BaseResponse();
			// Builds a synthetic response with code -1, so 4153 listeners get the same type as for
			// a server rejection.
			response.message = context2.getString(R.string.network_error);
			response.code = -1;
			dispatchEvent(4153, response);
			break;
		}
		case OP_BIND_CODE:
			Log.e(TAG, "GET BINDCODE FAILED");
			dispatchEvent(4097, null);
			break;
		case OP_REGISTER:
			dispatchEvent(4151, context2.getString(R.string.network_error));
			break;
		case OP_BIND_BOX:
			Log.e(TAG, "FLAG_BINDBOX---> XDNLD_MESSAGE_DOWNLOAD_FAILED");
			dispatchEvent(4161, context2.getString(R.string.network_error));
			break;
		case OP_UNBIND_BOX: {
			BaseResponse response = new BaseResponse();
			response.message = context2.getString(R.string.network_error);
			response.code = -1;
			dispatchEvent(4163, response);
			break;
		}
		}
	}
	
	private void fetchUserInfo(){
		String url = "http://api.example:8080/uvs/uvvInterface/getUserInfo";
        url = AppUtils.setUrlParam(url, "stbid", AppSettings.getStbId());
        url = AppUtils.setUrlParam(url, "token", AppSettings.getToken());
        sendRequest(url,OP_USER_INFO);
	}
	
	
	private void connectToBindCode()
	{
		Log.d(TAG,"connectToBindCode");
		final String url;
		url = "http://api.example:8080/uvs/uvvInterface/getQrString";
        // url stays the bare endpoint and url2 carries the stbid and token parameters.
        String url2 = AppUtils.setUrlParam(url, "stbid", AppSettings.getStbId());
        url2 = AppUtils.setUrlParam(url2, "token", AppSettings.getToken());

	    
		sendRequest(url2,OP_BIND_CODE);
			
	}
	
	
	private void registerUserInfo(String userName,String password){
		Log.e(TAG,"registerUserInfo--->start....");
		String url= "http://api.example:8080/uvs/uvvInterface/register";
		// Register sends only username and passwd, with no stbid or token.
		url= AppUtils.setUrlParam(url, "username", userName);
		url= AppUtils.setUrlParam(url, "passwd", password);
		sendRequest(url,OP_REGISTER);
		
	}		
	
	public boolean login(String userName,String password){
		 
		// Packs both values into one string for MSG_LOGIN, which splits at the first '&' and hands
		// the parts to bindBox. A login therefore reports through events 4160 and 4161.
		String strLogin = userName+"&"+password;
		// A login still queued is dropped, so only the latest credentials are sent.
		handler.removeMessages(MSG_LOGIN);
		Message msg =Message.obtain();
		msg.obj = strLogin;
		msg.what = MSG_LOGIN;
		handler.sendMessage(msg);
		return true;
	}
	
	public boolean unbindBox()
	{   
		String url = "http://api.example:8080/uvs/uvvInterface/unbindingBox";
		// The request is sent directly from the caller instead of being posted through the handler
		// like login and requestBindCode.
		url= AppUtils.resolveUrl(url);

		sendRequest(url,OP_UNBIND_BOX);
		return true;
	}
	
	public boolean requestBindCode() {		
		handler.removeMessages(MSG_GET_BIND_CODE);
		handler.sendEmptyMessage(MSG_GET_BIND_CODE);
		return true;
	}

	public boolean requestUserInfo() {		
		handler.removeMessages(MSG_FETCH_USER_INFO);
		handler.sendEmptyMessage(MSG_FETCH_USER_INFO);
		return true;
	}
	
	public boolean isLoggedIn() {		
		return loggedIn;
	}
	
	public String getNickname() {		
		return nickname;
	}
	
	public String getEmail() {		
		return email;
	}
	
	public String getPhone() {
		return phone;
	}
	
	public String getBindCode(){
		return bindCode;
	}
	
	public String getUserName(){
		return userName;
	}
	public String getPassword(){
		return password;
	}
	
	public String getAvatarUrl(){
		return avatarUrl;
	}
	public String getRegion(){
		return region;
	}
	public String getUserId(){
		return userId;
	}
	
}
