/*
 * Draws chat subtitles on a transparent, top-most SurfaceView as text lines that scroll from the
 * right edge until they are off the left edge, in up to three lanes. addSubtitle picks lanes
 * round-robin and either starts the text at once through tryShow or queues it. On each call,
 * drawSubtitles drops lines that have left the view, moves at most one queued text into the first
 * free lane and paints the rest at positions derived from elapsed time. activeItems serves as the
 * lock for activeItems, pendingTexts and slots.
 */
package com.solraren.common;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.PixelFormat;
import android.os.Handler;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

public class ViewChatSubtitle extends SurfaceView implements SurfaceHolder.Callback
{	
	private final long displayDuration = 10000; // 显示时长 10秒
	private final int emptySlot = -1;
	/**
	 * Sets both the length of slots and the round-robin modulus used in addSubtitle.
	 */
	private final int maxLines = 3; // 最大显示的滚动条数 
	private final int scrollSpeed = 15; // 滚动速度
	
	// 当前尺寸
	int leftMargin = 20;
	int topMargin = 32;
	private int textSize = 28;
	
	// View的相关信息
	SurfaceHolder holder; // Surfaceview的句柄
	
	/**
	 * Updated from onLayout and surfaceCreated; while either dimension is 0, no line is drawn.
	 */
	float viewWidth = 0;
	float viewHeight = 0;
	
	// 字幕区域分配器
	private int nextSlot = 0;
	
	// 可视状态
	boolean visible = false;
	
	// 正在显示的字幕
	List activeItems = new ArrayList();
	
	//  字幕指针
	SubtitleItem[] slots = new SubtitleItem[maxLines];
	
	// 排队等待显示的字幕
	List pendingTexts = new ArrayList();
	
	// 是否暂停
	boolean paused = false;
	
	// 重写3个构造方法并且在构造方法中初始化参数
	public ViewChatSubtitle(Context context, AttributeSet attrs)
	{
		super(context, attrs);
		init();
	}

	public ViewChatSubtitle(Context context)
	{
		super(context);
		init();
	}
	
	public ViewChatSubtitle(Context context, AttributeSet attrs, int defStyle) 
	{
		super(context, attrs, defStyle);
		init();
	}

	Handler handler = null;
	/**
	 * Field initialisers run before the constructor body calls init, so the task exists before any
	 * redraw can be scheduled.
	 */
	private SubtitleRedrawTask redrawTask = new SubtitleRedrawTask(this);
	
	// 初始化
	private void init()
	{
		// The dp defaults above are replaced by their pixel values here, so after construction
		// these fields hold pixels.
		textSize = DeviceUtils.dpToPx(getContext(), (float) textSize);
		topMargin = DeviceUtils.dpToPx(getContext(), (float) topMargin);
		leftMargin = DeviceUtils.dpToPx(getContext(), (float) leftMargin);
		
		holder = getHolder();
		holder.addCallback(this);
		setFocusable(true);

		// A transparent format together with top Z-order lets the surface sit above the window,
		// with only the painted text covering what lies beneath.
		this.holder.setFormat(PixelFormat.TRANSPARENT);
		setZOrderOnTop(true);
		
		// Each instance starts its own SubtitleThread during construction.
		new SubtitleThread(this).start(); // 启动滚动线程
	}
	
	// 取消可能存在的重绘操作
	private void cancelPending()
	{
		if (handler != null)
		{
			// Passing null removes every pending callback and message, including queued redraw
			// tasks.
			handler.removeCallbacksAndMessages( null );
		}
	}
	
	// 安排一次重绘操作
	private void scheduleDraw()
	{
		// Does nothing while handler is null.
		if (handler != null)
		{
			// Clearing first keeps at most one redraw task queued, however often this is called.
			handler.removeCallbacksAndMessages( null );
			handler.post(redrawTask);
		}
	}
	
	// 结束暂停状态
	void resumeDrawing()
	{
		paused = false;
	}
	
	// 尝试显示
	final boolean tryShow(String text, int slotNo)
	{
		// A lane is reused only when it is empty or its line is finished; otherwise this returns
		// false and the caller must queue the text.
		if (slots[slotNo] == null || slots[slotNo].isFinished())
		{
			SubtitleItem item = new SubtitleItem(this, text, textSize, slotNo);
			// The lock is reentrant, so addSubtitle can call this while already holding it.
			synchronized (activeItems)
			{
				slots[slotNo] = item;
				activeItems.add(item);
			}
			return true;
		}
		return false;
	}
	
