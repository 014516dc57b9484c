/*
 * Plans and tracks the segments of a multi-threaded upload. The data is divided into parts of
 * `partLength`, and each part is sent as segments of at most `segmentLength` that never cross a
 * part boundary. Segments are planned lazily into `odometers` (offset -> length) until planned
 * segments cover `threadCount` distinct parts. `acquire` hands a segment out under ordering rules,
 * `finish` removes it and plans more, and `release` only clears the in-progress mark. Because
 * `executing` is transient, a persisted odometer resumes with no segment in progress.
 */
package com.lenovo.leos.cloud.lcp.file.pilot2.mthread;

import java.io.Serializable;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Map.Entry;
import java.util.Set;
import java.util.TreeMap;

/**
 * 多线程分段上传的记里表
 * odometers: 已规划未完成的段 [offset -> length], 递增排序
 * executing: 正在上传的段 [offset -> partNumber]
 */
public class WriteOdometer implements Serializable{
    private static final long serialVersionUID = 1L;
    
    public static WriteOdometer newInstance(Serializable target,
	    int threadCount, long totalLength, long partLength, long segmentLength){
	WriteOdometer odometers = new WriteOdometer(
		target, threadCount, totalLength, partLength, segmentLength);
	odometers.planOdometers();
	return odometers;
    }
    /**
     * Ascending order makes `acquire` prefer the lowest pending offset.
     */
    protected final TreeMap<Long, Long> odometers = new TreeMap<Long, Long>();
    private final Serializable target;
    protected transient Map<Long, Integer> executing = new HashMap<Long, Integer>();
    private final long totalLength;
    private final long partLength;
    private final long segmentLength;
    protected final int threadCount;//可能小于请求参数maxThreadCount
    /**
     * The last planned segment; its end is the next segment's offset. It starts as [0, 0], so
     * planning begins at offset 0.
     */
    private volatile long[] recentOdometer = new long[2];//最新的查表记数 [offset, length]
    /**
     * -1 means the final segment has not been planned yet, which `isAllFinish` relies on.
     */
    protected volatile long lastOffset = -1;
    
    private WriteOdometer(Serializable uploadObject, int maxThreadCount,
	    long totalLength, long partLength, long segmentLength) {
        super();
        assert segmentLength <= partLength; // 段可以比总长大
        this.target = uploadObject;
        this.totalLength = totalLength;
        this.partLength = partLength;
        this.segmentLength = segmentLength;
        // For an empty file, planning adds nothing because the next offset 0 is already >=
        // totalLength; `lastOffset` 0 lets `isAllFinish` report true at once.
        if(totalLength == 0) {//对处理空文件特殊标志lastOffset = 0
            lastOffset = 0;
        }
        // Counts segments rounded up, plus one when the length divides evenly: totalLength 10 and
        // segmentLength 4 give 3, so a maxThreadCount of 5 becomes 3 threads.
        int uploadCount = (int)(totalLength/segmentLength) + 1;
        if(uploadCount < maxThreadCount) {
            threadCount = uploadCount;
        }else {
            threadCount = maxThreadCount;
        }
    }
    
    /**
     * 规划odometers
     */
    private synchronized void planOdometers() {
	boolean success = false;
	// Segments of the same part count once, so planning continues until threadCount parts have
	// pending segments or the end of the data is planned.
	while(partNumberCountInOdometers() < threadCount) {
	    success = planNewOdometer() != null;
	    if(!success) break;
	}
    }
    
    private int partNumberCountInOdometers() {
	Set<Integer> counts = new HashSet<Integer>();
	for(Long offset : odometers.keySet()) {
	    counts.add(partNumber(offset));
	}
	return counts.size();
    }

