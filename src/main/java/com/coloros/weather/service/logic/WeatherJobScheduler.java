/*
 * Manages the pending jobs that start AutoUpdateWeatherService, in two kinds told apart by network
 * type. A job requiring network type 1 (JobInfo.NETWORK_TYPE_ANY) is a connectivity job, and a job
 * with any other type is a time-window job. launchUpdateOnceAfterDelay adds a time-window job only
 * if none is pending, while scheduleUpdate and scheduleWithDelay replace all of them.
 * onConnectionChange adds a connectivity job only while offline and when none exists.
 * getNextUpdateDelay derives a wait from the last update time and the day window, and
 * refreshWeather requests a download for the first followed city.
 */
package com.coloros.weather.service.logic;

import android.app.job.JobInfo;
import android.app.job.JobScheduler;
import android.content.ComponentName;
import android.content.Context;

import com.coloros.weather.service.WeatherApplication;
import com.coloros.weather.service.data.AttendCityDataHelper;
import com.coloros.weather.service.logic.update.data.AutoUpdateWeatherService;
import com.coloros.weather.service.util2.LogUtils;
import com.coloros.weather.service.util2.TimeUtils;
import com.coloros.weather.service.util2.WeatherUtils;

import java.util.Iterator;
import java.util.List;

public class WeatherJobScheduler {
    private Context context;
    private JobScheduler jobScheduler;

    public WeatherJobScheduler(Context context) {
        this.context = context;
        // The string is the value of Context.JOB_SCHEDULER_SERVICE.
        this.jobScheduler = (JobScheduler) this.context.getSystemService("jobscheduler");
    }

    public void launchUpdateOnceAfterDelay() {
        LogUtils.info("ServiceAutoUpdateWeather", "launchUpdateWeatherServiceInDelayTimeOnce");
        // getAllPendingJobs lists only this app's jobs, so other apps' jobs never block or get
        // cancelled here.
        List<JobInfo> jobInfoList = this.jobScheduler.getAllPendingJobs();
        int size = jobInfoList != null ? jobInfoList.size() : 0;
        if (size > 0) {
            LogUtils.warn("ServiceAutoUpdateWeather", "list " + size);
            Iterator it = jobInfoList.iterator();
            while (it.hasNext()) {
                JobInfo jobInfo = (JobInfo) it.next();
                // a delayed job (not bound to network type 1) is already pending
                if (jobInfo != null && jobInfo.getNetworkType() != 1) {
                    LogUtils.warn("ServiceAutoUpdateWeather", "DelayTimeOnce jobId " + jobInfo.getId());
                    return;
                }
            }
        }
        LogUtils.info("ServiceAutoUpdateWeather", "launchUpdateWeatherServiceInDelayTimeOnce schedule");
        // The id is the low 32 bits of the current time in ms, so it can be negative; scheduling
        // with an id already in use replaces that job.
        int jobId = Long.valueOf(System.currentTimeMillis()).intValue();
        LogUtils.debug("ServiceAutoUpdateWeather", "jobId = " + jobId);
        ComponentName jobComponent = new ComponentName(WeatherApplication.appContext, AutoUpdateWeatherService.class);
        // Runs no sooner than 900000 ms (15 minutes) and no later than 7200000 ms (2 hours) after
        // scheduling, and does not survive a reboot.
        JobInfo avilableJobInfo = new JobInfo.Builder(jobId, jobComponent).setPersisted(false).setMinimumLatency(900000L).setOverrideDeadline(7200000L).build();
        LogUtils.debug("ServiceAutoUpdateWeather", "res = " + this.jobScheduler.schedule(avilableJobInfo));
    }

    public void scheduleUpdate() {
        List<JobInfo> jobInfoList = this.jobScheduler.getAllPendingJobs();
        int size = jobInfoList != null ? jobInfoList.size() : 0;
        if (size > 0) {
            for (JobInfo jobInfo : jobInfoList) {
                if (jobInfo != null) {
                    LogUtils.info("ServiceAutoUpdateWeather", jobInfo.getId() + ", net = " + jobInfo.getNetworkType() + ", max = " + jobInfo.getMaxExecutionDelayMillis() + ", min = " + jobInfo.getMinLatencyMillis());
                    // Connectivity jobs are kept and every other pending job is cancelled, so only
                    // the new job remains as a time-window job.
                    if (jobInfo.getNetworkType() != 1) {
                        this.jobScheduler.cancel(jobInfo.getId());
                    }
                }
            }
            LogUtils.info("ServiceAutoUpdateWeather", "list ()" + size);
        }
        LogUtils.info("ServiceAutoUpdateWeather", "launchUpdateWeatherServiceInDelayTime");
        int jobId = Long.valueOf(System.currentTimeMillis()).intValue();
        LogUtils.debug("ServiceAutoUpdateWeather", "jobId = " + jobId);
        ComponentName jobComponent = new ComponentName(WeatherApplication.appContext, AutoUpdateWeatherService.class);
        JobInfo avilableJobInfo = new JobInfo.Builder(jobId, jobComponent).setPersisted(false).setMinimumLatency(900000L).setOverrideDeadline(7200000L).build();
        LogUtils.debug("ServiceAutoUpdateWeather", "res = " + this.jobScheduler.schedule(avilableJobInfo));
    }

