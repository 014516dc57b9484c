/*
 * Static helpers that insert, delete, update and read rows of the alarm-task table through
 * ContentResolverExt, then start AlarmTaskService so it can act on the changed rows. Forecast rows
 * (matched as taskType 0) and current-conditions rows (matched as taskType 2) are found by
 * taskType plus a taskParams JSON string holding the city server id. Weather rows (deleted as
 * taskType 1) carry no params, and updateWeatherAlarmTask keeps them to one by replacing them.
 * Writing INIT_NEXT_TIME into nextTime pulls rows into the overdue query, and getNextWeatherNotify
 * turns the configured daily alarm time into the next due time.
 */
package com.lenovo.weather.api;

import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.text.TextUtils;

import com.lenovo.weather.WeatherConfig;
import com.lenovo.weather.data.AlarmTask;
import com.lenovo.weather.provider.WeatherProvider;
import com.lenovo.weather.service.AlarmTaskService;
import com.lenovo.weather.utlis.ContentResolverExt;
import com.lenovo.weather.utlis.DateUtil;
import com.lenovo.weather.utlis.Logging;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class AlarmTaskApi {
	/**
	 * A nextTime this small is at or below any current epoch value, so getOverdueAlarmTasks
	 * (nextTime<=now) picks such rows up on the service's next pass.
	 */
	public static final long INIT_NEXT_TIME = 10L;
	public static final String KEY_CITY_SERVER_ID = "cityServerId";
	/**
	 * alarm time out action
	 */
	public static final String ACTION_ALARM_TIME_OUT = "com.lenovo.weather.action.ALARM_TIME_OUT";
	
	/**
	 * alarm weather 
	 */
	public static final String ACTION_ALARM_WEATHER = "com.lenovo.weather.action.ALARM_WEATHER";

	private AlarmTaskApi() {

	}

	/**
	 * Returns true only when no added-city row has this serverId, meaning no added city still
	 * needs the city's tasks.
	 */
	public static boolean isCityTaskCanBeDel(Context context, String city_id) {
		Uri uri_city = WeatherProvider.CONTENT_URI_ADDED_CITY;
		ContentResolverExt cr_ext = ContentResolverExt
				.getContentResolverExt(context);
		Cursor cur = cr_ext.query(uri_city, null, "serverId=?",
				new String[] { String.valueOf(city_id) }, null);
		int count = cur.getCount();
		cur.close();

		return count == 0 ? true : false;
	}

	/**
	 * Builds the taskParams value used to match rows, e.g. city "123" gives
	 * {"cityServerId":"123"}; a null city_id makes put drop the key, giving "{}".
	 */
	public static String genForcastTaskParamsString(String city_id) {
		JSONObject jo = new JSONObject();
		try {
			jo.put(KEY_CITY_SERVER_ID, city_id);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return jo.toString();
	}

	/**
	 * A null cursor counts as absent; otherwise any matching forecast row makes this true.
	 */
	public static boolean isInForcastTaskTable(Context context, String city_id) {
		Uri uri_task = WeatherProvider.CONTENT_URI_ALARM_TASK;
		ContentResolverExt cr_ext = ContentResolverExt
				.getContentResolverExt(context);
		Cursor cur = cr_ext.query(uri_task, null,
				"taskType='0' AND taskParams=?",
				new String[] { genForcastTaskParamsString(city_id) },
				null);
		boolean ret = false;
		if (cur == null) {
			ret = false;
		} else {
			int count = cur.getCount();
			cur.close();
			ret = count > 0;
		}
		return ret;
	}
	
	/**
	 * The stored taskParams must serialize to the same text as genForcastTaskParamsString, or the
	 * later delete, lookup and sync queries will not find this row. This method does not call
	 * isInForcastTaskTable first.
	 */
	public static boolean addForcastAlarmTask(Context context,
			String city_id, long nextTime) {
		AlarmTask task = new AlarmTask();
		task.setmTaskType(AlarmTask.TYPE_FORCAST);
		task.setmNextTime(nextTime);

		Map<String, String> task_param = new HashMap<String, String>();
		task_param.put(KEY_CITY_SERVER_ID, city_id);
		task.setmTaskParam(task_param);

		Uri uri_task = WeatherProvider.CONTENT_URI_ALARM_TASK;
		ContentResolverExt cr_ext = ContentResolverExt
				.getContentResolverExt(context);
		cr_ext.insert(uri_task, task.toContentValues());

		// Starting the service lets it pick up the new row's nextTime.
		restartAlarmTask(context);
		return true;
	}

	/**
	 * del forcast task
	 * 
	 * @param context
	 * @param city_id
	 * @return
	 */
	public static boolean delForcastAlarmTask(Context context, String city_id) {
		Uri uri_task = WeatherProvider.CONTENT_URI_ALARM_TASK;
		ContentResolverExt cr_ext = ContentResolverExt
				.getContentResolverExt(context);
		// Removes every forecast row for this city, matched by the exact params string.
		cr_ext.delete(uri_task,
				"taskType='0' AND taskParams=?",
				new String[] { genForcastTaskParamsString(city_id) });
		restartAlarmTask(context);
		return true;
	}

	/**
	 * Same flow as addForcastAlarmTask, but the row gets the current-conditions type.
	 */
	public static boolean addCurrentConditionsAlarmTask(Context context,
			String city_id, long nextTime) {
		AlarmTask task = new AlarmTask();
		task.setmTaskType(AlarmTask.TYPE_CURRENT_CONDITIONS);
		task.setmNextTime(nextTime);

		Map<String, String> task_param = new HashMap<String, String>();
		task_param.put(KEY_CITY_SERVER_ID, city_id);
		task.setmTaskParam(task_param);

		Uri uri_task = WeatherProvider.CONTENT_URI_ALARM_TASK;
		ContentResolverExt cr_ext = ContentResolverExt
				.getContentResolverExt(context);
		cr_ext.insert(uri_task, task.toContentValues());

		restartAlarmTask(context);
		return true;
	}
	
	public static boolean delCurrentConditionsAlarmTask(Context context, String city_id) {
		Uri uri_task = WeatherProvider.CONTENT_URI_ALARM_TASK;
		ContentResolverExt cr_ext = ContentResolverExt
				.getContentResolverExt(context);
		// Reuses the forecast params builder because both task types store the same cityServerId
		// JSON.
		cr_ext.delete(uri_task, "taskType='2' AND taskParams=?",
				new String[] { genForcastTaskParamsString(city_id) });

		restartAlarmTask(context);
		return true;
	}

	/**
	 * Weather rows carry no city params; this is only reached through updateWeatherAlarmTask,
	 * which clears old weather rows first.
	 */
	private static boolean addWeatherAlarmTask(Context context, long nextTime) {
		AlarmTask task = new AlarmTask();
		task.setmTaskType(AlarmTask.TYPE_NOTIFY);
		task.setmNextTime(nextTime);

		Uri uri_task = WeatherProvider.CONTENT_URI_ALARM_TASK;
		ContentResolverExt cr_ext = ContentResolverExt
				.getContentResolverExt(context);
		cr_ext.insert(uri_task, task.toContentValues());

		restartAlarmTask(context);
		return true;
	}

	public static boolean updateWeatherAlarmTask(Context context,
			long nextTime) {
		Uri uri_task = WeatherProvider.CONTENT_URI_ALARM_TASK;
		ContentResolverExt cr_ext = ContentResolverExt
				.getContentResolverExt(context);
		// Deleting before inserting leaves a single weather row with the new nextTime. The service
		// ends up started twice: once inside addWeatherAlarmTask and once below.
		cr_ext.delete(uri_task, "taskType=1", null);

		addWeatherAlarmTask(context, nextTime);
		restartAlarmTask(context);
		return true;
	}

	public static boolean delWeatherAlarmTask(Context context) {
		Uri uri_task = WeatherProvider.CONTENT_URI_ALARM_TASK;
		ContentResolverExt cr_ext = ContentResolverExt
				.getContentResolverExt(context);
		cr_ext.delete(uri_task, "taskType='1'", null);
		restartAlarmTask(context);
		return true;
	}

	/**
	 * calc when and which to run or re-calc
	 * 
	 * @param context
	 * @return
	 */
	public static boolean restartAlarmTask(Context context) {
		// The intent has no extras, unlike forceReCalcAlarmTask, so the service runs its plain
		// start path.
		Intent i = new Intent();
		i.setClass(context, AlarmTaskService.class);
		context.startService(i);
		Logging.d("AlarmTaskApi restartAlarmTask()");
		return true;
	}

	/**
	 * mean sync the forcast weather
	 * 
	 * @param context
	 * @param city_id
	 * @return
	 */
	public static boolean synCityForcastAlarmTask(Context context,
			String city_id) {
		Uri uri_task = WeatherProvider.CONTENT_URI_ALARM_TASK;
		ContentValues cv = new ContentValues();
		// Setting nextTime to INIT_NEXT_TIME makes the city's forecast row overdue, so the service
		// syncs it on its next run.
		cv.put("nextTime", INIT_NEXT_TIME);
		// Built by hand rather than with genForcastTaskParamsString, so it must produce identical
		// text; for city "123" both give {"cityServerId":"123"}.
		String params = "{\"cityServerId\":\"" + city_id + "\"}";
		ContentResolverExt cr_ext = ContentResolverExt
				.getContentResolverExt(context);
		cr_ext.update(uri_task, cv, "taskType='0' AND taskParams=?",
				new String[] { params });

		Intent i = new Intent();
		i.setClass(context, AlarmTaskService.class);
		context.startService(i);
		return true;
	}

	public static boolean forceStartAllForcastAlarmTask(Context context) {
		Logging.d("AlarmTaskApi forceStartAllForcastAlarmTask()");
		Uri uri_task = WeatherProvider.CONTENT_URI_ALARM_TASK;
		ContentValues cv = new ContentValues();
		cv.put("nextTime", INIT_NEXT_TIME);
		ContentResolverExt cr_ext = ContentResolverExt
				.getContentResolverExt(context);
		// No taskParams filter, so every forecast row becomes overdue at once.
		cr_ext.update(uri_task, cv, "taskType='0'", null);

		Intent i = new Intent();
		i.setClass(context, AlarmTaskService.class);
		context.startService(i);
		return true;
	}

	/**
	 * make the alarm task service re-calc the task times
	 * 
	 * @param context
	 * @return
	 */
	public static boolean forceReCalcAlarmTask(Context context) {
		Logging.d("AlarmTaskApi forceReCalcAlarmTask()");
		Intent i = new Intent();
		i.setClass(context, AlarmTaskService.class);
		// KEY_RECALC_TIME set to true is what sets this call apart from restartAlarmTask.
		i.putExtra(AlarmTaskService.KEY_RECALC_TIME, true);
		context.startService(i);
		return true;
	}

	/**
	 * 
	 * @param context
	 * @param filter_task_type
	 *            if filter_task_type is "" then judge all next time else
	 *            filter_task_type will be like a WHERE filter
	 * @return
	 */
	public static long getNextAlarmTaskTime(Context context,
			String filter_task_type) {
		Logging.d("AlarmTaskApi getNextAlarmTaskTime() filterTaskType = "
				+ filter_task_type);
		Uri uri_task = WeatherProvider.CONTENT_URI_ALARM_TASK;
		String where = null;
		// Only the exact empty string turns filtering off; filter_task_type is pasted raw into the
		// WHERE clause.
		if(!"".equals(filter_task_type)){
			where = "taskType=" + filter_task_type;
		}
		// Sorting by nextTime ascending makes the first row the earliest task.
		Cursor cur = ContentResolverExt.getContentResolverExt(context).query(uri_task,
				null,
				where,
				null, "nextTime ASC");

		try {
			if (cur != null && cur.moveToFirst()) {
				AlarmTask task = new AlarmTask(cur);
				return task.getmNextTime();
			} 
		} finally{
			if(cur != null){
				cur.close();
			}
		}
		// -1 means the cursor was null or no task matched.
		return -1;
	}

	/**
	 * 
	 * @param context
	 * @param filter_task_type
	 *            if filter_task_type is null("") then judge all tasks else
	 *            filter_task_type will be like a WHERE filter
	 * @return
	 */
	public static ArrayList<AlarmTask> getAllAlarmTasks(Context context,
			String filter_task_type) {
		Logging.d("AlarmTaskApi getAllAlarmTasks() taskType = "
				+ filter_task_type);
		ArrayList<AlarmTask> tasks = new ArrayList<AlarmTask>();
		Uri uri_task = WeatherProvider.CONTENT_URI_ALARM_TASK;
		String where = null;
		// TextUtils.isEmpty treats both null and "" as no filter, so every task is returned.
		if (!TextUtils.isEmpty(filter_task_type)) {
			where = "taskType=" + filter_task_type;
		}
		Cursor cur = ContentResolverExt.getContentResolverExt(context).query(uri_task,
				null,
				where,
				null, null);
		
		// The finally block closes the cursor even if building an AlarmTask from a row throws.
		try{
			if (cur != null && cur.moveToFirst()) {
				do{
					AlarmTask task = new AlarmTask(cur);
					tasks.add(task);
				}while(cur.moveToNext());
			}
		}finally{
			if(cur != null){
				cur.close();
			}
		}
		return tasks;
	}

	public static ArrayList<AlarmTask> getOverdueAlarmTasks(Context context,
			String filter_task_type) {
		Logging.d("AlarmTaskApi getOverdueAlarmTasks()  taskType = "
				+ filter_task_type);
		ArrayList<AlarmTask> tasks = new ArrayList<AlarmTask>();
		Uri uri_task = WeatherProvider.CONTENT_URI_ALARM_TASK;
		// A row is overdue when its nextTime is at or before the current epoch; rows set to
		// INIT_NEXT_TIME always qualify.
		String where = "nextTime<='"
				+ DateUtil.getCurrentEpochDate() + "'";
		// An empty filter keeps every task type; any other value is appended as an extra taskType
		// condition.
		if(!"".equals(filter_task_type)){
			where += " AND " + "taskType" + "=" + filter_task_type;
		}
		Cursor cur = ContentResolverExt.getContentResolverExt(context)
				.query(uri_task, null, where, null, null);
		try{
			if (cur != null && cur.moveToFirst()) {
				do {
					AlarmTask task = new AlarmTask(cur);
					tasks.add(task);
				} while (cur.moveToNext());
			}
		} finally{
			if(cur != null){
				cur.close();
			}
		}
		
		return tasks;
	}
	
	/**
	 * 
	 * @param context
	 * @return next weather nofity time
	 */
	public static long getNextWeatherNotify(Context context){
		// Joins today's date with the configured alarm time, parses it with the "yyyy-MM-dd HH:mm"
		// pattern and divides by 1000 before comparing with now_epoch. For example, with an alarm
		// time of 07:30 and a current time of 08:00, today's slot has passed, so tomorrow at 07:30
		// is returned.
		long now_epoch = DateUtil.getCurrentEpochDate();
		Calendar cal = Calendar.getInstance();
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
		long next_epoch = (DateUtil.getEpochDateFromStr(sdf.format(cal.getTime()) + " " + WeatherConfig.getAlarmTime(context),
				"yyyy-MM-dd HH:mm")) / 1000;
		
		// Equality also moves to tomorrow, so a notify that is exactly due now is not scheduled
		// again for the same moment.
		if(now_epoch >= next_epoch){
			// Calendar.add rolls over month and year ends, e.g. Jan 31 becomes Feb 1.
			cal.add(Calendar.DAY_OF_MONTH, 1);
			next_epoch = (DateUtil.getEpochDateFromStr(sdf.format(cal.getTime()) + " " + WeatherConfig.getAlarmTime(context),
					"yyyy-MM-dd HH:mm")) / 1000;
		}
		
		return next_epoch;
	}
}
