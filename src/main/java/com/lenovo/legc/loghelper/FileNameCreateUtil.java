/*
 * Builds file names from an optional prefix, the current local time to the second, a five-digit
 * counter shared by all callers, and an optional extension. The counter keeps names made within
 * the same second distinct until it wraps.
 */
package com.lenovo.legc.loghelper;

import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.concurrent.atomic.AtomicLong;

public final class FileNameCreateUtil {

	/**
	 * Incremented before each use, so the first name gets 00001.
	 */
	private static AtomicLong atomicLong = new AtomicLong(0);
	private static final long MAX_INCREMENT_AND_GET = 99999;
	
	private FileNameCreateUtil(){
	}
	
	public synchronized static String createFileName(){
		return createFileName(null, null);
	}
	
	public synchronized static String createFileName(String perfix,String suffix){
		String name = perfix == null ? "" : perfix ;
		Date date = new Date(System.currentTimeMillis());
		SimpleDateFormat formatDate = new SimpleDateFormat("yyyyMMddHHmmss");
		String strdate = formatDate.format(date);
		NumberFormat formatNumber = new DecimalFormat("00000");
		long number =  atomicLong.incrementAndGet();
		// When the counter reaches 99999 it is reset. 99999 is still used for this name, and the
		// next call gets 00001.
		if(number >= MAX_INCREMENT_AND_GET)
			atomicLong.set(0);
		String strnumber = formatNumber.format(number);
		name += strdate + strnumber;
		// A null or empty suffix adds no dot; prefix log with suffix txt gives log<14-digit
		// time>00001.txt.
		name = suffix == null || suffix.length() == 0 ? name : name +"."+suffix;
		return name ;
	}
}
