/*
 * Shows one theme's preview pages with a single button that downloads or applies the theme, plus
 * action bar items to update or delete it. onCreate resolves the theme from the intent's identity
 * and content type and lays out previews in initDimens. Except for default themes and APK themes
 * opened in landscape, it adds ThemeDetailFragment, whose cursor over the downloads table sets the
 * button state through changeStatus. downloadTheme enqueues a request whose description is the
 * theme name, the value that fragment's query matches. applyTheme shows a progress dialog that
 * AppliedReceiver ends by finishing the activity, or that the handler's 60-second timeout ends
 * with a failure toast.
 */
package com.lenovo.launcher.theme;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Fragment;
import android.app.FragmentManager;
import android.app.LoaderManager;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.CursorLoader;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.Loader;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.database.Cursor;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.lenovo.launcher.R;
import com.lenovo.launcher.Reaper;
import com.lenovo.launcher.theme.data.ContentLoadThemeNet;
import com.lenovo.launcher.theme.data.Manager;
import com.lenovo.launcher.theme.data.Theme;
import com.lenovo.launcher.theme.data.ThemeApk;
import com.lenovo.launcher.theme.data.ThemeDefault;
import com.lenovo.launcher.theme.data.ThemeLocal;
import com.lenovo.launcher.theme.data.ThemeNet;
import com.lenovo.launcher.theme.downloads.DownloadManager;
import com.lenovo.launcher.theme.downloads.Downloads;
import com.lenovo.launcher.theme.util.Escape;

import java.io.File;

public class ThemeDetailActivity extends BaseActivity {

    public static final String TAG = "ThemeDetailActivity";

    /**
     * The download target is DOWNLOAD_DIR + theme name + this suffix, e.g. a theme named "Ocean"
     * goes to .../.lelauncher/theme_download/Ocean.zip.
     */
    private static final String DOWNLOAD_SUFFIX = ".zip";

    private static final String DOWNLOAD_DIR = Environment.getExternalStorageDirectory().getAbsolutePath()
            + "/.lelauncher/theme_download/";

    /**
     * Height-to-width factor for previews: portrait height is width * 1.6, landscape height is
     * width / 1.6.
     */
    private static final float DEFAULT_RATIO = 1.6f;

    /**
     * Button states: DOWNLOAD is enabled and starts a download, DOWNLOADING is disabled, and
     * DOWNLOADED is enabled and applies the theme.
     */
    enum Status {
        DOWNLOAD, DOWNLOADING, DOWNLOADED
    }

    private AppliedReceiver mAppliedReceiver;

    /** slide apply themes layout width height **/
    private int mDisplayWidth = 0;
    private int mDisplayHeight = 0;
    private int mPreviewWidth = 0;
    private int mPreviewHeight = 0;

    private Button mApplyButton;
    private LinearLayout mContainer = null;
    private ProgressDialog mApplyDialog;
    /**
     * Set once in onCreate; it stays null only when the activity finishes early, which
     * onCreateOptionsMenu checks for.
     */
    private Theme mTheme;
    private Manager.ContentType mContentType;
    /**
     * Starts as DOWNLOAD and, after construction, is changed only through changeStatus, so text,
     * enabled state and mStatus stay in step.
     */
    private Status mStatus;
    private MenuItem mUpdateItem;

    public ThemeDetailActivity() {
        mStatus = Status.DOWNLOAD;
    }

    private final int MSG_APPLY_THEME_TIMEOUT = 0;
    @SuppressLint("HandlerLeak")
    private final Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
            case MSG_APPLY_THEME_TIMEOUT:
                mApplyDialog.dismiss();
                Toast.makeText(ThemeDetailActivity.this, R.string.theme_appling_failed, Toast.LENGTH_SHORT).show();
                break;

