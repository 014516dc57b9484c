/*
 * Worker that uploads segments from a shared `WriteOdometer`. Each pass of `call` takes an
 * [offset, length] segment and sends it with a PUT, streaming that slice of the `InputPipe`. It
 * checks the text reply through the `TaskAssistant`, marks the segment finished and persists the
 * odometer through the pipe. A task sleeps a second when no segment is available and removes the
 * persisted odometer once all segments are finished. Cancellation works as in `ReadTask`, and
 * `setFuture` must precede `isDone`, `get` and `cancel`.
 */
package com.lenovo.leos.cloud.lcp.file.pilot2.mthread;

import android.util.Log;

import com.lenovo.leos.cloud.lcp.common.httpclient.HttpRequestMachine;
import com.lenovo.leos.cloud.lcp.common.httpclient.URIRoller;
import com.lenovo.leos.cloud.lcp.common.httpclient.exception.HttpStatus40XException;
import com.lenovo.leos.cloud.lcp.common.util.LogUtil;
import com.lenovo.leos.cloud.lcp.file.pilot2.pipe.InputPipe;
import com.lenovo.leos.cloud.lcp.file.pilot2.pipe.InputPipeEntity;

import java.io.IOException;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.Future;

public class WriteTask implements ThreadTask {

    private static final String TAG = "WriteTask";
    
    private volatile boolean cancelled = false;
    private Long threadId;
    
    private Future<String> future;
    public Future<String> getFuture() {
        return future;
    }

    public void setFuture(Future<String> future) {
        this.future = future;
    }

    private TaskAssistant taskAssitant;
    private WriteOdometer uploadOdometer;
    private InputPipe inputPipe;
    
    public WriteTask(TaskAssistant taskAssitant, WriteOdometer uploadOdometer, InputPipe inputPipe) {
        this.taskAssitant = taskAssitant;
        this.uploadOdometer = uploadOdometer;
        this.inputPipe = inputPipe;
    }

    @Override
    public String call() throws Exception {
        Thread currentThread = Thread.currentThread();
        threadId = currentThread.getId();
        HttpRequestMachine.turnOnRequest(threadId);
        while(true){
            if(uploadOdometer.isAllFinish()) break;
            if(currentThread.isInterrupted() || cancelled) {
                throw new InterruptedException("User cancelled");
            }
            long[] odo = uploadOdometer.acquire();
            if(odo != null) {
                startUploadSegment(odo);
            }else{
                Thread.sleep(1000);//如果没有odo
            }
        }
        
        // Persisted progress is discarded only when the whole upload completed.
        if(uploadOdometer.isAllFinish()) inputPipe.removeOdometer();
        
        return "";
    }

    private void startUploadSegment(long[] odo) throws Exception {
        // Unlike `ReadOdometer`, the pair here is [offset, length].
        long start = odo[0], length = odo[1];
        try{
            Log.d("UploadOdometer.acquire", 
        	    "START-"+uploadOdometer.partNumber(start)+"-"+start+"-"+(start + length));
            sendOneSegement(inputPipe, start, length);
            // `finish` runs only after a verified response and before persisting, so the saved
            // odometer never lists a segment that was already accepted as pending.
            uploadOdometer.finish(start);
            Log.d("UploadOdometer.acquire", 
        	    "FINISH-"+uploadOdometer.partNumber(start)+"-"+start+"-"+(start + length));
            inputPipe.persistOdometer(uploadOdometer);
        }catch(Exception e){
            // A 40X status also drops the persisted progress; other failures keep it for a later
            // resume.
            if(isClientParamException(e)) 
        	inputPipe.removeOdometer();
            LogUtil.w(e);
            Log.d(TAG, "sendOneSegement exception", e);
            throw e;
        }finally{
            // After success `finish` has already cleared the mark; after a failure this frees the
            // segment for another attempt.
            uploadOdometer.release(start);
        }        
    }

    private boolean isClientParamException(Exception e) {
	return e instanceof HttpStatus40XException;
    }
    
    private void sendOneSegement(InputPipe inputPipe, long offset, long length) throws IOException {
        
        HttpRequestMachine httpMatchine = new HttpRequestMachine();
        URIRoller writeURIRoller = taskAssitant.requestURIRoller();
        
        HttpRequestMachine.RequestIntercepter intercepter = taskAssitant.requestIntercepter(offset, length);
        httpMatchine.setRequestIntercepter(intercepter);
        
        String response = httpMatchine.putForText(writeURIRoller, new InputPipeEntity(inputPipe, offset, length));
        // Clears the interceptor that was set only for this segment.
        httpMatchine.setRequestIntercepter(null);//重置拦截器
        
        LogUtil.d(TAG,"upload resp:"+response);
        // Throws IOException on a rejected reply, which skips `finish` so the segment stays
        // pending.
        taskAssitant.verifyResponse(response);
    }


    @Override
    public Long getThreadId() {
        return threadId;
    }

    @Override
    public void cancel(boolean mayInterruptIfRunning) {
        cancelled = true;
        if(getThreadId() != null)
        HttpRequestMachine.turnOffRequest(getThreadId());
        future.cancel(mayInterruptIfRunning);
    }

    @Override
    public boolean isDone() {
        return future.isDone();
    }

    @Override
    public String get() throws InterruptedException, ExecutionException {
        return future.get();
    }
}
