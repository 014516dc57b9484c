/*
 * Fixed version string identifying this build of the file-service library.
 */
package com.lenovo.leos.cloud.lcp.file;

/**
 * 
 * <br>类描述:记录版本最后修改时间作为版本号
 * <br>功能详细描述:
 *
 */
public class LCPVersion {
	public static final String VERSION = "lcp.file.2014.04.23";
}
