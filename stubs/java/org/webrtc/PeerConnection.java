/*
 * Stand-in for org.webrtc.PeerConnection of the libjingle/WebRTC Java API (native code that no
 * registry serves as a jar). No network: offers and answers are made from the streams and data
 * channels added (an offer also from OfferToReceiveVideo), descriptions are kept, and the
 * connection counts as open once both its local and remote descriptions are set (the offer
 * answered); then its data channels open. Callbacks run at once on the calling thread.
 */
package org.webrtc;

import java.util.ArrayList;
import java.util.List;

public class PeerConnection {

	/** Events of the connection; the stand-in gathers no ICE candidates, so none are called. */
	public interface Observer {
		void onIceCandidate(IceCandidate candidate);
	}

	private final List streams = new ArrayList();
	private final List channels = new ArrayList();
	private SessionDescription localDescription;
	private SessionDescription remoteDescription;
	private boolean disposed;

	PeerConnection(Observer observer) {
	}

	public DataChannel createDataChannel(String label, DataChannel.Init init) {
		DataChannel channel = new DataChannel(label);
		channels.add(channel);
		return channel;
	}

	public boolean addStream(MediaStream stream, MediaConstraints constraints) {
		streams.add(stream);
		return true;
	}

	/** An offer asked to receive video gets a receive-only video m-line too. */
	public void createOffer(SdpObserver observer, MediaConstraints constraints) {
		String video = "";
		for (Object pair : constraints.mandatory) {
			if (((MediaConstraints.KeyValuePair) pair).getKey().equals("OfferToReceiveVideo")
					&& ((MediaConstraints.KeyValuePair) pair).getValue().equals("true")) {
				video = "m=video 1 RTP/SAVPF 100\r\na=recvonly\r\n";
			}
		}
		observer.onCreateSuccess(new SessionDescription(SessionDescription.Type.OFFER, sdp() + video));
	}

	public void createAnswer(SdpObserver observer, MediaConstraints constraints) {
		if (remoteDescription == null || remoteDescription.type != SessionDescription.Type.OFFER) {
			observer.onCreateFailure("no remote offer to answer");
			return;
		}
		observer.onCreateSuccess(new SessionDescription(SessionDescription.Type.ANSWER, sdp()));
	}

	public void setLocalDescription(SdpObserver observer, SessionDescription description) {
		if (disposed) {
			observer.onSetFailure("disposed");
			return;
		}
		localDescription = description;
		observer.onSetSuccess();
		openIfNegotiated();
	}

	public void setRemoteDescription(SdpObserver observer, SessionDescription description) {
		if (description.type == SessionDescription.Type.ANSWER
				&& (localDescription == null || localDescription.type != SessionDescription.Type.OFFER)) {
			observer.onSetFailure("answer without a local offer");
			return;
		}
		remoteDescription = description;
		observer.onSetSuccess();
		openIfNegotiated();
	}

	/** Both descriptions set: the data channels open. */
	private void openIfNegotiated() {
		for (int i = 0; localDescription != null && remoteDescription != null && i < channels.size(); i++) {
			((DataChannel) channels.get(i)).open();
		}
	}

	public SessionDescription getLocalDescription() {
		return localDescription;
	}

	public SessionDescription getRemoteDescription() {
		return remoteDescription;
	}

	public boolean addIceCandidate(IceCandidate candidate) {
		return remoteDescription != null;
	}

	public void dispose() {
		disposed = true;
		for (int i = 0; i < channels.size(); i++) {
			((DataChannel) channels.get(i)).close();
		}
	}

	/** One m-line for the audio of the added streams and one for the data channels. */
	private String sdp() {
		StringBuilder sdp = new StringBuilder("v=0\r\no=- " + System.identityHashCode(this) + " 2 IN IP4 127.0.0.1\r\ns=-\r\nt=0 0\r\n");
		for (int i = 0; i < streams.size(); i++) {
			if (((MediaStream) streams.get(i)).audioTracks.size() > 0) {
				sdp.append("m=audio 1 RTP/SAVPF 111 103\r\na=rtpmap:111 opus/48000/2\r\na=rtpmap:103 ISAC/16000\r\n");
				break;
			}
		}
		if (!channels.isEmpty()) {
			sdp.append("m=application 1 DTLS/SCTP 5000\r\n");
		}
		return sdp.toString();
	}
}
