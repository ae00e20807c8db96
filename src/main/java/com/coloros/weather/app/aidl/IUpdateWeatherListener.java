/*
 * Carries the update service's two callbacks across processes as Binder transactions. A receiving
 * process subclasses Stub and implements both methods, and onTransact unpacks each incoming Parcel
 * and calls them. A sending process wraps the binder it holds with asInterface. Stub and Proxy
 * share DESCRIPTOR and the transaction codes, and they must write and read the arguments in the
 * same order, or the other side reads the wrong fields.
 */
package com.coloros.weather.app.aidl;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

/**
 * Binder callback of the weather update service: update results and new weather warnings.
 */
public interface IUpdateWeatherListener extends IInterface {

    void notifyUpdateWeatherDataObserver(long cityId, boolean isAll, int result) throws RemoteException;

    void notifyWarnWeather(boolean isNewWarn, String cityName, String warnText, long cityId, long zone) throws RemoteException;

    public static abstract class Stub extends Binder implements IUpdateWeatherListener {
        private static final String DESCRIPTOR = "com.coloros.weather.app.aidl.IUpdateWeatherListener";

        /**
         * Codes are numbered from FIRST_CALL_TRANSACTION in declaration order, and both sides must
         * use the same numbering.
         */
        static final int TRANSACTION_notifyUpdateWeatherDataObserver = IBinder.FIRST_CALL_TRANSACTION;

        static final int TRANSACTION_notifyWarnWeather = IBinder.FIRST_CALL_TRANSACTION + 1;

        public Stub() {
            // Registers this object under DESCRIPTOR so that queryLocalInterface in the same
            // process returns it directly.
            attachInterface(this, DESCRIPTOR);
        }

        public static IUpdateWeatherListener asInterface(IBinder obj) {
            if (obj == null) {
                return null;
            }
            IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
            // A local match is returned as is, so its calls run on the caller's thread with no
            // Parcel round trip; any other binder is wrapped in a Proxy.
            if (iin != null && iin instanceof IUpdateWeatherListener) {
                return (IUpdateWeatherListener) iin;
            }
            return new Proxy(obj);
        }

        @Override
        public IBinder asBinder() {
            return this;
        }

        @Override
        public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            switch (code) {
                case INTERFACE_TRANSACTION:
                    reply.writeString(DESCRIPTOR);
                    return true;
                case TRANSACTION_notifyUpdateWeatherDataObserver:
                    data.enforceInterface(DESCRIPTOR);
                    // Booleans travel as an int, where nonzero means true; arguments are read left
                    // to right, matching the order in which the Proxy writes cityId, isAll and
                    // result.
                    notifyUpdateWeatherDataObserver(data.readLong(), data.readInt() != 0, data.readInt());
                    reply.writeNoException();
                    return true;
                case TRANSACTION_notifyWarnWeather:
                    data.enforceInterface(DESCRIPTOR);
                    notifyWarnWeather(data.readInt() != 0, data.readString(), data.readString(), data.readLong(), data.readLong());
                    reply.writeNoException();
                    return true;
            }
            // Codes other than these are left to Binder's default handling.
            return super.onTransact(code, data, reply, flags);
        }

        private static class Proxy implements IUpdateWeatherListener {
            private IBinder remote;

            Proxy(IBinder remote) {
                this.remote = remote;
            }

            @Override
            public IBinder asBinder() {
                return remote;
            }

            @Override
            public void notifyUpdateWeatherDataObserver(long cityId, boolean isAll, int result) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    data.writeLong(cityId);
                    data.writeInt(isAll ? 1 : 0);
                    data.writeInt(result);
                    remote.transact(TRANSACTION_notifyUpdateWeatherDataObserver, data, reply, 0);
                    // Rethrows here any exception the receiving side reported in the reply; the
                    // finally block recycles both Parcels even when that happens.
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public void notifyWarnWeather(boolean isNewWarn, String cityName, String warnText, long cityId, long zone) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    data.writeInt(isNewWarn ? 1 : 0);
                    data.writeString(cityName);
                    data.writeString(warnText);
                    data.writeLong(cityId);
                    data.writeLong(zone);
                    remote.transact(TRANSACTION_notifyWarnWeather, data, reply, 0);
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }
        }
    }
}
