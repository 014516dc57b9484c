/*
 * Uploads one profile entity to a cloud service and reports the outcome as an int result code.
 * upload registers a cancel entry keyed by the calling thread's id. When a positive default
 * timeout is set, it wraps the listener with a timeout guard. It posts the entity's metadata and,
 * if the entity has content, pushes the file and blocks until the transfer ends. Every outcome
 * reaches the listener's onFinish and is recorded with its elapsed time, after which the entry is
 * removed. cancel(taskId) marks the entry, aborts any stored transfer and switches off HTTP
 * requests for that id, so it only acts on a task still in the map.
 */
package com.lenovo.leos.cloud.lcp.file.impl.profiles;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;

import com.lenovo.leos.cloud.lcp.LcpConfigHub;
import com.lenovo.leos.cloud.lcp.common.LenovoId;
import com.lenovo.leos.cloud.lcp.common.ProgressListener;
import com.lenovo.leos.cloud.lcp.common.exception.AuthenticationException;
import com.lenovo.leos.cloud.lcp.common.exception.ServerRuntimeException;
import com.lenovo.leos.cloud.lcp.common.exception.UserCancelException;
import com.lenovo.leos.cloud.lcp.common.httpclient.HttpRequestMachine;
import com.lenovo.leos.cloud.lcp.common.httpclient.exception.HttpStatus401Exception;
import com.lenovo.leos.cloud.lcp.common.util.LSFUtil;
import com.lenovo.leos.cloud.lcp.common.util.LogUtil;
import com.lenovo.leos.cloud.lcp.common.util.TimeoutGuard;
import com.lenovo.leos.cloud.lcp.file.LCPFileAPI;
import com.lenovo.leos.cloud.lcp.file.entity.Entity;
import com.lenovo.leos.cloud.lcp.file.impl.CancelEntity;
import com.lenovo.leos.cloud.lcp.file.impl.PilotUtils;
import com.lenovo.leos.cloud.lcp.file.impl.simple.BatchResult;
import com.lenovo.leos.cloud.lcp.file.pilot2.PilotFuture;
import com.lenovo.leos.cloud.lcp.file.pilot2.mthread.BreakpointSupport;

