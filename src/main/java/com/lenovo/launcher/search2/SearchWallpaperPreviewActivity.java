/*
 * Shows a full-screen preview of one wallpaper passed in the intent and lets the user apply it.
 * onCreate reads the wallpaper and loads its image through Picasso into the WallpaperLoader
 * target. That target hands the bitmap to the WallpaperPreviewer and, when the wallpaper asks for
 * preview icons, attaches a ScreenAdapter whose ScreenFragments draw sample app screens. The apply
 * button goes through WallpaperSetter and reports start, success or failure with a single reused
 * toast.
 */
package com.lenovo.launcher.search2;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.Toast;

import com.lenovo.launcher.R;
import com.lenovo.launcher.Reaper;
import com.lenovo.launcher.search2.bean.WallpaperContainer;
import com.lenovo.launcher.search2.ui.WallpaperPreviewer;
import com.lenovo.launcher.search2.util.PicassoUtil;
import com.lenovo.launcher.search2.wallpaper.WallpaperSetter;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.Target;

public class SearchWallpaperPreviewActivity extends FragmentActivity implements View.OnClickListener {

    /**
     * Sample app-screen images indexed by fragment position, so positions 0 to 2 are the only
     * valid ones.
     */
    private static final int[] PREVIEW_APPS_RES = {R.drawable.search_preview_apps1,
            R.drawable.search_preview_apps2, R.drawable.search_preview_apps3};
    private WallpaperPreviewer mPreviewer;
    private WallpaperContainer.Wallpaper mWallpaper;
    /**
     * Held in a field because Picasso keeps only a weak reference to a Target, and a local one
     * could be collected before the image arrives.
     */
    private WallpaperLoader mLoader = new WallpaperLoader();
    private Toast mToast;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.search_wallpaper_preview);

        mPreviewer = (WallpaperPreviewer) findViewById(R.id.wallpaper_previewer);
        // The intent must carry a wallpaper extra, because its fields are read below without a
        // null check.
        mWallpaper = (WallpaperContainer.Wallpaper) getIntent().getParcelableExtra("wallpaper");

        Reaper.processReaper(this, "Find", "Find_Preview_WallPaper", String.valueOf(mWallpaper.title), -1);

        final Button backBtn = (Button) findViewById(R.id.btn_back);
        final Button applyBtn = (Button) findViewById(R.id.btn_apply);

        backBtn.setOnClickListener(this);
        applyBtn.setOnClickListener(this);

        // A zero or negative desired wallpaper size falls back to the screen size. For example, a
        // desired width of 0 on a 1080-pixel-wide display gives 1080.
        final int width = getWallpaperDesiredMinimumWidth() > 0 ? getWallpaperDesiredMinimumWidth() : getResources().getDisplayMetrics().widthPixels;
        final int height = getWallpaperDesiredMinimumHeight() > 0 ? getWallpaperDesiredMinimumHeight() : getResources().getDisplayMetrics().heightPixels;

        // resize plus centerCrop scales the image to cover the target box and trims the overflow,
        // so the preview keeps its aspect ratio.
        PicassoUtil.gen(this)
                .load(mWallpaper.url)
                .resize(width, height)
                .centerCrop().into(mLoader);
    }

    @Override
    public void onClick(View v) {
        final int id = v.getId();
        if (id == R.id.btn_back) {
            finish();
        } else if (id == R.id.btn_apply) {
            if (mWallpaper != null) {
                // This first toast shows that applying has started, and the listener below
                // replaces it with the result.
                showToast(R.string.search_wallpaper_apply);
                WallpaperSetter.set(this, mWallpaper, false, new WallpaperSetter.OnWallpaperSetterListener() {
                    @Override
                    public void onSuccess() {
                        showToast(R.string.search_wallpaper_apply_suc);
                    }

                    @Override
                    public void onFail() {
                        // A failure is reported as a network error only when no network is
                        // connected or connecting; otherwise the generic failure text is shown.
                        ConnectivityManager cm = (ConnectivityManager) getApplicationContext().getSystemService(Context.CONNECTIVITY_SERVICE);
                        NetworkInfo info = cm.getActiveNetworkInfo();
                        if (info != null && info.isConnectedOrConnecting()) {
                            showToast(R.string.search_wallpaper_apply_fai);
                        } else {
                            showToast(R.string.network_error);
                        }
                    }
                });
            }
        }
    }

    /**
     * Cancelling the previous toast makes each new message replace the last one instead of
     * queueing behind it.
     */
    private void showToast(int resId) {
        if (mToast != null) {
            mToast.cancel();
        }
        mToast = Toast.makeText(getApplicationContext(), resId, Toast.LENGTH_SHORT);
        mToast.show();
    }

    private class ScreenAdapter extends WallpaperPreviewer.PreviewContentAdapter {

        private ScreenAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            ScreenFragment fragment = new ScreenFragment();
            Bundle args = new Bundle();
            args.putInt("index", position);
            fragment.setArguments(args);
            return fragment;
        }
    }

    /**
     * Static and public so the framework can recreate it from its arguments, and the index
     * argument picks the image.
     */
    public static class ScreenFragment extends Fragment {

        @Override
        public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
            final View view = inflater.inflate(R.layout.search_wallpaper_preview_apps, container, false);
            final ImageView appsView = (ImageView) view.findViewById(R.id.preview_apps);
            appsView.setImageResource(PREVIEW_APPS_RES[getArguments().getInt("index")]);
            return view;
        }

    }

    private class WallpaperLoader implements Target {

        @Override
        public void onBitmapLoaded(Bitmap bitmap, Picasso.LoadedFrom from) {
            // Picasso calls this on the main thread, so views can be touched directly. The preview
            // pages are attached only after the wallpaper is in place.
            mPreviewer.setWallpaper(bitmap);
            if (mWallpaper.showPreviewIcon) {
                mPreviewer.setPreviewAdapater(new ScreenAdapter(getSupportFragmentManager()));
            }
        }

        /**
         * A failed load is ignored, leaving the previewer without a wallpaper or preview pages.
         */
        @Override
        public void onBitmapFailed(Drawable errorDrawable) {
        }

        @Override
        public void onPrepareLoad(Drawable placeHolderDrawable) {
        }
    }
}
