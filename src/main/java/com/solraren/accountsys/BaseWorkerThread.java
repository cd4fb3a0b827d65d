/*
 * Base for worker threads that each run their own Looper and send network requests through an
 * AccountHelper. run() prepares the looper, starts the helper, builds the WorkerHandler that
 * routes every message to onMessage, calls onInit, then loops. sendRequest calls made before run
 * has created the handler and helper log and return false without sending. Subclasses report
 * results with dispatchEvent to the sink from setEventSink; events raised while no sink is set are
 * dropped.
 */
package com.solraren.accountsys;

import android.content.Context;
import android.os.Looper;
import android.os.Message;
import android.util.Log;

import com.solraren.common.AccountHelper;

import java.util.List;

public abstract class BaseWorkerThread extends Thread {

	protected WorkerHandler handler;
	protected AccountHelper messageSender;
	protected Context context;
	protected AccountEventSink eventSink;

	public BaseWorkerThread(Context theContext) {
		super();
		this.handler = null;
		this.messageSender = null;
		this.context = null;
		this.eventSink = null;

		context = theContext;

	}

	protected abstract void onInit();

	protected final void dispatchEvent(int eventWhat, Object object) {
		if (this.eventSink != null) {
			this.eventSink.onEvent(eventWhat, object);
		}

	}

	protected abstract void onMessage(Message msg);

	public final void setEventSink(AccountEventSink sink) {
		this.eventSink = sink;
	}

	/**
	 * The request is queued with this worker's handler, so its reply is handled on this thread.
	 */
	protected final boolean sendRequest(String url, int action) {
		boolean result = true;

		if (this.handler == null || this.messageSender == null) {
			Log.e("AccountSys", "handler error");
			result = false;
		} else {
			this.messageSender.request(handler, url, action, 1);
		}

		return result;

	}

	protected final boolean sendRequestWithParams(String url, int action,
			List params) {
		boolean result = true;

		if (this.handler == null || this.messageSender == null) {
			Log.e("AccountSys", "handler error");
			result = false;
		} else {
			this.messageSender.requestWithParams(handler, action, url, params);
		}

		return result;
	}

	/**
	 * The cleanup after loop() runs only once this thread's looper quits.
	 */
	public void run() {
		Looper.prepare();
		this.messageSender = new AccountHelper();
		this.messageSender.start();

		this.handler = new WorkerHandler(this);
		// onInit runs after the handler exists, so it can already send requests.
		onInit();
		Looper.loop();

		this.messageSender.cancel();
		this.messageSender.release();
		this.messageSender = null;
		this.handler.removeCallbacksAndMessages(null);
	}

}
