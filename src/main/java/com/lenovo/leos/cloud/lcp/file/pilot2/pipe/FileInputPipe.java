/*
 * Serves a local file as a random-access input pipe: read seeks to the requested offset on a
 * RandomAccessFile it opens on first use, so callers may read ranges in any order, and each read
 * is recorded in a ProgressCounter. Around every read the attached ProgressListener is told about
 * start and progress, and onFinish whenever the counter reports every byte done after a read. An
 * optional BreakpointSupport stores a WriteOdometer so a resumed transfer can rebuild the counter
 * from the parts already sent. The open file is released when a read ends exactly at the file
 * length or fails, and the next read opens it again.
 */
package com.lenovo.leos.cloud.lcp.file.pilot2.pipe;

import android.os.Bundle;
import android.util.Log;

import com.lenovo.leos.cloud.lcp.common.ProgressListener;
import com.lenovo.leos.cloud.lcp.common.util.IOUtil;
import com.lenovo.leos.cloud.lcp.file.pilot2.mthread.BreakpointSupport;
import com.lenovo.leos.cloud.lcp.file.pilot2.mthread.ProgressCounter;
import com.lenovo.leos.cloud.lcp.file.pilot2.mthread.WriteOdometer;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.io.Serializable;

public class FileInputPipe implements InputPipe {
	private static final String TAG = "FileInputPipe";
	private String contentType;
	/**
	 * Set once in the constructor from File.length(), so later changes to the file's size are not
	 * seen by contentLength or by the progress counter.
	 */
	private long length = -1;
	private File file;
	private RandomAccessFile raf;
    private ProgressCounter progressCounter;
    /**
     * Volatile because setProgressListener is not synchronized, so a listener set from another
     * thread is still seen by read.
     */
    private volatile ProgressListener progressListener;

	private BreakpointSupport<Serializable> breakpointSupport;
	
	public FileInputPipe(File file, String contentType, BreakpointSupport<Serializable> breakpointSupport) {
		assert file != null;
		this.file = file;
		this.contentType = contentType;
		this.length = file.length();
		this.progressCounter = new  ProgressCounter(this.length);
		this.breakpointSupport = breakpointSupport;
	}
	
    public FileInputPipe(File file, String contentType) {
        this(file, contentType, null);
    }
    
    public FileInputPipe(File file) {
        this(file, null);
    }
	
    public void setProgressListener(ProgressListener listener) {
        this.progressListener = listener;
    }
    
    private void notifyProgress() {
        if (this.progressListener != null) {
            try {
                Bundle result = new Bundle();
                long progress = this.progressCounter.progress();
                // Progress zero with no file open means no read has completed yet, which is taken
                // as the start of the transfer.
                if (progress == 0 && this.raf == null) {
                    this.progressListener.onStart(result);
                }
                this.progressListener.onProgress(progress, this.length, result);
            } catch (Exception e) {
                Log.w(TAG, "Unexcepted Exception in the progressListener", e);
            }
        }
    }
	
	public synchronized int read(byte[] buf, long pipeOffset, int count) throws IOException {
	    // Called before the read, so the progress passed to the listener does not yet include this
	    // chunk.
	    notifyProgress();
		try {
			if (this.raf == null) {
				this.raf = new RandomAccessFile(this.file,"r");
			}
			// Seeking on every call lets callers read any range from the single shared handle;
			// synchronized keeps the seek and the read together.
			this.raf.seek(pipeOffset);
			int realReadCount =  this.raf.read(buf, 0, count);
			if (realReadCount > 0) {
				this.progressCounter.finish(pipeOffset, realReadCount);
			}
			// release the file once the end has been reached
			if(realReadCount + pipeOffset == this.length) {
				releaseRaf();
			}
			return realReadCount;
		} catch(IOException e) {
			// Closing on failure means the next read opens a fresh handle before seeking.
			releaseRaf();
			throw e;
		} finally {
		    // Runs on success and failure alike, so onFinish is raised by whichever read completes
		    // the last missing range.
		    checkFinish();
		}
	}
	
	private void releaseRaf() {
	    IOUtil.close(this.raf);
	    this.raf = null;
	}
	
	private void checkFinish() {
	    if(progressCounter.isFinish()) {
            notifyFinish();
        }
	}

    private void notifyFinish() {
        try {
            if (this.progressListener != null) {
                Bundle result = new Bundle();
                this.progressListener.onFinish(result);
            }
        } catch (Exception e) {
            Log.w(TAG, "Unexcepted Exception in the progressListener", e);
        }
    }
    
	public boolean isRepeatable() {
		return true;
	}

	public long contentLength() {
		return this.length;
	}

	public String contentType() {
		return this.contentType;
	}
	
	@Override
	protected void finalize() throws Throwable {
		IOUtil.close(this.raf);
		super.finalize();
	}


	/* (non-Javadoc)
	 * @see com.lenovo.leos.cloud.lcp.file.pilot2.pipe.InputPipe#loadOdometer()
	 */
	@Override
	public WriteOdometer loadOdometer() {
		WriteOdometer odo = null;
		if(this.breakpointSupport != null) {
			odo = (WriteOdometer)this.breakpointSupport.loadOdometer();
			if(odo != null) {
				// Replacing the counter with one built from the stored odometer makes progress and
				// completion include the parts finished before the resume.
				this.progressCounter = new ProgressCounter(odo);
			}
		} 
		return odo;
	}


	/* (non-Javadoc)
	 * @see com.lenovo.leos.cloud.lcp.file.pilot2.pipe.InputPipe#removeOdometer()
	 */
	@Override
	public void removeOdometer() {
		if(this.breakpointSupport != null) {
			this.breakpointSupport.removeOdometer();
		}
	}
    
    /* (non-Javadoc)
     * @see com.lenovo.leos.cloud.lcp.file.pilot2.pipe.InputPipe#persistOdometer(WriteOdometer)
     */
    @Override
    public void persistOdometer(WriteOdometer odometer) {
        if(odometer != null) {
            if(this.progressCounter == null) {
                this.progressCounter = new ProgressCounter(odometer);
            }
            if(this.breakpointSupport != null) {
                this.breakpointSupport.persistOdometer(odometer);
            }
        }
    }
}
