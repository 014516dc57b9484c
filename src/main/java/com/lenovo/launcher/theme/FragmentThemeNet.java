/*
 * Online theme grid. The constructor points the shared network fragment at the theme content type,
 * theme layouts, theme column count and width factors. onGetView labels each cell with the theme
 * name and a state badge.
 */
package com.lenovo.launcher.theme;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.lenovo.launcher.R;
import com.lenovo.launcher.theme.data.Content;
import com.lenovo.launcher.theme.data.Manager;
import com.lenovo.launcher.theme.data.Theme;

public class FragmentThemeNet extends FragmentContentNet {
    private final String TAG = "FragmentThemeNetList";

    public FragmentThemeNet() {
        mContentType = Manager.ContentType.ThemeNet;
        mWidthTimesPort = 1.6f;
        mWidthTimesLand = 1 / 1.6f;
        mNumColumnsResId = R.integer.theme_local_grid_column_number;
        mGridViewResId = R.layout.theme_net_grid;
        mGridViewId = R.id.theme_net_grid;
        mLoadingViewId = R.id.theme_grid_loading;
        mItemResId = R.layout.theme_local_grid_item;
        mMeasureViewId = R.id.theme_preview;
    }

    @Override
    public void onGetView(View convertView, Content content) {
        TextView theme_name = (TextView) convertView.findViewById(R.id.theme_name);
        theme_name.setText(content.getName());

        ImageView theme_applied = (ImageView) convertView.findViewById(R.id.theme_applied);
        // The cast assumes every item in this grid is a Theme.
        Theme.ThemeState state = ((Theme) content).getThemeState();
        // Unlike the local theme grid, this one also badges DOWNLOADED. default falls into NORMAL,
        // so any state not listed hides the badge.
        switch (state) {
        default:
        case NORMAL:
            theme_applied.setVisibility(View.GONE);
            break;
        case DOWNLOADED:
            theme_applied.setVisibility(View.VISIBLE);
            theme_applied.setImageResource(R.drawable.theme_downloaded);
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
