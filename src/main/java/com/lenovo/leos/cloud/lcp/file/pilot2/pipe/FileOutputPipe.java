/*
 * Receives downloaded bytes at given offsets and writes them into a temporary file named after the
 * target with a .tmp suffix, sized to the content length up front. Each writing thread collects
 * its data in its own 512 * 1024 byte ThreadLocal buffer that starts at the offset of that
 * thread's first write; flush writes the calling thread's buffer through the shared FileChannel,
 * forces it to disk, marks the range in the ReadOdometer and persists the odometer through
 * BreakpointSupport for resuming. loadOdometer must run before anything is flushed, since flush
 * updates the odometer it sets. close flushes the calling thread, and once the odometer shows
 * every part done it releases the file, renames it to the final name and drops the stored
 * odometer.
 */
package com.lenovo.leos.cloud.lcp.file.pilot2.pipe;

import android.os.Bundle;
import android.util.Log;

import com.lenovo.leos.cloud.lcp.common.ProgressListener;
import com.lenovo.leos.cloud.lcp.common.util.IOUtil;
import com.lenovo.leos.cloud.lcp.file.pilot2.mthread.BreakpointSupport;
import com.lenovo.leos.cloud.lcp.file.pilot2.mthread.ProgressCounter;
import com.lenovo.leos.cloud.lcp.file.pilot2.mthread.ReadOdometer;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.io.Serializable;
import java.nio.ByteBuffer;
import java.nio.channels.FileChannel;

public class FileOutputPipe implements OutputPipe<Serializable> {

	private static final String TAG = "FileOutputPipe";
	private int cacheSize = 512 * 1024;
    private String target;
    private long contentLength;
    private final String realFilename;
    private RandomAccessFile raf;
    private FileChannel fc;
    private final File file;
    private ThreadLocal<ByteBuffer> cache;
    private ThreadLocal<Long> cacheOffset;
    private volatile long lastProgress = -1;
    private ProgressCounter progressCounter;
    private BreakpointSupport<Serializable> breakpointSupport;
    private final ProgressListener progressListener;
    
	private ReadOdometer odometer = null;
    
    public FileOutputPipe(String target, long contentLength, String filename, BreakpointSupport<Serializable> breakpointSupport, ProgressListener progressListener) {
    	this.target = target;
        this.contentLength = contentLength;
        this.realFilename = filename;
        // Data goes to filename plus .tmp until close renames it, so an unfinished download does
        // not appear under the final name.
        this.file = new File(filename + ".tmp");
        this.breakpointSupport = breakpointSupport;
        this.progressListener = progressListener;
    }
    
    private void checkInit() throws IOException {
        if(this.progressCounter == null) {
            this.progressCounter = new ProgressCounter(this.contentLength);
        }
        
        if(this.raf == null) {
            // Mode rwd writes file content synchronously, and setLength makes every offset up to
            // contentLength already exist in the file.
            this.raf = new RandomAccessFile(this.file,"rwd");
            this.raf.setLength(this.contentLength);
            this.fc = this.raf.getChannel();
        }
        
        if(cache == null) {
            this.cache = new ThreadLocal<ByteBuffer>();
            this.cacheOffset = new ThreadLocal<Long>();
        }
    }
    
	public synchronized void write(byte[] buf, long pipeOffset,
			int count) throws IOException {
	    try {
    		this.checkInit();
    		notifyProgress();
    		doWrite(buf, pipeOffset, count);
    		// The range counts as done here once it is buffered, before flush puts it on disk; the
    		// odometer, not this counter, tracks what is on disk.
    		this.progressCounter.finish(pipeOffset, count);
	    } catch(IOException e) {
	        // Any I/O failure closes the file and drops the ThreadLocal holders, discarding every
	        // thread's unflushed bytes, so checkInit opens the file again on the next write.
	        releaseAllRes();
	        throw e;
	    } finally {
	        checkFinish();
	    }
	}
    
    private void doWrite(byte[] buf, long pipeOffset, int count) throws IOException {
        ByteBuffer bb = getThreadWriteCache(pipeOffset);
        // When the buffer lacks room it is flushed first, e.g. a 8192-byte write into a buffer
        // already holding 520000 of its 524288 bytes; if that flush failed it keeps its bytes,
        // remaining stays too small and the write throws.
        if(count > bb.remaining()) {
            this.flush();
            if(count > bb.remaining()) {
                throw new IOException("Failed to flush the write cache");
            }
        }
        // Bytes are appended after what the buffer already holds, so a thread's successive writes
        // must continue exactly where its previous one ended.
        bb.put(buf, 0, count);
    }

