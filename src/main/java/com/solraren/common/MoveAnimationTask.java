/*
 * Drives one FocusMover highlight animation. The background loop wakes every 30 ms and publishes
 * progress while the current rectangle differs from the target. onProgressUpdate, on the UI
 * thread, then moves currentParams toward targetParams according to elapsed time. On arrival the
 * task stops itself, records the end as the new start, and may step the ListView selection; stop()
 * lets FocusMover end it early.
 */
package com.solraren.common;

import android.os.AsyncTask;
import android.os.SystemClock;
import android.view.View;

final class MoveAnimationTask extends AsyncTask {
	
	final FocusMover owner;
	/**
	 * volatile because the UI thread clears it while the background loop reads it.
	 */
	private volatile boolean running = false;
	/**
	 * -1, set by the first constructor, matches neither list direction, so no selection change
	 * follows.
	 */
	private int direct = -1;
	
	public MoveAnimationTask(FocusMover owner){
		
		this.owner = owner;
		this.direct = -1;
		this.running = true;
	}
	
	public MoveAnimationTask(FocusMover owner, int direct){
		
		this.owner = owner;
		this.direct = direct;
		this.running = true;
	}	
	
	private Void animate(){
		
		// The loop keeps sleeping when nothing is published and ends only once running is cleared.
		while(this.running){
			
			if(!(this.owner.targetParams.x == this.owner.currentParams.x && 
				 this.owner.targetParams.y == this.owner.currentParams.y && 
				 this.owner.targetParams.width == this.owner.currentParams.width && 
				 this.owner.targetParams.height == this.owner.currentParams.height)){

				this.publishProgress(0);
			}
			
            try {                       
                    Thread.sleep(30);                                                
            } catch (InterruptedException e) {
                    e.printStackTrace();
            }
		}
		
		return null;
	}
	
	public final void stop(){
		this.running = false;
	}
	
	/*
	 * (non-Javadoc)
	 * @see android.os.AsyncTask#doInBackground(Params[])
	 */
	@Override
	protected final Object doInBackground(Object... params) {
		return this.animate();
	}

	/*
	 * (non-Javadoc)
	 * @see android.os.AsyncTask#onProgressUpdate(Progress[])
	 */		
	@Override
	protected final void onProgressUpdate(Object... proc) {
       
		// A stopped task can still have updates queued; skipping them keeps it from overwriting
		// params that a newer task now drives.
		if(!this.running)
			return;

		int offsetX = this.owner.targetParams.x - this.owner.startParams.x;
		int	offsetY = this.owner.targetParams.y - this.owner.startParams.y;
		int offsetW = this.owner.targetParams.width - this.owner.startParams.width;
		int offsetH = this.owner.targetParams.height - this.owner.startParams.height;
		
		if(offsetX == 0 && offsetY == 0 && offsetW == 0 && offsetH == 0)
			return;
		
		// diff is the largest change in any of x, y, width or height.
		int diff = Math.max(Math.max(Math.max(Math.abs(offsetX), Math.abs(offsetY)), Math.abs(offsetW)), Math.abs(offsetH));
		
		float ms = SystemClock.uptimeMillis() - owner.startTime;
		// Progress grows by 2 pixels per ms along diff: with diff 300, 100 ms gives 0.667, and 143
		// ms gives 0.953, which is snapped to 1.0.
		float percentage = (ms * 200f / 100f) / (float)diff;
		
		// Snapping to 1.0 lands exactly on the target, which int truncation of smaller fractions
		// can fall short of.
		if(percentage > 0.95){
			percentage = 1.0f;
		}			
		
		if(offsetX != 0)
			this.owner.currentParams.x = (int)(offsetX * percentage) + this.owner.startParams.x;
		if(offsetY != 0)
			this.owner.currentParams.y = (int)(offsetY * percentage) + this.owner.startParams.y;
			
		if(offsetW != 0){
			this.owner.currentParams.width = (int)(offsetW * percentage) + this.owner.startParams.width;
		}
		if(offsetH != 0){
			this.owner.currentParams.height = (int)(offsetH * percentage) + this.owner.startParams.height;
		}
				
		this.owner.moveImage.setLayoutParams(this.owner.currentParams);
		
		if(this.owner.targetParams.x == this.owner.currentParams.x && 
		   this.owner.targetParams.y == this.owner.currentParams.y && 
		   this.owner.targetParams.width == this.owner.currentParams.width && 
		   this.owner.targetParams.height == this.owner.currentParams.height){
			
			// Start now equals target, so all offsets become zero and any later update returns
			// early.
			this.owner.startParams.x = this.owner.targetParams.x;
			this.owner.startParams.y = this.owner.targetParams.y;
			this.owner.startParams.width = this.owner.targetParams.width;
			this.owner.startParams.height = this.owner.targetParams.height;
							
			if(this.owner.visible){		
				this.owner.moveImage.setVisibility(View.VISIBLE);
			}
									
			if(this.owner.listView != null){
				
				// move the selection up
				if(this.direct == 4353){
					
					this.owner.listView.setSelection(this.owner.listView.getSelectedItemPosition() - 1);
				}
				// move the selection down
				else if(this.direct == 4354){
					
					this.owner.listView.setSelection(this.owner.listView.getSelectedItemPosition() + 1);
				}
			}
			
			// Clearing running also ends the background loop, finishing the task.
			running = false;
			this.owner.animating = false;
		}	
	}	
}
