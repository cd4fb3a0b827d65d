/*
 * Shows a full-screen translucent reminder for a BookingRecord passed through the static
 * setBookingData before launch; with no record it finishes at once. refreshView fills in the
 * title, subtitle and time, then starts a 30-second countdown by posting message 1 to a
 * CountdownHandler built with this activity. Done finishes and launches the booked target, cancel
 * only finishes, and manager opens ActivityBookingManager. onDestroy drops pending messages and
 * clears the static record, so each booking needs setBookingData again.
 */
package com.solraren.supportservice;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.PixelFormat;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.solraren.tv.R;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Set;

public class ActivityBookingEvent extends Activity implements View.OnClickListener {
	/**
	 * Static so it can be set before launch and read by a new instance. A relaunch through
	 * onNewIntent shows whichever record was set last.
	 */
	private static BookingRecord bookingData = null;
	private final int type;
	private TextView titleView;
	private TextView subTitleView;
	private TextView timeView;
	TextView countDownView;
	private Button doneButton;
	private Button cancelButton;
	private Button managerButton;
	int countdownSeconds;
	Handler countdownHandler;

	public ActivityBookingEvent() {
		super();
		this.type = 1;
		this.titleView = null;
		this.subTitleView = null;
		this.timeView = null;
		this.countDownView = null;
		this.doneButton = null;
		this.cancelButton = null;
		this.managerButton = null;
		this.countdownSeconds = 30;
		this.countdownHandler = new CountdownHandler(this);
	}

	/**
	 * Scans launcher activities in the order the package manager returns them. It returns the
	 * first whose package name contains packageName anywhere, so a short name can match a longer
	 * package, and null if none does.
	 */
	private static ResolveInfo findActivityByPackage(Context context, String packageName) {
		Intent intent = new Intent("android.intent.action.MAIN", null);
		intent.addCategory("android.intent.category.LAUNCHER");
		List<ResolveInfo> infos = context.getPackageManager().queryIntentActivities(intent, 0);

		for(int i = 0; i < infos.size(); i++) {
			ResolveInfo info = infos.get(i);
			if(info.activityInfo.packageName.indexOf(packageName) >= 0) {
				return info;
			}
		}

		return null;
	}

	private void refreshView() {
		if(ActivityBookingEvent.bookingData.title != null && ActivityBookingEvent.bookingData.title.length() > 0) {
			this.titleView.setText(ActivityBookingEvent.bookingData.title);
			this.titleView.setVisibility(View.VISIBLE);
		}
		else {
			this.titleView.setVisibility(View.GONE);
		}

		if(ActivityBookingEvent.bookingData.subTitle != null && ActivityBookingEvent.bookingData.subTitle.length() > 0) {
			this.subTitleView.setText(ActivityBookingEvent.bookingData.subTitle);
			this.subTitleView.setVisibility(View.VISIBLE);
		}
		else {
			this.subTitleView.setVisibility(View.GONE);
		}

		// bookingData.time is taken as milliseconds since the epoch and shown in the device's
		// local time zone.
		Date date = new Date();
		date.setTime(ActivityBookingEvent.bookingData.time);
		this.timeView.setText(new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(date));
		this.countdownSeconds = 30;
		this.countDownView.setText(Integer.toString(this.countdownSeconds));
		// Pending ticks are dropped before reposting, so a refresh from onNewIntent restarts at 30
		// instead of running two countdowns.
		this.countdownHandler.removeMessages(1);
		this.countdownHandler.sendEmptyMessageDelayed(1, 1000);
	}

	public static void setBookingData(BookingRecord bookRecord) {
		ActivityBookingEvent.bookingData = bookRecord;
	}