	// 移除已滚出的字幕，补充排队字幕，并绘制当前字幕
	void drawSubtitles(Canvas canvas)
	{
		synchronized (activeItems)
		{
			// Walks backwards so that removing an index never skips the next item; an item leaves
			// once x has reached minus its width, meaning it is fully past the left edge.
			for (int idx = activeItems.size() - 1; idx >= 0; idx--)
			{
				SubtitleItem item = (SubtitleItem) activeItems.get(idx);
				if (item.x <= -item.width)
				{
					activeItems.remove(idx);
				}
			}
		
			// Only the head of the queue is tried, one per call, which keeps texts in arrival
			// order.
			if (pendingTexts.size() > 0)
			{
				int slot;
				// Stops at the first lane that is empty or finished; if all lanes are busy, slot
				// ends at maxLines and the text stays queued.
				for (slot = 0; slot < maxLines && slots[slot] != null && !slots[slot].isFinished(); slot++)
				{
				}
				if (slot >= 0 && slot < maxLines)
				{
					tryShow((String) pendingTexts.get(0), slot);
					pendingTexts.remove(0);
				}
			}
		
			if (visible)
			{
				for (int idx = 0; idx < activeItems.size(); idx++)
				{
					SubtitleItem item = (SubtitleItem) activeItems.get(idx);
					// Lines are skipped until the view has a non-zero size, so their x keeps its
					// last value.
					if (item.owner.viewWidth != 0.0f && item.owner.viewHeight != 0.0f)
					{
						// 按已显示时间计算当前横坐标
						float distance = item.owner.viewWidth + item.width;
						// x runs linearly from viewWidth at startTime to -width once duration ms
						// have passed. Example: viewWidth 1000, width 200, duration 10000 and 5000
						// ms elapsed give distance 1200 and x = 1200 - 600 - 200 = 400.
						float x = distance - (SystemClock.uptimeMillis() - item.startTime) * distance / item.duration - item.width;
						// Lanes are stacked topMargin apart by slot index.
						float y = item.owner.topMargin * item.slot + item.baseY + item.owner.leftMargin;
						item.x = x;
						canvas.drawText(item.text, item.x, y, item.paint);
					}
				}
			}
		}
	}
	
	// 清空所有字幕数据
	public final void clear()
	{
		synchronized (activeItems)
		{
			pendingTexts.clear();
			activeItems.clear();
		}
		
		// paused stays true until resumeDrawing is called.
		paused = true;
	}
	
	// 添加字幕
	public final void addSubtitle(String text)
	{
		// Lanes rotate 0, 1, 2, 0 and so on with each call; the chosen lane is the only one tried
		// here, so a busy lane queues the text even when another lane is free.
		int startSlot = nextSlot % maxLines;
		++nextSlot;

		synchronized (activeItems)
		{
			if (!tryShow(text, startSlot))
			{
				pendingTexts.add(text);
			}
		}
		
		// visible is refreshed from the current visibility on every add, as well as in
		// onVisibilityChanged.
		if(getVisibility() == View.VISIBLE)
		{
			visible =true;
		}
		else
		{
			visible =false;
		}
	}
	
	@Override
	protected void onLayout(boolean changed, int left, int top, int right, int bottom)
	{
		super.onLayout(changed, left, top, right, bottom);
		
		viewWidth = right - left;
		viewHeight = bottom - top;
	}

	@Override
	protected void onDetachedFromWindow()
	{
		super.onDetachedFromWindow();
		
		cancelPending();
		if ( handler != null )
		{
			// Quitting ends that looper's message loop; nulling the handler turns later
			// scheduleDraw and cancelPending calls into no-ops.
			handler.getLooper().quit();
			handler.removeCallbacksAndMessages( null );
			handler = null;
		}
	}
	
	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width,
			int height)
	{
	}

	@Override
	public void surfaceCreated(SurfaceHolder holder)
	{
		// 安排重绘
		viewHeight = getHeight();
		// The size is taken from the view here as well, so drawing can start even if onLayout has
		// not updated it.
		viewWidth = getWidth();
		scheduleDraw();
	}	

	@Override
	public void surfaceDestroyed(SurfaceHolder holder)
	{
		// Only pending redraws are dropped; the handler itself stays usable for the next
		// surfaceCreated.
		cancelPending();
	}
	
	@Override
	protected void onVisibilityChanged(View changedView, int visibility) 
	{
		// Becoming visible schedules a redraw, and hiding cancels pending ones; drawSubtitles
		// paints nothing while visible is false.
		if(visibility == View.VISIBLE)
		{
			visible =true;
			scheduleDraw();
		}
		else
		{
			visible =false;
			cancelPending();
		}
		super.onVisibilityChanged(changedView, visibility);
	}
}
