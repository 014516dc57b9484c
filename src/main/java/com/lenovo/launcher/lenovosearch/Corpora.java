package com.lenovo.launcher.lenovosearch;

import android.database.DataSetObserver;

import java.util.Collection;
import java.util.List;

/**
 * The collection of the available corpora.
 */
public interface Corpora {
    /**
     * Checks the sources and updates the corpora if necessary.
     */
    public void update();

    /**
     * Gets a corpus by name.
     */
    public Corpus getCorpus(String name);

    /**
     * Gets the corpus that includes web results.
     */
    public Corpus getWebCorpus();

    /**
     * Gets all corpora.
     */
    public Collection<Corpus> getAllCorpora();

    /**
     * Gets the list of corpora to use when using the "All" tab and searching all corpora.
     */
    public List<Corpus> getCorporaInAll();

    /**
     * Gets the list of enabled corpora.
     */
    public List<Corpus> getEnabledCorpora();

    /**
     * Gets the corpus that contains the given source.
     */
    public Corpus getCorpusForSource(Source source);

    /**
     * Registers an observer of corpora. Actions that could cause changes to the returned result
     * sets are broadcast via this observer.
     *
     * @param observer The observer that should be notified of CorpusProvider-wide events.
     */
    public void registerDataSetObserver(DataSetObserver observer);

    /**
     * Unregisters an observer of corpora.
     *
     * @param observer The observer to be unregistered, must have {@link #registerDataSetObserver}
     *     previously called on it.
     */
    public void unregisterDataSetObserver(DataSetObserver observer);
    
    /**
     * Gets a source by name.
     */
    public Source getSource(String sourceName);
}
