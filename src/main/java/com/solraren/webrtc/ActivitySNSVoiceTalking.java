/*
 * Runs a voice call screen over a WebRTC peer connection, signalled through SnsController's p2p
 * messages. onCreate reads the initiator flag, p2p id and voice-only flag from the intent, builds
 * the offer constraints, sets up mute, hang-up and a one-second call timer, and posts a start
 * message to messageHandler. When ICE servers arrive, onIceServers builds the factory, peer
 * connection and local audio stream, and an initiator creates the offer. release() tears down the
 * connection, factory and p2p session once, guarded by disposed, then finishes the activity.
 * SnsController events with four codes are relayed to messageHandler.
 */
package com.solraren.webrtc;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.media.AudioManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.Display;
import android.view.WindowManager;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.solraren.common.AppUtils;
import com.solraren.sns.FriendInfo;
import com.solraren.sns.SnsController;
import com.solraren.sns.SnsEventListener;
import com.solraren.tv.R;

import java.util.LinkedList;
import java.util.List;
import java.util.Timer;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONObject;
import org.webrtc.DataChannel;
import org.webrtc.MediaConstraints;
import org.webrtc.MediaStream;
import org.webrtc.PeerConnection;
import org.webrtc.PeerConnectionFactory;

public class ActivitySNSVoiceTalking extends Activity implements SnsEventListener, CallListener { 
	
	String udpp2pId;
	TextView talkingTimeView;
	private boolean initiator;
	private FriendInfo friendInfo;
	private ImageButton soundOffButton;
	private ImageButton hangupButton;
	TextView timeView;	
	int elapsedSeconds;
	Timer timer;
	public static String formatTime(int seconds) {
		  // Example: 3725 seconds gives ss 5, mm 2, hh 1, so "1:02:05"; under an hour the hours
		  // are dropped, so 125 gives "02:05".
		  int ss = seconds % 60;
		  int mm = seconds / 60 % 60;
		  int hh = seconds / 3600;
		  if (hh > 0) {
		    return String.format("%d:%02d:%02d", hh, mm, ss);
		  } else {
		    return String.format("%02d:%02d", mm, ss);
		  }
	}
	
	/**
	 * Posted once to messageHandler at the end of a successful onCreate.
	 */
	private final int messageStart = 0x1001;
	AudioManager audioManager;
	void setSpeakerOn(boolean isSpeakerOn) {
		if(isSpeakerOn){
			audioManager.setSpeakerphoneOn(true);
		} else {
			audioManager.setSpeakerphoneOn(false);
		}
	}
	
	
	
	Handler uiHandler;
	
	final void updateMuteIcon() {  
		// The icon follows the AudioManager mute state rather than a field, so it matches the
		// microphone whoever changed it.
		boolean status = audioManager.isMicrophoneMute();		
		if(status){
			soundOffButton.setImageResource(R.drawable.sns_voice_soundoff_selected);
		}else{
			soundOffButton.setImageResource(R.drawable.sns_voice_soundup_selected); 
		}
	}
	
	// 切换麦克风静音并刷新图标
	void toggleMute() {
		if(audioManager.isMicrophoneMute()){
			audioManager.setMicrophoneMute(false);
		} else {
			audioManager.setMicrophoneMute(true);
		}
		updateMuteIcon();
	}

	public static String actionWebrtcMsg = "ACTION_WEBRTCMSG";
	private boolean isVideo;
	
	public static String actionWebrtcOnMessage = "ACTION_WEBRTC_ON_MESSAGE";
	public static String actionWebrtcOnClose = "ACTION_WEBRTC_ON_CLOSE";
  
	
	private final PeerObserver peerObserver = new PeerObserver(this);
	 
	/**
	 * Null until onIceServers runs, and again after release().
	 */
	PeerConnection peerConnection;
	private PeerConnectionFactory factory;
	final SdpResultObserver sdpObserver = new SdpResultObserver(this);
	MediaConstraints mediaConstraints;
	AudioHelper audioHelper = new AudioHelper(this);
	LinkedList candidates = new LinkedList();
	/**
	 * All signalling text goes through SnsController's p2p channel for this call's id.
	 */
	void sendToPeer(String text){
		SnsController.getInstance().sendP2pMessage(udpp2pId, text);
	}
	 
