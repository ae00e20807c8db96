/*
 * Runs a restore agent as an Android service that forwards its work over AIDL to a second service,
 * the one whose component is given by getBackupAgentInfo(). onCreate builds mBackupAgent, an
 * anonymous BackupAgent whose lifecycle calls go to the bound IBackupAgentService proxy in
 * mService. onInit on that agent binds first and blocks until onServiceConnected signals through
 * mLock or the retry budget runs out. Clients that bind to this service get a MyBinder instead,
 * whose setTargetDirInfo and setParams store values on mBackupAgent that are pushed to the remote
 * side when the connection is made.
 */
package com.coloros.backup.sdk.restore;

import android.app.Service;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.os.RemoteException;
import android.util.Log;

import com.coloros.backup.sdk.BackupAgent;
import com.coloros.backup.sdk.BackupAgentInfo;
import com.coloros.backup.sdk.IBackupAgent;
import com.coloros.backup.sdk.IBackupAgentFactory;
import com.coloros.backup.sdk.IBackupAgentService;
import com.coloros.backup.sdk.TargetDirInfo;
import com.coloros.backup.sdk.utils.MyLogger;

import java.util.List;

/**
 * Restore agent whose work is forwarded over AIDL to the service named by getBackupAgentInfo().
 */
public abstract class RestoreAgentIPCService extends Service implements IBackupAgent, IBackupAgentFactory {
    /**
     * Caps the waits in bindService at three waits of 3000 ms, about 9 s in total, ending early
     * once connected.
     */
    private static final int RETRY_TIMES = 3;
    private static final String TAG = "RestoreAgentIPCService";

    private BackupAgent mBackupAgent;
    protected Context mContext;
    private IBackupAgentService mService;
    /**
     * Monitor for the connect handshake: bindService waits on it and onServiceConnected notifies
     * on it.
     */
    private Object mLock = new Object();
    /**
     * Volatile because bindService reads it outside the lock in its loop test while the connection
     * callback writes it.
     */
    private volatile boolean mIsAidlServiceConnected;
    private MyBinder mBinder;

    /**
     * Binder handed to clients: lifecycle calls go to mIBackup, while setTargetDirInfo and
     * setParams write to the outer mBackupAgent, so those values reach the remote service on the
     * next connect.
     */
    protected class MyBinder extends IBackupAgentService.Stub
            implements IBackupAgent {

        IBackupAgent mIBackup;

        public MyBinder() {
            mIBackup = RestoreAgentIPCService.this;
        }

        public MyBinder(IBackupAgent impl) {
            mIBackup = impl;
        }

        public boolean onInit() {
            return mIBackup.onInit();
        }

        public int onBackupAndIncProgress() {
            return mIBackup.onBackupAndIncProgress();
        }

        public int onRestoreAndIncProgress() {
            return mIBackup.onRestoreAndIncProgress();
        }

        public BackupAgentInfo getBackupAgentInfo() {
            return mIBackup.getBackupAgentInfo();
        }

        public int getMaxCount() {
            return mIBackup.getMaxCount();
        }

        public boolean onStart() {
            return mIBackup.onStart();
        }

        public boolean onEnd() {
            return mIBackup.onEnd();
        }

        public void setTargetDirInfo(TargetDirInfo targetDirInfo) {
            // mBackupAgent exists only after onCreate; before that the values are dropped.
            if (mBackupAgent != null) {
                mBackupAgent.setTargetDirInfo(targetDirInfo);
            }
        }

        public void setParams(List<String> params) {
            if (mBackupAgent != null) {
                mBackupAgent.setParams(params);
            }
        }
    }

    @Override
    public IBinder onBind(Intent intent) {
        // One binder is built and reused, so every bind shares the same instance.
        if (mBinder==null) {
            mBinder = new MyBinder(this);
        }
        return mBinder;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Must run before anything that touches mBackupAgent, since that field is set only here.
        createBackupAgent(this);
    }

    protected void setCancel(boolean flag) {

    }

    protected boolean isCancel() {
        return mBackupAgent.isCancel();
    }

    @Override
    public int onBackupAndIncProgress() {
        // Reports -1 unless a subclass overrides it.
        return -1;
    }

