package com.lenovo.launcher.lenovosearch.lenovo;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.lenovo.launcher.R;
import com.lenovo.launcher.lenovosearch.ui.SearchActivityView;

import java.util.List;

/**
 * The past queries of the history popup. A row's arrow puts its words in the field to edit
 * them further (the row itself is handled by the list's click listener).
 */
public class EditRecordAdapter extends BaseAdapter {

    private final Context mContext;
    private final List<String> mRecords;
    private final SearchActivityView mSearchView;

    public EditRecordAdapter(Context context, List<String> records, SearchActivityView searchView) {
        mContext = context;
        mRecords = records;
        mSearchView = searchView;
    }

    @Override
    public int getCount() {
        return mRecords.size();
    }

    @Override
    public String getItem(int position) {
        return mRecords.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View v = convertView != null ? convertView
                : LayoutInflater.from(mContext).inflate(R.layout.edit_record_item, parent, false);
        final String word = getItem(position);
        ((TextView) v.findViewById(R.id.edit_record_text)).setText(word);
        v.findViewById(R.id.edit_record_fill).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mSearchView.dismissEditRecordPopupWindow();
                mSearchView.setQuery(word, false);
                mSearchView.focusQueryTextView();
            }
        });
        return v;
    }
}
