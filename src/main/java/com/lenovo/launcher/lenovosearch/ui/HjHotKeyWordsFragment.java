package com.lenovo.launcher.lenovosearch.ui;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.GridView;
import android.widget.TextView;
import android.widget.Toast;

import com.lenovo.launcher.R;
import com.zendalia.search.ad.SearchManager;
import com.zendalia.search.bean.HjHotKeyword;
import com.zendalia.search.bean.HjSearchFrom;
import com.zendalia.search.listener.IHjHotKeywordsListener;
import com.zendalia.search.process.HotKeywordsProcessor;

import java.util.ArrayList;

/**
 * The hot words shown under an empty query, a page at a time from the search SDK; "change"
 * shows the next page (after the last one, the first again). Tapping a word searches it.
 */
public class HjHotKeyWordsFragment extends Fragment implements IHjHotKeywordsListener {

    /** Words on one page. */
    public static final int PAGE_SIZE = 12;

    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private final ArrayList<HjHotKeyword> mWords = new ArrayList<HjHotKeyword>();
    private ArrayAdapter<String> mAdapter;
    private TextView mStatus;
    private View mChange;
    /** The page shown (pages count from 1) and the one being fetched. */
    private int mPage = 0;
    private int mRequestedPage = 0;
    private boolean mHasMore = false;
    private boolean mLoading = false;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.hj_hotkeywords_fragment, container, false);
        GridView grid = (GridView) root.findViewById(R.id.hot_keywords_grid);
        mStatus = (TextView) root.findViewById(R.id.hot_keywords_status);
        mChange = root.findViewById(R.id.hot_keywords_change);
        mAdapter = new ArrayAdapter<String>(inflater.getContext(), R.layout.hj_hotkeyword_item,
                R.id.hot_keyword_text);
        grid.setAdapter(mAdapter);
        grid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                searchWord(position);
            }
        });
        mChange.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                loadPage(mHasMore ? mPage + 1 : 1);
            }
        });
        showWords();
        if (mPage == 0) {
            loadPage(1);
        }
        return root;
    }

    /** Asks the SDK for a page; the answer comes back to this listener on a worker thread. */
    private void loadPage(int page) {
        if (mLoading || getActivity() == null) {
            return;
        }
        mLoading = true;
        mRequestedPage = page;
        setStatus(R.string.hot_keywords_loading);
        new HotKeywordsProcessor(this, getActivity().getApplicationContext(), page, PAGE_SIZE).execute();
    }

    @Override
    public void onSuccess(ArrayList<HjHotKeyword> list, boolean hasMore) {
        // The SDK refills the same list with the next answer, so it is copied here.
        final ArrayList<HjHotKeyword> words = new ArrayList<HjHotKeyword>(list);
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                mLoading = false;
                mPage = mRequestedPage;
                mHasMore = hasMore;
                mWords.clear();
                mWords.addAll(words);
                showWords();
            }
        });
    }

    @Override
    public void onEmpty() {
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                mLoading = false;
                if (mRequestedPage > 1) {
                    // Past the last page: start over.
                    mHasMore = false;
                    loadPage(1);
                } else {
                    mWords.clear();
                    showWords();
                    setStatus(R.string.hot_keywords_empty);
                }
            }
        });
    }

    @Override
    public void onFailure(int statusCode) {
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                mLoading = false;
                if (mWords.isEmpty()) {
                    setStatus(R.string.hot_keywords_failed);
                } else {
                    setStatus(0);
                }
            }
        });
    }

    private void showWords() {
        if (mAdapter == null) {
            return;
        }
        mAdapter.clear();
        for (HjHotKeyword w : mWords) {
            mAdapter.add(w.getWord());
        }
        mAdapter.notifyDataSetChanged();
        setStatus(0);
        if (mChange != null) {
            mChange.setVisibility(mWords.isEmpty() ? View.GONE : View.VISIBLE);
        }
    }

    private void setStatus(int resId) {
        if (mStatus == null) {
            return;
        }
        if (resId == 0) {
            mStatus.setVisibility(View.GONE);
        } else {
            mStatus.setText(resId);
            mStatus.setVisibility(View.VISIBLE);
        }
    }

    /** The word's own link if it has one, else a web search for it. */
    private void searchWord(int position) {
        if (position < 0 || position >= mWords.size() || getActivity() == null) {
            return;
        }
        Context context = getActivity();
        HjHotKeyword word = mWords.get(position);
        String url = word.getUrl();
        if (TextUtils.isEmpty(url)) {
            url = SearchManager.getInstance(context.getApplicationContext()).buildSearchUrl(
                    word.getWord(), word.getSe_id(), HjSearchFrom.hj_hotkeywords, position);
        }
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
        intent.addCategory(Intent.CATEGORY_BROWSABLE);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        try {
            startActivity(intent);
        } catch (ActivityNotFoundException e) {
            Toast.makeText(context, R.string.activity_not_found, Toast.LENGTH_SHORT).show();
        }
    }
}
