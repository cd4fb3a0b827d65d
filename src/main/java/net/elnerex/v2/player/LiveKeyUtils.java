/*
 * Passes the current time in milliseconds, as a decimal string, to a native routine loaded at
 * class initialization to obtain the play key.
 */
package net.elnerex.v2.player;

import com.solraren.common.AppUtils;

public class LiveKeyUtils {
	
	static {
		try {
			System.loadLibrary("elnerex2.0");
		}catch (Exception e) {
		}
	}

	static native String getPlayLiveKey(String time);
	
	public static String currentPlayKey(){
		return getPlayLiveKey(Long.toString(AppUtils.getCurrentDate().getTime()));
	}
}
