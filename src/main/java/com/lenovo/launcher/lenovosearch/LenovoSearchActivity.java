package com.lenovo.launcher.lenovosearch;

import android.app.SearchManager;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.Toast;

import com.lenovo.launcher.R;
import com.lenovo.launcher.lenovosearch.ui.SearchActivityView;
import com.lenovo.launcher.lenovosearch.ui.SuggestionsAdapter;
import com.zendalia.search.ad.BusinessWordManager;
import com.zendalia.search.ad.InfoGatheringManager;
import com.zendalia.search.ad.InfoManager;
import com.zendalia.search.bean.HjSearchFrom;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * The quick search screen: a query field with suggestions by corpus as the user types, web
 * search on Enter or the web button, and the hot words while the field is empty. The phone
 * layout is one pane, a tablet's two.
 */
public class LenovoSearchActivity extends FragmentActivity {

    private static final String TAG = "QSB.LenovoSearchActivity";

    /** Set by the T9 app search's key 12: the keyboard comes up at once. */
    public static final String EXTRA_T9 = "t9";

    /** At most this many rows per corpus. */
    private static final int MAX_RESULTS_PER_CORPUS = 10;
    /** Typing pauses this long before the corpora are asked. */
    private static final long TYPING_DELAY_MS = 150;

    private SearchActivityView mSearchActivityView;
    private CorpusSelectionDialog mCorpusSelectionDialog;
    private final Handler mHandler = new Handler();

