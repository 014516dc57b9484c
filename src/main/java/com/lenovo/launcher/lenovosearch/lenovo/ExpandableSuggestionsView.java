package com.lenovo.launcher.lenovosearch.lenovo;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;

import com.lenovo.launcher.R;
import com.lenovo.launcher.lenovosearch.ui.SuggestionsAdapter;

/**
 * The suggestions of the one-pane screen, grouped by corpus. New suggestions come with every
 * group open; a tap on a row is a click on that suggestion.
 */
public class ExpandableSuggestionsView extends ExpandableListView {

    private SuggestionsAdapter<ExpandableListAdapter> mSuggestionsAdapter;
    private boolean mLimitSuggestionsToViewHeight;

    private final DataSetObserver mExpander = new DataSetObserver() {
        @Override
        public void onChanged() {
            expandAll();
        }
    };

    public ExpandableSuggestionsView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOnChildClickListener(new OnChildClickListener() {
            @Override
            public boolean onChildClick(ExpandableListView parent, View v, int groupPosition,
                    int childPosition, long id) {
                if (mSuggestionsAdapter == null) {
                    return false;
                }
                mSuggestionsAdapter.onSuggestionClicked(
                        mSuggestionsAdapter.getListAdapter().getChildId(groupPosition, childPosition));
                return true;
            }
        });
    }

    public SuggestionsAdapter<ExpandableListAdapter> getSuggestionsAdapter() {
        return mSuggestionsAdapter;
    }

    public void setSuggestionsAdapter(SuggestionsAdapter<ExpandableListAdapter> adapter) {
        if (mSuggestionsAdapter != null) {
            mSuggestionsAdapter.getListAdapter().unregisterDataSetObserver(mExpander);
        }
        mSuggestionsAdapter = adapter;
        if (adapter == null) {
            setAdapter((ExpandableListAdapter) null);
            return;
        }
        setAdapter(adapter.getListAdapter());
        adapter.getListAdapter().registerDataSetObserver(mExpander);
        expandAll();
        if (mLimitSuggestionsToViewHeight) {
            setMaxPromotedByHeight();
        }
    }

    public void setLimitSuggestionsToViewHeight(boolean limit) {
        mLimitSuggestionsToViewHeight = limit;
        if (limit) {
            setMaxPromotedByHeight();
        }
    }

    public void collapseAll() {
        ExpandableListAdapter a = getExpandableListAdapter();
        int groups = a == null ? 0 : a.getGroupCount();
        for (int i = 0; i < groups; i++) {
            collapseGroup(i);
        }
    }

    private void expandAll() {
        ExpandableListAdapter a = getExpandableListAdapter();
        int groups = a == null ? 0 : a.getGroupCount();
        for (int i = 0; i < groups; i++) {
            expandGroup(i);
        }
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        if (mLimitSuggestionsToViewHeight) {
            setMaxPromotedByHeight();
        }
    }

    /** As many rows as fit, counting a header for each of a few corpora. */
    private void setMaxPromotedByHeight() {
        if (mSuggestionsAdapter == null || getHeight() <= 0) {
            return;
        }
        int rowHeight = getResources().getDimensionPixelSize(R.dimen.search_suggestion_row_height);
        int rows = getHeight() / Math.max(1, rowHeight) - 2;
        mSuggestionsAdapter.setMaxPromoted(Math.max(4, rows));
    }
}
