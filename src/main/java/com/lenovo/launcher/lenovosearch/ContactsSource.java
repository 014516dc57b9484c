/*
 * Adds no behavior of its own: contact search runs as a plain SearchableSource, and the
 * constructor passes its context, searchable info, UI handler and icon executor straight to the
 * superclass.
 */
package com.lenovo.launcher.lenovosearch;

import android.app.SearchableInfo;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Handler;

import com.lenovo.launcher.lenovosearch.util.NamedTaskExecutor;

/**
 * A source of contact data.
 */
public class ContactsSource extends SearchableSource {
    public ContactsSource(Context context, SearchableInfo searchable, Handler uiThread,
            NamedTaskExecutor iconLoader) throws PackageManager.NameNotFoundException {
        super(context, searchable, uiThread, iconLoader);
    }
}
