/*
 * Runs a backup agent whose work is done by another service reached over AIDL. onCreate builds a
 * BackupAgent whose lifecycle calls bind to the component named by getBackupAgentInfo(), wait for
 * the connection, and forward to the remote IBackupAgentService. When there is no connection or a
 * RemoteException occurs, these calls return -1 or false. The connection callback copies the
 * agent's target directory and parameters to the remote side before waking the waiting thread, so
 * the remote agent works with the same values. Incoming binds are served by MyBinder, which
 * forwards lifecycle calls to this service's own methods and stores the target directory and
 * parameters pushed in by a caller.
 */
package com.coloros.backup.sdk.backup;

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
 * 多进程备份service
 */
public abstract class BackupAgentIPCService extends Service implements IBackupAgent, IBackupAgentFactory {
    private final static String TAG = "BackupAgentIPCService";

    protected Context mContext;
    /**
     * Monitor that bindService waits on and onServiceConnected notifies; it guards no data of its
     * own.
     */
    private Object mLock = new Object();
    /**
     * Set only after onServiceConnected has pushed the target dir and params, and cleared on
     * disconnect; volatile because the loop in bindService reads it outside mLock.
     */
    private volatile boolean mIsAidlServiceConnected;
    /**
     * Remote proxy: null until connected and again after a disconnect, which is why every
     * forwarding call checks it before use.
     */
    private IBackupAgentService mService;
    private ServiceConnection mConn = new ServiceConnection() {
        public void onServiceConnected(ComponentName className, IBinder service) {
            Log.d(TAG, "onServiceConnected" + className);
            // asInterface returns a proxy for a remote binder, or the local stub itself when the
            // bound service lives in this process.
            mService = IBackupAgentService.Stub.asInterface(service);
            try {
                // Pushes this side's target directory and parameters before the connected flag is
                // set, so a thread woken from bindService finds the remote agent already
                // configured. A RemoteException here is swallowed and the flag is still set.
                mService.setTargetDirInfo(mBackupAgent.getTargetDirInfo());
                mService.setParams(mBackupAgent.getParams());
            } catch (RemoteException e) {
                // ignored
            }

            // Sets the flag under the lock and wakes every thread parked in bindService's timed
            // wait.
            synchronized (mLock) {
                mIsAidlServiceConnected = true;
                mLock.notifyAll();
            }
        }

        public void onServiceDisconnected(ComponentName className) {
            Log.d(TAG, "onServiceDisconnected" + className);
            // Clearing both makes the next checkService call bind again instead of calling a dead
            // proxy.
            mIsAidlServiceConnected = false;
            mService = null;
        }
    };
    private BackupAgent mBackupAgent;
    /**
     * Number of 3000 ms waits in bindService, so a bind that never connects returns after about 9
     * seconds.
     */
    private static final int RETRY_TIMES = 3;
    private MyBinder mBinder;

    @Override
    public IBinder onBind(Intent intent) {
        // Created once and reused for every later bind; it wraps this service, so remote calls
        // reach the subclass's implementations.
        if (mBinder == null) {
            mBinder = new MyBinder(this);
        }
        // ipc method
        return mBinder;
    }

    /**
     * 创建备份智能体
     */
    @Override
    public void onCreate() {
        super.onCreate();
        // isCancel reads mBackupAgent without a null check, and MyBinder's setters drop values
        // while it is null, so the agent must exist before either is used.
        createBackupAgent(this);
    }


    protected void setCancel(boolean isCancel) {

    }


    /**
     * 判断是否结束
     *
     * @return bln of is cancel
     */
    protected boolean isCancel() {
        return mBackupAgent.isCancel();
    }


    /**
     * 默认不支持恢复
     *
     * @return -1
     */
    @Override
    public int onRestoreAndIncProgress() {
        // Only reached through MyBinder or a subclass; the agent's own onRestoreAndIncProgress
        // asks the remote service instead of calling this.
        return -1;
    }

