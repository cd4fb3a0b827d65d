/*
 * Stand-in for org.webrtc.MediaStream of the libjingle/WebRTC Java API (no registry serves it as
 * a jar): it holds its tracks and carries no media.
 */
package org.webrtc;

import java.util.LinkedList;
import java.util.List;

public class MediaStream {
	public final List audioTracks = new LinkedList();

	MediaStream() {
	}

	public boolean addTrack(AudioTrack track) {
		return audioTracks.add(track);
	}
}
