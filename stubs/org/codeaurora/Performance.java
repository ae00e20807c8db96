package org.codeaurora;

/**
 * Stands in for the platform performance lock, which a process takes to keep the CPU boosted while
 * a heavy job runs and releases when the job is done. This stand-in keeps the lock's state only:
 * which handle is held.
 */
public class Performance {
    private static int sNextHandle = 1;

    private int mHandle = -1;

    /**
     * Takes the lock for duration milliseconds (0: until released) with the given boost
     * parameters; a lock this object already holds is released first.
     *
     * @return the lock's handle, or -1 when no parameters are given
     */
    public int perfLockAcquire(int duration, int... list) {
        if (list == null || list.length == 0) {
            return -1;
        }
        perfLockRelease();
        synchronized (Performance.class) {
            mHandle = sNextHandle++;
        }
        return mHandle;
    }

    /**
     * @return 0 when a held lock was released, -1 when none was held
     */
    public int perfLockRelease() {
        if (mHandle == -1) {
            return -1;
        }
        mHandle = -1;
        return 0;
    }
}
