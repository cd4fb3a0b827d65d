/*
 * Shows a bind code as text and as a QR image, runs a ten-minute countdown, and closes with a
 * toast once the account manager reports a bind outcome. Account events arrive through onEvent:
 * code and error events are posted to handler as messages, while result events are handled
 * directly, but only after bindResultReady is set. The static helpers take the activity as an
 * argument and switch among the wait layout, the code display and the error display. The countdown
 * is a chain of delayed messages, one per second. The same confirm dialog appears on timeout and
 * on Back.
 */
package com.solraren.accountsys;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.PixelFormat;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.solraren.common.AppUtils;
import com.solraren.common.CustomToast;
import com.solraren.tv.R;

// 账号绑定
public class ActivityAccountBind extends Activity implements DialogInterface.OnKeyListener, AccountListener {
	LinearLayout waitLayout = null;
	LinearLayout bindLayout = null;

	TextView bindTip = null;
	TextView bindCodeText = null;
	ImageView bindCodeImg = null;
	TextView bindCodeError = null;
	TextView timeoutText = null;

	/**
	 * Bind code being shown. It starts empty, so Back before any code arrives falls through to the
	 * default behaviour in onKeyDown.
	 */
	String qrContent = "";
	Bitmap qrBitmap = null;
	
	private final int MSG_SHOW_CODE = 0x10;
	private final int MSG_SHOW_ERROR = 0x11;
	private final int MSG_RESERVED_18 = 0x12;
	private final int MSG_COUNTDOWN = 0x13;
	/**
	 * Gates the 4098 and 4099 result events in onEvent; until it is true those events are ignored.
	 */
	boolean bindResultReady = false;
	/**
	 * Compared with the current user name on success to choose between the unchanged and success
	 * toasts.
	 */
	String originalAccount = "";

	private final int MAX_COUNTDOWN = 600;
	/**
	 * Seconds left. updateCountdown decrements it before display, so the first tick from 600 shows
	 * 09:59.
	 */
	int countdown = MAX_COUNTDOWN;
	String timeoutPrefix = null;

	/**
	 * Set by showBindDialog so the timeout branch of updateCountdown opens the dialog at most
	 * once, even if Back already opened it.
	 */
	boolean dialogShown = false;

	Handler handler = new BindHandler(this);

	/**
	 * Trims 20 pixels from every edge, e.g. 200x200 becomes 160x160, by drawing the source at
	 * offset -20,-20 into a smaller bitmap. The source is recycled and replaced; images 40 pixels
	 * or less in either dimension, or any exception, return the input as is.
	 */
	static Bitmap cropBorder(Bitmap bitmap) {
		try {
			if (bitmap.getWidth() > 40 && bitmap.getHeight() > 40) {
				Bitmap cropped = Bitmap.createBitmap(bitmap.getWidth() - 40, bitmap.getHeight() - 40, Bitmap.Config.ARGB_8888);
				new Canvas(cropped).drawBitmap(bitmap, -20.0F, -20.0F, null);
				bitmap.recycle();
				bitmap = cropped;
			}
		} catch (Exception e) {
		}
		return bitmap;
	}

	/**
	 * Asks the account manager to check the login again; the outcome comes back through onEvent.
	 */
	static void requestBindRefresh() {
		AccountManager.getInstance().checkLogin();
	}

	// 显示绑定码（每4位后加空格）及其图片
	static void showBindCode(ActivityAccountBind activity) {
		// A null code clears the text but still switches to the code layout below.
		if (activity.qrContent != null) {
			String code = activity.qrContent;
			// Only one space is inserted, after the first four characters, e.g. "123456789012"
			// shows as "1234 56789012"; codes of four or fewer characters are shown unchanged.
			activity.bindCodeText.setText(code.length() > 4
					? new StringBuilder(String.valueOf(code.substring(0, 4))).append(" ").append(code.substring(4)).toString()
					: code);
			// The previous QR bitmap is released before a new one is generated, so repeated codes
			// do not accumulate bitmaps.
			if (activity.qrBitmap != null) {
				activity.qrBitmap.recycle();
				activity.qrBitmap = null;
			}
			try {
				activity.qrBitmap = cropBorder(AppUtils.createQrCode(activity.qrContent, -10615692));
				activity.bindCodeImg.setImageBitmap(activity.qrBitmap);
			} catch (com.google.zxing.WriterException e) {
				e.printStackTrace();
			}
		} else {
			activity.bindCodeText.setText("");
		}
		activity.waitLayout.setVisibility(View.GONE);
		activity.bindLayout.setVisibility(View.VISIBLE);
		activity.bindTip.setVisibility(View.VISIBLE);
		activity.bindCodeError.setVisibility(View.GONE);
		activity.bindCodeText.setVisibility(View.VISIBLE);
		activity.bindCodeImg.setVisibility(View.VISIBLE);
	}

	final void showBindDialog() {
		AlertDialog.Builder dlg = new AlertDialog.Builder(this);
		dlg.setIcon(android.R.drawable.ic_dialog_info);
		dlg.setTitle(R.string.account_bind);
		dlg.setMessage(R.string.account_bind_tip3);
		dlg.setPositiveButton(R.string.account_bind_ok, new RebindConfirmListener(this));
		dlg.setNegativeButton(getResources().getString(R.string.account_bind_cancel), new CloseClickListener(this));
		dlg.setOnKeyListener(this);
		// Marked before showing so a later countdown expiry does not stack a second dialog.
		dialogShown = true;
		dlg.show();
	}

