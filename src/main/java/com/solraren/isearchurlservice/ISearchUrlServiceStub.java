package com.solraren.isearchurlservice;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

import java.util.List;

public abstract class ISearchUrlServiceStub extends Binder implements
		ISearchUrlService {
	public ISearchUrlServiceStub() {
		attachInterface(this, "com.solraren.isearchurlservice.ISearchUrlService");
	}

	/**
	 * In the same process the local object is returned directly. Otherwise calls go through a
	 * proxy over the binder.
	 */
	public static ISearchUrlService asInterface(IBinder paramIBinder) {
		if (paramIBinder == null)
			return null;
		IInterface localIInterface = paramIBinder
				.queryLocalInterface("com.solraren.isearchurlservice.ISearchUrlService");
		if ((localIInterface != null)
				&& ((localIInterface instanceof ISearchUrlService)))
			return (ISearchUrlService) localIInterface;
		return new ISearchUrlServiceProxy(paramIBinder);
	}

	@Override
	public IBinder asBinder() {
		return this;
	}

	@Override
	public boolean onTransact(int paramInt1, Parcel paramParcel1,
			Parcel paramParcel2, int paramInt2) throws RemoteException {
		switch (paramInt1) {
		default:
			return super.onTransact(paramInt1, paramParcel1, paramParcel2,
					paramInt2);
		// This is IBinder.INTERFACE_TRANSACTION, a query for the descriptor string.
		case 1598968902:
			paramParcel2
					.writeString("com.solraren.isearchurlservice.ISearchUrlService");
			return true;
		case 1:
			// The descriptor must equal the proxy's interface token exactly, or enforceInterface
			// rejects the call.
			paramParcel1
					.enforceInterface("com.solraren.isearchurlservice.ISearchUrlService");
			// Arguments are read as string then int, the same order the proxy writes them.
			List localList = searchUrls(paramParcel1.readString(),
					paramParcel1.readInt());
			// writeNoException comes before the result so the proxy's readException passes and it
			// can then read the value.
			paramParcel2.writeNoException();
			paramParcel2.writeStringList(localList);
			return true;
		case 2:
			paramParcel1
					.enforceInterface("com.solraren.isearchurlservice.ISearchUrlService");
			int j = getCode();
			paramParcel2.writeNoException();
			paramParcel2.writeInt(j);
			return true;
		case 3:
			paramParcel1
					.enforceInterface("com.solraren.isearchurlservice.ISearchUrlService");
			int i = getLevel();
			paramParcel2.writeNoException();
			paramParcel2.writeInt(i);
			return true;
		// Code 4 falls out of the switch into the getResultJson handling below.
		case 4:
		}
		paramParcel1
				.enforceInterface("com.solraren.isearchurlservice.ISearchUrlService");
		String str = getResultJson();
		paramParcel2.writeNoException();
		paramParcel2.writeString(str);
		return true;
	}
}
