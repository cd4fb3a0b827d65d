/*
 * Pairs a loader with its result handler and a busy flag, which starts true until initWorkers
 * marks the worker idle.
 */
package com.solraren.live;

import com.solraren.common.AccountHelper;

// Loading worker
final class LoadWorker
{
	final BitmapCache owner;
	
	/*
	 * 加载器
	 */
	AccountHelper loader = null;
	
	/*
	 * 标识一个线程是否正在执行
	 */
	boolean busy = true;
	
	LoadResultHandler handler = null;
	
	LoadWorker(BitmapCache offspring)
	{
		this.owner = offspring;
	}
}
