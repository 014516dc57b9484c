/*
 * Tracks the byte ranges of one download that is split across threads. `odometers` maps each
 * unfinished range's current start offset to its fixed end offset, and `executing` holds the end
 * offsets of ranges that are handed out. `newInstance` cuts `totalLength` into `threadCount`
 * ranges. `acquire` hands out the first range that is not in progress, and `finish` drops a
 * completed prefix and re-keys the rest of the range. `release` clears the in-progress mark, and
 * `isAllFinish` is true once both collections are empty. All state-changing methods synchronize on
 * the instance.
 */
package com.lenovo.leos.cloud.lcp.file.pilot2.mthread;

import java.io.Serializable;
import java.util.HashSet;
import java.util.Map;
import java.util.Map.Entry;
import java.util.Set;
import java.util.TreeMap;

/**
 * 多线合并下载的记里鼓
 * 已完成的 = 0 到 最小偏移量之前，递增排序
 * 正在执行的 = 最小偏移量 到 最大偏移量 = 正在执行的是 最小偏移量, 尚未开始的是最大偏移量, 递增排序, 
 * 剩余部分 = offsetEnd 到 totalLength
 */
public class ReadOdometer implements Serializable {
    private static final long serialVersionUID = 1L;

    private final TreeMap<Long, Long> odometers = new TreeMap<Long, Long>();
    /**
     * Transient, so it is null after deserialization; every access goes through `executing()`,
     * which recreates it empty. A restored odometer therefore treats every remaining range as
     * free.
     */
    protected transient Set<Long> executing = new HashSet<Long>();
    private final long totalLength;
    private final int threadCount;
    
    private ReadOdometer(int maxThreadCount, long totalLength) {
        super();
        assert totalLength > 0;
        assert maxThreadCount <= totalLength;
        this.totalLength = totalLength;
        threadCount = maxThreadCount;
    }

    /**
     * Lazily rebuilds the in-progress set that deserialization leaves null.
     */
    private synchronized Set<Long> executing() {
        if(executing == null) {
            executing = new HashSet<Long>();
        }
        return executing;
    }
    
    private void initOdometers() {
        // The last range absorbs the remainder: with totalLength 10 and threadCount 3, partLength
        // is 3 and the ranges are 0->3, 3->6, 6->10. The constructor asserts threadCount <=
        // totalLength, which keeps partLength above zero.
        long partLength = totalLength/threadCount;
        for(long offsetStart = 0; offsetStart < totalLength;) {
            long offsetEnd = offsetStart + partLength;
            // Once threadCount-1 ranges exist, the next one is stretched to the end, so the map
            // never holds more than threadCount ranges.
            if(offsetEnd > totalLength || odometers.size() == threadCount -1) {
                offsetEnd = totalLength;
            }
            odometers.put(offsetStart, offsetEnd);
            offsetStart = offsetEnd;
        }
    }
    
    public static ReadOdometer newInstance(int maxThreadCount, long totalLength) {
        ReadOdometer newIns = new ReadOdometer(maxThreadCount, totalLength);
        newIns.initOdometers();
        return newIns;
    }

    /**
     * @return [offsetStart, offsetEnd]
     */
    public synchronized long[] acquire() {
        Set<Entry<Long, Long>> entrySet = odometers.entrySet();
        Set<Long> executing = executing();
        for(Entry<Long, Long> odo : entrySet) {
            Long offsetStart = odo.getKey();
            Long offsetEnd = odo.getValue();
            // Ranges are marked by their end offset because `finish` moves a range's start key
            // while its end stays the same, so a partly done range stays marked in progress.
            if(!executing.contains(offsetEnd)) { 
                //executing每次只要存一个endOffset就够了
                executing.add(offsetEnd);
                return new long[] {offsetStart, offsetEnd};
            }
        }
        return null;
    }

    /**
     * `offset` must be the current start key of an acquired range. For range 0->3, finish(0,2)
     * re-keys it as 2->3 and keeps 3 in progress; a later finish(2,1) reaches the end and clears
     * the mark.
     */
    public synchronized void finish(long offset, long length) {
        Long offsetEnd = odometers.get(offset);
        Set<Long> executing = executing();
        if(offsetEnd == null) {
            throw new IllegalStateException("下载字节计数有错误, offsetStart没有紧接上一个片段位置");
        }else if(!executing.contains(offsetEnd)) { 
            throw new IllegalStateException("下载字节计数有错误, 不能完成没有开始的字节片段");
        }
        //避免重复下载
        odometers.remove(offset);
        if(offset + length < offsetEnd) {
            //重新放入剩余的片段等待下载
            odometers.put(offset + length, offsetEnd);
        } else {
            executing.remove(offsetEnd);
        }
    }
    
    /**
     * Only clears the in-progress mark so `acquire` can hand the range out again; any unfinished
     * part stays in `odometers`.
     */
    public synchronized void release(long endOffset) {
        Set<Long> executing = executing();
        executing.remove(endOffset);
    }

    public int getThreadCount() {
        return threadCount;
    }

    public synchronized Map<Long, Long> sortedOdometers() {
        // Returns a copy, so callers can read the ranges without holding the lock or changing the
        // live map.
        return (Map<Long, Long>) odometers.clone();
    }

    @Override
    public synchronized String toString() {
        StringBuilder sb = new StringBuilder();
        sb.append("odometers:");
        for(Entry<Long, Long> entry : odometers.entrySet()) {
            sb.append("  ").append(entry.getKey()).append("->");
            sb.append(entry.getValue());
        }
        sb.append("\nthreadCount:").append(threadCount);
        return sb.toString();
    }

    /**
     * Needs both collections empty, so a range that was fully finished but is still being released
     * is not counted as done.
     */
    public synchronized boolean isAllFinish() {
        return odometers.size() == 0 && executing().size() == 0;
    }

    public long getTotalLength() {
        return totalLength;
    }    
}
