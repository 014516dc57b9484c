package com.lenovo.leos.cloud.lcp.file.pilot2.pipe;

import com.lenovo.leos.cloud.lcp.file.pilot2.mthread.ReadOdometer;

import java.io.IOException;

/**
 * 输出管道
 */
public interface OutputPipe<Target> {
    
    /**
     * 写数据到管道
     */
    public void write(byte[] buf, long pipeOffset, int count)  throws IOException;
    
    /**
     * FileOutputPipe writes only the calling thread's buffered data here.
     */
    public void flush();
    
    /**
     * 关闭pipe, 如果pipe没有完成返回false
     * 
     * @return 是否已完成 (如果完成pipe会自动关闭并且失效
     */
    public boolean close();
    
    /**
     * 
     * @param partCount odometer的记录颗粒度
     * @return odometer
     */
    public ReadOdometer loadOdometer(int partCount);
    
    /**
     * 
     * @return pipe中数据的大小
     */
    public long contentLength();
    
    /**
     * 
     * @return 数据最终的存放目标
     */
    public Target target();
}
