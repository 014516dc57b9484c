package com.lenovo.launcher.lenovosearch;

import android.database.DataSetObservable;
import android.database.DataSetObserver;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * The answers to one query: one result per expected corpus, filled in as the corpora answer
 * (on the main thread). Holders count themselves with acquire/release; when the last one lets
 * go, the results are closed and later answers are dropped.
 */
public class Suggestions {

    private final String mQuery;
    private final List<Corpus> mExpectedCorpora;
    private final HashMap<Corpus, CorpusResult> mResults = new HashMap<Corpus, CorpusResult>();
    private final DataSetObservable mObservable = new DataSetObservable();
    private int mRefCount = 0;
    private boolean mClosed = false;

    public Suggestions(String query, List<Corpus> expectedCorpora) {
        mQuery = query;
        mExpectedCorpora = new ArrayList<Corpus>(expectedCorpora);
    }

    public String getQuery() {
        return mQuery;
    }

    public List<Corpus> getExpectedCorpora() {
        return mExpectedCorpora;
    }

    public boolean expectsCorpus(Corpus corpus) {
        return mExpectedCorpora.contains(corpus);
    }

    public void acquire() {
        mRefCount++;
    }

    public void release() {
        mRefCount--;
        if (mRefCount <= 0) {
            close();
        }
    }

    public boolean isClosed() {
        return mClosed;
    }

    private void close() {
        if (mClosed) {
            return;
        }
        mClosed = true;
        for (CorpusResult r : mResults.values()) {
            r.close();
        }
        mResults.clear();
        mObservable.unregisterAll();
    }

    /** Takes a corpus's answer; an answer for a corpus not asked, or after close, is dropped. */
    public void addCorpusResult(CorpusResult result) {
        if (mClosed || result == null || !expectsCorpus(result.getCorpus())) {
            if (result != null) {
                result.close();
            }
            return;
        }
        CorpusResult old = mResults.put(result.getCorpus(), result);
        if (old != null && old != result) {
            old.close();
        }
        mObservable.notifyChanged();
    }

    /** The answers so far, in the order of the expected corpora. */
    public List<CorpusResult> getCorpusResults() {
        ArrayList<CorpusResult> list = new ArrayList<CorpusResult>();
        for (Corpus c : mExpectedCorpora) {
            CorpusResult r = mResults.get(c);
            if (r != null) {
                list.add(r);
            }
        }
        return list;
    }

    /** The web corpus's answer, or null (not asked or not yet in). */
    public CorpusResult getWebResult() {
        for (Corpus c : mExpectedCorpora) {
            if (c.isWebCorpus()) {
                return mResults.get(c);
            }
        }
        return null;
    }

    /** True once every expected corpus has answered. */
    public boolean isDone() {
        return mResults.size() >= mExpectedCorpora.size();
    }

    /** The number of rows answered so far. */
    public int getResultCount() {
        int n = 0;
        for (CorpusResult r : mResults.values()) {
            n += r.getCount();
        }
        return n;
    }

    public void registerDataSetObserver(DataSetObserver observer) {
        if (!mClosed) {
            mObservable.registerObserver(observer);
        }
    }

    public void unregisterDataSetObserver(DataSetObserver observer) {
        try {
            mObservable.unregisterObserver(observer);
        } catch (IllegalStateException e) {
            // was not registered
        }
    }

    @Override
    public String toString() {
        return "Suggestions[" + mQuery + "]" + getCorpusResults();
    }
}
