/*
 * Binder IPC contract for backing up and restoring weather data, each call taking a path and
 * returning a boolean. The Stub handles incoming transactions. It checks the interface token,
 * reads the path string and calls the implementation. It then writes a no-exception marker and the
 * result as int 1 or 0.
 */
package com.coloros.weather.backuprestore.plugin;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public interface IWeatherBRService extends IInterface
{
    boolean backupData(String backupPath);

    boolean restoreData(String restorePath);

    public static abstract class Stub extends Binder
            implements IWeatherBRService
    {
        /**
         * Callers must send these exact codes; any other code falls through to the default branch.
         */
        static final int TRANSACTION_backupData = 1;
        static final int TRANSACTION_restoreData = 2;

        public Stub()
        {
            // Registers this object under the descriptor, so an in-process queryLocalInterface
            // with the same string returns it directly.
            attachInterface(this, "com.coloros.weather.backuprestore.plugin.IWeatherBRService");
        }

        public IBinder asBinder()
        {
            return this;
        }

        public boolean onTransact(int code, Parcel data, Parcel reply, int flags)
                throws RemoteException
        {
            boolean result = true;
            switch (code){
                // Lets a caller ask which interface this binder implements; the reply carries only
                // the descriptor string.
                case INTERFACE_TRANSACTION:
                    reply.writeString("com.coloros.weather.backuprestore.plugin.IWeatherBRService");
                    break;
                case TRANSACTION_backupData:
                    // Rejects parcels whose leading interface token differs from the descriptor,
                    // before any argument is read.
                    data.enforceInterface("com.coloros.weather.backuprestore.plugin.IWeatherBRService");
                    String backupPath = data.readString();
                    boolean backedUp = backupData(backupPath);
                    // The no-exception marker must come before the result, because callers read
                    // the exception header first and then the int.
                    reply.writeNoException();
                    reply.writeInt((backedUp) ? 1 :0);
                    break;
                case TRANSACTION_restoreData:
                    data.enforceInterface("com.coloros.weather.backuprestore.plugin.IWeatherBRService");
                    String restorePath = data.readString();
                    boolean restored = restoreData(restorePath);
                    reply.writeNoException();
                    reply.writeInt((restored) ? 1 : 0);
                    break;
                default:
                    // Unknown codes are delegated to Binder, whose return value becomes the
                    // result.
                    result = super.onTransact(code, data, reply, flags);
                    break;
            }

            return result;
        }
    }
}
