/*
 * Shows a popup over the live video view with the channel icon, channel and program names and a
 * play/seek bar, and turns remote keys into seeks and play/pause. show() fills the popup,
 * registers for icon callbacks from the BitmapCache and starts two timers on a
 * PlaybackMessageHandler: a 5 s hide timer and a 1 s progress loop. dismiss() cancels both timers.
 * Seek keys move only the seek marker, in steps that grow when keys repeat quickly, until Enter or
 * center applies seekTo. State changes go to the event handler as numeric message codes.
 */
package com.solraren.live;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.solraren.common.MkVideoView;
import com.solraren.tv.R;

/**
 *  Playback info OSD shown over the live player: channel icon and name,
 *  program title and time, play/seek progress bar.
 */
public final class ChannelOsdPanel
  implements BitmapCallback
{
  private Context context = null;
  private MkVideoView videoView = null;
  /**
   * Package-private so PlaybackMessageHandler can read it; every numeric code this panel sends
   * goes here.
   */
  Handler eventHandler = null;
  private View rootView = null;
  private EpgGuideView programInfo = null;
  private PopupWindow popupWindow = null;

  /**
   * Popup size and position in pixels; with y at 554 and height 166 the lower edge sits at 720.
   */
  private final int popupWidth = 1280;
  private final int popupHeight = 166;
  private final int bottomOffset = 554;
  private final int leftOffset = 0;

  private ImageView channelIcon = null;
  private View seekPosition = null;
  private View playPosition = null;
  private ImageView playProgress = null;
  private TextView playTime = null;
  private TextView durationTime = null;
  private TextView channelName = null;
  private TextView programName = null;
  private TextView programDateTime = null;

  private String iconUrl = null;
  private BitmapCache imageCache = null;

  /**
   * seeking stays true from the first seek key until Enter/center or dismissal; seekDirection is 0
   * for none, 1 for forward and 2 for backward; seekSeconds is the pending target in whole
   * seconds.
   */
  private boolean seeking = false;
  private int seekDirection = 0;
  private int seekSeconds = 0;

  /**
   * Set only when updateProgress reads a positive duration; while it is zero the seek keys do
   * nothing, and stepForward clamps to it.
   */
  private int durationSeconds = 0;

  /**
   * These codes must match the 0x0100 and 0x0101 cases in PlaybackMessageHandler.
   */
  private final int hideMessageWhat = 0x0100;
  private final int progressMessageWhat = 0x0101;
  private final int hideDelayMillis = 5000;

  private Handler uiHandler = new PlaybackMessageHandler(this);

	/**
	 * seekStep grows by 5 for each seek key that comes within 200 ms of lastSeekTime.
	 */
	private int seekStep = 5;
	private long lastSeekTime = 0L;

  /**
   * ChannelOsdPanel constructor
   *
   */
  public ChannelOsdPanel(
                          Context context,
                          MkVideoView videoView,
                          EpgGuideView programInfo,
                          Handler eventHandler
                        )
  {                          
    this.context = context;
    this.videoView = videoView;
    this.eventHandler = eventHandler;
    this.programInfo = programInfo;
 
    // The context must be an Activity, or this cast throws.
    LayoutInflater inflater = ((Activity)context).getLayoutInflater();
    this.rootView = inflater.inflate(R.layout.live_playback_info, null);   
    this.channelIcon = (ImageView)this.rootView.findViewById(R.id.livePlaybackInfoChannelIcon);   
    this.seekPosition = (View)this.rootView.findViewById(R.id.livePlaybackInfoSeekPosition);
    this.playPosition = (View)this.rootView.findViewById(R.id.livePlaybackInfoPlayPosition);   
    this.playProgress = (ImageView)this.rootView.findViewById(R.id.livePlaybackInfoPlayProgress);   
    this.playTime = (TextView)this.rootView.findViewById(R.id.livePlaybackInfoPlayTime);   
    this.durationTime = (TextView)this.rootView.findViewById(R.id.livePlaybackInfoDurationTime);
    this.channelName = (TextView)this.rootView.findViewById(R.id.livePlaybackInfoChannelName);   
    this.programName = (TextView)this.rootView.findViewById(R.id.livePlaybackInfoProgramName);   
    this.programDateTime = (TextView)this.rootView.findViewById(R.id.livePlaybackInfoProgramDateTime);   
    // The popup is built as non-focusable and is placed on screen only in show().
    this.popupWindow = new PopupWindow(this.rootView, this.popupWidth, this.popupHeight, false);
  }

  /**
   * calcPermille
   *
   */
  private static int calcPermille(int value, int total){

    // Integer permille, e.g. 150 of 600 gives 250; the result is used directly as a pixel width,
    // so a full bar is 1000 wide.
    return (total > 0) ? ((value * 1000) / total) : 0;
  }

  /**
   * formatTime
   *
   */
  private static String formatTime(int time)
  {
    // 3725 gives 01:02:05; hours do not wrap, so 90000 gives 25:00:00.
    return String.format("%02d:%02d:%02d", time / 3600, (time % 3600) / 60, (time % 3600) % 60);
  }

  /**
   * setSeekPosition
   *
   */
  private void setSeekPosition(int width)
  {
    // Only the margin is clamped at zero; the seek fill width takes the raw value.
    int margin = Math.max(0, width);
    
    FrameLayout.LayoutParams lp;
    
    // The progress image starts where the seek fill ends; both params are reassigned only on
    // change, to avoid needless layout passes.
    lp = (FrameLayout.LayoutParams)this.playProgress.getLayoutParams();
    if(margin != lp.leftMargin){
      lp.leftMargin = margin;
      this.playProgress.setLayoutParams(lp);
    }

    lp = (FrameLayout.LayoutParams)this.seekPosition.getLayoutParams();
    if( lp.width != width ){
      lp.width = width;
      this.seekPosition.setLayoutParams(lp);
    }
  }

  /**
   * updateProgress
   *
   */
  final void updateProgress()
  {
    int duration = 0;
    int position = 0;

    if (this.videoView != null) {
      // Player values are in milliseconds and are cut to whole seconds here.
      duration = this.videoView.getDuration() / 1000;
      position = this.videoView.getCurrentPosition() / 1000;
    }
    // Clamping keeps the bar and the time text from passing the duration.
    position = (position > duration) ? duration : position;    

    int play_position = 0;
    if(duration > 0){
      // E.g. duration 600 and position 150 give a bar width of 250.
      this.durationSeconds = duration;
      this.playTime.setText(formatTime(position));
      this.durationTime.setText(formatTime(duration));
      play_position = calcPermille(position, duration);
    }else{
      // With no known duration the bar width is 0, and durationSeconds keeps its last positive
      // value (show resets it).
      this.playTime.setText("00:00:00");
      this.durationTime.setText("00:00:00");
    }

    //  update play position
    FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) this.playPosition.getLayoutParams();
    if(lp.width != play_position){
      lp.width = play_position;
      this.playPosition.setLayoutParams(lp);
    }

    //  seek bar follows playback unless the user is seeking
    if(!this.seeking){
      setSeekPosition(play_position);
    }
    
    //  resend handler message
    this.uiHandler.removeMessages(this.progressMessageWhat);
    this.uiHandler.sendEmptyMessageDelayed(this.progressMessageWhat, 1000);
  }

  /**
   * stepForward
   *
   */
  private int stepForward(int seekSeconds)
  {
		// A quick series of presses from 100 gives 105, 115, 130; a gap over 200 ms starts again
		// at a step of 5.
		long time = SystemClock.uptimeMillis();
		if ((time - this.lastSeekTime) > 200L)
			this.seekStep = 5;
		else {
			this.seekStep += 5;
		}

		// Clamped to the known duration, so the target never passes the end.
		seekSeconds = Math.min(seekSeconds + this.seekStep, this.durationSeconds);
		this.lastSeekTime = time;
		return seekSeconds;
	}

  private int stepBackward(int seekSeconds) {
		long time = SystemClock.uptimeMillis();
		if ((time - this.lastSeekTime) > 200L)
			this.seekStep = 5;
		else {
			this.seekStep += 5;
		}

		// Clamped at zero, so rewinding stops at the start.
		seekSeconds = Math.max(seekSeconds - this.seekStep, 0);
		this.lastSeekTime = time;
		return seekSeconds;
	}
  
  /**
   * togglePlayPause
   *
   */
  private void togglePlayPause() {
		// Sends 2000 after pausing and 2001 after starting; with no event handler no code is sent.
		if (this.videoView.isPlaying()) {
			this.videoView.pause();
			if (this.eventHandler == null)
				return;
			this.eventHandler.sendEmptyMessage(2000);
		} else {
			this.videoView.start();
			if (this.eventHandler == null)
				return;
			this.eventHandler.sendEmptyMessage(2001);
		}
	}

  /**
   * show
   *
   */
  public final void show()
  {
    // Cleared so a previous duration cannot enable seeking before this show's first progress read.
    this.durationSeconds = 0;
    this.seeking = false;
    this.seekDirection = 0;
    this.seekSeconds = 0;

    // updateProgress runs here, so durationSeconds is set before any key is handled.
    this.scheduleHide();
    this.updateProgress();

    try{
      // The context must be an ActivityLivePlayer; any exception here is swallowed and the icon
      // stays as it was.
      this.imageCache = ((ActivityLivePlayer)this.context).getProgressTimer();
      this.iconUrl = ChannelNavigator.getInstance().getCurrentItem().picture;
      if(this.imageCache != null && this.iconUrl != null){
        this.imageCache.addListener(this);
        // A cache hit is shown at once; on a miss a load is requested, the default icon is shown,
        // and onLoaded later swaps in the bitmap.
        Bitmap bitmap = this.imageCache.getBitmap(this.iconUrl);
        if(bitmap != null){
          this.channelIcon.setImageBitmap(bitmap);
        }else{
          this.imageCache.requestLoad(this.iconUrl);
          this.channelIcon.setImageResource(R.drawable.live_small_icon_default);
        }
      }else{
        this.channelIcon.setImageResource(R.drawable.live_small_icon_default);
      }
    }catch(Exception e){}

    try{
      String ch_name = ChannelNavigator.getInstance().getCurrentItem().title;
      // With no programInfo, the program title and time are shown as empty text.
      String prog_name = this.programInfo == null ? "" : this.programInfo.getPlayingProgramTitle();
      String prog_time = this.programInfo == null ? "" : this.programInfo.getPlayingProgramTime();
      this.channelName.setText(ch_name);
      this.programName.setText(prog_name);
      this.programDateTime.setText(prog_time);
    }catch(Exception e){}

    // show OSD
    this.popupWindow.showAtLocation ( this.videoView, Gravity.NO_GRAVITY, leftOffset, bottomOffset );

    // Code 2010 is sent after the popup is placed.
    this.eventHandler.sendEmptyMessage(2010);
  }

  /**
   * dismiss
   *
   */
  public final void dismiss()
  {
    // A seek in progress sent 2000 on its first key; dismissing mid-seek sends 2001 as Enter does,
    // but no seek is applied.
    if (this.seeking)
      this.eventHandler.sendEmptyMessage(2001);

    this.eventHandler.sendEmptyMessage(2011);
    if (this.imageCache != null) {
      this.imageCache.removeListener(this);
    }
    // A null token removes all messages, which stops both the hide timer and the progress loop.
    this.uiHandler.removeCallbacksAndMessages(null);
    this.popupWindow.dismiss();
  }
  
  /**
   * isShowing
   *
   */
  public final boolean isShowing()
  {
    return this.popupWindow.isShowing();
  }
  
  /**
   * onLoaded
   *
   */
  @Override
  public final boolean onLoaded(String key, Bitmap bitmap)
  {
    // The key is checked so that a late load for a previous channel's icon is ignored.
    if((this.iconUrl != null)
    && this.iconUrl.equals(key)){
      this.channelIcon.setImageBitmap(bitmap);
    }

    return true;
  }

  
  /**
   * onEvicted
   *
   */
  @Override
  public final boolean onEvicted(String key)
  {
    if((this.iconUrl != null)
    && this.iconUrl.equals(key)){
      // If the current icon is evicted, the default image is shown.
      this.channelIcon.setImageResource(R.drawable.live_small_icon_default);
    }

    return true;
  }

  
  /**
   * onKeyDown
   *
   */
  public final boolean onKeyDown(int keyCode)
  {
    boolean result = true;
    // Any key, even an unhandled one, restarts the 5 s hide timer.
    this.scheduleHide();
    
    switch( keyCode ) {
      case KeyEvent.KEYCODE_BACK:
        // Back is consumed and sends 1001 only while the popup shows; otherwise false lets the
        // caller handle it.
        if(this.popupWindow.isShowing()){
          this.eventHandler.sendEmptyMessage(1001);
          break;
        }
        result = false;
        break;
      case KeyEvent.KEYCODE_MEDIA_REWIND:
      case KeyEvent.KEYCODE_DPAD_LEFT:
        if(this.durationSeconds > 0){
          // A repeated key in the same direction only steps; a first key or a change of direction
          // starts the seek below.
          if (this.seeking && this.seekDirection == 2) {
						this.seekSeconds = stepBackward(this.seekSeconds);
					} else {
						this.seeking = true;
						// A fresh seek starts from the current playback position; a change of
						// direction steps from the existing target.
						if (this.seekDirection == 0)
							this.seekSeconds = (this.videoView.getCurrentPosition() / 1000);
						else {
							this.seekSeconds = stepBackward(this.seekSeconds);
						}
						// Setting the time here makes a press within 200 ms count as quick.
						this.lastSeekTime = SystemClock.uptimeMillis();
						this.seekDirection = 2;
						Message msg = new Message();
						msg.what = 2000;
						msg.arg1 = 2;
						// Code 2000 with arg1 set to the direction; togglePlayPause sends the same
						// code after pausing.
						this.eventHandler.sendMessage(msg);
					}
          // Only the seek marker moves; updateProgress keeps the play position bar in step with
          // playback.
          setSeekPosition(calcPermille(this.seekSeconds , this.durationSeconds ));         
        }
        break;
      case KeyEvent.KEYCODE_MEDIA_FAST_FORWARD:
      case KeyEvent.KEYCODE_DPAD_RIGHT:
        if(this.durationSeconds > 0){
          if (this.seeking && this.seekDirection == 1) {
						this.seekSeconds = stepForward(this.seekSeconds);
					} else {
						this.seeking = true;
						if (this.seekDirection == 0)
							this.seekSeconds = (this.videoView.getCurrentPosition() / 1000);
						else {
							this.seekSeconds = stepForward(this.seekSeconds);
						}
						this.lastSeekTime = SystemClock.uptimeMillis();
						this.seekDirection = 1;
						Message msg = new Message();
						msg.what = 2000;
						msg.arg1 = 1;
						this.eventHandler.sendMessage(msg);
					}
          setSeekPosition(calcPermille(this.seekSeconds , this.durationSeconds ));         
        }
        break;
        
      case KeyEvent.KEYCODE_DPAD_CENTER:
      case KeyEvent.KEYCODE_ENTER:
        if(this.seeking){
          // The seek is applied only when the player is prepared or paused, but the seek state is
          // cleared either way.
          if (this.videoView.isPrepared() || this.videoView.isPaused()) {
						this.videoView.seekTo(this.seekSeconds * 1000);
						this.eventHandler.removeMessages(6);
						// Code 6 is posted again with a 500 ms delay, so quick confirms produce
						// one message.
						this.eventHandler.sendEmptyMessageDelayed(6, 500);
					}
          this.seeking = false;
          this.seekDirection = 0;
          this.eventHandler.sendEmptyMessage(2001);
          break;
        }
        // else go through
      case KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE:
        // Enter and center reach this when no seek is pending.
        togglePlayPause();
        break;
        
      default:
        // Other keys send 1001 and return false so the caller can handle them.
        this.eventHandler.sendEmptyMessage(1001);
        result = false;      
        break;
    }
    
    return result;
  }
  
  /**
   * scheduleHide
   *
   */
  private void scheduleHide()
  {
    // Message handling
    this.uiHandler.removeMessages(this.hideMessageWhat);
    // Each call pushes the hide back to 5 s from now.
    this.uiHandler.sendEmptyMessageDelayed(this.hideMessageWhat, this.hideDelayMillis );
  }
}
