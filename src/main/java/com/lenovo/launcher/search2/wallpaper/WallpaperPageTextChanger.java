/*
 * Keeps a title and description panel in step with a ViewPager of wallpapers by writing the
 * selected page's wallpaper title and desc into two TextViews. The list arrives through
 * updateWallpapers, which also fills the panel with the first entry, and onPageSelected looks up
 * later entries by page position. The panel starts transparent; show fades it in and hide makes it
 * transparent at once.
 */
package com.lenovo.launcher.search2.wallpaper;

import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.TextView;

import com.lenovo.launcher.R;
import com.lenovo.launcher.search2.bean.WallpaperContainer.Wallpaper;

import java.util.List;

public class WallpaperPageTextChanger implements ViewPager.OnPageChangeListener {
    private View mPageTextView;
    /**
     * Indexed by page position; stays null until updateWallpapers is called, and while null, page
     * changes leave the text as it is.
     */
    private List<Wallpaper> mWallpapers;

    private TextView mTitleView;
    private TextView mDescriptionView;

    public WallpaperPageTextChanger(View pageTextView) {
        mPageTextView = pageTextView;
        mTitleView = (TextView) mPageTextView.findViewById(R.id.wallpaper_title);
        mDescriptionView = (TextView) mPageTextView.findViewById(R.id.wallpaper_description);

        makeFirstText();
        hide();
    }

    private void makeFirstText() {
        if (mWallpapers != null) {
            Wallpaper wallpaper = mWallpapers.get(0);
            changeText(wallpaper.title, wallpaper.desc);
        }
    }

    /**
     * The first entry is shown right away, so an empty list makes get(0) throw instead of clearing
     * the text.
     */
    public void updateWallpapers(List<Wallpaper> wallpapers) {
        mWallpapers = wallpapers;
        makeFirstText();
    }

    public void show() {
        mPageTextView.animate().alpha(1);
    }

    /**
     * The cancel comes first so that a fade-in started by show cannot raise the alpha again after
     * it is set to 0.
     */
    public void hide() {
        mPageTextView.animate().cancel();
        mPageTextView.setAlpha(0);
    }

    private void changeText(CharSequence title, CharSequence description) {
        mTitleView.setText(title);
        mDescriptionView.setText(description);
    }

    // implements interface of OnPageChangeListener
    @Override
    public void onPageScrollStateChanged(int state) {}

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {}

    /**
     * The position is used directly as the list index, so the list order must match the pager's
     * page order.
     */
    @Override
    public void onPageSelected(int position) {
        if (mWallpapers != null) {
            Wallpaper wallpaper = mWallpapers.get(position);
            changeText(wallpaper.title, wallpaper.desc);
        }
    }
}
