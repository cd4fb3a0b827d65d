/*
 * Stand-in for org.webrtc.AudioSource of the libjingle/WebRTC Java API (no registry serves it as
 * a jar): a microphone source that records nothing.
 */
package org.webrtc;

public class AudioSource {
	AudioSource() {
	}
}
