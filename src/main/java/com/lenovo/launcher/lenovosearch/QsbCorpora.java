package com.lenovo.launcher.lenovosearch;

import android.database.DataSetObservable;
import android.database.DataSetObserver;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;

/**
 * The corpora of quick search, made by the factory from the current sources.
 */
public class QsbCorpora implements Corpora {

    private final Sources mSources;
    private final CorpusFactory mFactory;
    private final DataSetObservable mObservable = new DataSetObservable();
    private final LinkedHashMap<String, Corpus> mCorpora = new LinkedHashMap<String, Corpus>();
    private Corpus mWebCorpus;

    public QsbCorpora(Sources sources, CorpusFactory factory) {
        mSources = sources;
        mFactory = factory;
        update();
    }

    @Override
    public void update() {
        mSources.update();
        synchronized (this) {
            mCorpora.clear();
            mWebCorpus = null;
            for (Corpus corpus : mFactory.createCorpora(mSources)) {
                mCorpora.put(corpus.getName(), corpus);
                if (mWebCorpus == null && corpus.isWebCorpus()) {
                    mWebCorpus = corpus;
                }
            }
        }
        mObservable.notifyChanged();
    }

    @Override
    public synchronized Corpus getCorpus(String name) {
        return name == null ? null : mCorpora.get(name);
    }

    @Override
    public synchronized Corpus getWebCorpus() {
        return mWebCorpus;
    }

    @Override
    public synchronized Collection<Corpus> getAllCorpora() {
        return Collections.unmodifiableCollection(new ArrayList<Corpus>(mCorpora.values()));
    }

    @Override
    public synchronized List<Corpus> getCorporaInAll() {
        ArrayList<Corpus> all = new ArrayList<Corpus>();
        for (Corpus c : mCorpora.values()) {
            if (c.includeInAll() && c.isCorpusDefaultEnabled()) {
                all.add(c);
            }
        }
        return all;
    }

    @Override
    public synchronized List<Corpus> getEnabledCorpora() {
        ArrayList<Corpus> enabled = new ArrayList<Corpus>();
        for (Corpus c : mCorpora.values()) {
            if (c.isCorpusDefaultEnabled() && !c.isCorpusHidden()) {
                enabled.add(c);
            }
        }
        return enabled;
    }

    @Override
    public synchronized Corpus getCorpusForSource(Source source) {
        for (Corpus c : mCorpora.values()) {
            if (c.getSources().contains(source)) {
                return c;
            }
        }
        return null;
    }

    @Override
    public void registerDataSetObserver(DataSetObserver observer) {
        mObservable.registerObserver(observer);
    }

    @Override
    public void unregisterDataSetObserver(DataSetObserver observer) {
        mObservable.unregisterObserver(observer);
    }

    @Override
    public Source getSource(String sourceName) {
        return mSources.getSource(sourceName);
    }
}
