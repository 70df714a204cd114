/*
 * Uses Binder's stub-and-proxy pattern for a single call. A service subclasses Stub and implements
 * getZoomInfo, and a client passes the IBinder it receives to asInterface. A call from another
 * process runs Proxy.getZoomInfo, then transaction 1, then Stub.onTransact, then the service's
 * getZoomInfo, and the string comes back in the reply parcel.
 */
package com.vallevel.standard.service.sdk;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

/**
 * Binder interface of SessionContentAIDLService: one call, getZoomInfo, which returns the meeting
 * data as JSON.
 */
public interface IZoomService extends IInterface {
    /**
     * Both sides write and check this token, so a caller that sends a different descriptor is
     * rejected by enforceInterface.
     */
    String DESCRIPTOR = "com.vallevel.standard.service.sdk.IZoomService";

    abstract class Stub extends Binder implements IZoomService {
        public Stub() {
            // Registering the descriptor makes queryLocalInterface on this binder return the
            // object itself, which asInterface relies on for callers in the same process.
            this.attachInterface(this, DESCRIPTOR);
        }

        /** The local binder itself, or a proxy that calls across processes. */
        public static IZoomService asInterface(IBinder binder) {
            if (binder == null)
                return null;
            IInterface local = binder.queryLocalInterface(DESCRIPTOR);
            if (local instanceof IZoomService)
                return (IZoomService) local;
            // Any other binder, usually one from another process, is wrapped so that each call
            // becomes a transaction.
            return new Proxy(binder);
        }

        @Override
        public IBinder asBinder() {
            return this;
        }

        @Override
        public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            switch (code) {
                // Answers the framework's query for the interface descriptor.
                case INTERFACE_TRANSACTION:
                    reply.writeString(DESCRIPTOR);
                    return true;
                // Transaction code 1 means getZoomInfo; the proxy sends the same number, so the
                // two must change together.
                case 1:
                    data.enforceInterface(DESCRIPTOR);
                    String result = getZoomInfo();
                    // The no-exception header must come before the result, because the proxy calls
                    // readException before readString.
                    reply.writeNoException();
                    reply.writeString(result);
                    return true;
                default:
                    return super.onTransact(code, data, reply, flags);
            }
        }

        private static class Proxy implements IZoomService {
            private final IBinder remote;

            Proxy(IBinder remote) {
                this.remote = remote;
            }

            @Override
            public IBinder asBinder() {
                return remote;
            }

            @Override
            public String getZoomInfo() throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    // Flag 0 makes the call synchronous, so reply holds the answer when transact
                    // returns.
                    remote.transact(1, data, reply, 0);
                    reply.readException();
                    return reply.readString();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }
        }
    }

    String getZoomInfo() throws RemoteException;
}
