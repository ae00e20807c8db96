/*
 * Runs a restore agent as an Android service whose calls all end up in the subclass's own
 * implementations. Remote clients reach them through the IRemoteService binder from onBind.
 * In-process callers reach them through the BackupAgent that onCreate builds via
 * createBackupAgent, which forwards each lifecycle call, plus onCancel, back to this service. The
 * protected helpers let a subclass read the target dir info, params and progress listener held by
 * that agent, and report progress through notifyCompletedCount.
 */
package com.coloros.backup.sdk.restore;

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
 * 目标恢复类<br>
 */
public abstract class RestoreAgentService extends Service implements IBackupAgent, IBackupAgentFactory {
    private static final String TAG = "RestoreAgentService";

    private BackupAgent mBackupAgent;
    protected Context mContext;

    /**
     * Each method forwards to mIBackup, which is this service when the no-argument constructor is
     * used.
     */
    protected class MyBinder extends IRemoteService.Stub implements IBackupAgent {
        IBackupAgent mIBackup;

        public MyBinder() {
            mIBackup = RestoreAgentService.this;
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
    }

    @Override
    public IBinder onBind(Intent intent) {
        // A new binder is built for each onBind call.
        return new MyBinder(this);
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Sets mBackupAgent; setCancel and isCancel dereference it without a check, so they rely
        // on this having run.
        createBackupAgent(this);
    }

    protected void setCancel(boolean flag) {
        // The cancel flag lives on the agent, so isCancel reads back what this sets.
        mBackupAgent.setCancel(flag);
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
        // Forwards every call to the outer service, so overrides of onStart, onEnd or onCancel in
        // a subclass take effect for agent callers.
        mBackupAgent = new BackupAgent(context) {
            @Override
            public boolean onInit() {
                return RestoreAgentService.this.onInit();
            }

            @Override
            public int onBackupAndIncProgress() {
                return RestoreAgentService.this.onBackupAndIncProgress();
            }

            @Override
            public int onRestoreAndIncProgress() {
                return RestoreAgentService.this.onRestoreAndIncProgress();
            }

            @Override
            public BackupAgentInfo getBackupAgentInfo() {
                return RestoreAgentService.this.getBackupAgentInfo();
            }

            @Override
            public int getMaxCount() {
                return RestoreAgentService.this.getMaxCount();
            }

            @Override
            public boolean onStart() {
                return RestoreAgentService.this.onStart();
            }

            @Override
            public boolean onEnd() {
                return RestoreAgentService.this.onEnd();
            }

            // Lands in the empty hook below unless the subclass overrides it.
            @Override
            public void onCancel() {
                RestoreAgentService.this.onCancel();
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

    /**
     * Returns the listener held by the agent, or null with a logged error if onCreate has not run.
     */
    protected OnProgressListener getOnProgressListener() {
        if (mBackupAgent == null) {
            MyLogger.logE(TAG, "getOnProgressListener, mBackupAgent == null");
            return null;
        }
        return mBackupAgent.getProgressListener();
    }

    /**
     * Passes the count to the agent, which reports it; without an agent the call is logged and
     * dropped.
     */
    protected void notifyCompletedCount(int completedCount) {
        if (mBackupAgent == null) {
            MyLogger.logE(TAG, "setCompletedCount, mBackupAgent == null");
            return;
        }
        mBackupAgent.notifyCompletedCount(completedCount);
    }

    /**
     * Same null guard as getTargetDirInfo, giving the params stored on the agent.
     */
    protected List<String> getAgentParams() {
        if (mBackupAgent == null) {
            MyLogger.logE(TAG, "getParams, mBackupAgent == null");
            return null;
        }
        return mBackupAgent.getParams();
    }

    /**
     * Subclasses supply these, reached both through MyBinder and through the agent built in
     * createBackupAgent.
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