	/**
	 * One-element array so the flag changes in place; release() checks and sets it so teardown
	 * runs once.
	 */
	final Boolean[] disposed = new Boolean[]{false}; 
	
	void release(boolean isActive) {   
		 synchronized (disposed[0]) {
		    // A second call, such as from onDestroy after an earlier release, returns here without
		    // another bye or finish().
		    if (this.disposed[0]) {
		      return;
		    } 
		    this.disposed[0] = true;  
		    if (this.peerConnection != null) {
		      this.peerConnection.dispose();
		      this.peerConnection = null; 
		    }
		    if (this.audioHelper != null) { 
		      // The bye goes only when isActive asks for it and only while audioHelper is still
		      // set.
		      if (isActive) {
		        sendToPeer("{\"type\": \"bye\"}");
		      }
		      this.audioHelper = null;
		    }
		    if (this.factory != null) {
		      // The factory is disposed after the peer connection it created.
		      this.factory.dispose();
		      this.factory = null;
		    } 
		    // The p2p session is closed and the activity finished even when no connection or
		    // factory was ever made.
		    SnsController.getInstance().closeP2pSession(udpp2pId); 
		    finish();
		 }
	}
	
	public ActivitySNSVoiceTalking() {

	} 
	 
	static void assertTrue(boolean condition, String errorMessage) {
		  if (!condition) {
		      throw new RuntimeException(errorMessage);
		    }
	}
	
	// 将 ISAC/16000 的负载类型移到 m=audio 行的格式列表首位
	static String preferISAC(String sdp) {
		// Input is split on CRLF but a rewritten result is joined with plain \n; input returned
		// unchanged keeps its own line ends.
		String[] lines = sdp.split("\r\n");
		String isacPayload = null;
		Pattern isacPattern = Pattern.compile("^a=rtpmap:(\\d+) ISAC/16000[\r]?$");
		int audioLine = -1;
		// The scan stops once both the m=audio line and an ISAC/16000 rtpmap are found; a later
		// match before that point replaces the payload.
		for (int i = 0; i < lines.length && (audioLine == -1 || isacPayload == null); i++) {
			if (lines[i].startsWith("m=audio ")) {
				audioLine = i;
			} else {
				Matcher matcher = isacPattern.matcher(lines[i]);
				if (matcher.matches()) {
					isacPayload = matcher.group(1);
				}
			}
		}
		if (audioLine == -1) {
			Log.d("TEST", "No m=audio line, so can't prefer iSAC");
			return sdp;
		}
		if (isacPayload == null) {
			Log.d("TEST", "No ISAC/16000 line, so can't prefer iSAC");
			return sdp;
		}
		// Example: "m=audio 9 RTP/SAVPF 111 103 104" with ISAC/16000 as 103 becomes "m=audio 9
		// RTP/SAVPF 103 111 104 ": the first three fields stay, the payload moves to the front and
		// leaves its old place, and a trailing space remains.
		String[] parts = lines[audioLine].split(" ");
		StringBuilder audioBuilder = new StringBuilder();
		audioBuilder.append(parts[0]).append(" ");
		audioBuilder.append(parts[1]).append(" ");
		audioBuilder.append(parts[2]).append(" ");
		audioBuilder.append(isacPayload).append(" ");
		for (int i = 3; i < parts.length; i++) {
			if (!parts[i].equals(isacPayload)) {
				audioBuilder.append(parts[i]).append(" ");
			}
		}
		lines[audioLine] = audioBuilder.toString();
		StringBuilder sdpBuilder = new StringBuilder();
		for (String line : lines) {
			sdpBuilder.append(line).append("\n");
		}
		return sdpBuilder.toString();
	}
	
