/*
 * Runs a restore job on a worker thread. The caller picks module types with setRestoreModelList
 * and can attach per-module parameters. Then startRestore, or getRestoreRunnable, selects matching
 * agents from the supplied array, and executeRestoreOperation drives them through the transport.
 * The worker first prepares every agent and gathers item counts for the start listener, then
 * restores each agent item by item through onRestoreOne and lets the transport finish it with
 * performRestore. pause, continueRestore and cancel are called from other threads and meet the
 * worker through mLock and the mIsPause and mIsCancel flags, while a partial wake lock is held for
 * the whole run.
 */
package com.coloros.backup.sdk.restore;

import android.content.Context;
import android.os.PowerManager;
import android.util.Log;
import android.util.SparseArray;

import com.coloros.backup.sdk.BackupAgent;
import com.coloros.backup.sdk.BackupGroupAgent;
import com.coloros.backup.sdk.ITransport;
import com.coloros.backup.sdk.OnProgressListener;
import com.coloros.backup.sdk.simple.SimpleTransport;
import com.coloros.backup.sdk.utils.ModuleType;
import com.coloros.backup.sdk.utils.MyLogger;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.codeaurora.Performance;

public class RestoreEngine {

    public enum RestoreResultType { Success, Fail, Error, Cancel }

    /**
     * Receives, on the thread running RestoreRunnable, a map from module type to item count. The
     * map holds only modules that ModuleType.needToCount accepts and whose preparation did not
     * throw.
     */
    public interface OnRestoreStartListener {

        /**
         * 恢复启动时调用
         * 
         * @param allModuleAndItemCounts 各子模块的项目数
         */
        void onStartRestore(HashMap<Integer, Integer> allModuleAndItemCounts);
    }

    private final static String TAG = "BackupTAG/RestoreEngine";

    private final static String TIME_TAG = "Time Cost";

    private Context mContext;

    private ITransport mITransport;

    /**
     * Agents chosen for the current run, in the order of mModuleList. It is copy-on-write, so
     * cancel() can iterate it from another thread while the worker iterates it without a
     * ConcurrentModificationException.
     */
    private List<BackupAgent> mBackupAgentList;

    private OnProgressListener mOnProgressListener;

    private OnRestoreStartListener mRestoreStartListener;

    private OnRestoreDoneListener mRestoreDoneListener;

    /**
     * Set true when a run is started, and set false by the worker after its last agent, before
     * onEndRestore and the done listener run.
     */
    private boolean mIsRunning = false;

    /**
     * Folder passed to the transport's onInitRestore. It stays null when the given folder is null,
     * contains ".backup", or no modules are selected.
     */
    private String mRestoreFolder;

    private Runnable mRestoreRunnable;

    private boolean mIsPause = false;

    private boolean mIsCancel = false;

    /**
     * Monitor for pausing: the worker waits on it while mIsPause is true, and continueRestore
     * notifies it.
     */
    private Object mLock = new Object();

    /**
     * Module types to restore, set by setRestoreModelList. startRestore and getRestoreRunnable
     * read its size whenever a non-null folder is given, so it must be set before either is
     * called.
     */
    ArrayList<Integer> mModuleList;

    /**
     * Per-module string parameters keyed by module type. addBackupAgent hands them to agents, and
     * reset() clears them.
     */
    SparseArray<ArrayList<String>> mParasMap = new SparseArray<ArrayList<String>>();

    /**
     * Every available agent keyed by module type; setupBackupAgent looks up each selected type
     * here and skips types with no entry.
     */
    private SparseArray<BackupAgent> mAllBackupAgentArray;

    public RestoreEngine(Context context, SparseArray<BackupAgent> allAgentsArray,
            OnProgressListener onProgressListener) {
        this.mContext = context;
        this.mOnProgressListener = onProgressListener;
        mBackupAgentList = new CopyOnWriteArrayList<BackupAgent>();
        this.mAllBackupAgentArray = allAgentsArray;
    }

    /**
     * reset() runs first and drops the agents and parameters of a previous run, so
     * setRestoreItemParam calls must come after this one.
     */
    public void setRestoreModelList(ArrayList<Integer> moduleList) {
        reset();
        this.mModuleList = moduleList;
    }

    /**
     * A second call for the same module type replaces the earlier list. It only takes effect if
     * made before startRestore sets up the agents.
     */
    public void setRestoreItemParam(int moduleType, ArrayList<String> params) {
        mParasMap.put(moduleType, params);
    }

