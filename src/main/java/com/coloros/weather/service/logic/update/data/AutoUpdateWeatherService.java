/*
 * Runs scheduled weather refreshes as a JobScheduler job and ends each job when the refresh
 * reports back. onStartJob keeps the job's parameters and calls performUpdate. performUpdate
 * either starts a background refresh now, reschedules through WeatherJobScheduler, or waits for
 * connectivity. Completion arrives as an update-complete broadcast, which the receiver registered
 * in onCreate handles by ending the matching job through finishJob and then scheduling the next
 * run or a retry. jobParams is shared by the job callbacks, the worker thread and the receiver,
 * and is cleared whenever the job ends.
 */
package com.coloros.weather.service.logic.update.data;

import android.app.job.JobParameters;
import android.app.job.JobService;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import com.coloros.weather.service.WeatherApplication;
import com.coloros.weather.service.logic.WeatherJobScheduler;
import com.coloros.weather.service.util2.LogUtils;
import com.coloros.weather.service.util2.PermissionUtils;
import com.coloros.weather.service.util2.WeatherUtils;

public class AutoUpdateWeatherService extends JobService {

    private static final String TAG = "AutoUpdateWeatherService";

    /**
     * Parameters of the running job, or null when none is running; finishJob acts only when a
     * broadcast's job id matches this job's id.
     */
    private JobParameters jobParams;

    private WeatherJobScheduler updater;

    private boolean receiverRegistered = false;

    private BroadcastReceiver updateReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if ("com.oppo.weather.action.updatecomplete".equals(action)) {
                // A missing extra reads as -1 and is handled like a reported failure, so it leads
                // to a retry. Any value other than 1 or -1 ends the job without scheduling
                // anything.
                long success = intent.getLongExtra("update_success", -1);
                int jobId = intent.getIntExtra("job_id", -1);
                LogUtils.info(TAG, "onReceive: " + action + " success: " + success + " jobid:" + jobId);
                finishJob(jobId);
                if (success == 1) {
                    runUpdate();
                }else if(success == -1){
                    retryUpdate();
                }
            }
        }
    };

    /**
     * Synchronized because it is called from both the receiver and the runnable the worker posts
     * to the main handler. It ends the job without asking the system to reschedule it, cancels the
     * job in the scheduler and clears jobParams, so a second call for the same id does nothing.
     */
    private synchronized void finishJob(int jobId) {
        if (this.jobParams != null && this.jobParams.getJobId() == jobId) {
            LogUtils.info(TAG, "jobFinished JobId:" + this.jobParams.getJobId());
            jobFinished(this.jobParams, false);
            this.updater.cancelJob(jobId);
            this.jobParams = null;
        }
    }

    private void runUpdate() {
        this.updater.scheduleUpdate();
    }

    private void retryUpdate() {
        if (WeatherUtils.isNetworkConnected(this.getApplicationContext())) {
            this.runUpdate();
        } else {
            this.updater.onConnectionChange();
        }

    }

    /**
     * This function would be called when an already schedule job is activated
     */
    @Override
    public boolean onStartJob(JobParameters jobParameters) {
        boolean result = false;
        Context context = this.getApplicationContext();
        // If permissions can't be granted, the method returns false, which tells JobScheduler that
        // no work is pending.
        if (!PermissionUtils.checkAndGrantPermissions(context)) {
            LogUtils.warn(TAG+ " Start update Job but checkSelfPermissionAndGrant failed!");
        } else {
            this.jobParams = jobParameters;
            if (this.updater == null) {
                this.updater = new WeatherJobScheduler(context);
            }
            LogUtils.info(TAG, "onStartJob JobId:" + jobParameters.getJobId());
            result = this.performUpdate();
        }
        return result;
    }

    @Override
    public boolean onStopJob(JobParameters jobParameters) {
        LogUtils.info(TAG, "onStopJob JobId:" + jobParameters.getJobId());
        // Returning false asks the system not to reschedule the stopped job.
        this.jobParams = null;
        return false;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        this.updater = new WeatherJobScheduler(WeatherApplication.appContext);
        registerUpdateReceiver();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        unregisterUpdateReceiver();
    }

    private void registerUpdateReceiver() {
        IntentFilter filter = new IntentFilter();
        filter.addAction("com.oppo.weather.action.updatecomplete");
        try {
            if (!receiverRegistered) {
                registerReceiver(updateReceiver, filter);
                receiverRegistered = true;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void unregisterUpdateReceiver() {
        if (receiverRegistered) {
            unregisterReceiver(updateReceiver);
            receiverRegistered = false;
        }
    }

    /**
     * Returns true only when a refresh thread was started, so the job stays open until finishJob
     * calls jobFinished. In every other branch the work goes back to the scheduler and the job
     * ends at once. A delay of 0 means an update is due now and selects type 1; any other delay is
     * handed to scheduleWithDelay.
     */
    private boolean performUpdate() {
        boolean result = true;
        int type = -1;
        if (WeatherUtils.isNetworkConnected(this.getApplicationContext())) {
            long delay = this.updater.getNextUpdateDelay();
            if (delay == 0) {
                type = 1;
            } else {
                this.updater.scheduleWithDelay(delay);
            }
        } else {
            this.updater.onConnectionChange();
        }

        LogUtils.debug(TAG, "type = " + type);
        if (type > -1) {
            final int updateType = type;
            Thread updateThread = new Thread() {
                @Override
                public void run() {
                    int jobId = -1;
                    // The id is read on the worker thread, so it is -1 if onStopJob cleared
                    // jobParams before the thread got here.
                    if (jobParams != null) {
                        jobId = jobParams.getJobId();
                    }
                    LogUtils.debug(TAG, "jobId = " + jobId + ", type = " + updateType);
                    if (updateType == 1) {
                        boolean updated = updater.refreshWeather(jobId);
                        final int finishedJobId = jobId;
                        // A false result ends the job and schedules the next update on the main
                        // thread, as a successful broadcast would.
                        if (!updated) {
                            WeatherApplication.mainHandler.post(new Runnable() {
                                @Override
                                public void run() {
                                    finishJob(finishedJobId);
                                    runUpdate();
                                }
                            });
                        }
                    }
                }
            };
            updateThread.start();
        } else {
            this.jobParams = null;
            result = false;
        }
        return result;
    }
}
