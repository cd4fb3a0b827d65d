/*
 * Service side of ISearchUrlService: a subclass supplies the four methods. onTransact decodes each
 * incoming code, checks the interface token and calls the method, then writes a no-exception
 * marker followed by the result.
 */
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
		// Registering the descriptor lets queryLocalInterface on this binder return the object
		// itself.
		attachInterface(this, "com.solraren.isearchurlservice.ISearchUrlService");
	}

	/**
	 * A null binder gives null; a binder in the same process is used directly without parceling,
	 * and any other binder is wrapped in a proxy.
	 */
	public static ISearchUrlService asInterface(IBinder binder) {
		if (binder == null)
			return null;
		IInterface localInterface = binder
				.queryLocalInterface("com.solraren.isearchurlservice.ISearchUrlService");
		if ((localInterface != null)
				&& ((localInterface instanceof ISearchUrlService)))
			return (ISearchUrlService) localInterface;
		return new ISearchUrlServiceProxy(binder);
	}

	@Override
	public IBinder asBinder() {
		return this;
	}

	@Override
	public boolean onTransact(int code, Parcel data,
			Parcel reply, int flags) throws RemoteException {
		switch (code) {
		default:
			return super.onTransact(code, data, reply,
					flags);
		// This code is answered with the descriptor alone, without checking a token.
		case 1598968902:
			reply
					.writeString("com.solraren.isearchurlservice.ISearchUrlService");
			return true;
		case 1:
			data
					.enforceInterface("com.solraren.isearchurlservice.ISearchUrlService");
			List urls = searchUrls(data.readString(),
					data.readInt());
			reply.writeNoException();
			reply.writeStringList(urls);
			return true;
		case 2:
			data
					.enforceInterface("com.solraren.isearchurlservice.ISearchUrlService");
			int resultCode = getCode();
			reply.writeNoException();
			reply.writeInt(resultCode);
			return true;
		case 3:
			data
					.enforceInterface("com.solraren.isearchurlservice.ISearchUrlService");
			int level = getLevel();
			reply.writeNoException();
			reply.writeInt(level);
			return true;
		// Code 4 falls out of the switch into the getResultJson handling below; other unknown
		// codes have already returned through the default branch.
		case 4:
		}
		data
				.enforceInterface("com.solraren.isearchurlservice.ISearchUrlService");
		String json = getResultJson();
		reply.writeNoException();
		reply.writeString(json);
		return true;
	}
}
