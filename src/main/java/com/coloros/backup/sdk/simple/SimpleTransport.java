/*
 * Provides a backup transport that keeps all data in one fixed folder under the storage path
 * reported by SDCardUtils. The folder is built once in the constructor and handed out unchanged by
 * getTargetDirInfo and getBackupPath. onInitBackup creates it if needed. The other lifecycle and
 * per-agent hooks only log or return a fixed status, and they move no data themselves.
 */
package com.coloros.backup.sdk.simple;

import android.content.Context;

import com.coloros.backup.sdk.BackupAgent;
import com.coloros.backup.sdk.ITransport;
import com.coloros.backup.sdk.TargetDirInfo;
import com.coloros.backup.sdk.utils.MyLogger;
import com.coloros.backup.sdk.utils.SDCardUtils;

import java.io.File;

public class SimpleTransport implements ITransport{
	private static final String NAME = "SimpleTransportInSDK";// name
	/** <strong>Log tag</strong> */
	private static final String TAG = "SimpleTransport" ;
	
	private Context mContext;
	
	private String mParentPath;
	
	public SimpleTransport(Context context) {
		mContext = context;

		// Resolves to the storage path followed by "/Data/simple_test". It is computed once, so
		// every later call uses the same folder for the life of this object.
		mParentPath = SDCardUtils.getStoragePath(context)  + File.separator + "Data" + File.separator + "simple_test";
		MyLogger.logI(TAG, "SimpleTransport, use SimpleTransport, data folder is: " + mParentPath);
	}

	@Override
	public String getTranportName() {
		return NAME;
	}

	@Override
	public boolean onInitBackup() {
		File folder = new File(mParentPath);
		// The exists check leaves earlier data in place on repeated init calls. The result of
		// mkdirs is ignored, so this method returns true even if the folder could not be created.
		if (!folder.exists()) {
			folder.mkdirs();
		}
		MyLogger.logI(TAG, "onInitBackup: " + mParentPath);
		return true;
	}

	@Override
	public boolean onEndBackup() {
		return true;
	}

	@Override
	public boolean onInitRestore(String backupState) {
		MyLogger.logI(TAG, "onInitRestore: " + mParentPath);
		return true;
	}

	@Override
	public boolean onEndRestore() {
		return false;
	}

	@Override
	public TargetDirInfo getTargetDirInfo(BackupAgent agent) {
		TargetDirInfo targetInfo = new TargetDirInfo();
		// Only the folder field is set; every other TargetDirInfo field keeps whatever its
		// no-argument constructor gives.
		targetInfo.folder = mParentPath;
		MyLogger.logI(TAG, "getTargetDirInfo: " + targetInfo.folder);

		return targetInfo;
	}

	@Override
	public boolean prepareBackup(BackupAgent agent) {
		MyLogger.logI(TAG, "prepareBackup: ");
		return true;
	}

	@Override
	public boolean performBackup(BackupAgent agent) {
		MyLogger.logI(TAG, "performBackup: ");
		return true;
	}

	@Override
	public boolean prepareRestore(BackupAgent agent) {
		return true;
	}

	@Override
	public boolean performRestore(BackupAgent agent) {
		return true;
	}

	@Override
	public String getBackupPath() {
		return mParentPath;
	}

}
