/*
 * Stand-in for org.webrtc.DataChannel of the libjingle/WebRTC Java API (native code that no
 * registry serves as a jar). It opens when its connection does, takes whatever is sent while
 * open (nothing is delivered anywhere: there is no remote peer) and tells its observer of each
 * change of state on the thread that made it.
 */
package org.webrtc;

import java.nio.ByteBuffer;

public class DataChannel {

	public static class Init {
	}

	public static class Buffer {
		public final ByteBuffer data;
		public final boolean binary;

		public Buffer(ByteBuffer data, boolean binary) {
			this.data = data;
			this.binary = binary;
		}
	}

	public interface Observer {
		void onStateChange();
	}

	public enum State { CONNECTING, OPEN, CLOSING, CLOSED }

	private final String label;
	private volatile State state = State.CONNECTING;
	private Observer observer;

	DataChannel(String label) {
		this.label = label;
	}

	public String label() {
		return label;
	}

	public State state() {
		return state;
	}

	public void registerObserver(Observer observer) {
		this.observer = observer;
	}

	/** Taken (and dropped) while the channel is open; refused otherwise. */
	public boolean send(Buffer buffer) {
		if (state != State.OPEN) {
			return false;
		}
		buffer.data.position(buffer.data.limit());
		return true;
	}

	public void close() {
		setState(State.CLOSED);
	}

	public void dispose() {
		observer = null;
	}

	void open() {
		if (state == State.CONNECTING) {
			setState(State.OPEN);
		}
	}

	private void setState(State newState) {
		if (state == newState) {
			return;
		}
		state = newState;
		if (observer != null) {
			observer.onStateChange();
		}
	}
}
