/*
 * Adds a fixed user query to the suggestion wrapper: the string passed to the constructor is
 * stored once and returned unchanged by getUserQuery.
 */
package com.lenovo.launcher.lenovosearch;

/**
 * Abstract suggestion decorator, adds a user query.
 */
public abstract class AbstractSuggestionCursorWrapper extends AbstractSuggestionWrapper
        implements SuggestionCursor {
    private final String mUserQuery;
    
    public AbstractSuggestionCursorWrapper(String userQuery) {
        mUserQuery = userQuery;
    }

    @Override
    public String getUserQuery() {
        return mUserQuery;
    }
}
