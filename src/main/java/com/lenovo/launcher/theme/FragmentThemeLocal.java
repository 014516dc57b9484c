/*
 * Local theme screen built on the local wallpaper fragment. setState installs StateShowThemeLocal,
 * which reuses the inherited local content state but with theme layouts and columns. Before a
 * non-empty content list is passed on, its ThemeFile items go to the local theme loader's
 * tryUpdateToDB. Each cell then shows the theme name plus an update or applied badge.
 */
package com.lenovo.launcher.theme;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.lenovo.launcher.R;
import com.lenovo.launcher.theme.data.Content;
import com.lenovo.launcher.theme.data.ContentLoadThemeLocal;
import com.lenovo.launcher.theme.data.Manager;
import com.lenovo.launcher.theme.data.Theme;
import com.lenovo.launcher.theme.data.ThemeFile;
import com.lenovo.launcher.theme.event.EventContent;

import java.util.ArrayList;
import java.util.List;

public class FragmentThemeLocal extends FragmentWallpaperLocal {

    @Override
    protected void setState(ViewGroup rootView, Bundle intentExtras) {
        mUI.setState(new StateShowThemeLocal(rootView, intentExtras, getActivity()));
    }

    protected static class StateShowThemeLocal extends StateShowContentLocal {
        private final Context mContext;

        public StateShowThemeLocal(ViewGroup rootView, Bundle intentExtras, Activity activity) {
            super(rootView, intentExtras, activity);
            // The fields below are assigned after the superclass constructors return, so any use
            // of them inside those constructors still sees the inherited values.
            mContext = rootView.getContext();

            mWidthTimesPort = 1.6f;
            mWidthTimesLand = 1 / 1.6f;
            mNumColumnsResId = R.integer.theme_local_grid_column_number;
            mContentType = Manager.ContentType.ThemeLocal;
            mGridViewResId = R.layout.theme_net_grid;
            mGridViewId = R.id.theme_net_grid;
            mItemResId = R.layout.theme_local_grid_item;
            mMeasureViewId = R.id.theme_preview;

        }

        @SuppressWarnings("unchecked")
        @Override
        public void onEventMainThread(EventContent eventContent) {
            if (eventContent == null || eventContent.mContentType != mContentType) {
                return;
            }

            // A null or empty list stops here and never reaches the superclass handler.
            if (eventContent.mContentList != null && !eventContent.mContentList.isEmpty()) {
                // Only ThemeFile items are collected for the update; other Content items stay in
                // the event passed to super.
                List<ThemeFile> themeList = new ArrayList<ThemeFile>();
                for (Content content : eventContent.mContentList) {
                    if (content instanceof ThemeFile) {
                        themeList.add((ThemeFile) content);
                    }
                }
                ((ContentLoadThemeLocal) Manager.getInstance(mContext).getContentLoad(mContentType)).tryUpdateToDB(themeList);
                super.onEventMainThread(eventContent);
            }
        }

        @Override
        protected void onGetView(View convertView, Content content) {
            TextView theme_name = (TextView) convertView.findViewById(R.id.theme_name);
            theme_name.setText(content.getName());

            ImageView theme_applied = (ImageView) convertView.findViewById(R.id.theme_applied);
            // Each item in this grid is cast to Theme.
            Theme.ThemeState state = ((Theme) content).getThemeState();
            // default sits above NORMAL and falls into it, so any state not listed hides the
            // badge.
            switch (state) {
            default:
            case NORMAL:
                theme_applied.setVisibility(View.GONE);
                break;
            case UPDATE:
                theme_applied.setVisibility(View.VISIBLE);
                theme_applied.setImageResource(R.drawable.theme_update);
                break;
            case APPLIED:
                theme_applied.setVisibility(View.VISIBLE);
                theme_applied.setImageResource(R.drawable.theme_applied);
                break;
            }
        }
    }
}
