package com.lenovo.launcher.lenovosearch.ui;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.lenovo.launcher.R;
import com.lenovo.launcher.lenovosearch.Corpus;
import com.lenovo.launcher.lenovosearch.QsbApplication;
import com.lenovo.launcher.lenovosearch.Suggestion;

/**
 * Makes the row views: a suggestion row (icon, line one, line two) and a corpus header row
 * (icon, label, count).
 */
public class SuggestionViewFactory {

    private final Context mContext;

    public SuggestionViewFactory(Context context) {
        mContext = context;
    }

    /** The row of the suggestion the cursor (or row) stands on. */
    public View getView(Suggestion suggestion, View convertView, ViewGroup parent) {
        View v = convertView;
        if (v == null || v.getId() != R.id.suggestion_row) {
            v = LayoutInflater.from(parent.getContext()).inflate(R.layout.search_suggestion_item,
                    parent, false);
        }
        TextView text1 = (TextView) v.findViewById(R.id.suggestion_text1);
        TextView text2 = (TextView) v.findViewById(R.id.suggestion_text2);
        ImageView icon = (ImageView) v.findViewById(R.id.suggestion_icon);
        text1.setText(suggestion.getSuggestionText1());
        String line2 = suggestion.getSuggestionText2();
        text2.setText(line2);
        text2.setVisibility(TextUtils.isEmpty(line2) ? View.GONE : View.VISIBLE);
        icon.setImageDrawable(getIcon(suggestion));
        return v;
    }

    /** The header of a corpus's rows. */
    public View getGroupView(Corpus corpus, int count, View convertView, ViewGroup parent) {
        View v = convertView;
        if (v == null || v.getId() != R.id.suggestion_group_row) {
            v = LayoutInflater.from(parent.getContext()).inflate(R.layout.search_suggestion_group,
                    parent, false);
        }
        ((TextView) v.findViewById(R.id.suggestion_group_label)).setText(
                corpus == null ? "" : corpus.getLabel());
        ((TextView) v.findViewById(R.id.suggestion_group_count)).setText(String.valueOf(count));
        ((ImageView) v.findViewById(R.id.suggestion_group_icon)).setImageDrawable(
                corpus == null ? null : corpus.getCorpusIcon());
        return v;
    }

    private Drawable getIcon(Suggestion suggestion) {
        if (suggestion.isWebSearchSuggestion()) {
            return mContext.getResources().getDrawable(R.drawable.search_web_icon);
        }
        if (suggestion.getSuggestionIcon() != null) {
            return suggestion.getSuggestionIcon();
        }
        Corpus corpus = QsbApplication.get(mContext).getCorpora()
                .getCorpus(suggestion.getSuggestionSource());
        return corpus == null ? null : corpus.getCorpusIcon();
    }
}
