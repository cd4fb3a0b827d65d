package com.solraren.isearchurlservice;

import android.os.IBinder;
import android.os.Parcel;
import android.os.RemoteException;

import java.util.List;

/**
 * Every call writes the interface token first and uses a transaction code that the stub dispatches
 * on.
 */
final  class ISearchUrlServiceProxy implements ISearchUrlService {
	private IBinder remote;

	ISearchUrlServiceProxy(IBinder paramIBinder) {
		this.remote = paramIBinder;
	}

	@Override
	public final int getCode() throws RemoteException {
		// Both parcels are recycled in finally, so they return to the pool even when transact
		// throws.
		Parcel localParcel1 = Parcel.obtain();
		Parcel localParcel2 = Parcel.obtain();
		try {
			localParcel1
					.writeInterfaceToken("com.solraren.isearchurlservice.ISearchUrlService");
			// Flag 0 is a blocking call that waits for the reply.
			this.remote.transact(2, localParcel1, localParcel2, 0);
			// This rethrows any exception the remote side wrote, before the result is read.
			localParcel2.readException();
			int i = localParcel2.readInt();
			return i;
		} finally {
			localParcel2.recycle();
			localParcel1.recycle();
		}
	}

	@Override
	public final List searchUrls(String paramString, int paramInt)
			throws RemoteException {
		Parcel localParcel1 = Parcel.obtain();
		Parcel localParcel2 = Parcel.obtain();
		try {
			localParcel1
					.writeInterfaceToken("com.solraren.isearchurlservice.ISearchUrlService");
			// The string then the int; the stub reads them in this order.
			localParcel1.writeString(paramString);
			localParcel1.writeInt(paramInt);
			this.remote.transact(1, localParcel1, localParcel2, 0);
			localParcel2.readException();
			List localList = localParcel2.createStringArrayList();
			return localList;
		} finally {
			localParcel2.recycle();
			localParcel1.recycle();
		}
	}

	@Override
	public final IBinder asBinder() {
		return this.remote;
	}

	@Override
	public final int getLevel() throws RemoteException {
		Parcel localParcel1 = Parcel.obtain();
		Parcel localParcel2 = Parcel.obtain();
		try {
			localParcel1
					.writeInterfaceToken("com.solraren.isearchurlservice.ISearchUrlService");
			this.remote.transact(3, localParcel1, localParcel2, 0);
			localParcel2.readException();
			int i = localParcel2.readInt();
			return i;
		} finally {
			localParcel2.recycle();
			localParcel1.recycle();
		}
	}

	@Override
	public final String getResultJson() throws RemoteException {
		Parcel localParcel1 = Parcel.obtain();
		Parcel localParcel2 = Parcel.obtain();
		try {
			localParcel1
					.writeInterfaceToken("com.solraren.isearchurlservice.ISearchUrlService");
			this.remote.transact(4, localParcel1, localParcel2, 0);
			localParcel2.readException();
			String str = localParcel2.readString();
			return str;
		} finally {
			localParcel2.recycle();
			localParcel1.recycle();
		}
	}
}
