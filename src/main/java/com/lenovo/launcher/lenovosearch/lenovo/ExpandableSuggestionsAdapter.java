package com.lenovo.launcher.lenovosearch.lenovo;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ExpandableListAdapter;

import com.lenovo.launcher.lenovosearch.Corpus;
import com.lenovo.launcher.lenovosearch.QsbApplication;
import com.lenovo.launcher.lenovosearch.SuggestionCursor;
import com.lenovo.launcher.lenovosearch.ui.AbstractSuggestionsAdapter;
import com.lenovo.launcher.lenovosearch.ui.SuggestionViewFactory;

import java.util.ArrayList;
import java.util.LinkedHashMap;

/**
 * The promoted rows grouped by corpus: a group per corpus in the order its first row was
 * promoted, the rows under it in promoted order. A child's id is its position among the
 * promoted rows, so a click resolves like a click in a flat list.
 */
public class ExpandableSuggestionsAdapter extends AbstractSuggestionsAdapter<ExpandableListAdapter> {

    private final Context mContext;
    private final Adapter mAdapter = new Adapter();
    private final ArrayList<String> mGroups = new ArrayList<String>();
    private final ArrayList<ArrayList<Integer>> mChildren = new ArrayList<ArrayList<Integer>>();

    public ExpandableSuggestionsAdapter(SuggestionViewFactory viewFactory, Context context) {
        super(viewFactory);
        mContext = context;
    }

    @Override
    public ExpandableListAdapter getListAdapter() {
        return mAdapter;
    }

    @Override
    protected void notifyDataSetChanged() {
        mGroups.clear();
        mChildren.clear();
        LinkedHashMap<String, ArrayList<Integer>> groups = new LinkedHashMap<String, ArrayList<Integer>>();
        SuggestionCursor rows = getCurrentPromotedSuggestions();
        for (int i = 0; i < rows.getCount(); i++) {
            rows.moveTo(i);
            String source = rows.getSuggestionSource();
            ArrayList<Integer> children = groups.get(source);
            if (children == null) {
                children = new ArrayList<Integer>();
                groups.put(source, children);
            }
            children.add(i);
        }
        mGroups.addAll(groups.keySet());
        mChildren.addAll(groups.values());
        mAdapter.notifyDataSetChanged();
    }

    private class Adapter extends BaseExpandableListAdapter {
        @Override
        public int getGroupCount() {
            return mGroups.size();
        }

        @Override
        public int getChildrenCount(int groupPosition) {
            return mChildren.get(groupPosition).size();
        }

        @Override
        public Object getGroup(int groupPosition) {
            return mGroups.get(groupPosition);
        }

        @Override
        public Object getChild(int groupPosition, int childPosition) {
            SuggestionCursor rows = getCurrentPromotedSuggestions();
            rows.moveTo((int) getChildId(groupPosition, childPosition));
            return rows.getSuggestionText1();
        }

        @Override
        public long getGroupId(int groupPosition) {
            return groupPosition;
        }

        @Override
        public long getChildId(int groupPosition, int childPosition) {
            return mChildren.get(groupPosition).get(childPosition);
        }

        @Override
        public boolean hasStableIds() {
            return false;
        }

        @Override
        public View getGroupView(int groupPosition, boolean isExpanded, View convertView,
                ViewGroup parent) {
            Corpus corpus = QsbApplication.get(mContext).getCorpora().getCorpus(mGroups.get(groupPosition));
            return getViewFactory().getGroupView(corpus, getChildrenCount(groupPosition),
                    convertView, parent);
        }

        @Override
        public View getChildView(int groupPosition, int childPosition, boolean isLastChild,
                View convertView, ViewGroup parent) {
            SuggestionCursor rows = getCurrentPromotedSuggestions();
            rows.moveTo((int) getChildId(groupPosition, childPosition));
            View v = getViewFactory().getView(rows, convertView, parent);
            v.setOnFocusChangeListener(getOnFocusChangeListener());
            return v;
        }

        @Override
        public boolean isChildSelectable(int groupPosition, int childPosition) {
            return true;
        }
    }
}