	static void jsonPut(JSONObject json, String key, Object value) {
		try {
			// JSONObject.put throws a checked JSONException; printing it here spares callers a try
			// block.
			json.put(key, value);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	  
	
	@Override
	public void onBackPressed(){ }

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Sets the process-wide default handler, covering every thread, not just this activity.
		Thread.setDefaultUncaughtExceptionHandler(new CrashHandler(this));  
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON); 

		Display display = getWindowManager().getDefaultDisplay(); 
		Point screenSize = new Point();
		display.getSize(screenSize);
		
		setContentView(R.layout.sns_voice_layout);
		AppUtils.scaleLayout(this, findViewById(R.id.sns_voice_layout));
		// assertTrue turns a failed initialisation into a RuntimeException that aborts onCreate.
		assertTrue(PeerConnectionFactory.initializeAndroidGlobals(this, true, false),"Failed to initializeAndroidGlobals"); 
		audioManager = ((AudioManager) getSystemService(AUDIO_SERVICE)); 
		
		callManager = com.solraren.sns.CallManager.getInstance(this);
		Intent intent = this.getIntent();
		this.initiator = intent.getBooleanExtra("initiator", false);
		this.udpp2pId = intent.getStringExtra("udpp2p_id");
		// voiceonly defaults to true, so isVideo is false unless the intent passes
		// voiceonly=false.
		this.isVideo = !intent.getBooleanExtra("voiceonly", true);
	    mediaConstraints = new MediaConstraints(); 
	    // Audio is always requested; OfferToReceiveVideo follows isVideo. These constraints are
	    // used when the initiator creates its offer in onIceServers.
	    mediaConstraints.mandatory.add(new MediaConstraints.KeyValuePair(
	        "OfferToReceiveAudio", "true"));
	    if (isVideo) {
	      mediaConstraints.mandatory.add(new MediaConstraints.KeyValuePair(
	          "OfferToReceiveVideo", "true"));
	    } else {
	      mediaConstraints.mandatory.add(new MediaConstraints.KeyValuePair(
	          "OfferToReceiveVideo", "false"));
	    }	    
	    
	    audioHelper.init(initiator,udpp2pId,isVideo);
	    
	    
	    SnsController.getInstance().addListener(this);
	    setSpeakerOn(true);
		
		//获取好友信息
		int friendid = getIntent().getIntExtra("friendid", -1);
		// friendid defaults to -1; a null FriendInfo shows a toast and finishes, so the timer,
		// buttons and start message below are never set up.
		friendInfo = SnsController.getInstance().getFriend(friendid);
		if(friendInfo == null){
			Toast.makeText(ActivitySNSVoiceTalking.this,"mFriendIntro is null", Toast.LENGTH_SHORT).show();
			finish();
		} else {
			//初始化控件
			/*初始化头像和通话信息*/
			TextView talkInfoTv = (TextView) findViewById(R.id.sns_voice_body_friend_info_tv);
			talkInfoTv.setText(getString(R.string.sns_voice_talking_info, friendInfo.name));
			ImageView friendHead = (ImageView) findViewById(R.id.sns_voice_body_friend_head_img);
			Bitmap faceBitmap = SnsController.getInstance().getFriendHead(friendInfo, friendInfo.head);
			if(faceBitmap != null){
				friendHead.setImageBitmap(faceBitmap);
			} else {
				friendHead.setImageResource(R.drawable.sns_default_frient_head);
			}
			/*初始化通话时间*/
			timeView = (TextView) findViewById(R.id.sns_voice_time_tv);
			talkingTimeView = (TextView) findViewById(R.id.sns_voice_talking_time);			
			timer = new Timer();
			elapsedSeconds = 0;
			// First tick after one second, then every second, with elapsedSeconds reset to 0
			// first.
			timer.schedule(new CallTimerTask(this),1000,1000); 
			
			/*初始化声音和挂机设置*/
			soundOffButton = (ImageButton) findViewById(R.id.sns_voice_body_soundoff_img);
			// Clears a mute left from earlier so the call starts with the microphone on, which
			// updateMuteIcon then shows.
			if(audioManager.isMicrophoneMute()){
				audioManager.setMicrophoneMute(false);
			}
			soundOffButton.setOnClickListener(new MuteClickListener(this));
        	hangupButton = (ImageButton) findViewById(R.id.sns_voice_body_hangup_img);
        	hangupButton.setOnClickListener(new HangupClickListener(this));
        	
        	uiHandler = new CallMessageHandler(this);	 
        	// The start message goes to messageHandler, which exists from field initialisation,
        	// not to the uiHandler created just above.
        	messageHandler.sendEmptyMessage(messageStart);
        	updateMuteIcon();
        	getWindow().addFlags(WindowManager.LayoutParams.FLAG_IGNORE_CHEEK_PRESSES);
		}
	}
	
