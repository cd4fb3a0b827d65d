package com.solraren.sns.file.service;

import android.util.Log;

import com.solraren.sns.SnsController;
import com.solraren.sns.file.FileTransferTask;

/**
 * Ends a session once all its files are sent: its connection and its P2P session are closed.
 */
class CompletionListener {
	private final SNSFileTransService service;
	private final FileTransferTask task;
	private final TransferSession session;

	CompletionListener(SNSFileTransService service, FileTransferTask task, TransferSession session) {
		this.service = service;
		this.task = task;
		this.session = session;
	}

	void onComplete() {
		Log.i("SNSFileTransService", "session " + session.id + " (first file " + task.title + ") done");
		service.sessions.remove(session.id);
		session.close();
		SnsController.getInstance().closeP2pSession(session.id);
	}
}
