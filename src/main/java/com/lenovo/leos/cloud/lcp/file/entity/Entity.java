package com.lenovo.leos.cloud.lcp.file.entity;

import java.io.IOException;

/**
 * 
 * <br>类描述:实体接口
 * <br>功能详细描述:
 *
 */
public interface Entity<T extends MetaInfo> {
	
	/**
	 * 
	 * <br>功能简述:文件大小
	 * <br>功能详细描述:
	 * <br>注意:
	 * @return
	 */
	long length();
	
	/**
	 * 
	 * <br>功能简述:获取文件名字
	 * <br>功能详细描述:
	 * <br>注意:
	 * @return
	 */
	String name();
	
	/**
	 * 
	 * <br>功能简述:得到该实体的contentType
	 * <br>功能详细描述: 共享文件服务不用关注mime类型, 所以这里可以返回null
	 * <br>注意:
	 * @return
	 */
	String getContentType();
	
	/**
	 * 
	 * <br>功能简述:得到元数据，由子类实现
	 * <br>功能详细描述:
	 * <br>注意:
	 * @return
	 */
	T getMetaInfo();
	
	/**
	 * Metadata can be attached after construction; FileEntity stores it as given.
	 */
	void setMetaInfo(T metaInfo);
	
	/**
	 * May be left null, as the contentType getter allows.
	 */
	void setContentType(String contentType);
	
	/**
	 * 
	 * <br>功能简述:获取字段数据的方法
	 * <br>功能详细描述:
	 * <br>注意:
	 * @param offset 数据偏移量
	 * @param bucket 一次取到的数据内容
	 * @return 返回一次取到的字节数
	 * @throws IOException
	 */
	int getData(byte[] bucket, long offset) throws IOException;
	
}
