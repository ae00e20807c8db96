package com.coloros.backup.sdk;

import android.content.Context;

/**
 * Implemented by the class a module registers for the backup or restore action; the backup app
 * creates it with its no-argument constructor and asks it for the module's agent.
 */
public interface IBackupAgentFactory {

    /**
     * The factory gets no other setup, so the agent starts from this context alone.
     */
    BackupAgent createBackupAgent(Context context);
}
