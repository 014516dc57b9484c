/*
 * Tracks the finished bytes of a transfer as {offset, length} segments, kept sorted and merged
 * after each addition so progress is a plain sum with no double counting. The odometer
 * constructors rebuild finished segments from a saved transfer, counting each gap before a
 * recorded entry as finished. finish and progress are synchronized so tasks on several threads can
 * report.
 */
package com.lenovo.leos.cloud.lcp.file.pilot2.mthread;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class ProgressCounter {

    private final long totalLength;

    private final SortComparator comparator = new SortComparator();

    private List<long[]> finishSegments = new ArrayList<long[]>();

    public ProgressCounter(long totalLength) {
        this.totalLength = totalLength;
    }

    public ProgressCounter(ReadOdometer readOdo) {
        this.totalLength = readOdo.getTotalLength();
        // Here each value is an end position. Example: {100→200, 300→400} gives segments [0,100]
        // and [200,100], so progress is 200.
        Map<Long, Long> readMap = readOdo.sortedOdometers();
        long accumulate = 0;
        for (Map.Entry<Long, Long> entry : readMap.entrySet()) {
            long key = entry.getKey();
            long value = entry.getValue();
            if (accumulate >= key) {
                accumulate = value;
            } else {
                long finishLength = key - accumulate;
                finishSegments.add(new long[] { accumulate, finishLength });
                accumulate = value;
            }
        }
        Collections.sort(finishSegments, new SortComparator());
        tryMergeSegments();
    }

    public ProgressCounter(WriteOdometer writeOdo) {
        this.totalLength = writeOdo.getTotalLength();
        Map<Long, Long> readMap = writeOdo.sortedOdometers();
        long accumulate = 0;
        for (Map.Entry<Long, Long> entry : readMap.entrySet()) {
            long key = entry.getKey();
            long value = entry.getValue();

            if (accumulate >= key) {
                // Here the value is a length, so an entry ends at key + value: {100→50} after
                // position 0 adds [0,100] and moves the position to 150.
                accumulate = key + value;
            } else {
                long finishLength = key - accumulate;
                finishSegments.add(new long[] { accumulate, finishLength });
                accumulate = key + value;
            }
        }
        // Bytes covered by the most recent write past the last entry also count as finished.
        long cached = writeOdo.getRecentOffset() + writeOdo.getRecentLength();
        if (accumulate < cached) {
            finishSegments.add(new long[] { accumulate, (cached - accumulate) });
        }
        Collections.sort(finishSegments, new SortComparator());
        tryMergeSegments();
    }

    public synchronized void finish(long offset, long length) {
        if (length > 0) {
            finishSegments.add(new long[] { offset, length });
            Collections.sort(finishSegments, comparator);
            tryMergeSegments();
        }
    }

    private void tryMergeSegments() {
        // Expects the list sorted by offset. A segment inside the previous one is dropped. One
        // that overlaps or touches it extends the previous segment in place: [0,100] and [50,100]
        // become [0,150]; [0,100] and [100,20] become [0,120].
        if (finishSegments.size() > 1) {
            long[] pre = null;
            Iterator<long[]> itr = finishSegments.iterator();
            while (itr.hasNext()) {
                long[] current = itr.next();
                if (pre != null) {
                    long preEnd = pre[0] + pre[1];
                    long currentEnd = current[0] + current[1];
                    if (preEnd >= currentEnd) {
                        itr.remove();
                        continue;
                    } else if (preEnd >= current[0]) {
                        pre[1] = currentEnd - pre[0];
                        itr.remove();
                        continue;
                    }
                }
                pre = current;
            }
        }
    }

    public synchronized long progress() {
        long accumulate = 0;
        for (long[] segment : finishSegments) {
            accumulate += segment[1];
        }
        return accumulate;
    }

    public long getTotalLength() {
        return totalLength;
    }

    public boolean isFinish() {
        // True only when the merged finished length exactly equals the total.
        return progress() == totalLength;
    }

    private final class SortComparator implements Comparator<long[]> {
        @Override
        public int compare(long[] o1, long[] o2) {
            return Long.compare(o1[0], o2[0]);
        }
    }
}
