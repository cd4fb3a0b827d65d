package com.solraren.webrtc;

import java.util.LinkedList;

import org.webrtc.MediaConstraints;

/**
 * The parameters of a voice call: who offers, the constraints of the peer connection and of the
 * microphone source, and the ICE servers handed to the CallListener when the call starts.
 */
final class AudioHelper {
	private final CallListener listener;
	private boolean initiator;
	private MediaConstraints pcConstraints;
	private MediaConstraints audioConstraints;

	AudioHelper(CallListener listener) {
		this.listener = listener;
	}

	void init(boolean initiator, String p2pId, boolean isVideo) {
		this.initiator = initiator;
		pcConstraints = new MediaConstraints();
		pcConstraints.optional.add(new MediaConstraints.KeyValuePair("DtlsSrtpKeyAgreement", "true"));
		// Every call carries the microphone.
		audioConstraints = new MediaConstraints();
	}

	/** No STUN/TURN server is known to the app: the call uses host candidates only. */
	void start() {
		listener.onIceServers(new LinkedList());
	}

	MediaConstraints getPcConstraints() {
		return pcConstraints;
	}

	MediaConstraints getAudioConstraints() {
		return audioConstraints;
	}

	boolean isInitiator() {
		return initiator;
	}
}
