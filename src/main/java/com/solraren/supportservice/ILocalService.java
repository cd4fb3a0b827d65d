/*
 * Declares the remote interface of the support service, with calls for account state, status
 * strings and booking events. Each call may throw RemoteException because it can cross a process
 * boundary through Binder. LocalServiceStub decodes incoming transactions and invokes these
 * methods on its implementing subclass.
 */
package com.solraren.supportservice;

import android.os.IInterface;
import android.os.RemoteException;

public interface ILocalService extends IInterface {
    void clear() throws RemoteException;
    String getStatus() throws RemoteException;
    void setValue(String value) throws RemoteException;
    void reset() throws RemoteException;
    String getInfo() throws RemoteException;
    String getUserName() throws RemoteException;
    String getCode() throws RemoteException;
    String getMessage() throws RemoteException;
    String getEventsJson() throws RemoteException;
    String getLog() throws RemoteException;
    String getToken() throws RemoteException;
    String getDeviceId() throws RemoteException;
    String getAddress() throws RemoteException;
    String getNick() throws RemoteException;
    String getRegion() throws RemoteException;
    String getDetails() throws RemoteException;
    /**
     * verify and register take userName and password as plain strings, which the stub reads from
     * the parcel in the declared order.
     */
    boolean verify(String userName, String password) throws RemoteException;
    boolean register(String nick, String userName, String password) throws RemoteException;
    boolean cancel(String token) throws RemoteException;
    boolean isReady() throws RemoteException;
    boolean update(String userName, String nick) throws RemoteException;
    boolean enable(String userName) throws RemoteException;
    boolean disable(String userName) throws RemoteException;
    boolean link(String tokenA, String tokenB) throws RemoteException;
    boolean isConnected() throws RemoteException;
    boolean isRunning() throws RemoteException;
    boolean isEnabled() throws RemoteException;
    boolean isOnline() throws RemoteException;
    boolean isActive() throws RemoteException;
    boolean accept(String jsObject) throws RemoteException;
    /**
     * addEvent, hasEvent and removeEvent take their arguments in the same order as the
     * BookingEventManager methods of the same names, and getEventsJson returns the same kind of
     * string as that class's getEventsJson.
     */
    boolean addEvent(long date, String address, String service, final String title, String operation, String extras) throws RemoteException;
    boolean hasEvent(long date, String address, String title) throws RemoteException;
    boolean removeEvent(long date, String address, String title) throws RemoteException;
    boolean updateEvent(String address, String service, final String title) throws RemoteException;
}
