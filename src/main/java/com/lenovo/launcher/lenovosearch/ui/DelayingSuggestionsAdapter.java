package com.lenovo.launcher.lenovosearch.ui;

import android.database.DataSetObserver;
import android.view.View;

import com.lenovo.launcher.lenovosearch.Promoter;
import com.lenovo.launcher.lenovosearch.SuggestionClickListener;
import com.lenovo.launcher.lenovosearch.SuggestionCursor;
import com.lenovo.launcher.lenovosearch.Suggestions;

/**
 * Keeps the rows on screen until the new query's suggestions have something to show (or all
 * corpora have answered), so the list doesn't blink empty between keystrokes. Suggestions for a
 * query that is no longer the view's are dropped.
 */
public class DelayingSuggestionsAdapter<A> implements SuggestionsAdapter<A> {

    private final SearchActivityView mView;
    private final SuggestionsAdapter<A> mDelegate;
    private Suggestions mPending;

    private final DataSetObserver mPendingObserver = new DataSetObserver() {
        @Override
        public void onChanged() {
            onPendingChanged();
        }
    };

    public DelayingSuggestionsAdapter(SearchActivityView view, SuggestionsAdapter<A> delegate) {
        mView = view;
        mDelegate = delegate;
    }

    private boolean shouldShow(Suggestions s) {
        return s.isDone() || s.getResultCount() > 0;
    }

    @Override
    public void setSuggestions(Suggestions suggestions) {
        dropPending();
        if (suggestions == null || shouldShow(suggestions)) {
            mDelegate.setSuggestions(suggestions);
        } else {
            mPending = suggestions;
            mPending.registerDataSetObserver(mPendingObserver);
        }
    }

    private void dropPending() {
        if (mPending != null) {
            mPending.unregisterDataSetObserver(mPendingObserver);
            mPending.release();
            mPending = null;
        }
    }

    private void onPendingChanged() {
        Suggestions pending = mPending;
        if (pending == null) {
            return;
        }
        if (!pending.getQuery().equals(mView.getQuery().trim())) {
            dropPending();
            return;
        }
        if (shouldShow(pending)) {
            pending.unregisterDataSetObserver(mPendingObserver);
            mPending = null;
            mDelegate.setSuggestions(pending);
        }
    }

    @Override
    public A getListAdapter() {
        return mDelegate.getListAdapter();
    }

    @Override
    public void setOnFocusChangeListener(View.OnFocusChangeListener listener) {
        mDelegate.setOnFocusChangeListener(listener);
    }

    @Override
    public void setPromoter(Promoter promoter) {
        mDelegate.setPromoter(promoter);
    }

    @Override
    public void setMaxPromoted(int maxPromoted) {
        mDelegate.setMaxPromoted(maxPromoted);
    }

    @Override
    public void setSuggestionClickListener(SuggestionClickListener listener) {
        mDelegate.setSuggestionClickListener(listener);
    }

    @Override
    public void onSuggestionClicked(long suggestionId) {
        mDelegate.onSuggestionClicked(suggestionId);
    }

    /** The pending suggestions once there are some, else the ones shown. */
    @Override
    public Suggestions getSuggestions() {
        return mPending != null ? mPending : mDelegate.getSuggestions();
    }

    @Override
    public SuggestionCursor getCurrentPromotedSuggestions() {
        return mDelegate.getCurrentPromotedSuggestions();
    }

    @Override
    public boolean isEmpty() {
        return mDelegate.isEmpty();
    }
}
