/*
 * OutputStream whose write discards every byte, backing the shared ByteEncoder.
 */
package com.solraren.setting;

import java.io.OutputStream;

final class NullOutputStream extends OutputStream {

	@Override
	public final void write(int b) {
	}
}
