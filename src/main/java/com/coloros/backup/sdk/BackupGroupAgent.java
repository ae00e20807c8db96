package com.coloros.backup.sdk;

import android.content.Context;
import android.util.SparseArray;

/**
 * An agent that stands for a group of child agents, keyed by module type. The engine hands it the
 * transport, so the group can prepare its children the way the engine prepares top-level agents.
 */
public abstract class BackupGroupAgent extends BackupAgent {

    /**
     * Keyed by module type; setting a type again replaces its earlier child.
     */
    private final SparseArray<BackupAgent> mChildAgents = new SparseArray<BackupAgent>();
    private ITransport mITransport;

    public BackupGroupAgent(Context context) {
        super(context);
    }

    public void setChildAgent(int moduleType, BackupAgent agent) {
        mChildAgents.put(moduleType, agent);
    }

    public SparseArray<BackupAgent> getChildAgents() {
        // The live array, not a copy: changes made through it change the group.
        return mChildAgents;
    }

    public void setTransport(ITransport transport) {
        mITransport = transport;
    }

    public ITransport getITransport() {
        return mITransport;
    }
}
