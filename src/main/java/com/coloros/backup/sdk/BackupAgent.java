/*
 * Base class for an agent that backs up or restores one data module, wrapping subclass hooks with
 * progress reporting to an OnProgressListener. A run calls start(), then onBackupOne() or
 * onRestoreOne() repeatedly, then end(), and each step forwards to the matching hook (onStart,
 * onBackupAndIncProgress, onRestoreAndIncProgress, onEnd). mCompletedCount is the shared progress
 * value: the hooks' results set it, clearing the cancel flag resets it, and end() compares it with
 * getMaxCount() to report success. Once the cancel flag is set, the per-item steps stop calling
 * their hooks and the listener gets no further item callbacks.
 */
package com.coloros.backup.sdk;

import android.content.Context;

import com.coloros.backup.sdk.utils.MyLogger;

import java.util.List;

public abstract class BackupAgent implements IBackupAgent {

    private static final String CLASS_TAG = "BackupAgent";
    protected String mZipFileName;
    protected Context mContext;
    protected OnProgressListener mOnProgressListener;
    /**
     * Set from outside through setCancel; start() clears it, and the per-item steps and
     * notifyCompletedCount read it before doing work or calling the listener.
     */
    protected boolean mIsCancel = false;
    private TargetDirInfo mTargetDirInfo;
    protected List<String> mParams;
    /**
     * Holds the most recent count returned by a hook or pushed through notifyCompletedCount, not a
     * running sum of calls.
     */
    protected int mCompletedCount = 0;
    /**
     * Only checkedCommand reads this value.
     */
    private int mCommand;
    /*if child agent, return true, else return false*/
    private boolean mIsChildAgent;
    /**
     * BackupAgentFactory sets this to true for a child agent that is not attached to any group
     * agent and is put into the result on its own.
     */
    private boolean mIsAlong;
    /**
     * Filled by BackupAgentFactory from the service's group metadata and read back when it decides
     * whether an unattached child agent is listed.
     */
    private boolean mCanAlone;
    /*if child agent, return the group type which is belong to*/
    private int mGroupType;

    public BackupAgent(Context context){
        mContext = context;
        MyLogger.logD(CLASS_TAG, "BackupAgent is " + this);
    }

    public void setZipFileName(String fileName) {
        mZipFileName = fileName;
    }

    /**
     * set progress listener
     *
     * @param onProgressListener OnProgressListener
     */
    public void setProgressListener(OnProgressListener onProgressListener) {
        mOnProgressListener = onProgressListener;
    }

    public OnProgressListener getProgressListener() {
        return mOnProgressListener;
    }

    /**
     * Clearing the flag also resets the completed count to zero, so the next run counts from the
     * start.
     */
    public void setCancel(boolean isCancel) {
        mIsCancel = isCancel;
        if (!mIsCancel) {
            mCompletedCount = 0;
        }

        if (null != getBackupAgentInfo()) {
            int type = getBackupAgentInfo().moduleType;
        }
    }

    public boolean isCancel() {
        return mIsCancel;
    }

    /**
     * @return return completed data count by done
     */
    public int getCompletedCount() {
        return mCompletedCount;
    }

    public String getDataname(){
        return "";
    }

    @Override
    public abstract BackupAgentInfo getBackupAgentInfo();

    /**
     * Lets a subclass push a count directly; the count is stored even while cancelled, but the
     * listener is told only when a listener is set and the agent is not cancelled.
     */
    public void notifyCompletedCount(int completedCount) {
        mCompletedCount = completedCount;
        MyLogger.logD(CLASS_TAG, "increaseComposed---mOnProgressListener = " + mOnProgressListener);
        if (mOnProgressListener != null && !isCancel()) {
            int type = getBackupAgentInfo().moduleType;

            mOnProgressListener.onOneFinished(this, mCompletedCount);
        }
    }

    public boolean start() {
        // The flag is cleared before the hook so that an earlier cancellation does not block a new
        // run; the listener's onStart fires whatever onStart() returned.
        mIsCancel = false;
        boolean start = onStart();
        if (mOnProgressListener != null) {
            mOnProgressListener.onStart(this);
        }
        return start;
    }

    public boolean end() {
        boolean isend = onEnd();
        if (mOnProgressListener != null) {
            MyLogger.logD(CLASS_TAG, "onEnd--- type = " + getBackupAgentInfo()
                    .moduleType + "mCompletedCount = " + mCompletedCount +
                    "getMaxCount() = " + getMaxCount());
            // The listener is told the run succeeded only if every item completed and there was at
            // least one: max 5 with count 5 gives true, max 5 with count 3 gives false, and max 0
            // with count 0 gives false.
            mOnProgressListener.onEnd(this, getMaxCount() == mCompletedCount
                    && mCompletedCount > 0);
        }
        return isend;
    }

    @Override
    public abstract boolean onInit();


    public void setParams(List<String> params) {
        mParams = params;
    }

    public List<String> getParams() {
        return mParams;
    }

    public int onBackupOne() {
        // Returns -1 without calling the hook when the agent is cancelled.
        int count = -1;
        if (!isCancel()) {
            count = onBackupAndIncProgress();
            MyLogger.logD(CLASS_TAG, "onBackupOne, onBackupAndIncProgress() return:" + count);
            // A hook result of -1 leaves the stored count unchanged, yet the listener still
            // receives -1.
            if (count != -1) {
                mCompletedCount = count;
            }

            // Cancellation is checked again because it may have been set while the hook was
            // running.
            if (mOnProgressListener != null && !isCancel()) {
                mOnProgressListener.onOneFinished(this, count);
            }
        }
        return count;
    }

    public int onRestoreOne() {
        // Same flow as onBackupOne, but through the restore hook.
        int count = -1;
        if (!isCancel()) {
            count = onRestoreAndIncProgress();
            MyLogger.logD(CLASS_TAG, "onRestoreOne, onRestoreAndIncProgress() return:" + count);
            if (count != -1) {
                mCompletedCount = count;
            }
            if (mOnProgressListener != null && !isCancel()) {
                mOnProgressListener.onOneFinished(this, count);
            }
        }
        return count;
    }

    @Override
    public abstract int onBackupAndIncProgress();

    @Override
    public abstract int onRestoreAndIncProgress();


    @Override
    public abstract int getMaxCount();


    public void setCommand(int command) {
        this.mCommand = command;
    }

    /**
     * @return true if the command is 1 and there is data to process
     */
    protected boolean checkedCommand() {
        // Both conditions must hold: command 1 with a maximum of 0 gives false, and command 2 with
        // a maximum of 10 gives false.
        return mCommand == 1 && getMaxCount() > 0;
    }

    public void onCancel() {

    }

    public TargetDirInfo getTargetDirInfo() {
        return mTargetDirInfo;
    }

    public void setTargetDirInfo(TargetDirInfo info) {
        this.mTargetDirInfo = info;
    }

    public boolean getIsChildAgent(){
        return mIsChildAgent;
    }

    public void setIsChildAgent(boolean isChildAgent){
        mIsChildAgent = isChildAgent;
    }

    public boolean getIsAlong(){
        return mIsAlong;
    }

    public void setIsAlong(boolean isAlong){
        mIsAlong = isAlong;
    }

    public int getGroupType(){
        return mGroupType;
    }

    public void setGroupType(int groupType){
        mGroupType = groupType;
    }

    public boolean getCanAlone(){
        return mCanAlone;
    }

    public void setCanAlone(boolean canAlone){
        mCanAlone = canAlone;
    }
}
