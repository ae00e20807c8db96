/*
 * Hosts a backup agent in the same process as the service. onCreate builds a BackupAgent whose
 * lifecycle calls forward straight to this service's methods, which subclasses implement. The
 * agent's cancel hooks also reach this service's setCancel and onCancel. Clients that bind receive
 * a MyBinder wrapping this service, so calls arriving over IPC reach the same methods. Protected
 * helpers let subclasses read the agent's target directory, progress listener and parameters and
 * report completed counts; each logs an error and does nothing when the agent is missing.
 */
package com.coloros.backup.sdk.backup;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;

import com.coloros.backup.sdk.BackupAgent;
import com.coloros.backup.sdk.BackupAgentInfo;
import com.coloros.backup.sdk.IBackupAgent;
import com.coloros.backup.sdk.IBackupAgentFactory;
import com.coloros.backup.sdk.IRemoteService;
import com.coloros.backup.sdk.OnProgressListener;
import com.coloros.backup.sdk.TargetDirInfo;
import com.coloros.backup.sdk.utils.MyLogger;

import java.util.List;

/**
 * 备份service
 */
public abstract class BackupAgentService extends Service implements IBackupAgent , IBackupAgentFactory {
    private final static String TAG = "BackupAgentService";

    protected Context mContext;
    private BackupAgent mBackupAgent;

    /**
     * A new binder is created for each bind, but each one wraps this service, so all of them reach
     * the same methods and agent.
     */
    @Override
    public IBinder onBind(Intent intent) {
        // ipc method
        return new MyBinder(this);
    }

    /**
     * 创建备份智能体
     */
    @Override
    public void onCreate() {
        super.onCreate();
        // isCancel and the protected helpers below depend on the agent created here.
        createBackupAgent(this);
    }


    protected void setCancel(boolean isCancel){

    }


    /**
     * 判断是否结束
     *
     * @return bln of is cancel
     */
    protected boolean isCancel() {
        // Reads the flag kept by the agent, which the agent's setCancel override updates through
        // super before calling this service's hook.
        return mBackupAgent.isCancel();
    }


    /**
     * 默认不支持恢复
     *
     * @return -1
     */
    @Override
    public int onRestoreAndIncProgress() {
        // Default for services without restore; this value reaches callers through both the agent
        // and the binder.
        return -1;
    }

    /**
     * @param context context
     */
    @Override
    public BackupAgent createBackupAgent(Context context) {
        mContext = context;
        // Forwards each lifecycle call to the outer service, so subclasses override the service
        // rather than the agent.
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
                return BackupAgentService.this.onInit();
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
                return BackupAgentService.this.onBackupAndIncProgress();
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
                return BackupAgentService.this.onRestoreAndIncProgress();
            }

            /**
             *  获取backupAgent信息
             * @return {@link BackupAgentInfo}
             */
            @Override
            public BackupAgentInfo getBackupAgentInfo() {
                return BackupAgentService.this.getBackupAgentInfo();
            }

            /**
             * 获取最大个数
             *
             * @return 最大个数
             */
            @Override
            public int getMaxCount() {
                return BackupAgentService.this.getMaxCount();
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
                return BackupAgentService.this.onStart();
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
                return BackupAgentService.this.onEnd();
            }

            @Override
            public void onCancel() {
                BackupAgentService.this.onCancel();
            }

            @Override
            public void setCancel(boolean isCancel) {
                // super stores the agent's own cancel flag, which isCancel reads; the service hook
                // runs afterwards, so it already sees the new value.
                super.setCancel(isCancel);
                BackupAgentService.this.setCancel(isCancel);
            }
        };
        return mBackupAgent;
    }

    /**
     * Empty hook invoked from the agent's onCancel; subclasses may override it.
     */
    protected void onCancel(){

    }

    protected TargetDirInfo getTargetDirInfo() {
        // Logs and returns null when called before onCreate has created the agent; the helpers
        // below use the same guard.
        if (mBackupAgent == null) {
            MyLogger.logE(TAG, "getTargetDirInfo, mBackupAgent == null");
            return null;
        }
        return mBackupAgent.getTargetDirInfo();
    }

    protected OnProgressListener getOnProgressListener() {
        if (mBackupAgent == null) {
            MyLogger.logE(TAG, "getOnProgressListener, mBackupAgent == null");
            return null;
        }
        // May be null even when the agent exists, depending on whether the agent has been given a
        // listener.
        return mBackupAgent.getProgressListener();
    }

    /**
     * Passes the count on to the agent; when the agent is missing, the count is dropped after an
     * error log.
     */
    protected void notifyCompletedCount(int count) {
        if (mBackupAgent == null) {
            MyLogger.logE(TAG, "setCompletedCount, mBackupAgent == null");
            return;
        }
        mBackupAgent.notifyCompletedCount(count);
    }

    protected List<String> getAgentParams() {
        if (mBackupAgent == null) {
            MyLogger.logE(TAG, "getParams, mBackupAgent == null");
            return null;
        }
        return mBackupAgent.getParams();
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
     * Binder exposed through IRemoteService; it forwards the same lifecycle calls to mIBackup and
     * offers no way to set the target directory or parameters, so those stay as the agent holds
     * them.
     */
    protected class MyBinder extends IRemoteService.Stub implements IBackupAgent{
        IBackupAgent mIBackup;

        /**
         * Defaults to the enclosing service; onBind passes the service explicitly through the
         * other constructor.
         */
        public MyBinder() {
            mIBackup = BackupAgentService.this;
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

    }
}
