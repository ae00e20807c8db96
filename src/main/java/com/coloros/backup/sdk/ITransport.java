package com.coloros.backup.sdk;

/**
 * Where a backup is kept: the engines ask the transport for the backup folder, the target folder
 * of each agent, and call it before and after each agent and the whole run.
 */
public interface ITransport {

    String getTranportName();

    boolean onInitBackup();

    boolean onEndBackup();

    boolean onInitRestore(String backupState);

    boolean onEndRestore();

    /**
     * The folder of one agent; the root of the whole backup comes from getBackupPath.
     */
    TargetDirInfo getTargetDirInfo(BackupAgent agent);

    boolean prepareBackup(BackupAgent agent);

    boolean performBackup(BackupAgent agent);

    boolean prepareRestore(BackupAgent agent);

    boolean performRestore(BackupAgent agent);

    String getBackupPath();
}
