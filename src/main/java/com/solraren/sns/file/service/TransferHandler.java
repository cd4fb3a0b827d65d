package com.solraren.sns.file.service;

import android.content.Intent;
import android.os.Handler;
import android.os.Message;

import com.solraren.sns.SnsController;
import com.solraren.sns.file.FileTransferTask;

/**
 * The service's main-thread work: progress of the tasks (broadcast to the clients), and the SNS
 * events of the sessions (signalling from the peer, a session closed or failed).
 */
class TransferHandler extends Handler {
	static final int MSG_PROGRESS = 256;
	private final SNSFileTransService service;

	TransferHandler(SNSFileTransService service) {
		this.service = service;
	}

	@Override
	public void handleMessage(Message msg) {
		TransferSession session;
		switch (msg.what) {
		case MSG_PROGRESS:
			// arg1 bytes of arg2 are sent.
			FileTransferTask task = (FileTransferTask) msg.obj;
			Intent intent = new Intent(BinderInterface.ACTION_PROGRESS);
			intent.putExtra("id", task.id);
			intent.putExtra("title", task.title);
			intent.putExtra("sent", (long) msg.arg1);
			intent.putExtra("total", (long) msg.arg2);
			intent.putExtra("progress", SNSFileTransService.formatPercent(msg.arg1, msg.arg2));
			service.sendBroadcast(intent);
			session = (TransferSession) service.sessions.get(task.id);
			if (msg.arg1 == msg.arg2 && session != null) {
				session.taskDone(task);
			}
			break;
		case SnsController.EVENT_P2P_MESSAGE:
			String[] message = (String[]) msg.obj;
			session = (TransferSession) service.sessions.get(message[0]);
			if (session != null) {
				session.onMessage(message[1]);
			}
			break;
		case SnsController.EVENT_P2P_CLOSED:
		case SnsController.EVENT_P2P_FAILED:
			session = (TransferSession) service.sessions.remove(msg.obj);
			if (session != null) {
				session.close();
			}
			break;
		default:
			break;
		}
	}
}
