/*
 * Shows five common settings rows (definition, scale, clock format, power, live at startup) and
 * lets the D-pad change them in place. onCreate reads each stored value from AppSettings into
 * settingValues, finds where it sits in the matching value list, and shows the label that the name
 * method gives for that position. The list's selection listener records the highlighted row in
 * selectedIndex and moves the focus frame onto it. The left and right keys then step that row's
 * position backward or forward with wraparound, relabel it and save the new value at once. A
 * header clock is drawn now, and a redraw message is queued on the handler ten seconds later.
 */
package com.solraren.setting;

import android.app.Activity;
import android.graphics.PixelFormat;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.solraren.common.ActivityManager2;
import com.solraren.common.AppSettings;
import com.solraren.common.AppUtils;
import com.solraren.common.FocusMover;
import com.solraren.tv.R;

import java.util.ArrayList;
import java.util.List;

public class ActivitySettingsCommon extends Activity implements
		AdapterView.OnItemSelectedListener {
	private TextView timeText;
	private RelativeLayout mainLayout;
	private RelativeLayout contentLayout;
	private SettingsCommonAdapter optionAdapter;
	private ListView optionList;
	/**
	 * Holds the delayed 4097 messages; onDestroy clears it so none are left pending after the
	 * activity is gone.
	 */
	private SettingsMessageHandler timeHandler;
	FocusMover focusHelper = null;
	/**
	 * Current stored value of each row, indexed like the list rows: 0 definition, 1 scale, 2
	 * clock, 3 power, 4 live. These are stored values, not positions; the position is found by
	 * searching the matching list.
	 */
	int[] settingValues=new int[5];
	/**
	 * Each list maps a position to the value AppSettings stores, and the same position picks the
	 * label from the row's name method. For example, definition position 1 holds 2 and is labelled
	 * definition_hd.
	 */
	List<Integer> definitionValues = new ArrayList<Integer>();
	List<Integer> scaleValues = new ArrayList<Integer>();
	List<Integer> clockValues=new ArrayList<Integer>();
	List<Integer> openValues=new ArrayList<Integer>();
	List<Integer> liveValues=new ArrayList<Integer>();
	TextView definitionText;
	TextView scaleText;
	TextView clockText;
	TextView powerText;
	TextView liveText;
	/**
	 * Row currently highlighted, set by onItemSelected; it decides which setting the left and
	 * right keys change.
	 */
	int selectedIndex=0;

	public ActivitySettingsCommon() {
	}

	/**
	 * Removing any pending 4097 before sending a new one keeps at most one delayed refresh queued,
	 * even when key handling calls this repeatedly.
	 */
	final void refreshTime() {
		this.timeText.setText(AppUtils.getTimeText());
		// refresh the clock again in ten seconds
		this.timeHandler.removeMessages(4097);
		this.timeHandler.sendEmptyMessageDelayed(4097, 10000L);
	}

	/**
	 * Frames a view from its on-screen position: the frame is 46 wider and 48 taller, shifted by
	 * fixed offsets. A view at (400, 300) sized 600x60 gives moveTo left 205, top 170, width 646,
	 * height 108.
	 */
	final void focusView(View view) {
		int[] location = new int[2];
		view.getLocationOnScreen(location);
		int focusWidth = view.getWidth() + 46;
		int focusHeight = view.getHeight() + 48;
		int focusLeft0 = (location[0] - 195) + 0;
		int focusTop0 = (location[1] - 130) + 0;
		this.focusHelper.moveTo(focusLeft0, focusTop0, focusWidth, focusHeight, view);
	}
	
	/**
	 * Label for definition positions 0 to 2 in definitionValues order; any other index returns
	 * null.
	 */
	final String definitionName(int index){
		String definitionName=null;
		if(index==0){
			definitionName=this.getResources().getString(R.string.definition_shd);
		}
		if(index==1){
			definitionName=this.getResources().getString(R.string.definition_hd);
		}
		if(index==2){
			definitionName=this.getResources().getString(R.string.definition_sd);
		}
		return definitionName;
	}

	/**
	 * Label for scale positions 0 to 2 in scaleValues order; any other index returns null.
	 */
	final String scaleName(int index){
		String scaleName=null;
		if(index==0){
			scaleName=this.getResources().getString(R.string.scale_full);
		}
		if(index==1){
			scaleName=this.getResources().getString(R.string.scale_keep);
		}
		if(index==2){
			scaleName=this.getResources().getString(R.string.scale_auto);
		}
		return scaleName;
	}
	
	/**
	 * Position 0 is 24H and 1 is 12H, matching clockValues [0, 1], so a stored mode of 0 shows
	 * 24H.
	 */
	static String clockName(int index){
		String clockName=null;
		if(index==1){
			clockName="12H";
		}
		if(index==0){
			clockName="24H";
		}
		return clockName;
	}
	
	/**
	 * Position 0 is open and 1 is close; onCreate stores 0 for an open power setting, so the
	 * stored value equals the position.
	 */
	final String openCloseName(int index){
		String openCloseName=null;
		if(index==0){
			openCloseName=getResources().getString(R.string.settings_common_open);
		}
		if(index==1){
			openCloseName=getResources().getString(R.string.settings_common_close);
		}
		return openCloseName;
	}
	
	/**
	 * Position 0 shows liveno and 1 shows liveok; a stored 1 means entering live at startup is on.
	 */
	final String liveName(int index){
		String liveName=null;
		if(index==0){
			liveName=getResources().getString(R.string.settings_common_liveno);
		}
		if(index==1){
			liveName=getResources().getString(R.string.settings_common_liveok);
		}
		return liveName;
	}

	@Override
	public void onBackPressed() {
		// The transition override comes right after finish() so the closing screen uses these
		// animations instead of the default ones.
		finish();
		this.overridePendingTransition(R.anim.activity_left_in,
				R.anim.activity_right_out);
	}

	protected void onCreate(Bundle savedInstanceState) {
		// Registers with ActivityManager2 first; onDestroy removes it again.
		ActivityManager2.pushActivity(this);
		super.onCreate(savedInstanceState);
		// The feature request must come before setContentView.
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
		getWindow().setFormat(PixelFormat.TRANSLUCENT);
		this.setContentView(R.layout.settings_common);
		this.mainLayout = ((RelativeLayout) findViewById(R.id.settings_common_main));
		AppUtils.applyWallpaper(this, this.mainLayout);
		// The handler must exist before refreshTime, which queues a message on it.
		this.timeHandler = new SettingsMessageHandler(this);
		this.timeText = ((TextView) findViewById(R.id.settings_common_time));
		this.refreshTime();
		this.contentLayout = ((RelativeLayout) findViewById(R.id.settings_common_content));
		// The focus helper is created before the adapter and setSelection, because a selection
		// callback calls focusView, which uses focusHelper.
		this.focusHelper = new FocusMover(this, this.contentLayout);
		this.focusHelper.setImageDrawable(this.getResources().getDrawable(
				R.drawable.home_page_focus_img2));
		this.optionList = ((ListView) findViewById(R.id.settings_common_list));
		this.optionAdapter = new SettingsCommonAdapter(this, this);
		this.optionList.setAdapter(this.optionAdapter);
		this.optionList.setOnItemSelectedListener(this);
		this.optionList.setSelection(0);
		this.definitionText=(TextView)findViewById(R.id.settings_common_item1);
		this.scaleText=(TextView)findViewById(R.id.settings_common_item2);
		this.clockText=(TextView)findViewById(R.id.settings_common_item3);
		this.powerText=(TextView)findViewById(R.id.settings_common_item4);
		this.liveText=(TextView)findViewById(R.id.settings_common_item5);
		// These lists must be filled before the lookup loops below, and their order must agree
		// with the name methods.
		this.definitionValues.add(4);
		this.definitionValues.add(2);
		this.definitionValues.add(1);
		this.scaleValues.add(5);
		this.scaleValues.add(1);
		this.scaleValues.add(0);
		this.clockValues.add(0);
		this.clockValues.add(1);
		this.openValues.add(0);
		this.openValues.add(1);
		this.liveValues.add(0);
		this.liveValues.add(1);
		this.settingValues[0]=AppSettings.getVideoDefinition();
		this.settingValues[1]=AppSettings.getVideoScreenMode();
		this.settingValues[2]=AppSettings.getDisplayTimeMode();
		// Power is stored inverted, so open becomes 0 and lands on position 0, the open label.
		// Live is not inverted: entering live at startup becomes 1.
		this.settingValues[3]=AppSettings.isPowerOpen()?0:1;
		this.settingValues[4]=AppSettings.isEnterLiveWhenStartup()?1:0;
		// Each loop finds the position holding the stored value; comparing Integer with int
		// unboxes, so values are compared. If nothing matches, the label keeps its layout text,
		// and the arrow keys also leave that row unchanged because their loops find no match
		// either.
		for(int i=0;i<this.definitionValues.size();i++){
			if(this.definitionValues.get(i)==this.settingValues[0]){
				this.definitionText.setText(definitionName(i));
				break;
			}
		}
		for(int i=0;i<this.scaleValues.size();i++){
			if(this.scaleValues.get(i)==this.settingValues[1]){
				this.scaleText.setText(scaleName(i));
				break;
			}
		}
		for(int i=0;i<clockValues.size();i++){
			if(this.clockValues.get(i)==this.settingValues[2]){
				this.clockText.setText(clockName(i));
				break;
			}
		}
		for(int i=0;i<openValues.size();i++){
			if(this.openValues.get(i)==this.settingValues[3]){
				this.powerText.setText(openCloseName(i));
				break;
			}
		}
		for(int i=0;i<liveValues.size();i++){
			if(this.liveValues.get(i)==this.settingValues[4]){
				this.liveText.setText(liveName(i));
				break;
			}
		}
	}

	protected void onDestroy() {
		super.onDestroy();
		// Passing null removes every pending message and callback, so no queued 4097 is left for a
		// destroyed activity.
		this.timeHandler.removeCallbacksAndMessages((Object) null);
		ActivityManager2.finishActivity(this);
	}

	public void onItemSelected(AdapterView adapterView, View selectView,
			int position, long id) {
		// Keeping selectedIndex equal to the list position is what ties key presses to the
		// highlighted row.
		selectedIndex=position;
		this.focusView(selectView);
	}

	public void onNothingSelected(AdapterView adapterView) {
	}

	/**
	 * Left and right change the highlighted row. Every key, these included, still goes to
	 * super.onKeyDown, and its result is returned.
	 */
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		switch (keyCode) {
		case KeyEvent.KEYCODE_DPAD_LEFT:
			// Left steps one position back, and position 0 wraps to the last one. For example, a
			// stored 4 (position 0) becomes 1, labelled definition_sd, and is saved at once.
			if(selectedIndex==0){
				for(int i=0;i<this.definitionValues.size();i++){
					if(this.definitionValues.get(i)==this.settingValues[0]){
						if(i!=0){
							this.definitionText.setText(definitionName(i-1));
							this.settingValues[0]=this.definitionValues.get(i-1);
						}else{
							this.settingValues[0]=this.definitionValues.get(2);
							this.definitionText.setText(definitionName(2));
						}
						AppSettings.setVideoDefinition(this,this.settingValues[0]);
						break;
					}
				}
			}else if(selectedIndex==1){
				for(int i=0;i<this.scaleValues.size();i++){
					if(this.scaleValues.get(i)==this.settingValues[1]){
						if(i!=0){
							this.scaleText.setText(scaleName(i-1));
							this.settingValues[1]=this.scaleValues.get(i-1);
						}else{
							this.settingValues[1]=this.scaleValues.get(2);
							this.scaleText.setText(scaleName(2));
						}
						AppSettings.setVideoScreenMode(this,this.settingValues[1]);
						break;
					}
				}
			}else if(selectedIndex==2){
				for(int i=0;i<this.clockValues.size();i++){
					if(this.clockValues.get(i)==this.settingValues[2]){
						if(i!=0){
							this.clockText.setText(clockName(i-1));
							this.settingValues[2]=this.clockValues.get(i-1);
						}else{
							this.settingValues[2]=this.clockValues.get(1);
							this.clockText.setText(clockName(1));
						}
						AppSettings.setDisplayTimeMode(this,this.settingValues[2]);
						// The header time is rewritten right after the new mode is saved rather
						// than waiting for the queued refresh.
						this.refreshTime();
						break;
					}
				}
			}else if(selectedIndex==3){
				for(int i=0;i<this.openValues.size();i++){
					if(this.openValues.get(i)==this.settingValues[3]){
						if(i!=0){
							this.powerText.setText(openCloseName(i-1));
							this.settingValues[3]=this.openValues.get(i-1);
						}else{
							this.settingValues[3]=this.openValues.get(1);
							this.powerText.setText(openCloseName(1));
						}
						// A stored value of 0 means open, so setPowerOpen receives true only for
						// 0.
						AppSettings.setPowerOpen(this,this.settingValues[3]!=0?false:true);
						break;
					}
				}	
			}else if(selectedIndex==4){
				for(int i=0;i<this.liveValues.size();i++){
					if(this.liveValues.get(i)==this.settingValues[4]){
						if(i!=0){
							this.liveText.setText(liveName(i-1));
							this.settingValues[4]=this.liveValues.get(i-1);
						}else{
							this.settingValues[4]=this.liveValues.get(1);
							this.liveText.setText(liveName(1));
						}
						AppSettings.setEnterLiveWhenStartup(this,this.settingValues[4]!=0?true:false);
						break;
					}
				}	
			}
			break;
		case KeyEvent.KEYCODE_DPAD_RIGHT:
			if(selectedIndex==0){
				for(int i=0;i<this.definitionValues.size();i++){
					if(this.definitionValues.get(i)==this.settingValues[0]){
						// Right steps forward with modulo wraparound: position 2 gives (2+1)%3 =
						// 0. For scale this turns value 0 (auto) back into 5 (full).
						int indexN=(i+1)%3;
						this.definitionText.setText(definitionName(indexN));
						this.settingValues[0]=this.definitionValues.get(indexN);
						AppSettings.setVideoDefinition(this,this.settingValues[0]);
						break;
					}
				}
			}else if(selectedIndex==1){
				for(int i=0;i<this.scaleValues.size();i++){
					if(this.scaleValues.get(i)==this.settingValues[1]){
						int indexN=(i+1)%3;
						this.scaleText.setText(scaleName(indexN));
						this.settingValues[1]=this.scaleValues.get(indexN);
						AppSettings.setVideoScreenMode(this,this.settingValues[1]);
						break;
					}
				}
			}else if(selectedIndex==2){
				for(int i=0;i<this.clockValues.size();i++){
					if(this.clockValues.get(i)==this.settingValues[2]){
						// Two-entry rows wrap with %2, so the right key just toggles between
						// positions 0 and 1.
						int indexN=(i+1)%2;
						this.clockText.setText(clockName(indexN));
						this.settingValues[2]=this.clockValues.get(indexN);
						AppSettings.setDisplayTimeMode(this,this.settingValues[2]);
						this.refreshTime();
						break;
					}
				}
			}else if(selectedIndex==3){
				for(int i=0;i<this.openValues.size();i++){
					if(this.openValues.get(i)==this.settingValues[3]){
						int indexN=(i+1)%2;
						this.powerText.setText(openCloseName(indexN));
						this.settingValues[3]=this.openValues.get(indexN);
						// Same inversion as for the left key: value 0 saves power as open.
						AppSettings.setPowerOpen(this,this.settingValues[3]==0?true:false);
						break;
					}
				}
			}else if(selectedIndex==4){
				for(int i=0;i<this.liveValues.size();i++){
					if(this.liveValues.get(i)==this.settingValues[4]){
						int indexN=(i+1)%2;
						this.liveText.setText(liveName(indexN));
						this.settingValues[4]=this.liveValues.get(indexN);
						AppSettings.setEnterLiveWhenStartup(this,this.settingValues[4]!=0?true:false);
						break;
					}
				}
			}
			break;
		}
		return super.onKeyDown(keyCode, event);
	}

	/**
	 * Pending time messages are not removed on stop; only onDestroy clears them.
	 */
	protected void onStop() {
		super.onStop();
	}
}
