/*
 * Uses the project fragment's mobile-data handling but shows wallpaper categories. Each cell uses
 * the theme item layout and preview, with the content's name written into the item's label.
 */
package com.lenovo.launcher.theme;

import android.view.View;
import android.widget.TextView;

import com.lenovo.launcher.R;
import com.lenovo.launcher.theme.data.Content;
import com.lenovo.launcher.theme.data.Manager;

public class FragmentWallpaperNetClassificationProject extends FragmentWallpaperNetProject {

    private final String TAG = "FragmentWallpaperAlbumProject";

    public FragmentWallpaperNetClassificationProject() {
        super();
        mContentType = Manager.ContentType.WallpaperNetClassification;
        mItemResId = R.layout.theme_local_grid_item;
        // The measured preview must exist in the theme item layout set just above.
        mMeasureViewId = R.id.theme_preview;
    }

    @Override
    public void onGetView(View convertView, final Content content) {

        // 显示名称
        TextView textView = (TextView) convertView.findViewById(R.id.theme_name);
        textView.setText(content.getName());
    }
}
