package com.lenovo.launcher.lenovosearch;

import java.util.ArrayList;

/**
 * A suggestion cursor over rows held in a list.
 */
public class ListSuggestionCursor extends AbstractSuggestionCursorWrapper {

    private final ArrayList<Suggestion> mRows = new ArrayList<Suggestion>();
    private int mPos = 0;

    public ListSuggestionCursor(String userQuery) {
        super(userQuery);
    }

    public void add(Suggestion row) {
        mRows.add(row);
    }

    /** Adds the row the cursor stands on now. */
    public void addCurrentRow(SuggestionCursor cursor) {
        mRows.add(new SuggestionData(cursor.getSuggestionSource(), cursor.getSuggestionText1(),
                cursor.getSuggestionText2(), cursor.getSuggestionIcon(),
                cursor.getSuggestionIntent(), cursor.isWebSearchSuggestion()));
    }

    public void clear() {
        mRows.clear();
        mPos = 0;
    }

    @Override
    protected Suggestion current() {
        return mRows.get(mPos);
    }

    @Override
    public int getCount() {
        return mRows.size();
    }

    @Override
    public void moveTo(int pos) {
        if (pos < 0 || pos >= mRows.size()) {
            throw new IndexOutOfBoundsException(pos + ", count=" + mRows.size());
        }
        mPos = pos;
    }

    @Override
    public int getPosition() {
        return mPos;
    }

    @Override
    public void close() {
        mRows.clear();
    }

    @Override
    public String toString() {
        return getUserQuery() + mRows;
    }
}
