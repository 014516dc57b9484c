/*
 * Bridges entities to the Pilot transfer API for one bucket and realm. Every public call first
 * loads server config if needed and logs in with the user's ST token, then hands pipes to the API.
 * A single upload wraps one entity in an EntityInputPipe with optional breakpoint support and
 * returns the API's future. A batch upload wraps each entity, folds per-file progress into one
 * overall figure through BatchUploadProgressListener, and pairs results back to entities by
 * position. Downloads pass an output pipe or a key list straight to the API.
 */
package com.lenovo.leos.cloud.lcp.file.impl;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;

import com.lenovo.leos.cloud.lcp.common.LenovoId;
import com.lenovo.leos.cloud.lcp.common.ProgressListener;
import com.lenovo.leos.cloud.lcp.common.exception.AuthenticationException;
import com.lenovo.leos.cloud.lcp.common.exception.BusinessException;
import com.lenovo.leos.cloud.lcp.common.exception.ServerRuntimeException;
import com.lenovo.leos.cloud.lcp.common.exception.UserCancelException;
import com.lenovo.leos.cloud.lcp.file.entity.Entity;
import com.lenovo.leos.cloud.lcp.file.entity.EntityInputPipe;
import com.lenovo.leos.cloud.lcp.file.entity.MetaInfo;
import com.lenovo.leos.cloud.lcp.file.impl.simple.BatchResult;
import com.lenovo.leos.cloud.lcp.file.pilot2.CosObject;
import com.lenovo.leos.cloud.lcp.file.pilot2.PilotAPI;
import com.lenovo.leos.cloud.lcp.file.pilot2.PilotFuture;
import com.lenovo.leos.cloud.lcp.file.pilot2.mthread.BreakpointSupport;
import com.lenovo.leos.cloud.lcp.file.pilot2.pipe.InputPipe;
import com.lenovo.leos.cloud.lcp.file.pilot2.pipe.OutputPipe;
import com.lenovo.leos.cloud.lcp.wrap.ContextUtil;

import java.io.IOException;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONException;

public class PilotSupport<T extends Entity<? extends MetaInfo>> {
    
    /** tag for android log */
    protected static final String TAG = "AppConfFileService";
    /**
     * Milliseconds to pause after a batch upload or a non-empty batch download before returning.
     */
    private static final int SLEEP_TIME = 100; // 批量传输完成后休眠的毫秒数
    
    protected String realmId;
    protected String bucketName;
    protected LenovoId lenovoId;
    
    protected Context context;
    protected PilotAPI pilotApi;
    
    public PilotSupport(LenovoId lenovoId, String realmId, String bucketName ) {
        this.context = ContextUtil.getContext();
        this.lenovoId = lenovoId;
        this.realmId = realmId;
        this.bucketName = bucketName;
        // The API object for this bucket is fetched once here and used by every call.
        this.pilotApi = PilotAPI.getInstance(bucketName);
    }

    public PilotFuture uploadToPilot(Entity<? extends MetaInfo> entity, Map<String, String> appServerCallbackData, ProgressListener progressListener) throws Exception {
    	return uploadToPilot(entity, appServerCallbackData, progressListener, null);
    }
    
    public PilotFuture uploadToPilot(Entity<? extends MetaInfo> entity, Map<String, String> appServerCallbackData, ProgressListener progressListener, BreakpointSupport<Serializable> breakpointSupport) throws Exception {
        // Login happens before the pipe is built; an empty token throws AuthenticationException
        // and nothing is uploaded.
        preparePilot();
        EntityInputPipe inputPipe = new EntityInputPipe(entity, breakpointSupport);
        inputPipe.setProgressListener(progressListener);
        return pilotApi.upload(inputPipe, appServerCallbackData);
    }
    
