/*
 * Shows the user's friends in a horizontal gallery and lets the user call a friend who is online.
 * onCreate registers a listener with the SnsController singleton. If the list is already loaded,
 * onCreate fills the shared friends list from it, then posts a request for a fresh list. The
 * listener's updateFriends refills that list and either attaches the adapter or shows the error
 * layout. Tapping an online friend opens one reused dialog, first as a confirmation and then, once
 * the call is placed, as a "calling" prompt whose dismissal hangs up. onDestroy clears the list,
 * hangs up, and unregisters the listener that onCreate added.
 */
package com.solraren.webrtc;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.view.View.OnFocusChangeListener;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.AdapterView.OnItemSelectedListener;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.Gallery;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.solraren.common.AppUtils;
import com.solraren.common.FocusMover;
import com.solraren.common.AccountHelper;
import com.solraren.common.RegionPopupDialog;
import com.solraren.sns.FriendInfo;
import com.solraren.sns.FriendListUpdater;
import com.solraren.tv.R;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

public class ActivitySnsFriendsList extends Activity implements 
		OnFocusChangeListener,OnItemClickListener,OnItemSelectedListener{
	private final  String logTag = "ActivitySnsFriendsList";
	private final  int MSG_UPDATE_FRIENDS = 0x1001;
	private final  int MSG_REQUEST_FRIENDS = 0x1002;
	private final  int MSG_CALL_STATUS = 0x1003;
	private final  int MSG_CALL_TIMEOUT = 0x1004;
	
	/**
	 * Posted when the gallery gains focus with no selected view, so that the handler selects the
	 * first item; updateFriends drops any pending one before setting the adapter.
	 */
	private final int MSG_FOCUS_LOAD = 0x1005;
	
	/**
	 * Started in onCreate and released in onDestroy.
	 */
	private AccountHelper lifecycleHelper = new AccountHelper();
	TextView   timeText = null;
	Gallery    friendGallery = null;
	FriendAdapter friendAdapter = null;
	LinearLayout  errorLayout = null;
	LinearLayout  waitLayout =null ;
	private Intent      intent   = null;
	private FocusMover  recordHelper = null;
	/**
	 * Filled in place by SnsController.getFriends and read directly by FriendAdapter, so this list
	 * is the adapter's only data.
	 */
	List                  friends = new ArrayList<FriendInfo>();
	private FriendListListener   friendListListener = new FriendListListener();
	/**
	 * Set only after a call is placed and reset to null by hangUpCall, so null means no call is in
	 * progress.
	 */
	String  callTargetId = null;
	/**
	 * Set when an online friend is tapped and read later by CallConfirmListener when the user
	 * confirms.
	 */
	int     callTargetUid = 0;
	com.solraren.sns.CallManager callManager = null;
	
	Handler  handler = new FriendHandler(this);
	/**
	 * 呼叫好友确认
	 */
	RegionPopupDialog callDialog = null;

	private class CallConfirmListener implements RegionPopupDialog.OnPopupDialogEventListener {
		@Override
		public void onPopupDialogOKOnClickListener() {
			// The id returned by call is kept so that hangUpCall can pass it to hangUp; the same
			// dialog then switches into the calling state.
			callTargetId = com.solraren.sns.SnsController.getInstance().call(callTargetUid);
			showCallingDialog();
		}
		@Override
		public void onPopupDialogCancelOnClickListener() {
			callDialog.dismiss();
		}
	}

	/**
	 * Installed only in the calling state, so closing the dialog at that point ends the call.
	 */
	private class CallDismissListener implements RegionPopupDialog.OnPopupDialogDismissListener {
		@Override
		public void onPopupDialogDismiss() {
			hangUpCall();
		}
	}

	/**
	 * Both buttons hang up, because the calling state hides the cancel button and relabels the
	 * positive one.
	 */
	private class HangUpListener implements RegionPopupDialog.OnPopupDialogEventListener {
		@Override
		public void onPopupDialogOKOnClickListener() {
			hangUpCall();
		}
		@Override
		public void onPopupDialogCancelOnClickListener() {
			hangUpCall();
		}
	}

	private class FriendHandler extends Handler{
		/**
		 * A weak reference keeps a pending message from holding a finished activity alive;
		 * messages that arrive after it is collected are dropped.
		 */
		private final WeakReference<ActivitySnsFriendsList> mActivity;
		
		public FriendHandler(ActivitySnsFriendsList activity){
			mActivity = new WeakReference<ActivitySnsFriendsList>(activity);
		}
		
		@Override
		public void handleMessage(Message msg) {
			final ActivitySnsFriendsList activity = mActivity.get();
			if(null == activity){
				return ;
			}
			switch (msg.what) {
			case MSG_UPDATE_FRIENDS:
				Log.e("ActivitySnsFriendsList", "get update message when firend list size = "+activity.friends.size());
				break;
			case MSG_REQUEST_FRIENDS:
				// The result arrives later through FriendListListener.updateFriends.
				com.solraren.sns.SnsController.getInstance().requestFriends();
				break;
			case MSG_CALL_STATUS:
				break;
			case MSG_CALL_TIMEOUT:
				break;
			case MSG_FOCUS_LOAD:				
				activity.friendGallery.setSelection(0);				
				break;
			default:
				break;
			}
		}
	}
	
	private class FriendAdapter extends BaseAdapter {
		@Override
		public int getCount() {
			return friends.size();
		}

		@Override
		public Object getItem(int position) {
			return friends.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder viewHolder;
			View v = convertView;
			if (v == null) {
				viewHolder = new ViewHolder();

				// Inflation and findViewById run only for new rows; the holder stored in the tag
				// lets recycled rows skip them.
				v = getLayoutInflater().inflate(R.layout.item_sns_friend_layout, null);
				// Sizes are design units scaled by AppUtils.scaleSize: each cell is 205 by 239,
				// and the image inside it is 186 by 186.
				Gallery.LayoutParams itemParams = new Gallery.LayoutParams(
						AppUtils.scaleSize(ActivitySnsFriendsList.this, 205),
						AppUtils.scaleSize(ActivitySnsFriendsList.this, 239));
				v.setLayoutParams(itemParams);

				/**
				 * 加载封面
				 */
				FrameLayout fl = (FrameLayout) v.findViewById(R.id.item_friend_img_layout);
				AppUtils.scaleLayout(ActivitySnsFriendsList.this, fl);
				viewHolder.itemCover = fl;
				viewHolder.file = (ImageView) v.findViewById(R.id.item_friend_img);
				FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) viewHolder.file.getLayoutParams();
				params.width  = AppUtils.scaleSize(ActivitySnsFriendsList.this, 186);
				params.height = AppUtils.scaleSize(ActivitySnsFriendsList.this, 186);
				viewHolder.file.setLayoutParams(params);
				viewHolder.its = (TextView) v.findViewById(R.id.item_topic_list_item_name);
				v.setTag(viewHolder);
			} else {
				viewHolder = (ViewHolder) v.getTag();
			}

			// Only the friend's name is bound per position.
			viewHolder.its.setText(((FriendInfo) friends.get(position)).name);
			return v;
		}
	}

	private class ViewHolder {
		public ImageView file;
		public TextView its;
		public FrameLayout itemCover;

	}

	private class FriendListListener implements FriendListUpdater {

		@Override
		public void updateFriends( List listFrineds) {
			// The argument is ignored; the list is re-read from SnsController into friends below.
			handler.sendEmptyMessage(MSG_UPDATE_FRIENDS);
			
			com.solraren.sns.SnsController.getInstance().getFriends(friends);
			Log.e("ActivitySnsFriendsList", "updateFriends--> friend list size: "+friends.size());
			if(friends.size()>0){
				waitLayout.setVisibility(View.INVISIBLE);
				errorLayout.setVisibility(View.INVISIBLE);
				handler.removeMessages(MSG_FOCUS_LOAD);
				// The adapter is attached only when there is at least one friend; otherwise the
				// error layout replaces the wait layout.
				friendGallery.setAdapter(friendAdapter);
			}
			else{
				waitLayout.setVisibility(View.INVISIBLE);
				errorLayout.setVisibility(View.VISIBLE);
			}		
		}

		@Override
		public void failedFriends() {
		}

		@Override
		public void loadFriends() {
			// Routed through the handler instead of calling requestFriends directly.
			handler.sendEmptyMessage(MSG_REQUEST_FRIENDS);
		}
		
	}

	/**
	 * 切换到呼叫中状态
	 */
	private void showCallingDialog() {
		callDialog.setMessage(getString(R.string.sns_calling));
		callDialog.setCancelButtonVisibility(View.GONE);
		callDialog.setPositiveButton(getString(R.string.sns_call_hang_up), R.drawable.comm_alert_dialog_cancel_icon);
		if (callManager == null) {
			// Obtained lazily on the first call and reused afterwards.
			callManager = com.solraren.sns.CallManager.getInstance(this);
		}
		callManager.start();
		// Replaces the confirmation listeners, so from now on any dismissal or button press hangs
		// up.
		callDialog.setOnPopupDialogDismissListener(new CallDismissListener());
		callDialog.setOnPopupDialogEventListener(new HangUpListener());
	}

	/**
	 * 挂断呼叫
	 */
	private void hangUpCall() {
		// The id is cleared before dismiss because dismissing fires CallDismissListener, which
		// calls hangUpCall again; on that second pass the id is null, so hangUp is skipped and
		// only callManager is stopped.
		if (callTargetId != null) {
			String targetId = callTargetId;
			callTargetId = null;
			callDialog.dismiss();
			com.solraren.sns.SnsController.getInstance().hangUp(targetId);
		}
		// Runs even when no call is active, so a repeated hang-up still stops the call manager.
		if (callManager != null) {
			callManager.stop();
		}
	}
	
	@Override
	public void onBackPressed() {
		// A null token removes every pending message and callback, so no request or focus message
		// runs after finish.
		handler.removeCallbacksAndMessages(null);
		finish(); 
		overridePendingTransition(R.anim.activity_left_in, R.anim.activity_right_out);
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.item_sns_friend_list_layout);
		intent = getIntent();

		lifecycleHelper.start();

		TextView  its = (TextView)findViewById(R.id.item_topic_list_title);
		ImageView img = (ImageView)findViewById(R.id.item_topic_list_tag_img);

		its.setText(getString(R.string.sns_friends_tag));
		img.setImageResource(R.drawable.item_list_sns_icon);

		timeText = (TextView) findViewById(R.id.item_topic_list_time);
		waitLayout = (LinearLayout)findViewById(R.id.item_topic_list_wait_info);
		errorLayout = (LinearLayout)findViewById(R.id.item_topic_list_error_layout);
		/**
		 * 加载我的头像
		 */
		FrameLayout  recordLayout = (FrameLayout)findViewById(R.id.item_record_layout);
		AppUtils.scaleLayout(this, recordLayout);
		recordHelper = new FocusMover(this, recordLayout);

		/**
		 * 显示好友
		 */
		friendGallery = (Gallery)findViewById(R.id.item_sns_friend_gallery);
		friendGallery.setOnItemClickListener(this);
		friendGallery.setOnItemSelectedListener(this);
		friendGallery.setOnFocusChangeListener(this);
		friendAdapter = new FriendAdapter();
		
		com.solraren.sns.SnsController.getInstance().addFriendListListener(friendListListener);
		// When the list is not loaded yet, the wait layout stays visible until updateFriends
		// arrives.
		if(com.solraren.sns.SnsController.getInstance().isFriendListLoaded()){
			com.solraren.sns.SnsController.getInstance().getFriends(friends);
			Log.e("ActivitySnsFriendsList", "onCreate---> firend list size: "+friends.size());
			if(friends.size()>0){
				waitLayout.setVisibility(View.INVISIBLE);
				friendGallery.setAdapter(friendAdapter);
			}
			else{
				waitLayout.setVisibility(View.INVISIBLE);
				errorLayout.setVisibility(View.VISIBLE);
				
			}
		}
		// A fresh list is always requested, even when a loaded one was already shown.
		handler.sendEmptyMessage(MSG_REQUEST_FRIENDS);
	}
	
	@Override
	protected void onDestroy() {
		/**
		 * 清空好友
		 */
		friends.clear();
		// Ends any call in progress before the listener is unregistered.
		hangUpCall();
		com.solraren.sns.SnsController.getInstance().removeFriendListListener(friendListListener);
		lifecycleHelper.release();

		super.onDestroy();
	}
	@Override
	public void onFocusChange(View v, boolean hasFocus) {
		if(hasFocus && v==friendGallery){
			// With no selected view the gallery shows no focus, so a pending focus message is
			// replaced with a new one that selects position 0.
			if(null == friendGallery.getSelectedView()) {
				handler.removeMessages(MSG_FOCUS_LOAD);
				handler.sendEmptyMessage(MSG_FOCUS_LOAD);
			}
			else{
				View view = friendGallery.getSelectedView();
			}
		}
	}
	@Override
	public void onItemClick(AdapterView parent, View view, int position, long id) {
		/**
		 * 触发呼叫
		 */
		if(((FriendInfo) friends.get(position)).online){
			// Created once and reused; every tap resets the buttons, message, listeners and target
			// because the calling state changes them.
			if(null == callDialog){
				callDialog = new RegionPopupDialog(this,true);
			}
			// This restores the cancel button that showCallingDialog hides.
			callDialog.setCancelButtonVisibility(View.VISIBLE);
			callDialog.setPositiveButton(getString(R.string.ok),R.drawable.comm_alert_dialog_ok_icon);
			String friend = ((FriendInfo) friends.get(position)).name;
			callDialog.setMessage(getString(R.string.sns_call_friend_info,friend));
			callDialog.setTitle(getString(R.string.comm_dialog_info_tag));
			callTargetUid = ((FriendInfo) friends.get(position)).uid;
			callDialog.setOnPopupDialogEventListener(new CallConfirmListener());
			// Clearing the dismiss listener keeps a closed confirmation from triggering a hang-up
			// left over from an earlier call.
			callDialog.setOnPopupDialogDismissListener(null);
			callDialog.show();
		}
		else{
			/**
			 * 未连接
			 */
			com.solraren.common.CustomToast.makeInformationToast(this, getString(R.string.sns_call_friend_offline_info), Toast.LENGTH_SHORT);
		}
	}
	@Override
	public void onItemSelected(AdapterView parent, View view, int position, long id) {
	}
	@Override
	public void onNothingSelected(AdapterView parent) {
	}
}
