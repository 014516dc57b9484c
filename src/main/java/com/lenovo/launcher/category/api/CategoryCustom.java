/*
 * Talks to the category server for the launcher. It fetches the custom category list, uploads the
 * user's app-to-category assignments and category renames (once with a login token, once by device
 * id), and logs in again when a reply reports an expired token. Replies from CategorysProto
 * callbacks are written to DBCategoryDao and CategoryPreference. A reply whose "expire" field is
 * "1" is sent through CategoryTokenExpireRetryLogIn to CategoryUtil.loginclinet. All state is
 * static: attempt counters and TimerTask fields shared across calls, with retries scheduled on
 * LauncherTimer after 180000 ms (three minutes) or 86400000 ms (one day).
 */
package com.lenovo.launcher.category.api;

import android.os.Handler;

import com.lenovo.launcher.category.db.CategoryPreference;
import com.lenovo.launcher.category.db.DBCategoryDao;
import com.lenovo.launcher.category.proto.CategorysProto;
import com.lenovo.launcher.category.proto.ConstProtoValue;
import com.lenovo.launcher.networksdk.LogUtil;
import com.lenovo.launcher.timer.LauncherTimer;

import java.util.HashMap;
import java.util.Iterator;
import java.util.TimerTask;

import org.json.JSONException;
import org.json.JSONObject;

public class CategoryCustom {

	private static String TAG = CategoryCustom.class.getSimpleName();

	private static Handler categoryinitHandler = null;

	public static void setCategoryinitHandler(Handler h) {
		categoryinitHandler = h;
	}
	
	/**
	 * Receives the outcome of a re-login; onCallBack calls exactly one of the two methods for each
	 * result.
	 */
	public static interface CategoryTokenExpireCallback {
		void onLogInSucessCallback();

		void OnLogInFailureCallback();
	}

	/**
	 * A null callback makes this a no-op; otherwise the boolean alone picks which method runs.
	 */
	public static void onCallBack(CategoryTokenExpireCallback callback, boolean success) {
		if (callback != null) {
			if (success) {
				callback.onLogInSucessCallback();
			} else {
				callback.OnLogInFailureCallback();
			}
		}
	}

	/**
	 * Only the boolean result of CategoryUtil.loginclinet(false, ...) is forwarded; the returned
	 * string and onFinish are ignored.
	 */
	public static void CategoryTokenExpireRetryLogIn(
			final CategoryTokenExpireCallback callback) {
		CategoryUtil.loginclinet(false, new ConstProtoValue.CategoryLogInCallback() {
			
			@Override
			public void onResule(boolean result, String jsonOrstring) {
				onCallBack(callback, result);
			}

			@Override
			public void onFinish() {
			}
		});
	}

	/**
	 * Attempt budget for getCustomCategorys, decremented before each request. Starting from 3: 3→2
	 * sends a request, 2→1 sends a request, 1→0 resets to 3 and returns without one. So at most
	 * two requests go out per cycle of three calls.
	 */
	private static long getCustomCategoryscounts = 3l;

	/**
	 * All rows are deleted before the reply is parsed. State 3 is stored only when
	 * setCustomCollectionNames returns true, so a failed parse leaves the state unchanged and
	 * later getCustomCategorys calls can fetch again.
	 */
	private static void getCustomCategorysSuccess(String jsonOrstring) {
		DBCategoryDao.getInstance().deleteAll();
		boolean ret = CategoryUtil.setCustomCollectionNames(jsonOrstring);
		if (ret) {
			CategoryUtil.categoryInsetData(1);
			CategoryPreference
					.setCategorysState(3);
		}
	}

