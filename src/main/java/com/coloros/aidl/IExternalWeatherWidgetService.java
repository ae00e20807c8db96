/*
 * Declares the calls a client can make on a remote weather widget service and carries each call
 * across Binder in both directions. A caller gets an implementation from Stub.asInterface. In the
 * same process that is the service object itself; otherwise it is a Proxy2 that writes the
 * interface token and arguments into a Parcel, calls transact with a per-method code, then reads
 * an exception marker and the result. On the service side, Stub.onTransact reads the same values
 * in the same order, calls the method a concrete subclass supplies, and writes the reply. Both
 * sides depend only on the shared code constants and the field order in each Parcel, so they must
 * change together.
 */
package com.coloros.aidl;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.Parcelable;
import android.os.RemoteException;

/**
 * Every method declares RemoteException because, through Proxy2, a call can fail in the Binder
 * transport or rethrow an exception the service side recorded in the reply.
 */
public interface IExternalWeatherWidgetService extends IInterface {
    int getAttentCityCount(boolean containCurrLocationCity) throws RemoteException;

    long getCityIdByAttentCityId(long attentCityId) throws RemoteException;

    String getCurrentAttentCityName(long cityId) throws RemoteException;

    String getCurrentAttentCountryName(long cityId) throws RemoteException;

    String getCurrentAttentProvinceName(long cityId) throws RemoteException;

    long getCurrentCityId() throws RemoteException;

    long getAdjacentCityId(long cityId, boolean next) throws RemoteException;

    long getFirstAttentCityId() throws RemoteException;

    long getLocationCityId() throws RemoteException;

    float getTimeZoneOfAttendCity(long cityId) throws RemoteException;

    /**
     * Through Proxy2 this can return null, which happens when the service side reports no object
     * by writing a 0 presence flag.
     */
    AttentWeatherInfo getOneAttentCityWeatherInfoList(long cityId, float timeZone) throws RemoteException;

    String getWeatherTypeById(int typeId) throws RemoteException;

    boolean isLocationCity(long cityId) throws RemoteException;

    boolean isTempShowAsCelsius() throws RemoteException;

    /**
     * A null callback is allowed by the marshalling. Proxy2 writes a null binder, and the
     * receiving Stub turns it back into null through asInterface.
     */
    void listenPhoneState(IPhoneStateListener callback, int events) throws RemoteException;

    void registerLocationListener(IExternalWeatherLocationListener callback) throws RemoteException;

    void unRegisterLocationListener() throws RemoteException;

    void updateWeatherinfo(boolean needLocation) throws RemoteException;

    /**
     * Like getOneAttentCityWeatherInfoList, this returns null through Proxy2 when the reply's
     * presence flag is 0.
     */
    CityInfo getLocatedCity() throws RemoteException;

    /**
     * A service implements this interface by extending Stub and supplying every abstract method.
     * Binder delivers each incoming transaction to onTransact, which dispatches on the code.
     */
    abstract class Stub extends Binder implements IExternalWeatherWidgetService {
        /**
         * This is the interface name carried as the token in every call. The proxies, the
         * constructor and onTransact all repeat this same text as literals, and a token that does
         * not match makes enforceInterface throw before any argument is read.
         */
        private static final String DESCRIPTOR = "com.coloros.aidl.IExternalWeatherWidgetService";
        /**
         * These codes tie each Proxy2 method to its onTransact case. They cover 1 through 19, each
         * used once, and are numbered independently of declaration order. A peer built separately
         * must use the same numbers, or a call lands in the wrong case and its Parcel is misread.
         */
        static final int TRANSACTION_getAdjacentCityId = 11;
        static final int TRANSACTION_getAttentCityCount = 2;
        static final int TRANSACTION_getCityIdByAttentCityId = 9;
        static final int TRANSACTION_getCurrentAttentCityName = 3;
        static final int TRANSACTION_getCurrentAttentCountryName = 5;
        static final int TRANSACTION_getCurrentAttentProvinceName = 4;
        static final int TRANSACTION_getCurrentCityId = 8;
        static final int TRANSACTION_getFirstAttentCityId = 15;
        static final int TRANSACTION_getLocatedCity = 19;
        static final int TRANSACTION_getLocationCityId = 16;
        static final int TRANSACTION_getOneAttentCityWeatherInfoList = 10;
        static final int TRANSACTION_getTimeZoneOfAttendCity = 1;
        static final int TRANSACTION_getWeatherTypeById = 7;
        static final int TRANSACTION_isLocationCity = 6;
        static final int TRANSACTION_isTempShowAsCelsius = 18;
        static final int TRANSACTION_listenPhoneState = 17;
        static final int TRANSACTION_registerLocationListener = 13;
        static final int TRANSACTION_unRegisterLocationListener = 14;
        static final int TRANSACTION_updateWeatherinfo = 12;