    public List<BatchResult.ResultObject> uploadToPilot(List<T> entityList, ProgressListener progressListener) throws AuthenticationException, ServerRuntimeException, IOException, UserCancelException {
        preparePilot();
        List<BatchResult.ResultObject> resultObjectList = new ArrayList<BatchResult.ResultObject>();
        List<CosObject> cosObjectList = new ArrayList<CosObject>();
        List<InputPipe> inputList = new ArrayList<InputPipe>();
        // Config loading and login have already run, but a null or empty list returns an empty
        // result without calling the upload API.
        if (entityList == null || entityList.size() == 0) {
            return resultObjectList;
        }

        // The sum over all entities is the denominator for combined progress; e.g. files of 300
        // and 700 bytes give 1000.
        long totalLength = 0;
        for (T entity : entityList) {
            totalLength += entity.length();
        }
        BatchUploadProgressListener batchProgress = new BatchUploadProgressListener(totalLength, progressListener);
        // Every pipe shares the one batch listener, which accumulates progress across files.
        for (T entity : entityList) {
            EntityInputPipe inputPipe = new EntityInputPipe(entity);
            inputPipe.setProgressListener(batchProgress);
            inputList.add(inputPipe);
        }
        cosObjectList = pilotApi.batchUpload(inputList);
        // Results are matched to entities by index, so the API must return one object per input,
        // in input order.
        resultObjectList = buildResultObjects(entityList, cosObjectList);
        try {
            Thread.sleep(SLEEP_TIME);
        } catch (InterruptedException e) {
            Log.w(TAG, "InterruptedException", e);
        }
        return resultObjectList;
    }
    /**
     * Unequal sizes mean entities cannot be paired with results and are reported as a server
     * error; entries whose object was not written are dropped, so the returned list can be shorter
     * than the input.
     */
    private List<BatchResult.ResultObject> buildResultObjects(List<T> entityList, List<CosObject> cosObjectList) throws ServerRuntimeException {
        List<BatchResult.ResultObject> resultObjectList = new ArrayList<BatchResult.ResultObject>();
        if (entityList.size() != cosObjectList.size()) {
            throw new ServerRuntimeException("entityList size is not equal to cosList size");
        }
        for (int i = 0; i < cosObjectList.size(); i++) {
            CosObject cosObject = cosObjectList.get(i);
            T entity = entityList.get(i);
            if (cosObject.isWritten()) {
                // Each result records the entity's name, the stored location and the entity's
                // length.
                BatchResult.ResultObject resultObject = new BatchResult.ResultObject(entity.name(), cosObject.getLocation(), entity.length());
                resultObjectList.add(resultObject);
            }
        }
        return resultObjectList;
    }
    
    public PilotFuture download(OutputPipe<Serializable> outputPipe) throws UserCancelException, AuthenticationException, IOException {
        preparePilot();
        return pilotApi.download(outputPipe);
    }
    
    /**
     * Always returns 0; a null or empty key list skips the transfer and the pause, but config
     * loading and login still run.
     */
    public int download(List<String> keyList, ProgressListener progressListener,
            BatchResult.BatchDownloadVisitor visitor) throws IOException,
            JSONException, BusinessException {
        preparePilot();
        if (keyList != null && keyList.size() != 0) {
            pilotApi.batchDownload(keyList, progressListener, visitor);
            try {
                Thread.sleep(SLEEP_TIME);
            } catch (InterruptedException e) {
                Log.w(TAG, "InterruptedException", e);
            }
        }
        return 0;
    }
    
    /**
     * Refreshes server config when needed, then requires a non-empty ST token for the realm and
     * logs in with it; an empty token fails before the login call is made.
     */
    private void preparePilot() throws UserCancelException, IOException, AuthenticationException {
        PilotUtils.loadPilotParameter();
        String lpsust = lenovoId.getSt(realmId);
        if (TextUtils.isEmpty(lpsust)) {
            throw new AuthenticationException("获取的Lpsust为null, 请检查是否登录或LenovoId的Bug");
        }
        pilotApi.ensureLogin(realmId, lenovoId.getSt(realmId));
    }
    
    
    /**
     * Turns per-file progress into progress over the whole batch: progress holds the bytes of
     * files already completed and subProgress the current file's bytes so far.
     */
    private static final class BatchUploadProgressListener implements ProgressListener {
        
        private long totalLength;
        private long progress;
        private long subProgress;
        private ProgressListener totalProgressListener;
        
        public BatchUploadProgressListener(long totalLength, ProgressListener progressListener) {
            this.totalLength = totalLength;
            this.totalProgressListener = progressListener;
        }

        @Override
        public void onStart(Bundle metaData) {
            // Start is forwarded only while no file has completed; starts from later files are
            // swallowed.
            if (progress == 0) {
                totalProgressListener.onStart(metaData);
            }
        }

        @Override
        public void onSubProgress(long subLength, long subTotalLength, Bundle metaData) {
        }

        @Override
        public void onProgress(long length, long totalLength, Bundle metaData) {
            // A report whose length equals the file total marks that file done, adding its total
            // to progress and resetting the partial count; e.g. in a 1000-byte batch, once a
            // 300-byte file finishes, a second file at 200 of 700 reports 500 of 1000.
            if (length == totalLength) {
                progress += totalLength;
                subProgress = 0;
            } else {
                subProgress = length;
            }
            totalProgressListener.onProgress(progress + subProgress, this.totalLength, metaData);
        }

        @Override
        public void onFinish(Bundle metaData) {
            // Finish is forwarded only when completed bytes equal the batch total, so finish calls
            // from earlier files are dropped.
            if (progress == totalLength) {
                totalProgressListener.onFinish(metaData);
            }
        }
    }
}
