/*
 * Stand-in for org.webrtc.SdpObserver of the libjingle/WebRTC Java API (no registry serves it as
 * a jar): results of creating and setting session descriptions.
 */
package org.webrtc;

public interface SdpObserver {
	void onCreateSuccess(SessionDescription sdp);

	void onSetSuccess();

	void onCreateFailure(String error);

	void onSetFailure(String error);
}