        /**
         * Client-side forwarder whose only state is the remote binder. Each method runs one
         * synchronous transaction: flags 0 means the caller blocks until the service writes its
         * reply.
         */
        private static class Proxy2 implements IExternalWeatherWidgetService {
            private IBinder remote;

            Proxy2(IBinder remote) {
                this.remote = remote;
            }

            @Override
            public IBinder asBinder() {
                // Returning the wrapped binder rather than the proxy means that passing this
                // object into another Binder call sends the original remote reference.
                return this.remote;
            }

            @Override
            public float getTimeZoneOfAttendCity(long cityId) throws RemoteException {
                // The initial 0 is never what a caller sees on failure, because a transport or
                // remote error throws out of the method instead of returning.
                float result = 0.0f;
                // Parcels come from a pool through obtain. The finally block returns both with
                // recycle even when transact or readException throws; neither may be read after
                // that.
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    // The token is what the service's enforceInterface checks, so a Parcel built
                    // for another interface is rejected instead of being misparsed.
                    data.writeInterfaceToken("com.coloros.aidl.IExternalWeatherWidgetService");
                    data.writeLong(cityId);
                    remote.transact(TRANSACTION_getTimeZoneOfAttendCity, data, reply, 0);
                    // This must come before the result is read, because the service writes the
                    // exception marker ahead of the payload. If the marker reports an error, it is
                    // rethrown here and the float is never read.
                    reply.readException();
                    result = reply.readFloat();
                    return result;
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public int getAttentCityCount(boolean containCurrLocationCity) throws RemoteException {
                int i = 0;
                int result = 0;
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                // Parcel has no boolean write here, so the flag travels as an int. For example,
                // true is sent as 1, and onTransact turns any nonzero value back into true.
                if (containCurrLocationCity) {
                    i = 1;
                }
                try {
                    data.writeInterfaceToken("com.coloros.aidl.IExternalWeatherWidgetService");
                    data.writeInt(i);
                    remote.transact(TRANSACTION_getAttentCityCount, data, reply, 0);
                    reply.readException();
                    result = reply.readInt();
                    return result;
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public String getCurrentAttentCityName(long cityId) throws RemoteException {
                String result = null;
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken("com.coloros.aidl.IExternalWeatherWidgetService");
                    data.writeLong(cityId);
                    remote.transact(TRANSACTION_getCurrentAttentCityName, data, reply, 0);
                    reply.readException();
                    result = reply.readString();
                    return result;
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public String getCurrentAttentProvinceName(long cityId) throws RemoteException {
                String result = null;
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken("com.coloros.aidl.IExternalWeatherWidgetService");
                    data.writeLong(cityId);
                    remote.transact(TRANSACTION_getCurrentAttentProvinceName, data, reply, 0);
                    reply.readException();
                    result = reply.readString();
                    return result;
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public String getCurrentAttentCountryName(long cityId) throws RemoteException {
                String result = null;
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken("com.coloros.aidl.IExternalWeatherWidgetService");
                    data.writeLong(cityId);
                    remote.transact(TRANSACTION_getCurrentAttentCountryName, data, reply, 0);
                    reply.readException();
                    result = reply.readString();
                    return result;
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public boolean isLocationCity(long cityId) throws RemoteException {
                boolean result = false;
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken("com.coloros.aidl.IExternalWeatherWidgetService");
                    data.writeLong(cityId);
                    remote.transact(TRANSACTION_isLocationCity, data, reply, 0);
                    reply.readException();
                    // Any nonzero int counts as true, which matches the 1 or 0 that onTransact
                    // writes for isLocationCity.
                    if (reply.readInt() != 0) {
                        result = true;
                    }
                    return result;
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public String getWeatherTypeById(int typeId) throws RemoteException {
                String result = null;
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken("com.coloros.aidl.IExternalWeatherWidgetService");
                    data.writeInt(typeId);
                    remote.transact(TRANSACTION_getWeatherTypeById, data, reply, 0);
                    reply.readException();
                    result = reply.readString();
                    return result;
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public long getCurrentCityId() throws RemoteException {
                long result = 0;
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken("com.coloros.aidl.IExternalWeatherWidgetService");
                    // No arguments are written, so the request holds only the interface token.
                    remote.transact(TRANSACTION_getCurrentCityId, data, reply, 0);
                    reply.readException();
                    result = reply.readLong();
                    return result;
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public long getCityIdByAttentCityId(long attentCityId) throws RemoteException {
                long result = 0;
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken("com.coloros.aidl.IExternalWeatherWidgetService");
                    data.writeLong(attentCityId);
                    remote.transact(TRANSACTION_getCityIdByAttentCityId, data, reply, 0);
                    reply.readException();
                    result = reply.readLong();
                    return result;
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public AttentWeatherInfo getOneAttentCityWeatherInfoList(long cityId, float timeZone) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken("com.coloros.aidl.IExternalWeatherWidgetService");
                    data.writeLong(cityId);
                    // The long is written before the float. onTransact reads them in that same
                    // order, since Java evaluates the two read calls in its argument list left to
                    // right.
                    data.writeFloat(timeZone);
                    remote.transact(TRANSACTION_getOneAttentCityWeatherInfoList, data, reply, 0);
                    reply.readException();
                    // The leading int is a presence flag. 0 yields null; any other value means the
                    // rest of the reply holds an AttentWeatherInfo, which CREATOR rebuilds.
                    return reply.readInt() != 0 ? AttentWeatherInfo.CREATOR.createFromParcel(reply) : null;
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public long getAdjacentCityId(long cityId, boolean next) throws RemoteException {
                long result = 0;
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                int i = 0;
                if (next) {
                    i = 1;
                }
                try {
                    data.writeInterfaceToken("com.coloros.aidl.IExternalWeatherWidgetService");
                    data.writeLong(cityId);
                    // The direction flag follows cityId. For example, getAdjacentCityId(42, true)
                    // sends the long 42 and then the int 1, and the service side reads them back
                    // in that order.
                    data.writeInt(i);
                    remote.transact(TRANSACTION_getAdjacentCityId, data, reply, 0);
                    reply.readException();
                    result = reply.readLong();
                    return result;
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public void updateWeatherinfo(boolean needLocation) throws RemoteException {
                int i = 0;
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                if (needLocation) {
                    i = 1;
                }
                try {
                    data.writeInterfaceToken("com.coloros.aidl.IExternalWeatherWidgetService");
                    data.writeInt(i);
                    remote.transact(TRANSACTION_updateWeatherinfo, data, reply, 0);
                    // Void calls still wait for a reply and check it, so a failure on the service
                    // side reaches the caller as an exception rather than being lost.
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public void registerLocationListener(IExternalWeatherLocationListener callback) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken("com.coloros.aidl.IExternalWeatherWidgetService");
                    // Only the callback's binder is sent. For a local Stub callback, asBinder
                    // returns the stub itself, so the service receives a live reference that calls
                    // back into this process; a null callback becomes a null binder.
                    data.writeStrongBinder(callback != null ? callback.asBinder() : null);
                    remote.transact(TRANSACTION_registerLocationListener, data, reply, 0);
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public void unRegisterLocationListener() throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    // Only the interface token is sent, so this call carries no reference to which
                    // listener is meant.
                    data.writeInterfaceToken("com.coloros.aidl.IExternalWeatherWidgetService");
                    remote.transact(TRANSACTION_unRegisterLocationListener, data, reply, 0);
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }


            @Override
            public long getFirstAttentCityId() throws RemoteException {
                long result = 0;
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken("com.coloros.aidl.IExternalWeatherWidgetService");
                    remote.transact(TRANSACTION_getFirstAttentCityId, data, reply, 0);
                    reply.readException();
                    result = reply.readLong();
                    return result;
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public long getLocationCityId() throws RemoteException {
                long result = 0;
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken("com.coloros.aidl.IExternalWeatherWidgetService");
                    remote.transact(TRANSACTION_getLocationCityId, data, reply, 0);
                    reply.readException();
                    result = reply.readLong();
                    return result;
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }


            @Override
            public void listenPhoneState(IPhoneStateListener callback, int events) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken("com.coloros.aidl.IExternalWeatherWidgetService");
                    // The binder goes first and the events int second. onTransact for
                    // listenPhoneState reads them in the same order through its left-to-right
                    // argument list.
                    data.writeStrongBinder(callback != null ? callback.asBinder() : null);
                    data.writeInt(events);
                    remote.transact(TRANSACTION_listenPhoneState, data, reply, 0);
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public boolean isTempShowAsCelsius() throws RemoteException {
                boolean result = false;
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken("com.coloros.aidl.IExternalWeatherWidgetService");
                    remote.transact(TRANSACTION_isTempShowAsCelsius, data, reply, 0);
                    reply.readException();
                    if (reply.readInt() != 0) {
                        result = true;
                    }
                    return result;
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public CityInfo getLocatedCity() throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken("com.coloros.aidl.IExternalWeatherWidgetService");
                    remote.transact(TRANSACTION_getLocatedCity, data, reply, 0);
                    reply.readException();
                    // This uses the same presence-flag convention as
                    // getOneAttentCityWeatherInfoList: 0 becomes null, and otherwise
                    // CityInfo.CREATOR reads the object from the reply.
                    return reply.readInt() != 0 ? CityInfo.CREATOR.createFromParcel(reply) : null;
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }
        }

        public Stub() {
            // Registering this object under the descriptor lets queryLocalInterface on it return
            // the object itself, so asInterface in the same process skips Proxy2 and calls the
            // methods directly.
            attachInterface(this, "com.coloros.aidl.IExternalWeatherWidgetService");
        }

        /**
         * A null binder gives null. A binder whose local interface is an
         * IExternalWeatherWidgetService is cast and used directly. Any other binder gets a new
         * Proxy2, created on each call.
         */
        public static IExternalWeatherWidgetService asInterface(IBinder obj) {
            if (obj == null) {
                return null;
            }
            IInterface iin = obj.queryLocalInterface("com.coloros.aidl.IExternalWeatherWidgetService");
            if (iin == null || !(iin instanceof IExternalWeatherWidgetService)) {
                return new Proxy2(obj);
            }
            return (IExternalWeatherWidgetService) iin;
        }

        @Override
        public IBinder asBinder() {
            // The stub is its own binder, so handing it to another process exposes onTransact to
            // that process.
            return this;
        }

        @Override
        public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            // boolArg starts as true and is cleared only when the incoming int is 0. Each case that
            // reads a boolean relies on this, and since every case returns, the value never
            // carries over from one call to the next.
            boolean boolArg = true;
            // These locals are shared by the whole switch. cityId is reused both as the
            // adjacent-city argument and as its result, and later for the results of
            // getFirstAttentCityId and getLocationCityId.
            CityInfo _result;
            int celsiusFlag;
            long cityId;
            switch (code) {
                case TRANSACTION_getTimeZoneOfAttendCity /*1*/:
                    // enforceInterface consumes the token that the proxy wrote first. This must
                    // happen before any argument is read, or the reads would start at the wrong
                    // position.
                    data.enforceInterface("com.coloros.aidl.IExternalWeatherWidgetService");
                    float timeZone = getTimeZoneOfAttendCity(data.readLong());
                    // The no-exception marker goes ahead of the result because the proxy calls
                    // readException before reading the payload.
                    reply.writeNoException();
                    reply.writeFloat(timeZone);
                    return true;
                case TRANSACTION_getAttentCityCount /*2*/:
                    data.enforceInterface("com.coloros.aidl.IExternalWeatherWidgetService");
                    // For example, an incoming 0 clears boolArg, so getAttentCityCount(false)
                    // runs; an incoming 1, or any other nonzero value, leaves it true.
                    if (data.readInt() == 0) {
                        boolArg = false;
                    }
                    int cityCount = getAttentCityCount(boolArg);
                    reply.writeNoException();
                    reply.writeInt(cityCount);
                    return true;
                case TRANSACTION_getCurrentAttentCityName /*3*/:
                    data.enforceInterface("com.coloros.aidl.IExternalWeatherWidgetService");
                    String cityName = getCurrentAttentCityName(data.readLong());
                    reply.writeNoException();
                    reply.writeString(cityName);
                    return true;
                case TRANSACTION_getCurrentAttentProvinceName /*4*/:
                    data.enforceInterface("com.coloros.aidl.IExternalWeatherWidgetService");
                    String provinceName = getCurrentAttentProvinceName(data.readLong());
                    reply.writeNoException();
                    reply.writeString(provinceName);
                    return true;
                case TRANSACTION_getCurrentAttentCountryName /*5*/:
                    data.enforceInterface("com.coloros.aidl.IExternalWeatherWidgetService");
                    String countryName = getCurrentAttentCountryName(data.readLong());
                    reply.writeNoException();
                    reply.writeString(countryName);
                    return true;
                case TRANSACTION_isLocationCity /*6*/:
                    data.enforceInterface("com.coloros.aidl.IExternalWeatherWidgetService");
                    boolean isLocation = isLocationCity(data.readLong());
                    reply.writeNoException();
                    // The boolean is written as 1 or 0, which the proxy's nonzero check turns back
                    // into true or false.
                    reply.writeInt(isLocation ? 1 : 0);
                    return true;
                case TRANSACTION_getWeatherTypeById /*7*/:
                    data.enforceInterface("com.coloros.aidl.IExternalWeatherWidgetService");
                    String weatherType = getWeatherTypeById(data.readInt());
                    reply.writeNoException();
                    reply.writeString(weatherType);
                    return true;
                case TRANSACTION_getCurrentCityId /*8*/:
                    data.enforceInterface("com.coloros.aidl.IExternalWeatherWidgetService");
                    long currentCityId = getCurrentCityId();
                    reply.writeNoException();
                    reply.writeLong(currentCityId);
                    return true;
                case TRANSACTION_getCityIdByAttentCityId /*9*/:
                    data.enforceInterface("com.coloros.aidl.IExternalWeatherWidgetService");
                    long mappedCityId = getCityIdByAttentCityId(data.readLong());
                    reply.writeNoException();
                    reply.writeLong(mappedCityId);
                    return true;
                case TRANSACTION_getOneAttentCityWeatherInfoList /*10*/:
                    data.enforceInterface("com.coloros.aidl.IExternalWeatherWidgetService");
                    // Java evaluates readLong before readFloat, matching the proxy's write order
                    // of cityId and then timeZone.
                    AttentWeatherInfo weatherInfo = getOneAttentCityWeatherInfoList(data.readLong(), data.readFloat());
                    reply.writeNoException();
                    // A null result is written as a lone 0. Otherwise a 1 precedes the object's
                    // fields, so the proxy knows whether to call CREATOR.
                    if (weatherInfo != null) {
                        reply.writeInt(1);
                        // PARCELABLE_WRITE_RETURN_VALUE marks the object as a return value being
                        // written back to the caller.
                        weatherInfo.writeToParcel(reply, Parcelable.PARCELABLE_WRITE_RETURN_VALUE);
                    } else {
                        reply.writeInt(0);
                    }
                    return true;
                // The arguments are read in the order the proxy writes them: the long cityId
                // first, then the int form of next. Swapping these reads would misparse the call.
                case TRANSACTION_getAdjacentCityId:
                    data.enforceInterface("com.coloros.aidl.IExternalWeatherWidgetService");
                    cityId = data.readLong();
                    if (data.readInt() == 0) {
                        boolArg = false;
                    }
                    // The argument value in cityId is overwritten with the adjacent city's id,
                    // which is then sent back as the reply.
                    cityId = getAdjacentCityId(cityId, boolArg);
                    reply.writeNoException();
                    reply.writeLong(cityId);
                    return true;
                case TRANSACTION_updateWeatherinfo:
                    data.enforceInterface("com.coloros.aidl.IExternalWeatherWidgetService");
                    if (data.readInt() == 0) {
                        // As with the other boolean arguments, only an incoming 0 selects false
                        // here.
                        boolArg = false;
                    }
                    updateWeatherinfo(boolArg);
                    reply.writeNoException();
                    return true;
                case TRANSACTION_registerLocationListener:
                    data.enforceInterface("com.coloros.aidl.IExternalWeatherWidgetService");
                    // readStrongBinder returns the caller's callback binder, and asInterface wraps
                    // it. A null binder stays null, a binder from this process is used directly,
                    // and a remote one gets a proxy whose calls go back to the caller.
                    registerLocationListener(com.coloros.aidl.IExternalWeatherLocationListener.Stub.asInterface(data.readStrongBinder()));
                    reply.writeNoException();
                    return true;
                case TRANSACTION_unRegisterLocationListener:
                    data.enforceInterface("com.coloros.aidl.IExternalWeatherWidgetService");
                    // This case reads no arguments and writes only the no-exception marker,
                    // matching the proxy, which sends just the token.
                    unRegisterLocationListener();
                    reply.writeNoException();
                    return true;
                case TRANSACTION_getFirstAttentCityId:
                    data.enforceInterface("com.coloros.aidl.IExternalWeatherWidgetService");
                    cityId = getFirstAttentCityId();
                    reply.writeNoException();
                    reply.writeLong(cityId);
                    return true;
                case TRANSACTION_getLocationCityId:
                    data.enforceInterface("com.coloros.aidl.IExternalWeatherWidgetService");
                    cityId = getLocationCityId();
                    reply.writeNoException();
                    reply.writeLong(cityId);
                    return true;
                case TRANSACTION_listenPhoneState:
                    data.enforceInterface("com.coloros.aidl.IExternalWeatherWidgetService");
                    // The binder is read before the events int, matching the proxy's write order;
                    // Java evaluates the two arguments left to right.
                    listenPhoneState(com.coloros.aidl.IPhoneStateListener.Stub.asInterface(data.readStrongBinder()), data.readInt());
                    reply.writeNoException();
                    return true;
                case TRANSACTION_isTempShowAsCelsius:
                    data.enforceInterface("com.coloros.aidl.IExternalWeatherWidgetService");
                    boolean showAsCelsius = isTempShowAsCelsius();
                    reply.writeNoException();
                    // The flag is 1 for true and 0 for false, and the proxy reads any nonzero
                    // value as true.
                    if (showAsCelsius) {
                        celsiusFlag = 1;
                    } else {
                        celsiusFlag = 0;
                    }
                    reply.writeInt(celsiusFlag);
                    return true;
                case TRANSACTION_getLocatedCity:
                    data.enforceInterface("com.coloros.aidl.IExternalWeatherWidgetService");
                    _result = getLocatedCity();
                    reply.writeNoException();
                    // This uses the same presence flag as the AttentWeatherInfo case: 1 followed
                    // by the CityInfo fields, or a lone 0 for null.
                    if (_result != null) {
                        reply.writeInt(1);
                        _result.writeToParcel(reply, Parcelable.PARCELABLE_WRITE_RETURN_VALUE);
                    } else {
                        reply.writeInt(0);
                    }
                    return true;
                // INTERFACE_TRANSACTION (1598968902) is Binder's own code. It replies with the
                // descriptor so a peer can check which interface this binder implements, and
                // unlike the other cases it does no enforceInterface check.
                case INTERFACE_TRANSACTION:
                    reply.writeString("com.coloros.aidl.IExternalWeatherWidgetService");
                    return true;
                default:
                    // Any code not listed here, including ones a mismatched peer might send, goes
                    // to Binder's own handling.
                    return super.onTransact(code, data, reply, flags);
            }
        }
    }

}
