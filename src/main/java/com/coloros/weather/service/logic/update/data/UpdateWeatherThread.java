/*
 * Runs weather updates one at a time on a worker thread that drains a bounded queue of tasks.
 * Callers add tasks with enqueueUpdate, and each task runs against the shared
 * UpdateWeatherManager. After a task runs, the thread reports completion to an optional listener,
 * sends a broadcast and clears the service's updating flag. An atomic counter of unfinished tasks
 * backs isIdle.
 */
package com.coloros.weather.service.logic.update.data;

import android.content.Intent;
import android.os.RemoteException;

import com.coloros.weather.app.aidl.IUpdateWeatherListener;
import com.coloros.weather.service.WeatherApplication;
import com.coloros.weather.service.util2.LogUtils;
import com.coloros.weather.service.util2.StatisticsUtils;

import java.util.Iterator;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.atomic.AtomicInteger;

public class UpdateWeatherThread extends Thread {
    private static final String TAG = "UpdateWeatherThread";
    /**
     * At most 20 tasks can wait; put blocks the caller while the queue is full.
     */
    private BlockingQueue<UpdateTask> queue = new LinkedBlockingQueue<>(20);
    private UpdateHandler handler;
    private UpdateWeatherManager manager;
    private IUpdateWeatherListener updateListener;
    /**
     * number of queued tasks that have not finished running.
     */
    private final AtomicInteger unfinishedTasks = new AtomicInteger();

    public interface UpdateHandler {
    }

    /**
     * One queued request. isAll selects a pass over all rows starting at cityId instead of a
     * single-row update.
     */
    public static class UpdateTask {
        public long cityId;
        public boolean isAll;
        public int jobId;

        public UpdateTask(long cityId, boolean isAll, int jobId) {
            this.cityId = cityId;
            this.isAll = isAll;
            this.jobId = jobId;
        }

        /**
         * Returns the manager's result, 1 for success or -1 for failure.
         */
        public int execute(UpdateWeatherManager manager) {
            if (this.isAll) {
                return manager.updateCityOrNext(this.cityId);
            }
            return manager.updateWeather(this.cityId);
        }

        @Override
        public boolean equals(Object o) {
            if (o instanceof UpdateTask) {
                if (o == this) {
                    return true;
                }
                UpdateTask other = (UpdateTask) o;
                if (this.cityId == other.cityId && this.isAll == other.isAll && this.jobId == other.jobId) {
                    return true;
                }
            }
            return false;
        }

        @Override
        public String toString() {
            return "mAttentCityId:" + this.cityId + " mIsAll:" + this.isAll + " mJobId:" + this.jobId;
        }
    }

    public UpdateWeatherThread(UpdateWeatherManager manager) {
        this.manager = manager;
    }

    public void setHandler(UpdateHandler handler) {
        this.handler = handler;
    }

    public void setUpdateListener(IUpdateWeatherListener updateListener) {
        this.updateListener = updateListener;
        LogUtils.debug("UpdateWeatherThread", "setUpdateListener " + updateListener);
    }

    @Override
    public void run() {
        // Runs until the thread is interrupted. An interrupt during take restores the interrupt
        // flag and ends the thread.
        while (!Thread.currentThread().isInterrupted()) {
            try {
                UpdateTask task = this.queue.take();
                if (task != null) {
                    long updateResult = task.execute(this.manager);
                    // The count drops only after execute returns, so isIdle stays false while a
                    // task is running.
                    unfinishedTasks.decrementAndGet();
                    // Each failure is reported on its own. A success is reported only when no
                    // other task is waiting, so a burst of successful tasks produces a single
                    // success notice.
                    if (updateResult == -1) {
                        notifyUpdateComplete(task.cityId, true, -1, task.jobId);
                    } else if (this.queue.isEmpty()) {
                        notifyUpdateComplete(task.cityId, true, 1, task.jobId);
                    }
                }
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
                return;
            }
        }
    }

    /**
     * A task with isAll is dropped when another isAll task is still waiting, because one pass
     * already covers every row. A task that is already running has been taken off the queue and
     * does not block a new one.
     */
    private void enqueue(UpdateTask task) throws InterruptedException {
        LogUtils.debug(task.toString());
        if (task.isAll) {
            synchronized (this.queue) {
                Iterator<UpdateTask> it = this.queue.iterator();
                while (it.hasNext()) {
                    UpdateTask queued = it.next();
                    if (queued != null && queued.isAll) {
                        return;
                    }
                }
            }
        }
        this.queue.put(task);
        unfinishedTasks.incrementAndGet();
    }

    public boolean isIdle() {
        return unfinishedTasks.get() == 0;
    }

    public void enqueueUpdate(long cityId, boolean isAll, int jobId) throws InterruptedException {
        enqueue(new UpdateTask(cityId, isAll, jobId));
    }

    /**
     * The listener call is optional and a RemoteException is only logged. The broadcast action
     * depends on isAll, and it carries the result and the job id. A result of -1 is also counted
     * as a failed update for statistics, and the service's updating flag is cleared every time.
     */
    private void notifyUpdateComplete(long cityId, boolean isAll, long updateResult, int jobId) {
        if (this.updateListener != null) {
            try {
                this.updateListener.notifyUpdateWeatherDataObserver(cityId, isAll, (int) updateResult);
            } catch (RemoteException e) {
                LogUtils.error(TAG, "RemoteException when notifyUpdateWeatherDataObserver");
            }
        } else {
            LogUtils.warn(TAG, "mInnerUpdateListener is null when notifyUpdateWeatherDataObserver");
        }
        Intent intent = null;
        if (isAll) {
            intent = new Intent("com.oppo.weather.action.updatecomplete");
        } else {
            intent = new Intent("com.oppo.weather.action.updatecurrentcomplete");
        }
        intent.putExtra("update_success", updateResult);
        intent.putExtra("job_id", jobId);
        try {
            WeatherApplication.appContext.sendBroadcast(intent);
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (updateResult == -1) {
            StatisticsUtils.onUpdateWeatherFail(WeatherApplication.appContext);
        }
        UpdateWeatherService.setUpdating(false);
    }
}
