package com.lenovo.launcher.lenovosearch;

import android.content.Intent;
import android.graphics.drawable.Drawable;

/**
 * A suggestion whose row getters read the row {@link #current()} gives.
 */
public abstract class AbstractSuggestionWrapper implements Suggestion {

    /** The row the getters read. */
    protected abstract Suggestion current();

    @Override
    public String getSuggestionText1() {
        return current().getSuggestionText1();
    }

    @Override
    public String getSuggestionText2() {
        return current().getSuggestionText2();
    }

    @Override
    public Drawable getSuggestionIcon() {
        return current().getSuggestionIcon();
    }

    @Override
    public Intent getSuggestionIntent() {
        return current().getSuggestionIntent();
    }

    @Override
    public boolean isWebSearchSuggestion() {
        return current().isWebSearchSuggestion();
    }

    @Override
    public String getSuggestionSource() {
        return current().getSuggestionSource();
    }
}
