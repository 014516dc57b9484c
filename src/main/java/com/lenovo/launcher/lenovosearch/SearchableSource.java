package com.lenovo.launcher.lenovosearch;

import android.app.SearchManager;
import android.app.SearchableInfo;
import android.content.ComponentName;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Handler;

import com.lenovo.launcher.lenovosearch.util.NamedTaskExecutor;

/**
 * Queries run on the caller's thread (a worker of the query executor), so the UI handler and
 * executor of the constructor are not kept.
 *
 * A source over an app's searchable suggestion provider: the query goes to
 * content://&lt;suggestAuthority&gt;/&lt;suggestPath&gt;/search_suggest_query/&lt;query&gt;, and each
 * row's text and intent columns make a suggestion.
 */
public class SearchableSource implements Source {

    private final Context mContext;
    private final SearchableInfo mSearchable;
    private final ActivityInfo mActivityInfo;
    private final String mName;

    public SearchableSource(Context context, SearchableInfo searchable, Handler uiThread,
            NamedTaskExecutor iconLoader) throws PackageManager.NameNotFoundException {
        mContext = context;
        mSearchable = searchable;
        ComponentName component = searchable.getSearchActivity();
        mActivityInfo = context.getPackageManager().getActivityInfo(component, 0);
        mName = component.flattenToShortString();
    }

    @Override
    public String getName() {
        return mName;
    }

    @Override
    public CharSequence getLabel() {
        return mActivityInfo.loadLabel(mContext.getPackageManager());
    }

    @Override
    public Drawable getSourceIcon() {
        return mActivityInfo.loadIcon(mContext.getPackageManager());
    }

    @Override
    public boolean isWebSuggestionSource() {
        return false;
    }

    private Uri suggestUri(String query, int limit) {
        String authority = mSearchable.getSuggestAuthority();
        if (authority == null) {
            return null;
        }
        Uri.Builder b = new Uri.Builder().scheme(ContentResolver.SCHEME_CONTENT).authority(authority);
        if (mSearchable.getSuggestPath() != null) {
            b.appendEncodedPath(mSearchable.getSuggestPath());
        }
        b.appendPath(SearchManager.SUGGEST_URI_PATH_QUERY);
        if (mSearchable.getSuggestSelection() == null) {
            b.appendPath(query);
        }
        b.appendQueryParameter(SearchManager.SUGGEST_PARAMETER_LIMIT, String.valueOf(limit));
        return b.build();
    }

    @Override
    public SuggestionCursor getSuggestions(String query, int queryLimit) {
        ListSuggestionCursor result = new ListSuggestionCursor(query);
        Uri uri = suggestUri(query, queryLimit);
        if (uri == null || query.length() < mSearchable.getSuggestThreshold()) {
            return result;
        }
        String selection = mSearchable.getSuggestSelection();
        String[] args = selection == null ? null : new String[] { query };
        Cursor c = null;
        try {
            c = mContext.getContentResolver().query(uri, null, selection, args, null);
            if (c == null) {
                return result;
            }
            String defAction = mSearchable.getSuggestIntentAction();
            String defData = mSearchable.getSuggestIntentData();
            while (c.moveToNext() && result.getCount() < queryLimit) {
                String text1 = column(c, SearchManager.SUGGEST_COLUMN_TEXT_1);
                if (text1 == null) {
                    continue;
                }
                String action = column(c, SearchManager.SUGGEST_COLUMN_INTENT_ACTION);
                String data = column(c, SearchManager.SUGGEST_COLUMN_INTENT_DATA);
                String dataId = column(c, SearchManager.SUGGEST_COLUMN_INTENT_DATA_ID);
                if (data == null) {
                    data = defData;
                }
                if (data != null && dataId != null) {
                    data = data + "/" + Uri.encode(dataId);
                }
                Intent intent = new Intent(action != null ? action
                        : defAction != null ? defAction : Intent.ACTION_SEARCH);
                if (data != null) {
                    intent.setData(Uri.parse(data));
                }
                intent.putExtra(SearchManager.USER_QUERY, query);
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                if (Intent.ACTION_SEARCH.equals(intent.getAction())) {
                    intent.setComponent(mSearchable.getSearchActivity());
                    intent.putExtra(SearchManager.QUERY, text1);
                }
                result.add(new SuggestionData(mName, text1,
                        column(c, SearchManager.SUGGEST_COLUMN_TEXT_2), null, intent, false));
            }
        } catch (RuntimeException e) {
            // A provider that went away or refused the query gives no rows.
        } finally {
            if (c != null) {
                c.close();
            }
        }
        return result;
    }

    private static String column(Cursor c, String name) {
        int i = c.getColumnIndex(name);
        return i < 0 ? null : c.getString(i);
    }
}
