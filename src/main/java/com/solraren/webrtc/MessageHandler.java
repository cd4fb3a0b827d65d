package com.solraren.webrtc;

import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.solraren.sns.SnsController;

import org.json.JSONObject;
import org.webrtc.IceCandidate;
import org.webrtc.SessionDescription;

/**
 * The call's main-thread events: 0x1001 starts the call; the SNS events of the call's P2P session
 * bring the peer's signalling ({"type": "offer"|"answer"|"candidate"|"bye", ...}) or tell that
 * the session closed or failed, which ends the call.
 */
final class MessageHandler extends Handler {
	private final ActivitySNSVoiceTalking activity;

	MessageHandler(ActivitySNSVoiceTalking activity) {
		this.activity = activity;
	}

	@Override
	public void handleMessage(Message msg) {
		switch (msg.what) {
		case 0x1001:
			if (activity.audioHelper != null) {
				activity.audioHelper.start();
			}
			break;
		case SnsController.EVENT_P2P_CLOSED:
		case SnsController.EVENT_P2P_FAILED:
			if (msg.obj.equals(activity.udpp2pId)) {
				activity.release(false);
			}
			break;
		case SnsController.EVENT_P2P_MESSAGE:
			String[] message = (String[]) msg.obj;
			if (message[0].equals(activity.udpp2pId)) {
				onPeerMessage(message[1]);
			}
			break;
		default:
			break;
		}
	}

	private void onPeerMessage(String text) {
		if (activity.peerConnection == null) {
			return;
		}
		try {
			JSONObject json = new JSONObject(text);
			String type = json.getString("type");
			if ("candidate".equals(type)) {
				IceCandidate candidate = new IceCandidate(json.getString("id"), json.getInt("label"), json.getString("candidate"));
				// Kept until both descriptions are set.
				if (activity.candidates != null) {
					activity.candidates.add(candidate);
				} else {
					activity.peerConnection.addIceCandidate(candidate);
				}
			} else if ("offer".equals(type) || "answer".equals(type)) {
				SessionDescription sdp = new SessionDescription(SessionDescription.Type.fromCanonicalForm(type),
						ActivitySNSVoiceTalking.preferISAC(json.getString("sdp")));
				activity.peerConnection.setRemoteDescription(activity.sdpObserver, sdp);
			} else if ("bye".equals(type)) {
				activity.release(false);
			}
		} catch (Exception e) {
			Log.w("MessageHandler", "bad message " + text + ": " + e);
		}
	}
}
