/*
 * Defines a Binder contract of ten calls, with a Stub for the implementing side and a private
 * Proxy for callers in other processes. A Proxy method writes the interface token, sends one
 * transaction code and reads the reply. Stub.onTransact checks the token and runs the method for
 * that code. It then writes an exception marker followed by nothing for gotoLogin, an int for
 * getZoomType, or a string for the other eight. The reply layout of each code must be the same on
 * both sides.
 */
package com.vallevel.standard.activity;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

/**
 * Binder interface of SessionContentAIDLService: the zoom session screens read settings, colours,
 * cultures, labels, session, cookies, school and user from the main program as strings (JSON), the
 * zoom type as an int, and can send the user back to the login screen.
 */
public interface ISessionContentAidlInterface extends IInterface {
    /**
     * Interface token written by every Proxy call and checked by enforceInterface in onTransact.
     */
    String DESCRIPTOR = "com.vallevel.standard.activity.ISessionContentAidlInterface";

    /**
     * Codes run without gaps from FIRST_CALL_TRANSACTION to TRANSACTION_getUserInfo, and
     * onTransact checks that range rather than each code.
     */
    int TRANSACTION_gotoLogin = IBinder.FIRST_CALL_TRANSACTION;
    int TRANSACTION_getSystemSettingPath = IBinder.FIRST_CALL_TRANSACTION + 1;
    int TRANSACTION_getColorConfigs = IBinder.FIRST_CALL_TRANSACTION + 2;
    int TRANSACTION_getCultures = IBinder.FIRST_CALL_TRANSACTION + 3;
    int TRANSACTION_getCustomLabels = IBinder.FIRST_CALL_TRANSACTION + 4;
    int TRANSACTION_getSession = IBinder.FIRST_CALL_TRANSACTION + 5;
    int TRANSACTION_getCookieStore = IBinder.FIRST_CALL_TRANSACTION + 6;
    int TRANSACTION_getZoomType = IBinder.FIRST_CALL_TRANSACTION + 7;
    int TRANSACTION_getSchoolInfo = IBinder.FIRST_CALL_TRANSACTION + 8;
    int TRANSACTION_getUserInfo = IBinder.FIRST_CALL_TRANSACTION + 9;

    abstract class Stub extends Binder implements ISessionContentAidlInterface {
        public Stub() {
            // Registers this stub so asInterface finds it with queryLocalInterface in the same
            // process.
            this.attachInterface(this, DESCRIPTOR);
        }

        /** The local binder itself, or a proxy that calls across processes. */
        public static ISessionContentAidlInterface asInterface(IBinder binder) {
            if (binder == null)
                return null;
            // A local stub is returned as it is and called directly; any other binder is wrapped
            // in a Proxy that parcels each call.
            IInterface local = binder.queryLocalInterface(DESCRIPTOR);
            if (local instanceof ISessionContentAidlInterface)
                return (ISessionContentAidlInterface) local;
            return new Proxy(binder);
        }

        @Override
        public IBinder asBinder() {
            return this;
        }

