/*
 * Shows a full-screen, translucent booking reminder built from a BookingInfo that callers must
 * pass to setBookingInfo before starting the activity; without it, the activity finishes at once.
 * refreshView fills in the title, subtitle and formatted time, resets a 30-second countdown and
 * posts its first tick one second later to CountDownHandler. Each button closes the reminder; one
 * stops there, one opens ActivityBookingManager, and one starts the booked target through
 * launchBookedActivity. That method resolves either a class name or a launcher package. onDestroy
 * drops queued ticks and clears the shared info.
 */
package com.solraren.msupportservice;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.PixelFormat;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.Window;
import android.view.WindowManager.LayoutParams;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.solraren.tv.R;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Set;

public class ActivityBookingEvent extends Activity implements View.OnClickListener
{
	/**
	 * Static so it carries data from setBookingInfo to onCreate; it is shared by every instance
	 * and cleared in onDestroy.
	 */
	private static BookingInfo sharedInfo = null;
	
	/**
	 * The what value of countdown messages; refreshView removes earlier messages with this value
	 * before posting a new one.
	 */
	private final int messageWhat = 1;
	
	private TextView titleView = null;
	
	private TextView subTitleView = null;
	
	private TextView timeView = null;
	
	TextView countDownView = null;
	
	private Button doneButton = null;
	
	private Button cancelButton = null;

	private Button manageButton = null;
	
	int countDownSeconds = 30;
	
	Handler countDownHandler = new CountDownHandler(this);

	@Override
	public void onClick(View v)
	{
		if (v.getId() == R.id.myBookDone)
		{
			// finish only schedules the close, so sharedInfo is still set when
			// launchBookedActivity reads it; onDestroy clears it later.
			finish();
			launchBookedActivity();
		}
		else if (v.getId() == R.id.myBookCancel)
		{
			finish();
		}
		else if (v.getId() == R.id.myBookManager)
		{
			finish();
			
			Intent intent = new Intent();
			intent.setClass(this, ActivityBookingManager.class);
			// Starts the manager as a new task rather than inside this activity's task.
			intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			startActivity(intent);
			overridePendingTransition(R.anim.activity_right_in, R.anim.activity_left_out);
		}
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		// Window features must be requested before setContentView, so this setup comes first.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(LayoutParams.FLAG_FULLSCREEN, LayoutParams.FLAG_FULLSCREEN);
		getWindow().setWindowAnimations(android.R.style.Animation_Toast);
		getWindow().setFormat(PixelFormat.TRANSLUCENT);
		
		setContentView(R.layout.book_event_dialog);
		
		if (sharedInfo == null)
		{
			// With no booking info there is nothing to show, so the activity closes right after
			// inflating the layout.
			finish();
		}
		else
		{
			titleView = (TextView) findViewById(R.id.myBookTitle);
			subTitleView = (TextView) findViewById(R.id.myBookSubTitle);
			timeView = (TextView) findViewById(R.id.myBookTime);
			countDownView = (TextView) findViewById(R.id.myCountDown);
			doneButton = (Button) findViewById(R.id.myBookDone);
			cancelButton = (Button) findViewById(R.id.myBookCancel);
			manageButton = (Button) findViewById(R.id.myBookManager);
			
			doneButton.setOnClickListener(this);
			cancelButton.setOnClickListener(this);
			manageButton.setOnClickListener(this);
			
			refreshView();
		}
	}

	@Override
	protected void onNewIntent(Intent intent)
	{
		// A repeat launch of the live activity lands here; the intent itself is not read, the
		// views are refilled from sharedInfo, and the countdown restarts at 30.
		if (sharedInfo != null)
		{
			refreshView();
		}
	}

	@Override
	protected void onDestroy()
	{
		countDownHandler.removeCallbacksAndMessages(null);
		// Clearing here means each later launch needs a fresh setBookingInfo call, or onCreate
		// finishes immediately.
		sharedInfo = null;
		super.onDestroy();
	}
	
