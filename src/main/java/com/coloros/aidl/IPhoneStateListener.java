/*
 * Declares a callback with one no-argument, no-result method and the Binder plumbing that carries
 * it between processes. A Stub subclass is passed as a binder to
 * IExternalWeatherWidgetService.listenPhoneState, and the receiving side wraps it with
 * Stub.asInterface. Calling onCellLocationChanged on that wrapper sends transaction 1 through
 * Proxy2. Stub.onTransact checks the interface token and then runs the subclass's method.
 */
package com.coloros.aidl;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public interface IPhoneStateListener extends IInterface {
    void onCellLocationChanged() throws RemoteException;

    abstract class Stub extends Binder implements IPhoneStateListener {
        private static final String DESCRIPTOR = "com.coloros.aidl.IPhoneStateListener";
        static final int TRANSACTION_onCellLocationChanged = 1;

        private static class Proxy2 implements IPhoneStateListener {
            private IBinder remote;

            Proxy2(IBinder remote) {
                this.remote = remote;
            }

            @Override
            public IBinder asBinder() {
                return this.remote;
            }

            @Override
            public void onCellLocationChanged() throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken("com.coloros.aidl.IPhoneStateListener");
                    // Flags 0 makes this a two-way call. The service side blocks until the
                    // listener's method returns, and readException rethrows any error the listener
                    // recorded.
                    remote.transact(TRANSACTION_onCellLocationChanged, data, reply, 0);
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }
        }

        public Stub() {
            // Registering under the descriptor lets asInterface hand back this object directly
            // when the binder never leaves the process.
            attachInterface(this, "com.coloros.aidl.IPhoneStateListener");
        }

        public static IPhoneStateListener asInterface(IBinder obj) {
            if (obj == null) {
                return null;
            }
            IInterface iin = obj.queryLocalInterface("com.coloros.aidl.IPhoneStateListener");
            // A binder from another process, or one whose local interface is some other type, gets
            // a new Proxy2; a same-process IPhoneStateListener is returned as is.
            if (iin == null || !(iin instanceof IPhoneStateListener)) {
                return new Proxy2(obj);
            }
            return (IPhoneStateListener) iin;
        }

        @Override
        public IBinder asBinder() {
            return this;
        }

        @Override
        public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            switch (code) {
                case TRANSACTION_onCellLocationChanged /*1*/:
                    data.enforceInterface("com.coloros.aidl.IPhoneStateListener");
                    // Nothing is read after the token, matching Proxy2, which writes no arguments.
                    onCellLocationChanged();
                    reply.writeNoException();
                    return true;
                case INTERFACE_TRANSACTION:
                    reply.writeString("com.coloros.aidl.IPhoneStateListener");
                    return true;
                default:
                    return super.onTransact(code, data, reply, flags);
            }
        }
    }

}
