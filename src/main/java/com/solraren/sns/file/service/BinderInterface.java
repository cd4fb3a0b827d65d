package com.solraren.sns.file.service;

import android.os.IBinder;

/**
 * What a client of SNSFileTransService gets from bindService. The progress of each file is
 * broadcast as ACTION_PROGRESS with the extras "id", "title", "sent", "total" (bytes) and
 * "progress" (text such as "25.00%").
 */
public interface BinderInterface extends IBinder {
	String ACTION_PROGRESS = "com.solraren.sns.file.PROGRESS";

	void startTransfer(boolean initiator, String title, String id, String key, String filepath);

	void enableTask(String task, String id);

	void disableTask(String task, String id);

	void resetTask(String task, String id);
}
