/*
 * Worker that downloads byte ranges from a shared `ReadOdometer` into an `OutputPipe`. Each pass
 * of `call` takes a [start, end] range and issues a GET built from the `TaskAssistant`'s URI
 * roller and an interceptor for that start and length. It streams the body into the pipe at the
 * matching absolute offsets and then releases the range. Several tasks can share one odometer; a
 * task sleeps a second when every range is taken and returns once the odometer reports all
 * finished. `setFuture` must be called before `isDone`, `get` or `cancel`, which all delegate to
 * the future.
 */
package com.lenovo.leos.cloud.lcp.file.pilot2.mthread;

import android.net.http.AndroidHttpClient;
import android.util.Log;

import com.lenovo.leos.cloud.lcp.common.httpclient.HttpRequestMachine;
import com.lenovo.leos.cloud.lcp.common.httpclient.URIRoller;
import com.lenovo.leos.cloud.lcp.common.util.IOUtil;
import com.lenovo.leos.cloud.lcp.common.util.LogUtil;
import com.lenovo.leos.cloud.lcp.file.pilot2.pipe.OutputPipe;

import java.io.IOException;
import java.io.InputStream;
import java.io.Serializable;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.Future;

import org.apache.http.Header;
import org.apache.http.HttpResponse;

public class ReadTask implements ThreadTask{
    
    /**
     * Set by `cancel` from another thread and read both in the loop and after every buffer write,
     * hence volatile.
     */
    private volatile boolean cancelled = false;
    /**
     * Null until `call` starts running, so `cancel` skips `turnOffRequest` for a task that never
     * ran.
     */
    private Long threadId;
    
    private Future<String> future;
    public Future<String> getFuture() {
        return future;
    }

    public void setFuture(Future<String> future) {
        this.future = future;
    }

    private TaskAssistant taskAssitant;
    private ReadOdometer readOdometer;
    private OutputPipe<Serializable> outputPipe;
    
    public ReadTask(TaskAssistant taskAssitant, ReadOdometer readOdometer, OutputPipe<Serializable> outputPipe) {
        this.taskAssitant = taskAssitant;
        this.readOdometer = readOdometer;
        this.outputPipe = outputPipe;
    }

    @Override
    public String call() throws Exception {
        Thread currentThread = Thread.currentThread();
        threadId = currentThread.getId();
        // Registers this thread with `HttpRequestMachine`; `cancel` switches requests off with the
        // same id.
        HttpRequestMachine.turnOnRequest(threadId);
        while(true){
            // Completion is checked before cancellation, so an odometer that is already finished
            // makes the task return normally even after a cancel.
            if(readOdometer.isAllFinish()) break;
            if(currentThread.isInterrupted() || cancelled) {
                throw new InterruptedException("User cancelled");
            }
            long[] odo = readOdometer.acquire();
            if(odo != null) {
                startDownloadSegment(odo);
            }else{
                // Reached when other threads hold every remaining range; an interrupt during the
                // sleep ends the task with an InterruptedException.
                Thread.sleep(1000);//如果没有odo
            }
        }
        return "";
    }

    private void startDownloadSegment(long[] odo) throws Exception {
        InputStream is = null;
        try{
            HttpRequestMachine httpMachine = new HttpRequestMachine();
            URIRoller uriRoller = taskAssitant.requestURIRoller();
            // The odometer gives [start, end], so for [3, 6] the request asks for 3 bytes starting
            // at 3.
            long start = odo[0], length = odo[1] - odo[0];
            
            HttpRequestMachine.RequestIntercepter requestIntercepter = taskAssitant.requestIntercepter(start, length);
            httpMachine.setRequestIntercepter(requestIntercepter);
            
            HttpResponse httpResponse = httpMachine.get(uriRoller);
            Header hdr = httpResponse.getFirstHeader("Content-Length");
            // `hdr` can be null when the header is absent; `String.valueOf` then logs "null"
            // instead of throwing.
            Log.d("ReadTask","request: "+odo[0]+"-"+odo[1]+"/"+length+"  ResponseLength:"+String.valueOf(hdr));
            is = AndroidHttpClient.getUngzippedContent(httpResponse.getEntity());

            saveData(odo, is);
            
        }catch(Exception e){
            LogUtil.w(e);
            throw e;
        }finally{
            // Runs on success and on failure, so the range's in-progress mark is always cleared
            // and the range can be acquired again.
            readOdometer.release(odo[1]);
            IOUtil.close(is);
        }
        
    }

    private void saveData(long[] odo, InputStream is) throws IOException, InterruptedException {
        try{
            byte[] buffer = new byte[8192];
            // Writes go to absolute offsets in the pipe, starting at the range start and advancing
            // by each read's byte count.
            long offsetInPipe = odo[0];
            int realSize = is.read(buffer);
            // `read` returns -1 at end of stream, which ends the loop.
            while(realSize >= 0){
                outputPipe.write(buffer, offsetInPipe, realSize);
                // Cancellation is checked after each chunk, and the pipe is flushed first so bytes
                // already written are not lost.
                if(cancelled) {
                    outputPipe.flush();
                    throw new InterruptedException("User cancelled");
                }
                offsetInPipe += realSize;
                realSize = is.read(buffer);
            }
        }finally{
            // The pipe is closed whether the copy finishes, fails or is cancelled.
            outputPipe.close();
        }
    }

    @Override
    public Long getThreadId() {
        return threadId;
    }

    @Override
    public boolean isDone() {
        return future.isDone();
    }

    @Override
    public String get() throws InterruptedException, ExecutionException {
        return future.get();
    }

    @Override
    public void cancel(boolean mayInterruptIfRunning) {
        // The flag is set first so the copy loop stops at its next chunk even if the network calls
        // below do not interrupt it.
        cancelled = true;
        if(getThreadId() != null)
        HttpRequestMachine.turnOffRequest(getThreadId());
        future.cancel(mayInterruptIfRunning);
     
    }
}
