/*
 * Previews a wallpaper behind a three-page ViewPager. As pages are swiped, the wallpaper's
 * horizontal scroller moves in proportion, so one full page swipe moves the wallpaper by a third
 * of its width. setWallpaper installs the scroll listener from the bitmap width.
 * setPreviewAdapater installs the adapter and starts on the middle page, the same position the
 * listener assumes as its starting page.
 */
package com.lenovo.launcher.search2.ui;

import android.content.Context;
import android.graphics.Bitmap;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.lenovo.launcher.R;

public class WallpaperPreviewer extends FrameLayout {

    CenterHorizontalScrollView mWallpaperScroller;
    ImageView mWallpaper;
    ViewPager mScreenContent;

    Bitmap mWallpaperBitmap;

    PreviewContentAdapter mScreenContentAdapter;

    public WallpaperPreviewer(Context context,AttributeSet attributeSet) {
        super(context,attributeSet);
        LayoutInflater.from(context).inflate(R.layout.wallpaper_previewer,this,true);
        mWallpaperScroller = (CenterHorizontalScrollView)findViewById(R.id.wallpaper_scroller);
        mWallpaper = (ImageView)findViewById(R.id.wallpaper);
        mScreenContent = (ViewPager)findViewById(R.id.screen_content);
    }

    public void setWallpaper(Bitmap wallpaper) {
        mWallpaperBitmap = wallpaper;
        mWallpaper.setImageBitmap(wallpaper);
        // Replaces any earlier listener; the new one starts tracking from SUPPORT_START_POSITION
        // with a zero pixel baseline.
        mScreenContent.setOnPageChangeListener(
                new ScreenScrollListener(wallpaper.getWidth(),getScreenWidth()));
    }

    private int getScreenWidth() {
        DisplayMetrics outMetrics = new DisplayMetrics();  
        WindowManager wm = (WindowManager) getContext().getSystemService(Context.WINDOW_SERVICE);
        wm.getDefaultDisplay().getMetrics(outMetrics);
        return outMetrics.widthPixels;
    }

    public void setPreviewAdapater(PreviewContentAdapter adapater) {
        mScreenContentAdapter = adapater;
        mScreenContent.setAdapter(mScreenContentAdapter);
        // Starting on the middle page leaves one page to swipe to on each side.
        mScreenContent.setCurrentItem(PreviewContentAdapter.SUPPORT_START_POSITION);
    }


    public class ScreenScrollListener implements ViewPager.OnPageChangeListener {
        private int mWallpaperScreenWidth;
        private int mPositionOffset;
        private int mPagePosition;
        private int mScreenWidth;

        public ScreenScrollListener(int wallpaperWidth,int screenWidth) {
            // The wallpaper width is split into one slice per page; a 2160 px wallpaper gives 720
            // px per page.
            mWallpaperScreenWidth = wallpaperWidth / PreviewContentAdapter.SUPPORT_CONTENT_NUM;
            mPagePosition = PreviewContentAdapter.SUPPORT_START_POSITION;
            mScreenWidth = screenWidth;
        }

        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            // The first callback at a new position only resets the baseline, so a change of page
            // index never turns into one large jump.
            if(mPagePosition != position) {
                mPagePosition = position;
                mPositionOffset = positionOffsetPixels;
            }else {
                // With a 1080 px screen and a 720 px slice, moving from 0 to 540 px gives a ratio
                // of 0.5 and a 360 px scroll; swiping back gives a negative delta and scrolls
                // left.
                int deltaOffSet  = positionOffsetPixels - mPositionOffset;
                float ratio = (float) deltaOffSet / mScreenWidth;
                int offset = (int)(mWallpaperScreenWidth * ratio);
                mWallpaperScroller.smoothScrollBy(offset,0);
                mPositionOffset = positionOffsetPixels;
            }

        }

        @Override
        public void onPageSelected(int position) {

        }

        @Override
        public void onPageScrollStateChanged(int state) {

        }
    }

    public static abstract class PreviewContentAdapter extends FragmentStatePagerAdapter {

        public static final int SUPPORT_CONTENT_NUM = 3;
        public static final int SUPPORT_START_POSITION  = 1;


        public PreviewContentAdapter(FragmentManager fm) {
            super(fm);
        }

        /**
         * final keeps the page count fixed at SUPPORT_CONTENT_NUM, which the listener's slice
         * width is divided by.
         */
        @Override
        public final int getCount() {
            return SUPPORT_CONTENT_NUM;
        }
    }

}
