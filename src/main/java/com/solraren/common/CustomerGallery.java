/*
 * Widens a Gallery to twice its laid-out width and draws every child shifted by one shared
 * horizontal offset. onSizeChanged doubles the width and raises needsMeasure. The next child
 * transformation reads the first child's size and computes the offset, which moves the centre of
 * the doubled width to where the centre of a child sitting just after both paddings would be.
 * onTouchEvent shifts each touch by the opposite amount so hits land on the shifted children.
 */
package com.solraren.common;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Camera;
import android.graphics.Matrix;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Transformation;
import android.widget.Gallery;

public class CustomerGallery extends Gallery
{
	/**
	 * 实现位移变换的类
	 */
	private Camera camera;
	/**
	 * 子图片的宽度
	 */
	private static int childWidth = 0;
	/**
	 * 第一个View的padding
	 */
	private static int childPaddingLeft = 0;
	/**
	 * 当前选中项的偏移量
	 */
	private int offsetX = 0;
	/**
	 * filed padding
	 */
	private int paddingLeft = 0;
	/**
	 * Gallery的实际宽度（原宽度的两倍）
	 */
	private int galleryWidth = 0;
	/**
	 * 是否需要计算
	 */
	private boolean needsMeasure = false;

	/**
	 * constructor
	 * @param context
	 * @param attrs
	 * @param defStyle
	 */
	public CustomerGallery(Context context, AttributeSet attrs, int defStyle)
	{
		super(context, attrs, defStyle);
		camera = new Camera();
		readAttributes( context, attrs );
		// Static transformations must be enabled, or getChildStaticTransformation is never
		// consulted when children are drawn.
		setStaticTransformationsEnabled(true);
	}

	/**
	 * constructor
	 * @param context
	 * @param attrs
	 */
	public CustomerGallery(Context context, AttributeSet attrs)
	{
		super(context, attrs);
		camera = new Camera();
		readAttributes( context, attrs );
		setStaticTransformationsEnabled(true);
	}
	
	private void readAttributes( Context context, AttributeSet attrs )
	{
        // Reads only the view's own paddingLeft attribute, in pixels, defaulting to 0 when it is
        // absent; the value feeds the offset formula.
        TypedArray a = context.obtainStyledAttributes(attrs, new int[]{android.R.attr.paddingLeft});
        paddingLeft = a.getDimensionPixelSize(0, 0);
        a.recycle();
	}

	/**
	 * child static transformation
	 */
	@Override
	protected boolean getChildStaticTransformation(View child, Transformation t)
	{
		t.clear();
		t.setTransformationType(Transformation.TYPE_MATRIX);
		// Saving and restoring around the translation keeps one child's shift from adding to the
		// next, so every child gets the same offset.
		camera.save(); // 保存状态
		
		final Matrix matrix = t.getMatrix();

		if (needsMeasure)
		{
			// Runs once per size change and needs a first child to exist; these values are static,
			// so all instances share them.
			childWidth = getChildAt(0).getWidth();
			childPaddingLeft = getChildAt(0).getPaddingLeft();
			needsMeasure = false;
		}
		
		/** 计算中间滚动到中央的图片应该移动的距离 */
		offsetX = childWidth / 2 + childPaddingLeft + paddingLeft - galleryWidth / 2;

		// Example: an original width of 600 gives galleryWidth 1200; with child width 200, child
		// padding 10 and paddingLeft 20, offsetX = 100 + 10 + 20 - 600 = -470, so every child is
		// drawn 470 px further left.
		camera.translate(offsetX, 0.0f, 0.0f); // 这里可以实现位移
		camera.getMatrix(matrix);
		camera.restore();

		return true;
	}
	
	/**
	 * override method
	 */
	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) 
	{
		// While a measurement is still pending, a further size change is passed on without
		// doubling again.
		if (!needsMeasure)
		{
			galleryWidth = w * 2;
	        // Writes the doubled width straight into the layout params; it takes effect when the
	        // view is next laid out.
	        getLayoutParams().width = galleryWidth;
	        needsMeasure = true;
		}
		super.onSizeChanged(w, h, oldw, oldh);
	}
	
	/**
	 * override onTouchEvent
	 */
	@Override
	public boolean onTouchEvent(MotionEvent ev) 
	{
		// Moves the touch by -offsetX (+470 in the example above) so Gallery hit-testing sees the
		// children's untranslated positions.
		ev.offsetLocation(-offsetX, 0);
		return super.onTouchEvent(ev);
	}
}
