package com.lenovo.launcher.lenovosearch.util;

/**
 * Takes a value that becomes available later (a ranked corpus list, a loaded icon).
 */
public interface Consumer<A> {
    /**
     * @return true if the value was used, false if the consumer no longer wants it.
     */
    boolean consume(A value);
}
