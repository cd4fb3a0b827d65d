/*
 * Stand-in for org.webrtc.PeerConnectionFactory of the libjingle/WebRTC Java API (native code
 * that no registry serves as a jar). Only the members the app calls; no native library, no
 * audio device: it makes the stand-in connections, streams and tracks of this package.
 */
package org.webrtc;

import java.util.List;

public class PeerConnectionFactory {

	/** There is nothing to set up without natives; the call always succeeds. */
	public static boolean initializeAndroidGlobals(Object context, boolean initializeAudio, boolean initializeVideo) {
		return true;
	}

	public PeerConnection createPeerConnection(List iceServers, MediaConstraints constraints, PeerConnection.Observer observer) {
		return new PeerConnection(observer);
	}

	public MediaStream createLocalMediaStream(String label) {
		return new MediaStream();
	}

	public AudioSource createAudioSource(MediaConstraints constraints) {
		return new AudioSource();
	}

	public AudioTrack createAudioTrack(String id, AudioSource source) {
		return new AudioTrack();
	}

	public void dispose() {
	}
}
