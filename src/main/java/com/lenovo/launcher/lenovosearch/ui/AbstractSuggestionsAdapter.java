package com.lenovo.launcher.lenovosearch.ui;

import android.database.DataSetObserver;
import android.view.View;

import com.lenovo.launcher.lenovosearch.BlendingPromoter;
import com.lenovo.launcher.lenovosearch.ListSuggestionCursor;
import com.lenovo.launcher.lenovosearch.Promoter;
import com.lenovo.launcher.lenovosearch.SuggestionClickListener;
import com.lenovo.launcher.lenovosearch.SuggestionCursor;
import com.lenovo.launcher.lenovosearch.Suggestions;

/**
 * Holds the suggestions, the promoter and the promoted rows; a subclass shows the rows.
 */
public abstract class AbstractSuggestionsAdapter<A> implements SuggestionsAdapter<A> {

    /** Rows shown when no limit was set. */
    public static final int DEFAULT_MAX_PROMOTED = 20;

    private final SuggestionViewFactory mViewFactory;
    private Suggestions mSuggestions;
    private Promoter mPromoter = new BlendingPromoter();
    private int mMaxPromoted = DEFAULT_MAX_PROMOTED;
    private ListSuggestionCursor mPromoted = new ListSuggestionCursor("");
    private SuggestionClickListener mClickListener;
    private View.OnFocusChangeListener mFocusListener;

    private final DataSetObserver mObserver = new DataSetObserver() {
        @Override
        public void onChanged() {
            onSuggestionsChanged();
        }
    };

    protected AbstractSuggestionsAdapter(SuggestionViewFactory viewFactory) {
        mViewFactory = viewFactory;
    }

    protected SuggestionViewFactory getViewFactory() {
        return mViewFactory;
    }

    protected View.OnFocusChangeListener getOnFocusChangeListener() {
        return mFocusListener;
    }

    @Override
    public void setOnFocusChangeListener(View.OnFocusChangeListener listener) {
        mFocusListener = listener;
    }

    @Override
    public void setPromoter(Promoter promoter) {
        mPromoter = promoter == null ? new BlendingPromoter() : promoter;
        onSuggestionsChanged();
    }

    @Override
    public void setMaxPromoted(int maxPromoted) {
        mMaxPromoted = maxPromoted;
        onSuggestionsChanged();
    }

    @Override
    public void setSuggestionClickListener(SuggestionClickListener listener) {
        mClickListener = listener;
    }

    protected SuggestionClickListener getSuggestionClickListener() {
        return mClickListener;
    }

    @Override
    public void onSuggestionClicked(long suggestionId) {
        if (mClickListener != null) {
            mClickListener.onSuggestionClicked(this, suggestionId);
        }
    }

    @Override
    public Suggestions getSuggestions() {
        return mSuggestions;
    }

    @Override
    public SuggestionCursor getCurrentPromotedSuggestions() {
        return mPromoted;
    }

    @Override
    public void setSuggestions(Suggestions suggestions) {
        if (suggestions == mSuggestions) {
            return;
        }
        if (mSuggestions != null) {
            mSuggestions.unregisterDataSetObserver(mObserver);
            mSuggestions.release();
        }
        mSuggestions = suggestions;
        if (mSuggestions != null) {
            mSuggestions.registerDataSetObserver(mObserver);
        }
        onSuggestionsChanged();
    }

    @Override
    public boolean isEmpty() {
        return mPromoted.getCount() == 0;
    }

    /** Picks the rows again and shows them. */
    protected void onSuggestionsChanged() {
        ListSuggestionCursor promoted = new ListSuggestionCursor(
                mSuggestions == null ? "" : mSuggestions.getQuery());
        if (mSuggestions != null && !mSuggestions.isClosed()) {
            mPromoter.pickPromoted(mSuggestions, mMaxPromoted, promoted);
        }
        mPromoted = promoted;
        notifyDataSetChanged();
    }

    /** The promoted rows changed. */
    protected abstract void notifyDataSetChanged();
}