    /**
     * @param context context
     */
    @Override
    public BackupAgent createBackupAgent(Context context) {
        mContext = context;
        // Every override here except getBackupAgentInfo forwards across the connection;
        // getBackupAgentInfo stays local because bindService needs it to find the component to
        // bind.
        mBackupAgent = new BackupAgent(context) {
            /**
             * 备份智能体初始化调用
             * 设备->小机   1、判断小机端APP是否已安装，安装了才外部存储，没有则不处理<p>
             * 小机->设备   1、检查手机空间大小<p>
             * 设备<->设备 <p>
             * @return 结果，true or false
             */
            @Override
            public boolean onInit() {
                // onInit always calls bindService, even when already connected; the other calls
                // bind only through checkService when the flag is clear.
                bindService();
                boolean result = false;
                try {
                    // If the wait in bindService timed out, mService is still null and false is
                    // returned.
                    if (mService != null) {
                        result = mService.onInit();
                    }
                } catch (RemoteException e) {
                    // ignored
                }
                return result;
            }

            /**
             * 调用sdk的备份方法
             * @return 正常<p>
             * 1、本地备份,返回输出文件的大小<p>
             * 2、导出到本地,返回输出文件的大小<p>
             * 3、分享到设备,返回数量<p>
             * 异常:<p>
             *-1 备份失败<p>
             *-2 备份导出失败<p>
             *-3 打包失败<p>
             *-4 导出打包文件失败<p>
             *-5 控制流维护失败<p>
             *-9 取消
             */
            @Override
            public int onBackupAndIncProgress() {
                // Rebinds if the connection was lost; result stays -1 when no proxy is available
                // or the remote call throws.
                checkService();
                int result = -1;
                try {
                    if (mService != null) {
                        result = mService.onBackupAndIncProgress();
                    }
                } catch (RemoteException e) {
                    // ignored
                }
                return result;
            }

            /**
             * 调用sdk的恢复方法
             * @return 0 成功，-1 失败，<p>
             * -2 恢复导入失败，-3解包失败，-4 文件流维护失败，-5 文件拷贝失败,<p>
             * 本地恢复:返回输入文件总大小<p>
             * 分享恢复:导入恢复数据成功，返回整数化的总进度<p>
             * 设备<->设备 :返回数量<p>
             * -9 取消
             */
            @Override
            public int onRestoreAndIncProgress() {
                checkService();
                int result = -1;
                try {
                    if (mService != null) {
                        result = mService.onRestoreAndIncProgress();
                    }
                } catch (RemoteException e) {
                    // ignored
                }
                return result;
            }

            /**
             * 获取backupAgent信息
             * @return {@link BackupAgentInfo}
             */
            @Override
            public BackupAgentInfo getBackupAgentInfo() {
                return BackupAgentIPCService.this.getBackupAgentInfo();
            }

            /**
             * 获取最大个数
             *
             * @return 最大个数
             */
            @Override
            public int getMaxCount() {
                // -1 here means no connection or a failed remote call, not a count.
                checkService();
                int result = -1;
                try {
                    if (mService != null) {
                        result = mService.getMaxCount();
                    }
                } catch (RemoteException e) {
                    // ignored
                }
                return result;
            }

            /**
             * 平台开始备份时的初始化调用
             * 设备->小机  1、打开所有备份应用的数据库<p>
             * 小机->设备   1、删除所有临时的恢复数据库<p>
             * 设备<->设备
             * @return 结果，true or false
             */
            @Override
            public boolean onStart() {
                // false is returned both when the remote side reports failure and when no
                // connection could be made.
                checkService();
                boolean result = false;
                try {
                    if (mService != null) {
                        result = mService.onStart();
                    }
                } catch (RemoteException e) {
                    // ignored
                }
                return result;
            }

            /**
             * 平台结束备份时调用
             * 设备->小机  1、关闭所有备份应用的数据库<p>
             * 小机->设备   1、打开所有备份应用的临时数据库<p>
             * 设备<->设备
             * @return 结果，true or false
             */
            @Override
            public boolean onEnd() {
                checkService();
                boolean result = false;
                try {
                    if (mService != null) {
                        result = mService.onEnd();
                    }
                } catch (RemoteException e) {
                    // ignored
                }
                return result;
            }
        };
        return mBackupAgent;
    }

    protected void onCancel() {

    }

    protected TargetDirInfo getTargetDirInfo() {
        // Returns null with an error log when called before onCreate has created the agent.
        if (mBackupAgent == null) {
            MyLogger.logE(TAG, "getTargetDirInfo, mBackupAgent == null");
            return null;
        }
        return mBackupAgent.getTargetDirInfo();
    }

    protected List<String> getAgentParams() {
        // Same guard as getTargetDirInfo: null plus an error log when the agent does not exist
        // yet.
        if (mBackupAgent == null) {
            MyLogger.logE(TAG, "getParams, mBackupAgent == null");
            return null;
        }
        return mBackupAgent.getParams();
    }

    /**
     * check service
     */
    private void checkService() {
        // Binds only when not connected; a bind that times out leaves the flag false, so the next
        // call waits again.
        if (!mIsAidlServiceConnected) {
            bindService();
        }
    }

