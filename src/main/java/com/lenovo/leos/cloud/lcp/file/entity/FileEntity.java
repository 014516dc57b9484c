/*
 * Serves a local file as an upload entity: length and name come from the file, while content type
 * and metadata are whatever the caller set. getData opens the file, seeks to the offset, reads up
 * to the buffer size and closes it again, so no handle stays open between reads. The method lock
 * serializes reads from several threads.
 */
package com.lenovo.leos.cloud.lcp.file.entity;

import com.lenovo.leos.cloud.lcp.common.util.IOUtil;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;

/**
 * 
 * <br>类描述:普通的文件实体
 * <br>功能详细描述:
 *
 */
public class FileEntity<T extends MetaInfo> implements Entity<T> {

    private File file;
    private String contentType;
    private T metaInfo;
    /**
     * Opened lazily on each read and closed once that read returns; a later read opens it again.
     */
    private RandomAccessFile raf;
    
    public FileEntity(File file) {
        // A null file is rejected here, and every other constructor chains through this one, so
        // the other methods can use the file without checks.
        if (file == null) {
            throw new IllegalArgumentException("File parameter can not be null");
        }
        this.file = file;
    }
    
    public FileEntity(File file, String contentType) {
        this(file);
        this.contentType = contentType;
    }
    
    public FileEntity(File file, T metaInfo) {
    	this(file);
        this.metaInfo = metaInfo;
    }
    
    public FileEntity(File file, T metaInfo, String contentType) {
        this(file);
        this.metaInfo = metaInfo;
        this.contentType = contentType;
    }
    
    @Override
    public long length() {
        // Read from the file system on each call; a missing file gives 0.
        return this.file.length();
    }

    @Override
    public String name() {
        return this.file.getName();
    }

    @Override
    public String getContentType() {
        return this.contentType;
    }
    
    @Override
    public T getMetaInfo() {
        return metaInfo;
    }
    
    @Override
    public void setMetaInfo(T metaInfo) {
        this.metaInfo = metaInfo;
    }
    
    @Override
    public void setContentType(String contentType) {
        this.contentType = contentType;
    }

    public File getFile() {
        return this.file;
    }

    /**
     * 每次读取前都按offset重新定位, 每次读取后释放文件句柄
     */
    @Override
    public synchronized int getData(byte[] bucket, long offset) throws IOException {
        if (raf == null) {
            // Opened for each read, and released once it returns.
            raf = new RandomAccessFile(file, "r");
        }
        
        try {
            raf.seek(offset);
            // Returns up to bucket.length bytes, fewer near the end, and -1 once offset is at or
            // past the end; e.g. a 10-byte file read at offset 8 into a 4-byte bucket yields 2.
            return raf.read(bucket, 0, bucket.length);
        } finally {
            releaseRaf();
        }
    }
    
    private void releaseRaf() {
    	// Clearing the field makes the next getData open a fresh handle.
    	IOUtil.close(raf);
        raf = null;
    }
    
    @Override
    protected void finalize() throws Throwable {
    	// Last-resort release.
    	releaseRaf();
    	super.finalize();
    }
}
