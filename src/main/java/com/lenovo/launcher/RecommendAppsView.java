/*
 * Covers the launcher with a layer of two grids of recommended items, one for games and one for
 * apps, which are filled from topic data that TopicTool loads once inflation finishes. show swaps
 * this layer and the launcher's own layout in and out. While attached, the view listens for
 * package install and removal broadcasts and for download progress broadcasts. Each one is posted
 * through mHandler and applied to the visible item tagged with that package, trying the games grid
 * before the apps grid. refreshItemIconUris records the icon and package of up to nine items in
 * settings and raises a refresh flag when that list changes.
 */
package com.lenovo.launcher;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lenovo.launcher.customui.SettingsValue;
import com.lenovo.launcher.search2.adapter.AbstractAdapter;
import com.lenovo.launcher.search2.bean.AppItemBean;
import com.lenovo.launcher.search2.bean.FindItemBeanWrapper;
import com.lenovo.launcher.search2.bean.TopicBean;
import com.lenovo.launcher.search2.topics.RecommendItemView;
import com.lenovo.launcher.search2.util.TopicTool;
import com.lenovo.launcher.search2.util.TopicUtil;

import java.util.ArrayList;
import java.util.List;

public class RecommendAppsView extends LinearLayout {

    private Launcher mXLauncher;
    
    private AbsListView mRecommendAppsView;
    private AbsListView mRecommendGamesView;
    
    private RecommendAdapter mRecommendGamesAdapter;
    private RecommendAdapter mRecommendAppsAdapter;
    
    private SearchReceiver mSearchReceiver;
    private static final int MSG_REFRESH_LIST_BY_DOWNLOAD = 0;
    
    public RecommendAppsView(Context context) {
        this(context, null);
    }

