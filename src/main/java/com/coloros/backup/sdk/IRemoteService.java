/*
 * Carries the seven agent steps over Binder, without the setup calls of the multi-process variant.
 * Stub.asInterface gives the caller either the local service or a Proxy. Each Proxy method sends
 * the interface token and a code with no arguments, then reads back an int or a flagged
 * BackupAgentInfo. Stub.onTransact checks the token, calls the matching method and writes "no
 * exception" followed by the result. Codes 1 to 7 must mean the same thing on both sides, and
 * booleans travel as 1 or 0.
 */
package com.coloros.backup.sdk;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.Parcelable;
import android.os.RemoteException;

/**
 * Binder interface of a single-process backup or restore agent service: the agent steps of
 * IBackupAgent, called across processes.
 */
public interface IRemoteService extends IInterface {
    boolean onInit() throws RemoteException;

    int onBackupAndIncProgress() throws RemoteException;

    int onRestoreAndIncProgress() throws RemoteException;

    BackupAgentInfo getBackupAgentInfo() throws RemoteException;

    int getMaxCount() throws RemoteException;

    boolean onStart() throws RemoteException;

    boolean onEnd() throws RemoteException;

    /**
     * Base class the service implements. Attaching itself under DESCRIPTOR in the constructor lets
     * a same-process asInterface call return this object without any proxy.
     */
    abstract class Stub extends Binder implements IRemoteService {
        /**
         * Sent as the token by each proxy call and enforced by onTransact. It differs from the
         * multi-process interface's descriptor, so a binder of one interface is rejected by the
         * other.
         */
        private static final String DESCRIPTOR = "com.coloros.backup.sdk.IRemoteService";
        /**
         * Codes 1 to 7 form this interface's whole range. onTransact forwards anything else to
         * Binder.
         */
        static final int TRANSACTION_onInit = 1;
        static final int TRANSACTION_onBackupAndIncProgress = 2;
        static final int TRANSACTION_onRestoreAndIncProgress = 3;
        static final int TRANSACTION_getBackupAgentInfo = 4;
        static final int TRANSACTION_getMaxCount = 5;
        static final int TRANSACTION_onStart = 6;
        static final int TRANSACTION_onEnd = 7;

        /**
         * Client-side wrapper for a binder in another process. It stores only that binder.
         */
        private static class Proxy implements IRemoteService {
            private IBinder remote;

            Proxy(IBinder remote) {
                this.remote = remote;
            }

            @Override
            public IBinder asBinder() {
                return remote;
            }

            /**
             * Writes the token, transacts, and rethrows any exception the service reported before
             * the caller reads a value. The caller owns reply and recycles it after reading; only
             * data is recycled here.
             */
            private Parcel call(int code, Parcel reply) throws RemoteException {
                Parcel data = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    remote.transact(code, data, reply, 0);
                    reply.readException();
                    return reply;
                } finally {
                    data.recycle();
                }
            }

            /**
             * One round trip that yields an int. onInit, onStart and onEnd turn it into a boolean
             * by comparing with 0.
             */
            private int callInt(int code) throws RemoteException {
                Parcel reply = Parcel.obtain();
                try {
                    return call(code, reply).readInt();
                } finally {
                    reply.recycle();
                }
            }

            @Override
            public boolean onInit() throws RemoteException {
                return callInt(TRANSACTION_onInit) != 0;
            }

            @Override
            public int onBackupAndIncProgress() throws RemoteException {
                return callInt(TRANSACTION_onBackupAndIncProgress);
            }

            @Override
            public int onRestoreAndIncProgress() throws RemoteException {
                return callInt(TRANSACTION_onRestoreAndIncProgress);
            }

            @Override
            public BackupAgentInfo getBackupAgentInfo() throws RemoteException {
                Parcel reply = Parcel.obtain();
                try {
                    call(TRANSACTION_getBackupAgentInfo, reply);
                    // The flag comes first: 1 means a BackupAgentInfo follows, and 0 means the
                    // service returned null.
                    return reply.readInt() != 0 ? BackupAgentInfo.CREATOR.createFromParcel(reply) : null;
                } finally {
                    reply.recycle();
                }
            }

            @Override
            public int getMaxCount() throws RemoteException {
                return callInt(TRANSACTION_getMaxCount);
            }

            @Override
            public boolean onStart() throws RemoteException {
                return callInt(TRANSACTION_onStart) != 0;
            }

            @Override
            public boolean onEnd() throws RemoteException {
                return callInt(TRANSACTION_onEnd) != 0;
            }
        }

        public Stub() {
            attachInterface(this, DESCRIPTOR);
        }

        /**
         * Returns null for a null binder, the service itself for a local binder, else a proxy.
         */
        public static IRemoteService asInterface(IBinder obj) {
            if (obj == null) {
                return null;
            }
            IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
            // A local object that is not an IRemoteService is treated like a remote binder and
            // wrapped.
            if (iin == null || !(iin instanceof IRemoteService)) {
                return new Proxy(obj);
            }
            return (IRemoteService) iin;
        }

        @Override
        public IBinder asBinder() {
            return this;
        }

        @Override
        public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            // The descriptor query carries no token, so it is answered before enforceInterface
            // runs.
            if (code == INTERFACE_TRANSACTION) {
                reply.writeString(DESCRIPTOR);
                return true;
            }
            // Anything below 1 or above 7 is left to Binder.
            if (code < TRANSACTION_onInit || code > TRANSACTION_onEnd) {
                return super.onTransact(code, data, reply, flags);
            }
            // Throws on a token from another interface, so the service method is not called.
            data.enforceInterface(DESCRIPTOR);
            switch (code) {
                case TRANSACTION_onInit:
                    boolean init = onInit();
                    reply.writeNoException();
                    reply.writeInt(init ? 1 : 0);
                    break;
                case TRANSACTION_onBackupAndIncProgress:
                    int backup = onBackupAndIncProgress();
                    reply.writeNoException();
                    reply.writeInt(backup);
                    break;
                case TRANSACTION_onRestoreAndIncProgress:
                    int restore = onRestoreAndIncProgress();
                    reply.writeNoException();
                    reply.writeInt(restore);
                    break;
                case TRANSACTION_getBackupAgentInfo:
                    BackupAgentInfo info = getBackupAgentInfo();
                    reply.writeNoException();
                    if (info != null) {
                        reply.writeInt(1);
                        // A 1 flag precedes a present info and a 0 stands for null, which is the
                        // order the proxy reads in.
                        info.writeToParcel(reply, Parcelable.PARCELABLE_WRITE_RETURN_VALUE);
                    } else {
                        reply.writeInt(0);
                    }
                    break;
                case TRANSACTION_getMaxCount:
                    int max = getMaxCount();
                    reply.writeNoException();
                    reply.writeInt(max);
                    break;
                case TRANSACTION_onStart:
                    boolean start = onStart();
                    reply.writeNoException();
                    reply.writeInt(start ? 1 : 0);
                    break;
                // The range check leaves only code 7 for this branch, so it runs onEnd.
                default:
                    boolean end = onEnd();
                    reply.writeNoException();
                    reply.writeInt(end ? 1 : 0);
                    break;
            }
            return true;
        }
    }
}
