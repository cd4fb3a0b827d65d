/*
 * Implements the service methods over VideoResolver. searchUrls builds a new resolver and retries
 * its preparation. The other three methods read VideoResolver.currentParser once any search has
 * run, and before that return the fixed values 4, 1 and null.
 */
package com.solraren.isearchurlservice;

import android.util.Log;

import com.solraren.video.VideoResolver;

import java.util.List;

final  class  SearchUrlServiceImpl extends ISearchUrlServiceStub
{
	final SearchUrlService service;
	private VideoResolver request = null;

	SearchUrlServiceImpl(SearchUrlService service)
	{
		this.service = service;
	}

	@Override
	public final int getCode() {
		if (this.request != null) {
			return VideoResolver.currentParser.getSupportedDefinitions();
		}
		return 4;
	}

	@Override
	public final List searchUrls(String videoUrl, int level) {
		Log.d("SearchUrlService", "[SearchUrlService] doRequest(" + videoUrl + ")");
		this.request = new VideoResolver(videoUrl, level);
        int retries = 0;
        // up to three retries after the first failed attempt
        for (;;) {
			Log.d("SearchUrlService", "[SearchUrlService] try times : " + retries);
			// prepare is evaluated before the retry limit, so it runs at most four times, at
			// retries 0, 1, 2 and 3; after the fourth failure getUrls is returned anyway.
			if ((this.request.prepare(this.service)) || (retries >= 3)) 
				return this.request.getUrls();
			retries++;
		}
	}

	@Override
	public final int getLevel() {
		if (this.request != null) {
			return VideoResolver.currentParser.getDefinition();
		}
		return 1;
	}

	@Override
	public final String getResultJson() {
		if (this.request != null) {
			return VideoResolver.currentParser.paramsToJson();
		}

		return null;
	}
}
