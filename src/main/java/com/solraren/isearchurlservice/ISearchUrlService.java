/*
 * Binder interface for the URL search service; the proxy and the stub carry searchUrls, getCode,
 * getLevel and getResultJson as transaction codes 1 to 4, in that order.
 */
package com.solraren.isearchurlservice;

import android.os.IInterface;
import android.os.RemoteException;

import java.util.List;

public  interface ISearchUrlService extends IInterface {
	public abstract int getCode() throws RemoteException;

	public abstract List searchUrls(String paramString, int paramInt)
			throws RemoteException;

	public abstract int getLevel() throws RemoteException;

	public abstract String getResultJson() throws RemoteException;
}
