/*
 * Shows a large preview of one wallpaper, looked up from the identity and content type in the
 * launching intent, and applies it to the home screen, the lock screen or both. onCreate resolves
 * the Wallpaper through Manager, records the screen size and wires the apply button. It then
 * starts LoadWallpapperAsyncTask, which fills mSourceImage on a worker thread and enables the
 * button once the bitmap is shown. A click shows a spinner that cannot be cancelled and runs
 * SetWallpaperAsyncTask, which writes the bitmap to the chosen targets, may store a copy, and
 * finishes the activity. The target flags are re-read from shared preferences when the mode dialog
 * reports a change, and the options menu offers crop and delete.
 */
package com.lenovo.launcher.theme;

import android.annotation.SuppressLint;
import android.app.ActionBar;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.DialogFragment;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.Settings;
import android.util.DisplayMetrics;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import com.lenovo.launcher.R;
import com.lenovo.launcher.Reaper;
import com.lenovo.launcher.theme.data.Constants;
import com.lenovo.launcher.theme.data.Manager;
import com.lenovo.launcher.theme.data.Wallpaper;
import com.lenovo.launcher.theme.util.LogUtil;

/**
 * Implements the mode dialog's listener so that WallpaperSetModeDialogFragment can call
 * onModeChanged here.
 */
public class PreviewActivity extends Activity implements WallpaperSetModeDialogFragment.OnWallpaperModeChangedListener {
    public static final String TAG = "PreviewActivity";
    /**
     * Static, so every instance shares these values, and each onCreate overwrites them with the
     * default display's metrics.
     */
    protected static int mScreenWidth;
    protected static int mScreenHeight;
    /**
     * Both flags start true, so an apply targets desktop and lock screen until checkWallpaperMode
     * narrows them.
     */
    protected boolean mLockScreenSelect = true;
    protected boolean mDesktopSelect = true;
    protected ProgressDialog mProgressDialog;

    private Button mWallButton;
    private Button mShowMenuButton;
    private ImageView mImageView;
    private ProgressBar mLoadingProgress;
    /**
     * Written on the loader's worker thread and read by the click handler and the apply task; null
     * means nothing is loaded yet or the load produced nothing.
     */
    private Bitmap mSourceImage;
    private RelativeLayout mMenuContainer;
    /**
     * Stays null when the intent has no identity extra; then crop does nothing, delete is hidden
     * and no image loads.
     */
    private Wallpaper mWallpaper;

    @SuppressLint({"NewApi", "NewApi"})
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Phones are locked to portrait, while tablets keep whatever orientation the system gives
        // them.
        if (!Constants.isTablet(this)) {
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }

        // Set before setContentView so the layout and action bar inflate with the overlay theme.
        setTheme(R.style.Theme_LeLauncher_Holo_ThemeCenter_Custom_ActionBar_Overlay);
        setContentView(R.layout.third_wallpaper_preview);
        ActionBar actionBar = getActionBar();
        actionBar.setDisplayShowHomeEnabled(false);
        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setTitle(R.string.desktop_preview);