    /**
     * Without a transport, the SDK's SimpleTransport is installed and its backup path replaces the
     * given folder. Every call starts a new thread, even when no agent was selected.
     */
    public void startRestore(String restoreFolder) {
        if (mITransport == null) {// 如果ITransport没有设置，默认使用SimpleTransport,
                                  // 方便测试
            setITransport(new SimpleTransport(mContext));
            MyLogger.logD(TAG,
                    "mITransport is null!!!, so use SimpleTransport in SDK. Only for test!"
                            + mITransport.getTranportName());
            restoreFolder = mITransport.getBackupPath(); // add to get the restore path in default.
        }
        MyLogger.logD(TAG, "startBackup(), Transport name is: " + mITransport.getTranportName());
        // mRestoreFolder is cleared first and set only in the second branch. A folder containing
        // ".backup" falls into the empty first branch, so no agents are added and onInitRestore
        // receives null; the run then only passes through the init and end callbacks with an empty
        // count map.
        this.mRestoreFolder = null;
        // 当指定了恢复路径（不含".backup"）且模块数量大于0时生效
        if (restoreFolder != null && restoreFolder.contains(".backup")
                && mModuleList.size() > 0) {
        } else if (restoreFolder != null && mModuleList.size() > 0) {
            this.mRestoreFolder = restoreFolder;
            setupBackupAgent(mModuleList);
        }
        // Set before the thread starts, so isRunning() is true as soon as this returns.
        mIsRunning = true;
        new Thread(new RestoreRunnable()).start();
    }

    public boolean isRunning() {
        return mIsRunning;
    }

    /**
     * Takes effect at the worker's next check: before preparing each agent, before each
     * onRestoreOne call, and before the done listener.
     */
    public void pause() {
        mIsPause = true;
    }

    public void continueRestore() {
        // The flag is checked outside the lock; the worker re-checks it under the lock before
        // waiting, so the notify cannot be missed.
        if (mIsPause) {
            synchronized (mLock) {
                mIsPause = false;
                mLock.notify();
            }
        }
    }

    /**
     * Agents are flagged first so their loops stop at the next isCancel check; mIsCancel is set
     * only when agents exist. continueRestore then wakes a paused worker so it can reach the end
     * and report Cancel.
     */
    public void cancel() {
        if (mBackupAgentList != null && mBackupAgentList.size() > 0) {
            for (BackupAgent backupAgent : mBackupAgentList) {
                backupAgent.setCancel(true);
            }
            mIsCancel = true;
        }
        continueRestore();
    }

    public void setOnRestoreEndListner(OnRestoreDoneListener listner) {
        mRestoreDoneListener = listner;
    }

    public void setOnRestoreStartListner(OnRestoreStartListener listner) {
        mRestoreStartListener = listner;
    }

    /**
     * Gives the agent its parameters if any and the engine's progress listener. It also clears a
     * cancel flag left from an earlier run before queuing the agent.
     */
    private void addBackupAgent(BackupAgent backupAgent) {
        if (backupAgent == null) {
            return;
        }
        int moduleType = backupAgent.getBackupAgentInfo().moduleType;
        ArrayList<String> params = mParasMap.get(moduleType);
        if (params != null) {
            backupAgent.setParams(params);
        }
        backupAgent.setProgressListener(mOnProgressListener);
        backupAgent.setCancel(false);
        mBackupAgentList.add(backupAgent);
    }

    private void reset() {
        if (mBackupAgentList != null) {
            mBackupAgentList.clear();
        }
        if (mParasMap != null) {
            mParasMap.clear();
        }
        mIsPause = false;
        mIsCancel = false;
    }

    /**
     * 按模块列表从全部Agent中挑出要恢复的Agent
     * 
     * @param moduleList 要恢复的模块类型
     * @return 总是返回true
     */
    private boolean setupBackupAgent(ArrayList<Integer> moduleList) {
        MyLogger.logD(TAG, "setupBackupAgent begin...");
        for (int moduleType : moduleList) {
            BackupAgent backupAgent = mAllBackupAgentArray.get(moduleType, null);
            if (backupAgent != null) {
                addBackupAgent(backupAgent);
            }
        }
        MyLogger.logD(TAG, "setupBackupAgent finish");
        return true;
    }

