/*
 * Exposes the update service to clients in other processes. A client registers a listener for
 * results, asks for updates of one city or all cities, fetches hot cities or an online search
 * through an ICityActionListener, reports a located Address and gets an int array back, and
 * toggles the location city. On the service side Stub.onTransact decodes each transaction and
 * calls the matching method. In the Proxy, start opens a Parcel with the interface token, each
 * method appends its arguments, and call transacts and returns the reply, which the method must
 * recycle. Every call waits for the reply, because its flags are 0.
 */
package com.coloros.weather.app.aidl;

import android.location.Address;
import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

import com.coloros.aidl.ICityActionListener;

/**
 * Binder of the weather update service (action com.oppo.weather.action.update_weather).
 */
public interface IWeatherAppService extends IInterface {

    void registListener(IUpdateWeatherListener listener) throws RemoteException;

    void unregistListener() throws RemoteException;

    void updateCityWeatherById(long cityId, boolean isAppForeground) throws RemoteException;

    void updateAllCitiesWeather(boolean isAppForeground) throws RemoteException;

    void updateHotCity(String country, String locale, ICityActionListener listener) throws RemoteException;

    void searchCityOnline(String city, String locale, ICityActionListener listener) throws RemoteException;

    int[] updateLocation(Address address) throws RemoteException;

    void updateIfShowLocaleCity(boolean flag) throws RemoteException;

    public static abstract class Stub extends Binder implements IWeatherAppService {
        private static final String DESCRIPTOR = "com.coloros.weather.app.aidl.IWeatherAppService";

        /**
         * Codes follow declaration order from FIRST_CALL_TRANSACTION, so inserting or reordering a
         * method shifts every later code and puts clients and service out of step.
         */
        static final int TRANSACTION_registListener = IBinder.FIRST_CALL_TRANSACTION;
        static final int TRANSACTION_unregistListener = IBinder.FIRST_CALL_TRANSACTION + 1;
        static final int TRANSACTION_updateCityWeatherById = IBinder.FIRST_CALL_TRANSACTION + 2;
        static final int TRANSACTION_updateAllCitiesWeather = IBinder.FIRST_CALL_TRANSACTION + 3;
        static final int TRANSACTION_updateHotCity = IBinder.FIRST_CALL_TRANSACTION + 4;
        static final int TRANSACTION_searchCityOnline = IBinder.FIRST_CALL_TRANSACTION + 5;
        static final int TRANSACTION_updateLocation = IBinder.FIRST_CALL_TRANSACTION + 6;
        static final int TRANSACTION_updateIfShowLocaleCity = IBinder.FIRST_CALL_TRANSACTION + 7;

        public Stub() {
            attachInterface(this, DESCRIPTOR);
        }

        public static IWeatherAppService asInterface(IBinder obj) {
            if (obj == null) {
                return null;
            }
            IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
            // A binder from the same process is used directly, so its methods run without
            // marshalling.
            if (iin != null && iin instanceof IWeatherAppService) {
                return (IWeatherAppService) iin;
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
                case TRANSACTION_registListener:
                    data.enforceInterface(DESCRIPTOR);
                    // The listener arrives as a raw binder and is wrapped by
                    // IUpdateWeatherListener.Stub.asInterface, so a null binder gives the service
                    // a null listener.
                    registListener(IUpdateWeatherListener.Stub.asInterface(data.readStrongBinder()));
                    reply.writeNoException();
                    return true;
                case TRANSACTION_unregistListener:
                    data.enforceInterface(DESCRIPTOR);
                    unregistListener();
                    reply.writeNoException();
                    return true;
                case TRANSACTION_updateCityWeatherById:
                    data.enforceInterface(DESCRIPTOR);
                    updateCityWeatherById(data.readLong(), data.readInt() != 0);
                    reply.writeNoException();
                    return true;
                case TRANSACTION_updateAllCitiesWeather:
                    data.enforceInterface(DESCRIPTOR);
                    updateAllCitiesWeather(data.readInt() != 0);
                    reply.writeNoException();
                    return true;
                case TRANSACTION_updateHotCity:
                    data.enforceInterface(DESCRIPTOR);
                    // Both strings are read before the callback binder, in the same order the
                    // Proxy writes country, locale and listener.
                    updateHotCity(data.readString(), data.readString(), ICityActionListener.Stub.asInterface(data.readStrongBinder()));
                    reply.writeNoException();
                    return true;
                case TRANSACTION_searchCityOnline:
                    data.enforceInterface(DESCRIPTOR);
                    searchCityOnline(data.readString(), data.readString(), ICityActionListener.Stub.asInterface(data.readStrongBinder()));
                    reply.writeNoException();
                    return true;
                case TRANSACTION_updateLocation: {
                    data.enforceInterface(DESCRIPTOR);
                    // A leading int tells whether an Address follows: 0 means null and nothing
                    // more is read, and any other value means the Address's parcelled fields come
                    // next.
                    Address address = data.readInt() != 0 ? Address.CREATOR.createFromParcel(data) : null;
                    int[] result = updateLocation(address);
                    reply.writeNoException();
                    // The array is written after the no-exception marker because the Proxy calls
                    // readException first and createIntArray second; a null result goes out as a
                    // null array.
                    reply.writeIntArray(result);
                    return true;
                }
                case TRANSACTION_updateIfShowLocaleCity:
                    data.enforceInterface(DESCRIPTOR);
                    updateIfShowLocaleCity(data.readInt() != 0);
                    reply.writeNoException();
                    return true;
            }
            return super.onTransact(code, data, reply, flags);
        }

