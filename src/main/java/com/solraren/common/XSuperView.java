/*
 * Draws a horizontal row of page bitmaps. The visible pages lie flat in evenly spaced slots, and
 * up to three tilted, darkened pages are stacked at each edge. The row scrolls one page at a time
 * with a five-frame animation. Keys and touch only post move requests to a handler. The static
 * moveFocusNext and moveFocusPrevious either move focusIndex inside the window or shift firstIndex
 * and start the animation, which onDraw advances one step per draw. A changed layout must come
 * before the first draw, since it creates the paint and scratch bitmaps.
 */
package com.solraren.common;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Rect;
import android.os.Handler;
import android.util.AttributeSet;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;

import com.solraren.tv.StyleableIds;

import java.util.ArrayList;
import java.util.List;

/**
* 轮播显示图片列表框。
*/

public class XSuperView extends View implements View.OnClickListener, View.OnTouchListener {
	
	private final String TAG = "XSuperView";
	
	/**
	 * Told of focus changes as (new index, previous index, gained); a page losing focus during a
	 * move is reported with its index twice and false.
	 */
	PointerListener 	pageListener = null;
	private ValidityCheck   	clickListener = null;
	/**
	 * Read in onFocusChanged for a slot to restore, and notified through onFocusMoved whenever a
	 * static move method changes focus.
	 */
	ListSource				navigator = null;
	
	/**
	 * Message codes posted to handler. The two MOVE codes come from keys and touch, STEP follows
	 * each animation frame, and SETTLED follows the last frame.
	 */
	private final int  MSG_MOVE_NEXT     = (int)0x90000001;
	private final int  MSG_MOVE_PREVIOUS = (int)0x90000002;
	private final int  MSG_STEP      = (int)0x90000003;
	private final int  MSG_SETTLED   = (int)0x90000004;
	
	/**
	 * Used by computeGap; it stays 1280 until the first changed layout replaces it with the view's
	 * real width.
	 */
	private int   screenWidth     = 1280;
	
	// 默认资源参数值
	private final int  defaultTopMargin    = 90;
	private final int  defaultBottomMargin = 90;
	private final int  defaultVisibleCount = 7;
	private final int  defaultItemWidth    = 120;
	private final int  defaultItemHeight   = 200;
	private final int  defaultSideInset    = 50;
	private final int  smallGap       = 10;
	private final int  mediumGap      = 15;
	private final int  sideRotation   = 60;
	
	// 设置参数值
	private int leftPadding     =  90; // 第一个图片相对屏幕最左边的距离
	private int rightPadding    =  90; // 最后一个图片相对屏幕最右边的距离
	int visibleCount     =  7; // 屏幕可以显示的界面数量
	private int itemWidth        = 120; // 图片的原始宽度
	private int itemHeight       = 200; // 图片的原始高度
	private int sideInset    =  50; // 侧面的缩进
	private int itemGap       =  0; // 计算所得的缝隙
	
	int  firstIndex         =  0; // 第1个显示图片的位置
	int  focusIndex         =  0; // 选中图片的位置
	int  previousIndex      = -1; // 滚动前第1个显示图片的位置
	
	boolean animating       = false; // 当前是否正在滚动
	/**
	 * Chooses the animated branch in onDraw: true after the window advanced to higher indices,
	 * false after it moved back.
	 */
	boolean movingForward   = false;
	int  lastOffset       = 0;
	/**
	 * pendingOffset is the frame a new scroll starts from. animStep counts frames drawn for the
	 * current scroll, and the scroll ends when animStep reaches scaledOffsets.length.
	 */
	int  pendingOffset    = 0;
	int  animStep         = 0;
	
	// doubleBuffer
	private Paint paint         = null;
	/**
	 * Item-sized scratch bitmaps shared by every tilted drawPage call. mirrorBuffer holds the
	 * darkened copy and buffer holds its transformed result.
	 */
	private Bitmap buffer       = null;
	private Canvas bufferCanvas = null;
	private Bitmap mirrorBuffer = null;
	private Canvas mirrorCanvas = null;
	private boolean drawn       = false;
	
	private Bitmap placeholder  = null;
	/**
	 * One bitmap per page, indexed by list position. setPageBitmap only replaces existing entries,
	 * so the list must already hold one entry per page.
	 */
	List pages          = new ArrayList();
	
