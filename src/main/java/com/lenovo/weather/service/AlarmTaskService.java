/*
 * Runs due weather alarm tasks on a worker thread and then arms the next alarm. Each start picks a
 * mode: with no network or auto update off, only type 1 tasks are fetched; a KEY_RECALC_TIME extra
 * fetches the full list and skips web syncs, only rewriting next times. The chosen tasks go into
 * mTaskInfoList, which one AlarmTaskThread drains under the static mLock, while the static
 * mIsThreadRunning flag keeps a second thread from starting. Once the list is empty, the thread
 * arms an RTC alarm that CommonReceiver handles as ALARM_TIME_OUT, and the service stops.
 */
package com.lenovo.weather.service;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.IBinder;

import com.lenovo.weather.WeatherConfig;
import com.lenovo.weather.api.AlarmTaskApi;
import com.lenovo.weather.api.CityApi;
import com.lenovo.weather.api.WeatherApi;
import com.lenovo.weather.data.AlarmTask;
import com.lenovo.weather.data.CurrentConditions;
import com.lenovo.weather.data.Forcast;
import com.lenovo.weather.provider.WeatherProvider;
import com.lenovo.weather.utlis.ConnectivityUtils;
import com.lenovo.weather.utlis.ContentResolverExt;
import com.lenovo.weather.utlis.DateUtil;
import com.lenovo.weather.utlis.Logging;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class AlarmTaskService extends Service {
    /**
     * Static lock that guards mTaskInfoList and mIsThreadRunning between onStartCommand on the
     * main thread and the worker thread.
     */
    private static Object mLock = new Object();
    /**
     * Boolean intent extra; true puts a start into recalculation mode, which overrides the offline
     * check.
     */
    public static String KEY_RECALC_TIME = "KEY_RECALC_TIME";
    /**
     * True from the moment a worker is started until that worker finds the list empty; while it is
     * true, new starts only refill the list.
     */
    private static boolean mIsThreadRunning = false;

    /**
     * Work queue that the worker consumes from the front; each start that finds tasks replaces its
     * contents.
     */
    private ArrayList<AlarmTask> mTaskInfoList = new ArrayList<AlarmTask>();
    private boolean mOnlyNotify = false;
    private boolean mOnlyReCalcTime = false;

    @Override
    public IBinder onBind(Intent arg0) {
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        Logging.d("TaskService onStartCommand");
        super.onStartCommand(intent, flags, startId);

        // Both mode flags are reset on each start, so a mode never carries over from an earlier
        // intent.
        mOnlyNotify = false;
        if (!ConnectivityUtils.isNetworkConnected(this.getApplicationContext()) ||
             !WeatherConfig.isAutoUpdateOn(this)) {
            mOnlyNotify = true;
            Logging.d("TaskService networkInfo invaild or autoupdate is off");
        }

        synchronized (mLock) {

            mOnlyReCalcTime = false;
            // A null intent leaves recalculation off.
            if (intent != null) {
                mOnlyReCalcTime = intent.getBooleanExtra(KEY_RECALC_TIME, false);
                Logging.d("TaskService mOnlyReCalcTime =  " + mOnlyReCalcTime);
                if (mOnlyReCalcTime) {
                    mOnlyNotify = false;
                }
            }

            // Offline or with auto update off, only tasks of type 1 are requested; otherwise an
            // empty filter string is passed to AlarmTaskApi unchanged.
            String filterTaskType = "";
            if (mOnlyNotify) {
                filterTaskType = String.valueOf(1);
            }

            Logging.d("TaskService onStartCommand() mOnlyNotify = " + mOnlyNotify);
            Logging.d("TaskService onStartCommand() mOnlyReCalcTime = " + mOnlyReCalcTime);
            ArrayList<AlarmTask> taskList = null;
            if (mOnlyReCalcTime) {
                // Recalculation uses getAllAlarmTasks with a null filter instead of the overdue
                // query.
                taskList = AlarmTaskApi.getAllAlarmTasks(this.getApplicationContext(), null);
            }else {
                taskList = AlarmTaskApi.getOverdueAlarmTasks(this.getApplicationContext(), filterTaskType);
            }

            // With nothing to run, only the next alarm is armed (a nextTime of 0 or less arms
            // nothing), and the service stops unless a thread is still running.
            if (taskList == null || taskList.size() == 0) {
                Logging.d("TaskService taskList size is null ");
                long nextTime = AlarmTaskApi.getNextAlarmTaskTime(this.getApplicationContext(),
                        filterTaskType);
                if (nextTime > 0) {
                    setAlarm(nextTime);
                }
                // stopSelf(startId) stops the service only if no newer start has arrived; a
                // running worker is left to stop the service itself.
                if (!mIsThreadRunning) {
                    stopSelf(startId);
                }
            } else {
                Logging.d("TaskService taskList size is : " + taskList.size());
                // Clearing drops tasks a running worker has not reached yet; the new list replaces
                // them, and that worker goes on with the new list.
                mTaskInfoList.clear();
                mTaskInfoList.addAll(taskList);

                Logging.d("TaskService mIsThreadRunning : " + mIsThreadRunning);
                // A worker that is already running keeps the modes it was built with, so tasks
                // queued by this start run under those earlier modes.
                if (!mIsThreadRunning) {
                    mIsThreadRunning = true;
                    if (mTaskInfoList.size() > 0) {
                        AlarmTaskThread Thread = new AlarmTaskThread(mOnlyNotify, mOnlyReCalcTime);
                        Thread.start();
                    }
                }
            }

            // If the process is killed, the system neither restarts the service nor redelivers
            // this intent.
            return START_NOT_STICKY;
        }
    }

    private void setAlarm(long nextTime) {
        // The alarm is armed only while ContentResolverExt.isNeedAutoUpdate holds; otherwise no
        // new ALARM_TIME_OUT is scheduled.
        boolean isNeedAutoUpdate = ContentResolverExt.isNeedAutoUpdate(getApplicationContext());
        Logging.d("TaskService setAlarm isNeedAutoUpdate = " + isNeedAutoUpdate);
        if(!isNeedAutoUpdate) {
            return;
        }

        Intent intent = new Intent();
        intent.setAction("com.lenovo.weather.action.ALARM_TIME_OUT");
        intent.setPackage(getPackageName());
        // Request code 0 with the same action gives an equal PendingIntent each time, so
        // AlarmManager.set replaces any alarm armed earlier instead of adding another.
        PendingIntent sender = PendingIntent.getBroadcast(getApplicationContext(),
                0, intent, 0);
        // RTC uses wall-clock milliseconds and does not wake a sleeping device; a nextTime of 3600
        // becomes 3,600,000 ms.
        AlarmManager am = (AlarmManager) (getApplicationContext()
                .getSystemService(Context.ALARM_SERVICE));
        // nextTime is in seconds
        am.set(AlarmManager.RTC, nextTime * 1000L, sender);
        Logging.d("TaskService setAlarm time = "
                + new Date(nextTime * 1000L).toLocaleString());
    }

    /**
     * Worker that drains mTaskInfoList one task at a time, running web syncs unless it is
     * recalculating, then arms the next alarm and stops the service.
     */
    class AlarmTaskThread extends Thread {
        private boolean mOnlyNotify;
        private boolean mOnlyReCalcTime = false;

        public AlarmTaskThread(boolean onlyNotify, boolean onlyReCalcTime) {
            mOnlyNotify = onlyNotify;
            mOnlyReCalcTime = onlyReCalcTime;
        }

        @Override
        public void run() {
            while (true) {
                AlarmTask alarmTask;
                // Each task is taken from mTaskInfoList under mLock, so a start that clears and
                // refills the list during the run has its tasks run too. Once the list is empty,
                // the next alarm is armed and then the flag cleared under the same lock, so a later
                // start begins a fresh thread.
                synchronized (mLock) {
                    if (mTaskInfoList.isEmpty()) {
                        String filterTaskType = "";
                        if (mOnlyNotify) {
                            filterTaskType = String.valueOf(1);
                        }

                        // The filter follows this thread's own mOnlyNotify, which may differ from
                        // the mode of the latest start.
                        long nextTime = AlarmTaskApi.getNextAlarmTaskTime(getApplicationContext(), filterTaskType);

                        if(nextTime > 0) {
                            setAlarm(nextTime);
                        }
                        mIsThreadRunning = false;
                        break;
                    }
                    // remove(0) takes the oldest queued task; the task runs outside the lock, so
                    // onStartCommand is not blocked while it runs.
                    alarmTask = mTaskInfoList.remove(0);
                }

                if (alarmTask != null) {
                    executeTask(alarmTask);
                } else {
                    Logging.e("AlarmTask is null !");
                }
            }
            // stopSelf() without an id stops the service regardless of any start delivered after
            // the flag was cleared.
            stopSelf();
        }


        /**
         * Dispatches on task type: 0 refreshes forecast, current conditions and 24-hour data, 2
         * refreshes current conditions only, and 1 only moves its time; each writes the new
         * nextTime to the task's row in WeatherProvider, though type 0 does so only when it is
         * overdue.
         */
        private void executeTask(AlarmTask alarmTask) {
            int taskType = alarmTask.getmTaskType();
            Logging.d("TaskService executeTask taskType = " + taskType);
            switch (taskType) {
                case 0: {
                    //cityServerId
                    String cityServerId = (String) alarmTask.getmTaskParam().get(
                            "cityServerId");

                    // In recalculation mode the web syncs are skipped and only the next-time
                    // handling below runs.
                    if(!mOnlyReCalcTime) {
                        //forcast
                        ArrayList<Forcast> forcastList = WeatherApi.syncForcastByWeb(
                                getApplicationContext(), cityServerId);
                        Logging.d("TaskService executeTask cityServerId = " + cityServerId);
                        Logging.d("TaskService executeTask forcastList = " + forcastList);
                        // A null or empty forecast result is not stored.
                        if (forcastList != null && forcastList.size() > 0) {
                            Logging.d("TaskService executeTask forcastList.size() = "
                                    + forcastList.size());
                            WeatherApi.fillForcastData(getApplicationContext(), cityServerId,
                                    forcastList);
                        }

                        //current conditions
                        CurrentConditions currentConditions = WeatherApi.syncCurrentConditionsByWeb(
                                getApplicationContext(),
                                cityServerId);
                        if (currentConditions != null) {
                            WeatherApi.fillCurrentConditionsData(
                                    getApplicationContext(),
                                    cityServerId, currentConditions);
                        }

                        //24hour
                        List<CurrentConditions> _24HourList
                                = WeatherApi.sync24HoursByWeb(getApplicationContext(), cityServerId);
                        if (_24HourList != null) {
                            WeatherApi.fill24HoursData(
                                    getApplicationContext(),
                                    cityServerId, _24HourList);
                        }
                    }

                    // Only an overdue type 0 task gets a new time: with current 1000 and nextTime
                    // 900, the time is recomputed and saved both in the row and in memory, while a
                    // nextTime of 1200 is kept as it is.
                    long current = DateUtil.getCurrentEpochDate();
                    long nextTime = alarmTask.getmNextTime();
                    if(current > nextTime) {
                        nextTime = CityApi
                                .getNextUpdateTime(getApplicationContext(), cityServerId);
                        alarmTask.setmNextTime(nextTime);
                        ContentValues values = new ContentValues();
                        values.put("nextTime", nextTime);
                        // The row is found by appending the task id to the alarm-task content URI,
                        // and only its nextTime column changes.
                        Uri uri = ContentUris.withAppendedId(WeatherProvider.CONTENT_URI_ALARM_TASK,
                                alarmTask.getmId());
                        ContentResolverExt.getContentResolverExt(getApplicationContext())
                                .update(uri, values, null, null);
                    }

                    Logging.d("TaskService update() TYPE_FORCAST nextTime = " + nextTime);

                }
                    break;
                case 2: {
                    //cityServerId
                    String cityServerId = (String) alarmTask.getmTaskParam().get(
                            "cityServerId");

                    if(!mOnlyReCalcTime) {
                        CurrentConditions currentConditions = WeatherApi.syncCurrentConditionsByWeb(
                                getApplicationContext(),
                                cityServerId);

                        Logging.d("TaskService executeTask cityServerId = " + cityServerId);
                        Logging.d("TaskService executeTask currentConditions = " + currentConditions);
                        if (currentConditions != null) {
                            WeatherApi.fillCurrentConditionsData(
                                    getApplicationContext(),
                                    cityServerId, currentConditions);
                        }
                    }

                    // Unlike type 0, type 2 always recomputes and saves its next time, even when
                    // it was not yet due.
                    long nextTime = CityApi
                            .getNextCurrentConditionsUpdateTime(getApplicationContext(), cityServerId);
                    alarmTask.setmNextTime(nextTime);
                    ContentValues values = new ContentValues();
                    values.put("nextTime", nextTime);
                    Uri uri = ContentUris.withAppendedId(WeatherProvider.CONTENT_URI_ALARM_TASK,
                            alarmTask.getmId());
                    ContentResolverExt.getContentResolverExt(getApplicationContext())
                            .update(uri, values, null, null);
                    Logging.d("TaskService update() TYPE_CURRENT_CONDITIONS nextTime = " + nextTime);
                }
                    break;
                case 1: { // moves the notice to its next time, so an overdue type 1 does not re-arm at once
                    ContentValues values = new ContentValues(); values.put("nextTime", AlarmTaskApi.getNextWeatherNotify(getApplicationContext()));
                    ContentResolverExt.getContentResolverExt(getApplicationContext()).update(ContentUris.withAppendedId(WeatherProvider.CONTENT_URI_ALARM_TASK, alarmTask.getmId()), values, null, null);
                } break;
                // Every other task type does no work here.
                default:
                    break;
            }
        }

    }

}
