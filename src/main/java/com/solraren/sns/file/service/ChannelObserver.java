package com.solraren.sns.file.service;

import com.solraren.sns.file.FileTransferTask;

import org.webrtc.DataChannel;

/**
 * Starts a task once its data channel is open; from then on the task belongs to its session.
 */
class ChannelObserver implements DataChannel.Observer {
	private final SNSFileTransService service;
	private final DataChannel channel;
	private final FileTransferTask task;
	private final TransferSession session;

	ChannelObserver(SNSFileTransService service, DataChannel channel, FileTransferTask task, TransferSession session) {
		this.service = service;
		this.channel = channel;
		this.task = task;
		this.session = session;
	}

	public void onStateChange() {
		if (channel.state() == DataChannel.State.OPEN) {
			synchronized (session.tasks) {
				session.tasks.put(task.title, task);
			}
			task.start();
		}
	}

	public void onBufferedAmountChange(long previousAmount) {
	}

	public void onMessage(DataChannel.Buffer buffer) {
	}
}
