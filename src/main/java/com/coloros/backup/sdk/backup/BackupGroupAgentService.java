/*
 * Turns a subclass into a group agent that bundles child agents into one module. createBackupAgent
 * returns an anonymous BackupGroupAgent whose lifecycle calls forward back into this service.
 * onInit takes the children and the transport from that agent and prepares each child through the
 * transport. The start, count, backup and end methods then walk the children in key order. onInit
 * must run before them, since it fills the child array they read.
 */
package com.coloros.backup.sdk.backup;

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

public abstract class BackupGroupAgentService extends BackupAgentService {

	private static final String TAG = "BackupGroupAgentService";
	private SparseArray<BackupAgent> agents;
	private BackupGroupAgent mBackupAgent;
	protected Context mContext;
	private ITransport mITransport;

	@Override
	protected void setCancel(boolean cancel) {
		// The cancel state lives on the group agent, so createBackupAgent must have run first.
		mBackupAgent.setCancel(cancel);
	}

	@Override
	protected boolean isCancel() {
		return mBackupAgent.isCancel();
	}

	@Override
	public int onRestoreAndIncProgress() {
		// Group restore does nothing and returns -1.
		return -1;
	}

	@Override
	public BackupAgent createBackupAgent(Context context) {
		this.mContext = context;
		// Stored in mBackupAgent; the accessors below read through it, and most log and return
		// null before it exists.
		mBackupAgent = new BackupGroupAgent(context) {

			@Override
			public boolean onInit() {
				return BackupGroupAgentService.this.onInit();
			}

			@Override
			public int onBackupAndIncProgress() {
				return BackupGroupAgentService.this.onBackupAndIncProgress();
			}

			@Override
			public int onRestoreAndIncProgress() {
				return BackupGroupAgentService.this.onRestoreAndIncProgress();
			}

			@Override
			public BackupAgentInfo getBackupAgentInfo() {
				return BackupGroupAgentService.this.getBackupAgentInfo();
			}

			@Override
			public int getMaxCount() {
				return BackupGroupAgentService.this.getMaxCount();
			}

			@Override
			public boolean onStart() {
				return BackupGroupAgentService.this.onStart();
			}

			@Override
			public boolean onEnd() {
				return BackupGroupAgentService.this.onEnd();
			}

			@Override
			public void onCancel() {
				BackupGroupAgentService.this.onCancel();
			}
		};
		return mBackupAgent;
	}

	@Override
	protected TargetDirInfo getTargetDirInfo() {
		if (mBackupAgent == null) {
			MyLogger.logE(TAG, "getTargetDirInfo, mBackupAgent == null");
			return null;
		}
		return mBackupAgent.getTargetDirInfo();
	}

	@Override
	protected OnProgressListener getOnProgressListener() {
		if (mBackupAgent == null) {
			MyLogger.logE(TAG, "getOnProgressListener, mBackupAgent == null");
			return null;
		}
		return mBackupAgent.getProgressListener();
	}

	@Override
	protected void notifyCompletedCount(int completedCount) {
		if (mBackupAgent == null) {
			MyLogger.logE(TAG, "setCompletedCount, mBackupAgent == null");
		} else {
			mBackupAgent.notifyCompletedCount(completedCount);
		}
	}

	@Override
	protected List<String> getAgentParams() {
		if (mBackupAgent == null) {
			MyLogger.logE(TAG, "getParams, mBackupAgent == null");
			return null;
		}
		return mBackupAgent.getParams();
	}


	@Override
	public boolean onInit() {
		MyLogger.logD(TAG, "Group--->onInit--->in");
		agents = mBackupAgent.getChildAgents();
		// The engine calls setTransport on the group agent before onInit, so the transport is
		// available here.
		mITransport = mBackupAgent.getITransport();
		MyLogger.logD(TAG, "agents.size() = " + agents.size());
		for (int i = 0; i < agents.size(); i++) {
			int moduleType = agents.keyAt(i);
			BackupAgent agent = agents.get(moduleType);
			// Each child is prepared the same way the engine prepares a top-level agent: transport
			// preparation, target directory, then onInit.
			mITransport.prepareBackup(agent);
			agent.setTargetDirInfo(mITransport.getTargetDirInfo(agent));
			agent.onInit();
		}

		return true;
	}

	@Override
	public int getMaxCount() {
		// Sum of the children's totals; for example, children with 3 and 5 items give 8.
		int totalCount = 0;
		for (int i = 0; i < agents.size(); i++) {
			int moduleType = agents.keyAt(i);
			BackupAgent agent = agents.get(moduleType);
			totalCount += agent.getMaxCount();

		}
		return totalCount;
	}

	@Override
	public int onBackupAndIncProgress() {
		int totalCount = 0;
		for (int i = 0; i < agents.size(); i++) {
			int moduleType = agents.keyAt(i);
			BackupAgent agent = agents.get(moduleType);
			// Children with no items are skipped and add nothing.
			if (agent.getMaxCount() != 0) {
				// 子项返回 -1 时停止
				int count = -2;
				int backedUp = 0;
				// A child stops on -1, on a count at or above its maximum, or on cancel. A final
				// -1 adds nothing to totalCount.
				while (count < agent.getMaxCount() && !agent.isCancel() && count != -1) {
					count = agent.onBackupAndIncProgress();
					if (count != -1) {
						// Each child's count is treated as a running total. Example: child A (max
						// 2) returns 1, 2 and reports 1, 2; child B (max 3) returns 1, -1 and
						// reports 3, 3; the method returns 3.
						backedUp = count;
					}
					// Progress passes through dealWithCount, which returns it unchanged by default.
					// Subclasses override it to map the running count to a value.
					notifyCompletedCount(dealWithCount(totalCount + backedUp));
				}
				totalCount += backedUp;

			}
		}
		MyLogger.logD(TAG, "onBackupAndIncProgress()--->count= " + totalCount);
		return totalCount;
	}

	protected int dealWithCount(int totalCount) {
		return totalCount;
	}

	@Override
	public boolean onEnd() {
		MyLogger.logD(TAG, "Group--->onEnd--->in");
		MyLogger.logD(TAG, "Group--->onEnd");
		for (int i = 0; i < agents.size(); i++) {
			int moduleType = agents.keyAt(i);
			BackupAgent agent = agents.get(moduleType);
			// Children's end results are ignored; the group always reports true.
			agent.onEnd();
		}

		return true;
	}

	@Override
	public boolean onStart() {
		MyLogger.logD(TAG, "Group--->onStart--->in");
		for (int i = 0; i < agents.size(); i++) {
			int moduleType = agents.keyAt(i);
			BackupAgent agent = agents.get(moduleType);
			// Children's start results are ignored; the group always reports true.
			agent.onStart();
		}

		return true;
	}

	public void setChildAgents(int type, BackupAgent backupAgent) {
		// Writes into the array taken from the group agent in onInit, so it needs onInit to have
		// run.
		agents.put(type, backupAgent);
	}

	public SparseArray<BackupAgent> getChildAgents() {
		return agents;
	}

}
