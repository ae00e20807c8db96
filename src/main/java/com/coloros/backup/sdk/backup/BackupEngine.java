/*
 * Runs a backup of the chosen modules on background threads. setBackupModelList picks the modules,
 * setBackupItemParam attaches per-module parameters, and startBackup looks up each module's agent
 * and starts a thread. That thread holds a partial wake lock and initialises every agent through
 * the transport to collect per-module totals for the start listener. It then splits the agents
 * between two worker threads, one for module type 560 and one for the rest. The workers share the
 * pause flag, the cancel flag and the result fields. The main flow waits until both workers report
 * done, cleans up on cancel, ends the transport and reports the result.
 */
package com.coloros.backup.sdk.backup;

import android.content.Context;
import android.os.PowerManager;
import android.util.SparseArray;

import com.coloros.backup.sdk.BackupAgent;
import com.coloros.backup.sdk.BackupGroupAgent;
import com.coloros.backup.sdk.ITransport;
import com.coloros.backup.sdk.OnProgressListener;
import com.coloros.backup.sdk.simple.SimpleTransport;
import com.coloros.backup.sdk.utils.FileUtils;
import com.coloros.backup.sdk.utils.MyLogger;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.codeaurora.Performance;

public class BackupEngine {
	public static final String TAG = "BackupRestore BackupEngine";
	private final static String TIME_TAG = "Time Cost";
	private Context mContext;
	private ITransport mITransport;

	/** 备份工作线程任务的完成数 */
	private final static int COMPLETED_TASK_COUNT = 2;

	public static enum BackupResultType {
		Success, Fail, Error, Cancel
	};

	/** 监听器 */
	public interface OnBackupDoneListener {
		/**
		 * 备份完成之后被调用
		 * 
		 * @param resultType
		 *            result: 执行的结果状态: Success, Fail, Error, Cancel
		 */
		void onFinishBackup(BackupResultType resultType);
	}

	/**
	 * Called on the engine's background thread after the transport's onEndBackup, with the final
	 * result.
	 */
	private OnBackupDoneListener mBackupDoneListener;

	/** 监听器 */
	public interface OnBackupStartListener {
		/** 备份开始的时候被调用 */
		void onStartBackup(HashMap<Integer, Integer> totalProgress, String backupPath);
	}

	private OnBackupStartListener mBackupStartListener;// 备份开始的监听

	/** 备份状态相关变量 */
	private boolean mIsRunning = false;// 正在备份
	/**
	 * Read by the workers before each agent, before each item and before they report completion.
	 * continueBackup clears it under mLock.
	 */
	private boolean mIsPause = false;// 暂停备份
	/**
	 * Set only by cancel(), and only when at least one agent is registered.
	 */
	private boolean mIsCancel = false;// 取消备份

	// 当暂停时, 该锁住的线程会休眠, 等到恢复的时候唤醒
	private final Object mLock = new Object();

	// 主流程在该锁上等待, 两条备份线程都完成后才被唤醒
	private final Object mBackupProgressLock = new Object();

	// 存放各个子项参数的Map
	private SparseArray<ArrayList<String>> mParasMap = new SparseArray<ArrayList<String>>();

	// 存放各个子项的BackupAgent的列表
	private List<BackupAgent> mBackupAgentList;

	// 存放所以支持的BackupAgent的Array
	private SparseArray<BackupAgent> mAllBackupAgentArray;

	// 存放备份的模块类型的链表
	private ArrayList<Integer> mModuleList;

	// 保存完成进度的子线程数
	private volatile int mCompletedTask = 0;

	private OnProgressListener mOnProgressListener;

	/**
	 * Written by the init loop and by both workers without a lock. After both workers finish,
	 * mAgentFailed and then mIsCancel override it, so Cancel wins over Fail.
	 */
	private BackupResultType mResult;

	// Set when an agent fails, so a later agent's Success doesn't hide it
	private volatile boolean mAgentFailed;

