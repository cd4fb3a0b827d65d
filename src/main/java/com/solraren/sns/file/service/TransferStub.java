package com.solraren.sns.file.service;

import android.os.Binder;

/**
 * The binder of SNSFileTransService: hands the client's calls to the service.
 */
class TransferStub extends Binder implements BinderInterface {
	private final SNSFileTransService service;

	TransferStub(SNSFileTransService service) {
		this.service = service;
	}

	public void startTransfer(boolean initiator, String title, String id, String key, String filepath) {
		service.startTransfer(initiator, title, id, key, filepath);
	}

	public void enableTask(String task, String id) {
		service.enableTask(task, id);
	}

	public void disableTask(String task, String id) {
		service.disableTask(task, id);
	}

	public void resetTask(String task, String id) {
		service.resetTask(task, id);
	}
}