	/**
	 * After a successful re-login this calls getCustomCategorys again, which spends another unit
	 * of the attempt budget.
	 */
	private static void getCustomCategorysExpireRetryLogIn() {
		CategoryTokenExpireRetryLogIn(new CategoryTokenExpireCallback() {

			@Override
			public void onLogInSucessCallback() {
				LogUtil.d(TAG, LogUtil.getLineInfo()
						+ "getCustomCategorys onLogInSucessCallback");
				getCustomCategorys();
			}

			@Override
			public void OnLogInFailureCallback() {
				LogUtil.d(TAG, LogUtil.getLineInfo()
						+ "getCustomCategorys OnLogInFailureCallback");
			}
		});
	}

	/**
	 * Waits 180000 ms (three minutes) before logging in again; the task is not kept in a field, so
	 * nothing in this class cancels it.
	 */
	private static void startGetCustomCategorysExpireRetryLogIn() {
		TimerTask startGetCustomCategorysExpireRetryLogInTask = new TimerTask() {
			public void run() {
				getCustomCategorysExpireRetryLogIn();
			}
		};
		LauncherTimer.getInstance().startLauncherTimerTask(
				startGetCustomCategorysExpireRetryLogInTask,
				180000L);
	}

	public static void getCustomCategorys() {
		// State 3 means custom categories were already fetched and stored. The check comes before
		// the counter, so a completed fetch does not use up attempts.
		if (CategoryPreference.getCategorysState() == 3) {
			LogUtil.d(TAG, LogUtil.getLineInfo()
					+ "getCustomCategorys 已经取到过定制分类 返回");
			return;
		}
		getCustomCategoryscounts -= 1;
		if (getCustomCategoryscounts <= 0) {
			getCustomCategoryscounts = 3l;
			return;
		}
		CategorysProto.getCustomCategorys(new ConstProtoValue.CategoryHttpRequestCallback() {

			@Override
			public void onSuccess(String jsonOrstring) {
				LogUtil.e(TAG, LogUtil.getLineInfo()
						+ "getCustomCategorys jsonOrstring=" + jsonOrstring);
				// A null reply ends the callback without retrying.
				if (jsonOrstring == null) {
					return;
				}
				JSONObject json;
				try {
					json = new JSONObject(jsonOrstring);
					// getString throws JSONException when a key is absent, and the catch below
					// swallows it. "expire" is tested before "result", so an expired token
					// schedules a re-login even when the result is ok.
					String res = json.getString(ConstProtoValue.protoresult);
					if (json.getString(ConstProtoValue.protoexpire).equals("1")) {
						startGetCustomCategorysExpireRetryLogIn();
					} else {
						if (res != null && res.equalsIgnoreCase("ok")) {
							LogUtil.d(
									TAG,
									LogUtil.getLineInfo()
											+ "getCustomCategorys ok save db!!!");
							getCustomCategorysSuccess(jsonOrstring);
						}
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}

			@Override
			public void onFinish() {
			}

			public void onFailure(String json) {

			}

			// Token and version code are read from preferences when the request is built, so a
			// token refreshed by a re-login is picked up on the next call.
			@Override
			public HashMap<String, String> getRequestData() {
				HashMap<String, String> data = new HashMap<String, String>();
				data.put(ConstProtoValue.prototoken, CategoryPreference.getToken());
				data.put(ConstProtoValue.protomobilType, "1");
				data.put(ConstProtoValue.protoversionCode,
						CategoryPreference.getVersionCode());
				return data;
			}
		});
	}

	/**
	 * Holds a pending login task so cancelCategoryStartLauncherLogin can stop it; clearing the
	 * field makes a second cancel a no-op.
	 */
	private static TimerTask startLauncherLoginTask = null;

	private static void cancelCategoryStartLauncherLogin() {
		if (startLauncherLoginTask != null) {
			startLauncherLoginTask.cancel();
			startLauncherLoginTask = null;
		}
	}

	private static void startCategoryStartLauncherLogin() {
	}

	/**
	 * Logs in only when ConstProtoValue allows network use and CategoryUtil reports a connection;
	 * otherwise it goes to startCategoryStartLauncherLogin. After a successful login, network init
	 * runs only if the category init state is still false.
	 */
	public static void categoryStartLauncherLogin() {
		if (!ConstProtoValue.permmitUseNetWorkIfIn3G()) {
			startCategoryStartLauncherLogin();
		} else {
			if (!CategoryUtil.getNetWorkstate()) {
				startCategoryStartLauncherLogin();

			} else {
				cancelCategoryStartLauncherLogin();
				CategoryTokenExpireRetryLogIn(new CategoryTokenExpireCallback() {

					@Override
					public void onLogInSucessCallback() {
						LogUtil.d(TAG,
								"categoryStartLauncherLogin onLogInSucessCallback");
						if (!CategoryPreference.getCategoryInitState()) {
							CategoryInit.initCategoryNetWork();
						}

					}

					@Override
					public void OnLogInFailureCallback() {
						LogUtil.d(TAG,
								"categoryStartLauncherLogin OnLogInFailureCallback");
					}
				});
			}
		}
	}

	/**
	 * Each datalist entry becomes {"pn":key,"belong":value} and each synCnameMap entry becomes
	 * {"oringe":old,"modify":new}. Entries are appended after a leading "[", null keys are
	 * skipped, and the final character (the last entry's trailing comma) is removed. If every key
	 * is null, only "[" is present, and removing it leaves an empty string. Token, version code
	 * and mobile type "1" are always included.
	 */
	private static HashMap<String, String> getSynCustomCategorysParams(
			HashMap<String, String> datalist, HashMap<String, String> synCnameMap) {
		HashMap<String, String> data = new HashMap<String, String>();
		data.clear();
		data.put(ConstProtoValue.prototoken, CategoryPreference.getToken());
		data.put(ConstProtoValue.protoversionCode, CategoryPreference.getVersionCode());
		data.put(ConstProtoValue.protomobilType, "1");
		if (datalist != null && datalist.size() > 0) {

			Iterator<String> its = datalist.keySet().iterator();
			StringBuffer buffer = new StringBuffer();
			buffer.append("[");
			while (its.hasNext()) {
				String pnkey = its.next();
				if (pnkey != null) {
					String className = datalist.get(pnkey);
					buffer.append("{" + "\"pn\":\"" + pnkey + "\","
							+ "\"belong\":\"" + className + "\"},");

				}
			}
			if (buffer.length() > 0) {
				buffer.deleteCharAt(buffer.length() - 1);

			}
			data.put(ConstProtoValue.protompnamedata, buffer.toString());
		}
		if (synCnameMap != null && synCnameMap.size() > 0) {
			StringBuffer bufferCname = new StringBuffer();
			Iterator<String> its = synCnameMap.keySet().iterator();
			bufferCname.append("[");
			while (its.hasNext()) {
				String pnkey = its.next();
				if (pnkey != null) {
					String className = synCnameMap.get(pnkey);
					bufferCname.append("{" + "\"oringe\":\"" + pnkey + "\","
							+ "\"modify\":\"" + className + "\"},");

				}
			}
			if (bufferCname.length() > 0) {
				bufferCname.deleteCharAt(bufferCname.length() - 1);

			}
			data.put(ConstProtoValue.protomcategorydata, bufferCname.toString());
		}
		return data;
	}

	/**
	 * Logs in again with callbacks that take no further action, so the upload is not resent from
	 * here.
	 */
	private static void startSynCustomCategorys() {
		CategoryTokenExpireRetryLogIn(new CategoryTokenExpireCallback() {

			@Override
			public void onLogInSucessCallback() {

			}

			@Override
			public void OnLogInFailureCallback() {

			}
		});
	}

	/**
	 * Shared by cancleGetNormalCategorytask and startGetNormalCategorytask, so at most one retry
	 * task stays referenced.
	 */
	private static TimerTask synCustomCategorystask = null;

	/**
	 * Decremented on each schedule. From 3: 3→2 waits three minutes, 2→1 waits three minutes, 1→0
	 * resets to 3 and waits one day (86400000 ms).
	 */
	private static long synCustomCategorystaskretrycounts = 3l;

	/**
	 * 取消拉去正常分类的任务
	 */
	private static void cancleGetNormalCategorytask() {
		if (synCustomCategorystask != null) {
			synCustomCategorystask.cancel();
			synCustomCategorystask = null;
		}
	}

	private static void startGetNormalCategorytask() {
		// Cancels any earlier task before replacing the field, so the old one cannot fire
		// alongside the new one.
		cancleGetNormalCategorytask();
		synCustomCategorystask = new TimerTask() {
			public void run() {
			}
		};
		synCustomCategorystaskretrycounts -= 1;
		if (synCustomCategorystaskretrycounts <= 0) {
			synCustomCategorystaskretrycounts = 3l;
			LauncherTimer.getInstance().startLauncherTimerTask(
					synCustomCategorystask,
					86400000L);
		} else {
			LauncherTimer.getInstance().startLauncherTimerTask(
					synCustomCategorystask,
					180000L);
		}
	}

	/**
	 * If both maps are null, init is marked done and no request is sent; if only one is null, the
	 * params builder leaves that one out. Any pending retry task is cancelled before the new
	 * request.
	 */
	public static void synCustomCategorys(final HashMap<String, String> datalist,
			final HashMap<String, String> synCnameMap) {
		if (datalist == null && synCnameMap == null) {
			CategoryPreference
					.setCategoryInitState(true);
			return;
		}
		cancleGetNormalCategorytask();
		CategorysProto.setCustomCategorys(new ConstProtoValue.CategoryHttpRequestCallback() {

			@Override
			public void onSuccess(String jsonOrstring) {
				LogUtil.d(TAG, LogUtil.getLineInfo()
						+ "synCustomCategorys onSuccess jsonOrstring"
						+ jsonOrstring);
				try {
					JSONObject json = new JSONObject(jsonOrstring);
					// A missing "expire" key throws, and the catch schedules a retry. "1" starts a
					// re-login. Any other value marks init done and sets sync flag 1 in the
					// database.
					if (json.getString("expire").equals("1")) {
						startSynCustomCategorys();
					} else {
						CategoryPreference
								.setCategoryInitState(true);
						DBCategoryDao.getInstance().updateSyn(1, null);
					}
				} catch (JSONException e) {
					e.printStackTrace();
					startGetNormalCategorytask();
				}

			}

			@Override
			public void onFinish() {
				LogUtil.d(TAG, LogUtil.getLineInfo() + "synCustomCategorys onFinish");

			}

			@Override
			public void onFailure(String json) {
				// A network failure schedules the retry timer the same way a bad reply does.
				startGetNormalCategorytask();
				LogUtil.d(TAG, LogUtil.getLineInfo()
						+ "synCustomCategorys onFailure json=" + json);

			}

			@Override
			public HashMap<String, String> getRequestData() {
				return getSynCustomCategorysParams(datalist, synCnameMap);
			}
		});
	}

	private static TimerTask noRegisterCustomtask = null;

	private static long noRegisterCustomtaskcounts = 3;

	/**
	 * Clears the field after cancelling, so calling this with no pending task does nothing.
	 */
	private static void cancelNoRegisterCustomtask() {
		if (noRegisterCustomtask != null) {
			noRegisterCustomtask.cancel();
			noRegisterCustomtask = null;
		}

	}

	private static void startNoRegisterCustomtask() {
	}

	/**
	 * Encodes the maps exactly as getSynCustomCategorysParams does, but identifies the device by
	 * CategoryInit.cDeviceId and the update file version instead of a token.
	 */
	private static HashMap<String, String> getPostNoRegisterCustomCategorysParams(
			HashMap<String, String> synMap, HashMap<String, String> synCnameMap) {
		HashMap<String, String> data = new HashMap<String, String>();
		data.clear();
		data.put(ConstProtoValue.protodeviceId, CategoryInit.cDeviceId);
		data.put(ConstProtoValue.protofileversion,
				CategoryPreference.getUpdatefileVersion());
		data.put(ConstProtoValue.protoversionCode, CategoryPreference.getVersionCode());
		data.put(ConstProtoValue.protomobilType, "1");
		if (synMap != null && synMap.size() > 0) {
			StringBuffer buffer = new StringBuffer();
			Iterator<String> its = synMap.keySet().iterator();
			buffer.append("[");
			while (its.hasNext()) {
				String pnkey = its.next();
				if (pnkey != null) {
					String className = synMap.get(pnkey);
					buffer.append("{" + "\"pn\":\"" + pnkey + "\","
							+ "\"belong\":\"" + className + "\"},");

				}
			}
			if (buffer.length() > 0) {
				buffer.deleteCharAt(buffer.length() - 1);

			}
			data.put(ConstProtoValue.protompnamedata, buffer.toString());
		}
		if (synCnameMap != null && synCnameMap.size() > 0) {
			StringBuffer bufferCname = new StringBuffer();
			Iterator<String> its = synCnameMap.keySet().iterator();
			bufferCname.append("[");
			while (its.hasNext()) {
				String pnkey = its.next();
				if (pnkey != null) {
					String className = synCnameMap.get(pnkey);
					bufferCname.append("{" + "\"oringe\":\"" + pnkey + "\","
							+ "\"modify\":\"" + className + "\"},");

				}
			}
			if (bufferCname.length() > 0) {
				bufferCname.deleteCharAt(bufferCname.length() - 1);

			}
			data.put(ConstProtoValue.protomcategorydata, bufferCname.toString());
		}
		return data;
	}

	/**
	 * Upload path for devices without a login token; with two null maps it only marks init done.
	 */
	public static void postNoRegisterCustomCategorys(final HashMap<String, String> synMap,
			final HashMap<String, String> synCnameMap) {

		if (synMap == null && synCnameMap == null) {
			CategoryPreference
					.setCategoryInitState(true);
			return;

		}
		cancelNoRegisterCustomtask();
		CategorysProto.setNoRegisterCustomCategorys(new ConstProtoValue.CategoryHttpRequestCallback() {

			@Override
			public void onSuccess(String jsonOrstring) {
				LogUtil.d(TAG, LogUtil.getLineInfo()
						+ "postNoRegisterCustomCategorys onSuccess jsonstring="
						+ jsonOrstring);
				try {
					JSONObject json = new JSONObject(jsonOrstring);
					// Any Exception is caught here, wider than the JSONException in
					// synCustomCategorys, so a null reply also falls through to
					// startNoRegisterCustomtask.
					String result = json.getString("expire");
					if (result.equals("1")) {
						CategoryTokenExpireRetryLogIn(new CategoryTokenExpireCallback() {

							@Override
							public void onLogInSucessCallback() {

							}

							@Override
							public void OnLogInFailureCallback() {

							}
						});

					} else {
						CategoryPreference
								.setCategoryInitState(true);
						DBCategoryDao.getInstance().updateSyn(1, null);
						// Returning here skips the startNoRegisterCustomtask call below. Only an
						// expired token or an exception reaches that call.
						return;
					}

				} catch (Exception e) {
					e.printStackTrace();
				}
				startNoRegisterCustomtask();
			}

			@Override
			public void onFinish() {
				LogUtil.d(TAG, LogUtil.getLineInfo()
						+ "postNoRegisterCustomCategorys onFinish");
			}

			@Override
			public void onFailure(String json) {
				startNoRegisterCustomtask();
				LogUtil.d(TAG, LogUtil.getLineInfo()
						+ "postNoRegisterCustomCategorys onFailure");
			}

			@Override
			public HashMap<String, String> getRequestData() {
				return getPostNoRegisterCustomCategorysParams(synMap,
						synCnameMap);
			}
		});
	}
}