        @Override
        public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            // The framework asks this to learn the interface name; it has no token, so it is
            // answered before the token check below.
            if (code == INTERFACE_TRANSACTION) {
                reply.writeString(DESCRIPTOR);
                return true;
            }
            // Codes outside the range, such as system transactions, go to Binder, and every code
            // inside the range passes the token check once, right after this.
            if (code < TRANSACTION_gotoLogin || code > TRANSACTION_getUserInfo)
                return super.onTransact(code, data, reply, flags);
            data.enforceInterface(DESCRIPTOR);
            // gotoLogin returns nothing, so the reply holds only the exception marker.
            if (code == TRANSACTION_gotoLogin) {
                gotoLogin();
                reply.writeNoException();
                return true;
            }
            // This is the only int result: Proxy.getZoomType reads it with readInt, so the value
            // written here must stay an int.
            if (code == TRANSACTION_getZoomType) {
                int type = getZoomType();
                reply.writeNoException();
                reply.writeInt(type);
                return true;
            }
            String result;
            switch (code) {
                case TRANSACTION_getSystemSettingPath: result = getSystemSettingPath(); break;
                case TRANSACTION_getColorConfigs: result = getColorConfigs(); break;
                case TRANSACTION_getCultures: result = getCultures(); break;
                case TRANSACTION_getCustomLabels: result = getCustomLabels(); break;
                case TRANSACTION_getSession: result = getSession(); break;
                case TRANSACTION_getCookieStore: result = getCookieStore(); break;
                case TRANSACTION_getSchoolInfo: result = getSchoolInfo(); break;
                // After the range check and the two early returns, only TRANSACTION_getUserInfo
                // reaches this branch; a code added inside the range without its own case would
                // also get the user info here.
                default: result = getUserInfo(); break;
            }
            // The marker goes first, since call in the Proxy runs readException before the result
            // is read.
            reply.writeNoException();
            reply.writeString(result);
            return true;
        }

        private static class Proxy implements ISessionContentAidlInterface {
            private final IBinder remote;

            Proxy(IBinder remote) {
                this.remote = remote;
            }

            @Override
            public IBinder asBinder() {
                return remote;
            }

            /** Sends one call without arguments and returns the reply, ready to read. */
            private Parcel call(int code, Parcel reply) throws RemoteException {
                Parcel data = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    // Flags 0 make a two-way call that blocks until the service has written reply.
                    remote.transact(code, data, reply, 0);
                    reply.readException();
                    return reply;
                } finally {
                    data.recycle();
                }
            }

            /**
             * Reads the string result for the eight string getters and recycles reply even when
             * the call fails.
             */
            private String callString(int code) throws RemoteException {
                Parcel reply = Parcel.obtain();
                try {
                    return call(code, reply).readString();
                } finally {
                    reply.recycle();
                }
            }

            @Override
            public void gotoLogin() throws RemoteException {
                Parcel reply = Parcel.obtain();
                try {
                    // Only the exception marker is read, so a failure on the service side still
                    // surfaces as an exception here.
                    call(TRANSACTION_gotoLogin, reply);
                } finally {
                    reply.recycle();
                }
            }

            @Override
            public int getZoomType() throws RemoteException {
                Parcel reply = Parcel.obtain();
                try {
                    // Reads the int that onTransact writes for this code.
                    return call(TRANSACTION_getZoomType, reply).readInt();
                } finally {
                    reply.recycle();
                }
            }

            @Override
            public String getSystemSettingPath() throws RemoteException {
                return callString(TRANSACTION_getSystemSettingPath);
            }

            @Override
            public String getColorConfigs() throws RemoteException {
                return callString(TRANSACTION_getColorConfigs);
            }

            @Override
            public String getCultures() throws RemoteException {
                return callString(TRANSACTION_getCultures);
            }

            @Override
            public String getCustomLabels() throws RemoteException {
                return callString(TRANSACTION_getCustomLabels);
            }

            @Override
            public String getSession() throws RemoteException {
                return callString(TRANSACTION_getSession);
            }

            @Override
            public String getCookieStore() throws RemoteException {
                return callString(TRANSACTION_getCookieStore);
            }

            @Override
            public String getSchoolInfo() throws RemoteException {
                return callString(TRANSACTION_getSchoolInfo);
            }

            @Override
            public String getUserInfo() throws RemoteException {
                return callString(TRANSACTION_getUserInfo);
            }
        }
    }

    void gotoLogin() throws RemoteException;

    String getSystemSettingPath() throws RemoteException;

    String getColorConfigs() throws RemoteException;

    String getCultures() throws RemoteException;

    String getCustomLabels() throws RemoteException;

    String getSession() throws RemoteException;

    String getCookieStore() throws RemoteException;

    int getZoomType() throws RemoteException;

    String getSchoolInfo() throws RemoteException;

    String getUserInfo() throws RemoteException;
}
