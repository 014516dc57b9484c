package com.lenovo.launcher.lenovosearch.ui;

import android.view.View;

import com.lenovo.launcher.lenovosearch.Promoter;
import com.lenovo.launcher.lenovosearch.SuggestionClickListener;
import com.lenovo.launcher.lenovosearch.SuggestionCursor;
import com.lenovo.launcher.lenovosearch.Suggestions;

/**
 * Shows the rows a promoter picks from a Suggestions in a list of type A.
 */
public interface SuggestionsAdapter<A> {

    /** The adapter the list view uses. */
    A getListAdapter();

    /** Set on each row view. */
    void setOnFocusChangeListener(View.OnFocusChangeListener listener);

    void setPromoter(Promoter promoter);

    void setMaxPromoted(int maxPromoted);

    void setSuggestionClickListener(SuggestionClickListener listener);

    /** The row with this id (its position among the promoted rows) was chosen. */
    void onSuggestionClicked(long suggestionId);

    Suggestions getSuggestions();

    /** The rows shown now. */
    SuggestionCursor getCurrentPromotedSuggestions();

    /** Shows these suggestions (null: none); the adapter releases the ones it had. */
    void setSuggestions(Suggestions suggestions);

    boolean isEmpty();
}
