/*
 * Defines a Binder interface with one call that takes a JSON string and returns a string. The
 * nested Stub is the receiving side: it registers itself under the interface descriptor, answers
 * descriptor queries, and dispatches transaction code 1 to request.
 */
package com.vallevel.standard.service;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public interface IHttpService extends IInterface {
    abstract class Stub extends Binder implements IHttpService {
        public Stub() {
            this.attachInterface(this, "com.vallevel.standard.service.IHttpService");
        }

        @Override
        public IBinder asBinder() {
            return this;
        }

        @Override
        public boolean onTransact(int code, Parcel data, Parcel reply, int flags)
                throws RemoteException {
            switch (code) {
                case INTERFACE_TRANSACTION:
                    reply.writeString("com.vallevel.standard.service.IHttpService");
                    return true;
                case 1:
                    data.enforceInterface("com.vallevel.standard.service.IHttpService");
                    String arg0 = data.readString();
                    String result = request(arg0);
                    // The no-exception header must come before the result, because the caller
                    // reads the exception status first.
                    reply.writeNoException();
                    reply.writeString(result);
                    return true;
                // Any other code falls through to Binder's own handling.
                default:
                    return super.onTransact(code, data, reply, flags);
            }
        }
    }

    String request(String json) throws RemoteException;
}