        Intent intent = getIntent();
        if (intent != null) {
            // This key string must match what CropActivity is given below, because the crop path
            // forwards the same identity.
            String indentity = intent.getStringExtra("EXTRA_INDENTITY");
            if (indentity != null) {
                Manager.ContentType type =
                        (Manager.ContentType) intent.getSerializableExtra("EXTRA_CONTENT_TYPE");
                // The cast assumes the content found for this type is a Wallpaper; any other class
                // would throw ClassCastException here.
                mWallpaper =
                        (Wallpaper) Manager.getInstance(this).getContent(type, indentity);
            }
        }
        DisplayMetrics dm = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(dm);
        mScreenWidth = dm.widthPixels;
        mScreenHeight = dm.heightPixels;
        LogUtil.LOGD(TAG, "" + mScreenWidth + "X" + mScreenHeight);
        // One dialog is created here and reused by showProgressDialog, the apply task,
        // processdialog and onDestroy.
        mProgressDialog = new ProgressDialog(this, AlertDialog.THEME_DEVICE_DEFAULT_LIGHT);
        mLoadingProgress = (ProgressBar) findViewById(R.id.pb_loading);
        mWallButton = (Button) findViewById(R.id.wallsetloadButton);
        mImageView = (ImageView) findViewById(R.id.preview_image);
        mWallButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View iv) {
                // Clicks do nothing until the loader has produced a bitmap; the button is disabled
                // first so a second apply task cannot start while one runs.
                if (mSourceImage != null) {
                    mWallButton.setEnabled(false);
                    showProgressDialog();
                    // The flags are copied into the task at click time, so a later mode change
                    // does not affect an apply already in progress.
                    new PreviewActivity.SetWallpaperAsyncTask(mDesktopSelect,mLockScreenSelect).execute(new Void[0]);
                }
            }
        });

        mMenuContainer = (RelativeLayout) findViewById(R.id.menuContainer);
        mMenuContainer.setVisibility(View.GONE);

        mShowMenuButton = (Button) findViewById(R.id.showMenuButton);

        // Started last because its onPreExecute touches mLoadingProgress and mWallButton, which
        // must already be found.
        new PreviewActivity.LoadWallpapperAsyncTask().execute(new Void[0]);
    }

    private void checkWallpaperMode() {
        // If the key is missing the default constant is used; any value other than the three
        // handled cases leaves the flags and button text as they were.
        SharedPreferences perm = getSharedPreferences("com.lenovo.launcher.theme",MODE_PRIVATE);
        int applyMode = perm.getInt("WallpaperApplyMode", WallpaperSetModeDialogFragment.SHARE_PRE_VALUE_DEFAULT);
        switch (applyMode) {
            case WallpaperSetModeDialogFragment.SHARE_PRE_VALUE_DESKTOP:
                mShowMenuButton.setText(R.string.wallpaper_apply_mode_desktop);
                mDesktopSelect = true;
                mLockScreenSelect = false;
                break;
            case WallpaperSetModeDialogFragment.SHARE_PRE_VALUE_LOCK:
                mShowMenuButton.setText(R.string.wallpaper_apply_mode_lock);
                mDesktopSelect = false;
                mLockScreenSelect = true;
                break;
            case WallpaperSetModeDialogFragment.SHARE_PRE_VALUE_ALL:
                mShowMenuButton.setText(R.string.wallpaper_apply_mode_all);
                mDesktopSelect = true;
                mLockScreenSelect = true;
                break;
            default:
                break;
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.preview_activity_menu,  menu);
        // The menu is built after onCreate, so mWallpaper is already resolved when deciding
        // whether delete is visible.
        final MenuItem item = menu.findItem(R.id.menu_delete);
        if (mWallpaper != null && mWallpaper.canDelete()) {
            item.setVisible(true);
        } else {
            item.setVisible(false);
        }
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(final MenuItem item) {
        boolean handled = true;
        switch (item.getItemId()) {
            case android.R.id.home:
                finish();
                break;
            case R.id.menu_crop:
                if (mWallpaper == null) {
                    break;
                }
                // The crop screen gets the same identity and the original content type so it can
                // resolve the same wallpaper; the preview then finishes and does not stay
                // underneath.
                Intent intent = new Intent(this, CropActivity.class);
                intent.putExtra("EXTRA_INDENTITY", mWallpaper.getIdentity());
                intent.putExtra("EXTRA_CONTENT_TYPE", getIntent().getSerializableExtra("EXTRA_CONTENT_TYPE"));
                startActivity(intent);
                finish();
                break;
            case R.id.menu_delete:
                // Deletion waits for confirmation; the cancel button has no listener, so it only
                // closes the dialog.
                AlertDialog.Builder builder = new AlertDialog.Builder(this);
                builder.setMessage(getString(R.string.theme_delete))
                        .setNegativeButton(getString(R.string.result_cancel),
                                null)
                        .setPositiveButton(getString(R.string.result_ok),
                                new DialogInterface.OnClickListener() {

                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        Manager.ContentType type = (Manager.ContentType)
                                                getIntent().getSerializableExtra(
                                                        "EXTRA_CONTENT_TYPE");
                                        Manager.getInstance(PreviewActivity.this)
                                                .deleteContent(type, mWallpaper);
                                        finish();
                                    }
                                });
                builder.show();
                break;
            default:
                // Returning false lets the framework handle items this screen does not know.
                handled = false;
        }
        return handled;
    }

    public void showProgressDialog() {
        // Indeterminate and not cancelable, so the user cannot dismiss it while the wallpaper is
        // being written.
        mProgressDialog.setIndeterminate(true);
        mProgressDialog.setCancelable(false);
        mProgressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        mProgressDialog.setMessage(getResources().getString(R.string.wallperviewsetting));
        mProgressDialog.show();
    }

    public void dismissProgressDialog() {
        // Can be called whether or not the dialog was ever shown.
        if ((mProgressDialog != null) && (mProgressDialog.isShowing())) {
            mProgressDialog.dismiss();
        }
    }

    private class SetWallpaperAsyncTask extends AsyncTask<Void, Integer, Boolean> {
        private boolean mbDesktop;
        private boolean mbLockscreen;
        public SetWallpaperAsyncTask(boolean desktop,boolean lockscreen) {
            mbDesktop = desktop;
            mbLockscreen = lockscreen;
        }

        protected Boolean doInBackground(Void... params) {
            boolean status = true;

            try {
                int desiredWidth = WallpaperDimensionUtil.getInstance(PreviewActivity.this).getDisplayWidth();
                int desiredHeight = WallpaperDimensionUtil.getInstance(PreviewActivity.this).getDisplayHeight();
                int scaleWidth = WallpaperDimensionUtil.getInstance(PreviewActivity.this).getWallpaperDimensionWidth();
                int scaleHeight = WallpaperDimensionUtil.getInstance(PreviewActivity.this).getWallpaperDimensionHeight();

                // Apply to home screen and lock screen separately
                if(mbDesktop){
                    // An exception from either setter jumps to the catch and sets status to false;
                    // the lock-screen step is skipped if the desktop step throws.
                    WallpaperUtils.setDesktopWallpaper(PreviewActivity.this, mSourceImage);
                }
                if(mbLockscreen){
                    WallpaperUtils.selectLockScreenWallpaper(PreviewActivity.this, mSourceImage);
                    // These two settings are written only after selectLockScreenWallpaper returns
                    // normally.
                    Settings.System.putInt(getContentResolver(), "lock_screen_wallpaper_set_flag", 2);
                    Settings.System.putInt(getContentResolver(), "lock_screen_wallpaper_changed", 1);
                }

            } catch (Exception e) {
                e.printStackTrace();
                status = false;
            }

            // Runs outside the try, so a copy is stored even when applying failed; for a wallpaper
            // named "Sunset" the file is "Sunset.jpg" under the applied-wallpaper path.
            if(mWallpaper != null && mWallpaper.canStore() && mSourceImage != null) {
                WallpaperUtils.storeWallpaper(mSourceImage,
                                              Constants.getAppliedWallpaperPath(),
                                              mWallpaper.getName() + ".jpg");
            }

            return status;
        }

        protected void onPostExecute(Boolean status) {

            mProgressDialog.setMessage(getResources().getString(R.string.wallsetsuccess));
            // Finishing leads to onDestroy, which dismisses the dialog if it is still showing.
            finish();
        }
    }

    private class LoadWallpapperAsyncTask extends AsyncTask<Void, Integer, Bitmap> {

        /**
         * Runs on the UI thread before loading: it shows the spinner and keeps the apply button
         * off until a bitmap exists.
         */
        protected void onPreExecute() {
            mLoadingProgress.setVisibility(View.VISIBLE);
            mWallButton.setEnabled(false);
        }

        protected Bitmap doInBackground(Void... params) {
            if (mWallpaper != null) {
                // The bitmap is stored in the field rather than returned, so onPostExecute checks
                // mSourceImage and ignores its own argument.
                mSourceImage = mWallpaper.loadWallpaper(PreviewActivity.this);
            }
            return null;
        }

        protected void onPostExecute(Bitmap wallpaper) {
            // When loading yields null, the spinner stays visible and the button stays disabled.
            if (mSourceImage != null) {
                mImageView.setImageBitmap(mSourceImage);
                mLoadingProgress.setVisibility(View.GONE);
                mWallButton.setEnabled(true);
            }
        }
    }

    protected void onDestroy() {
        if ((this.mSourceImage != null) && (!this.mSourceImage.isRecycled())) {
            // Clearing the field drops this activity's reference so the bitmap can be collected.
            this.mSourceImage = null;
        }
        super.onDestroy();
        // Dismissed here so the dialog window does not outlive the activity.
        if ((mProgressDialog != null) && (mProgressDialog.isShowing())) {
            mProgressDialog.dismiss();
        }
    }

    public void processdialog() {
        // Dismisses the spinner and re-enables the button so another apply can be started.
        mProgressDialog.setMessage(getResources().getString(R.string.wallsetsuccess));
        if (mProgressDialog.isShowing()) {
            mProgressDialog.dismiss();
        }
        mWallButton.setEnabled(true);
    }

    public void showMenuDialog() {
        DialogFragment newFragment = WallpaperSetModeDialogFragment.newInstance();
        // The fragment reports a mode change back through onModeChanged.
        newFragment.show(getFragmentManager(), "dialog");
    }

    public void onModeChanged() {
        // Re-reads the stored mode so the next apply uses the new targets and the button label
        // matches.
        checkWallpaperMode();
    }

    // Crops the largest centered region of the given aspect ratio
    public Bitmap crop(Bitmap source, float ratio) {
        // A null source returns null; ratio is width over height and is expected to be positive.
        if (source == null) {
            return null;
        }

        int sourceWidth = source.getWidth();
        int sourceHeight = source.getHeight();
        int xPixels = sourceWidth / 2;
        int yPixels = sourceHeight / 2;
        int targetWidth;
        int targetHeight;

        // A wider source keeps full height and trims width, otherwise it keeps full width and
        // trims height; e.g. 1000x500 with ratio 1.0 gives 2.0 > 1.0, so target is 500x500.
        if ((float)sourceWidth / (float)sourceHeight > ratio) {
            targetHeight = sourceHeight;
            targetWidth = (int)(targetHeight * ratio);
        } else {
            targetWidth = sourceWidth;
            targetHeight = (int)(targetWidth / ratio);
        }

        // Centres the target on the source midpoint; for the 1000x500 case startX = 500 - 250 =
        // 250 and startY = 250 - 250 = 0, and odd sizes can shift the crop by one pixel from
        // integer division.
        int startX = xPixels - targetWidth / 2;
        int startY = yPixels - targetHeight / 2;
        return Bitmap.createBitmap(source, startX, startY, targetWidth, targetHeight);
    }
    @Override
    protected void onResume() {
        super.onResume();
        // Reaper is told on every resume and pause; pause reports before super.onPause runs.
        Reaper.reaperResume(this);
    }

    @Override
    protected void onPause() {
        Reaper.reaperPause(this);
        super.onPause();
    }
}
