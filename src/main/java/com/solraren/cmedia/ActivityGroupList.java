/*
 * Fills the ActivityListBase hooks for a grouped list. Page URLs use a page size of 10 and a
 * zero-based page number, and XML content is parsed by XmlParser. Opening an item goes through
 * hasAccess, and the page count comes from the last parsed media page.
 */
package com.solraren.cmedia;

import com.solraren.common.AppUtils;
import com.solraren.model.CategoryItem;
import com.solraren.model.MediaItem;
import com.solraren.model.MediaPage;
import com.solraren.model.XmlParser;

import java.util.List;

public class ActivityGroupList extends ActivityListBase {

	private int pageSize = 0;
	
	@Override
	protected final String buildPageUrl(CategoryItem item, int p) {
		String url = item.getDataLink();
		// Pages arrive 1-based: p=1 gives pn=0, and p=0 or below is clamped to 0.
		if (--p < 0) {
			p = 0;
		}
		url = AppUtils.setUrlParam(url, "ps", "10");
		url = AppUtils.setUrlParam(url, "pn", Integer.toString(p));
		return url;
	}

	@Override
	protected final boolean isCached(CategoryItem item) {
		// The item's title is passed in hasAccess's itemId slot.
		return hasAccess(item.getTemplate(), item.getDataLink(), item.getTitle(), null);
	}

	@Override
	protected final boolean hasPage(List parents, int position) {
		String pageUrl = ((MediaItem) parents.get(position)).getTemplate();
		String itemUrl = ((MediaItem) parents.get(position)).getDataLink();
		String itemId = null;
		String sign = null;
		// The result of hasAccess is ignored, and this hook reports true in every case.
		hasAccess(pageUrl, itemUrl, itemId, sign);
		return true;
	}

	@Override
	protected final boolean parseClasses(List parents, String content) {
		boolean ok = true;
		String error = XmlParser.parseItems(content, parents);
		if (error != null) {
			showSystemError(error);
			ok = false;
		}
		return ok;
	}

	@Override
	protected final int getPageCount() {
		// A pageSize of 0 or 1 yields one page.
		return pageSize > 1 ? pageSize : 1;
	}

	@Override
	protected final boolean parseMedia(List currentItems, String content) {
		boolean ok = true;

		MediaPage mp = new MediaPage();
		String error = XmlParser.parseMediaList(content, mp);
		if (error != null) {
			showSystemError(error);
			ok = false;
		} else {
			currentItems.addAll(mp.getItems());
			try {
				// If reading the page count throws, one page is assumed.
				pageSize = mp.getPages();
			} catch (Exception e) {
				e.printStackTrace();
				pageSize = 1;
			}
		}
		return ok;
	}
}
