package com.lenovo.launcher.lenovosearch;

/**
 * The result of a corpus query.
 */
public interface CorpusResult extends SuggestionCursor {
    /**
     * Returns the corpus that this result cursor's suggestions come from.
     */
    Corpus getCorpus();

    /**
     * Returns the user query that produced this result.
     */
    @Override
    String getUserQuery();

    /**
     * Returns the query's latency in ms.
     */
    int getLatency();
}
