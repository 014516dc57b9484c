package com.lenovo.launcher.lenovosearch;

import android.content.Context;
import android.graphics.drawable.Drawable;

/**
 * A source of this app whose name, label and icon are fixed: installed apps, web words, the app
 * store.
 */
public abstract class ResourceSource implements Source {

    protected final Context mContext;
    private final String mName;
    private final int mLabelRes;
    private final int mIconRes;

    protected ResourceSource(Context context, String name, int labelRes, int iconRes) {
        mContext = context;
        mName = name;
        mLabelRes = labelRes;
        mIconRes = iconRes;
    }

    @Override
    public String getName() {
        return mName;
    }

    @Override
    public CharSequence getLabel() {
        return mContext.getString(mLabelRes);
    }

    @Override
    public Drawable getSourceIcon() {
        return mContext.getResources().getDrawable(mIconRes);
    }

    @Override
    public boolean isWebSuggestionSource() {
        return false;
    }
}
