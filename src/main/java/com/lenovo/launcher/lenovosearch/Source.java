package com.lenovo.launcher.lenovosearch;

import android.graphics.drawable.Drawable;

/**
 * One provider of suggestions: installed apps, web words, contacts, the app store.
 */
public interface Source extends SuggestionCursorProvider<SuggestionCursor> {

    CharSequence getLabel();

    /** The icon of the rows that bring none of their own. */
    Drawable getSourceIcon();

    /** True for the source of web search words. */
    boolean isWebSuggestionSource();
}
