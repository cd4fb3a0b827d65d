/*
 * Callbacks that SpeedTester and its handlers report to as a site list loads and each site is
 * tested.
 */
package com.solraren.netspeed;

public interface SpeedListener {

	public abstract boolean onAllDone();

	public abstract boolean onSiteStart(int i);

	public abstract boolean onSiteResult(int i, boolean flag);

	public abstract boolean onListLoaded(boolean flag);

	public abstract boolean onProgress(int i);

	public abstract boolean onDownloadPhase(int i);
}
