/*
 * Shows one network-backed content type in a grid that loads lazily and pages in more items when
 * scrolled to the bottom. onAttach initialises the shared Manager and registers on the EventBus.
 * onCreateView builds a reusable FrameLayout once, and onLoad starts the first load only when that
 * view exists and the fragment is visible. chooseView switches the FrameLayout between an info
 * text (loading, no network, no content) and the grid, and the Manager's EventContent replies
 * decide which one is shown. Subclasses assign the protected fields in their constructors to
 * change the content type, layouts and width factors, and can decorate each cell through
 * onGetView.
 */
package com.lenovo.launcher.theme;

import android.app.Activity;
import android.app.Fragment;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.provider.Settings;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.TextView;
import android.widget.Toast;

import com.lenovo.launcher.R;
import com.lenovo.launcher.customui.SettingsValue;
import com.lenovo.launcher.theme.data.Content;
import com.lenovo.launcher.theme.data.Manager;
import com.lenovo.launcher.theme.event.EventContent;
import com.lenovo.launcher.theme.ui.CertainView;

import de.greenrobot.event.EventBus;

import java.util.List;

public abstract class FragmentContentNet extends Fragment implements AdapterView.OnItemClickListener,
        AbsListView.OnScrollListener {
    private final String TAG = FragmentContentNet.class.getSimpleName();

    private LayoutInflater mLayoutInflater;
    private ViewGroup mContentView;
    private GridView mGridView;
    private View mLoadingView;
    private Context mContext;
    private Manager mManager;
    private ContentAdapter mContentAdapter;
    // Visible unless a pager says otherwise (the album screens add the fragment directly).
    private boolean mVisible = true;
    /**
     * Set once the first view exists. setUserVisibleHint can arrive earlier, so onLoad waits for
     * this flag.
     */
    private boolean mPrepared = false;
    /**
     * Makes the first load happen once per fragment instance; later visibility changes do not
     * reload.
     */
    protected boolean mLoaded = false;
    /**
     * Message of the layout currently inflated. -1 matches no message, so the first setView always
     * inflates.
     */
    private int mCurrentMessage = -1;

    /**
     * Messages handled by chooseView; setView compares them with mCurrentMessage so it does not
     * inflate the same layout twice.
     */
    protected final int MSG_LOADING = 0;
    protected final int MSG_NO_NETWORK = 1;
    protected final int MSG_NO_CONTENT = 2;
    protected final int MSG_SHOW_CONTENT = 3;

    // USER CAN OVERRIDE
    protected Manager.ContentType mContentType = Manager.ContentType.ThemeNetClassification;
    /**
     * Factors handed to each cell's CertainView for each orientation. Landscape reuses the
     * portrait value unless a subclass sets it.
     */
    protected float mWidthTimesPort = 0.95f;
    protected float mWidthTimesLand = mWidthTimesPort;
    protected int mNumColumnsResId = R.integer.wallpaper_local_grid_column_number;
    protected int mGridViewResId = R.layout.wallpaper_net_grid;
    protected int mGridViewId = R.id.wallpaper_net_grid;
    protected int mLoadingViewId = R.id.wallpaper_grid_loading;
    protected int mItemResId = R.layout.wallpaper_local_grid_item;
    protected int mMeasureViewId = R.id.wallpaper_preview;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);

        mContext = activity;
        mLayoutInflater = LayoutInflater.from(mContext);

        mManager = Manager.getInstance(mContext);
        Bundle extras = activity.getIntent().getExtras();
        if (extras != null) {
            mManager.init(mContentType, extras);
        }

        // Registered here and unregistered in onDestroy, so replies are still handled while the
        // view is detached between view recreations.
        EventBus.getDefault().register(this);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Later calls return the same FrameLayout, so the grid, adapter and current message
        // survive view recreation. Only the first call builds it and shows the loading text.
        if (!mPrepared) {
            mPrepared = true;
            mContentView = new FrameLayout(mContext);
            setView(MSG_LOADING, R.layout.theme_show_info);
            TextView theme_show_info = (TextView) mContentView.findViewById(R.id.theme_show_info);
            theme_show_info.setText(R.string.theme_show_info_loading);
            // Does nothing yet if the fragment is not visible; setUserVisibleHint(true) calls it
            // again later.
            onLoad();
        }

        return mContentView;
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // Both branches record visibility, but only becoming visible can trigger the one-time
        // load.
        if (getUserVisibleHint()) {
            mVisible = true;
            onLoad();
        } else {
            mVisible = false;
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        // Ends the Manager session for this content type that onAttach began.
        mManager.exit(mContentType);

        EventBus.getDefault().unregister(this);
    }

    public void onLoad() {
        // Example: a pager page created off-screen has mPrepared true but mVisible false, so its
        // load waits until the page is shown. Once mLoaded is set, no later call loads again.
        if (!mPrepared || !mVisible || mLoaded) {
            return;
        }
        mLoaded = true;
        chooseView(MSG_LOADING);
    }

    public void onEventMainThread(EventContent eventContent) {
        if (eventContent == null || eventContent.mContentType != mContentType) {
            return;
        }

        List<Content> contentList = eventContent.mContentList;
        // When the Manager reports no more pages and the grid's footer view exists, only the
        // footer is hidden and the grid stays. Otherwise, including a first reply that arrives
        // before any grid was inflated, the no-content message replaces the view.
        if (contentList == null || contentList.isEmpty()) {
            if (!mManager.hasMore(mContentType) && mLoadingView != null) {
                mLoadingView.setVisibility(View.GONE);
            } else {
                chooseView(MSG_NO_CONTENT);
            }
        } else {
            // Switching to the grid inflates a fresh GridView whenever an info message was shown
            // before, so the adapter may need to be attached again below.
            chooseView(MSG_SHOW_CONTENT);
            if (mContentAdapter == null) {
                // The first non-empty list creates the adapter. Later replies, including pages
                // requested with loadContentAsync(true), hand the adapter the list exactly as
                // given in the event.
                mContentAdapter = new ContentAdapter(mContext, contentList);
                mGridView.setAdapter(mContentAdapter);
            } else {
                mLoadingView.setVisibility(View.GONE);
                mContentAdapter.setContentList(contentList);
                // After a detour through an info message the grid is a new instance with no
                // adapter, so the existing adapter is attached again.
                if (mGridView.getAdapter() != mContentAdapter) {
                    mGridView.setAdapter(mContentAdapter);
                }
            }
        }
    }

    class ContentAdapter extends BaseAdapter {
        private List<Content> mContentList;

        public ContentAdapter(Context context, List<Content> contentList) {
            mContentList = contentList;
        }

        public void setContentList(List<Content> contentList) {
            mContentList = contentList;
            notifyDataSetChanged();
        }

        @Override
        public int getCount() {
            // A null list counts as zero items.
            return mContentList == null ? 0 : mContentList.size();
        }

        @Override
        public Object getItem(int position) {
            return mContentList.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        /**
         * Cell size from the most recent CertainView measure pass, shared by all cells. Both
         * values stay 0 until a measure finishes, and each getView applies whatever size was
         * recorded so far.
         */
        private int mChildWidth = 0;
        private int mChildHeight = 0;

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            if (convertView == null) {
                // Recycled views skip inflation. The layout params set here are replaced below
                // whenever the recorded height differs.
                convertView = mLayoutInflater.inflate(mItemResId, parent, false);
                convertView.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT,
                        AbsListView.LayoutParams.MATCH_PARENT));
            }
            int orientation = getActivity().getRequestedOrientation();
            CertainView preview = (CertainView) convertView.findViewById(mMeasureViewId);
            // Only an explicit portrait request picks the portrait factor; any other requested
            // orientation, including unspecified, uses the landscape factor.
            if (ActivityInfo.SCREEN_ORIENTATION_PORTRAIT == orientation) {
                preview.setWidthTimes(mWidthTimesPort);
            } else {
                preview.setWidthTimes(mWidthTimesLand);
            }
            preview.setOnMeasureFinishListener(new CertainView.OnMeasureFinishListener() {
                @Override
                public void onMeasureFinish(int width, int height) {
                    mChildWidth = width;
                    mChildHeight = height;
                }
            });
            // Example: once a measure reports 300 by 480, a cell whose params still hold height 0
            // gets a row height of 480 the next time it is bound.
            if (convertView.getLayoutParams().height != mChildHeight) {
                convertView
                        .setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, mChildHeight));
            }
            Content content = mContentList.get(position);
            preview.setContentDescription(content.getInfo("name"));
            // The image is bound at the most recently recorded size, using the requested
            // orientation.
            content.bindImageToView(orientation, 0, preview, mChildWidth, mChildHeight);

            onGetView(convertView, content);

            return convertView;
        }
    }

    /**
     * Hook for subclasses to fill extra views in each cell after its image is bound; the base
     * class adds nothing.
     */
    public void onGetView(View convertView, Content content) {

    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        if (mGridView != null) {
            // The column count is read again from resources, whose value can differ between
            // configurations such as orientations.
            mGridView.setNumColumns(getResources().getInteger(mNumColumnsResId));
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Without a network a toast is shown and the item is not opened.
        if (!isNetworkConnected()) {
            Toast.makeText(mContext, R.string.dialog_download_error_titles, Toast.LENGTH_SHORT).show();
        } else {
            Object object = parent.getItemAtPosition(position);
            if (object != null) {
                Content content = (Content) object;
                content.onContentClick(mContext, mContentType);
            }
        }
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {
            // 当不滚动时
            if (view.getLastVisiblePosition() == (view.getCount() - 1)) {// 到了最底部
                // Pages only while the Manager reports more. The footer loading view stays visible
                // until a reply hides it or the user starts dragging again.
                if (mManager.hasMore(mContentType)) {
                    if (!isNetworkConnected()) {
                        Toast.makeText(mContext, R.string.theme_show_info_no_network_reopen, Toast.LENGTH_SHORT).show();
                    } else {
                        mLoadingView.setVisibility(View.VISIBLE);
                        loadContentAsync(true);
                    }
                }
            }
        } else if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL) {
            mLoadingView.setVisibility(View.GONE);
        }

    }

    private boolean isNetworkConnected() {
        ConnectivityManager connectivityManager = (ConnectivityManager) mContext.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
        // No active network counts as disconnected.
        if (networkInfo != null) {
            return networkInfo.isAvailable();
        } else {
            return false;
        }
    }

    /**
     * more is false for the first load and true for a page requested from the bottom of the grid.
     */
    protected void loadContentAsync(boolean more) {
        mManager.loadContentAsync(mContentType, more);
    }

    protected void chooseView(int msg) {
        switch (msg) {
            case MSG_LOADING:
                setView(MSG_LOADING, R.layout.theme_show_info);
                TextView theme_show_info = (TextView) mContentView.findViewById(R.id.theme_show_info);
                theme_show_info.setText(R.string.theme_show_info_loading);

                // Without a network the loading text is replaced at once by the no-network
                // message, and no request is made.
                if (isNetworkConnected()) {
                    loadContentAsync(false);
                } else {
                    chooseView(MSG_NO_NETWORK);
                }
                break;
            case MSG_NO_NETWORK:
                setView(MSG_NO_NETWORK, R.layout.theme_show_info);
                TextView theme_show_info_no_network = (TextView) mContentView.findViewById(R.id.theme_show_info);
                theme_show_info_no_network.setText(R.string.theme_show_info_no_network);
                // Tapping the message retries the load if a network is back; otherwise it opens
                // the system Wi-Fi settings.
                theme_show_info_no_network.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        if (isNetworkConnected()) {
                            chooseView(MSG_LOADING);
                        } else {
                            mContext.startActivity(new Intent(Settings.ACTION_WIFI_SETTINGS));
                        }
                    }
                });
                break;
            case MSG_NO_CONTENT:
                setView(MSG_NO_CONTENT, R.layout.theme_show_info);
                TextView theme_show_info_no_content = (TextView) mContentView.findViewById(R.id.theme_show_info);
                theme_show_info_no_content.setText(R.string.theme_show_info_no_content);
                // Tapping the message retries the first load.
                theme_show_info_no_content.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        chooseView(MSG_LOADING);
                    }
                });
                break;
            case MSG_SHOW_CONTENT:
                // Views are looked up again because setView may have inflated a new grid layout.
                // The fragment receives both the grid's item clicks and its scroll changes.
                setView(MSG_SHOW_CONTENT, mGridViewResId);
                mLoadingView = mContentView.findViewById(mLoadingViewId);
                mGridView = (GridView) mContentView.findViewById(mGridViewId);
                mGridView.setOnItemClickListener(this);
                mGridView.setOnScrollListener(this);
                break;
            default:
                if (SettingsValue.THEME_LOG_DEBUG) {
                    Log.d(TAG, "Unsupport MSG: " + msg);
                }
                break;
        }
    }

    private void setView(int msg, int layoutId) {
        // Repeated calls with the same message keep the inflated layout; the callers still reset
        // text and listeners on it.
        if (mCurrentMessage != msg) {
            mCurrentMessage = msg;
            mContentView.removeAllViews();
            mContentView.addView(mLayoutInflater.inflate(layoutId, null));
        }
    }

    public View getRootView() {
        return mContentView;
    }

}
