package com.lenovo.launcher.lenovosearch;

import com.lenovo.launcher.lenovosearch.util.Consumer;

import java.util.List;

/**
 * Ranks corpora.
 */
public interface CorpusRanker {

    /**
     * Returns a list of the best corpora to use when using the "All" tab and searching all corpora.
     */
    void getCorporaInAll(Consumer<List<Corpus>> consumer);
}
