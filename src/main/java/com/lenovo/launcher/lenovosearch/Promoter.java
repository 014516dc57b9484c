package com.lenovo.launcher.lenovosearch;

/**
 * Picks the rows shown, and their order, from the corpora's answers.
 */
public interface Promoter {

    /**
     * Fills promoted (cleared first) with at most maxPromoted rows of suggestions.
     */
    void pickPromoted(Suggestions suggestions, int maxPromoted, ListSuggestionCursor promoted);
}
