package com.solraren.sns.file.service;

import com.solraren.sns.file.FileTransferTask;

/**
 * Takes the progress of a task from its sending thread to the service's handler.
 */
public class ProgressListener {
	private final SNSFileTransService service;

	ProgressListener(SNSFileTransService service) {
		this.service = service;
	}

	public void onProgress(FileTransferTask task, long sent, long total) {
		service.handler.obtainMessage(TransferHandler.MSG_PROGRESS, (int) sent, (int) total, task).sendToTarget();
	}
}