    @Override
    public BackupAgent createBackupAgent(Context context) {
        mContext = context;
        // Every call except getBackupAgentInfo goes to mService; a null service or a
        // RemoteException gives -1 or false.
        mBackupAgent = new BackupAgent(context) {

            @Override
            public boolean onInit() {
                // Binding is deferred to init and blocks this thread for up to the retry budget.
                RestoreAgentIPCService.this.bindService();
                boolean ret = false;
                try {
                    // If the bind never completed, mService is null here and false is returned.
                    IBackupAgentService service = mService;
                    if (service != null) {
                        ret = service.onInit();
                    }
                } catch (RemoteException e) {
                }
                return ret;
            }

            @Override
            public int onBackupAndIncProgress() {
                int ret = -1;
                try {
                    if (mService != null) {
                        ret = mService.onBackupAndIncProgress();
                    }
                } catch (RemoteException e) {
                }
                return ret;
            }

            @Override
            public int onRestoreAndIncProgress() {
                int ret = -1;
                try {
                    if (mService != null) {
                        ret = mService.onRestoreAndIncProgress();
                    }
                } catch (RemoteException e) {
                }
                return ret;
            }

            @Override
            public BackupAgentInfo getBackupAgentInfo() {
                // Answered locally without IPC, so it works before binding; bindService itself
                // needs it to build the component.
                return RestoreAgentIPCService.this.getBackupAgentInfo();
            }

            @Override
            public int getMaxCount() {
                int ret = -1;
                try {
                    if (mService != null) {
                        ret = mService.getMaxCount();
                    }
                } catch (RemoteException e) {
                }
                return ret;
            }

            @Override
            public boolean onStart() {
                boolean ret = false;
                try {
                    if (mService != null) {
                        ret = mService.onStart();
                    }
                } catch (RemoteException e) {
                }
                return ret;
            }

            @Override
            public boolean onEnd() {
                boolean ret = false;
                try {
                    if (mService != null) {
                        ret = mService.onEnd();
                    }
                } catch (RemoteException e) {
                }
                return ret;
            }
        };
        return mBackupAgent;
    }

    protected void onCancel() {

    }

    /**
     * Returns the target dir info of the backup agent, or null if the agent has not been created.
     */
    protected TargetDirInfo getTargetDirInfo() {
        if (mBackupAgent == null) {
            MyLogger.logE(TAG, "getTargetDirInfo, mBackupAgent == null");
            return null;
        }
        return mBackupAgent.getTargetDirInfo();
    }

    protected List<String> getAgentParams() {
        if (mBackupAgent == null) {
            MyLogger.logE(TAG, "getParams, mBackupAgent == null");
            return null;
        }
        return mBackupAgent.getParams();
    }

    private void checkService() {
        if (!mIsAidlServiceConnected)
            bindService();
    }

    private boolean bindService() {

        try {
            Intent intent = new Intent();
            // Any exception here, such as from missing agent info, is caught below and only
            // logged.
            intent.setComponent(new ComponentName(getBackupAgentInfo().packageName, getBackupAgentInfo().className));
            mContext.bindService(intent, mConn, Context.BIND_AUTO_CREATE);
            //尝试3次后继续
            for (int i = 0; i < RETRY_TIMES&&!mIsAidlServiceConnected; i++) {
                // Each pass waits up to 3000 ms; notifyAll from onServiceConnected wakes it, and
                // the loop test then stops further passes.
                synchronized (mLock) {
                    mLock.wait(3 * 1000);
                }
            }
        } catch (Exception e) {
            Log.e(TAG, "bindService failed" + e);
        }
        return false;
    }

    private void unbindService() {
        try {
            mContext.unbindService(mConn);
        } catch (Exception e) {
            Log.e(TAG, "unbindService failed" + e);
        }
    }

    /**
     * The same callback object is used for both bind and unbind, as unbindService requires.
     */
    private ServiceConnection mConn = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            Log.d(TAG, "onServiceConnected" + name);
            mService = IBackupAgentService.Stub.asInterface(service);
            // Pass the local target dir info and params on to the remote service
            try {
                mService.setTargetDirInfo(mBackupAgent.getTargetDirInfo());
                mService.setParams(mBackupAgent.getParams());
            } catch (RemoteException e) {
            }
            // The flag is set and waiters woken only after the parameters are pushed, so a waiting
            // onInit sees a configured remote.
            synchronized (mLock) {
                mIsAidlServiceConnected = true;
                mLock.notifyAll();
            }
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            Log.d(TAG, "onServiceDisconnected" + name);
            // Clearing mService makes later forwarded calls return -1 or false instead of using a
            // dead binder.
            mIsAidlServiceConnected = false;
            mService = null;
        }
    };

    /**
     * The returned packageName and className name the remote service this class binds to.
     */
    @Override
    public abstract BackupAgentInfo getBackupAgentInfo();

    @Override
    public abstract int getMaxCount();

    @Override
    public abstract boolean onInit();

    @Override
    public abstract int onRestoreAndIncProgress();

}