import java.io.IOException;
import java.io.Serializable;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public final class ProfilesFileAPIImpl<T extends Entity<ProfilesMetaInfo>> implements LCPFileAPI<T> {
	private final static String TAG = "ProfilesFileAPIImpl";
	
	protected Context context;
	
	private String realmId;
	private LenovoId lenovoId;

	private static final int PROGRESS_HIT_TOTAL = 100;
	
	/**
	 * Shared instance; the no-argument getInstance throws until getInstance(Context) has created
	 * it.
	 */
	private static ProfilesFileAPIImpl<Entity<ProfilesMetaInfo>> instance;

	/**
	 * Timeout handed to TimeoutGuard; zero or below means listeners are passed through unwrapped.
	 */
	private int defaulTimeout = -1;
	
	/**
	 * Maps task id to its cancel state; the synchronized wrapper lets cancel read and update an
	 * entry while the upload thread also uses the map.
	 */
	private Map<Long, CancelEntity> cancelMap = Collections
			.synchronizedMap(new HashMap<Long, CancelEntity>());
	
	private ProfilesFileAPIImpl(final Context context, LenovoId lenovoId,
			String realmId) {
		this.context = context;
		this.lenovoId = lenovoId;
		this.realmId = realmId;
	}
	
	/**
	 * Only the first call builds the instance, so later calls ignore their context and reuse the
	 * account id and realm read the first time.
	 */
	public static ProfilesFileAPIImpl<Entity<ProfilesMetaInfo>> getInstance(Context context) {
		assert context != null;
		
		LcpConfigHub configHub = LcpConfigHub.init();
		LenovoId lenovoId = configHub.getLenovoId();
		String realmId = "sync.realm.example";
		
		synchronized (ProfilesFileAPIImpl.class) {
			if (instance == null) {
				instance = new ProfilesFileAPIImpl<Entity<ProfilesMetaInfo>>(context, lenovoId,
						realmId);
			}
		}
		return instance;
	}
	
	public synchronized static ProfilesFileAPIImpl<Entity<ProfilesMetaInfo>> getInstance() {
		if (instance == null)
			throw new IllegalStateException(
					"It's first getIntance, call method: getInstance( Context, String, String )");
		return instance;
	}
	
	/**
	 * Expects the entry made by initTaskId for this id; a cancel that lands before the service is
	 * built aborts here with UserCancelException.
	 */
	private ProfilesPilotSupport initService(long taskId) throws UserCancelException {
		CancelEntity entity = cancelMap.get(taskId);
		if (entity.isCancel()) {
			throw new UserCancelException();
		}
		
		return new ProfilesPilotSupport(lenovoId, realmId);
	}
	
	/**
	 * Also re-enables requests that cancel switched off, so a later upload on the same thread,
	 * which gets the same task id, does not inherit the cancelled state.
	 */
	private void cleanTask(long taskId) {
		cancelMap.remove(taskId);
		HttpRequestMachine.turnOnRequest(taskId);
	}
	
	/**
	 * An IO failure caused by a cancel, e.g. the aborted transfer closing its stream, gives 7; any
	 * other IO failure gives 2.
	 */
	private int getResultCodeByIO(long taskId) {
		int resultCode;
		CancelEntity entity = cancelMap.get(taskId);
		if (entity != null && entity.isCancel()) {
			resultCode = 7;
		} else {
			resultCode = 2;
		}
		return resultCode;
	}
	
	/**
	 * The thread id is the task id, so one thread runs one task at a time; a second upload on the
	 * same thread would replace the entry.
	 */
	private synchronized long initTaskId() {
		long taskId = Thread.currentThread().getId();
		CancelEntity entity = new CancelEntity();
		cancelMap.put(taskId, entity);
		return taskId;
	}
	
	//------------------------------- upload -------------------------------//
	/**
	 * 上传文件
	 */
	@Override
	public int upload(ProgressListener listener, T entity) {
		return upload(listener, entity, null);
	}
	
	
	private ProgressListener getSupportListener(ProgressListener listener) {
		return defaulTimeout > 0 ? new TimeoutSupportListener(listener,
				defaulTimeout) : listener;
	}
	
	/**
	 * Result codes: 401 and authentication failures give 3, IO failures give 7 or 2, and server or
	 * any other exception gives 1. UserCancelException is passed on to the caller.
	 */
	private int startUploadOnce(long taskId, ProgressListener listener, ProfilesPilotSupport service, T entity) throws UserCancelException {
		int resultCode;
		try {
			resultCode = startUpload(taskId, service, listener, entity);
		} 
		catch (UserCancelException e) {
			// Rethrown rather than left to the generic catch, so upload can report a cancel as 4.
			throw e;
		}
		catch (HttpStatus401Exception ioe) {
			resultCode = 3;
			Log.w(TAG, "HttpStatus401Exception", ioe);
			LogUtil.w(ioe);
		}
		catch (IOException e) {
			resultCode = getResultCodeByIO(taskId);
			Log.w(TAG, "IOException", e);
			LogUtil.w(e);
		} catch (AuthenticationException e) {
			resultCode = 3;
			Log.w(TAG, "AuthenticationException", e);
			LogUtil.w(e);
		}
		catch (ServerRuntimeException e) {
			resultCode = 1;
			Log.w(TAG, "ServerRuntimeException", e);
			LogUtil.w(e);
		}
		catch (Exception e) {
			resultCode = 1;
			Log.w(TAG, "Unexcepted Exception", e);
			LogUtil.w(e);
		}
		return resultCode;
	}
	
	public void setDefaulTimeout(int defaulTimeout) {
		this.defaulTimeout = defaulTimeout;
	}

	private int startUpload(long taskId, ProfilesPilotSupport service, ProgressListener listener,
			T entity) throws Exception {
		ProfilesMetaInfo metaInfo = entity.getMetaInfo();
		// An empty entity sends metadata only, and the server's result code for it becomes the
		// upload result.
		boolean hasFile = entity.length() > 0; 
		UploadMetaInfoResult result = service.uploadMetaInfo(metaInfo, hasFile);
		
		int resultCode = result.getResult();
		// The file goes up only when the metadata call returned 0; otherwise that call's code is
		// returned unchanged.
		if (hasFile && isSuccessuploadMetaInfo(result)) {
			resultCode = uploadFile2Pilot(taskId, service, listener, entity, result);
		}

		return resultCode;
	}

	private int uploadFile2Pilot(long taskId, ProfilesPilotSupport service,
			ProgressListener listener, T entity, UploadMetaInfoResult result)
			throws Exception {
		Map<String, String> callbackdata = new HashMap<String, String>();
		// The server's data id travels with the transfer as callback data, tying the file to the
		// metadata record just created.
		callbackdata.put("callback_dataId", String.valueOf(result.getDataId()));
		
		PilotFuture pilotFuture = service.uploadToPilot(entity, callbackdata, listener);
		// The future is stored before blocking on it so cancel can abort it; a cancel before this
		// point only sets the flag and turns requests off.
		initCancelPilot(taskId, pilotFuture);
		checkPilotResult(pilotFuture);
		// Reached only when checkPilotResult did not throw.
		return 0;
	}

	private boolean isSuccessuploadMetaInfo(UploadMetaInfoResult result) {
		return result != null && result.getResult() == 0;
	}

	/**
	 * get() blocks until the transfer ends; on failure the last recorded exception is rethrown, so
	 * startUploadOnce maps it to a result code.
	 */
	private void checkPilotResult(PilotFuture pilotFuture) throws Exception {
		PilotFuture.PilotResult pilotResult = pilotFuture.get();
		if ( ! pilotResult.isOK()) {
			List<Exception> exceptions = pilotResult.getExceptions();
			if (exceptions.size() > 0) {
				throw exceptions.get(exceptions.size() - 1);
			}
		}
	}
	
	/**
	 * Creates an entry if none exists, so the future is still stored for cancel.
	 */
	private void initCancelPilot(long taskId, PilotFuture pilotFuture) {
		CancelEntity entity = cancelMap.get(taskId);
		if (entity == null) {
			entity = new CancelEntity();		
		}
		entity.setPilotFuture(pilotFuture);
		cancelMap.put(taskId, entity);
	}
	
	//------------------------------- cancel -------------------------------//
	
	@Override
	public synchronized void cancel(long taskId) {
		// Acts only on a running, not yet cancelled task; repeat or late calls just log a warning.
		CancelEntity entity = cancelMap.get(taskId);
		if (entity != null && ! entity.isCancel()) {
			entity.setCancel(true);
			cancelMap.put(taskId, entity);
			cancelPilotFuture(entity);
			// Matched by turnOnRequest in cleanTask when the task finishes.
			HttpRequestMachine.turnOffRequest(taskId);
		} else {
			Log.w(TAG, "No task is running, to check if code logic wrong , taskId : " + taskId);
		}
	}

	private void cancelPilotFuture(CancelEntity entity) {
		PilotFuture pilotFuture = entity.getPilotFuture();
		if (pilotFuture != null) {
			pilotFuture.cancel(true);
		}
	}

	//------------------------------- listener callback -------------------------------//
	
	private void notifyProgress(ProgressListener listener, int current, int total) {
		listener.onProgress(current, total, null);
	}

	private void notifyStart(ProgressListener listener, long taskId) {
		Bundle ext = new Bundle();
		ext.putLong("taskId", taskId);
		listener.onStart(ext);
	}

	/**
	 * The finally block runs cleanup even if the listener throws.
	 */
	private void notifyFinish(ProgressListener listener, int code, long taskId) {
		try {
			// Forces 100/100 so the listener always sees completion; the timeout wrapper forwards
			// it unless 100 was already reported.
			notifyProgress(listener, PROGRESS_HIT_TOTAL, PROGRESS_HIT_TOTAL);
			final Bundle ext = new Bundle();
			ext.putInt("result", code);
			listener.onFinish(ext);
		} finally {
			cleanTask(taskId);
		}
	}

	//------------------------------- not support feature -------------------------------//
	
	/**
	 * 不支持多文件的批量上传功能
	 */
	@Override
	public BatchResult batchUpload(ProgressListener listener,
			List<T> entityList) {
		throw new UnsupportedOperationException();
	}

	@Override
	public int batchDownload(List<String> keyList, ProgressListener listener,
			BatchResult.BatchDownloadVisitor visitor) {
		throw new UnsupportedOperationException();
	}
	
	//------------------------------- timeout -------------------------------//
	
	private class TimeoutSupportListener implements ProgressListener {
		private ProgressListener delegatedListener;
		private TimeoutGuard timeoutGuard;
		/**
		 * Captured on the uploading thread after initTaskId, so it equals the task id, and a
		 * timeout cancels exactly this upload.
		 */
		private long guardedThreadId;
		
		/**
		 * Guards against a second onStart starting the guard twice.
		 */
		private boolean isStart = false;
		
		/**
		 * Last forwarded percent; calls go through only when the integer percent rises. For
		 * example, 5 of 200 is 2%, and further calls at 2% are dropped; 0% is never forwarded.
		 */
		private int lastProgress = 0;
		private int lastSubProgress = 0;

		public TimeoutSupportListener(ProgressListener delegatedListener, long timeoutThreshold) {
			this.delegatedListener = delegatedListener;
			guardedThreadId = Thread.currentThread().getId();
			
			timeoutGuard = new TimeoutGuard("Thread-" + guardedThreadId + "-TimeoutGuard");
			timeoutGuard.setTimeoutThreshold(timeoutThreshold);
			timeoutGuard.setTimeoutListener(new TimeoutGuard.TimeoutListener() {
				public void warning(TimeoutGuard guard) {
					timeout(guardedThreadId);
				}
			});
		}

		@Override
		public void onStart(Bundle ext) {
			if ( ! isStart) {
				timeoutGuard.start();
				delegatedListener.onStart(ext);
				isStart = true;
			}
		}

		@Override
		public void onSubProgress(long progress, long total, Bundle ext) {
			timeoutGuard.checkin();
			// Float division: a total of 0 gives Infinity, which casts to Integer.MAX_VALUE, or
			// NaN for 0/0, which casts to 0.
			int percent = (int) ( 1f * progress / total * 100);
			if (lastSubProgress < percent) {
				lastSubProgress = percent;
				delegatedListener.onSubProgress(progress, total, ext);
			}
		}
		
		@Override
		public void onProgress(long progress, long total, Bundle ext) {
			timeoutGuard.checkin();
			int percent = (int) ( 1f * progress / total * 100);
			if (lastProgress < percent) {
				lastProgress = percent;
				delegatedListener.onProgress(progress, total, ext);
			}
		}

		@Override
		public void onFinish(Bundle ext) {
			// Stops the guard before forwarding, so a slow onFinish cannot trigger a timeout.
			timeoutGuard.stop();
			delegatedListener.onFinish(ext);
		}

	}

	/**
	 * Called by the guard's listener; cancel is synchronized, so it serializes with other cancels.
	 */
	private void timeout(long taskId) {
		cancel(taskId);
	}

	@Override
	public int upload(ProgressListener listener, T entity,
			BreakpointSupport<Serializable> breakPointSupport) {
		long uploadStartTime = System.currentTimeMillis();
		long taskId = initTaskId();
		int resultCode = 0;
		// All later callbacks go through the wrapper, so progress also counts as the timeout
		// heartbeat.
		listener = getSupportListener(listener);
		try {
			notifyStart(listener, taskId);
			ProfilesPilotSupport service = initService(taskId);
			resultCode = startUploadOnce(taskId, listener, service, entity);
		} catch (UserCancelException e) {
			// The finally block still runs before this return, so onFinish reports 4 and the
			// record is written.
			resultCode = 4;
			return resultCode;
		}finally {
			notifyFinish(listener, resultCode, taskId);
			// Records the outcome code and the upload duration in milliseconds under this tag.
			PilotUtils.reaperRecord("FILE_UPLOAD_BREAKPOINT", resultCode,
					System.currentTimeMillis() - uploadStartTime,
					LSFUtil.getUserName(), 1);
		}
		return resultCode;
	}
}
