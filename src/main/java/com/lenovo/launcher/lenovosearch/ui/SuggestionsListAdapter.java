package com.lenovo.launcher.lenovosearch.ui;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListAdapter;

import com.lenovo.launcher.lenovosearch.SuggestionCursor;

/**
 * The promoted rows in a plain list; a row's id is its position.
 */
public class SuggestionsListAdapter extends AbstractSuggestionsAdapter<ListAdapter> {

    private final Adapter mAdapter = new Adapter();

    public SuggestionsListAdapter(SuggestionViewFactory viewFactory, Context context) {
        super(viewFactory);
    }

    @Override
    public ListAdapter getListAdapter() {
        return mAdapter;
    }

    @Override
    protected void notifyDataSetChanged() {
        mAdapter.notifyDataSetChanged();
    }

    /** The rows this list shows; the result list shows another choice of rows. */
    protected SuggestionCursor getShownSuggestions() {
        return getCurrentPromotedSuggestions();
    }

    private class Adapter extends BaseAdapter {
        @Override
        public int getCount() {
            SuggestionCursor rows = getShownSuggestions();
            return rows == null ? 0 : rows.getCount();
        }

        @Override
        public Object getItem(int position) {
            SuggestionCursor rows = getShownSuggestions();
            rows.moveTo(position);
            return rows.getSuggestionText1();
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            SuggestionCursor rows = getShownSuggestions();
            rows.moveTo(position);
            View v = getViewFactory().getView(rows, convertView, parent);
            v.setOnFocusChangeListener(getOnFocusChangeListener());
            return v;
        }
    }
}
