/*
 * Animates a highlight image to frame whichever view has focus. Each constructor inflates an
 * overlay AbsoluteLayout that fills the host layout and holds the image. moveTo and moveToListItem
 * record a target rectangle and stop any running MoveAnimationTask. On the first call they place
 * the image directly; later calls copy its current rectangle into startParams and start a new
 * task. That task reads and writes the package-visible params, startTime, animating, visible and
 * listView fields, so these are the state the two classes share.
 */
package com.solraren.common;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.SystemClock;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsoluteLayout;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;

import com.solraren.tv.R;

@SuppressWarnings({ "rawtypes", "unused" })
public final class FocusMover {

	private String logTag = "XFocusImageMove";
	
	private final float duration = 200f;
		
	private View targetView = null;			// 要移动到的目标view
	private FocusMoveListener listener = null;
	
	ListView listView = null;				// needed for ListView's itemselect highlight and 
											// needs to update selected position on animation done
	AbsoluteLayout.LayoutParams targetParams = null;
	// This is the very object set as the image's layout params; the task edits it and reapplies it
	// each frame.
	AbsoluteLayout.LayoutParams currentParams = null;
	AbsoluteLayout.LayoutParams startParams = null;
	
	private LayoutInflater inflater = null;
	ImageView moveImage = null;	
	// Uptime in ms when the latest move began; the task derives its progress from the time elapsed
	// since then.
	long startTime = 0;
	
	boolean animating = false;		// 动画执行中
	private int targetX = 0;
	private int targetY = 0;
	private int targetWidth = 0;
	private int targetHeight = 0;
	// Only read, by MoveAnimationTask, to re-show the image when an animation ends.
	boolean visible = true;
	private MoveAnimationTask animTask = null;	
		
	/*
	 * constructors
	 */
	public FocusMover(Context context, RelativeLayout layout){
				
		this.inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		
		AbsoluteLayout moveLayout = (AbsoluteLayout)this.inflater.inflate(R.layout.comm_focus_move_layout, null);
		this.moveImage = (ImageView)moveLayout.findViewById(R.id.comm_focus_move_image);		
		
		moveLayout.setLayoutParams(new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));	

		layout.addView(moveLayout);
	}
	
	public FocusMover(Context context, FrameLayout layout){
				
		this.inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		
		AbsoluteLayout moveLayout = (AbsoluteLayout)this.inflater.inflate(R.layout.comm_focus_move_layout, null);
		this.moveImage = (ImageView)moveLayout.findViewById(R.id.comm_focus_move_image);		
		
		moveLayout.setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));	

		layout.addView(moveLayout);
	}
	
	public final long getStartTime(){
		return this.startTime;
	}
	
	public final void setImageVisibility(int visibility){
		this.moveImage.setVisibility(visibility);
	}
	
	/*
	 * 移动高亮条到目标控件的坐标位置
	 */
	public final void moveTo(int x, int y, int width, int height, View targetView){

		// Clearing listView keeps a finished animation from changing any list selection.
		this.listView = null;
		this.targetView = targetView;
		
		// A target within 1 pixel in x and y and with the same size counts as unchanged: last
		// target (100,50) and new (101,49) only re-shows the image.
		if(1 >= Math.abs(this.targetX - x) && 1 >= Math.abs(this.targetY - y) && this.targetHeight == height && this.targetWidth == width){
			
			if(this.moveImage.getVisibility() != View.VISIBLE){
				
				moveImage.setVisibility(View.VISIBLE);
				moveImage.bringToFront();
			}
			return;
		}
		else{	

			this.targetX = x;
			this.targetY = y;
			this.targetWidth = width;
			this.targetHeight = height;
			
			// Stopping the old task keeps two tasks from writing currentParams at once.
			if(this.animTask != null){
				
				this.animTask.stop();				
				this.animTask = null;
			}

			this.startTime = SystemClock.uptimeMillis();
			
			// First move: the three rectangles start equal, so the image jumps straight there
			// without animating.
			if(this.targetParams == null){
				
				this.targetParams = new AbsoluteLayout.LayoutParams(width, height, x, y);
				this.currentParams = new AbsoluteLayout.LayoutParams(width, height, x, y);
				this.startParams = new AbsoluteLayout.LayoutParams(width, height, x, y);

				this.moveImage.setLayoutParams(this.currentParams);			
				moveImage.setVisibility(View.VISIBLE);
				moveImage.bringToFront();
			}
			else{				
				
				this.targetParams.x = x;
				this.targetParams.y = y;
				this.targetParams.width = width;
				this.targetParams.height = height;
				
				// Starting from where the image is now, even mid-animation, keeps the motion
				// continuous when a new target arrives.
				this.startParams.x = this.currentParams.x;
				this.startParams.y = this.currentParams.y;
				this.startParams.width = this.currentParams.width;
				this.startParams.height = this.currentParams.height;
				
				animTask = new MoveAnimationTask(this);
				this.animating = true;
				animTask.execute(0);				
			}
		}
	}	
	
	/*
	 * 移动高亮条到目标ListView的控件坐标位置
	 */
	public final void moveToListItem(int x, int y, int width, int height, ListView lv, int direct){
		
		// Unlike moveTo, there is no 1-pixel shortcut, so even an identical target restarts the
		// timer and a task.
		this.animating = false;
		this.listView = lv;
		this.targetView = lv;
		this.targetX = x;
		this.targetY = y;
		this.targetWidth = width;
		this.targetHeight = height;
		
		if(this.animTask != null){
			
			this.animTask.stop();				
			this.animTask = null;
		}

		this.startTime = SystemClock.uptimeMillis();
		
		if(this.targetParams == null){
			
			this.targetParams = new AbsoluteLayout.LayoutParams(width, height, x, y);
			this.currentParams = new AbsoluteLayout.LayoutParams(width, height, x, y);
			this.startParams = new AbsoluteLayout.LayoutParams(width, height, x, y);

			this.moveImage.setLayoutParams(this.currentParams);			
			moveImage.setVisibility(View.VISIBLE);
			moveImage.bringToFront();
		}
		else{				
			
			this.targetParams.x = x;
			this.targetParams.y = y;
			this.targetParams.width = width;
			this.targetParams.height = height;
			
			this.startParams.x = this.currentParams.x;
			this.startParams.y = this.currentParams.y;
			this.startParams.width = this.currentParams.width;
			this.startParams.height = this.currentParams.height;
			
			// direct is passed on so the task can step the list selection once the highlight
			// arrives.
			animTask = new MoveAnimationTask(this, direct);
			this.animating = true;
			animTask.execute(0);				
		}		
	}	
	
	/*
	 * 设置高亮条的图片drawable
	 */	
	public final void setImageDrawable(Drawable d){
		this.moveImage.setImageDrawable(d);		
	}
	
	/*
	 * Initiate focus move listener
	 */
	public final void setMoveListener(FocusMoveListener listener) {

		// A null listener is ignored, so an existing listener cannot be cleared here.
		if(listener != null){
			
			this.listener = listener;
		}
	}
	
	/*
	 * 获取某次定位的目标控件
	 */
	public final View getTargetView(){
		return this.targetView;
	}
	
	/*
	 * 获取是否在移动中的状态
	 */
	public final boolean isAnimating(){
		// True from task start until the task reaches its target; the first, direct placement
		// leaves it false.
		return this.animating;
	}		
}
