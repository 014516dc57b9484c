package com.lenovo.launcher.lenovosearch;

/**
 * Shows only the rows of one corpus, in its order.
 */
public class SingleCorpusPromoter implements Promoter {

    private final Corpus mCorpus;

    public SingleCorpusPromoter(Corpus corpus) {
        mCorpus = corpus;
    }

    @Override
    public void pickPromoted(Suggestions suggestions, int maxPromoted, ListSuggestionCursor promoted) {
        promoted.clear();
        if (suggestions == null) {
            return;
        }
        for (CorpusResult r : suggestions.getCorpusResults()) {
            if (r.getCorpus() != mCorpus) {
                continue;
            }
            for (int i = 0; i < r.getCount() && promoted.getCount() < maxPromoted; i++) {
                r.moveTo(i);
                promoted.addCurrentRow(r);
            }
        }
    }
}
