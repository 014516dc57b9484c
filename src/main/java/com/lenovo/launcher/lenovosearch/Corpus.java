package com.lenovo.launcher.lenovosearch;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;

import java.util.Collection;

/**
 * Represents a category of data that can be queried.
 */
public interface Corpus extends SuggestionCursorProvider<CorpusResult> {
    /**
     * Returns the sources for this corpus.
     */
    Collection<Source> getSources();

    /**
     * Returns the corpus icon.  This will be used where there is a single icon used for all
     * sources.
     */
    Drawable getCorpusIcon();

    /**
     * Returns the URI of the corpus icon.
     */
    Uri getCorpusIconUri();

    /**
     * The corpus label, displayed in a title/tab where the results are shown together.
     */
    CharSequence getLabel();

    /**
     * Returns the hint to show in search UIs when this corpus is active.
     */
    CharSequence getHint();

    /**
     * Checks whether any results from this corpus should be included in the list of results for
     * the "All" tab.
     */
    boolean includeInAll();

    /**
     * Returns {@code true} if this is the web corpus.
     */
    boolean isWebCorpus();

    /**
     * Returns {@code true} if this corpus is enabled by default.
     */
    boolean isCorpusDefaultEnabled();

    /**
     * Returns {@code true} if the corpus should not show up in any UIs, even
     * as a settings option.
     */
    boolean isCorpusHidden();

    /**
     * The corpus label, displayed in a shortcut summary in the settings.
     */
    CharSequence getSettingsDescription();

    /**
     * @return {@code true}  if voice search is enabled for this corpus.
     */
    boolean voiceSearchEnabled();

    /**
     * Minimum length (in characters) for queries to this corpus.
     */
    int getQueryThreshold();

    /**
     * Returns true if this corpus supports querying when zero results
     * have already been returned for part of the query string.
     */
    boolean queryAfterZeroResults();

    /**
     * Creates a search intent for this corpus.
     *
     * @param query the query string
     * @param appData the app data to use
     */
    Intent createSearchIntent(String query, Bundle appData);

    /**
     * Creates a voice search intent for this corpus.
     *
     * @param appData the app data to use
     */
    Intent createVoiceSearchIntent(Bundle appData);
}
