package com.lenovo.launcher.lenovosearch.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;

import com.lenovo.launcher.R;
import com.lenovo.launcher.lenovosearch.Corpus;
import com.lenovo.launcher.lenovosearch.SuggestionClickListener;
import com.lenovo.launcher.lenovosearch.SuggestionCursor;
import com.lenovo.launcher.lenovosearch.Suggestions;
import com.zendalia.search.bean.HjSearchKeywordItem;
import com.zendalia.search.process.SearchHistory;

import java.util.ArrayList;
import java.util.List;

/**
 * The quick search screen's view (one pane or two): query field, suggestions, buttons. The
 * activity drives it through these calls and hears back through the listeners.
 */
public abstract class SearchActivityView extends RelativeLayout {

    /** Told when the user changes the query. */
    public interface QueryListener {
        void onQueryChanged();
    }

    /** Told when the user asks for a search of the query (Enter: method 1). */
    public interface SearchClickListener {
        boolean onSearchClicked(int method);
    }

    public SearchActivityView(Context context) {
        super(context);
    }

    public SearchActivityView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public SearchActivityView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /** The past queries, newest first (the search SDK's history). */
    public List<String> getQueryRecord() {
        ArrayList<String> words = new ArrayList<String>();
        for (HjSearchKeywordItem item : SearchHistory.loadHistory(getContext())) {
            String word = item.getWord();
            if (word != null && word.length() > 0) {
                words.add(word);
            }
        }
        return words;
    }

    /** The history popup is as wide as the query field's frame (or this view). */
    public int getmPopupWindowWidth() {
        View frame = findViewById(R.id.search_edit_frame);
        int width = frame != null ? frame.getWidth() : 0;
        if (width <= 0) {
            width = getWidth();
        }
        return width > 0 ? width : getResources().getDisplayMetrics().widthPixels;
    }

    public void dismissEditRecordPopupWindow() {
        PopupWindow popup = getmEditRecordPopupWindow();
        if (popup != null && popup.isShowing()) {
            popup.dismiss();
        }
    }

    public abstract void start();

    public abstract void destroy();

    public abstract void onResume();

    public abstract void onPause();

    public abstract void onStop();

    public abstract void onDestory();

    /** The corpus searched: the chosen one, else the web corpus. */
    public abstract Corpus getSearchCorpus();

    /** The chosen corpus, or null for all. */
    public abstract Corpus getCorpus();

    public abstract void setCorpus(String corpusName);

    public abstract String getCorpusName();

    public abstract void showCorpusSelectionDialog();

    public abstract void dismissCorpusDropdownPopu();

    public abstract void DismissshowPadMenuWindow();

    public abstract void focusQueryTextView();

    public abstract void showInputMethodForQuery();

    public abstract void setMaxPromotedSuggestions(int maxPromoted);

    public abstract void setMaxPromotedResults(int maxPromoted);

    public abstract void limitSuggestionsToViewHeight();

    public abstract void limitResultsToViewHeight();

    public abstract void setQueryListener(QueryListener listener);

    public abstract void setSearchClickListener(SearchClickListener listener);

    public abstract void setVoiceSearchButtonClickListener(View.OnClickListener listener);

    public abstract void setSuggestionClickListener(SuggestionClickListener listener);

    public abstract void setExitClickListener(View.OnClickListener listener);

    public abstract Suggestions getSuggestions();

    public abstract SuggestionCursor getCurrentPromotedSuggestions();

    public abstract void setSuggestions(Suggestions suggestions);

    public abstract void clearSuggestions();

    public abstract String getQuery();

    public abstract void setQuery(String query, boolean selectAll);

    public abstract void updateWebSearchButton(String nameInSharePreference);

    public abstract void setShowEditRecord(boolean showEditRecord);

    public abstract PopupWindow getmEditRecordPopupWindow();
}