    /**
     * resultType starts as Success and becomes Fail on any exception while preparing or restoring
     * an agent. A later agent that succeeds never turns it back to Success, and Cancel overrides
     * both once mIsCancel is set.
     */
    private void executeRestoreOperation() {
        final long beginAllTime = System.currentTimeMillis();

        PowerManager pm = (PowerManager) mContext.getSystemService(Context.POWER_SERVICE);
        PowerManager.WakeLock restoreWakeLock = pm.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, "RestoreEngine");
        // Not reference counted, so the one release in the finally block frees the lock on every
        // exit path, including an exception.
        restoreWakeLock.setReferenceCounted(false);
        restoreWakeLock.acquire();
        try {

        RestoreResultType resultType = RestoreResultType.Success;
        MyLogger.logD(TAG, "RestoreThread begin...");
        try {
            Thread.sleep(1000);
        } catch (InterruptedException e) {
            MyLogger.logD(TAG, "RestoreThread begin InterruptedException");
        }
        mITransport.onInitRestore(mRestoreFolder);

        HashMap<Integer, Integer> allModuleAndCounts = new HashMap<Integer, Integer>();
        for (BackupAgent backupAgent : mBackupAgentList) {
            // Group agents receive the transport here, before any onInit call is made on them.
            if (backupAgent instanceof BackupGroupAgent) {
                ((BackupGroupAgent) backupAgent).setTransport(mITransport);
            }
            // A pause requested before this point blocks the worker here until continueRestore, or
            // cancel, notifies mLock.
            synchronized (mLock) {
                if (mIsPause) {
                    try {
                        MyLogger.logD(TAG, "RestoreThread wait...");
                        mLock.wait();
                    } catch (InterruptedException e) {
                        MyLogger.logD(TAG, "RestoreThread wait InterruptedException");
                    }
                }
            }
            try {
                // If preparing one agent throws, the run is marked Fail but the loop goes on to
                // the next agent.
                mITransport.prepareBackup(backupAgent);
                backupAgent.setTargetDirInfo(mITransport.getTargetDirInfo(backupAgent));
                // 获取max
                if (ModuleType.needToCount(backupAgent.getBackupAgentInfo().moduleType)) {
                    backupAgent.setProgressListener(null);
                    backupAgent.onInit();
                    int count = backupAgent.getMaxCount();
                    backupAgent.setProgressListener(mOnProgressListener);
                    allModuleAndCounts.put(backupAgent.getBackupAgentInfo().moduleType, count);
                }
            } catch (Exception e) {
                MyLogger.logD(TAG, "RestoreThread init, failed:" + e);
                resultType = RestoreResultType.Fail;
            }
        }
        long endAllTime = System.currentTimeMillis();
        MyLogger.logD(TAG + "--" + TIME_TAG, "RestoreThread begin... and init cost time : "
                + (endAllTime - beginAllTime) + " ms");
        if (mRestoreStartListener != null) {
            mRestoreStartListener.onStartRestore(allModuleAndCounts);
        } else {
            MyLogger.logE(TAG,
                    "mRestoreStartListner == null, error!, do you set this null? "
                            + "Something like cancel backup.");
        }
        // Agents are restored in list order; an exception in one marks the run Fail and moves on
        // to the next.
        for (BackupAgent backupAgent : mBackupAgentList) {
            long agentBeginTime = System.currentTimeMillis();
            MyLogger.logD(TAG, "RestoreThread agent:" + backupAgent.getBackupAgentInfo().moduleType
                    + " start...");
            try {
                // A cancelled agent skips its restore loop but still goes through end() below.
                if (!backupAgent.isCancel()) {
                    backupAgent.onInit();
                    backupAgent.start();
                    MyLogger.logD(TAG,
                            "RestoreThread agent:"
                                    + backupAgent.getBackupAgentInfo().moduleType
                                    + " init finish");
                    // 初始值为-2，onRestoreOne()返回-1时停止
                    int resultOne = -2;
                    // Example: with getMaxCount() of 3 and onRestoreOne returning 1, 2, 3, the
                    // loop runs three times and stops when 3 is no longer below 3. A -1 or a
                    // cancel stops it earlier, and getMaxCount() is read again on every pass. An
                    // agent with zero items skips the loop entirely.
                    if (backupAgent.getMaxCount() != 0) {
                        while (resultOne < backupAgent.getMaxCount() && !backupAgent.isCancel()
                                && resultOne != -1) {
                            synchronized (mLock) {
                                if (mIsPause) {
                                    try {
                                        MyLogger.logD(TAG, "RestoreThread wait...");
                                        mLock.wait();
                                    } catch (InterruptedException e) {
                                        MyLogger.logD(TAG, "RestoreThread wait... InterruptedException");
                                    }
                                }
                            }
                            resultOne = backupAgent.onRestoreOne();
                            MyLogger.logD(TAG, "RestoreThread resultOne:" + resultOne);
                            MyLogger.logD(TAG, "RestoreThread agent:"
                                    + backupAgent.getBackupAgentInfo().moduleType
                                    + "agent one entiry");
                        }
                    } else {
                        MyLogger.logD(TAG, "RestoreThread->backupAgent, backupAgent.getMaxCount() == 0");
                    }
                }
                // The half-second pause after each agent is skipped once mIsCancel is set.
                if (!mIsCancel) {
                    try {
                        Thread.sleep(500);
                    } catch (InterruptedException e) {
                        MyLogger.logD(TAG, "RestoreThread sleep InterruptedException");
                    }
                }
                // A later agent that ends well leaves a Fail from an earlier agent in place.
                if (backupAgent.end()) {
                    mITransport.performRestore(backupAgent);
                }
            } catch (Exception e) {
                MyLogger.logD(TAG, "RestoreThread error, failed:" + e);
                resultType = RestoreResultType.Fail;
            }
            long agentEndTime = System.currentTimeMillis();
            MyLogger.logD(TAG + "--" + TIME_TAG, "RestoreThread agent:"
                    + backupAgent.getBackupAgentInfo().moduleType + " agent finish"
                    + " and cost time : " + (agentEndTime - agentBeginTime) + " ms");
        }
        MyLogger.logD(TAG, "RestoreThread run finish");
        // Cleared before the end callbacks, so isRunning() is already false while onFinishRestore
        // runs.
        mIsRunning = false;
        if (mIsCancel) {
            resultType = RestoreResultType.Cancel;
        }
        // The transport is ended whatever the result, including Fail and Cancel.
        mITransport.onEndRestore();
        if (mRestoreDoneListener != null) {
            synchronized (mLock) {
                // A pause still in force here holds back onFinishRestore until continueRestore is
                // called. Without a done listener this wait is skipped as well.
                if (mIsPause) {
                    try {
                        MyLogger.logD("B&R", "backupEngineBackupThread wait before end...");
                        mLock.wait();
                    } catch (InterruptedException e) {
                        MyLogger.logD(TAG, "BackupThread wait before end... InterruptedException");
                    }
                }
            }
            mRestoreDoneListener.onFinishRestore(resultType);
        }
        } finally {
            restoreWakeLock.release();
        }
    }

    public ITransport getITransport() {
        return mITransport;
    }

    public void setITransport(ITransport transport) {
        this.mITransport = transport;
    }

    public interface OnRestoreDoneListener {

        /**
         * 全部模块恢复结束后调用
         * 
         * @param resultType 恢复结果
         */
        void onFinishRestore(RestoreResultType resultType);
    }

    /**
     * Makes the same agent selection as startRestore but returns the work instead of starting a
     * thread, and the caller must run it. It returns a new RestoreRunnable while mRestoreRunnable
     * is null, and null otherwise.
     */
    public Runnable getRestoreRunnable(String restoreFolder) {
        if (mITransport == null) {// 如果ITransport没有设置，默认使用SimpleTransport,
                                  // 方便测试
            setITransport(new SimpleTransport(mContext));
            MyLogger.logD(TAG,
                    "mITransport is null!!!, so use SimpleTransport in SDK. Only for test!"
                            + mITransport.getTranportName());
            restoreFolder = mITransport.getBackupPath(); // add to get the restore path in default.
        }
        MyLogger.logD(TAG, "startBackup(), Transport name is: " + mITransport.getTranportName());
        this.mRestoreFolder = null;
        // 当指定了恢复路径（不含".backup"）且模块数量大于0时生效
        if (restoreFolder != null && restoreFolder.contains(".backup")
                && mModuleList.size() > 0) {
        } else if (restoreFolder != null && mModuleList.size() > 0) {
            this.mRestoreFolder = restoreFolder;
            setupBackupAgent(mModuleList);
        }
        mIsRunning = true;
        return mRestoreRunnable == null ? new RestoreRunnable() : null;
    }

    /**
     * Wraps executeRestoreOperation in a platform performance lock. Any Throwable from taking or
     * releasing that lock is logged and ignored, so the restore still runs when the lock cannot be
     * taken. A Throwable from the restore itself is logged rather than ending the thread with an
     * uncaught error.
     */
    public class RestoreRunnable implements Runnable {

        @Override
        public void run() {
            MyLogger.logD(TAG, "Performance start...");
            Performance performance = null;
            try {
                performance = new Performance();
                performance.perfLockAcquire(0, new int[] {
                        7681, 527, 257, 7168, 15873, 16385
                });
            } catch (Throwable ex) {
                MyLogger.logW(TAG, "doCompress ex = " + ex.getMessage());
            }

            try {
                executeRestoreOperation();
            } catch (Throwable ex) {
                Log.e(TAG, "Throwable: " + ex);
            } finally {
                MyLogger.logD(TAG, "Performance end...");
                if (performance != null) {
                    try {
                        performance.perfLockRelease();
                    } catch (Throwable ex) {
                        MyLogger.logW(TAG, "doCompress ex = " + ex.getMessage());
                    }
                }
            }
        }
    }
}
