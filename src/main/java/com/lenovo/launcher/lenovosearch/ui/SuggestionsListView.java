package com.lenovo.launcher.lenovosearch.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.lenovo.launcher.R;

/**
 * A list of suggestion rows. When limited to its height, it asks its adapter for only as many
 * rows as fit.
 */
public class SuggestionsListView<A extends ListAdapter> extends ListView {

    private SuggestionsAdapter<A> mSuggestionsAdapter;
    private boolean mLimitSuggestionsToViewHeight;
    /** True once SetOnItemClickListener chose the adapter that taps go to. */
    private boolean mOwnClickTarget;

    public SuggestionsListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public SuggestionsListView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public SuggestionsAdapter<A> getSuggestionsAdapter() {
        return mSuggestionsAdapter;
    }

    /**
     * Shows the adapter's rows; a tap on a row is a click on it in this adapter, unless
     * SetOnItemClickListener named another one.
     */
    public void setSuggestionsAdapter(SuggestionsAdapter<A> adapter) {
        mSuggestionsAdapter = adapter;
        setAdapter(adapter == null ? null : adapter.getListAdapter());
        if (!mOwnClickTarget) {
            setOnItemClickListener(adapter == null ? null : new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    if (mSuggestionsAdapter != null) {
                        mSuggestionsAdapter.onSuggestionClicked(id);
                    }
                }
            });
        }
        if (adapter != null && mLimitSuggestionsToViewHeight) {
            setMaxPromotedByHeight();
        }
    }

    public void setLimitSuggestionsToViewHeight(boolean limit) {
        mLimitSuggestionsToViewHeight = limit;
        if (limit) {
            setMaxPromotedByHeight();
        }
    }

    /** A tap on a row goes to the adapter as a click on that row. */
    public void SetOnItemClickListener(final SuggestionsListAdapter adapter) {
        mOwnClickTarget = true;
        setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                adapter.onSuggestionClicked(id);
            }
        });
    }

    /** The list takes focus (and keys) at once. */
    public void setRequstFocus() {
        setFocusable(true);
        setFocusableInTouchMode(true);
        requestFocus();
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        if (mLimitSuggestionsToViewHeight) {
            setMaxPromotedByHeight();
        }
    }

    private void setMaxPromotedByHeight() {
        if (mSuggestionsAdapter == null || getHeight() <= 0) {
            return;
        }
        int rowHeight = getResources().getDimensionPixelSize(R.dimen.search_suggestion_row_height);
        int rows = Math.max(1, getHeight() / Math.max(1, rowHeight + getDividerHeight()));
        mSuggestionsAdapter.setMaxPromoted(rows);
    }
}
