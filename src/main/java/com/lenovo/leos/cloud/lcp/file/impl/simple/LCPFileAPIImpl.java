/*
 * Runs file uploads and downloads for one bucket through a PilotSupport helper and turns each
 * outcome into an integer code: 0 success, 1 unexpected failure, 2 I/O failure, 3 authentication
 * failure, 4 cancellation, and for single uploads the server's own error code. Each public
 * operation registers a CancelEntity under the calling thread's id, reports start, progress and
 * finish to an optional ProgressListener, and records the code and elapsed time with
 * PilotUtils.reaperRecord. The shared cancelMap lets cancel, called from another thread with the
 * id from the onStart bundle, flag the task, cancel its PilotFuture and switch off its HTTP
 * requests. notifyFinish removes the entry again when the operation ends.
 */
package com.lenovo.leos.cloud.lcp.file.impl.simple;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;

import com.lenovo.leos.cloud.lcp.LcpConfigHub;
import com.lenovo.leos.cloud.lcp.common.LenovoId;
import com.lenovo.leos.cloud.lcp.common.ProgressListener;
import com.lenovo.leos.cloud.lcp.common.exception.AuthenticationException;
import com.lenovo.leos.cloud.lcp.common.exception.ServerRuntimeException;
import com.lenovo.leos.cloud.lcp.common.exception.UserCancelException;
import com.lenovo.leos.cloud.lcp.common.httpclient.HttpRequestMachine;
import com.lenovo.leos.cloud.lcp.common.httpclient.exception.HttpAbortException;
import com.lenovo.leos.cloud.lcp.common.httpclient.exception.HttpStatus401Exception;
import com.lenovo.leos.cloud.lcp.common.util.LSFUtil;
import com.lenovo.leos.cloud.lcp.common.util.LogUtil;
import com.lenovo.leos.cloud.lcp.file.LCPFileAPI;
import com.lenovo.leos.cloud.lcp.file.entity.Entity;
import com.lenovo.leos.cloud.lcp.file.impl.CancelEntity;
import com.lenovo.leos.cloud.lcp.file.impl.PilotSupport;
import com.lenovo.leos.cloud.lcp.file.impl.PilotUtils;
import com.lenovo.leos.cloud.lcp.file.pilot2.PilotFuture;
import com.lenovo.leos.cloud.lcp.file.pilot2.mthread.BreakpointSupport;
import com.lenovo.leos.cloud.lcp.file.pilot2.pipe.FileOutputPipe;
import com.lenovo.leos.cloud.lcp.wrap.ContextUtil;

import java.io.IOException;
import java.io.Serializable;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CancellationException;
import java.util.concurrent.ExecutionException;

/**
 * Single application of file
 * 
 * @param <T>
 */
