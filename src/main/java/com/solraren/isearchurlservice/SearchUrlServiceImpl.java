package com.solraren.isearchurlservice;

import android.util.Log;

import com.solraren.video.VideoResolver;

import java.util.List;

final  class  SearchUrlServiceImpl extends ISearchUrlServiceStub
{
	final SearchUrlService service;
	private VideoResolver request = null;

	SearchUrlServiceImpl(SearchUrlService paramSearchUrlService)
	{
		this.service = paramSearchUrlService;
	}

	/**
	 * Returns 4 before any search request. After that, the result comes from the static
	 * VideoResolver.currentParser, not from this request object.
	 */
	@Override
	public final int getCode() {
		if (this.request != null) {
			return VideoResolver.currentParser.getSupportedDefinitions();
		}
		return 4;
	}

	@Override
	public final List searchUrls(String paramString, int paramInt) {
		Log.d("SearchUrlService", "[SearchUrlService] doRequest(" + paramString + ")");
		// Each search replaces the previous request.
		this.request = new VideoResolver(paramString, paramInt);
        int i = 0;
        // up to three retries after the first failed attempt
        for (;;) {
			Log.d("SearchUrlService", "[SearchUrlService] try times : " + i);
			// prepare runs at most four times. URLs are returned even when every attempt fails.
			if ((this.request.prepare(this.service)) || (i >= 3)) 
				return this.request.getUrls();
			i++;
		}
	}

	@Override
	public final int getLevel() {
		if (this.request != null) {
			return VideoResolver.currentParser.getDefinition();
		}
		// Returns 1 before any search request.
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
