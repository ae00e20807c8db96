/*
 * Adapts a restore service to a group of child agents. createBackupAgent builds a BackupGroupAgent
 * whose lifecycle calls forward back to this service, and the other overrides read cancel state,
 * target dir, listener and params from that agent. onInit fetches the children and the transport
 * from the group agent and prepares each child. getMaxCount sums the children's counts,
 * onRestoreAndIncProgress restores every child in one call while reporting a running total, and
 * onEnd ends the children and clears the cached total. createBackupAgent must run before the rest,
 * since they work through mBackupAgent.
 */
package com.coloros.backup.sdk.restore;

import android.content.Context;
import android.util.SparseArray;

import com.coloros.backup.sdk.BackupAgent;
import com.coloros.backup.sdk.BackupAgentInfo;
import com.coloros.backup.sdk.BackupGroupAgent;
import com.coloros.backup.sdk.ITransport;
import com.coloros.backup.sdk.OnProgressListener;
import com.coloros.backup.sdk.TargetDirInfo;
import com.coloros.backup.sdk.utils.MyLogger;

import java.util.List;

/*
 * 该类是RestoreAgentService的子类，把多个子Agent作为一组进行恢复
 */
public abstract class RestoreGroupAgentService extends RestoreAgentService {

    private final static String TAG = "RestoreGroupAgentService";

    /**
     * Children keyed by module type, taken from the group agent in onInit; null until then.
     */
    private SparseArray<BackupAgent> agents;

    /**
     * Sum of the children's counts, valid while mIsMaxCountCached is true. onEnd clears that flag
     * so the next run recounts.
     */
    private int mMaxCount;

    private boolean mIsMaxCountCached = false;

    private ITransport mITransport;

    private BackupGroupAgent mBackupAgent;

    /**
     * Set in createBackupAgent and left for subclasses to use.
     */
    protected Context mContext;

    @Override
    protected void setCancel(boolean cancel) {
        mBackupAgent.setCancel(cancel);
    }

    @Override
    protected boolean isCancel() {
        return mBackupAgent.isCancel();
    }

    /**
     * Backup is not carried out by this class. The group reports -1 here, the value the restore
     * loops in this code treat as a stop.
     */
    @Override
    public int onBackupAndIncProgress() {
        return -1;
    }

    @Override
    public BackupAgent createBackupAgent(Context context) {
        mContext = context;
        // Every override forwards to this service, so whoever drives the group agent runs this
        // class's onInit, getMaxCount, onRestoreAndIncProgress, onStart, onEnd and onCancel.
        mBackupAgent = new BackupGroupAgent(context) {

            @Override
            public boolean onInit() {
                return RestoreGroupAgentService.this.onInit();
            }

            @Override
            public int onBackupAndIncProgress() {
                return RestoreGroupAgentService.this.onBackupAndIncProgress();
            }

            @Override
            public int onRestoreAndIncProgress() {
                return RestoreGroupAgentService.this.onRestoreAndIncProgress();
            }

            @Override
            public BackupAgentInfo getBackupAgentInfo() {
                return RestoreGroupAgentService.this.getBackupAgentInfo();
            }

            @Override
            public int getMaxCount() {
                return RestoreGroupAgentService.this.getMaxCount();
            }

            @Override
            public boolean onStart() {
                return RestoreGroupAgentService.this.onStart();
            }

            @Override
            public boolean onEnd() {
                return RestoreGroupAgentService.this.onEnd();
            }

            @Override
            public void onCancel() {
                RestoreGroupAgentService.this.onCancel();
            }

        };
        return mBackupAgent;
    }

    /**
     * Returns null with an error log when createBackupAgent has not run yet; the three overrides
     * below use the same guard.
     */
    @Override
    protected TargetDirInfo getTargetDirInfo() {
        TargetDirInfo targetDirInfo = null;
        if (mBackupAgent == null) {
            MyLogger.logE(TAG, "getTargetDirInfo, mBackupAgent == null");
        } else {
            targetDirInfo = mBackupAgent.getTargetDirInfo();
        }
        return targetDirInfo;
    }

    @Override
    protected OnProgressListener getOnProgressListener() {
        OnProgressListener listener = null;
        if (mBackupAgent == null) {
            MyLogger.logE(TAG, "getOnProgressListener, mBackupAgent == null");
        } else {
            listener = mBackupAgent.getProgressListener();
        }
        return listener;
    }
        
