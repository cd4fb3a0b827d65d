/*
 * Full-screen translucent activity that shows the text passed in the "MESSAGE" intent extra and
 * closes with a slide animation on back. onCreate registers with ActivityManager2, raises the
 * thread priority, sets up the window, scales the layout and fills the text only when both the
 * extra and the view exist; onDestroy unregisters.
 */
package com.solraren.cmedia;

import android.app.Activity;
import android.graphics.PixelFormat;
import android.os.Bundle;
import android.os.Process;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.solraren.common.ActivityManager2;
import com.solraren.common.AppUtils;
import com.solraren.tv.R;

public class ActivitySystemError extends Activity {
	@Override
	public void onBackPressed() {
		finish();
		overridePendingTransition(R.anim.activity_left_in, R.anim.activity_right_out);
	}
	
	private String errorMessage = null;
	private TextView mMessageView = null;
	
	@Override
	public void onCreate(Bundle savedInstanceState){
		ActivityManager2.pushActivity(this);
		Process.setThreadPriority(Process.THREAD_PRIORITY_DISPLAY);
		
		super.onCreate(savedInstanceState);
		
		// Set before setContentView, since requestWindowFeature fails once content has been added.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,WindowManager.LayoutParams.FLAG_FULLSCREEN);
		getWindow().setFormat(PixelFormat.TRANSLUCENT);
		setContentView(R.layout.system_error);
		
        View root = (View)findViewById(R.id.systemErrorLayout);
        AppUtils.scaleLayout(this, root);
        
        mMessageView = (TextView)findViewById(R.id.system_error_message);
        
        errorMessage = getIntent().getStringExtra("MESSAGE");
        Log.e("ActivitySystemError","show error message:"+errorMessage);
        if(errorMessage!=null && mMessageView!=null){
        	mMessageView.setText(errorMessage);
        }
	}
	
    @Override
    protected void onDestroy() {
    	super.onDestroy();
    	
    	ActivityManager2.finishActivity(this);
    }
}