	// 构造函数
	public BackupEngine(Context context, SparseArray<BackupAgent> allBackupAgentArray,
			OnProgressListener progressListener) {
		mContext = context;
		mOnProgressListener = progressListener;
		// Copy-on-write lets cancel() iterate the agents from the caller's thread while engine
		// threads read the same list, without a concurrent modification failure.
		mBackupAgentList = new CopyOnWriteArrayList<BackupAgent>();
		mAllBackupAgentArray = allBackupAgentArray;
	}

	/** 备份:必须先设置需要备份的模块, 再调用start 开启备份 */
	public void setBackupModelList(ArrayList<Integer> backupModuleList) {
		// reset() clears mParasMap, so parameters set before this call are lost; call
		// setBackupItemParam only after choosing the modules.
		reset();
		mModuleList = backupModuleList;
	}

	public void setBackupItemParam(int backupItemId, ArrayList<String> params) {
		// Keyed by module type and applied only when startBackup registers the agents. A second
		// call for the same id replaces the list.
		mParasMap.put(backupItemId, params);
	}

	/** 开始备份 */
	public boolean startBackup() {
		boolean ret = true;
		if (mITransport == null) {// 如果不能自行实现ITransport,就默认采用SimpleTransport的实现
			setITransport(new SimpleTransport(mContext));
			MyLogger.logD(TAG, "mITransport is null!!!, so use SimpleTransport in SDK. Only for test!"
					+ mITransport.getTranportName());
		}
		MyLogger.logD(TAG, "startBackup(), Transport name is: " + mITransport.getTranportName());
		// Returns false without starting when any listed type has no agent, although the agents
		// that were found stay registered.
		if (setupBackupAgent(mModuleList)) {
			mIsRunning = true;
			// 启动备份数据的任务线程
			PerformanceBackupThread backupThread = new PerformanceBackupThread();
			// Returns right after launching; completion is reported only through
			// OnBackupDoneListener.
			backupThread.start();
		} else {
			ret = false;
		}

		return ret;
	}

	/** 查询备份任务是否正在运行 */
	public boolean isRunning() {
		return mIsRunning;
	}

	/** 暂停备份 */
	public void pause() {
		// Takes effect at a worker's next check, so an agent or item already running is not
		// interrupted.
		mIsPause = true;
	}

	/** 恢复 */
	public void continueBackup() {
		if (mIsPause) {
			// The flag is cleared inside mLock so a worker cannot test it and begin waiting
			// between the clear and notifyAll.
			synchronized (mLock) {
				mIsPause = false;
				mLock.notifyAll();
			}
		}
	}

	/** 取消正在执行的备份任务 */
	public void cancel() {
		// With no registered agents the cancel flag stays false, so calling this before
		// startBackup only releases a pause.
		if (mBackupAgentList != null && 0 < mBackupAgentList.size()) {
			for (BackupAgent backupAgent : mBackupAgentList) {
				backupAgent.setCancel(true);
			}
			mIsCancel = true;
		}
		// Wakes paused workers so they can see the agents' cancel state and finish; otherwise a
		// paused, cancelled run would never end.
		continueBackup();
	}

	/** 完成备份后回调监听 */
	public void setOnBackupDoneListner(OnBackupDoneListener listner) {
		this.mBackupDoneListener = listner;
	}

	public void setOnBackupStartListner(OnBackupStartListener listner) {
		this.mBackupStartListener = listner;
	}

	// 增加备份模块
	private void addBackupAgent(BackupAgent backupAgent) {
		if (null != backupAgent) {
			int moduleType = backupAgent.getBackupAgentInfo().moduleType;

			// 根据对象的类型回去其对应的参数
			ArrayList<String> params = mParasMap.get(moduleType);
			if (params != null) {
				backupAgent.setParams(params);
			}
			backupAgent.setProgressListener(mOnProgressListener);
			mBackupAgentList.add(backupAgent);
		}
	}

	// 恢复到默认状态
	private void reset() {
		// mModuleList and the transport are left as they are; only their setters replace them.
		if (mBackupAgentList != null) {
			mBackupAgentList.clear();
		}
		if (mParasMap != null) {
			mParasMap.clear();
		}
		mIsPause = false;
		mIsCancel = false;
	}