	private void refreshView()
	{
		// A null or empty title or subtitle hides its view instead of showing a blank line.
		if (sharedInfo.title != null && sharedInfo.title.length() > 0)
		{
			titleView.setText(sharedInfo.title);
			titleView.setVisibility(View.VISIBLE);
		}
		else
		{
			titleView.setVisibility(View.GONE);
		}
		
		if (sharedInfo.subTitle != null && sharedInfo.subTitle.length() > 0)
		{
			subTitleView.setText(sharedInfo.subTitle);
			subTitleView.setVisibility(View.VISIBLE);
		}
		else
		{
			subTitleView.setVisibility(View.GONE);
		}
		
		Date time = new Date();
		// time holds epoch milliseconds; the format uses the device's default time zone and a
		// 24-hour clock.
		time.setTime(sharedInfo.time);
		
		SimpleDateFormat formater = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		timeView.setText(formater.format(time));
		
		countDownSeconds = 30;
		countDownView.setText(Integer.toString(countDownSeconds));
		
		// Removing earlier ticks first keeps only one countdown running after repeated refreshes.
		countDownHandler.removeMessages(messageWhat);
		countDownHandler.sendEmptyMessageDelayed(messageWhat, 1000);
	}
	
	private static ResolveInfo findActivityByPackage(Context context, String action)
	{
		// Only activities declared as launcher entries are searched.
		Intent mainIntent = new Intent(Intent.ACTION_MAIN, null);
		mainIntent.addCategory(Intent.CATEGORY_LAUNCHER);
		
		PackageManager pm = context.getPackageManager();
		List<ResolveInfo> appList = pm.queryIntentActivities(mainIntent, 0);
		for (int i = 0; i < appList.size(); i++)
		{
			ResolveInfo info = appList.get(i);
			// Matches on a substring of the package name, so the first listed package containing
			// the text wins; for example, "abc" matches "com.abc.player". Returns null when
			// nothing matches.
			if (info.activityInfo.packageName.indexOf(action) >= 0)
			{
				return info;
			}			
		}
		
		return null;
	}
	
	public static void setBookingInfo(BookingInfo info)
	{
		sharedInfo = info;
	}
	
	final void launchBookedActivity()
	{
		try
		{
			Intent intent = new Intent();
			// Every extra is copied as a String, so a value of any other type throws and ends in
			// the toast below.
			for (String key : (Set<String>) sharedInfo.extras.keySet())
			{
				intent.putExtra(key, (String) sharedInfo.extras.get(key));
			}
			
			// A non-empty class name takes priority and is resolved inside this app's own package;
			// the package branch runs only when the class name is empty.
			if (sharedInfo.className.length() > 0)
			{
				intent.setClassName(this, sharedInfo.className);
				startActivity(intent);
			}
			else if (sharedInfo.packageName.length() > 0)
			{
				String packageName = sharedInfo.packageName;
				
				if (packageName != null)
				{
					// Either of these two settings package names is handled the same way: try the
					// first, then the second, then a third settings package, and finally fall back
					// to the platform settings package through the generic lookup below.
					if (packageName.equalsIgnoreCase("com.uniview.isettings") || packageName.equalsIgnoreCase("com.uniview.csettings"))
					{
						boolean launched = false;
						
						// These settings intents carry none of the copied extras; only the generic
						// lookup below starts the intent that holds them.
						Intent settings = new Intent();
						
						String pkgName = "com.uniview.isettings";						
						
						ResolveInfo resolveInfo = findActivityByPackage(this, pkgName);
						if (resolveInfo == null)
						{
							pkgName = "com.uniview.csettings";
							resolveInfo = findActivityByPackage(this, pkgName);
						}
						
						if (resolveInfo != null)
						{
							settings.setClassName(resolveInfo.activityInfo.packageName, resolveInfo.activityInfo.name);
							startActivity(settings);
							launched = true;
						}
						
						if (launched)
						{
							return;
						}
						
						Intent settingsRK = new Intent();
						ResolveInfo resolveInfoRK = findActivityByPackage(this, "com.rockchip.settings");
						if (resolveInfoRK != null)
						{
							settingsRK.setClassName(resolveInfoRK.activityInfo.packageName, resolveInfoRK.activityInfo.name);
							startActivity(settingsRK);
							launched = true;
						}
						
						if (launched)
						{
							return;
						}
						
						packageName = "com.android.settings";
					}
					
					ResolveInfo resolveInfo = findActivityByPackage(this, packageName);	
					// If nothing matches, the method returns without starting anything or showing
					// a message.
					if ((resolveInfo != null) && (resolveInfo.activityInfo.packageName.indexOf(packageName) >= 0))
					{
						intent.setClassName(resolveInfo.activityInfo.packageName, resolveInfo.activityInfo.name);
						startActivity(intent);
					}
				}
			}
		}
		catch (Exception e)
		{
			// Any exception raised above, including a failed startActivity, ends here in a long
			// toast.
			Toast.makeText(this, R.string.booking_not_done, Toast.LENGTH_LONG).show();
		}
	}
}