	public synchronized void flush() {
		if(cache == null || cacheOffset == null) {
			return;
		}
		
        ByteBuffer bb = cache.get();
        Long offset = cacheOffset.get();
        if(bb == null || offset == null) {
            return;
        }
        
        boolean written = false;
        try {
        	// flip turns the buffer from filling to draining; compact later turns it back, keeping
        	// any bytes not yet written.
        	bb.flip();
            int length = bb.remaining();
            if(length == 0) {
                bb.compact();
                return;
            }
            
            // The channel is shared by all threads, so it is moved to this thread's own offset
            // before writing.
            if(this.fc.position() != offset.longValue() ) {
            	this.fc.position(offset.longValue());
            }
            
            // FileChannel.write may write fewer bytes than remain, hence the loop.
            while(bb.hasRemaining()){
                fc.write(bb);
            }
            // force(true) puts data and metadata on disk before the odometer records the range, so
            // the persisted odometer covers only stored bytes.
            fc.force(true);
            bb.compact();
            written = true;
            this.odometer.finish(offset, length);
            // The thread's next flush starts right after this range, e.g. offset 1048576 and
            // length 524288 give 1572864.
            cacheOffset.set(offset+length);
            if(breakpointSupport != null) {
            	breakpointSupport.persistOdometer(this.odometer);
            }
        } catch (IOException e) {
            // If the write did not complete, the buffer is put back into filling mode with its
            // bytes kept, so doWrite sees too little room and a later flush can retry; the error
            // is only logged, not thrown.
            if(!written) {
                bb.position(bb.limit());
                bb.limit(bb.capacity());
            }
            Log.w(TAG, "Unexcepted Exception in the flushData", e);
        }
	}
    
    /**
     * Creates the thread's buffer on first use and records pipeOffset as the file position of its
     * first byte; later calls ignore pipeOffset.
     */
    private ByteBuffer getThreadWriteCache(long pipeOffset) {
    	ByteBuffer bb = cache.get();
        if(bb == null) {
            bb = ByteBuffer.allocate(cacheSize);
            cache.set(bb);
            cacheOffset.set(pipeOffset);
        }
        return bb;
    }
    
    private void releaseAllRes() {
        IOUtil.close(this.fc, this.raf);
        this.raf = null;
        this.fc = null;
        this.cache = null;
        this.cacheOffset = null;
    }
    
    /**
     * Removes only the calling thread's buffer and offset, leaving other threads' buffers in
     * place.
     */
    private void releaseThreadRes() {
        if(cache == null || cacheOffset == null) {
		return;
        }
        this.cache.remove();
        this.cacheOffset.remove();
    }
    
    private void checkFinish() {
        if(progressCounter!= null && progressCounter.isFinish()) {
            try {
                Bundle result = new Bundle();
                progressListener.onFinish(result);
            } catch (Exception e) {
                Log.w(TAG, "Unexcepted Exception in the progressListener", e);
            }
        }
        
    }

    private void notifyProgress() {
        if (this.progressListener != null) {
            try {
                Bundle result = new Bundle();
                long progress = this.progressCounter.progress();
                if (progress == 0 && this.lastProgress == -1) {
                    this.progressListener.onStart(result);
                }
                
                // Reports when progress reaches the end or has moved at least one percent since
                // the last report, e.g. every 10000 bytes for contentLength 1000000; lastProgress
                // starts at -1 so the first call is also treated as the start.
                if(progress == this.contentLength || progress - this.lastProgress >= (this.contentLength / 100)) {
                    this.lastProgress = progress;
                    this.progressListener.onProgress(progress, this.contentLength, result);
                }
            } catch (Exception e) {
                Log.w(TAG, "Unexcepted Exception in the progressListener", e);
            }
        }
    }

    /* (non-Javadoc)
     * @see com.lenovo.leos.cloud.lcp.file.pilot2.pipe.OutputPipe#loadOdometer(int)
     */
    public synchronized ReadOdometer loadOdometer(int partCount) {
    	if(this.odometer != null) {
			return this.odometer;
		} else {
			if(this.breakpointSupport != null) {
				// A stored odometer is reused only when the temporary file it describes still
				// exists; otherwise the stored record is removed and a fresh odometer over
				// partCount parts is made.
				if(this.file.exists()) {
					this.odometer = (ReadOdometer)this.breakpointSupport.loadOdometer();
					if(this.odometer != null) {
						this.progressCounter = new ProgressCounter(this.odometer);
					}
				} else {
					this.breakpointSupport.removeOdometer();
				}
			}
			
			if(this.odometer == null) {
				this.odometer = ReadOdometer.newInstance(partCount, this.contentLength);
			}
			return this.odometer;
		}
    }
    
    public synchronized boolean close() {
    	flush();
    	releaseThreadRes();
    	// Completion is judged from the odometer, which this class advances only in flush, so if
    	// other threads still hold unflushed buffers the pipe stays open and false is returned.
    	if(odometer.isAllFinish()) {
    		releaseAllRes();
			File realFile = new File(this.realFilename);
			if(!realFile.exists()) {
				// On rename failure false is returned with the file handle already closed and the
				// stored odometer kept.
				if(!this.file.renameTo(new File(this.realFilename))) {
					return false;
				}
			}
			
			if(this.breakpointSupport != null) {
				this.breakpointSupport.removeOdometer();
			}
    		return true;
    	} else {
    		return false;
    	}
    }

    /* (non-Javadoc)
     * @see com.lenovo.leos.cloud.lcp.file.pilot2.pipe.OutputPipe#contentLength()
     */
    public long contentLength() {
        return this.contentLength;
    }

    /* (non-Javadoc)
     * @see com.lenovo.leos.cloud.lcp.file.pilot2.pipe.OutputPipe#target()
     */
    public Serializable target() {
        return this.target;
    }
    
}
