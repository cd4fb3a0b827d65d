/*
 * Shows a registration QR code. onCreate encodes registerUrl with the color 0xFF5E0474, crops the
 * 20-pixel border and shows the result in qrImage, and onDestroy recycles that bitmap. The click
 * callback does nothing, and onEvent ignores every event.
 */
package com.solraren.accountsys;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.PixelFormat;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;

import com.google.zxing.WriterException;
import com.solraren.common.AppUtils;
import com.solraren.tv.R;

public class ActivityAccountRegister extends Activity implements View.OnClickListener, AccountListener
{
	private final String registerUrl = "http://v2.tvportal.example:7070/user?actionType=register&userName="; 
	
	private final String TAG = "ActivityAccountRegister";
	private ImageView qrImage = null;
	private Bitmap qrBitmap=null;
	
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		// 无title
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		// 全屏
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,  
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		getWindow().setWindowAnimations(android.R.style.Animation_Toast);
		getWindow().setFormat(PixelFormat.TRANSLUCENT);
		
		setContentView(R.layout.account_register);
		
		qrImage = (ImageView)findViewById(R.id.client2DCodeImg);
		
		try {
			if(null != qrBitmap){
				qrBitmap.recycle();
				qrBitmap=null;
			}
			qrBitmap = AppUtils.createQrCode(registerUrl, 0xFF5E0474);
			// compressImage recycles the raw code when it crops, so only the returned bitmap is
			// kept in qrBitmap.
			qrBitmap = compressImage(qrBitmap);
			qrImage.setImageBitmap(qrBitmap);
		} catch (WriterException e) {
			e.printStackTrace();
		}
		
	}
	// 裁掉二维码图片四周20像素的白边
	private static Bitmap compressImage(Bitmap src){
		try {
			// A side of 40 pixels or less leaves nothing after a 20-pixel crop on each edge, so
			// such bitmaps are returned as they are.
			if(src.getWidth() <=40 || src.getHeight() <= 40){
				return src;
			}
			
			// Example: a 250x250 code becomes 210x210, with the source shifted by -20 on both
			// axes.
			Bitmap destBitmap = Bitmap.createBitmap(src.getWidth()-40,
					src.getHeight()-40, Bitmap.Config.ARGB_8888);
			Canvas canvas = new Canvas(destBitmap);  
			canvas.drawBitmap(src, -20, -20, null);
			src.recycle();
			return destBitmap;
		} catch (Exception e) {
		}
		
		return src;
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// The bitmap is recycled only after super.onDestroy, once the view no longer needs it.
		if(null != qrBitmap){
			qrBitmap.recycle();
			qrBitmap=null;
		}
	}
	
	@Override
	public final boolean onEvent(int major, Object obj)
	{
		// Returns false for every event code without acting on it.
		return false;
	}
	
	@Override
	public void onClick(View v)
	{
	}

}
