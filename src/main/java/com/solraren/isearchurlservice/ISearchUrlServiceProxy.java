/*
 * Client side of ISearchUrlService for a binder in another process. Each call obtains request and
 * reply parcels, writes the interface token and sends a transaction code that the stub's switch
 * dispatches on. It then rethrows any exception the service reported, reads the result and
 * recycles both parcels in finally.
 */
package com.solraren.isearchurlservice;

import android.os.IBinder;
import android.os.Parcel;
import android.os.RemoteException;

import java.util.List;

final  class ISearchUrlServiceProxy implements ISearchUrlService {
	private IBinder remote;

	ISearchUrlServiceProxy(IBinder remote) {
		this.remote = remote;
	}

	@Override
	public final int getCode() throws RemoteException {
		Parcel data = Parcel.obtain();
		Parcel reply = Parcel.obtain();
		try {
			data
					.writeInterfaceToken("com.solraren.isearchurlservice.ISearchUrlService");
			// Flag 0 makes this a blocking two-way call; code 2 must match the stub's getCode
			// case.
			this.remote.transact(2, data, reply, 0);
			reply.readException();
			int code = reply.readInt();
			return code;
		} finally {
			reply.recycle();
			data.recycle();
		}
	}

	@Override
	public final List searchUrls(String videoUrl, int level)
			throws RemoteException {
		Parcel data = Parcel.obtain();
		Parcel reply = Parcel.obtain();
		try {
			data
					.writeInterfaceToken("com.solraren.isearchurlservice.ISearchUrlService");
			// String then int: the stub reads the arguments in this same order, so swapping them
			// would mis-decode the call.
			data.writeString(videoUrl);
			data.writeInt(level);
			this.remote.transact(1, data, reply, 0);
			reply.readException();
			// Pairs with writeStringList on the stub side; a null list written there comes back as
			// null here.
			List urls = reply.createStringArrayList();
			return urls;
		} finally {
			reply.recycle();
			data.recycle();
		}
	}

	@Override
	public final IBinder asBinder() {
		return this.remote;
	}

	@Override
	public final int getLevel() throws RemoteException {
		Parcel data = Parcel.obtain();
		Parcel reply = Parcel.obtain();
		try {
			data
					.writeInterfaceToken("com.solraren.isearchurlservice.ISearchUrlService");
			this.remote.transact(3, data, reply, 0);
			reply.readException();
			int level = reply.readInt();
			return level;
		} finally {
			reply.recycle();
			data.recycle();
		}
	}

	@Override
	public final String getResultJson() throws RemoteException {
		Parcel data = Parcel.obtain();
		Parcel reply = Parcel.obtain();
		try {
			data
					.writeInterfaceToken("com.solraren.isearchurlservice.ISearchUrlService");
			this.remote.transact(4, data, reply, 0);
			reply.readException();
			String json = reply.readString();
			return json;
		} finally {
			reply.recycle();
			data.recycle();
		}
	}
}
