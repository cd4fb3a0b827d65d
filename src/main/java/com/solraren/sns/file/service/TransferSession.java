package com.solraren.sns.file.service;

import android.util.Log;

import com.solraren.sns.SnsController;
import com.solraren.sns.file.FileTransferTask;

import java.util.HashMap;
import java.util.LinkedList;
import java.util.Map;

import org.json.JSONObject;
import org.webrtc.DataChannel;
import org.webrtc.IceCandidate;
import org.webrtc.MediaConstraints;
import org.webrtc.PeerConnection;
import org.webrtc.PeerConnectionFactory;
import org.webrtc.SdpObserver;
import org.webrtc.SessionDescription;

/**
 * The peer connection of one P2P session (id) and the tasks whose channels are open on it. The
 * initiator offers, the other side answers; descriptions and ICE candidates go to the peer as
 * SNS P2P messages ({"type": "offer"|"answer"|"candidate", ...}).
 */
class TransferSession implements PeerConnection.Observer, SdpObserver {
	final String id;
	private final boolean initiator;
	/** Tasks by title. */
	final Map tasks = new HashMap();
	boolean ready = false;
	private CompletionListener completionListener = null;
	private final MediaConstraints constraints = new MediaConstraints();
	private PeerConnectionFactory factory = new PeerConnectionFactory();
	private final PeerConnection peerConnection;

	TransferSession(boolean initiator, String id) {
		this.initiator = initiator;
		this.id = id;
		// No STUN/TURN server is known: host candidates only.
		peerConnection = factory.createPeerConnection(new LinkedList(), constraints, this);
	}

	void setCompletionListener(CompletionListener listener) {
		completionListener = listener;
	}

	DataChannel createDataChannel(String label) {
		return peerConnection.createDataChannel(label, new DataChannel.Init());
	}

	/** Offers the session's channels to the peer. */
	void start() {
		peerConnection.createOffer(this, constraints);
	}

	/** Signalling from the peer. */
	void onMessage(String text) {
		try {
			JSONObject json = new JSONObject(text);
			String type = json.getString("type");
			if ("candidate".equals(type)) {
				peerConnection.addIceCandidate(new IceCandidate(json.getString("id"), json.getInt("label"), json.getString("candidate")));
			} else if ("offer".equals(type) || "answer".equals(type)) {
				peerConnection.setRemoteDescription(this, new SessionDescription(SessionDescription.Type.fromCanonicalForm(type), json.getString("sdp")));
			}
		} catch (Exception e) {
			Log.w("TransferSession", "bad message " + text + ": " + e);
		}
	}

	/** A task has sent its file; the last one completes the session. */
	void taskDone(FileTransferTask task) {
		boolean last;
		synchronized (tasks) {
			tasks.remove(task.title);
			last = tasks.isEmpty();
		}
		if (last && completionListener != null) {
			completionListener.onComplete();
		}
	}

	synchronized void close() {
		if (factory != null) {
			peerConnection.dispose();
			factory.dispose();
			factory = null;
		}
	}

	private void sendToPeer(JSONObject json) {
		SnsController.getInstance().sendP2pMessage(id, json.toString());
	}

	public void onCreateSuccess(SessionDescription sdp) {
		peerConnection.setLocalDescription(this, sdp);
		try {
			JSONObject json = new JSONObject();
			json.put("type", sdp.type.canonicalForm());
			json.put("sdp", sdp.description);
			sendToPeer(json);
		} catch (Exception e) {
			Log.w("TransferSession", e);
		}
	}

	public void onSetSuccess() {
		// The other side answers once the peer's offer is set.
		if (!initiator && peerConnection.getLocalDescription() == null) {
			peerConnection.createAnswer(this, constraints);
		}
	}

	public void onCreateFailure(String error) {
		Log.w("TransferSession", "session " + id + ": " + error);
	}

	public void onSetFailure(String error) {
		Log.w("TransferSession", "session " + id + ": " + error);
	}

	public void onIceCandidate(IceCandidate candidate) {
		try {
			JSONObject json = new JSONObject();
			json.put("type", "candidate");
			json.put("label", candidate.sdpMLineIndex);
			json.put("id", candidate.sdpMid);
			json.put("candidate", candidate.sdp);
			sendToPeer(json);
		} catch (Exception e) {
			Log.w("TransferSession", e);
		}
	}
}
