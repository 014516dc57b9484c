package com.lenovo.launcher.lenovosearch.util;

/**
 * A value that is either ready now or handed to a consumer once it is.
 */
public interface NowOrLater<C> {

    boolean haveNow();

    /** The value; only when {@link #haveNow()} is true. */
    C getNow();

    /** Passes the value to the consumer, at once if it is ready, else when it is. */
    void getLater(Consumer<? super C> consumer);
}
