package com.lenovo.launcher.lenovosearch;

import android.content.Intent;
import android.graphics.drawable.Drawable;

/**
 * One suggestion row: what the row shows and what a tap on it does.
 */
public interface Suggestion {

    /** The main line. For a web suggestion, the words searched for when it is tapped. */
    String getSuggestionText1();

    /** The second line, or null. */
    String getSuggestionText2();

    /** The row's icon, or null for the source's icon. */
    Drawable getSuggestionIcon();

    /** What a tap starts; null for a web search suggestion (the tap runs a web search). */
    Intent getSuggestionIntent();

    /** True if a tap runs a web search for text1. */
    boolean isWebSearchSuggestion();

    /** Name of the source the row comes from. */
    String getSuggestionSource();
}
