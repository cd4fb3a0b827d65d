/*
 * Copies a wallpaper file in the background. execute takes the source path and then the
 * destination path, and any existing destination file is deleted first. The bytes are streamed
 * across in 256 KiB chunks while percent progress is published. On success the page's handler gets
 * message 4098 one second later. On any exception the streams are closed, a failure toast is
 * posted to the page's UI thread and false is returned.
 */
package com.solraren.setting;

import android.os.AsyncTask;
import android.util.Log;

import com.solraren.common.CustomToast;
import com.solraren.tv.R;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;

final class WallPaperCopyTask extends AsyncTask<String, Integer, Boolean> {

	final ActivitySettingsWallPaper page;

	WallPaperCopyTask(final ActivitySettingsWallPaper account) {
		this.page = account;
	}

	private boolean copyFile(final File srFile, final File destFile) {
		FileInputStream inputStream = null;
		FileOutputStream outputStream = null;
		try {
			inputStream = new FileInputStream(srFile);
			outputStream = new FileOutputStream(destFile);
			byte[] buf = new byte[1024 * 256];
			int bytesReader;
			long cur = 0;
			long length = srFile.length();
			// For an empty source, read returns -1 at once, so the loop never runs and length is
			// never used as a zero divisor.
			while ((bytesReader = inputStream.read(buf)) > 0) {
				outputStream.write(buf, 0, bytesReader);
				cur += bytesReader;
				// Progress is a cumulative percentage. With a 1 MiB source, the first 262144-byte
				// chunk gives 100 * 262144 / 1048576 = 25.
				int progress = (int) (100 * cur / length);
				this.publishProgress(progress);
			}
			inputStream.close();
			outputStream.close();

			page.handler.sendEmptyMessageDelayed(4098,
					1000);
		} catch (Exception e) {
			Log.e("readfile", e.getMessage());
			try {
				if (inputStream != null) inputStream.close();
				if (outputStream != null) outputStream.close();
			} catch (Exception ignored) {
			}
			String message = page.getResources().getString(
					R.string.settings_wallpaper_setfail);
			// This runs on the task's worker thread; the toast is shown on the page's thread.
			page.runOnUiThread(() -> CustomToast.makeIconToast(page, 2, message,
					125));
			return false;
		}

		return true;
	}

	@Override
	protected final Boolean doInBackground(String... params) {
		final File srFile = new File(params[0]);
		final File destFile = new File(params[1]);

		if (destFile.exists()) {
			destFile.delete();
		}

		boolean result = true;

		return copyFile(srFile, destFile);
	}

	@Override
	protected final void onPostExecute(final Boolean result) {
		Log.e("ActivitySettingsWallPaper",
				"-----------------------> copy over, result = " + result);
		result.booleanValue();
	}

	@Override
	protected final void onPreExecute() {
	}

	@Override
	protected final void onProgressUpdate(Integer... progress) {
	}

}
