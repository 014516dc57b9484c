package com.lenovo.launcher.lenovosearch;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;

import com.lenovo.launcher.R;
import com.lenovo.launcher.lenovosearch.ui.SuggestionViewFactory;
import com.lenovo.launcher.lenovosearch.util.NamedTaskExecutor;
import com.zendalia.search.ad.SearchManager;
import com.zendalia.search.bean.HjSearchFrom;

/**
 * The process-wide parts of quick search: corpora, the query executor, the row factory, voice
 * search and the search engine; one per application context.
 */
public class QsbApplication {

    private static QsbApplication sInstance;

    private final Context mContext;
    private final Handler mUiThread;
    private NamedTaskExecutor mQueryExecutor;
    private Corpora mCorpora;
    private SuggestionViewFactory mSuggestionViewFactory;
    private VoiceSearch mVoiceSearch;

    private QsbApplication(Context context) {
        mContext = context;
        mUiThread = new Handler(Looper.getMainLooper());
    }

    public static synchronized QsbApplication get(Context context) {
        if (sInstance == null) {
            sInstance = new QsbApplication(context.getApplicationContext());
        }
        return sInstance;
    }

    public Handler getMainThreadHandler() {
        return mUiThread;
    }

    public synchronized NamedTaskExecutor getQueryExecutor() {
        if (mQueryExecutor == null) {
            mQueryExecutor = new NamedTaskExecutor("QSB-query", 4);
        }
        return mQueryExecutor;
    }

    public synchronized Corpora getCorpora() {
        if (mCorpora == null) {
            Sources sources = new Sources(mContext, mUiThread, getQueryExecutor());
            mCorpora = new QsbCorpora(sources, new SourceCorpusFactory(mContext));
        }
        return mCorpora;
    }

    public synchronized SuggestionViewFactory getSuggestionViewFactory() {
        if (mSuggestionViewFactory == null) {
            mSuggestionViewFactory = new SuggestionViewFactory(mContext);
        }
        return mSuggestionViewFactory;
    }

    public synchronized VoiceSearch getVoiceSearch() {
        if (mVoiceSearch == null) {
            mVoiceSearch = new VoiceSearch(mContext);
        }
        return mVoiceSearch;
    }

    public Promoter createBlendingPromoter() {
        return new BlendingPromoter();
    }

    public Promoter createSingleCorpusPromoter(Corpus corpus) {
        return new SingleCorpusPromoter(corpus);
    }

    public SearchEngineInfo getSearchEngineInfo() {
        SharedPreferences prefs = mContext.getSharedPreferences(Constants.PREFERENCES_NAME,
                Context.MODE_PRIVATE);
        return new SearchEngineInfo(mContext,
                prefs.getString(Constants.PREF_SEARCH_ENGINE, Constants.PREF_SEARCH_ENGINE_DEFAULT));
    }

    /**
     * The web search URL for the query, from the search SDK (which also keeps the query in the
     * search history and reports the search).
     */
    public String getSearchUri(Context context, String query) {
        return getSearchUri(context, query, null, HjSearchFrom.hj_default, 0);
    }

    /** As above, for a query that came from a suggestion, the history or a hot word. */
    public String getSearchUri(Context context, String query, String seId, HjSearchFrom from, int ord) {
        if (query == null || query.trim().length() == 0) {
            return null;
        }
        return SearchManager.getInstance(context.getApplicationContext())
                .buildSearchUrl(query.trim(), seId, from, ord);
    }

    /**
     * The engine the web corpus searches with (the "search_engine" setting): its label is the
     * query field's hint.
     */
    public static class SearchEngineInfo {
        private final Context mContext;
        private final String mEngine;

        SearchEngineInfo(Context context, String engine) {
            mContext = context;
            mEngine = engine == null ? Constants.PREF_SEARCH_ENGINE_DEFAULT : engine;
        }

        /** Engine id (Constants.*_ENGINE_ID) from the name's first four letters. */
        public int getId() {
            String prefix = mEngine.length() >= 4 ? mEngine.substring(0, 4) : mEngine;
            if (Constants.GOOGLE_ENGINE_PREFIX.equals(prefix)) {
                return Constants.GOOGLE_ENGINE_ID;
            } else if (Constants.BING_ENGINE_PREFIX.equals(prefix)) {
                return Constants.BING_ENGINE_ID;
            } else if (Constants.CMCC_ENGINE_PREFIX.equals(prefix)) {
                return Constants.CMCC_ENGINE_ID;
            }
            return Constants.BAIDU_ENGINE_ID;
        }

        public CharSequence getLabel() {
            String[] labels = mContext.getResources().getStringArray(R.array.search_engine_labels);
            int id = getId();
            return id < labels.length ? labels[id] : labels[0];
        }
    }
}