	com.solraren.sns.CallManager callManager;

	/**
	 * Registered in onResume and unregistered in onPause, so headset plug events arrive only while
	 * the screen is in the foreground.
	 */
	private BroadcastReceiver headsetReceiver = new HeadsetReceiver(this);
	
	boolean active = true;
	private final boolean enabled = false;

	
	@Override
	public final void onEvent(int timeout, int total, int err, Object obj) { 
		boolean ok = ( (161153028 == timeout) || (161153029 == timeout) || (161153040 == timeout) || (161153041 == timeout) )?true:false; 
        // messageHandler is null after onDestroy, and events are then dropped.
        if(ok && messageHandler != null)
        {
            Message m = new Message();
            m.what = timeout;
            m.arg1 = total;
            m.arg2 = err;
            m.obj  = obj;
            messageHandler.sendMessage(m);
        }

    }
	
	@Override
	public final void onIceServers(List iceServers) {
	    // Built in order: factory, then peer connection, then local stream, since each is made
	    // from the one before.
	    factory = new PeerConnectionFactory();
	    MediaConstraints pcConstraints = audioHelper.getPcConstraints();
	    pcConstraints.optional.add(new MediaConstraints.KeyValuePair("RtpDataChannels", "true"));
	    peerConnection = factory.createPeerConnection(
	        iceServers, pcConstraints, peerObserver); 
	    // A throwaway channel is created, its label checked, then closed and disposed at once; a
	    // label mismatch throws from assertTrue.
	    DataChannel dataChannel = peerConnection.createDataChannel(
	        "dcLabel", new DataChannel.Init()
	        );
	    assertTrue("dcLabel".equals(dataChannel.label()),"WTF?");
	    dataChannel.close();
	    dataChannel.dispose();

	    new DataChannelObserver(this, peerConnection);

	    MediaStream lMS = factory.createLocalMediaStream("ARDAMS");
	    // The audio track is added only when audioHelper supplies audio constraints; otherwise the
	    // stream is added without a track.
	    if (audioHelper.getAudioConstraints() != null) {
	      lMS.addTrack(factory.createAudioTrack(
	          "ARDAMSa0",
	          factory.createAudioSource(audioHelper.getAudioConstraints())));
	    }  
	    peerConnection.addStream(lMS, new MediaConstraints());
	    if (audioHelper.isInitiator()) {
	      if (audioHelper.isInitiator()) {
	        // sdpObserver receives the result of the offer.
	        peerConnection.createOffer(sdpObserver, mediaConstraints);
	      }
	    }
	}
	 
	Handler messageHandler = new MessageHandler(this);
	
	@Override
	protected void onDestroy() {   
		// Pending messages are removed and the field nulled before release, so later onEvent calls
		// post nothing; release(true) then sends a bye if audioHelper is still set.
		if(messageHandler != null){
			messageHandler.removeCallbacksAndMessages(null);
			messageHandler = null;
		} 
		release(true); 
		 
		super.onDestroy();
	}
	
	@Override
	public void onPause() {
		super.onPause();
		unregisterReceiver(headsetReceiver); 
	}

	@Override
	public void onResume() {
		super.onResume();
		IntentFilter filterPhone = new IntentFilter("android.intent.action.HEADSET_PLUG");
		registerReceiver(headsetReceiver, filterPhone);
	}
	
	@Override
	protected void onStart() {
		super.onStart();
	}
	@Override
	protected void onRestart() {
		super.onRestart();
		// onCreate added the listener the first time; a return to the call screen adds it again.
		SnsController.getInstance().addListener(this);
	}
	@Override
	protected void onStop() {
		super.onStop();
		// SNS events stop while the screen is not visible, even while the call continues, and
		// come again from onRestart.
		SnsController.getInstance().removeListener(this);
	}
}
