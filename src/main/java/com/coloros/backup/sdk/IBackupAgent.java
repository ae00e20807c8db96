package com.coloros.backup.sdk;

/**
 * The steps a backup or restore module goes through: onInit, getMaxCount, onStart, one
 * onBackupAndIncProgress / onRestoreAndIncProgress call per item, onEnd.
 */
public interface IBackupAgent {

    boolean onInit();

    /**
     * Handles one item and returns the count the caller reports as progress.
     */
    int onBackupAndIncProgress();

    int onRestoreAndIncProgress();

    BackupAgentInfo getBackupAgentInfo();

    int getMaxCount();

    boolean onStart();

    boolean onEnd();
}
