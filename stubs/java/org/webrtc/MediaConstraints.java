/*
 * Stand-in for org.webrtc.MediaConstraints of the libjingle/WebRTC Java API (no registry serves
 * it as a jar): the two lists of key/value constraints; the stand-in connections read only
 * OfferToReceiveVideo.
 */
package org.webrtc;

import java.util.LinkedList;
import java.util.List;

public class MediaConstraints {

	public static class KeyValuePair {
		private final String key;
		private final String value;

		public KeyValuePair(String key, String value) {
			this.key = key;
			this.value = value;
		}

		public String getKey() {
			return key;
		}

		public String getValue() {
			return value;
		}
	}

	public final List mandatory = new LinkedList();
	public final List optional = new LinkedList();
}
