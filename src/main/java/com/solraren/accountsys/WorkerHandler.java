/*
 * Handler created on a worker's looper thread that passes every message to that worker's
 * onMessage.
 */
package com.solraren.accountsys;

import android.os.Handler;
import android.os.Message;

public final class WorkerHandler extends Handler {
	final BaseWorkerThread owner;

	protected WorkerHandler(BaseWorkerThread thread) {
		super();
		this.owner = thread;
	}

	public final void handleMessage(Message msg) {
		this.owner.onMessage(msg);
	}
}
