/*
 * Streams a fixed window of an InputPipe, length bytes starting at offsetInPipe, to an
 * OutputStream in chunks of at most 4096 bytes. When the pipe cannot be read again, the first
 * writeTo copies every byte it reads into an in-memory array the size of the window. Later writeTo
 * calls replay the window from that array and go back to the pipe only for bytes not yet cached.
 * getContent instead wraps the same window as an InputStream over the pipe.
 */
package com.lenovo.leos.cloud.lcp.file.pilot2.pipe;

import android.util.Log;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

class InputPipeWriteToSupport {
    private static final String TAG = "InputPipeWriteToSupport";
    
    private static final int BUFFER_SIZE = 4096;
    
    private InputPipe inputPipe = null;
    private boolean pipeRepeatable;
    private boolean firstWriteTo = true;
    private byte[] cache = null;
    private int cacheSize = 0;
    
    private final long length;
    private final long offsetInPipe;
    
    public InputPipeWriteToSupport(InputPipe inputPipe, long offsetInPipe, long length) {
        assert inputPipe != null;
        assert offsetInPipe >=0;
        assert length > 0;
        
        this.inputPipe = inputPipe;
        this.offsetInPipe = offsetInPipe;
        this.length = length;
        this.pipeRepeatable = inputPipe.isRepeatable();
    }

    public void writeTo(OutputStream outstream) throws IOException {
        final byte[] buffer = new byte[BUFFER_SIZE];
        long currentOffset = this.offsetInPipe;
        int sizeToRead = sizeToRead(currentOffset);
        while (sizeToRead > 0) {
            int size = read(buffer, currentOffset, sizeToRead);   // 读管道数据, 并缓存
            if(size != sizeToRead) {
                Log.w(TAG, "WARNING: Not excepted data to read from pipeline, there must be some problem.");
            }
            // A short read only logs a warning, but zero or end of stream stops the copy, leaving
            // the output shorter than length.
            if(size <= 0) {
                break;
            }
            outstream.write(buffer, 0, size);
            currentOffset += size;
            sizeToRead =  sizeToRead(currentOffset);
        }
        // Cleared only after a pass that did not throw, so after a failed first pass the next
        // writeTo still reads from the pipe.
        firstWriteTo = false;       // 是否第一次写流
    }
    
    private int read(byte[] buf, long currentOffset, int sizeToRead) throws IOException {
        int pointerInCache = (int)(currentOffset - this.offsetInPipe) ;
        // The pipe is read on the first pass, for repeatable pipes, or when the position is
        // exactly where the cache ends; positions inside the cache are served from it, and
        // positions past its end throw.
        if(this.firstWriteTo || this.pipeRepeatable || this.cacheSize == pointerInCache) {
            return this.readFromPipe(buf, currentOffset, sizeToRead);
        } else if(this.cacheSize > pointerInCache ) {
            return this.readFromCache(buf, currentOffset, sizeToRead);
        } else {
            throw new IOException("Read data failed! parameter currentOffset should be wrong!");
        }
    }
    
    private int readFromPipe(byte[] buf, long currentOffset, int sizeToRead) throws IOException {
        int size = this.inputPipe.read(buf, currentOffset, sizeToRead);
        
        if(!this.pipeRepeatable) {
            int pointerInCache = (int)(currentOffset - this.offsetInPipe) ;
            // Bytes are cached only when they extend the cache without a gap, e.g. with 4096 bytes
            // cached a read at window position 4096 is appended and one at 0 is not.
            if(size > 0 && pointerInCache == this.cacheSize) {
                if(this.cache == null) {
                    // Allocated once, for the whole window, on the first cached read.
                    this.cache = new byte[(int)this.length]; 
                }
                System.arraycopy(buf, 0, this.cache, pointerInCache, size);
                this.cacheSize += size;
            }
        }
        
        return size;
    }
    
    private int readFromCache(byte[] buf, long currentOffset, int sizeToRead) {
        int pointerInCache = (int)(currentOffset - this.offsetInPipe) ;
        int size = this.cacheSize - pointerInCache;
        if(size > sizeToRead) {
            size = sizeToRead;
        }
        if(size > 0) {
            System.arraycopy(this.cache, pointerInCache, buf, 0, size);
        }
        return size;
    }

    private int sizeToRead(long currentOffset) {
        // Remaining bytes in the window, capped at the buffer size: with offsetInPipe 2000 and
        // length 10000, currentOffset 2000 gives 10000 capped to 4096, and currentOffset 10192
        // gives 1808.
        int sizeToRead = (int)(this.length - currentOffset + this.offsetInPipe);
        if(sizeToRead > BUFFER_SIZE) {
            sizeToRead = BUFFER_SIZE;
        } 
        return sizeToRead;
    }
    
    public long getContentLength() {
        return this.length;
    }

    public InputStream getContent() throws IOException {
        return new InputPipeInputStream(this.inputPipe, this.offsetInPipe, this.length);
    }

    public boolean isRepeatable() {
        return true;
    }

    public boolean isStreaming() {
        return false;
    }
    
}
