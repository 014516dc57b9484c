package com.lenovo.launcher.lenovosearch;

import com.lenovo.launcher.lenovosearch.ui.SuggestionsAdapter;

/**
 * Told when a suggestion row is tapped (or chosen with a key or an input method completion).
 */
public interface SuggestionClickListener {

    /**
     * @param adapter the adapter showing the row
     * @param suggestionId the row's position in adapter.getCurrentPromotedSuggestions()
     */
    void onSuggestionClicked(SuggestionsAdapter<?> adapter, long suggestionId);
}
