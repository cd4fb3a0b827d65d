/*
 * Runs FileExploreDialog's queued work on the handler's thread: message 257 (its refreshWhat)
 * reloads the storage root listing, and 258 (its timeoutWhat) dismisses the dialog and clears
 * visible.
 */
package com.solraren.common;

import android.os.Handler;
import android.os.Message;

final class DialogHandler extends Handler {

	final FileExploreDialog dialog;
	
	DialogHandler(FileExploreDialog dialog) {
		this.dialog = dialog;
	}

	/*
	 * (non-Javadoc)
	 * @see android.os.Handler#handleMessage(android.os.Message)
	 */
	@Override
	public final void handleMessage(Message msg) {

		switch (msg.what) {

		// refresh request
		case (257): {

			this.dialog.loadRoots();
			break;
		}
		// timeout
		case (258): {

			this.dialog.dismiss();
			this.dialog.visible = false;

			break;
		}
		}
	}
}