    public RecommendAppsView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * The touch listener consumes every touch so that nothing reaches the launcher views
     * underneath while this layer is shown.
     */
    public RecommendAppsView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        inflate(context, R.layout.recommend_apps, this);
        mXLauncher = LauncherAppState.getInstance().getModel().getLauncherInstance();
        setOnTouchListener(new OnTouchListener(){

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return true;
            }
        });
    }
    
    /**
     * true hides the launcher layout and shows this view; false does the reverse. The view turns
     * INVISIBLE rather than GONE, so it keeps its layout.
     */
    public void show(boolean b) {
        if (b) {
            mXLauncher.hideLayout();
            setVisibility(View.VISIBLE);
        }else {
            mXLauncher.showLayout();
            setVisibility(View.INVISIBLE);
        }
    }
    
    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();

        // setup must run first so that both adapters exist before the topic load starts. The
        // listener still checks them for null.
        setup();
        TopicUtil.initTopicIntegrationManager(getContext());
        TopicTool.checkServerTopicVersion(getContext(), mTopicDataLoadListener);
    }
    
    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        registerReceiver();
    }
    
    @Override
    protected void onDetachedFromWindow() {
        unregisterReceiver();
        super.onDetachedFromWindow();
    }
    
    /**
     * The top margin on the title pushes it below the status bar. Both adapters start with null
     * data until topic data arrives.
     */
    private void setup() {
        TextView titleView = (TextView) findViewById(R.id.recommend_apps_title);
        LayoutParams lp = (LayoutParams) titleView.getLayoutParams();

        LauncherAppState app = LauncherAppState.getInstance();
        lp.setMargins(0, app.getDynamicGrid().getStatusBarPx(), 0, 0);
        titleView.setLayoutParams(lp);
        
        mRecommendGamesView = (AbsListView) findViewById(R.id.grid_view_recommend_game);
        mRecommendAppsView = (AbsListView) findViewById(R.id.grid_view_recommend_app);
        
        mRecommendGamesView.setFocusable(false);
        mRecommendAppsView.setFocusable(false);
        
        mRecommendGamesAdapter = new RecommendAdapter(getContext(), null);
        mRecommendAppsAdapter = new RecommendAdapter(getContext(), null);
        
        mRecommendGamesView.setAdapter(mRecommendGamesAdapter);
        mRecommendAppsView.setAdapter(mRecommendAppsAdapter);
    }
    
    /**
     * Each cell is a RecommendItemView that fills its grid cell. bindView casts every wrapper to
     * AppItemBean, so the data swapped in must contain only AppItemBean items.
     */
    private class RecommendAdapter extends AbstractAdapter<FindItemBeanWrapper> {

        public RecommendAdapter(Context context, List<FindItemBeanWrapper> data) {
            super(context, data);
        }

        @Override
        protected View newView(Context context, LayoutInflater layoutInflater, ViewGroup parent, int index) {
            RecommendItemView recommendItemView = new RecommendItemView(RecommendAppsView.this.getContext());
            AbsListView.LayoutParams itemLp = new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, AbsListView.LayoutParams.MATCH_PARENT);
            
            recommendItemView.setLayoutParams(itemLp);
            
            return recommendItemView;
        }

        @Override
        protected void bindView(Context context, View view, int index, FindItemBeanWrapper wrapper) {
            RecommendItemView recommendItemView = (RecommendItemView) view;
            
            recommendItemView.updateView((AppItemBean) wrapper);
        }
    }
    
    /**
     * The apps grid is searched only when no view in the games grid reported an update for the
     * package.
     */
    private void updateSpecialPkg(String pkg, int percentage) {
        if (mRecommendGamesView == null || mRecommendAppsView == null)
            return;
        
        boolean updated = updateAdapterView(mRecommendGamesView, pkg, percentage);
        
        if (!updated) {
        	updateAdapterView(mRecommendAppsView, pkg, percentage);
        }
    }
    
    /**
     * Only on-screen children are searched, because getChildAt is indexed from the first visible
     * position. For example, with positions 12 to 17 visible, children 0 to 5 are checked. The
     * loop stops at the first RecommendItemView tagged with pkg whose updateWithSpecialPkg returns
     * true.
     */
    private boolean updateAdapterView(AdapterView adapterView, String pkg, int percentage) {
        boolean updated = false;
        if (adapterView == null)
            return updated;

        int firstPosition = adapterView.getFirstVisiblePosition();
        int lastPosition = adapterView.getLastVisiblePosition();

        for (int i = firstPosition; i <= lastPosition; i++) {
            // child indices are relative to the first visible position
            View view = adapterView.getChildAt(i - firstPosition);
            if (view == null) {
                continue;
            }
            view = view.findViewWithTag(pkg);
            if (view instanceof RecommendItemView) {
                RecommendItemView downloadingView = (RecommendItemView) view;
                
                updated = downloadingView.updateWithSpecialPkg(pkg, percentage);
                if (updated) {
                    break;
                }
            }
        }
        
        return updated;
    }
    
    /**
     * Asks TopicTool for app-type topics with installed items filtered out. Data is applied only
     * once both adapters exist.
     */
    private final TopicTool.OnTopicDataLoadListener mTopicDataLoadListener = new TopicTool.OnTopicDataLoadListener() {
        @Override
        public void onSuccess(List<TopicBean> data, boolean isfromCloud) {
            if (mRecommendGamesAdapter != null && mRecommendAppsAdapter != null) {
                setData(data);
            }
        }

        @Override
        public boolean needFilterInstalledItem() {
            return true;
        }

        @Override
        public int getLoadDataType() {
            return LOAD_DATA_TYPE_APP;
        }
        
        // Topics of type "game" or "1" feed the games grid, and every other app-item type feeds
        // the apps grid. When several topics map to the same grid, each swapData replaces the
        // previous one, so the last topic wins.
        private void setData(List<TopicBean> data) {
            if (data == null || data.isEmpty()) {
                return;
            }

            for (int i=0; i<data.size(); i++) {
                TopicBean topic = data.get(i);

                String type = topic.type_ext;
                List<FindItemBeanWrapper> datas = topic.getItems();
                if (TopicUtil.isAppItemType(type)) {
                	
                    if (TextUtils.equals("game", type) || TextUtils.equals("1", type)) {
                        mRecommendGamesAdapter.swapData(datas);
                    } else {
                        mRecommendAppsAdapter.swapData(datas);
                    }
                }
            }
        }
    };
    
    /**
     * Runs updates on the thread that constructed the view. String.valueOf turns a null obj into
     * the text "null", which then matches no tag.
     */
    private Handler mHandler = new Handler() {
        public void handleMessage(android.os.Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case MSG_REFRESH_LIST_BY_DOWNLOAD:
                    String pkg = String.valueOf(msg.obj);
                    int showPercentage = msg.arg1;
                    
                    updateSpecialPkg(pkg, showPercentage);
                    break;

                default:
                    break;
            }
        }
    };
    
    /**
     * Returns early only when both adapters exist and both still have null data. Otherwise games
     * come first, then apps, and the first nine are kept. For example, 5 games and 7 apps give all
     * 5 games plus the first 4 apps. Each entry is written as "icon--pkg,", so the string ends
     * with a comma.
     */
    public void refreshItemIconUris() {
        
        String lastItemIconUris = SettingsValue.getItemIconUris(getContext());
        
        StringBuilder itemsIconUri = new StringBuilder();
        List<FindItemBeanWrapper> findItemBeanWrappers = new ArrayList<FindItemBeanWrapper>();
        
        if (mRecommendGamesAdapter != null && mRecommendGamesAdapter.getData() == null
                && mRecommendAppsAdapter != null && mRecommendAppsAdapter.getData() == null) {
        	return;
        }
        
        if (mRecommendGamesAdapter != null && mRecommendGamesAdapter.getData() != null) {
            findItemBeanWrappers.addAll(mRecommendGamesAdapter.getData());
        }
        if (mRecommendAppsAdapter != null && mRecommendAppsAdapter.getData() != null) {
            findItemBeanWrappers.addAll(mRecommendAppsAdapter.getData());
        }
       
        int count;
        // Both branches build the same entries. Together they cap the count at nine.
        if (findItemBeanWrappers.size() >= 9) {
            count = 9;
           for (int i = 0; i < count; i++) {
               AppItemBean appItemBean = (AppItemBean) findItemBeanWrappers.get(i);
               itemsIconUri.append(appItemBean.icon + "--" + appItemBean.pkg + ",");
           }
        } else {
            count = findItemBeanWrappers.size();
            for (int i = 0; i < count; i++) {
                AppItemBean appItemBean = (AppItemBean) findItemBeanWrappers.get(i);
                itemsIconUri.append(appItemBean.icon + "--" + appItemBean.pkg + ",");
            }
        }
        
        // On a change, the new string is saved, the previous one is kept as the last value, and
        // the flag is set for the consumer of these settings.
        if (!lastItemIconUris.equals(String.valueOf(itemsIconUri))){
            SettingsValue.setItemIconUris(getContext(), String.valueOf(itemsIconUri));
            SettingsValue.setLastItemIconUris(getContext(), String.valueOf(lastItemIconUris));
            SettingsValue.setNeedUpdateRecommendAppsViewIcon(getContext(), true);
        }
    }
    
    /**
     * Added and removed packages are sent with percentage -1. PACKAGE_CHANGED is registered but
     * matches neither branch, so it is ignored here.
     */
    private class SearchReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            
            if (Intent.ACTION_PACKAGE_ADDED.equals(intent.getAction())
                    || Intent.ACTION_PACKAGE_REMOVED.equals(intent.getAction())) {
                    // The data URI has the form "package:<name>", and its scheme-specific part is
                    // the package name.
                    String packageName = intent.getData().getSchemeSpecificPart();
                    updateListWithPercent(packageName, -1);
            } else if ("com.lenovo.launcher.search.RefreshList".equals(intent.getAction()) 
                    || "PERCENTAGE".equals(intent.getAction())) {
                String pkg = intent.getStringExtra("packagename");
                // A missing percentage extra defaults to -1, the same value used for install and
                // removal events.
                int percentage = intent.getIntExtra("percentage", -1);
                updateListWithPercent(pkg, percentage);
            }
        }
        
        private void updateListWithPercent(String pkg, int percentage) {
            Message msg = Message.obtain();
            msg.what = MSG_REFRESH_LIST_BY_DOWNLOAD; 
            msg.arg1 = percentage;
            msg.obj = pkg;
            // Posting to mHandler moves the view update off the receiver callback and onto the
            // handler's thread.
            mHandler.sendMessage(msg);
        }
    }
    
    /**
     * The package filter needs the "package" data scheme or the package broadcasts will not match
     * it. The custom actions carry no data, so they go in a separate filter on the same receiver.
     */
    private void registerReceiver() {
        mSearchReceiver = new SearchReceiver();
        
        IntentFilter packageFilter = new IntentFilter();
        packageFilter.addAction(Intent.ACTION_PACKAGE_ADDED);
        packageFilter.addAction(Intent.ACTION_PACKAGE_REMOVED);
        packageFilter.addAction(Intent.ACTION_PACKAGE_CHANGED);
        packageFilter.addDataScheme("package");
        getContext().registerReceiver(mSearchReceiver, packageFilter);
        
        IntentFilter downloadFilter = new IntentFilter();
        downloadFilter.addAction("com.lenovo.launcher.search.RefreshList");
        downloadFilter.addAction("PERCENTAGE");
        getContext().registerReceiver(mSearchReceiver, downloadFilter);
    }
    
    private void unregisterReceiver() {
        // mSearchReceiver is set only in registerReceiver, so the null check skips unregistering
        // when the view was never attached.
        if (mSearchReceiver != null)
            getContext().unregisterReceiver(mSearchReceiver);
    }
}
