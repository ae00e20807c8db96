/*
 * Defines a two-method Binder callback that delivers lists of CityInfo, together with the Stub
 * that receives calls and the proxy that sends them. Stub.asInterface returns a Stub living in the
 * same process directly; otherwise it wraps the IBinder in ActionListenerProxy. The proxy writes
 * the interface token and the list, then transacts with a method code. Stub.onTransact checks the
 * token, rebuilds the list through CityInfo.CREATOR and calls the matching method on the
 * implementation.
 */
package com.coloros.aidl;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

import java.util.List;

public interface ICityActionListener extends IInterface {

    void onHotCityUpdated(List<CityInfo> list) throws RemoteException;

    public static abstract class Stub extends Binder implements ICityActionListener {
        private static final String DESCRIPTOR = "com.coloros.aidl.ICityActionListener";

        public Stub() {
            // Registers this object under DESCRIPTOR so queryLocalInterface finds it, letting
            // asInterface skip the proxy within one process.
            attachInterface(this, DESCRIPTOR);
        }

        public static ICityActionListener asInterface(android.os.IBinder obj) {
            // A null binder yields null rather than a proxy.
            if (obj == null) {
                return null;
            }
            IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
            if (iin != null && iin instanceof ICityActionListener) {
                return (ICityActionListener) iin;
            }
            return new ActionListenerProxy(obj);
        }


        /**
         * Both sides choose the method by these codes, so their values must match the peer's copy
         * of this interface.
         */
        static final int TRANSACTION_onHotCityUpdated = IBinder.FIRST_CALL_TRANSACTION;

        static final int TRANSACTION_onSearchOnlineCompleted = IBinder.FIRST_CALL_TRANSACTION + 1;

        @Override
        public IBinder asBinder() {
            return this;
        }

        @Override
        public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            switch (code) {
                case INTERFACE_TRANSACTION: {
                    // Answers the framework's query for the interface name.
                    reply.writeString(DESCRIPTOR);
                    return true;
                }
                case TRANSACTION_onHotCityUpdated: {
                    // Rejects a parcel whose interface token is not DESCRIPTOR before any list
                    // data is read.
                    data.enforceInterface(DESCRIPTOR);
                    List<CityInfo> result = data.createTypedArrayList(CityInfo.CREATOR);
                    onHotCityUpdated(result);
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_onSearchOnlineCompleted:
                    data.enforceInterface(DESCRIPTOR);
                    List<CityInfo> result = data.createTypedArrayList(CityInfo.CREATOR);
                    onSearchOnlineCompleted(result);
                    reply.writeNoException();
                    return true;
            }
            // Codes not handled here fall through to Binder's own handling.
            return super.onTransact(code, data, reply, flags);
        }

        private static class ActionListenerProxy implements ICityActionListener {
            private IBinder remoteBinder;

            ActionListenerProxy(android.os.IBinder remoteBinder) {
                this.remoteBinder = remoteBinder;
            }

            @Override
            public IBinder asBinder() {
                return remoteBinder;
            }

            @Override
            public void onHotCityUpdated(List<CityInfo> list) throws RemoteException {
                Parcel localData = Parcel.obtain();
                Parcel localReply = Parcel.obtain();
                try {
                    localData.writeInterfaceToken(Stub.DESCRIPTOR);
                    localData.writeTypedList(list);
                    // Flags 0 make this a two-way call that blocks until the remote side returns.
                    // readException then rethrows any exception that the Stub side reported.
                    remoteBinder.transact(Stub.TRANSACTION_onHotCityUpdated, localData, localReply, 0);
                    localReply.readException();
                } finally {
                    // Recycling in finally returns both pooled parcels even when transact or
                    // readException throws.
                    localReply.recycle();
                    localData.recycle();
                }
            }

            @Override
            public void onSearchOnlineCompleted(List<CityInfo> list) throws RemoteException {
                Parcel localData = Parcel.obtain();
                Parcel localReply = Parcel.obtain();
                try {
                    localData.writeInterfaceToken(Stub.DESCRIPTOR);
                    localData.writeTypedList(list);
                    // Uses the second code, so the remote Stub routes this call to
                    // onSearchOnlineCompleted rather than onHotCityUpdated.
                    remoteBinder.transact(Stub.TRANSACTION_onSearchOnlineCompleted, localData, localReply, 0);
                    localReply.readException();
                } finally {
                    localReply.recycle();
                    localData.recycle();
                }
            }
        }
    }

    void onSearchOnlineCompleted(List<CityInfo> list) throws RemoteException;
}
