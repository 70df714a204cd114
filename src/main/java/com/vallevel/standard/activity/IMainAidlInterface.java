/*
 * Defines a Binder contract of four string getters, with its marshalling written out by hand. A
 * service subclasses AidlStub and implements the getters, and a client passes the IBinder it
 * receives to AidlStub.asInterface and calls the same methods. A Proxy call writes the interface
 * token, sends one transaction code and reads back an exception marker and then a string. On the
 * service side, onTransact checks the token, runs the matching getter and writes the reply in that
 * same order.
 */
package com.vallevel.standard.activity;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

/**
 * Binder interface of AIDLService: the live meeting screen reads the server path, the live session,
 * the user and the cookies from the main program, each as a string (JSON where it is an object).
 */
public interface IMainAidlInterface extends IInterface {
    /**
     * Interface token: the proxy writes it into every call and enforceInterface checks it, so both
     * processes must use the same string.
     */
    String DESCRIPTOR = "com.vallevel.standard.activity.IMainAidlInterface";

    /**
     * Codes follow the method order from FIRST_CALL_TRANSACTION, so client and service must be
     * compiled with the same numbering or a call runs the wrong getter.
     */
    int TRANSACTION_getSystemSettingPath = IBinder.FIRST_CALL_TRANSACTION;
    int TRANSACTION_getLiveSession = IBinder.FIRST_CALL_TRANSACTION + 1;
    int TRANSACTION_getUserInfo = IBinder.FIRST_CALL_TRANSACTION + 2;
    int TRANSACTION_getCookieStore = IBinder.FIRST_CALL_TRANSACTION + 3;

    abstract class AidlStub extends Binder implements IMainAidlInterface {
        public AidlStub() {
            // Registers this stub under DESCRIPTOR, which lets asInterface find it through
            // queryLocalInterface in the same process.
            this.attachInterface(this, DESCRIPTOR);
        }

        /** The local binder itself, or a proxy that calls across processes. */
        public static IMainAidlInterface asInterface(IBinder binder) {
            if (binder == null)
                return null;
            // In the same process the stub itself comes back and calls run directly, with no
            // parcels; across processes a Proxy marshals each call.
            IInterface local = binder.queryLocalInterface(DESCRIPTOR);
            if (local instanceof IMainAidlInterface)
                return (IMainAidlInterface) local;
            return new Proxy(binder);
        }

        @Override
        public IBinder asBinder() {
            return this;
        }

        @Override
        public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            String result;
            switch (code) {
                // The framework asks this to learn the interface name; it carries no token, so it
                // is answered before any enforceInterface.
                case INTERFACE_TRANSACTION:
                    reply.writeString(DESCRIPTOR);
                    return true;
                case TRANSACTION_getSystemSettingPath:
                    data.enforceInterface(DESCRIPTOR);
                    result = getSystemSettingPath();
                    break;
                case TRANSACTION_getLiveSession:
                    data.enforceInterface(DESCRIPTOR);
                    result = getLiveSession();
                    break;
                case TRANSACTION_getUserInfo:
                    data.enforceInterface(DESCRIPTOR);
                    result = getUserInfo();
                    break;
                case TRANSACTION_getCookieStore:
                    data.enforceInterface(DESCRIPTOR);
                    result = getCookieStore();
                    break;
                default:
                    return super.onTransact(code, data, reply, flags);
            }
            // The exception marker goes first because Proxy.call reads readException before
            // readString.
            reply.writeNoException();
            reply.writeString(result);
            return true;
        }

        private static class Proxy implements IMainAidlInterface {
            private final IBinder remote;

            Proxy(IBinder remote) {
                this.remote = remote;
            }

            @Override
            public IBinder asBinder() {
                return remote;
            }

            /**
             * Both parcels are recycled in finally even when transact or readException throws, and
             * readException rethrows an exception that the service side reported.
             */
            private String call(int code) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    // Flags 0 make a two-way call that blocks until the service has filled reply.
                    remote.transact(code, data, reply, 0);
                    reply.readException();
                    return reply.readString();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public String getSystemSettingPath() throws RemoteException {
                return call(TRANSACTION_getSystemSettingPath);
            }

            @Override
            public String getLiveSession() throws RemoteException {
                return call(TRANSACTION_getLiveSession);
            }

            @Override
            public String getUserInfo() throws RemoteException {
                return call(TRANSACTION_getUserInfo);
            }

            @Override
            public String getCookieStore() throws RemoteException {
                return call(TRANSACTION_getCookieStore);
            }
        }
    }

    String getSystemSettingPath() throws RemoteException;

    String getLiveSession() throws RemoteException;

    String getUserInfo() throws RemoteException;

    String getCookieStore() throws RemoteException;
}
