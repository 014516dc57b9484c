package com.lenovo.launcher.lenovosearch;

/**
 * The rows one corpus found for a query.
 */
public class ListCorpusResult extends ListSuggestionCursor implements CorpusResult {

    private final Corpus mCorpus;
    private int mLatency;

    public ListCorpusResult(Corpus corpus, String userQuery) {
        super(userQuery);
        mCorpus = corpus;
    }

    @Override
    public Corpus getCorpus() {
        return mCorpus;
    }

    @Override
    public int getLatency() {
        return mLatency;
    }

    public void setLatency(int latency) {
        mLatency = latency;
    }
}
