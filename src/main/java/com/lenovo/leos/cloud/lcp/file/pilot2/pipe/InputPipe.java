/*
 * Declares a source that serves content by absolute offset, reports its length, type and whether
 * it can be read again, and loads, stores or removes a WriteOdometer for resuming.
 */
package com.lenovo.leos.cloud.lcp.file.pilot2.pipe;

import com.lenovo.leos.cloud.lcp.file.pilot2.mthread.WriteOdometer;

import java.io.IOException;

/**
 * 输入管道
 */
public interface InputPipe {
	/**
	 * 从管道读取数据
	 */
	public int read(byte[] buf, long offset, int len) throws IOException ;
	
	/**
	 * @return 是否可重复读取
	 */
	public boolean isRepeatable();
	
	/**
	 * @return pipe中的内容数据的长度
	 */
	public long contentLength();

	public String contentType();

    public WriteOdometer loadOdometer();

    public void removeOdometer();
    
    public void persistOdometer(WriteOdometer odometer);
	
}
