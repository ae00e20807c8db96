/*
 * A Binder callback with one call that passes an int to the listener and gets an int back.
 * Stub.asInterface returns the Stub itself when the binder has one in the same process, and
 * otherwise wraps the binder in WeatherLocationListenerProxy. The proxy writes the interface token
 * and the argument, transacts synchronously and reads the result. Stub.onTransact reads the same
 * values in the same order, calls the implementation and writes the reply.
 */
package com.coloros.aidl;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

/**
 * Callback notified when a location request completes.
 */
public interface IExternalWeatherLocationListener extends IInterface {

    int onLocationCompelete(int availableTimes) throws RemoteException;

    public static abstract class Stub extends Binder implements IExternalWeatherLocationListener {
        private static final String DESCRIPTOR = "com.coloros.aidl.IExternalWeatherLocationListener";

        public Stub() {
            this.attachInterface(this, DESCRIPTOR);
        }

        public static IExternalWeatherLocationListener asInterface(IBinder obj) {
            if (obj == null) {
                return null;
            }
            IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
            if (iin != null && iin instanceof IExternalWeatherLocationListener) {
                return (IExternalWeatherLocationListener) iin;
            }
            return new WeatherLocationListenerProxy(obj);
        }

        @Override
        public IBinder asBinder() {
            return this;
        }

        /**
         * FIRST_CALL_TRANSACTION is the first code free for application methods; the peer must map
         * this same code to this call.
         */
        static final int TRANSACTION_onLocationCompelete = FIRST_CALL_TRANSACTION;

        @Override
        public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            switch (code) {
                case INTERFACE_TRANSACTION: {
                    reply.writeString(DESCRIPTOR);
                    return true;
                }
                case TRANSACTION_onLocationCompelete: {
                    // A parcel that lacks this interface's token is rejected before its int
                    // argument is read.
                    data.enforceInterface(DESCRIPTOR);
                    int _arg0 = data.readInt();
                    int _res = onLocationCompelete(_arg0);
                    reply.writeNoException();
                    // The no-exception marker must precede the result, because the proxy calls
                    // readException first and only then readInt.
                    reply.writeInt(_res);
                    return true;
                }
            }
            return super.onTransact(code, data, reply, flags);
        }

        private static class WeatherLocationListenerProxy implements IExternalWeatherLocationListener {
            private IBinder remoteBinder;

            WeatherLocationListenerProxy(IBinder obj) {
                remoteBinder = obj;
            }

            @Override
            public IBinder asBinder() {
                return remoteBinder;
            }

            @Override
            public int onLocationCompelete(int availableTimes) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                int _res;
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeInt(availableTimes);
                    remoteBinder.transact(TRANSACTION_onLocationCompelete, _data, _reply, 0);
                    _reply.readException();
                    // If transact or readException throws, _res is never returned: the exception
                    // propagates after finally has recycled both parcels.
                    _res = _reply.readInt();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
                return _res;
            }
        }
    }
}
