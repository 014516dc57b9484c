package com.lenovo.launcher.lenovosearch;

import android.content.Intent;
import android.graphics.drawable.Drawable;

/**
 * A suggestion row held in memory.
 */
public class SuggestionData implements Suggestion {

    private final String mSource;
    private final String mText1;
    private final String mText2;
    private final Drawable mIcon;
    private final Intent mIntent;
    private final boolean mWebSearch;

    public SuggestionData(String source, String text1, String text2, Drawable icon, Intent intent,
            boolean webSearch) {
        mSource = source;
        mText1 = text1;
        mText2 = text2;
        mIcon = icon;
        mIntent = intent;
        mWebSearch = webSearch;
    }

    /** A row that runs a web search for the words. */
    public static SuggestionData webSearch(String source, String words) {
        return new SuggestionData(source, words, null, null, null, true);
    }

    @Override
    public String getSuggestionText1() {
        return mText1;
    }

    @Override
    public String getSuggestionText2() {
        return mText2;
    }

    @Override
    public Drawable getSuggestionIcon() {
        return mIcon;
    }

    @Override
    public Intent getSuggestionIntent() {
        return mIntent;
    }

    @Override
    public boolean isWebSearchSuggestion() {
        return mWebSearch;
    }

    @Override
    public String getSuggestionSource() {
        return mSource;
    }

    @Override
    public String toString() {
        return mSource + ":" + mText1;
    }
}
