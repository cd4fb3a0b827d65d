package com.solraren.cmedia;

import android.os.Handler;
import android.os.Message;

import com.solraren.common.XHorizontalLineView2;
import com.solraren.tv.R;

final class PersonSearchHandler extends Handler {

	final ActivityPersonSearch activity;

	PersonSearchHandler(final ActivityPersonSearch activity) {
		this.activity = activity;
	}

	@Override
	public final void handleMessage(final Message message) {
		// 256 loads a search page, 258 refreshes the rows around a line, and 259 (the pause) stops
		// all rows. Any other code is ignored.
		switch (message.what) {
			case 256:
				// arg1 picks the page and arg2 is the id the reply comes back under. The loading
				// bar shows once the request is queued.
				String url = ActivityPersonSearch.buildPageUrl(this.activity, message.arg1);
				this.activity.getResources().getString(R.string.getting_medias);
				this.activity.showTip(url, message.arg2);
				ActivityPersonSearch.showLoading(this.activity);
				break;
			case 258:
				int currentIndex = message.arg1;
				ActivityPersonSearch.prepareNeighbourLines(this.activity, currentIndex);

				boolean siblingsVisible;
				// Inner rows keep a window of ±1, while the first and last rows keep ±2. With 5
				// rows: row 0 keeps rows 0–2 and row 2 keeps rows 1–3.
				if (currentIndex != 0 && this.activity.lineViews.size() - 1 != currentIndex) {
					siblingsVisible = true;
				} else {
					siblingsVisible = false;
				}

				// Only rows close to the selected one keep loading their images
				for (int index = 0; index < this.activity.lineViews.size(); index++) {
					// Rows outside the window are also reset, not only stopped.
					if (Math.abs(index - currentIndex) > (siblingsVisible ? 1 : 2)) {
						((XHorizontalLineView2) this.activity.lineViews.get(index)).setActive(false);
						((XHorizontalLineView2) this.activity.lineViews.get(index)).reset();
					} else {
						((XHorizontalLineView2) this.activity.lineViews.get(index)).setActive(true);
					}
				}
				break;
			case 259:
				ActivityPersonSearch.deactivateAllLines(this.activity);
				break;
		}
	}

}
