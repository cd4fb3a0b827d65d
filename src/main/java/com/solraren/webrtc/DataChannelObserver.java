package com.solraren.webrtc;

import org.webrtc.PeerConnection;

/**
 * Made with the call's peer connection and kept by nothing: the voice call sends nothing over
 * data channels (the one made in onIceServers is closed at once), so there is nothing to observe.
 */
final class DataChannelObserver {
	DataChannelObserver(ActivitySNSVoiceTalking activity, PeerConnection peerConnection) {
	}
}
