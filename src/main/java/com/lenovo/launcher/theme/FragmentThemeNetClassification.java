/*
 * Theme classification grid on the shared network fragment. Every field the constructor sets
 * repeats the base defaults except the width factor, which is 0.422 for both orientations instead
 * of 0.95.
 */
package com.lenovo.launcher.theme;

import com.lenovo.launcher.R;
import com.lenovo.launcher.theme.data.Manager;

public class FragmentThemeNetClassification extends FragmentContentNet {
    private final String TAG = FragmentThemeNetClassification.class.getSimpleName();

    public FragmentThemeNetClassification() {
        mContentType = Manager.ContentType.ThemeNetClassification;
        mWidthTimesPort = 0.422f;
        mWidthTimesLand = mWidthTimesPort;
        mGridViewResId = R.layout.wallpaper_net_grid;
        mGridViewId = R.id.wallpaper_net_grid;
        mLoadingViewId = R.id.wallpaper_grid_loading;
        mItemResId = R.layout.wallpaper_local_grid_item;
        mMeasureViewId = R.id.wallpaper_preview;
    }

}
