package com.lenovo.leos.cloud.lcp.file;

import com.lenovo.leos.cloud.lcp.common.ProgressListener;
import com.lenovo.leos.cloud.lcp.file.entity.Entity;
import com.lenovo.leos.cloud.lcp.file.entity.MetaInfo;
import com.lenovo.leos.cloud.lcp.file.impl.simple.BatchResult;
import com.lenovo.leos.cloud.lcp.file.pilot2.mthread.BreakpointSupport;

import java.io.Serializable;
import java.util.List;

/**
 * 
 * <br>类描述:Lenovo Cloud Platform的通用文件服务API接口, 不同的LCP文件服务总是继承实现此接口
 * <br>功能详细描述:通用方法提炼，算法和数据操作语义与文件无关
 *
 * @param <T> 元数据类型
 */
public interface LCPFileAPI<T extends Entity<? extends MetaInfo>> {

    public final static String KEY_TASK_ID = "taskId";
    
    /**
     * 上传一组文件
     * 
     * @param progressListener
     * @param entityList
     */
    BatchResult batchUpload(ProgressListener progressListener, List<T> entityList);

    /**
     * 批量下载
     *
     * @param keyList 下载文件的key
     * @param progressListener 回调
     * @param visitor
     */
    int batchDownload(List<String> keyList, ProgressListener progressListener, BatchResult.BatchDownloadVisitor visitor);

    /**
     * 单文件高级版本上传,比如:异步通知分阶段完成点.
     *
     * @param progressListener
     * @param entity
     * @param breakpointSupport
     * @return resultCode
     */
    int upload(ProgressListener progressListener, T entity, BreakpointSupport<Serializable> breakpointSupport);

    /**
     * 单文件上传方法, 自动断点
     *
     * @param progressListener
     * @param entity
     * @return resultCode
     */
    int upload(ProgressListener progressListener, T entity);

    /**
     * Takes the id of a running task; how an unknown id is handled is left to the implementation.
     */
    void cancel(long taskId);
}