	static void restartCountdown(ActivityAccountBind activity) {
		// Drops any pending tick before restarting; otherwise two chains of delayed 19 messages
		// would run and the clock would count twice as fast.
		activity.handler.removeMessages(19);
		activity.countdown = 600;
		activity.handler.sendEmptyMessage(19);
	}

	static void showBindError(ActivityAccountBind activity, String message) {
		activity.waitLayout.setVisibility(View.GONE);
		activity.bindLayout.setVisibility(View.VISIBLE);
		activity.bindTip.setVisibility(View.GONE);
		activity.bindCodeError.setVisibility(View.VISIBLE);
		// A null message falls back to the generic code-fetch error string.
		if (message != null) {
			activity.bindCodeError.setText(message);
		} else {
			activity.bindCodeError.setText(R.string.account_bind_getcodeerror);
		}
		activity.bindCodeText.setVisibility(View.GONE);
		activity.bindCodeImg.setVisibility(View.GONE);
	}

	// 每秒刷新剩余时间，超时后弹出对话框
	static void updateCountdown(ActivityAccountBind activity) {
		// At zero the text is blanked and no further tick is scheduled, so the chain stops until
		// restartCountdown starts it again.
		if (activity.countdown <= 0) {
			activity.timeoutText.setText("");
			if (!activity.dialogShown) {
				activity.showBindDialog();
			}
		} else {
			activity.countdown--;
			String text = String.format("%s %02d:%02d", activity.timeoutPrefix, Integer.valueOf(activity.countdown / 60),
					Integer.valueOf(activity.countdown % 60));
			activity.timeoutText.setText(text);
			// Each tick schedules the next one, giving one decrement per second.
			activity.handler.sendEmptyMessageDelayed(19, 1000L);
		}
	}

	static void setBindResultReady(ActivityAccountBind activity) {
		activity.bindResultReady = true;
	}

	@Override
	public final boolean onEvent(int enumType, Object params) {
		// Events 4096 and 4097 carry their params as msg.obj to the handler, with what values 16
		// and 17 matching MSG_SHOW_CODE and MSG_SHOW_ERROR, instead of touching views inside this
		// callback.
		if (enumType == 4096) {
			Message message = new Message();
			message.what = 16;
			message.obj = params;
			handler.sendMessage(message);
		} else if (enumType == 4097) {
			Message message = new Message();
			message.what = 17;
			message.obj = params;
			handler.sendMessage(message);
		} else if (enumType == 4098) {
			if (bindResultReady) {
				// With a pass code present the bind counts as done: same user name as
				// originalAccount means unchanged, otherwise success. Without one the unbind toast
				// is shown.
				if (AccountManager.getInstance().hasPassCode()) {
					if (originalAccount.equals(AccountManager.getInstance().getUserName())) {
						CustomToast.makeInformationToast(this, getResources().getString(R.string.account_bind_unchanged), 0);
					} else {
						CustomToast.makeInformationToast(this, getResources().getString(R.string.account_bind_success), 0);
					}
				} else {
					CustomToast.makeInformationToast(this, getResources().getString(R.string.account_bind_unbind), 0);
				}
				finish();
			}
		} else if (enumType == 4099 && bindResultReady) {
			CustomToast.makeIconToast(this, 2, getResources().getString(R.string.account_bind_failed), 0);
			finish();
		}
		// Returns true for every event type, including ones it ignores.
		return true;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		getWindow().setWindowAnimations(android.R.style.Animation_Toast);
		getWindow().setFormat(PixelFormat.TRANSLUCENT);
		setContentView(R.layout.account_bind);
		waitLayout = (LinearLayout) findViewById(R.id.waitLayout);
		bindLayout = (LinearLayout) findViewById(R.id.bindLayout);
		bindTip = (TextView) findViewById(R.id.bindTip);
		bindCodeText = (TextView) findViewById(R.id.bindCodeText);
		bindCodeImg = (ImageView) findViewById(R.id.bindCodeImg);
		bindCodeError = (TextView) findViewById(R.id.bindCodeError);
		timeoutText = (TextView) findViewById(R.id.timeoutText);

		timeoutPrefix = getResources().getString(R.string.account_bind_timeout);

		// Registers for account events before querying, so replies to the query can reach onEvent;
		// onDestroy removes the listener.
		AccountManager.getInstance().addListener(this);
		AccountManager.getInstance().isLoggedIn();
	}

	@Override
	protected void onDestroy() {
		// Clears pending countdown and display messages so none run against a destroyed activity.
		handler.removeCallbacksAndMessages(null);
		AccountManager.getInstance().removeListener(this);
		// Detaches the bitmap from the view before recycling it, so the view never draws a
		// recycled bitmap.
		this.bindCodeImg.setImageBitmap(null);
		if (qrBitmap != null) {
			qrBitmap.recycle();
			qrBitmap = null;
		}
		super.onDestroy();
	}

	@Override
	public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
		boolean result = false;
		// Back in the dialog closes the whole activity rather than just the dialog.
		if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN) {
			finish();
			result = true;
		}
		return result;
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		switch (keyCode) {
		case KeyEvent.KEYCODE_BACK:
			// While a code is on screen, Back asks for confirmation through the dialog instead of
			// leaving.
			if (qrContent != null && qrContent.length() > 0) {
				showBindDialog();
				return true;
			}
			break;
		}
		return super.onKeyDown(keyCode, event);
	}
}
