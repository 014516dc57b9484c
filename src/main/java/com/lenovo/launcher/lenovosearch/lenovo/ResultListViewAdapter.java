package com.lenovo.launcher.lenovosearch.lenovo;

import android.content.Context;
import android.database.DataSetObserver;

import com.lenovo.launcher.lenovosearch.ListSuggestionCursor;
import com.lenovo.launcher.lenovosearch.SuggestionClickListener;
import com.lenovo.launcher.lenovosearch.SuggestionCursor;
import com.lenovo.launcher.lenovosearch.ui.SuggestionViewFactory;
import com.lenovo.launcher.lenovosearch.ui.SuggestionsAdapter;
import com.lenovo.launcher.lenovosearch.ui.SuggestionsListAdapter;

/**
 * Taps in the suggestion list it follows go to this adapter's click listener too.
 *
 * The result pane of the two-pane screen: the rows of the suggestion list that open something
 * (apps, contacts, store entries), not the web words; or rows set directly.
 */
public class ResultListViewAdapter extends SuggestionsListAdapter {

    private SuggestionsListAdapter mSuggestionsAdapter;
    private SuggestionCursor mCursor;
    private ListSuggestionCursor mResults = new ListSuggestionCursor("");

    private final DataSetObserver mObserver = new DataSetObserver() {
        @Override
        public void onChanged() {
            refresh();
        }
    };

    public ResultListViewAdapter(SuggestionViewFactory viewFactory, Context context) {
        super(viewFactory, context);
    }

    /** Follows the rows of this suggestion list. */
    public void setSuggesstionsAdapter(SuggestionsListAdapter adapter) {
        if (mSuggestionsAdapter != null) {
            mSuggestionsAdapter.getListAdapter().unregisterDataSetObserver(mObserver);
        }
        mSuggestionsAdapter = adapter;
        if (adapter != null) {
            adapter.getListAdapter().registerDataSetObserver(mObserver);
            // A tap in the suggestion list opens that row like a tap here does.
            adapter.setSuggestionClickListener(new SuggestionClickListener() {
                @Override
                public void onSuggestionClicked(SuggestionsAdapter<?> list, long suggestionId) {
                    SuggestionClickListener listener = getSuggestionClickListener();
                    if (listener != null) {
                        listener.onSuggestionClicked(list, suggestionId);
                    }
                }
            });
        }
        refresh();
    }

    /** Shows these rows instead (null: follow the suggestion list again). */
    public void setSuggestinCursor(SuggestionCursor cursor) {
        mCursor = cursor;
        refresh();
    }

    private void refresh() {
        ListSuggestionCursor results;
        if (mCursor != null) {
            results = new ListSuggestionCursor(mCursor.getUserQuery());
            for (int i = 0; i < mCursor.getCount(); i++) {
                mCursor.moveTo(i);
                results.addCurrentRow(mCursor);
            }
        } else if (mSuggestionsAdapter != null) {
            SuggestionCursor rows = mSuggestionsAdapter.getCurrentPromotedSuggestions();
            results = new ListSuggestionCursor(rows.getUserQuery());
            for (int i = 0; i < rows.getCount(); i++) {
                rows.moveTo(i);
                if (!rows.isWebSearchSuggestion()) {
                    results.addCurrentRow(rows);
                }
            }
        } else {
            results = new ListSuggestionCursor("");
        }
        mResults = results;
        notifyDataSetChanged();
    }

    @Override
    protected SuggestionCursor getShownSuggestions() {
        return mResults;
    }

    @Override
    public SuggestionCursor getCurrentPromotedSuggestions() {
        return mResults == null ? super.getCurrentPromotedSuggestions() : mResults;
    }

    @Override
    public boolean isEmpty() {
        return mResults.getCount() == 0;
    }
}
