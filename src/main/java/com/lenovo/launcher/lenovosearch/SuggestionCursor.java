package com.lenovo.launcher.lenovosearch;

/**
 * The suggestions for one query, read a row at a time: moveTo(i), then the row's getters.
 */
public interface SuggestionCursor extends Suggestion {

    /** The query the suggestions answer. */
    String getUserQuery();

    int getCount();

    void moveTo(int pos);

    int getPosition();

    void close();
}
