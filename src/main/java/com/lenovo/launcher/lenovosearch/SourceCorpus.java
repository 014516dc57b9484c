package com.lenovo.launcher.lenovosearch;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.speech.RecognizerIntent;

import java.util.Collection;
import java.util.Collections;

/**
 * A corpus made of one source. The web corpus's search intent opens the search URL; the others
 * search their own content only through their rows.
 */
public class SourceCorpus implements Corpus {

    private final Context mContext;
    private final Source mSource;

    public SourceCorpus(Context context, Source source) {
        mContext = context;
        mSource = source;
    }

    @Override
    public String getName() {
        return mSource.getName();
    }

    @Override
    public CorpusResult getSuggestions(String query, int queryLimit) {
        long start = System.currentTimeMillis();
        ListCorpusResult result = new ListCorpusResult(this, query);
        SuggestionCursor rows = mSource.getSuggestions(query, queryLimit);
        if (rows != null) {
            for (int i = 0; i < rows.getCount(); i++) {
                rows.moveTo(i);
                result.addCurrentRow(rows);
            }
            rows.close();
        }
        result.setLatency((int) (System.currentTimeMillis() - start));
        return result;
    }

    @Override
    public Collection<Source> getSources() {
        return Collections.singletonList(mSource);
    }

    @Override
    public Drawable getCorpusIcon() {
        return mSource.getSourceIcon();
    }

    @Override
    public Uri getCorpusIconUri() {
        return null;
    }

    @Override
    public CharSequence getLabel() {
        return mSource.getLabel();
    }

    @Override
    public CharSequence getHint() {
        return mSource.getLabel();
    }

    @Override
    public boolean includeInAll() {
        return true;
    }

    @Override
    public boolean isWebCorpus() {
        return mSource.isWebSuggestionSource();
    }

    @Override
    public boolean isCorpusDefaultEnabled() {
        return true;
    }

    @Override
    public boolean isCorpusHidden() {
        return false;
    }

    @Override
    public CharSequence getSettingsDescription() {
        return mSource.getLabel();
    }

    @Override
    public boolean voiceSearchEnabled() {
        return isWebCorpus();
    }

    @Override
    public int getQueryThreshold() {
        return 1;
    }

    @Override
    public boolean queryAfterZeroResults() {
        // Web words and the store can find more as the query grows; apps and contacts can't.
        return isWebCorpus() || AppStoreSource.NAME.equals(getName());
    }

    @Override
    public Intent createSearchIntent(String query, Bundle appData) {
        if (!isWebCorpus()) {
            return null;
        }
        String uri = QsbApplication.get(mContext).getSearchUri(mContext, query);
        if (uri == null) {
            return null;
        }
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(uri));
        intent.addCategory(Intent.CATEGORY_BROWSABLE);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        if (appData != null) {
            intent.putExtra(android.app.SearchManager.APP_DATA, appData);
        }
        return intent;
    }

    @Override
    public Intent createVoiceSearchIntent(Bundle appData) {
        if (!voiceSearchEnabled()) {
            return null;
        }
        Intent intent = new Intent(RecognizerIntent.ACTION_WEB_SEARCH);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.putExtra(RecognizerIntent.EXTRA_LANGUAGE_MODEL, RecognizerIntent.LANGUAGE_MODEL_WEB_SEARCH);
        if (appData != null) {
            intent.putExtra(android.app.SearchManager.APP_DATA, appData);
        }
        return intent;
    }

    @Override
    public String toString() {
        return "Corpus[" + getName() + "]";
    }
}