	// 设置要执行备份的BackupAgent
	private boolean setupBackupAgent(ArrayList<Integer> backupModuleList) {
		boolean result = true;
		MyLogger.logD(TAG, "setupBackupAgent begin...");
		for (int moduleType : backupModuleList) {
			// Example: modules [1, 2] with only type 1 in the array register agent 1, warn about
			// type 2 and return false.
			BackupAgent addAgent = mAllBackupAgentArray.get(moduleType, null);
			if (addAgent != null) {
				addBackupAgent(addAgent);
			} else {
				MyLogger.logW(TAG, "Warning! setupBackupAgent: this type:" + moduleType + " is not exist.");
				result = false;
			}
		}
		MyLogger.logD(TAG, "setupBackupAgent finish");
		return result;
	}

	/**
	 * 执行备份操作
	 * 流程：
	 * 1.首先循环遍历所需要备份的agent并初始化以准备获取准确的总备份进度数
	 * 2.调用启动备份的接口
	 * 3.利用两条工作线程进行备份：模块类型 560 一条，其余一条
	 * 4.等待备份任务完成，若已取消则删除备份目录，然后删除临时文件
	 * 5.返回备份结果
	 */
	private void executeBackupOperation() {
		long begin = System.currentTimeMillis();

		PowerManager powerManager = (PowerManager) mContext.getSystemService(Context.POWER_SERVICE);
		PowerManager.WakeLock wl = powerManager.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, "BackupEngine");
		// Not reference counted, so the single release in the finally block frees it however often
		// it was acquired.
		wl.setReferenceCounted(false);
		wl.acquire();
		try {
		HashMap<Integer, Integer> totalProgressMap = new HashMap<Integer, Integer>();
		// Each worker sets mResult to Success or Fail per agent; once both are done, any failure
		// recorded in mAgentFailed makes the result Fail.
		mResult = BackupResultType.Fail; // Set Default value;
		mAgentFailed = false;
		mITransport.onInitBackup();
		// BaseAgent先调用init，使得数据可以准备好
		for (BackupAgent backupAgent : mBackupAgentList) {
			if (backupAgent instanceof BackupGroupAgent) {
				((BackupGroupAgent) backupAgent).setTransport(mITransport);
			}
			try {
				mITransport.prepareBackup(backupAgent);
				backupAgent.setTargetDirInfo(mITransport.getTargetDirInfo(backupAgent));
				// 为了不让onInit设置UI进度
				backupAgent.setProgressListener(null);
				// Initialised before getMaxCount so the total reflects the data the agent has just
				// prepared.
				backupAgent.onInit();
				int maxCount = backupAgent.getMaxCount();
				// 此次恢复结束后，设置回来
				backupAgent.setProgressListener(mOnProgressListener);

				totalProgressMap.put(backupAgent.getBackupAgentInfo().moduleType, maxCount);
			} catch (Exception e) {
				MyLogger.logE(TAG, "BackupThread init, failed:" + e);
				mResult = BackupResultType.Fail;
				mAgentFailed = true;
			}
		}
		if (mBackupStartListener != null) {
			mBackupStartListener.onStartBackup(totalProgressMap, mITransport.getBackupPath());
		} else {
			MyLogger.logE(TAG, "mBackupStartListner == null, error!, do you set this null? Something like cancel backup.");
		}

		// 备份期间在备份目录下创建一个临时文件，备份结束后删除
		File lockFile = createTmpFile(mITransport.getBackupPath());

		try {
			Thread.sleep(500);
		} catch (InterruptedException e) {
			e.printStackTrace();
		}
		long end = System.currentTimeMillis();
		long cost = end - begin;
		MyLogger.logD(TAG + "--" + TIME_TAG, "BackupThread begin... and init cost time : " + cost + " ms");
		// 关联项备份
		List<BackupAgent> uniteAgentList = new ArrayList<BackupAgent>();
		// 主备份特性
		List<BackupAgent> mainAgentList = new ArrayList<BackupAgent>();
		// Each group keeps the order of mBackupAgentList, which follows the module list.
		for (BackupAgent agent : mBackupAgentList) {
			if (agent.getBackupAgentInfo().moduleType == 560) {
				uniteAgentList.add(agent);
				continue;
			}
			mainAgentList.add(agent);
		}

		// Reset before either worker starts so the wait below counts only this run's two threads.
		mCompletedTask = 0;
		AgentBackupThread uniteAgentThread = new AgentBackupThread(uniteAgentList);
		uniteAgentThread.start();
		AgentBackupThread mainAgentThread = new AgentBackupThread(mainAgentList);
		mainAgentThread.start();

		// 等待两条备份线程完成
		synchronized (mBackupProgressLock) {
			try {
				MyLogger.logV(TAG, "BackupThread mBackupProgressLock wait before progress end...");
				// The loop skips the wait when both workers finished before this point, so a
				// notify sent earlier is not missed; it also absorbs spurious wakeups.
				while (mCompletedTask < COMPLETED_TASK_COUNT) {
					mBackupProgressLock.wait();
				}
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
		}
		// Example: agent A fails in one thread and agent B later writes Success in the other; this
		// flag still makes the result Fail.
		if (mAgentFailed) {
			mResult = BackupResultType.Fail;
		}

		if (mIsCancel) {
			mResult = BackupResultType.Cancel;
			// 删除备份出来的文件， 因为备份的时候新建里面有文件了
			for (BackupAgent backupAgent : mBackupAgentList) {
				backupAgent.onCancel();
			}
			// Removes the whole backup directory, including the temporary lock file.
			FileUtils.deleteFileOrFolder(new File(mITransport.getBackupPath()));
		}

		// 结束备份
		mITransport.onEndBackup();
		// 执行备份结束后的事件
		if (mBackupDoneListener != null) {
			// 删除临时文件
			deleteTmpFile(lockFile);
			mBackupDoneListener.onFinishBackup(mResult);
		} else {
			deleteTmpFile(lockFile);
		}
		} finally {
			wl.release();
		}
	}

