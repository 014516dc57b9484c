/*
 * Sets up the network content fragment for wallpaper categories. The constructor fills in the
 * content type, the preview ratio and the grid, loading and item layout ids. Items use the theme
 * item layout, whose name label onGetView fills with each content's name.
 */
package com.lenovo.launcher.theme;

import android.view.View;
import android.widget.TextView;

import com.lenovo.launcher.R;
import com.lenovo.launcher.theme.data.Content;
import com.lenovo.launcher.theme.data.Manager;

/**
 * 描述：  壁纸分类界面相关
 */
public class FragmentWallpaperNetClassification extends FragmentContentNet {

    private final String TAG = "FragmentThemeNetClassification";

    public FragmentWallpaperNetClassification() {
        super();
        mContentType = Manager.ContentType.WallpaperNetClassification;
        mWidthTimesPort = 0.745f;
        // The landscape ratio is assigned again here, because the field initializer's copy would
        // not pick up the new portrait value.
        mWidthTimesLand = mWidthTimesPort;
        mGridViewResId = R.layout.wallpaper_net_grid;
        mGridViewId = R.id.wallpaper_net_grid;
        mLoadingViewId = R.id.wallpaper_grid_loading;
        mItemResId = R.layout.theme_local_grid_item;
        mMeasureViewId = R.id.theme_preview;
    }
    @Override
    public void onGetView(View convertView, final Content content) {
        // 显示名称
        TextView textView = (TextView) convertView.findViewById(R.id.theme_name);
        // The text comes from the content's name, not from its info map.
        textView.setText(content.getName());
    }
}
