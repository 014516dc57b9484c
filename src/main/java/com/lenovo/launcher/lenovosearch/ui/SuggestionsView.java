package com.lenovo.launcher.lenovosearch.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ListAdapter;

/**
 * The suggestion list of the two-pane screen (and its result list).
 */
public class SuggestionsView extends SuggestionsListView<ListAdapter> {

    public SuggestionsView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
