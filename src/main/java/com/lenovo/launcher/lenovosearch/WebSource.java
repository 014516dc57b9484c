package com.lenovo.launcher.lenovosearch;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;

import com.lenovo.launcher.R;
import com.zendalia.search.ad.BusinessWordManager;
import com.zendalia.search.ad.InfoGatheringManager;
import com.zendalia.search.bean.HjAppInfo;
import com.zendalia.search.bean.HjSearchKeywordItem;
import com.zendalia.search.listener.IHjMatchWordsListener;
import com.zendalia.search.listener.IHjSugListener;

import java.util.ArrayList;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

/**
 * Web search words from the search SDK (its keyword DB, else the engine's suggestions) and the
 * SDK's app suggestion. The typed query itself is the first row.
 */
public class WebSource extends ResourceSource {

    public static final String NAME = "web";

    /** How long a query waits for the SDK's words. */
    private static final long WAIT_MS = 4000;

    /** The SDK keeps one listener at a time, so queries go to it one after another. */
    private static final Object sLock = new Object();

    public WebSource(Context context) {
        super(context, NAME, R.string.search_corpus_web, R.drawable.search_web_icon);
    }

    @Override
    public boolean isWebSuggestionSource() {
        return true;
    }

    @Override
    public SuggestionCursor getSuggestions(String query, int queryLimit) {
        ListSuggestionCursor result = new ListSuggestionCursor(query);
        String q = query.trim();
        if (q.length() == 0) {
            return result;
        }
        result.add(SuggestionData.webSearch(NAME, q));
        WordsListener listener = new WordsListener();
        synchronized (sLock) {
            BusinessWordManager.getInstance(mContext).queryWords(listener.words, listener.app, q, "0");
            listener.await();
        }
        ArrayList<HjSearchKeywordItem> words;
        synchronized (listener.mWords) {
            words = new ArrayList<HjSearchKeywordItem>(listener.mWords);
        }
        for (HjSearchKeywordItem item : words) {
            if (result.getCount() >= queryLimit) {
                break;
            }
            String word = item.getWord();
            if (!TextUtils.isEmpty(word) && !word.equals(q)) {
                result.add(SuggestionData.webSearch(NAME, word));
            }
        }
        HjAppInfo app = listener.mApp;
        if (app != null && !TextUtils.isEmpty(app.getName()) && result.getCount() < queryLimit) {
            String link = !TextUtils.isEmpty(app.getM_url()) ? app.getM_url() : app.getD_url();
            Intent open = null;
            if (!TextUtils.isEmpty(link)) {
                open = new Intent(Intent.ACTION_VIEW, Uri.parse(link));
                open.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            }
            result.add(new SuggestionData(NAME, app.getName(), app.getSize(), null, open, false));
        }
        if (result.getCount() > 1) {
            InfoGatheringManager.getInstance(mContext).incSugShow();
        }
        return result;
    }

    /** Gathers the SDK's two answers: the words and the app suggestion. */
    private static class WordsListener {
        final CountDownLatch mWordsDone = new CountDownLatch(1);
        final CountDownLatch mAppDone = new CountDownLatch(1);
        final ArrayList<HjSearchKeywordItem> mWords = new ArrayList<HjSearchKeywordItem>();
        volatile HjAppInfo mApp;

        final IHjMatchWordsListener words = new IHjMatchWordsListener() {
            @Override
            public void onSuccess(ArrayList<HjSearchKeywordItem> list) {
                if (mWordsDone.getCount() > 0 && list != null) {
                    synchronized (mWords) {
                        mWords.addAll(list);
                    }
                }
                mWordsDone.countDown();
            }

            @Override
            public void onEmpty() {
                mWordsDone.countDown();
            }

            @Override
            public void onFailure(int statusCode) {
                mWordsDone.countDown();
            }
        };

        final IHjSugListener app = new IHjSugListener() {
            @Override
            public void onSuccess(HjAppInfo appInfo) {
                if (mAppDone.getCount() > 0) {
                    mApp = appInfo;
                }
                mAppDone.countDown();
            }

            @Override
            public void onEmpty() {
                mAppDone.countDown();
            }

            @Override
            public void onFailure(int statusCode) {
                mAppDone.countDown();
            }
        };

        void await() {
            try {
                long end = System.currentTimeMillis() + WAIT_MS;
                mWordsDone.await(WAIT_MS, TimeUnit.MILLISECONDS);
                mAppDone.await(Math.max(0, end - System.currentTimeMillis()), TimeUnit.MILLISECONDS);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
        }
    }
}