    private synchronized Map<Long, Integer> executing() {
        if(executing == null) {
            executing = new HashMap<Long, Integer>();
        }
        return executing;
    }
    /**
     * @return [offset, length]
     */
    public synchronized long[] acquire() {
	Set<Entry<Long, Long>> entrySet = odometers.entrySet();
	Map<Long, Integer> executing = executing();
	for(Entry<Long, Long> offsetLength : entrySet) {
	    
	    Long offset = offsetLength.getKey();
	    Long length = offsetLength.getValue();

	    //第一段正在上传时, 不开始其他段
	    if(executing.containsKey(0L)) return null;
	    
	    // 如果是最后一段，不能与其他段重合并行上传，所以要确认全部完成才行。
	    if(offset == lastOffset && executing.size() > 0 ) 
		continue;

	    // 分段上传, 合并文件。同part上传的上一段没完成，下一段就不能上传
	    int partNumber = partNumber(offset);
	    boolean samePartexecuting = false;
	    // Segments of one part go one at a time, in offset order, because a later segment of that
	    // part is skipped while an earlier one runs.
	    for(int pn : executing.values()) {
		if( pn == partNumber) {
		    samePartexecuting = true;
		    break;
		}
	    }
	    if(samePartexecuting) continue;
	    
	    executing.put(offset, partNumber);
	    return new long[] {offset, length};
	}
	return null;
    }
    
    /**
     * Used after success and failure alike; the segment stays in `odometers` unless `finish`
     * removed it, so a failed segment can be acquired again.
     */
    public synchronized void release(long offset) {
        executing().remove(offset);
    }
    
    public synchronized void finish(long offset) {
	odometers.remove(offset);
	executing().remove(offset);
	// Refills the plan so more parts become available as segments complete.
	if(! isAllFinish()) planOdometers();//完成一个table计数后, 再规划
    }
    
    public int partNumber(long offset) {
	// Part numbers start at 1: with partLength 100, offset 150 is in part 2.
	return (int)(offset / partLength + 1);
    }
    
    /**
     * 当合并文件时，同part第一次只能上传一段。检查有没有在上传的情况在acquire中做，不在这。
     * @return 成功返回[offset, length], 已规划到末尾返回null
     */
    protected synchronized long[] planNewOdometer() {
	long nextOffset = nextOffset();
	
	// 已规划到末尾
	if(nextOffset >= totalLength) return null;
	
	//判断是否过了指定段长的长度了
	long nextLength = segmentLength;
	// Clips the segment at the part boundary: with partLength 100 and segmentLength 40, a segment
	// at offset 80 gets length 20.
	long partLeft = partLength - (nextOffset%partLength);
	if(partLeft < nextLength) {//不能超过每个part的剩余长度
	    nextLength = partLeft;
	}
	
	//判断是否是最后一段
	long totalLeft = totalLength - nextOffset;
	// Uses <=, so a segment that exactly reaches the end is also marked last. With totalLength 250
	// and offset 240, the length becomes 10 and lastOffset becomes 240.
	if(totalLeft <= nextLength) {
		nextLength = totalLeft;
		lastOffset = nextOffset;
	}
	
	// A new array is assigned, not changed in place, so readers of the volatile field never see a
	// half-updated offset/length pair.
	recentOdometer = new long[] {nextOffset, nextLength};
	odometers.put(recentOdometer[0], recentOdometer[1]);
	
	return recentOdometer;
    }
    
    public long getLastOffset() {
	return lastOffset;
    }
    private long nextOffset() {
        return recentOdometer[0] + recentOdometer[1];
    }
    
    public long getTotalLength() {
        return totalLength;
    }
    
    public synchronized boolean isAllFinish() {
        // Both conditions are needed: an empty map before the last segment is planned only means
        // planning has not caught up.
        return lastOffset >= 0 
        	&& odometers.size() == 0;
    }
    
    public boolean isLastOffset(long offset) {
        return lastOffset == offset;
    }
    
    public long getRecentOffset() {
        return recentOdometer[0];
    }
    public long getRecentLength() {
        return recentOdometer[1];
    }
    
    public Map<Long, Long> sortedOdometers() {
        return (Map<Long, Long>) odometers.clone();
    }

    public int getThreadCount() {
        return threadCount;
    }
    public Serializable getTarget() {
        return target;
    }
}