	// 加载图片时是否先做预处理
	private boolean scaleOnLoad = true;
	
	// 侧面图片偏移值
	int[] baseOffsets    = {-2,  -4, -6, -8, -10};
	int[] scaledOffsets  = {-2,  -4, -6, -8, -10};
	int[] scaleSteps     = {12,  24, 36, 48,  60};
	
	/**
	 * Touch-down position, and whether the current drag has already posted its single scroll step.
	 */
	private float downX = 0;
	private float downY = 0;
	private boolean swipeScrolled = false;
	
    private Handler handler = new StateHandler(this);

	/**
	 * Builds without attributes, so the default fields stand and itemGap stays 0 until the first
	 * changed layout computes it.
	 */
	public XSuperView(Context context) {
		super(context);
	}
	
	
	/**
	 * 
	 * 功能： 构造函数
	 */
	public XSuperView(Context context, AttributeSet attrs) {
		super(context, attrs);
		// Attribute slots are read by position: 0 width, 1 height, 2 visible count, 3 left
		// padding, 4 right padding, 5 side inset. Each slot falls back to its default. The gap
		// computed here still uses the 1280 default width.
		TypedArray typedArray = context.obtainStyledAttributes(attrs, StyleableIds.viewStyleable);
		
		// 获取属性
		itemWidth     = typedArray.getInteger(0, defaultItemWidth);
		itemHeight    = typedArray.getInteger(1, defaultItemHeight);
		visibleCount  = typedArray.getInteger(2, defaultVisibleCount);
		sideInset     = typedArray.getInteger(5, defaultSideInset);
		leftPadding   = typedArray.getInteger(3, defaultTopMargin);
		rightPadding  = typedArray.getInteger(4, defaultBottomMargin);
		
		// 计算图片间隙
		computeGap();
		
		typedArray.recycle();
	}	

	/**
	 * Only a size or position change does the work, and it is cheap enough to repeat on every such
	 * change.
	 */
	protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
		if (changed) {
			// 获取控件宽度
			screenWidth = right - left;

			// 调整侧面倾斜参数(缩进)
			for (int i=0; i<scaledOffsets.length; i++) {
				// With sideInset 50, -2 * 50 / 10 = -10 up to -10 * 50 / 10 = -50; other insets
				// truncate toward zero.
				scaledOffsets[i] = baseOffsets[i] * sideInset / 10;
			}
			  
			// 计算图片间隙
			computeGap();
			
			// A running scroll is dropped because its geometry no longer matches, and the next
			// onDraw takes the static branch.
			animating = false;
			pendingOffset = 0;
		
			// init paint
			if (paint == null) {
				paint = new Paint();
				paint.setAntiAlias(true);
			}
			
			// init bitmap
			if (buffer != null) {
				buffer.recycle();
				buffer = null;
				bufferCanvas = null;
			}
			if (mirrorBuffer != null) {
				mirrorBuffer.recycle();
				mirrorBuffer = null;
				mirrorCanvas = null;
			}
			buffer = Bitmap.createBitmap(itemWidth, itemHeight, Bitmap.Config.ARGB_8888);
			bufferCanvas = new Canvas(buffer);
			mirrorBuffer = Bitmap.createBitmap(itemWidth, itemHeight, Bitmap.Config.ARGB_8888);
			mirrorCanvas = new Canvas(mirrorBuffer);

			// onTouch returns false, so touches still reach onTouchEvent. Setting a click listener
			// also makes the view clickable for super.onTouchEvent.
			setOnTouchListener(this);
			setOnClickListener(this);
		}
		
