package com.lenovo.launcher.lenovosearch;

import android.app.SearchManager;
import android.app.SearchableInfo;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Handler;
import android.util.Log;

import com.lenovo.launcher.lenovosearch.util.NamedTaskExecutor;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;

/**
 * The sources quick search asks: web words, installed apps, contacts (when the contacts app
 * offers its suggestions) and the app store, in that order.
 */
public class Sources {

    private static final String TAG = "QSB.Sources";
    private static final String CONTACTS_AUTHORITY = "com.android.contacts";

    private final Context mContext;
    private final Handler mUiThread;
    private final NamedTaskExecutor mExecutor;
    private final LinkedHashMap<String, Source> mSources = new LinkedHashMap<String, Source>();

    public Sources(Context context, Handler uiThread, NamedTaskExecutor executor) {
        mContext = context;
        mUiThread = uiThread;
        mExecutor = executor;
    }

    /** Finds the sources again (an app that offers suggestions may have come or gone). */
    public synchronized void update() {
        mSources.clear();
        add(new WebSource(mContext));
        add(new AppsSource(mContext));
        Source contacts = createContactsSource();
        if (contacts != null) {
            add(contacts);
        }
        add(new AppStoreSource(mContext));
    }

    private void add(Source source) {
        mSources.put(source.getName(), source);
    }

    private Source createContactsSource() {
        SearchManager sm = (SearchManager) mContext.getSystemService(Context.SEARCH_SERVICE);
        if (sm == null) {
            return null;
        }
        List<SearchableInfo> searchables;
        try {
            searchables = sm.getSearchablesInGlobalSearch();
        } catch (RuntimeException e) {
            return null;
        }
        if (searchables == null) {
            return null;
        }
        for (SearchableInfo info : searchables) {
            if (CONTACTS_AUTHORITY.equals(info.getSuggestAuthority())) {
                try {
                    return new ContactsSource(mContext, info, mUiThread, mExecutor);
                } catch (PackageManager.NameNotFoundException e) {
                    Log.w(TAG, "Contacts search activity gone: " + info.getSearchActivity());
                }
            }
        }
        return null;
    }

    public synchronized Collection<Source> getSources() {
        return Collections.unmodifiableList(new ArrayList<Source>(mSources.values()));
    }

    public synchronized Source getSource(String name) {
        return mSources.get(name);
    }
}
