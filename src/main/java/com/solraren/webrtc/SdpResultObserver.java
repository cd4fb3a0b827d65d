package com.solraren.webrtc;

import android.util.Log;

import org.json.JSONObject;
import org.webrtc.IceCandidate;
import org.webrtc.PeerConnection;
import org.webrtc.SdpObserver;
import org.webrtc.SessionDescription;

/**
 * Sets a created offer or answer (iSAC first) as the local description and sends it to the peer;
 * once the peer's offer is set the answer is created; once both descriptions are set the peer's
 * ICE candidates kept until then are added. A failure ends the call.
 */
final class SdpResultObserver implements SdpObserver {
	private final ActivitySNSVoiceTalking activity;

	SdpResultObserver(ActivitySNSVoiceTalking activity) {
		this.activity = activity;
	}

	public void onCreateSuccess(final SessionDescription origSdp) {
		activity.runOnUiThread(new Runnable() {
			public void run() {
				if (activity.peerConnection == null) {
					return;
				}
				SessionDescription sdp = new SessionDescription(origSdp.type, ActivitySNSVoiceTalking.preferISAC(origSdp.description));
				activity.peerConnection.setLocalDescription(SdpResultObserver.this, sdp);
				JSONObject json = new JSONObject();
				ActivitySNSVoiceTalking.jsonPut(json, "type", sdp.type.canonicalForm());
				ActivitySNSVoiceTalking.jsonPut(json, "sdp", sdp.description);
				activity.sendToPeer(json.toString());
			}
		});
	}

	public void onSetSuccess() {
		activity.runOnUiThread(new Runnable() {
			public void run() {
				PeerConnection pc = activity.peerConnection;
				if (pc == null) {
					return;
				}
				if (pc.getRemoteDescription() == null) {
					return;
				}
				if (pc.getLocalDescription() == null) {
					pc.createAnswer(SdpResultObserver.this, activity.mediaConstraints);
				} else if (activity.candidates != null) {
					for (int i = 0; i < activity.candidates.size(); i++) {
						pc.addIceCandidate((IceCandidate) activity.candidates.get(i));
					}
					activity.candidates = null;
				}
			}
		});
	}

	public void onCreateFailure(String error) {
		fail(error);
	}

	public void onSetFailure(String error) {
		fail(error);
	}

	private void fail(final String error) {
		Log.e("SdpResultObserver", error);
		activity.runOnUiThread(new Runnable() {
			public void run() {
				activity.release(true);
			}
		});
	}
}