		super.onLayout(changed, left, top, right, bottom);
	}
	
    /**
     * Paints back to front: the edge stacks first, then the sliding edge page, then the flat
     * middle pages, so nearer pages cover the stacked ones.
     */
    protected void onDraw(Canvas canvas) {
        if (!drawn) {
        	drawn = true;
        }

        // With the defaults and a gap of 43, leftEndX = 90 - 50 = 40 and rightEndX = 90 + 163 * 6
        // + 50 = 1118. The farther stacked pages sit 10 and 15 px further out, with depth 20 and
        // 40.
        int leftEndX  = leftPadding - sideInset;
		int rightEndX = leftPadding + (itemWidth + itemGap) * (visibleCount - 1) + sideInset;
        paint.setAlpha(255);
		// Only animStep 0 to 4 animates; any other value falls back to the static layout.
		if (animating && animStep >=0 && animStep < scaledOffsets.length) {
			// 绘制第一个区域侧面的3张图片
			if (movingForward) {
				if (previousIndex > 2)
					drawPage(canvas, (Bitmap)pages.get(previousIndex - 3), leftEndX - 15, sideRotation, 40);
				if (previousIndex > 1)
					drawPage(canvas, (Bitmap)pages.get(previousIndex - 2), leftEndX - 10, sideRotation, 20);
				if (previousIndex > 0)
					drawPage(canvas, (Bitmap)pages.get(previousIndex - 1), leftEndX,      sideRotation, 0);
				if (previousIndex >= 0) {
					int pageLeft = leftPadding + scaledOffsets[animStep];
					int rotation = scaleSteps[animStep];
					drawPage(canvas, (Bitmap)pages.get(previousIndex), pageLeft, rotation, 0);
				}
			}
			else {
				// The entering page reads the arrays from the end, so its tilt falls from 60 to 12
				// as animStep goes from 0 to 4.
				if (firstIndex > 2)
					drawPage(canvas, (Bitmap)pages.get(firstIndex - 3), leftEndX - 15, sideRotation, 40);
				if (firstIndex > 1)
					drawPage(canvas, (Bitmap)pages.get(firstIndex - 2), leftEndX - 10, sideRotation, 20);
				if (firstIndex > 0)
					drawPage(canvas, (Bitmap)pages.get(firstIndex - 1), leftEndX,      sideRotation, 0);
				if (firstIndex >= 0) {
					int pageLeft = leftPadding + scaledOffsets[scaledOffsets.length - 1 - animStep];
					int rotation = scaleSteps[scaledOffsets.length - 1 - animStep];
					drawPage(canvas, (Bitmap)pages.get(firstIndex), pageLeft, rotation, 0);
				}
			}
			
			// 绘制最后一个区域侧的3张图片
			if (movingForward) {
				if (firstIndex + visibleCount + 2 < pages.size())
					drawPage(canvas, (Bitmap)pages.get(firstIndex + visibleCount + 2), rightEndX + 15, 0 - sideRotation, 40);
				if (firstIndex + visibleCount + 1 < pages.size())
					drawPage(canvas, (Bitmap)pages.get(firstIndex + visibleCount + 1), rightEndX + 10, 0 - sideRotation, 20);
				if (firstIndex + visibleCount < pages.size())
					drawPage(canvas, (Bitmap)pages.get(firstIndex + visibleCount),     rightEndX,      0 - sideRotation, 0);
				if (firstIndex + visibleCount - 1 < pages.size()) {
					int pageLeft = rightEndX + scaledOffsets[animStep];
					int rotation = 0 - scaleSteps[scaledOffsets.length - 1 - animStep];
					drawPage(canvas, (Bitmap)pages.get(firstIndex + visibleCount - 1), pageLeft, rotation, 0);
				}
			}
			else {
				if (firstIndex + visibleCount + 3 < pages.size())
					drawPage(canvas, (Bitmap)pages.get(firstIndex + visibleCount + 3), rightEndX + 15, 0 - sideRotation, 40);
				if (firstIndex + visibleCount + 2 < pages.size())
					drawPage(canvas, (Bitmap)pages.get(firstIndex + visibleCount + 2), rightEndX + 10, 0 - sideRotation, 20);
				if (firstIndex + visibleCount + 1 < pages.size())
					drawPage(canvas, (Bitmap)pages.get(firstIndex + visibleCount + 1), rightEndX,      0 - sideRotation, 0);
				if (firstIndex + visibleCount < pages.size()) {
					int pageLeft = rightEndX + scaledOffsets[scaledOffsets.length - 1 - animStep];
					int rotation = 0 - scaleSteps[animStep];
					drawPage(canvas, (Bitmap)pages.get(firstIndex + visibleCount),     pageLeft, rotation, 0);
				}
			}
			
			// 绘制中间的所有图片
			int index = 0;
			int deltaOffset = 0;
			int pageLeft = 0;
			// The middle pages slide by a fraction of one slot: with a 163 px slot, animStep 3
			// gives 3 * 163 / 5 = 97 px. Going forward, old slots 1 to visibleCount - 1 move left;
			// going backward, slots 0 to visibleCount - 2 move right.
			if (movingForward) {
				index = previousIndex + 1;
				deltaOffset = animStep * (itemWidth + itemGap) / scaledOffsets.length;
				for (int i=1; i<visibleCount && index < pages.size(); i++, index++) {
					pageLeft = leftPadding + (itemWidth + itemGap) * i - deltaOffset;
					drawPage(canvas, (Bitmap)pages.get(index), pageLeft, 0, 0);
				}
			}
			else {
				index = previousIndex;
				deltaOffset = 0 - animStep * (itemWidth + itemGap) / scaledOffsets.length;
				for (int i=0; i<visibleCount - 1 && index < pages.size(); i++, index++) {
					pageLeft = leftPadding + (itemWidth + itemGap) * i - deltaOffset;
					drawPage(canvas, (Bitmap)pages.get(index), pageLeft, 0, 0);
				}
			}

			// 当前正绘制的步骤完成
			animStep++;
			
			// 所有的动画完成并更新页面
			if (animStep >= scaledOffsets.length) {
				// animStep was below the length on entry, so here it equals the length and
				// pendingOffset becomes 0. Every frame before the last posts STEP; the last frame
				// posts SETTLED.
				pendingOffset = animStep - scaledOffsets.length;
				animating = false;
				handler.sendEmptyMessage(MSG_SETTLED);
			}
			// 继续绘制
			else {
				handler.sendEmptyMessage(MSG_STEP);
			}
		}
		else {
			// 绘制第一个区域侧面的3张图片
			if (firstIndex > 2)
				drawPage(canvas, (Bitmap)pages.get(firstIndex - 3), leftEndX - 15, sideRotation, 40);
			if (firstIndex > 1)
				drawPage(canvas, (Bitmap)pages.get(firstIndex - 2), leftEndX - 10, sideRotation, 20);
			if (firstIndex > 0)
				drawPage(canvas, (Bitmap)pages.get(firstIndex - 1), leftEndX,      sideRotation, 0);

			// 绘制最后一个区域侧的3张图片
			if (firstIndex + visibleCount + 2 < pages.size())
				drawPage(canvas, (Bitmap)pages.get(firstIndex + visibleCount + 2), rightEndX + 15, 0 - sideRotation, 40);
			if (firstIndex + visibleCount + 1 < pages.size())
				drawPage(canvas, (Bitmap)pages.get(firstIndex + visibleCount + 1), rightEndX + 10, 0 - sideRotation, 20);
			if (firstIndex + visibleCount < pages.size())
				drawPage(canvas, (Bitmap)pages.get(firstIndex + visibleCount),     rightEndX,      0 - sideRotation, 0);

			// 绘制中间的所有图片
			int index = firstIndex;
			// Slot i sits at leftPadding + i * (itemWidth + itemGap), and the loop stops early
			// when the list runs out.
			for (int i=0; i<visibleCount && index < pages.size(); i++, index++) {
				int pageLeft = leftPadding + (itemWidth + itemGap) * i;
				drawPage(canvas, (Bitmap)pages.get(index), pageLeft, 0, 0);
			}
		}
	}

	/**
	 * Flat pages go straight to the canvas at y 0. Tilted pages are darkened, transformed into the
	 * item-sized buffer, squeezed to 38/40 of their height and centred vertically. Reusing the
	 * buffers works because each result reaches the canvas before the next call.
	 */
	private void drawPage(Canvas canvas, Bitmap bitmap, int left, int rotation, float depth) {
		if (rotation != 0) {
			// 调整高度
			int scaledHeight = bitmap.getHeight() * 38 / 40;
			// For a 200 px page the tilted copy is 190 px tall and drawn 5 px down, leaving 5 px
			// above and below.
			int offsetY = bitmap.getHeight() / 40;
			
			// 调整透明度
			int shade = Math.abs(rotation) * 128 / sideRotation;
			
			// 计算矩阵
			Matrix mm = AppUtils.getRotateMatrix(bitmap, rotation, depth);
			
			// 加上高度差
			mm.postScale(1.0f, (float)scaledHeight / bitmap.getHeight());
			
			// 重绘bitmap
			buffer.eraseColor(0);      	
			// Both scratch bitmaps are cleared first because they still hold the previous page's
			// pixels.
			mirrorBuffer.eraseColor(0); 
        	mirrorCanvas.drawBitmap(bitmap, 0, 0, AppUtils.getDrawPaint());
        	// shade is |rotation| * 128 / 60, so a tilt of 60 gets alpha 128 and a tilt of 12 gets
        	// 25. The paint keeps its default black, so more tilted pages come out darker.
        	paint.setAlpha(shade);
        	mirrorCanvas.drawRect(0, 0, bitmap.getWidth(), bitmap.getHeight(), paint);

			// 按矩阵绘制到缓冲
        	bufferCanvas.setMatrix(mm);
			bufferCanvas.drawBitmap(mirrorBuffer, 0, 0, AppUtils.getDrawPaint());
			
			// 目标绘制
			paint.setAlpha(255);
			canvas.drawBitmap(buffer, left, offsetY, paint);
		}
		else {
			paint.setAlpha(255);
			canvas.drawBitmap(bitmap, left, 0, paint);
		}
	}
	
	/**
	 * getCount() is taken as a window slot and capped at the last slot. With visibleCount 7, a
	 * result of 10 gives slot 6, so firstIndex 3 focuses page 9, or page 7 if only 8 pages exist.
	 * An empty list gives -1, and a negative result leaves focusIndex alone.
	 */
	protected void onFocusChanged(boolean gainFocus, int direction, Rect rect) {
		// 设置选中的图片序号
		if (navigator != null) {
	    	int selectedIndex = navigator.getCount();
	    	if (selectedIndex >= 0) {
	    		int offset = 0;
	    		if (selectedIndex >= visibleCount)
	    			offset = visibleCount - 1;
	    		else
	    			offset = selectedIndex;
	    		
	    		focusIndex = offset + firstIndex;
		    	if (focusIndex >= pages.size())
		    		focusIndex = pages.size() - 1;
	    	}
		}
        
		if (pageListener != null)
    		pageListener.onPointerEvent(focusIndex, focusIndex, gainFocus);
		super.onFocusChanged(gainFocus, direction, rect);
	}

	/**
	 * Returns true for the four handled keys. Enter and centre reach the click listener only while
	 * focusIndex lies inside the list, and left and right only post move requests.
	 */
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean result = true;
		switch (keyCode) {
			case KeyEvent.KEYCODE_ENTER:
     		case KeyEvent.KEYCODE_DPAD_CENTER:
     			if (clickListener != null && focusIndex >= 0 && focusIndex < pages.size()) {
     				clickListener.isValid();
             	}
     			break;
             	
			case KeyEvent.KEYCODE_DPAD_LEFT:
				scrollBackward();
				break;
				
			case KeyEvent.KEYCODE_DPAD_RIGHT:
				scrollForward();
				break;
			
			default:
				result = super.onKeyDown(keyCode, event);
				break;
		}

		return result;
	}
	
  
	public boolean onTouch(View arg0, MotionEvent arg1) {
		return false;
	}
	
	
	public void onClick(View arg0) {
		
	}
	
	/**
	 * Whatever case runs, the result of super.onTouchEvent is returned.
	 */
	public boolean onTouchEvent(MotionEvent ev) {
		switch (ev.getAction()) {
			case MotionEvent.ACTION_DOWN:
				downX = ev.getX();
				downY = ev.getY();
				swipeScrolled = false;
				break;
				
			// The lift is hit-tested against the visible slots with strict bounds. With the
			// defaults and firstIndex 0, page 2 spans x 416 to 536, so a lift at (420, 100) hits
			// it and one at x 416 misses.
			case MotionEvent.ACTION_UP:
		    	float endX = ev.getX();
		    	float endY = ev.getY();
		    	int x  = 0;
		    	int y  = 0;
		    	int px = 0;
		    	int py = 0;
		    	
		    	int getItemIndex = -1;
		    	for (int i=firstIndex; i<pages.size() && i < firstIndex + visibleCount; i++) {
		    		x = getPageLeft(i);
		    		y = 0;
		    		px = x + itemWidth;
		    		py = y + itemHeight;
		    		
		    		// 判断当前正选中的是否是此Item
		    		if (endX > x && endX < px 
		    				&& endY > y && endY < py) {
		    			getItemIndex = i;
		    			break;
		    		}
		    	}

		        // 点掉了一个按钮？
		    	if (getItemIndex >= 0) {
		    		if (clickListener != null) {
		    			clickListener.isValid();
		    		}
		    	}
				break;
				
			// Only the first move event of a drag posts a scroll step. A dx of 0 counts as
			// forward.
			case MotionEvent.ACTION_MOVE:
		    	if (swipeScrolled)
		    		break;
		    	swipeScrolled = true;
		    	float moveX = ev.getX();
		    	float moveY = ev.getY();
		    	float dx = moveX - downX;
		    	float dy = moveY - downY;
		    	if (dx > 0) {
		    		// 向后滚动
		    		scrollBackward();
		    	}
		    	else {
		    		// 向前滚动
		    		scrollForward();
		    	}
		    	break;
		    	
			// Horizontal travel becomes one move request per 20 px: dx -65 posts 3 forward
			// requests, and dx 19 posts none.
			case MotionEvent.ACTION_CANCEL:
		    	float cancelX = ev.getX();
		    	float cancelY = ev.getY();
		    	float deltaX = cancelX - downX;
		    	float deltaY = cancelY - downY;
		    	int times = Math.abs((int)deltaX) / 20;
		    	while (times-- > 0) {
			    	if (deltaX > 0) {
			    		// 向后滚动
			    		scrollBackward();
			    	}
			    	else {
			    		// 向前滚动
			    		scrollForward();
			    	}
		    	}
		    	break;
		    	
		    	default:
				break;
		}
	
		return super.onTouchEvent(ev);
	}
	
	/**
	 * 
	 * 功能： 向后滚动
	 */
	private void scrollBackward() {
		// Posting instead of moving means quick repeated inputs queue as separate moves.
		handler.sendEmptyMessage(MSG_MOVE_PREVIOUS);
	}
	
	/**
	 * 
	 * 功能： 向前滚动
	 */
	private void scrollForward() {
		handler.sendEmptyMessage(MSG_MOVE_NEXT);
	}

	// 清除滚动后剩余的偏移
	static void resetPendingOffset(XSuperView view) {
		// The next scroll then starts at frame 0.
		view.pendingOffset = 0;
	}

	// 焦点后移一个，已到可见区末尾时整体滚动
	static void moveFocusNext(XSuperView view) {
		// If focus is inside the window and not on the last page, only focusIndex moves.
		// Otherwise, if a page exists past the window, the window shifts: visibleCount 7,
		// firstIndex 0, focus 6 and 10 pages give firstIndex 1 and focus 7. At the end of the list
		// nothing changes and no listener is called.
		if (view.focusIndex < view.firstIndex + view.visibleCount - 1 && view.focusIndex < view.pages.size() - 1) {
			if (view.pageListener != null)
				view.pageListener.onPointerEvent(view.focusIndex, view.focusIndex, false);
			view.focusIndex++;
			if (view.pageListener != null)
				view.pageListener.onPointerEvent(view.focusIndex, view.focusIndex - 1, true);
			if (view.navigator != null)
				view.navigator.onFocusMoved();
		}
		else if (view.firstIndex < view.pages.size() - 1 && view.firstIndex + view.visibleCount < view.pages.size()) {
			if (view.pageListener != null)
				view.pageListener.onPointerEvent(view.focusIndex, view.focusIndex, false);
			view.previousIndex = view.firstIndex;
			view.firstIndex++;
			// A call during a running scroll overwrites previousIndex and restarts the animation
			// from the new position.
			view.animStep = view.pendingOffset;
			view.movingForward = true;
			view.animating = true;
			view.invalidate();
			view.focusIndex = view.firstIndex + view.visibleCount - 1;
			if (view.pageListener != null)
				view.pageListener.onPointerEvent(view.focusIndex, view.focusIndex - 1, true);
			if (view.navigator != null)
				view.navigator.onFocusMoved();
		}
	}

	// 焦点前移一个，已到可见区开头时整体滚动
	static void moveFocusPrevious(XSuperView view) {
		// Mirrors moveFocusNext. At the first slot the window shifts back: firstIndex 3 and focus
		// 3 become 2 and 2. At firstIndex 0 nothing happens.
		if (view.focusIndex > view.firstIndex) {
			if (view.pageListener != null)
				view.pageListener.onPointerEvent(view.focusIndex, view.focusIndex, false);
			view.focusIndex--;
			if (view.pageListener != null)
				view.pageListener.onPointerEvent(view.focusIndex, view.focusIndex + 1, true);
			if (view.navigator != null)
				view.navigator.onFocusMoved();
		}
		else if (view.firstIndex > 0) {
			if (view.pageListener != null)
				view.pageListener.onPointerEvent(view.focusIndex, view.focusIndex, false);
			view.previousIndex = view.firstIndex;
			view.firstIndex--;
			view.animStep = view.pendingOffset;
			view.movingForward = false;
			view.animating = true;
			view.invalidate();
			view.focusIndex = view.firstIndex;
			if (view.pageListener != null)
				view.pageListener.onPointerEvent(view.focusIndex, view.focusIndex + 1, true);
			if (view.navigator != null)
				view.navigator.onFocusMoved();
		}
	}

	/**
	 * Indices outside the list are ignored. With scaleOnLoad the bitmap is transformed first, and
	 * the intermediate is recycled after scaling to item size. A null transform leaves the slot
	 * unchanged.
	 */
	public final void setPageBitmap(int index, Bitmap bitmap) {
		if (index>=0 && index<pages.size()) {
			boolean reloaded = true;
			Bitmap scaledMap = null;
			if (scaleOnLoad) {
				Bitmap newMap = AppUtils.transformBitmap(bitmap, 8, true);
				if (newMap == null) {
					reloaded = false;
				}
				else {
					scaledMap = AppUtils.scaleBitmap(newMap, itemWidth, itemHeight);
					newMap.recycle();
				}
			}
			else {
				scaledMap = AppUtils.scaleBitmap(bitmap, itemWidth, itemHeight);
			}
				
			// A redraw happens only for pages from firstIndex - 3 to firstIndex + visibleCount +
			// 2, the window plus three stacked pages each side. With firstIndex 5 and 7 visible,
			// that is 2 to 14.
			if (reloaded && scaledMap != null) {
	    		// 更新图片
	    		pages.set(index, scaledMap);
	    		
	            // 求更新界面
	            if (index >= firstIndex - 3 && index <= firstIndex + visibleCount + 2)
	            	invalidate();
	    	}
		}
	}
	
	public static int elapsedTime() {
		return 0;
	}

	private void computeGap() {
		// Spreads the leftover width over visibleCount - 1 gaps: (1280 - 90 - 90 - 7 * 120) / 6 =
		// 43. visibleCount must be at least 2, and a negative result makes the pages overlap.
		itemGap = (screenWidth - leftPadding - rightPadding - visibleCount * itemWidth) / (visibleCount - 1);
	}
		
	public final int getPageLeft(int index) {
		Log.d(TAG, "");
		// Also valid outside the window: with a 163 px slot, index firstIndex + 3 gives 90 + 489 =
		// 579, and firstIndex - 1 gives -73.
		return leftPadding + (index - firstIndex) * (itemWidth + itemGap);
	}
	
	public final void setNavigator(ListSource docker) {
		navigator = docker;
	}
	
	public final void setItemClickListener(ValidityCheck callback) {
		clickListener = callback;
	}
	
	public final void setPageListener(PointerListener lang) {
		pageListener = lang;
	}
	
	public final boolean isScaleOnLoad() {
		return scaleOnLoad;
	}
	
	public final int getInitialIndex() {
		return firstIndex;
	}
	
	public final int getItemWidth() {
		return itemWidth;
	}
	
	public final int getItemHeight() {
		return itemHeight;
	}
	
	public final int getVisibleCount() {
		return visibleCount;
	}
	
	public final int getRelativeIndex(int index) {
		// Negative for pages before the window, and visibleCount or more for pages after it.
		return index - firstIndex;
	}
	
}
