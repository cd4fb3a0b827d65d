package com.solraren.webrtc;

import java.util.List;

/**
 * Told the ICE servers (org.webrtc.PeerConnection.IceServer) a call may use, when the call starts.
 */
interface CallListener {
	void onIceServers(List iceServers);
}
