/*
 * Stand-in for org.webrtc.AudioTrack of the libjingle/WebRTC Java API (no registry serves it as a
 * jar): a track that carries no sound.
 */
package org.webrtc;

public class AudioTrack {
	AudioTrack() {
	}
}