    private final Runnable mUpdateSuggestionsTask = new Runnable() {
        @Override
        public void run() {
            updateSuggestions();
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        startSearchSdk();

        boolean tablet = getResources().getBoolean(R.bool.is_tablet);
        setContentView(tablet ? R.layout.search_activity_two_pane : R.layout.search_activity_single_pane);
        mSearchActivityView = (SearchActivityView) findViewById(R.id.search_activity_view);

        mSearchActivityView.setQueryListener(new SearchActivityView.QueryListener() {
            @Override
            public void onQueryChanged() {
                updateSuggestionsBuffered();
            }
        });
        mSearchActivityView.setSearchClickListener(new SearchActivityView.SearchClickListener() {
            @Override
            public boolean onSearchClicked(int method) {
                return LenovoSearchActivity.this.onSearchClicked(method);
            }
        });
        mSearchActivityView.setSuggestionClickListener(new SuggestionClickListener() {
            @Override
            public void onSuggestionClicked(SuggestionsAdapter<?> adapter, long suggestionId) {
                launchSuggestion(adapter, suggestionId);
            }
        });
        mSearchActivityView.setVoiceSearchButtonClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startVoiceSearch();
            }
        });
        mSearchActivityView.setExitClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        mSearchActivityView.limitSuggestionsToViewHeight();
        mSearchActivityView.limitResultsToViewHeight();
        mSearchActivityView.start();

        setupFromIntent(getIntent());
    }

    /** The search SDK's start: config and word updates, keyword DB, usage counters. */
    private void startSearchSdk() {
        InfoManager.getInstance(getApplicationContext()).start();
        BusinessWordManager.getInstance(getApplicationContext()).startDbInitThread();
        InfoGatheringManager stats = InfoGatheringManager.getInstance(getApplicationContext());
        stats.loadFromPrefs();
        stats.reportIfDue();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        setIntent(intent);
        setupFromIntent(intent);
    }

    private void setupFromIntent(Intent intent) {
        String query = intent.getStringExtra(SearchManager.QUERY);
        mSearchActivityView.setCorpus((String) null);
        if (!TextUtils.isEmpty(query)) {
            mSearchActivityView.setQuery(query, true);
            updateSuggestions();
        }
        if (intent.getBooleanExtra(EXTRA_T9, false)) {
            mSearchActivityView.focusQueryTextView();
            mSearchActivityView.showInputMethodForQuery();
        }
    }

    public CorpusSelectionDialog getCorpusSelectionDialog() {
        if (mCorpusSelectionDialog == null) {
            mCorpusSelectionDialog = new CorpusSelectionDialog(this,
                    QsbApplication.get(this).getCorpora());
        }
        return mCorpusSelectionDialog;
    }

    private void updateSuggestionsBuffered() {
        mHandler.removeCallbacks(mUpdateSuggestionsTask);
        mHandler.postDelayed(mUpdateSuggestionsTask, TYPING_DELAY_MS);
    }

    /**
     * Asks the corpora (the chosen one, or all) for the current query on the query executor;
     * each answer joins the shown suggestions as it comes.
     */
    public void updateSuggestions() {
        mHandler.removeCallbacks(mUpdateSuggestionsTask);
        final String query = mSearchActivityView.getQuery().trim();
        QsbApplication app = QsbApplication.get(this);
        app.getQueryExecutor().cancelPendingTasks();
        if (query.length() == 0) {
            mSearchActivityView.clearSuggestions();
            return;
        }
        Corpus chosen = mSearchActivityView.getCorpus();
        List<Corpus> asked = new ArrayList<Corpus>();
        for (Corpus c : chosen != null ? Collections.singletonList(chosen)
                : app.getCorpora().getCorporaInAll()) {
            if (query.length() >= c.getQueryThreshold()) {
                asked.add(c);
            }
        }
        final Suggestions suggestions = new Suggestions(query, asked);
        mSearchActivityView.setSuggestions(suggestions);
        final Handler ui = app.getMainThreadHandler();
        for (final Corpus corpus : asked) {
            app.getQueryExecutor().execute(corpus.getName(), new Runnable() {
                @Override
                public void run() {
                    if (suggestions.isClosed()) {
                        return;
                    }
                    CorpusResult answer;
                    try {
                        answer = corpus.getSuggestions(query, MAX_RESULTS_PER_CORPUS);
                    } catch (RuntimeException e) {
                        // A failed corpus still answers (with no rows), so the query completes.
                        Log.w(TAG, corpus.getName() + " failed for " + query, e);
                        answer = new ListCorpusResult(corpus, query);
                    }
                    final CorpusResult result = answer;
                    ui.post(new Runnable() {
                        @Override
                        public void run() {
                            suggestions.addCorpusResult(result);
                        }
                    });
                }
            });
        }
    }

    /** Enter in the field: a web search for the query. */
    protected boolean onSearchClicked(int method) {
        String query = mSearchActivityView.getQuery().trim();
        if (query.length() == 0) {
            return false;
        }
        return launchWebSearch(QsbApplication.get(this).getSearchUri(this, query));
    }

    private boolean launchWebSearch(String uri) {
        if (uri == null) {
            Log.e(TAG, "No search URI");
            return false;
        }
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(uri));
        intent.addCategory(Intent.CATEGORY_BROWSABLE);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        return launchIntent(intent);
    }

    private boolean launchIntent(Intent intent) {
        try {
            startActivity(intent);
            return true;
        } catch (ActivityNotFoundException e) {
            Toast.makeText(this, R.string.activity_not_found, Toast.LENGTH_SHORT).show();
            return false;
        } catch (SecurityException e) {
            Toast.makeText(this, R.string.activity_not_found, Toast.LENGTH_SHORT).show();
            return false;
        }
    }

    /** A web search row searches its words; another row starts its intent. */
    protected void launchSuggestion(SuggestionsAdapter<?> adapter, long suggestionId) {
        SuggestionCursor rows = adapter.getCurrentPromotedSuggestions();
        if (rows == null || suggestionId < 0 || suggestionId >= rows.getCount()) {
            return;
        }
        int position = (int) suggestionId;
        rows.moveTo(position);
        if (rows.isWebSearchSuggestion()) {
            launchWebSearch(QsbApplication.get(this).getSearchUri(this, rows.getSuggestionText1(),
                    null, HjSearchFrom.hj_sug, position));
        } else if (rows.getSuggestionIntent() != null) {
            launchIntent(rows.getSuggestionIntent());
        }
    }

    private void startVoiceSearch() {
        Corpus corpus = mSearchActivityView.getSearchCorpus();
        Intent intent = corpus == null ? null : corpus.createVoiceSearchIntent(null);
        if (intent != null) {
            launchIntent(intent);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        mSearchActivityView.onResume();
    }

    @Override
    protected void onPause() {
        mSearchActivityView.onPause();
        mSearchActivityView.dismissEditRecordPopupWindow();
        super.onPause();
    }

    @Override
    protected void onStop() {
        mSearchActivityView.onStop();
        InfoGatheringManager.getInstance(getApplicationContext()).syncCounters();
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        mHandler.removeCallbacks(mUpdateSuggestionsTask);
        if (mCorpusSelectionDialog != null && mCorpusSelectionDialog.isShowing()) {
            mCorpusSelectionDialog.dismiss();
        }
        mSearchActivityView.dismissCorpusDropdownPopu();
        mSearchActivityView.DismissshowPadMenuWindow();
        mSearchActivityView.clearSuggestions();
        mSearchActivityView.destroy();
        mSearchActivityView.onDestory();
        InfoManager.getInstance(getApplicationContext()).stop();
        super.onDestroy();
    }
}
