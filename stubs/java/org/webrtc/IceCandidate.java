/*
 * Stand-in for org.webrtc.IceCandidate of the libjingle/WebRTC Java API (no registry serves it as
 * a jar): one ICE candidate line and the media line it belongs to.
 */
package org.webrtc;

public class IceCandidate {
	public final String sdpMid;
	public final int sdpMLineIndex;
	public final String sdp;

	public IceCandidate(String sdpMid, int sdpMLineIndex, String sdp) {
		this.sdpMid = sdpMid;
		this.sdpMLineIndex = sdpMLineIndex;
		this.sdp = sdp;
	}
}