	final void startBookedApp() {
		try {
			Intent intent = new Intent();
			// Every extra value is cast to String. A non-String value throws, and the catch turns
			// that into the booking_not_done toast.
			for(String key : (Set<String>)ActivityBookingEvent.bookingData.extras.keySet()) {
				intent.putExtra(key, (String)ActivityBookingEvent.bookingData.extras.get(key));
			}

			// A non-empty className is started inside this app's package with the extras. A null
			// className throws and ends in the same toast.
			if(ActivityBookingEvent.bookingData.className.length() > 0) {
				intent.setClassName(this, ActivityBookingEvent.bookingData.className);
				this.startActivity(intent);
				return;
			}

			if(ActivityBookingEvent.bookingData.packageName.length() <= 0) {
				return;
			}

			String packageName = ActivityBookingEvent.bookingData.packageName;
			if(packageName == null) {
				return;
			}

			// Settings bookings try the vendor settings apps first, then fall back to the stock settings
			if(packageName.equalsIgnoreCase("com.uniview.isettings") || packageName.equalsIgnoreCase("com.uniview.csettings")) {
				// The settings activity is started with a fresh intent, so the booking extras are
				// not passed on this path. If neither a vendor nor a rockchip settings app is
				// found, the generic lookup below runs with com.android.settings.
				Intent settingsIntent = new Intent();
				ResolveInfo info = ActivityBookingEvent.findActivityByPackage(this, "com.uniview.isettings");
				if(info == null) {
					info = ActivityBookingEvent.findActivityByPackage(this, "com.uniview.csettings");
					packageName = packageName.replace("isettings", "csettings");
				}

				if(info != null) {
					settingsIntent.setClassName(info.activityInfo.packageName, info.activityInfo.name);
					this.startActivity(settingsIntent);
					return;
				}

				Intent rockchipIntent = new Intent();
				ResolveInfo rockchipInfo = ActivityBookingEvent.findActivityByPackage(this, "com.rockchip.settings");
				if(rockchipInfo != null) {
					rockchipIntent.setClassName(rockchipInfo.activityInfo.packageName, rockchipInfo.activityInfo.name);
					this.startActivity(rockchipIntent);
					return;
				}

				packageName = "com.android.settings";
			}

			// The generic path starts the first launcher activity that findActivityByPackage
			// matches, with the extras. With no match, nothing starts and no message is shown.
			ResolveInfo info = ActivityBookingEvent.findActivityByPackage(this, packageName);
			if(info == null || info.activityInfo.packageName.indexOf(packageName) < 0) {
				return;
			}

			intent.setClassName(info.activityInfo.packageName, info.activityInfo.name);
			this.startActivity(intent);
			return;
		}
		catch(Exception ex) {
			Toast.makeText(this, R.string.booking_not_done, Toast.LENGTH_LONG).show();
			return;
		}
	}

	@Override
	public void onClick(View view) {
		// Each button finishes this dialog first; done then launches the booked target from the
		// finishing activity.
		if(view.getId() == R.id.myBookDone) {
			this.finish();
			this.startBookedApp();
			return;
		}
		else if(view.getId() == R.id.myBookCancel) {
			this.finish();
			return;
		}
		else {
			if(view.getId() == R.id.myBookManager) {
				this.finish();
				Intent intent = new Intent();
				intent.setClass(this, ActivityBookingManager.class);
				intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				this.startActivity(intent);
				this.overridePendingTransition(R.anim.activity_right_in, R.anim.activity_left_out);
			}
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The feature request must come before setContentView.
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		this.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
		this.getWindow().setWindowAnimations(android.R.style.Animation_Toast);
		this.getWindow().setFormat(PixelFormat.TRANSLUCENT);
		this.setContentView(R.layout.book_event_dialog);
		// Without a record the activity finishes before any view lookup, so refreshView never runs
		// on null data.
		if(ActivityBookingEvent.bookingData == null) {
			this.finish();
		}
		else {
			this.titleView = (TextView)this.findViewById(R.id.myBookTitle);
			this.subTitleView = (TextView)this.findViewById(R.id.myBookSubTitle);
			this.timeView = (TextView)this.findViewById(R.id.myBookTime);
			this.countDownView = (TextView)this.findViewById(R.id.myCountDown);
			this.doneButton = (Button)this.findViewById(R.id.myBookDone);
			this.cancelButton = (Button)this.findViewById(R.id.myBookCancel);
			this.managerButton = (Button)this.findViewById(R.id.myBookManager);
			this.doneButton.setOnClickListener(this);
			this.cancelButton.setOnClickListener(this);
			this.managerButton.setOnClickListener(this);
			this.refreshView();
		}
	}

	@Override
	protected void onDestroy() {
		// Removing all messages keeps the countdown from touching this activity after it is
		// destroyed. Clearing the static record keeps a later launch from showing a stale booking.
		this.countdownHandler.removeCallbacksAndMessages(null);
		ActivityBookingEvent.bookingData = null;
		super.onDestroy();
	}

	@Override
	protected void onNewIntent(Intent intent) {
		if(ActivityBookingEvent.bookingData != null) {
			this.refreshView();
		}
	}
}
