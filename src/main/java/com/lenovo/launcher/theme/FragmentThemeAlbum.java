/*
 * Album grid built on the shared network content fragment. The constructor swaps in the album
 * content type, theme layouts and width factors, and each cell shows the item's name. The column
 * count stays at the base default.
 */
package com.lenovo.launcher.theme;

import android.view.View;
import android.widget.TextView;

import com.lenovo.launcher.R;
import com.lenovo.launcher.theme.data.Content;
import com.lenovo.launcher.theme.data.Manager;

public class FragmentThemeAlbum extends FragmentContentNet {
    private final String TAG = FragmentThemeAlbum.class.getSimpleName();

    public FragmentThemeAlbum() {
        mContentType = Manager.ContentType.ThemeNetAlbum;
        mWidthTimesPort = 1.6f;
        // Landscape uses the reciprocal factor, 1/1.6 = 0.625.
        mWidthTimesLand = 1 / 1.6f;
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
    }

}