            default:
                break;
            }
        }
    };

    /**
     * A click while DOWNLOADING does nothing, though changeStatus already disables the button in
     * that state.
     */
    private View.OnClickListener mOnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (mStatus) {
            case DOWNLOAD:
                downloadTheme();
                break;
            case DOWNLOADED:
                applyTheme();
                break;
            default:
                break;
            }
        }
    };

    private void downloadTheme() {
        // Switched before the network check so the button is disabled at once and cannot start a
        // second request; switched back when nothing is enqueued.
        final Status aStatus = mStatus;
        changeStatus(Status.DOWNLOADING);
        // With no connected network, nothing is enqueued and the earlier status is restored in the
        // else branch below.
        ConnectivityManager cm = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo aNetworkInfo = cm.getActiveNetworkInfo();
        if ((aNetworkInfo != null) && aNetworkInfo.isConnected()) {
            // The URL lookup and the enqueue run off the main thread; only the status rollback is
            // posted back to it.
            new Thread(new Runnable() {
                public void run() {
                    String aDownloadUrl = ((ContentLoadThemeNet) Manager.getInstance(ThemeDetailActivity.this)
                            .getContentLoad(Manager.ContentType.ThemeNet)).getDownloadUrl(mTheme);
                    if (aDownloadUrl != null) {
                        aDownloadUrl = Escape.escapeSpace(aDownloadUrl);
                        Log.d(TAG, "Escape Url: " + aDownloadUrl);
                        DownloadManager.Request aReq = new DownloadManager.Request(Uri.parse(aDownloadUrl));
                        aReq.setTitle(mTheme.getName());
                        // The description is the theme name, which ThemeDetailFragment's query
                        // matches to find this download again.
                        aReq.setDescription(mTheme.getName());
                        aReq.setDestinationUri(Uri.fromFile(new File(DOWNLOAD_DIR + mTheme.getName() + DOWNLOAD_SUFFIX)));
                        // After enqueueing, the button stays DOWNLOADING; later states come from
                        // the fragment's loader on the downloads table.
                        DownloadManager.getInstance(ThemeDetailActivity.this).enqueue(aReq);
                    } else {
                        // changeStatus touches the button, so the rollback for a missing URL must
                        // run on the UI thread.
                        runOnUiThread(new Runnable() {
                            public void run() {
                                changeStatus(aStatus);
                            }
                        });
                    }
                }
            }).start();
        } else {
            Toast.makeText(this, R.string.dialog_download_error_titles, Toast.LENGTH_SHORT).show();
            changeStatus(aStatus);
        }
    }

    private void applyTheme() {
        String aMsg = getString(R.string.theme_appling_progress);
        mApplyDialog = ProgressDialog.show(this, null, aMsg, true, false);
        // Clearing any pending timeout first makes a repeated apply restart the full 60-second
        // window instead of leaving an earlier one to fire.
        mHandler.removeMessages(MSG_APPLY_THEME_TIMEOUT);
        mHandler.sendEmptyMessageDelayed(MSG_APPLY_THEME_TIMEOUT, 60 * 1000);
        // Success is reported through one of the broadcasts AppliedReceiver listens for, which
        // finishes the activity.
        mTheme.apply(this);
    }

    protected void onCreate(android.os.Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registered before any early finish(), so the unregisterReceiver call in onDestroy always
        // has a matching registration.
        mAppliedReceiver = new AppliedReceiver();
        IntentFilter aFilter = new IntentFilter();
        aFilter.addAction("action_themecenter_themechange_lelauncher_done");
        aFilter.addAction("action.letheme.appling");
        registerReceiver(mAppliedReceiver, aFilter);
        setContentView(R.layout.activity_theme_detail);
        Intent aIntent = getIntent();
        if (aIntent == null) {
            finish();
            return;
        }
        // Without an identity extra, or when no content matches it, the activity finishes with no
        // UI set up.
        String aIndentity = aIntent.getStringExtra("EXTRA_INDENTITY");
        if (aIndentity != null) {
            mContentType = (Manager.ContentType) aIntent.getSerializableExtra("EXTRA_CONTENT_TYPE");
            mTheme = (Theme) Manager.getInstance(this).getContent(mContentType, aIndentity);
            if (mTheme == null) {
                finish();
                return;
            }
            mActionBar.setTitle(mTheme.getName());
            setTitle(mTheme.getName());
        } else {
            finish();
            return;
        }
        // APK themes are always locked to portrait; when opened in landscape or an undefined
        // orientation they get previews and an Apply button, and return before any download
        // fragment is added.
        if (mTheme instanceof ThemeApk) {
            switch (getResources().getConfiguration().orientation) {
            case Configuration.ORIENTATION_UNDEFINED:
            case Configuration.ORIENTATION_LANDSCAPE:
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                initDimens();

                changeStatus(Status.DOWNLOADED);
                
                return;
            default:
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                break;
            }
        }
        // Must run before changeStatus, since initDimens is where mApplyButton is assigned.
        initDimens();
        // Default themes need no download lookup and can be applied at once.
        if (mTheme instanceof ThemeDefault) {
            changeStatus(Status.DOWNLOADED);
        } else {
            FragmentManager aManager = getFragmentManager();
            // A fragment restored after recreation is kept, so a second one is not added on top of
            // it.
            Fragment aFragment = aManager.findFragmentById(android.R.id.content);
            if (aFragment == null) {
                ThemeDetailFragment aFragmentDetail = new ThemeDetailFragment();
                Bundle aData = new Bundle();
                aData.putString("indentity", aIndentity);
                aFragmentDetail.setArguments(aData);
                aManager.beginTransaction().add(android.R.id.content, aFragmentDetail).commit();
            }
        }
    }

    /**
     * Sizes previews from the display, e.g. portrait 1080x1920 gives width 1080*3/5 = 648 and
     * height round(648*1.6) = 1037; landscape 1920x1080 gives 1152 by round(1152/1.6) = 720.
     */
    private void initDimens() {
        DisplayMetrics aMetric = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(aMetric);
        mDisplayWidth = aMetric.widthPixels;
        mDisplayHeight = aMetric.heightPixels;
        if (mDisplayWidth > mDisplayHeight) {
            mPreviewWidth = mDisplayWidth * 3 / 5;
            mPreviewHeight = Math.round(mPreviewWidth / DEFAULT_RATIO);
        } else {
            mPreviewWidth = mDisplayWidth * 3 / 5;
            mPreviewHeight = Math.round(mPreviewWidth * DEFAULT_RATIO);
        }
        mContainer = (LinearLayout) findViewById(R.id.container);
        int aTopMargins = getResources().getDimensionPixelOffset(
                R.dimen.wallpaperperview_LinearLayout_wallpreviewbg_top);
        // One fifth of the width on each side, e.g. 216 px each for 1080, which leaves 648 px, the
        // preview width.
        mContainer.setPadding(mDisplayWidth / 5, 0, mDisplayWidth / 5, aTopMargins);
        mApplyButton = (Button) findViewById(R.id.apply_button);
        mApplyButton.setOnClickListener(mOnClickListener);

        LinearLayout.LayoutParams aParams = new LinearLayout.LayoutParams(mPreviewWidth, mPreviewHeight);
        LinearLayout.LayoutParams aPadding = new LinearLayout.LayoutParams(80, 80);
        // The requested orientation, not the current configuration, picks the preview set and its
        // page count.
        int aOrientation = getRequestedOrientation();
        int aPageCount = mTheme.getPreviewSize(aOrientation);
        // Cleared so that a rerun after a configuration change rebuilds the pages instead of
        // appending to them.
        mContainer.removeAllViews();
        for (int i = 0; i < aPageCount; i++) {
            ImageView aImageView = new ImageView(this);
            aImageView.setLayoutParams(aParams);
            aImageView.setScaleType(ImageView.ScaleType.FIT_XY);
            // The default background shows until bindImageToView fills in the preview.
            aImageView.setImageResource(R.drawable.theme_default_background);
            mContainer.addView(aImageView);
            mTheme.bindImageToView(aOrientation, i, aImageView, mPreviewWidth, mPreviewHeight);
            ImageView aPaddingView = new ImageView(this);
            aPaddingView.setLayoutParams(aPadding);
            mContainer.addView(aPaddingView);
        }
        // Drops the trailing 80x80 spacer, so spacers sit only between previews.
        mContainer.removeViewAt(mContainer.getChildCount() - 1);
    }

    public void onConfigurationChanged(Configuration config) {
        super.onConfigurationChanged(config);
        // Rebuilds the preview sizes and pages for the new display dimensions.
        initDimens();
    }

    @Override
    protected void onDestroy() {
        // The dialog may still be showing when AppliedReceiver finishes the activity; dismissing
        // it here keeps it from outliving the window.
        if (mApplyDialog != null) {
            mApplyDialog.dismiss();
        }
        // Keeps the timeout from firing after destruction and touching a dismissed dialog.
        mHandler.removeMessages(MSG_APPLY_THEME_TIMEOUT);
        unregisterReceiver(mAppliedReceiver);
        super.onDestroy();
    }

    private class AppliedReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            // mApplyDialog is null when the broadcast arrives before any apply was started from
            // this screen; the activity finishes either way.
            if (mApplyDialog != null) {
                mApplyDialog.setMessage(getResources().getString(R.string.theme_applying_success));
            }
            ThemeDetailActivity.this.finish();
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        boolean isConsumed = true;
        if (mTheme == null) {
            isConsumed = super.onCreateOptionsMenu(menu);
        } else {
            // Update and delete actions in the action bar
            if (mTheme.getThemeState() == Theme.ThemeState.UPDATE) {
                if (mStatus != Status.DOWNLOADING) {
                    // Item 3 is the update action, added only when the theme reports UPDATE and no
                    // download is in progress.
                    mUpdateItem = menu.add(Menu.NONE, 3, 0, "");
                    mUpdateItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM);
                    mUpdateItem.setIcon(R.drawable.theme_update);
                }
            }
            if (mTheme.canDelete()) {
                MenuItem item = menu.add(Menu.NONE, 2, 0, R.string.wallpaper_delete);
                item.setShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM);
                item.setIcon(R.drawable.download_btn_del_selector);
            } else {
                // When the theme cannot be deleted, the result is whatever the superclass returns;
                // otherwise true.
                isConsumed = super.onCreateOptionsMenu(menu);
            }
        }
        return isConsumed;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean isConsumed = true;
        // While a download runs, every item, including update and delete, is handed to the
        // superclass.
        if (mStatus == Status.DOWNLOADING) {
            isConsumed = super.onOptionsItemSelected(item);
        } else if (item.getItemId() == 3) {
            // Hidden so the update action cannot be started twice; downloadTheme then disables the
            // button.
            mUpdateItem.setVisible(false);
            downloadTheme();
        } else if (item.getItemId() == 2) {
            // APK themes delete themselves without confirmation; every other type asks first
            // through a dialog.
            if (mTheme instanceof ThemeApk) {
                mTheme.delete(this);
            } else {
                AlertDialog.Builder aBuilder = new AlertDialog.Builder(this);
                aBuilder.setMessage(getString(R.string.theme_delete)).setNegativeButton(getString(R.string.result_cancel), null)
                        .setPositiveButton(getString(R.string.result_ok), new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                // Deletes through the content loader for the type this screen was
                                // opened with, then closes the screen.
                                Manager.getInstance(ThemeDetailActivity.this).getContentLoad(mContentType).deleteContent(mTheme);
                                ThemeDetailActivity.this.finish();
                            }
                        });
                aBuilder.show();
            }
        } else {
            isConsumed = super.onOptionsItemSelected(item);
        }
        return isConsumed;
    }

    /**
     * UI 变化 1:下载; 2:下载中;3:已下载
     **/
    public void changeStatus(Status pStatus) {
        // Touches the button, so call it on the main thread and only after initDimens has assigned
        // mApplyButton.
        mStatus = pStatus;
        switch (mStatus) {
        case DOWNLOAD:
            mApplyButton.setText(R.string.status_download);
            mApplyButton.setEnabled(true);
            break;
        case DOWNLOADED:
            mApplyButton.setText(R.string.apply);
            mApplyButton.setEnabled(true);
            break;
        case DOWNLOADING:
            mApplyButton.setText(R.string.status_downloading);
            mApplyButton.setEnabled(false);
            break;
        default:
            break;
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        Reaper.reaperResume(this);
    };

    @Override
    protected void onPause() {
        Reaper.reaperPause(this);
        super.onPause();
    };

    /**
     * 维护下载Resource类的Fragment
     **/
    public static class ThemeDetailFragment extends Fragment implements LoaderManager.LoaderCallbacks<Cursor> {

        /**
         * Taken from the "indentity" argument, or "" when none is given; the download query itself
         * matches by theme name.
         */
        private String mIndentity = "";

        private ThemeDetailActivity mActivity = null;

        @Override
        public void onCreate(Bundle pSavedInstanceState) {
            super.onCreate(pSavedInstanceState);
            Bundle aBundle = getArguments();
            if (aBundle != null) {
                mIndentity = aBundle.getString("indentity", mIndentity);
            }

        }

        @Override
        public void onAttach(Activity activity) {
            super.onAttach(activity);
            // Assigned here, before onActivityCreated starts the loader, so the loader callbacks
            // can rely on it.
            mActivity = (ThemeDetailActivity) activity;
        }

        @Override
        public void onActivityCreated(Bundle savedInstanceState) {
            super.onActivityCreated(savedInstanceState);
            // initLoader reuses an existing loader with id 0 after recreation instead of starting
            // a new query.
            getLoaderManager().initLoader(0, null, this);
        }

        public Loader<Cursor> onCreateLoader(int id, Bundle args) {
            // Matches rows whose description equals the theme name, as set by downloadTheme.
            String aSelection = "description == ?";
            return new CursorLoader(getActivity(), Downloads.Impl.CONTENT_URI, null, aSelection,
                    new String[] { mActivity.mTheme.getName() }, null);
        }

        @Override
        public void onLoadFinished(Loader<Cursor> loader, Cursor data) {
            if (data.getCount() == 0) {
                // With no download row, a non-local theme in NORMAL state offers a download; any
                // other theme is treated as already present.
                if (!(mActivity.mTheme instanceof ThemeLocal)
                        && mActivity.mTheme.getThemeState() == Theme.ThemeState.NORMAL) {
                    mActivity.changeStatus(Status.DOWNLOAD);
                } else {
                    mActivity.changeStatus(Status.DOWNLOADED);
                    DownloadManager aDownloadManager = DownloadManager.getInstance(mActivity);
                    // Records a completed download for a theme that is already present, then marks
                    // that record as unzipped.
                    long aId = aDownloadManager.addCompletedDownload(mActivity.mTheme.getName(),
                            mActivity.mTheme.getName(), false, "application/zip", mActivity.mTheme.getIdentity(),
                            1000L, false);
                    aDownloadManager.unzipDone(aId);
                }
            } else {
                // When several rows match, the status of the cursor's last row decides the button
                // state.
                data.moveToLast();
                int aStatusColumn = data.getColumnIndexOrThrow("status");
                // Download status codes of the downloads provider
                switch (data.getInt(aStatusColumn)) {
                case Downloads.Impl.STATUS_PENDING:
                case Downloads.Impl.STATUS_RUNNING:
                case 197:
                {
                    mActivity.changeStatus(Status.DOWNLOADING);
                }
                    break;
                case Downloads.Impl.STATUS_SUCCESS:
                {
                    // A finished download is broadcast with its row id; the button stays
                    // DOWNLOADING until a later load reports STATUS_UNZIPPED.
                    Intent aIntent = new Intent("launcher.intent.action.DOWNLOAD_COMPLETE");
                    aIntent.putExtra("extra_download_id", data.getLong(data.getColumnIndex("_id")));
                    mActivity.sendBroadcast(aIntent);
                    mActivity.changeStatus(Status.DOWNLOADING);
                }
                    break;
                case Downloads.Impl.STATUS_UNZIPPED:
                {
                    mActivity.changeStatus(Status.DOWNLOADED);
                    // Once unzipped, a network theme in NORMAL state has its download row removed.
                    if (mActivity.mTheme instanceof ThemeNet && mActivity.mTheme.getThemeState() == Theme.ThemeState.NORMAL) {
                        DownloadManager aDownloadManager = DownloadManager.getInstance(mActivity);
                        long aId = data.getLong(data.getColumnIndex("_id"));
                        aDownloadManager.remove(aId);
                    }
                }
                    break;
                default:
                    // Any other status also keeps the button disabled.
                    mActivity.changeStatus(Status.DOWNLOADING);
                    break;
                }
            }
        }

        @Override
        public void onLoaderReset(Loader<Cursor> loader) {

        }
    }
}