        private static class Proxy implements IWeatherAppService {
            private IBinder remote;

            Proxy(IBinder remote) {
                this.remote = remote;
            }

            @Override
            public IBinder asBinder() {
                return remote;
            }

            /** Writes the interface token, lets the caller fill the arguments, and transacts. */
            private Parcel call(int code, Parcel data) throws RemoteException {
                // Takes ownership of data and always recycles it, and hands the reply to the
                // caller, who must recycle it; if the transaction fails or the remote side reports
                // an exception, the reply is recycled here before the exception is rethrown.
                Parcel reply = Parcel.obtain();
                try {
                    remote.transact(code, data, reply, 0);
                    reply.readException();
                } catch (RemoteException | RuntimeException e) {
                    reply.recycle();
                    throw e;
                } finally {
                    data.recycle();
                }
                return reply;
            }

            private Parcel start() {
                // Every proxy method must begin here, because the token written next is what
                // enforceInterface checks on the service side.
                Parcel data = Parcel.obtain();
                data.writeInterfaceToken(DESCRIPTOR);
                return data;
            }

            @Override
            public void registListener(IUpdateWeatherListener listener) throws RemoteException {
                Parcel data = start();
                // A null listener is sent as a null binder rather than skipped, so the service
                // still receives the call.
                data.writeStrongBinder(listener != null ? listener.asBinder() : null);
                call(TRANSACTION_registListener, data).recycle();
            }

            @Override
            public void unregistListener() throws RemoteException {
                // Only the token is sent; call recycles the data, and the empty reply it returns
                // is recycled at once.
                call(TRANSACTION_unregistListener, start()).recycle();
            }

            @Override
            public void updateCityWeatherById(long cityId, boolean isAppForeground) throws RemoteException {
                Parcel data = start();
                data.writeLong(cityId);
                data.writeInt(isAppForeground ? 1 : 0);
                call(TRANSACTION_updateCityWeatherById, data).recycle();
            }

            @Override
            public void updateAllCitiesWeather(boolean isAppForeground) throws RemoteException {
                Parcel data = start();
                data.writeInt(isAppForeground ? 1 : 0);
                call(TRANSACTION_updateAllCitiesWeather, data).recycle();
            }

            @Override
            public void updateHotCity(String country, String locale, ICityActionListener listener) throws RemoteException {
                Parcel data = start();
                data.writeString(country);
                data.writeString(locale);
                data.writeStrongBinder(listener != null ? listener.asBinder() : null);
                call(TRANSACTION_updateHotCity, data).recycle();
            }

            @Override
            public void searchCityOnline(String city, String locale, ICityActionListener listener) throws RemoteException {
                Parcel data = start();
                data.writeString(city);
                data.writeString(locale);
                data.writeStrongBinder(listener != null ? listener.asBinder() : null);
                call(TRANSACTION_searchCityOnline, data).recycle();
            }

            @Override
            public int[] updateLocation(Address address) throws RemoteException {
                Parcel data = start();
                // Mirrors the flag read in onTransact: 1 followed by the Address, or 0 alone for
                // null.
                if (address != null) {
                    data.writeInt(1);
                    address.writeToParcel(data, 0);
                } else {
                    data.writeInt(0);
                }
                Parcel reply = call(TRANSACTION_updateLocation, data);
                try {
                    // The exception header has already been consumed by call, and reading stays
                    // inside try so that the reply is recycled even if it fails. For example, a
                    // reply holding length 2 then 5 and 7 gives {5, 7}, and length -1 gives null.
                    return reply.createIntArray();
                } finally {
                    reply.recycle();
                }
            }

            @Override
            public void updateIfShowLocaleCity(boolean flag) throws RemoteException {
                Parcel data = start();
                // The boolean goes out as 1 or 0, and onTransact reads any nonzero value as true.
                data.writeInt(flag ? 1 : 0);
                call(TRANSACTION_updateIfShowLocaleCity, data).recycle();
            }
        }
    }
}
