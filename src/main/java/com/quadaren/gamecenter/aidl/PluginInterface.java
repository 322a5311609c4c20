/*
 * Carries an optional Bundle between processes over Binder, through the single call sendRequest. A
 * service implements Stub. Clients pass the IBinder they receive to Stub.asInterface, which
 * returns the service object itself when it lives in the same process and otherwise wraps the
 * binder in Proxy. Proxy writes the descriptor token, a 1/0 presence flag and the Bundle into a
 * Parcel and transacts with code 1. Stub.onTransact checks the token, reads the flag and Bundle
 * back in the same order, and calls the implementation's sendRequest.
 */
package com.quadaren.gamecenter.aidl;

import android.os.Binder;
import android.os.Bundle;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public interface PluginInterface
        extends IInterface
{
    public abstract void sendRequest(Bundle bundle)
            throws RemoteException;

    public static abstract class Stub
            extends Binder
            implements PluginInterface
    {
        /**
         * Both sides must use the same string: Proxy writes it as the interface token and
         * onTransact enforces it, so a peer built with a different value would have its calls
         * rejected.
         */
        private static final String DESCRIPTOR = "com.quadaren.gamecenter.aidl.PluginInterface";
        static final int TRANSACTION_sendRequest = 1;

        public Stub()
        {
            attachInterface(this, DESCRIPTOR);
        }

        public static PluginInterface asInterface(IBinder binder)
        {
            if (binder == null) {
                return null;
            }
            // This finds the object registered by attachInterface in the constructor only when the
            // binder belongs to this process; the call then skips parceling entirely.
            IInterface localInterface = binder.queryLocalInterface(DESCRIPTOR);
            if ((localInterface != null) && ((localInterface instanceof PluginInterface))) {
                return (PluginInterface) localInterface;
            }
            return new Proxy(binder);
        }

        public IBinder asBinder()
        {
            return this;
        }

        public boolean onTransact(int code, Parcel data, Parcel reply, int flags)
                throws RemoteException
        {
            Bundle bundle = null;
            switch (code)
            {
                default:
                    return super.onTransact(code, data, reply, flags);
                // This is the framework's descriptor query; answering with DESCRIPTOR lets a
                // remote caller check which interface it reached.
                case INTERFACE_TRANSACTION:
                    reply.writeString(DESCRIPTOR);
                    return true;
                // Falls out of the switch into the unmarshalling below, whose read order must
                // mirror Proxy.sendRequest: token, int flag, then Bundle.
                case TRANSACTION_sendRequest:
            }
            data.enforceInterface(DESCRIPTOR);
            // A zero flag means the caller passed null, so the implementation receives a null
            // Bundle.
            if (data.readInt() != 0) {
                bundle = Bundle.CREATOR.createFromParcel(data);
            }
            sendRequest(bundle);
            reply.writeNoException();
            return true;
        }

        private static class Proxy implements PluginInterface {
            private IBinder mRemote;

            Proxy(IBinder remote) {
                this.mRemote = remote;
            }

            public IBinder asBinder() {
                return this.mRemote;
            }

            public String getInterfaceDescriptor() {
                return DESCRIPTOR;
            }

            public void sendRequest(Bundle bundle)
                    throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    if (bundle != null) {
                        data.writeInt(1);
                        bundle.writeToParcel(data, 0);
                    } else {
                        data.writeInt(0);
                    }
                    // Flags 0 makes this a two-way call that blocks until the remote onTransact
                    // returns; readException then rethrows any exception the remote side wrote.
                    this.mRemote.transact(TRANSACTION_sendRequest, data, reply, 0);
                    reply.readException();
                    return;
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }
        }
    }
}
