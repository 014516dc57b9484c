package com.lenovo.launcher.lenovosearch;

/**
 * Something that answers a query with suggestions (a source, a corpus).
 */
public interface SuggestionCursorProvider<C extends SuggestionCursor> {

    /** Unique name, used in preferences and to find it again. */
    String getName();

    /**
     * Finds at most queryLimit suggestions for the query. Runs on a worker thread and may block
     * on the network.
     */
    C getSuggestions(String query, int queryLimit);
}
