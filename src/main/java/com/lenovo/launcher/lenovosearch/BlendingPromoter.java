package com.lenovo.launcher.lenovosearch;

import java.util.HashSet;
import java.util.List;
import java.util.Locale;

/**
 * Merges the corpora: rows are taken a round at a time, one row from each corpus in the order
 * the corpora were asked, until maxPromoted rows are taken or all are used. A web search row
 * whose words were already taken (any case) is skipped.
 */
public class BlendingPromoter implements Promoter {

    @Override
    public void pickPromoted(Suggestions suggestions, int maxPromoted, ListSuggestionCursor promoted) {
        promoted.clear();
        if (suggestions == null) {
            return;
        }
        List<CorpusResult> results = suggestions.getCorpusResults();
        int[] next = new int[results.size()];
        HashSet<String> webWords = new HashSet<String>();
        boolean more = true;
        while (more && promoted.getCount() < maxPromoted) {
            more = false;
            for (int i = 0; i < results.size() && promoted.getCount() < maxPromoted; i++) {
                CorpusResult r = results.get(i);
                while (next[i] < r.getCount()) {
                    r.moveTo(next[i]++);
                    if (r.isWebSearchSuggestion()) {
                        String key = String.valueOf(r.getSuggestionText1()).toLowerCase(Locale.ROOT);
                        if (!webWords.add(key)) {
                            continue;
                        }
                    }
                    promoted.addCurrentRow(r);
                    break;
                }
                if (next[i] < r.getCount()) {
                    more = true;
                }
            }
        }
    }
}
