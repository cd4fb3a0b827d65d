/*
 * Drives a VolumeView from messages. What 1 moves currentAngle one angleStep toward targetAngle,
 * clamps it so it never overshoots, and invalidates the view. What 2 reports hiding to the view's
 * listener if one is set. Each message moves at most one step, so reaching the target takes
 * repeated messages.
 */
package com.solraren.common;

import android.os.Handler;
import android.os.Message;

final class VolumeHandler extends Handler {
	final VolumeView volumeView;
	
	VolumeHandler(VolumeView view) {
		this.volumeView = view;
	}
	
	public final void handleMessage(Message msg) {
		switch (msg.what) {
			case 1:
				if (this.volumeView.currentAngle > this.volumeView.targetAngle) {
					this.volumeView.currentAngle -= this.volumeView.angleStep;
					
					// 已经到达目标值
					if (this.volumeView.currentAngle < this.volumeView.targetAngle) {
						// For example current 40, target 35 and step 10 give 30, which snaps back
						// up to 35.
						this.volumeView.currentAngle = this.volumeView.targetAngle;
					}
					
					// 重绘
					this.volumeView.invalidate();
				}
				else if (this.volumeView.currentAngle < this.volumeView.targetAngle) {
					this.volumeView.currentAngle += this.volumeView.angleStep;
					
					// 已经到达目标值
					if (this.volumeView.currentAngle > this.volumeView.targetAngle) {
						this.volumeView.currentAngle = this.volumeView.targetAngle;
					}

					// 重绘
					this.volumeView.invalidate();
				}
				break;

			case 2:
				if (this.volumeView.volumeListener != null) {
					this.volumeView.volumeListener.onVolumeViewHide(this.volumeView);
				}
				break;
		}
	}
}
