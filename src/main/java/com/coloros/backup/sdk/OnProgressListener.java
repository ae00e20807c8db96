package com.coloros.backup.sdk;

/**
 * Receives the progress of one agent during a backup or restore.
 */
public interface OnProgressListener {

    void onStart(BackupAgent agent);

    /**
     * @param count the agent's completed count after the item, or -1 when the item failed
     */
    void onOneFinished(BackupAgent agent, int count);

    /**
     * @param isSuccess true when every item of the agent was done
     */
    void onEnd(BackupAgent agent, boolean isSuccess);

    /**
     * For errors outside one item; a failed item reaches onOneFinished as count -1.
     */
    void onErr(Exception e);
}
