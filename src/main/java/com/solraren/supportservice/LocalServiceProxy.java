package com.solraren.supportservice;

import android.os.IBinder;
import android.os.Parcel;
import android.os.RemoteException;

/**
 * Caller side of LocalServiceStub for a binder from another process: each call writes the
 * interface token and its arguments in the order onTransact reads them, and reads the reply.
 */
final class LocalServiceProxy implements ILocalService {
	private static final String DESCRIPTOR = "com.solraren.supportservice.ILocalService";
	private final IBinder remote;

	LocalServiceProxy(IBinder remote) {
		this.remote = remote;
	}

	public IBinder asBinder() {
		return remote;
	}

	// Sends one call; a Long argument is written as a long, any other as a string.
	private Parcel call(int code, Object... args) throws RemoteException {
		Parcel data = Parcel.obtain();
		Parcel reply = Parcel.obtain();
		try {
			data.writeInterfaceToken(DESCRIPTOR);
			for (Object arg : args) {
				if (arg instanceof Long) {
					data.writeLong((Long) arg);
				} else {
					data.writeString((String) arg);
				}
			}
			remote.transact(code, data, reply, 0);
			reply.readException();
			return reply;
		} catch (RemoteException | RuntimeException e) {
			reply.recycle();
			throw e;
		} finally {
			data.recycle();
		}
	}

	private String string(int code, Object... args) throws RemoteException {
		Parcel reply = call(code, args);
		String s = reply.readString();
		reply.recycle();
		return s;
	}

	private boolean bool(int code, Object... args) throws RemoteException {
		Parcel reply = call(code, args);
		boolean b = reply.readInt() != 0;
		reply.recycle();
		return b;
	}

	private void none(int code, Object... args) throws RemoteException {
		call(code, args).recycle();
	}

	public void clear() throws RemoteException { none(LocalServiceStub.TRANSACTION_clear); }
	public String getStatus() throws RemoteException { return string(LocalServiceStub.TRANSACTION_getStatus); }
	public void setValue(String value) throws RemoteException { none(LocalServiceStub.TRANSACTION_setValue, value); }
	public void reset() throws RemoteException { none(LocalServiceStub.TRANSACTION_reset); }
	public String getInfo() throws RemoteException { return string(LocalServiceStub.TRANSACTION_getInfo); }
	public String getUserName() throws RemoteException { return string(LocalServiceStub.TRANSACTION_getUserName); }
	public String getCode() throws RemoteException { return string(LocalServiceStub.TRANSACTION_getCode); }
	public String getMessage() throws RemoteException { return string(LocalServiceStub.TRANSACTION_getMessage); }
	public String getEventsJson() throws RemoteException { return string(LocalServiceStub.TRANSACTION_getEventsJson); }
	public String getLog() throws RemoteException { return string(LocalServiceStub.TRANSACTION_getLog); }
	public String getToken() throws RemoteException { return string(LocalServiceStub.TRANSACTION_getToken); }
	public String getDeviceId() throws RemoteException { return string(LocalServiceStub.TRANSACTION_getDeviceId); }
	public String getAddress() throws RemoteException { return string(LocalServiceStub.TRANSACTION_getAddress); }
	public String getNick() throws RemoteException { return string(LocalServiceStub.TRANSACTION_getNick); }
	public String getRegion() throws RemoteException { return string(LocalServiceStub.TRANSACTION_getRegion); }
	public String getDetails() throws RemoteException { return string(LocalServiceStub.TRANSACTION_getDetails); }
	public boolean verify(String userName, String password) throws RemoteException { return bool(LocalServiceStub.TRANSACTION_verify, userName, password); }
	public boolean register(String nick, String userName, String password) throws RemoteException { return bool(LocalServiceStub.TRANSACTION_register, nick, userName, password); }
	public boolean cancel(String token) throws RemoteException { return bool(LocalServiceStub.TRANSACTION_cancel, token); }
	public boolean isReady() throws RemoteException { return bool(LocalServiceStub.TRANSACTION_isReady); }
	public boolean update(String userName, String nick) throws RemoteException { return bool(LocalServiceStub.TRANSACTION_update, userName, nick); }
	public boolean enable(String userName) throws RemoteException { return bool(LocalServiceStub.TRANSACTION_enable, userName); }
	public boolean disable(String userName) throws RemoteException { return bool(LocalServiceStub.TRANSACTION_disable, userName); }
	public boolean link(String tokenA, String tokenB) throws RemoteException { return bool(LocalServiceStub.TRANSACTION_link, tokenA, tokenB); }
	public boolean isConnected() throws RemoteException { return bool(LocalServiceStub.TRANSACTION_isConnected); }
	public boolean isRunning() throws RemoteException { return bool(LocalServiceStub.TRANSACTION_isRunning); }
	public boolean isEnabled() throws RemoteException { return bool(LocalServiceStub.TRANSACTION_isEnabled); }
	public boolean isOnline() throws RemoteException { return bool(LocalServiceStub.TRANSACTION_isOnline); }
	public boolean isActive() throws RemoteException { return bool(LocalServiceStub.TRANSACTION_isActive); }
	public boolean accept(String jsObject) throws RemoteException { return bool(LocalServiceStub.TRANSACTION_accept, jsObject); }
	public boolean addEvent(long date, String address, String service, String title, String operation, String extras) throws RemoteException {
		return bool(LocalServiceStub.TRANSACTION_addEvent, date, address, service, title, operation, extras);
	}
	public boolean hasEvent(long date, String address, String title) throws RemoteException { return bool(LocalServiceStub.TRANSACTION_hasEvent, date, address, title); }
	public boolean removeEvent(long date, String address, String title) throws RemoteException { return bool(LocalServiceStub.TRANSACTION_removeEvent, date, address, title); }
	public boolean updateEvent(String address, String service, String title) throws RemoteException { return bool(LocalServiceStub.TRANSACTION_updateEvent, address, service, title); }
}
