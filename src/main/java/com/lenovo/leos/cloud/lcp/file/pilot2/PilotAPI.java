/*
 * Handles cloud object transfers for one bucket. ensureLogin gets a CosOperator from the
 * Authenticator, and the create and upload methods pass the stored bucket to that operator, so
 * login must come first or they fail with "Not login.". upload and download never throw: any
 * failure is wrapped in a PilotFuture whose result holds the exception. Downloads do not use the
 * operator; they run on the shared MultiTaskExecutor, guided by a TaskAssistant picked from the
 * output pipe.
 */
package com.lenovo.leos.cloud.lcp.file.pilot2;

import com.lenovo.leos.cloud.lcp.common.ProgressListener;
import com.lenovo.leos.cloud.lcp.common.exception.AuthenticationException;
import com.lenovo.leos.cloud.lcp.common.exception.BusinessException;
import com.lenovo.leos.cloud.lcp.common.exception.ServerRuntimeException;
import com.lenovo.leos.cloud.lcp.common.util.LogUtil;
import com.lenovo.leos.cloud.lcp.file.impl.simple.BatchResult;
import com.lenovo.leos.cloud.lcp.file.pilot2.mthread.MultiTaskExecutor;
import com.lenovo.leos.cloud.lcp.file.pilot2.mthread.TaskAssistant;
import com.lenovo.leos.cloud.lcp.file.pilot2.mthread.TaskAssistantSuppliable;
import com.lenovo.leos.cloud.lcp.file.pilot2.mthread.ThreadTask;
import com.lenovo.leos.cloud.lcp.file.pilot2.mthread.WriteOdometer;
import com.lenovo.leos.cloud.lcp.file.pilot2.pipe.InputPipe;
import com.lenovo.leos.cloud.lcp.file.pilot2.pipe.OutputPipe;

import java.io.IOException;
import java.io.Serializable;
import java.util.List;
import java.util.Map;

/**
 * A facade over CosOperator.<br/>
 * the main objective is to centralize the interface
 * 
 * @see com.lenovo.leos.cloud.lcp.file.pilot2.CosOperator
 * 
 */
public final class PilotAPI {

    private String bucket;
    /**
     * Null until ensureLogin succeeds; the methods that check it report an AuthenticationException
     * while it is null.
     */
    private CosOperator operator;
    private Authenticator authenticator = new Authenticator(Config.DEFAULT);

    private PilotAPI(String bucket) {
        this.bucket = bucket;
    }

    public static PilotAPI getInstance(String bucket) {
        return new PilotAPI(bucket);
    }

    /**
     * Resets the authenticator to the default config before each login, then replaces the
     * operator. The method is synchronized so concurrent logins on one instance do not interleave.
     * If the authenticator throws, the previous operator is kept.
     */
    public synchronized void ensureLogin(String realmId, String lpsust) throws AuthenticationException {
        authenticator.setConfig(Config.DEFAULT);
        operator = authenticator.getOperatorByLpsust(realmId, lpsust);
    }

    /**
     * 批量创建对象，需要先登录
     * @param count 需要创建对象的数量
     * @return  如果成功创建则返回所创建的所有对象的属性的集合存在List集合中。可能成功与失败同时存在
     * @throws AuthenticationException
     * @throws IOException
     * @throws ServerRuntimeException
     */
    public List<CosObject> batchCreateObject(int count) throws AuthenticationException, IOException, ServerRuntimeException {
        // The elapsed time is logged in the finally block, so it is recorded whether creation
        // succeeds or throws.
        long startTime = System.currentTimeMillis();
        try {
            if (operator == null) throw new AuthenticationException("Not login.");
            return operator.batchCreateObject(bucket, count);
        } finally {
            long stopTime = System.currentTimeMillis();
            LogUtil.d("create Object:" + (stopTime - startTime));
        }
    }

    /**
     * 产生一个执行上传操作的PilotFuture<br/>
     * PilotFuture将一直等待至异步任务执行完毕 或 Exception生成
     * @param inputPipe
     * @return
     */
    public PilotFuture upload(InputPipe inputPipe, Map<String, String> appServerCallBackData) {
        PilotFuture pilotFuture;
        try {
            if (operator == null) throw new AuthenticationException("Not login.");

            // A saved odometer means an interrupted upload is being resumed. Its target is the
            // object created by the earlier attempt, so data continues into that object instead of
            // a new one.
            WriteOdometer uploadOdometer = inputPipe.loadOdometer();
            CosObject cosObj = null;
            if (uploadOdometer != null) cosObj = (CosObject) uploadOdometer.getTarget();
            if (cosObj == null) cosObj = operator.createObject(bucket);
            // Callback data is attached only when the map is non-empty; a null or empty map leaves
            // the object's callback data as it was.
            if (appServerCallBackData != null && appServerCallBackData.size() > 0) {
                cosObj.setAppServerCallbackData(appServerCallBackData);
            }
            List<ThreadTask> multiTaskList = operator.writeObject(inputPipe, cosObj, uploadOdometer);
            pilotFuture = new PilotFuture(cosObj, multiTaskList);
        } catch (Exception e) {
            pilotFuture = PilotFuture.createFailFuture(e);
        }
        return pilotFuture;
    }
    
    public List<CosObject> batchUpload(List<InputPipe> list) throws AuthenticationException, ServerRuntimeException, IOException {
        if (operator == null) throw new AuthenticationException("Not login.");
        // Creates one object per input pipe, then writes all pipes in a single batch call.
        List<CosObject> cosObjs = operator.batchCreateObject(bucket, list.size());
        operator.batchWriteObject(bucket, cosObjs, list);
        return cosObjs;
    }

    public void batchDownload(List<String> keys, ProgressListener progressListener,
            BatchResult.BatchDownloadVisitor visitor) throws IOException, BusinessException {
        operator.batchDownload(keys, bucket, progressListener, visitor);
    }

    /**
     * 产生一个执行下载操作的PilotFuture<br/>
     * PilotFuture将一直等待至异步任务执行完毕 或 Exception生成
     * 
     * @param outputPipe
     * @return
     */
    public PilotFuture download(OutputPipe<Serializable> outputPipe) {
        PilotFuture pilotFuture;
        try {
            // The assistant decides how each read request is shaped. The executor then loads the
            // read odometer from the pipe and starts the read tasks. The future has no upload
            // object.
            TaskAssistant taskAssitant = getTaskAssistant(outputPipe);
            MultiTaskExecutor executor = MultiTaskExecutor.getInstance();
            List<ThreadTask> multiTaskList = executor.readObject(outputPipe, taskAssitant);
            pilotFuture = new PilotFuture(null, multiTaskList);
        } catch (Exception e) {
            pilotFuture = PilotFuture.createFailFuture(e);
        }
        return pilotFuture;
    }

    private TaskAssistant getTaskAssistant(OutputPipe<Serializable> outputPipe)
            throws Exception {
        TaskAssistant taskAssistant = null;
        // A pipe that supplies its own assistant takes precedence. Otherwise the pipe's target
        // must be a String, used as the URL to read. Any other target, including null, throws, and
        // download turns that into a failed future.
        if (outputPipe instanceof TaskAssistantSuppliable) {
            TaskAssistantSuppliable s = (TaskAssistantSuppliable) outputPipe;
            taskAssistant = s.getTaskAssistant();
        } else {
            Serializable target = outputPipe.target();
            if (target instanceof String) {
                taskAssistant = new UrlReadTaskAssistant((String) target);
            } else {
                throw new Exception("暂不支持target(" + target + ")对应的下载类型 ");
            }
        }
        return taskAssistant;
    }
}