	/**
	 * 增加性能
	 *
	 */
	private class PerformanceBackupThread extends Thread {

		@Override
		public void run() {
			MyLogger.logD(TAG, "Performance start...");
			Performance performance = null;
			try {
				// Catching Throwable also covers a missing class, so the backup runs without the
				// performance lock if acquisition fails.
				performance = new Performance();

				int[] data = new int[] { 7681, 527, 257, 7168, 15873, 16385 };

				// 启动性能优化的锁
				performance.perfLockAcquire(0, data);
			} catch (Throwable ex) {
				MyLogger.logW(TAG, "doCompress ex = " + ex.getMessage());
			}
			try {
				executeBackupOperation();
			} finally {
				MyLogger.logD(TAG, "Performance end...");
				// Released only when the Performance object was created.
				if (null != performance) {
					try {
						performance.perfLockRelease();
					} catch (Throwable ex) {
						MyLogger.logW(TAG, "doCompress ex = " + ex.getMessage());
					}
				}
			}
		}
	}

	/**
	 * 备份处理， 当前采用双线程方式进行备份
	 */
	private class AgentBackupThread extends Thread {
		private List<BackupAgent> agents;

		public AgentBackupThread(List<BackupAgent> agents) {
			this.agents = agents;
		}

		@Override
		public void run() {
			for (BackupAgent backupAgent : this.agents) {
				// 判断是否有任务需要暂停
				if (mIsPause) {
					synchronized (mLock) {
						try {
							MyLogger.logD(TAG, "BackupThread wait...");
							while (mIsPause) {
								mLock.wait();
							}
						} catch (InterruptedException e) {
							e.printStackTrace();
						}
					}
				}
				long every_begin = System.currentTimeMillis();
				try {
					MyLogger.logD(TAG, "BackupThread->backupAgent:" + backupAgent.getBackupAgentInfo().moduleType
							+ " start...");
					// A cancelled agent skips start and its items but still has end() called
					// below.
					if (!backupAgent.isCancel()) {
						backupAgent.start();
						MyLogger.logD(TAG, "BackupThread->backupAgent:" + backupAgent.getBackupAgentInfo().moduleType
								+ " init finish");
						if (backupAgent.getMaxCount() != 0) {
							// onBackupOne 返回 -1 时停止
							int count = -2;
							while (count < backupAgent.getMaxCount() && !backupAgent.isCancel()
									&& count != -1) {
								// 判断是否有任务需要暂停
								if (mIsPause) {
									synchronized (mLock) {
										try {
											MyLogger.logD(TAG, "BackupThread wait...");
											while (mIsPause) {
												mLock.wait();
											}
										} catch (InterruptedException e) {
											e.printStackTrace();
										}
									}
								}
								count = backupAgent.onBackupOne();
								MyLogger.logV(
										TAG,
										"BackupThread->backupAgent:" + backupAgent.getBackupAgentInfo().moduleType
												+ " onBackupOne");
							}
						} else {
							MyLogger.logV(TAG, "BackupThread->backupAgent, backupAgent.getMaxCount() == 0");
						}
					}
					// The pause before end() is skipped once the run is cancelled.
					if (!mIsCancel) {
						try {
							Thread.sleep(500);
						} catch (InterruptedException e) {
							e.printStackTrace();
						}
					}
					// Only a true end() sets Success and hands the agent to the transport; false
					// leaves mResult as it was.
					if (backupAgent.end()) {
						mResult = BackupResultType.Success;
						mITransport.performBackup(backupAgent);
					}
				} catch (Exception e) {
					MyLogger.logD(TAG, "BackupThread e, failed:" + e);
					mResult = BackupResultType.Fail;
					mAgentFailed = true;
				}

				long every_end = System.currentTimeMillis();
				long every_cost = every_end - every_begin;
				MyLogger.logD(TAG + "--" + TIME_TAG, "BackupThread->backupAgent:" + backupAgent.getBackupAgentInfo().moduleType
						+ " finish and cost time : " + every_cost + " ms");
			}
			MyLogger.logD(TAG, "BackupThread run finish, result:" + mResult);
			mIsRunning = false;
			// 判断是否有任务需要暂停
			if (mIsPause) {
				synchronized (mLock) {
					try {
						MyLogger.logV(TAG, "BackupThread wait before end...");
						while (mIsPause) {
							mLock.wait();
						}
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
				}
			}
			// Both threads increment this volatile counter under mBackupProgressLock.
			synchronized (mBackupProgressLock) {
				mCompletedTask++;
			}
			MyLogger.logV(TAG, "BackupProgressThread mCompletedTask:" + mCompletedTask);
			// 激活备份进度线程
			if (mCompletedTask == COMPLETED_TASK_COUNT) {
				try {
					Thread.sleep(100);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
				// 唤醒等待中的备份主流程
				synchronized (mBackupProgressLock) {
					MyLogger.logV(TAG, "BackupProgressThread mBackupProgressLock notify...");
					mBackupProgressLock.notify();
				}
			}
		}
	}

	/**
	 * Creates the backup directory if needed and an empty tempFile.tmp inside it. A failed create
	 * is only printed and the File is still returned, so deleteTmpFile later finds nothing to
	 * delete.
	 */
	private File createTmpFile(String backupPath) {
		File f = new File(backupPath);
		if (!f.exists()) {
			f.mkdirs();
		}
		File filePath = new File(f, "tempFile.tmp");
		MyLogger.logD(TAG, "filePath = " + filePath.getPath());
		if (filePath != null && !filePath.exists()) {
			try {
				filePath.createNewFile();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}

		return filePath;
	}

	private void deleteTmpFile(File filePath) {
		if (filePath != null && filePath.exists()) {
			filePath.delete();
		}
	}

	public ITransport getITransport() {
		return mITransport;
	}

	/**
	 * Must be set before startBackup, or startBackup installs a SimpleTransport.
	 */
	public void setITransport(ITransport iTransport) {
		this.mITransport = iTransport;
	}
}