    /**
     * 绑定service，并等待连接
     *
     * @return 始终为false
     */
    private boolean bindService() {
        // Any exception, including InterruptedException from the wait or a failure inside
        // getBackupAgentInfo, is logged and swallowed; callers see failure only as mService being
        // null.
        try {
            Intent intent = new Intent();
            String packageName = getBackupAgentInfo().packageName;
            String className = getBackupAgentInfo().className;
            Log.e(TAG, "bindService: " + packageName + ", " + className);
            intent.setComponent(new ComponentName(packageName, className));
            // BIND_AUTO_CREATE starts the target service if needed; the connection result arrives
            // asynchronously through mConn.
            mContext.bindService(intent, mConn, Context.BIND_AUTO_CREATE);

            int retryTimes = 0;
            // Example: if no connection arrives, the loop waits 3000 ms three times and exits with
            // retryTimes = 3; if notifyAll fires after 1 s, the flag check ends the loop after one
            // pass.
            while (retryTimes < RETRY_TIMES && !mIsAidlServiceConnected) {
                synchronized (mLock) {
                    mLock.wait(3000);
                    retryTimes++;
                }
            }
        } catch (Exception e) {
            Log.e(TAG, "bindService failed" + e);
        }
        return false;
    }

    /**
     * 解绑service
     */
    private void unbindService() {
        try {
            // Exceptions such as unbinding a connection that was never registered are logged
            // rather than thrown.
            mContext.unbindService(mConn);
        } catch (Exception e) {
            Log.e(TAG, "unbindService failed" + e);
        }
    }

    /**
     * 获取backupAgent信息
     * @return {@link BackupAgentInfo}
     */
    @Override
    public abstract BackupAgentInfo getBackupAgentInfo();

    /**
     * 获取最大个数，文件大小或者App个数
     * @return 最大个数
     */
    @Override
    public abstract int getMaxCount();

    /**
     * 调用sdk的备份方法
     *
     *           3、分享到设备,返回成功到数量<p>
     *           异常:<p>
     *          -1 备份失败<p>
     *          -2 备份导出失败<p>
     *          -3 打包失败<p>
     *          -4 导出打包文件失败<p>
     *          -5 控制流维护失败<p>
     *          -9 取消
     */
    @Override
    public abstract int onBackupAndIncProgress();

    /**
     * 备份智能体初始化调用
     * 设备->小机   1、判断小机端APP是否已安装，安装了才外部存储，没有则不处理<p>
     *             小机->设备   1、检查手机空间大小<p>
     *             设备<->设备 <p>
     * @return 结果，true or false
     */
    @Override
    public abstract boolean onInit();

    /**
     * Binder handed to clients: the lifecycle calls forward to mIBackup, while the two setters
     * write into this service's agent, so values pushed by a connecting side show up in
     * getTargetDirInfo and getAgentParams.
     */
    protected class MyBinder extends IBackupAgentService.Stub implements IBackupAgent {
        IBackupAgent mIBackup;

        /**
         * No-argument form targets the enclosing service; onBind passes the same object through
         * the other constructor.
         */
        public MyBinder() {
            mIBackup = BackupAgentIPCService.this;
        }

        public MyBinder(IBackupAgent iBackupAgent) {
            mIBackup = iBackupAgent;
        }

        @Override
        public boolean onInit() {
            return mIBackup.onInit();
        }

        @Override
        public int onBackupAndIncProgress() {
            return mIBackup.onBackupAndIncProgress();
        }

        @Override
        public int onRestoreAndIncProgress() {
            return mIBackup.onRestoreAndIncProgress();
        }

        @Override
        public BackupAgentInfo getBackupAgentInfo() {
            return mIBackup.getBackupAgentInfo();
        }

        @Override
        public int getMaxCount() {
            return mIBackup.getMaxCount();
        }

        @Override
        public boolean onStart() {
            return mIBackup.onStart();
        }

        @Override
        public boolean onEnd() {
            return mIBackup.onEnd();
        }

        @Override
        public void setTargetDirInfo(TargetDirInfo targetDirInfo) {
            // Dropped silently if the agent has not been created yet; setParams below follows the
            // same rule.
            if (mBackupAgent != null) {
                mBackupAgent.setTargetDirInfo(targetDirInfo);
            }
        }

        @Override
        public void setParams(List<String> params) {
            if (mBackupAgent != null) {
                mBackupAgent.setParams(params);
            }
        }
    }
}