    public void scheduleWithDelay(long delayTime) {
        List<JobInfo> jobInfoList = this.jobScheduler.getAllPendingJobs();
        int size = jobInfoList != null ? jobInfoList.size() : 0;
        if (size > 0) {
            for (JobInfo jobInfo : jobInfoList) {
                if (jobInfo != null) {
                    LogUtils.info("ServiceAutoUpdateWeather", jobInfo.getId() + ", net = " + jobInfo.getNetworkType() + ", max = " + jobInfo.getMaxExecutionDelayMillis() + ", min = " + jobInfo.getMinLatencyMillis());
                    if (jobInfo.getNetworkType() != 1) {
                        this.jobScheduler.cancel(jobInfo.getId());
                        LogUtils.info("ServiceAutoUpdateWeather", "cancel ");
                    }
                }
            }
            LogUtils.info("ServiceAutoUpdateWeather", "list ()" + size);
        }
        LogUtils.info("ServiceAutoUpdateWeather", "launchUpdateWeatherServiceInDelayTime delay time:" + delayTime);
        ComponentName jobComponent = new ComponentName(WeatherApplication.appContext, AutoUpdateWeatherService.class);
        int jobId = Long.valueOf(System.currentTimeMillis()).intValue();
        LogUtils.debug("ServiceAutoUpdateWeather", "jobId = " + jobId);
        // The deadline is the caller's delayTime, while the minimum latency stays at 15 minutes.
        JobInfo avilableJobInfo = new JobInfo.Builder(jobId, jobComponent).setPersisted(false).setMinimumLatency(900000L).setOverrideDeadline(delayTime).build();
        LogUtils.debug("ServiceAutoUpdateWeather", "res = " + this.jobScheduler.schedule(avilableJobInfo));
    }

    public void onConnectionChange() {
        // While connected, no connectivity job is scheduled.
        if (WeatherUtils.isNetworkConnected(this.context)) {
            LogUtils.info("ServiceAutoUpdateWeather", "isNetAvailable(), return");
            return;
        }
        List<JobInfo> jobInfoList = this.jobScheduler.getAllPendingJobs();
        int size = jobInfoList != null ? jobInfoList.size() : 0;
        if (size > 0) {
            LogUtils.info("ServiceAutoUpdateWeather", "InConnectionChange size " + size);
            Iterator it = jobInfoList.iterator();
            while (it.hasNext()) {
                JobInfo jobInfo = (JobInfo) it.next();
                if (jobInfo != null) {
                    LogUtils.info("ServiceAutoUpdateWeather", jobInfo.getId() + ", net = " + jobInfo.getNetworkType() + ", max = " + jobInfo.getMaxExecutionDelayMillis() + ", min = " + jobInfo.getMinLatencyMillis());
                    // An existing connectivity job makes a second one unnecessary.
                    if (jobInfo.getNetworkType() == 1) {
                        return;
                    }
                }
            }
        }
        LogUtils.info("ServiceAutoUpdateWeather", "launchUpdateWeatherServiceInConnectionChange");
        int jobId = Long.valueOf(System.currentTimeMillis()).intValue();
        LogUtils.debug("ServiceAutoUpdateWeather", "jobId = " + jobId);
        ComponentName jobComponent = new ComponentName(WeatherApplication.appContext, AutoUpdateWeatherService.class);
        // With no latency or deadline, the job waits only for a network to become available.
        JobInfo avilableJobInfo = new JobInfo.Builder(jobId, jobComponent).setPersisted(false).setRequiredNetworkType(1).build();
        LogUtils.debug("ServiceAutoUpdateWeather", "ConnectionChange res = " + this.jobScheduler.schedule(avilableJobInfo));
    }

    public void cancelJob(int jobId) {
        this.jobScheduler.cancel(jobId);
    }

    /**
     * In daytime the delay is 2 hours minus the time since the last update; a last update 90
     * minutes ago gives 7200000 − 5400000 = 1800000 ms. An unprovisioned device uses the full 2
     * hours. Results of 300000 ms (5 minutes) or less become 0, including negative ones when the
     * update is overdue. Outside daytime the delay is 21600000 ms (6 hours).
     */
    public long getNextUpdateDelay() {
        long delay = 0;
        long now = System.currentTimeMillis();
        if (TimeUtils.isInDayTime(this.context, now)) {
            if (WeatherUtils.isDeviceProvisioned(this.context)) {
                delay = 7200000 - (now - WeatherUtils.getUpdateTime(this.context));
            } else {
                delay = 7200000 - 0;
            }
            if (delay <= 300000L) {
                delay = 0;
            }
        } else {
            delay = 21600000L;
        }
        return delay;
    }

    /**
     * Returns true only when a download was requested; with no followed cities (getCount(true) is
     * 0), nothing happens.
     */
    public boolean refreshWeather(int updateTrigger) {
        boolean updated = false;
        AttendCityDataHelper cityHelper = new AttendCityDataHelper(this.context);
        if (cityHelper.getCount(true) > 0) {
            long firstCityId = cityHelper.getFirstCityId();
            long cityId = firstCityId;
            // For -2 the id comes from getFirstId. For -1 the local-city lookup starts instead of
            // a download, and for any other value getFirstRowId supplies the id.
            if (firstCityId == -2) {
                cityId = cityHelper.getFirstId();
                updated = true;
            } else if (firstCityId == -1) {
                WeatherUtils.startAutoLocalCity(this.context);
            } else {
                cityId = cityHelper.getFirstRowId();
                updated = true;
            }
            if (updated) {
                WeatherUtils.requestWeatherDownloadWithJob(this.context, cityId, updateTrigger, false);
            }
        }
        return updated;
    }
}
