/*
 * Adapts an Entity into the input pipe the transfer layer reads from, serving reads at absolute
 * offsets and reporting progress to an optional listener. A ProgressCounter records which byte
 * ranges have been read. When breakpoint support is given, a saved odometer can be loaded to
 * resume an earlier upload, and the counter is rebuilt from it so progress includes bytes already
 * sent. Odometers are persisted and removed through the same support object.
 */
package com.lenovo.leos.cloud.lcp.file.entity;

import android.os.Bundle;
import android.util.Log;

import com.lenovo.leos.cloud.lcp.common.ProgressListener;
import com.lenovo.leos.cloud.lcp.file.pilot2.mthread.BreakpointSupport;
import com.lenovo.leos.cloud.lcp.file.pilot2.mthread.ProgressCounter;
import com.lenovo.leos.cloud.lcp.file.pilot2.mthread.WriteOdometer;
import com.lenovo.leos.cloud.lcp.file.pilot2.pipe.InputPipe;

import java.io.IOException;
import java.io.Serializable;

/**
 * 
 * <br>类描述:上传文件的输入流
 * <br>功能详细描述:
 * 
 */
public class EntityInputPipe implements InputPipe {

    private Entity<? extends MetaInfo> entity;
    private BreakpointSupport<Serializable> breakpointSupport;
    private static final String TAG = "FileInputPipe";
    private ProgressListener progressListener;
    /**
     * Taken from the entity once in the constructor and reported as the content length; later
     * changes to the underlying data are not picked up.
     */
    private long length = -1;
    private ProgressCounter progressCounter;

    public EntityInputPipe(Entity<? extends MetaInfo> entity){
    	this(entity, null);
    }
    
    public EntityInputPipe(Entity<? extends MetaInfo> entity, BreakpointSupport<Serializable> breakpointSupport) {
        assert entity != null;
        this.entity = entity;
        this.length = entity.length();
        // Counts from zero over the whole length; loadOdometer replaces it when a saved odometer
        // exists.
        this.progressCounter = new ProgressCounter(length);
        this.breakpointSupport = breakpointSupport;
    }
    
    public void setProgressListener(ProgressListener progressListener) {
        this.progressListener = progressListener;
    }

    private void notifyProgress(long seek, int len) {
        if (progressListener != null) {
            try {
                Bundle data = new Bundle();
                // Called before the read, so the reported value covers bytes recorded up to the
                // previous read, not the one about to happen.
                progressListener.onProgress(progressCounter.progress(), length, data);
            } catch (Exception e) {
                // Listener errors are logged and swallowed so a failing listener cannot abort the
                // transfer.
                Log.w(TAG, "Unexcepted Exception in the progressListener", e);
            }
        }
    }

    private void notifyFinish() {
        try {
            if (progressListener != null) {
                Bundle data = new Bundle();
                progressListener.onFinish(data);
            }
        } catch (Exception e) {
            Log.w(TAG, "Unexcepted Exception in the progressListener", e);
        }
    }

    /**
     * Synchronized so concurrent readers do not interleave their counter updates; the entity fills
     * b starting at offset off and decides how many bytes to return. Only a positive count is
     * recorded, so an end-of-data result of -1 or a zero-byte read leaves progress unchanged.
     */
    @Override
    public synchronized int read(byte[] b, long off, int len)
            throws IOException {
        notifyProgress(off, len);
        int count = entity.getData(b, off);
        if (count > 0) {
            progressCounter.finish(off, count);
        }
        return count;
    }

    @Override
    public boolean isRepeatable() {
        // Reads go by absolute offset into the entity, so any range can be read again.
        return true;
    }

    @Override
    public long contentLength() {
        return length;
    }

    @Override
    public String contentType() {
        return entity.getContentType();
    }

    @Override
    public WriteOdometer loadOdometer() {
        // Null means no breakpoint support or nothing saved, i.e. a fresh upload; a saved odometer
        // replaces the progress counter so resumed progress counts what was already written.
        WriteOdometer odo = null;
    	if (breakpointSupport != null) {
    		odo = (WriteOdometer) breakpointSupport.loadOdometer();
    		if (odo != null) {
    		    progressCounter = new ProgressCounter(odo);
    		}
    	}
        return odo;
    }

    @Override
    public void removeOdometer() {
        if (breakpointSupport != null) {
            breakpointSupport.removeOdometer();
        }
    }

    @Override
    public void persistOdometer(WriteOdometer odo) {
        if (progressCounter == null) {
            progressCounter = new ProgressCounter(odo);
        }
        // Without breakpoint support the odometer is not saved anywhere, so that upload cannot be
        // resumed later.
        if (breakpointSupport != null) {
            breakpointSupport.persistOdometer(odo);
        }
    }
}
