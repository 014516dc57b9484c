package com.lenovo.launcher.lenovosearch;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;

import com.lenovo.launcher.R;

import java.util.List;
import java.util.Locale;

/**
 * Installed apps whose name holds the query: names that start with it first, then the others,
 * each in the order the package manager lists them.
 */
public class AppsSource extends ResourceSource {

    public static final String NAME = "apps";

    public AppsSource(Context context) {
        super(context, NAME, R.string.search_corpus_apps, R.drawable.search_app_icon);
    }

    @Override
    public SuggestionCursor getSuggestions(String query, int queryLimit) {
        ListSuggestionCursor starts = new ListSuggestionCursor(query);
        ListSuggestionCursor contains = new ListSuggestionCursor(query);
        String q = query.trim().toLowerCase(Locale.getDefault());
        if (q.length() == 0) {
            return starts;
        }
        PackageManager pm = mContext.getPackageManager();
        Intent main = new Intent(Intent.ACTION_MAIN);
        main.addCategory(Intent.CATEGORY_LAUNCHER);
        List<ResolveInfo> apps = pm.queryIntentActivities(main, 0);
        for (ResolveInfo ri : apps) {
            if (ri.activityInfo == null) {
                continue;
            }
            CharSequence label = ri.loadLabel(pm);
            if (label == null) {
                continue;
            }
            String name = label.toString();
            String lower = name.toLowerCase(Locale.getDefault());
            int at = lower.indexOf(q);
            if (at < 0) {
                continue;
            }
            Intent launch = new Intent(Intent.ACTION_MAIN);
            launch.addCategory(Intent.CATEGORY_LAUNCHER);
            launch.setComponent(new ComponentName(ri.activityInfo.packageName, ri.activityInfo.name));
            launch.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
            SuggestionData row = new SuggestionData(NAME, name, null, ri.loadIcon(pm), launch, false);
            (at == 0 ? starts : contains).add(row);
        }
        ListSuggestionCursor result = new ListSuggestionCursor(query);
        for (ListSuggestionCursor part : new ListSuggestionCursor[] { starts, contains }) {
            for (int i = 0; i < part.getCount() && result.getCount() < queryLimit; i++) {
                part.moveTo(i);
                result.addCurrentRow(part);
            }
        }
        return result;
    }
}