public final class LCPFileAPIImpl<T extends Entity<SimpleMetaInfo>> implements
        LCPFileAPI<T> {
    /**
     * Scale used for whole-operation progress: onProgress gets 0 of 100 at start and 100 of 100 at
     * the end, while byte progress goes through the listener handed to PilotSupport.
     */
    private static final int PROGRESS_HIT_TOTAL = 100;
    private static final String TAG = "LCPFileAPIImpl";
    /**
     * One instance per bucket name, created lazily; it is only read and written inside the
     * synchronized getInstance, so two threads asking for the same bucket get the same object.
     */
    private static Map<String, LCPFileAPIImpl<Entity<SimpleMetaInfo>>> instanceCache =
            new HashMap<String, LCPFileAPIImpl<Entity<SimpleMetaInfo>>>();

    private PilotSupport<T> pilotSupport;
    private long start;
    private long cost;
    /**
     * Keyed by task id, which is a thread id; wrapped in a synchronized map because cancel
     * normally runs on a different thread than the task it stops.
     */
    private Map<Long, CancelEntity> cancelMap = null;
    private Context context;

    /**
     * Private, so instances come only from getInstance; the PilotSupport built here carries the
     * identity, realm and bucket for every later transfer of this instance.
     */
    private LCPFileAPIImpl(LenovoId lenovoId, String realmId, String bucketName) {
        assert bucketName != null;
        this.cancelMap = Collections
                .synchronizedMap(new HashMap<Long, CancelEntity>());
        this.pilotSupport = new PilotSupport<T>(lenovoId, realmId, bucketName);
        this.context = ContextUtil.getContext();
        assert this.context != null;
    }

    /**
     * get LCPFileAPIImpl singleton
     * 
     * @param bucketName
     *            bucket the instance works on
     * @return the cached instance for the bucket, or null if bucketName is empty
     */
    public synchronized static LCPFileAPIImpl<Entity<SimpleMetaInfo>> getInstance(
            String bucketName) {
        if (TextUtils.isEmpty(bucketName))
            return null;
        LCPFileAPIImpl<Entity<SimpleMetaInfo>> instance = instanceCache
                .get(bucketName);
        if (instance == null) {
            // The realm is the same for every bucket; only the bucket name differs between cached
            // instances.
            String realmId = "contact.cloud.lps.lenovo.com";
            // The identity object is read once, at creation, so a cached instance keeps the
            // identity that was current when its bucket was first requested.
            LenovoId lenovoId = LcpConfigHub.init().getLenovoId();
            instance = new LCPFileAPIImpl<Entity<SimpleMetaInfo>>(lenovoId,
                    realmId, bucketName);
            instanceCache.put(bucketName, instance);
        }
        return instance;
    }

    @Override
    public int upload(ProgressListener listener, T entity) {
        return this.upload(listener, entity, null);
    }

    /**
     * Breakpoint uploading supported.
     * 
     * @param listener
     *            recommend to use, a progress listener you may monitoring the
     *            progress of resolving http request.
     * @param entity
     *            the entity to upload
     * @param breakpointSupport
     *            breakpoint resume uploading if broken.
     * @return code
     */
    @Override
    public int upload(final ProgressListener listener, final T entity,
            BreakpointSupport<Serializable> breakpointSupport) {
        final long start = System.currentTimeMillis();

        // Registers a fresh CancelEntity under the calling thread's id before anything is
        // reported, so cancel can find the task as soon as onStart hands out the id.
        final long taskId = initTaskId();
        int code = 0;
        // All callbacks go through the proxy, which adds taskId to bundles and drops onProgress
        // calls whose percentage does not rise.
        final ProxyUploadListener proxyUploadListener = new ProxyUploadListener(
                taskId, listener);
        try {
            notifyStart(proxyUploadListener, taskId);
            // Through the proxy, 0 of 100 is not above its initial lastProgress of 0, so the
            // caller never sees this call; the 0 sent by notifyStart is filtered the same way.
            notifyProgress(proxyUploadListener, 0, PROGRESS_HIT_TOTAL);
            // startUploadOnce turns every Exception into a code instead of throwing, so the 100 of
            // 100 below is sent whether or not the upload worked.
            code = startUploadOnce(taskId, proxyUploadListener, entity,
                    breakpointSupport);
            notifyProgress(proxyUploadListener, PROGRESS_HIT_TOTAL,
                    PROGRESS_HIT_TOTAL);
        } finally {
            // In finally, so the task entry is removed and the attempt is recorded even when a
            // listener callback throws.
            notifyFinish(proxyUploadListener, code, taskId);
            final long cost = System.currentTimeMillis() - start;
            PilotUtils.reaperRecord("FILE_UPLOAD", code, cost,
                    LSFUtil.getUserName(), 1);
        }
        return code;
    }

    /**
     * Maps the exception from one upload attempt to a code; the first matching catch wins. An
     * aborted HTTP request counts as cancelled (4) only if cancel flagged this thread's task,
     * otherwise as an I/O failure (2).
     */
    private int startUploadOnce(long taskId, final ProgressListener listener,
            final T entity, BreakpointSupport<Serializable> breakpointSupport) {
        int code;
        try {
            code = startUpload(taskId, listener, entity, breakpointSupport);
        } catch (HttpStatus401Exception ioe) {
            code = 3;
            Log.w(TAG, "HttpStatus401Exception", ioe);
            LogUtil.w(ioe);
        } catch (HttpAbortException hae) {
            boolean cancel = isCurrentTaskCancelled();
            if (cancel) {
                code = 4;
            } else {
                code = 2;
            }
            Log.w(TAG, "HttpAbortException", hae);
            LogUtil.w(hae);
        } catch (IOException e) {
            code = 2;
            Log.w(TAG, "IOException", e);
            LogUtil.w(e);
        } catch (AuthenticationException e) {
            code = 3;
            Log.w(TAG, "AuthenticationException", e);
            LogUtil.w(e);
        } catch (UserCancelException uce) {
            code = 4;
            Log.w(TAG, "UserCancelException", uce);
            LogUtil.w(uce);
        } catch (CancellationException e) {
            code = 4;
            Log.w(TAG, "CancellationException", e);
            LogUtil.w(e);
        } catch (ServerRuntimeException e) {
            // Only single uploads pass the server's own error code through; batchUpload reports 1
            // for the same exception and download2File reaches its generic catch.
            code = e.getErrorCode();
            Log.w(TAG, "ServerRuntimeException", e);
            LogUtil.w(e);
        } catch (Exception e) {
            code = 1;
            Log.w(TAG, "Unexcepted Exception", e);
            LogUtil.w(e);
        }
        return code;
    }

    /**
     * Sends the metadata's data map, or null when the entity has no metadata, as callback data,
     * registers the returned future for cancellation, then blocks until the transfer ends.
     */
    private int startUpload(long taskId, final ProgressListener listener,
            final T entity, BreakpointSupport<Serializable> breakpointSupport)
            throws Exception {

        notifySubProgress(listener, 0);
        SimpleMetaInfo metaInfo = entity.getMetaInfo();
        Map<String, String> callbackdata = null;
        if (metaInfo != null)
            callbackdata = metaInfo.getData();
        PilotFuture pilotFuture = pilotSupport.uploadToPilot(entity,
                callbackdata, listener, breakpointSupport);
        initCancelPilot(taskId, pilotFuture);
        PilotFuture.PilotResult pilotResult = pilotFuture.get();
        // Of several collected failures only the last is rethrown, so it alone decides the code; a
        // failed result with an empty exception list goes on to return 0.
        if (!pilotResult.isOK()) {
            List<Exception> exceptions = pilotResult.getExceptions();
            int size = exceptions.size();
            if (size > 0) {
                Exception e = exceptions.get(size - 1);
                throw e;
            }
        }
        notifySubProgress(listener, 100);
        return 0;
    }

    /**
     * Attaches the future to the CancelEntity that initTaskId stored for this thread's task, so
     * cancelPilotFuture can reach the running transfer.
     */
    private void initCancelPilot(long taskId, PilotFuture pilotFuture) {
        CancelEntity cancelEntity = cancelMap.get(taskId);
        if (cancelEntity == null) {
            cancelEntity = new CancelEntity();
        }
        cancelEntity.setPilotFuture(pilotFuture);
    }

    /**
     * Uploads the whole list in one PilotSupport call and returns per-entity results plus an
     * overall code; unlike upload it passes the caller's listener on unwrapped, so bundles get no
     * taskId added and onProgress is not throttled.
     */
    @Override
    public BatchResult batchUpload(final ProgressListener listener,
            final List<T> entityList) {
        final long start = System.currentTimeMillis();

        final long taskId = initTaskId();
        int code = 0;

        BatchResult batchResult = new BatchResult();
        try {
            notifyStart(listener, taskId);
            List<BatchResult.ResultObject> resultObjectList = pilotSupport
                    .uploadToPilot(entityList, listener);
            batchResult.setResultObjectList(resultObjectList);
        } catch (HttpStatus401Exception ioe) {
            code = 3;
            Log.w(TAG, "HttpStatus401Exception", ioe);
            LogUtil.w(ioe);
        } catch (IOException e) {
            code = 2;
            Log.w(TAG, "IOException", e);
        } catch (AuthenticationException e) {
            code = 3;
            Log.w(TAG, "AuthenticationException", e);
        } catch (ServerRuntimeException e) {
            code = 1;
            Log.w(TAG, "ServerRuntimeException", e);
        } catch (UserCancelException uce) {
            code = 4;
            Log.w(TAG, "UserCancelException", uce);
        } catch (CancellationException e) {
            code = 4;
            Log.w(TAG, "CancellationException", e);
        } catch (Exception e) {
            code = 1;
            Log.w(TAG, "Unexcepted Exception", e);
        } finally {
            // Set in finally, so a BatchResult is returned on failure too; its result list stays
            // unset when uploadToPilot throws.
            batchResult.setResult(code);
            notifyFinish(listener, code, taskId);
            final long cost = System.currentTimeMillis() - start;
            // The list size is the recorded item count; it is read here even after a failure, so
            // entityList must not be null.
            PilotUtils.reaperRecord("FILE_BATCH_UPLOAD", code, cost,
                    LSFUtil.getUserName(), entityList.size());
        }
        return batchResult;
    }

    /**
     * Downloads all keys in one PilotSupport call with the visitor callback and returns that
     * call's code or a mapped failure code; as in batchUpload the raw listener is used.
     */
    @Override
    public int batchDownload(List<String> keyList, ProgressListener listener,
            BatchResult.BatchDownloadVisitor callback) {
        final long start = System.currentTimeMillis();

        final long taskId = initTaskId();
        int code = 0;

        try {
            notifyStart(listener, taskId);
            code = pilotSupport.download(keyList, listener, callback);
            // Reached only when download returned, so the listener sees 100 of 100 even if the
            // returned code is non-zero.
            notifyProgress(listener, PROGRESS_HIT_TOTAL, PROGRESS_HIT_TOTAL);
        } catch (HttpStatus401Exception ioe) {
            code = 3;
            Log.w(TAG, "HttpStatus401Exception", ioe);
            LogUtil.w(ioe);
        } catch (IOException e) {
            code = 2;
            Log.w(TAG, "IOException", e);
        } catch (AuthenticationException e) {
            code = 3;
            Log.w(TAG, "AuthenticationException", e);
        } catch (ServerRuntimeException e) {
            code = 1;
            Log.w(TAG, "ServerRuntimeException", e);
        } catch (UserCancelException uce) {
            code = 4;
            Log.w(TAG, "UserCancelException", uce);
        } catch (CancellationException e) {
            code = 4;
            Log.w(TAG, "CancellationException", e);
        } catch (Exception e) {
            code = 1;
            Log.w(TAG, "Unexcepted Exception", e);
        } finally {
            notifyFinish(listener, code, taskId);
            final long cost = System.currentTimeMillis() - start;
            PilotUtils.reaperRecord("FILE_BATCH_UPLOAD", code, cost,
                    LSFUtil.getUserName(), keyList.size());
        }
        return code;
    }

    /**
     * The bundle carries the result code under "result". Task cleanup happens whether or not a
     * listener is given, and it runs even if onFinish throws.
     */
    private void notifyFinish(ProgressListener listener, int code, long taskId) {
        try {
            if (listener != null) {
                Bundle data = new Bundle();
                data.putInt("result", code);
                listener.onFinish(data);
            }
        } finally {
            cleanTask(taskId);
        }
    }

    /**
     * Removing the entry makes a later cancel on this id only log; turnOnRequest is the
     * counterpart of the turnOffRequest that cancel issues for the same id.
     */
    private void cleanTask(long taskId) {
        cancelMap.remove(taskId);
        HttpRequestMachine.turnOnRequest(taskId);
    }

    /**
     * Create a task flag stored in the task cache
     * 
     * @return taskId uniquely task id
     */
    private synchronized long initTaskId() {
        // The thread id doubles as task id, so one thread has at most one tracked task at a time
        // and a second initTaskId on the same thread replaces the entry; isCurrentTaskCancelled
        // depends on this by looking up the current thread.
        final long taskId = Thread.currentThread().getId();
        CancelEntity cancelEntity = new CancelEntity();
        cancelMap.put(taskId, cancelEntity);
        return taskId;
    }

    /**
     * Notify the beginning of the task
     * 
     * @param listener
     * @param taskId
     * 
     * @see ProgressListener#onStart(Bundle)
     */
    private void notifyStart(final ProgressListener listener, final long taskId) {
        if (listener != null) {
            // Progress 0 of 100 goes out before onStart, so a plain listener sees progress before
            // it learns the task id.
            notifyProgress(listener, 0, PROGRESS_HIT_TOTAL);
            Bundle data = new Bundle();
            data.putLong("taskId", taskId);
            listener.onStart(data);
        }
    }

    private void notifySubProgress(final ProgressListener listener,
            int progress, int total) {
        if (listener != null) {
            // No bundle is passed; ProxyUploadListener adds one holding taskId, a plain listener
            // gets null.
            listener.onSubProgress(progress, total, null);
        }
    }

    /**
     * Sub-progress uses the same 0 to 100 scale: startUpload sends 0 before and 100 after the
     * transfer.
     */
    private void notifySubProgress(final ProgressListener listener, int progress) {
        notifySubProgress(listener, progress, PROGRESS_HIT_TOTAL);
    }

    /**
     * Notify the ProgressListener progress
     * 
     * @param listener
     * @param current
     * @param total
     * 
     * @see ProgressListener#onProgress(long, long, Bundle)
     */
    private void notifyProgress(final ProgressListener listener, int current,
            int total) {
        if (listener != null) {
            listener.onProgress(current, total, null);
        }
    }

    /**
     * Whether to cancel the task
     * 
     * @return true the task have been cancelled
     */
    private boolean isCurrentTaskCancelled() {
        // Gives the right answer only on the thread running the task, because the task id is that
        // thread's id; startUploadOnce calls it from its catch on that thread.
        final long currentThreadID = Thread.currentThread().getId();
        CancelEntity cancelEntity = this.cancelMap.get(currentThreadID);
        if (cancelEntity != null && cancelEntity.isCancel()) {
            return true;
        }
        return false;
    }

    /**
     * Cancel the task
     * 
     * @param taskId
     *            current task unique id, as delivered under "taskId" in the
     *            listener bundles
     */
    @Override
    public synchronized void cancel(long taskId) {
        CancelEntity cancelEntity = cancelMap.get(taskId);
        // A missing entry means no task with this id is running; an entry already flagged means
        // cancel ran before, so repeated calls do nothing more than log.
        if (cancelEntity == null || cancelEntity.isCancel()) {
            Log.w(TAG,
                    "No task is running, to check if code logic wrong , taskId : "
                            + taskId);
            return;
        }
        cancelEntity.setCancel(true);
        this.cancelMap.put(taskId, cancelEntity);
        // Stops the transfer at two levels: the pilot future, and HTTP requests under this id
        // through turnOffRequest; cleanTask turns requests back on when the task finishes.
        cancelPilotFuture(cancelEntity);
        HttpRequestMachine.turnOffRequest(taskId);
    }

    private void cancelPilotFuture(CancelEntity cancelEntity) {
        PilotFuture pilotFuture = cancelEntity.getPilotFuture();
        if (pilotFuture != null) {
            pilotFuture.cancel(true);
        }
    }

    /**
     * Download a file to local
     * 
     * @param downloadUrl
     * @param contentLength
     * @param realOutputPath
     * @param progressListener
     * @param breakpointSupport
     */
    public int download2File(String downloadUrl, long contentLength,
            String realOutputPath, ProgressListener progressListener,
            BreakpointSupport<Serializable> breakpointSupport) {
        final long start = System.currentTimeMillis();

        final long taskId = initTaskId();
        int code = 0;
        final ProxyUploadListener proxyUploadListener = new ProxyUploadListener(
                taskId, progressListener);
        try {
            notifyStart(proxyUploadListener, taskId);
            // The pipe gets the URL, expected length, target path and breakpoint support, with the
            // proxy as its listener, so its progress reports pass the proxy's throttle.
            FileOutputPipe outputPipe = new FileOutputPipe(downloadUrl,
                    contentLength, realOutputPath, breakpointSupport,
                    proxyUploadListener);
            PilotFuture pilotFuture = pilotSupport.download(outputPipe);
            initCancelPilot(taskId, pilotFuture);
            PilotFuture.PilotResult pilotResult = pilotFuture.get();
            if (!pilotResult.isOK()) {
                List<Exception> exceptions = pilotResult.getExceptions();
                int size = exceptions.size();
                if (size > 0) {
                    Exception e = exceptions.get(size - 1);
                    // Failures may arrive wrapped in ExecutionException; unwrapping lets the
                    // catches below see the real type, so a wrapped IOException gives 2 instead of
                    // the generic 1.
                    if (e instanceof ExecutionException) {
                        ExecutionException ee = (ExecutionException) e;
                        e = (Exception) ee.getCause();
                    }
                    throw e;
                }
            }
            notifySubProgress(proxyUploadListener, PROGRESS_HIT_TOTAL);
            notifyProgress(proxyUploadListener, PROGRESS_HIT_TOTAL,
                    PROGRESS_HIT_TOTAL);
        } catch (HttpStatus401Exception ioe) {
            code = 3;
            Log.w(TAG, " HttpStatus401Exception", ioe);
            LogUtil.w(ioe);
        } catch (IOException e) {
            code = 2;
            Log.w(TAG, "IOException", e);
        } catch (AuthenticationException e) {
            code = 3;
            Log.w(TAG, "AuthenticationException", e);
        } catch (UserCancelException uce) {
            code = 4;
            Log.w(TAG, "UserCancelException", uce);
        } catch (CancellationException e) {
            code = 4;
            Log.w(TAG, "CancellationException", e);
        } catch (Exception e) {
            // There is no ServerRuntimeException clause here, so such a failure also ends in this
            // clause with code 1.
            code = 1;
            Log.w(TAG, "Unexcepted Exception", e);
        } finally {
            notifyFinish(proxyUploadListener, code, taskId);
            final long cost = System.currentTimeMillis() - start;
            PilotUtils.reaperRecord("FILE_DOWNLOAD", code, cost,
                    LSFUtil.getUserName(), 1);
        }

        return code;
    }

    /**
     * Wraps the caller's listener so every progress, sub-progress and finish bundle carries
     * "taskId", and throttles onProgress. The wrapped listener may be null, in which case the
     * callbacks are not forwarded.
     */
    private class ProxyUploadListener implements ProgressListener {
        private ProgressListener listener;
        private long taskId;
        /**
         * Highest whole percent already forwarded; it starts at 0 and never falls, so one proxy
         * forwards at most about 100 onProgress calls, each with a higher percentage.
         */
        private int lastProgress = 0;

        public ProxyUploadListener(long taskId, ProgressListener listener) {
            this.listener = listener;
            this.taskId = taskId;
        }

        @Override
        public void onStart(Bundle data) {
            // The bundle passes unchanged; notifyStart has already put taskId in it.
            if (this.listener != null)
                this.listener.onStart(data);
        }

        @Override
        public void onProgress(long currentLength, long totalLength, Bundle data) {
            // Percent truncated toward zero: 512 of 2048 bytes gives 25 and is forwarded if above
            // the last value; 520 of 2048 gives 25.39, truncated to 25, and is then dropped.
            int progress = (int) (1f * currentLength / totalLength * 100);
            if (this.listener != null && progress > lastProgress) {
                // taskId is added only when the call is forwarded; a null bundle is replaced by a
                // new one.
                data = putTaskId(data);
                this.listener.onProgress(currentLength, totalLength, data);
                lastProgress = progress;
            }
        }

        private Bundle putTaskId(Bundle data) {
            if (data == null)
                data = new Bundle();
            data.putLong("taskId", taskId);
            return data;
        }

        @Override
        public void onSubProgress(long progress, long total, Bundle data) {
            // Unlike onProgress, sub-progress is never throttled; taskId is added before the null
            // check on the listener.
            data = putTaskId(data);
            if (this.listener != null)
                this.listener.onSubProgress(progress, total, data);
        }

        @Override
        public void onFinish(Bundle data) {
            // notifyFinish already put "result" in this bundle, so the caller gets both the code
            // and the taskId.
            data = putTaskId(data);
            if (this.listener != null)
                this.listener.onFinish(data);
        }

    }

}
