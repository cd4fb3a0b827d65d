package com.solraren.setting;

import android.util.Base64;

import java.io.OutputStream;

/**
 * Base64 (standard alphabet, no line breaks) for the signature of the weather URL.
 */
final class ByteEncoder {

	/** Nothing is written to the stream; encode returns the text. */
	ByteEncoder(OutputStream out) {
	}

	static String encode(byte[] data) {
		return Base64.encodeToString(data, Base64.NO_WRAP);
	}
}
