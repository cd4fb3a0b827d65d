/*
 * Callback for an asynchronous request, reporting either a result string or an error.
 */
package com.solraren.common;

public abstract interface ResultCallback2
{
	public abstract void onError();

	public abstract void onSuccess(String paramString);
}
