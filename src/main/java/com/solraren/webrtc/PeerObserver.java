package com.solraren.webrtc;

import org.json.JSONObject;
import org.webrtc.IceCandidate;
import org.webrtc.PeerConnection;

/**
 * Sends each local ICE candidate to the peer.
 */
final class PeerObserver implements PeerConnection.Observer {
	private final ActivitySNSVoiceTalking activity;

	PeerObserver(ActivitySNSVoiceTalking activity) {
		this.activity = activity;
	}

	public void onIceCandidate(final IceCandidate candidate) {
		JSONObject json = new JSONObject();
		ActivitySNSVoiceTalking.jsonPut(json, "type", "candidate");
		ActivitySNSVoiceTalking.jsonPut(json, "label", candidate.sdpMLineIndex);
		ActivitySNSVoiceTalking.jsonPut(json, "id", candidate.sdpMid);
		ActivitySNSVoiceTalking.jsonPut(json, "candidate", candidate.sdp);
		activity.sendToPeer(json.toString());
	}
}
