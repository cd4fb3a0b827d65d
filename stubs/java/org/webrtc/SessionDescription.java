/*
 * Stand-in for org.webrtc.SessionDescription of the libjingle/WebRTC Java API (no registry serves
 * it as a jar): an SDP text and its type.
 */
package org.webrtc;

public class SessionDescription {

	public enum Type {
		OFFER, PRANSWER, ANSWER;

		public String canonicalForm() {
			return name().toLowerCase();
		}

		public static Type fromCanonicalForm(String canonical) {
			return valueOf(canonical.toUpperCase());
		}
	}

	public final Type type;
	public final String description;

	public SessionDescription(Type type, String description) {
		this.type = type;
		this.description = description;
	}
}
