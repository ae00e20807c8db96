package org.codeaurora;

/**
 * Stands in for the platform performance lock, which a process takes to keep the CPU boosted while
 * a heavy job runs and releases when the job is done. Callers ignore what the calls return, so
 * this stand-in keeps no state.
 */
public class Performance {
    /**
     * Takes the lock for duration milliseconds (0: until released) with the given boost
     * parameters.
     *
     * @return 0
     */
    public int perfLockAcquire(int duration, int... list) {
        return 0;
    }

    /**
     * @return 0
     */
    public int perfLockRelease() {
        return 0;
    }
}