    @Override
    protected void notifyCompletedCount(int count) {
        if (mBackupAgent == null) {
            MyLogger.logE(TAG, "setCompletedCount, mBackupAgent == null");
        } else {
            mBackupAgent.notifyCompletedCount(count);
        }
    }

    @Override
    protected List<String> getAgentParams() {
        List<String> list = null;
        if (mBackupAgent == null) {
            MyLogger.logE(TAG, "getParams, mBackupAgent == null");
        } else {
            list = mBackupAgent.getParams();
        }
        return list;
    }

    @Override
    public boolean onInit() {
        MyLogger.logD(TAG, "Group--->onInit--->in");
        // Each child is prepared through the group's transport the same way the engine prepares a
        // top-level agent.
        agents = mBackupAgent.getChildAgents();
        // Children are prepared, given their target dir by the transport and initialised in
        // ascending module-type order, since SparseArray keeps its keys sorted.
        mITransport = mBackupAgent.getITransport();
        if (agents != null) {
            MyLogger.logD(TAG, "agents.size() = " + agents.size());
            for (int i = 0; i < agents.size(); i++) {
                int moduleType = agents.keyAt(i);
                BackupAgent backupAgent = agents.get(moduleType);
                mITransport.prepareBackup(backupAgent);
                backupAgent.setTargetDirInfo(mITransport.getTargetDirInfo(backupAgent));
                backupAgent.onInit();
            }
        }
        return true;
    }

    // 默认MaxNum为0
    @Override
    public int getMaxCount() {
        // Example: children with 3 and 5 items give 8. The flag is set even when agents is null,
        // so the total then stays 0 until onEnd; a child whose count changes after the first call
        // is not seen until then either.
        if (!mIsMaxCountCached) {
            if (agents != null) {
                mMaxCount = 0;
                for (int i = 0; i < agents.size(); i++) {
                    int moduleType = agents.keyAt(i);
                    mMaxCount += agents.get(moduleType).getMaxCount();
                }
            }
        }
        mIsMaxCountCached = true;
        return mMaxCount;
    }

    /**
     * Restores all children to completion within one call and returns the summed count. Example:
     * child A with max 2 returns 1, 2, so 1 and 2 are reported. Child B with max 3 returns 1 then
     * -1, so 3 is reported twice, and the method returns 3.
     */
    @Override
    public int onRestoreAndIncProgress() {
        int count = 0;
        if (agents != null) {
            for (int i = 0; i < agents.size(); i++) {
                int moduleType = agents.keyAt(i);
                BackupAgent agent = agents.get(moduleType);
                if (agent.getMaxCount() != 0) {
                    // 初始值为-2，子Agent返回-1时停止
                    int resultOne = -2;
                    // Holds the child's last result other than -1, taken as its running item
                    // count.
                    int restored = 0;
                    while (resultOne < agent.getMaxCount() && !agent.isCancel()
                            && resultOne != -1) {
                        resultOne = agent.onRestoreAndIncProgress();
                        if (resultOne != -1) {
                            restored = resultOne;
                        }
                        // The running count passes through dealWithCount, which subclasses may
                        // override; by default it is reported as it is.
                        notifyCompletedCount(dealWithCount(count + restored));
                    }
                    // Adds the child's last count before it stopped; a final -1 adds nothing.
                    count += restored;
                }
            }
        }
        MyLogger.logD(TAG, "onRestoreAndIncProgress()--->count = " + count);
        return count;
    }
    
    protected int dealWithCount(int count) {
        //do nothing by default, deal with special case that module's count different from what agents told
        return count;
    }

    @Override
    public boolean onEnd() {
        // Clears the cache first so the next run recounts the children after its onInit.
        mIsMaxCountCached = false;
        MyLogger.logD(TAG, "Group--->onEnd--->in");
        if (agents != null) {
            for (int i = 0; i < agents.size(); i++) {
                int moduleType = agents.keyAt(i);
                agents.get(moduleType).onEnd();
            }
        }
        return true;
    }

    @Override
    public boolean onStart() {
        MyLogger.logD(TAG, "Group--->onStart--->in");
        // Depends on onInit having filled agents; the engine calls onInit before start.
        for (int i = 0; i < agents.size(); i++) {
            int moduleType = agents.keyAt(i);
            agents.get(moduleType).onStart();
        }
        return true;
    }

    /**
     * Needs onInit to have run first, since agents is null before that.
     */
    public void setChildAgents(int moduleType, BackupAgent backupAgent) {
        agents.put(moduleType, backupAgent);
    }

    public SparseArray<BackupAgent> getChildAgents() {
        return agents;
    }

}
