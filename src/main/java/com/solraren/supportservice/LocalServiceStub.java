/*
 * Server-side Binder stub for ILocalService: a concrete subclass supplies the method bodies, and
 * onTransact turns each incoming transaction code into one of those calls. A caller holds this
 * object directly when asInterface finds it in the same process. Otherwise it holds a
 * LocalServiceProxy wrapping the remote binder. Any client must use the same transaction numbers
 * and write arguments in the order onTransact reads them. Each call parcel is checked against
 * DESCRIPTOR before its arguments are read. Results go back as a no-exception header followed by a
 * string or an int.
 */
package com.solraren.supportservice;

import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public abstract class LocalServiceStub extends android.os.Binder implements com.solraren.supportservice.ILocalService {
    
    /**
     * Interface token: attachInterface registers it, enforceInterface checks that each call parcel
     * starts with it, and the INTERFACE_TRANSACTION reply returns it.
     */
    private static final String DESCRIPTOR = "com.solraren.supportservice.ILocalService";
    
    /**
     * Codes start at FIRST_CALL_TRANSACTION and follow their own order, not the declaration order
     * of ILocalService; clients must send the same numbers, so renumbering one breaks calls from
     * code built with the old values.
     */
    static final int TRANSACTION_getStatus = IBinder.FIRST_CALL_TRANSACTION + 0;
    static final int TRANSACTION_getInfo = IBinder.FIRST_CALL_TRANSACTION + 1;
    static final int TRANSACTION_getEventsJson = IBinder.FIRST_CALL_TRANSACTION + 2;
    static final int TRANSACTION_getLog = IBinder.FIRST_CALL_TRANSACTION + 3;
    static final int TRANSACTION_setValue = IBinder.FIRST_CALL_TRANSACTION + 4;
    static final int TRANSACTION_getToken = IBinder.FIRST_CALL_TRANSACTION + 5;
    static final int TRANSACTION_addEvent = IBinder.FIRST_CALL_TRANSACTION + 6;
    static final int TRANSACTION_hasEvent = IBinder.FIRST_CALL_TRANSACTION + 7;
    static final int TRANSACTION_getDeviceId = IBinder.FIRST_CALL_TRANSACTION + 8;
    static final int TRANSACTION_removeEvent = IBinder.FIRST_CALL_TRANSACTION + 9;
    static final int TRANSACTION_verify = IBinder.FIRST_CALL_TRANSACTION + 10;
    static final int TRANSACTION_cancel = IBinder.FIRST_CALL_TRANSACTION + 11;
    static final int TRANSACTION_isReady = IBinder.FIRST_CALL_TRANSACTION + 12;
    static final int TRANSACTION_update = IBinder.FIRST_CALL_TRANSACTION + 13;
    static final int TRANSACTION_enable = IBinder.FIRST_CALL_TRANSACTION + 14;
    static final int TRANSACTION_getUserName = IBinder.FIRST_CALL_TRANSACTION + 15;
    static final int TRANSACTION_isConnected = IBinder.FIRST_CALL_TRANSACTION + 16;
    static final int TRANSACTION_register = IBinder.FIRST_CALL_TRANSACTION + 17;
    static final int TRANSACTION_isRunning = IBinder.FIRST_CALL_TRANSACTION + 18;
    static final int TRANSACTION_disable = IBinder.FIRST_CALL_TRANSACTION + 19;
    static final int TRANSACTION_updateEvent = IBinder.FIRST_CALL_TRANSACTION + 20;
    static final int TRANSACTION_accept = IBinder.FIRST_CALL_TRANSACTION + 21;
    static final int TRANSACTION_isEnabled = IBinder.FIRST_CALL_TRANSACTION + 22;
    static final int TRANSACTION_getDetails = IBinder.FIRST_CALL_TRANSACTION + 23;
    static final int TRANSACTION_link = IBinder.FIRST_CALL_TRANSACTION + 24;
    static final int TRANSACTION_isOnline = IBinder.FIRST_CALL_TRANSACTION + 25;
    static final int TRANSACTION_isActive = IBinder.FIRST_CALL_TRANSACTION + 26;
    static final int TRANSACTION_getRegion = IBinder.FIRST_CALL_TRANSACTION + 27;
    static final int TRANSACTION_getNick = IBinder.FIRST_CALL_TRANSACTION + 28;
    static final int TRANSACTION_getAddress = IBinder.FIRST_CALL_TRANSACTION + 29;
    static final int TRANSACTION_reset = IBinder.FIRST_CALL_TRANSACTION + 30;
    static final int TRANSACTION_getCode = IBinder.FIRST_CALL_TRANSACTION + 31;
    static final int TRANSACTION_getMessage = IBinder.FIRST_CALL_TRANSACTION + 32;
    static final int TRANSACTION_clear = IBinder.FIRST_CALL_TRANSACTION + 33;
    
    /**Construct the stub and attach it to the interface. */
    public LocalServiceStub() 
    {
        // Registering this object under DESCRIPTOR lets queryLocalInterface return it to callers
        // in the same process, so their calls skip parcels entirely.
        this.attachInterface(this, DESCRIPTOR);
    }
    
    
    /**
    * Cast an IBinder object into an com.solraren.supportservice.ILocalService interface, 
    * generating a proxy if needed. 
    */
    public static com.solraren.supportservice.ILocalService asInterface(IBinder obj) 
    {
        // A null binder yields null; a local ILocalService is returned as is; anything else,
        // including a local interface of another type, is wrapped in a new LocalServiceProxy.
        ILocalService intf = null;
        if (obj == null) {
            return intf;
        }
        // queryLocalInterface returns non-null only for a binder in this process that was attached
        // under DESCRIPTOR.
        IInterface inter = obj.queryLocalInterface(DESCRIPTOR);
        if (inter != null && inter instanceof ILocalService) {
            intf = (ILocalService) inter;
        }
        if (intf == null) {
            intf = new LocalServiceProxy(obj);
        }
        return intf;
    }
    
    
    @Override
    public IBinder asBinder() 
    {
        // The stub is its own IBinder, matching the attachInterface call in the constructor.
        return this;
    }
    
    
    @Override
    public boolean onTransact(int code, Parcel data, Parcel reply, int flags) 
            throws RemoteException 
    {
        // Each case reads arguments in the exact order they were written and writes the
        // no-exception header before any result, because the caller reads the header first.
        switch (code) {
        case INTERFACE_TRANSACTION:
            // Replies with the descriptor alone; no token check or argument read is done for this
            // code.
            reply.writeString(DESCRIPTOR);
            return true;
        case TRANSACTION_getStatus:
            // enforceInterface throws SecurityException when the parcel's token is not DESCRIPTOR,
            // so a mismatched call never reaches getStatus.
            data.enforceInterface(DESCRIPTOR);
            String status = this.getStatus();
            reply.writeNoException();
            // A null string result is written as null and arrives as null on the other side.
            reply.writeString(status);
            return true;
        case TRANSACTION_getInfo:
            data.enforceInterface(DESCRIPTOR);
            String info = this.getInfo();
            reply.writeNoException();
            reply.writeString(info);
            return true;
        case TRANSACTION_getEventsJson:
            data.enforceInterface(DESCRIPTOR);
            String eventsJson = this.getEventsJson();
            reply.writeNoException();
            reply.writeString(eventsJson);
            return true;
        case TRANSACTION_getLog:
            data.enforceInterface(DESCRIPTOR);
            String log = this.getLog();
            reply.writeNoException();
            reply.writeString(log);
            return true;
        case TRANSACTION_setValue:
            data.enforceInterface(DESCRIPTOR);
            // setValue and the other void calls send back only the no-exception header.
            String val = data.readString();
            this.setValue(val);
            reply.writeNoException();
            return true;
        case TRANSACTION_getToken:
            data.enforceInterface(DESCRIPTOR);
            String token = this.getToken();
            reply.writeNoException();
            reply.writeString(token);
            return true;
        case TRANSACTION_addEvent:
            data.enforceInterface(DESCRIPTOR);
            // t, addr and title are declared in this case and reassigned by the hasEvent and
            // removeEvent cases, which share the switch block's scope; moving or deleting this
            // case means declaring them again there.
            long t = data.readLong();
            String addr = data.readString();
            String service = data.readString();
            String title = data.readString();
            String op = data.readString();
            // ext is null when the caller wrote a null string; addEvent accepts null extras.
            String ext = data.readString();
            boolean ret = this.addEvent(t, addr, service, title, op, ext);
            reply.writeNoException();
            // Booleans travel as an int, 1 for true and 0 for false.
            reply.writeInt(ret ? 1 : 0);
            return true;
        case TRANSACTION_hasEvent:
            data.enforceInterface(DESCRIPTOR);
            // hasEvent and removeEvent read only date, address and title, in that order, three
            // values fewer than addEvent.
            t = data.readLong();
            addr = data.readString();
            title = data.readString();
            boolean has = this.hasEvent(t, addr, title);
            reply.writeNoException();
            reply.writeInt(has ? 1 : 0);
            return true;
        case TRANSACTION_getDeviceId:
            data.enforceInterface(DESCRIPTOR);
            String devId = this.getDeviceId();
            reply.writeNoException();
            reply.writeString(devId);
            return true;
        case TRANSACTION_removeEvent:
            data.enforceInterface(DESCRIPTOR);
            t = data.readLong();
            addr = data.readString();
            title = data.readString();
            boolean rem = this.removeEvent(t, addr, title);
            reply.writeNoException();
            reply.writeInt(rem ? 1 : 0);
            return true;
        case TRANSACTION_verify:
            data.enforceInterface(DESCRIPTOR);
            // Credentials arrive as two strings, userName first, then password.
            String username = data.readString();
            String passwd = data.readString();
            boolean ver = this.verify(username, passwd);
            reply.writeNoException();
            reply.writeInt(ver ? 1 : 0);
            return true;
        case TRANSACTION_cancel:
            data.enforceInterface(DESCRIPTOR);
            boolean can = this.cancel(data.readString());
            reply.writeNoException();
            reply.writeInt(can ? 1 : 0);
            return true;
        case TRANSACTION_isReady:
            data.enforceInterface(DESCRIPTOR);
            // Calls without arguments read nothing past the token.
            boolean ready = this.isReady();
            reply.writeNoException();
            reply.writeInt(ready ? 1 : 0);
            return true;
        case TRANSACTION_update:
            data.enforceInterface(DESCRIPTOR);
            // Java evaluates arguments left to right, so the first string read is userName and the
            // second nick.
            boolean upd = this.update(data.readString(), data.readString());
            reply.writeNoException();
            reply.writeInt(upd ? 1 : 0);
            return true;
        case TRANSACTION_enable:
            data.enforceInterface(DESCRIPTOR);
            boolean en = this.enable(data.readString());
            reply.writeNoException();
            reply.writeInt(en ? 1 : 0);
            return true;
        case TRANSACTION_getUserName:
            data.enforceInterface(DESCRIPTOR);
            String userName = this.getUserName();
            reply.writeNoException();
            reply.writeString(userName);
            return true;
        case TRANSACTION_isConnected:
            data.enforceInterface(DESCRIPTOR);
            boolean isCo = this.isConnected();
            reply.writeNoException();
            reply.writeInt(isCo ? 1 : 0);
            return true;
        case TRANSACTION_register:
            data.enforceInterface(DESCRIPTOR);
            // Three reads in order give nick, userName and password, matching register's
            // parameters.
            boolean reg = this.register(data.readString(), data.readString(), data.readString());
            reply.writeNoException();
            reply.writeInt(reg ? 1 : 0);
            return true;
        case TRANSACTION_isRunning:
            data.enforceInterface(DESCRIPTOR);
            boolean isRun = this.isRunning();
            reply.writeNoException();
            reply.writeInt(isRun ? 1 : 0);
            return true;
        case TRANSACTION_disable:
            data.enforceInterface(DESCRIPTOR);
            boolean disable = this.disable(data.readString());
            reply.writeNoException();
            reply.writeInt(disable ? 1 : 0);
            return true;
        case TRANSACTION_updateEvent:
            data.enforceInterface(DESCRIPTOR);
            // The strings are read as address, service and title, in that order.
            boolean updEv = this.updateEvent(data.readString(), data.readString(), data.readString());
            reply.writeNoException();
            reply.writeInt(updEv ? 1 : 0);
            return true;
        case TRANSACTION_accept:
            data.enforceInterface(DESCRIPTOR);
            boolean accept = this.accept(data.readString());
            reply.writeNoException();
            reply.writeInt(accept ? 1 : 0);
            return true;
        case TRANSACTION_isEnabled:
            data.enforceInterface(DESCRIPTOR);
            boolean isEn = this.isEnabled();
            reply.writeNoException();
            reply.writeInt(isEn ? 1 : 0);
            return true;
        case TRANSACTION_getDetails:
            data.enforceInterface(DESCRIPTOR);
            String details = this.getDetails();
            reply.writeNoException();
            reply.writeString(details);
            return true;
        case TRANSACTION_link:
            data.enforceInterface(DESCRIPTOR);
            // The first string read is tokenA, the second tokenB.
            boolean linked = this.link(data.readString(), data.readString());
            reply.writeNoException();
            reply.writeInt(linked ? 1 : 0);
            return true;
        case TRANSACTION_isOnline:
            data.enforceInterface(DESCRIPTOR);
            boolean isOn = this.isOnline();
            reply.writeNoException();
            reply.writeInt(isOn ? 1 : 0);
            return true;
        case TRANSACTION_isActive:
            data.enforceInterface(DESCRIPTOR);
            boolean isAct = this.isActive();
            reply.writeNoException();
            reply.writeInt(isAct ? 1 : 0);
            return true;
        case TRANSACTION_getRegion:
            data.enforceInterface(DESCRIPTOR);
            String region = this.getRegion();
            reply.writeNoException();
            reply.writeString(region);
            return true;
        case TRANSACTION_getNick:
            data.enforceInterface(DESCRIPTOR);
            String nick = this.getNick();
            reply.writeNoException();
            reply.writeString(nick);
            return true;
        case TRANSACTION_getAddress:
            data.enforceInterface(DESCRIPTOR);
            String userAddress = this.getAddress();
            reply.writeNoException();
            reply.writeString(userAddress);
            return true;
        case TRANSACTION_reset:
            data.enforceInterface(DESCRIPTOR);
            // reset and clear take no arguments and return nothing but the no-exception header.
            this.reset();
            reply.writeNoException();
            return true;
        case TRANSACTION_getCode:
            data.enforceInterface(DESCRIPTOR);
            String codeValue = this.getCode();
            reply.writeNoException();
            reply.writeString(codeValue);
            return true;
        case TRANSACTION_getMessage:
            data.enforceInterface(DESCRIPTOR);
            String msg = this.getMessage();
            reply.writeNoException();
            reply.writeString(msg);
            return true;
        case TRANSACTION_clear:
            data.enforceInterface(DESCRIPTOR);
            this.clear();
            reply.writeNoException();
            return true;
        }
        // Codes not listed go to Binder.onTransact, which handles the standard codes and returns
        // false for ones it does not recognise.
        return super.onTransact(code, data, reply, flags);
    }
    
    
}
