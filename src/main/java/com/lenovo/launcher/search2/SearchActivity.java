/*
 * Hosts the search screen. It first shows an animated logo fragment, then swaps in a find-more
 * fragment once topic data and the logo animation allow it. onCreate starts a topic check through
 * TopicTool, using a TopicLoadWrapper that forwards results to the find-more fragment and then
 * schedules the switch on mHandler. Cached data schedules a fixed-delay switch, while fresh data
 * starts polling the logo animation's state. Both paths end in jumpToFindMore, which posts the
 * fragment swap; onDestroy removes any pending messages and the swap runnable.
 */
package com.lenovo.launcher.search2;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.KeyEvent;

import com.lenovo.launcher.Launcher;
import com.lenovo.launcher.R;
import com.lenovo.launcher.Reaper;
import com.lenovo.launcher.search2.bean.TopicBean;
import com.lenovo.launcher.search2.ui.svg.AnimatedSvgView;
import com.lenovo.launcher.search2.util.NetworkRemind;
import com.lenovo.launcher.search2.util.PicassoUtil;
import com.lenovo.launcher.search2.util.TopicTool;
import com.lenovo.launcher.search2.util.TopicUtil;

import java.util.List;

public class SearchActivity extends FragmentActivity {
    private static final int CHECK_SVG_ANIMATION_STATE = 0;
    private static final int CHECK_STATE_DEMAND = 1;
    private NetworkRemind mNetworkRemind;
    private SearchFindMoreFragment mSearchFindMoreFragment;
    /**
     * CHECK_SVG_ANIMATION_STATE polls the logo animation every 500 ms and switches once it reports
     * STATE_FINISHED; CHECK_STATE_DEMAND switches at once.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
            case CHECK_SVG_ANIMATION_STATE:
                // The count caps the wait: starting from 0, checks run at counts 0 to 3, about 0,
                // 500, 1000 and 1500 ms, and the message at count 4 switches without checking.
                if (mCheckSvgStateCount > 3) {
                    jumpToFindMore();
                    break;
                } else {
                    if (mAnimatedLogoFragment.getCurrentState() == AnimatedSvgView.STATE_FINISHED) {
                        jumpToFindMore();
                    } else {
                        sendEmptyMessageDelayed(
                                CHECK_SVG_ANIMATION_STATE, 500);
                    }
                }
                // The count rises after every check, including one that switches, but not in the
                // capped branch, which breaks first.
                mCheckSvgStateCount++;
                break;
            case CHECK_STATE_DEMAND:
                jumpToFindMore();
                break;
            }
        };
    };
    private int mCheckSvgStateCount;
    private static final String COUNTRY = "country";
    private static final String FONT = "font";
    private static final String TAG = "SearchActivity";
    private AnimatedLogoFragment mAnimatedLogoFragment;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // On recreation the activity closes itself instead of rebuilding the screen if the
        // displayed country name or font scale differs from what onSaveInstanceState stored.
        if (savedInstanceState != null) {
            String country = savedInstanceState.getString(COUNTRY);
            String font = savedInstanceState.getString(FONT);
            final String currentCountry = getResources().getConfiguration().locale
                    .getDisplayCountry();
            final String currentFont = "" + getResources().getConfiguration().fontScale;
            // country or font changed?
            if (!country.equals(currentCountry) || !font.equals(currentFont)) {
                finish();
                return;
            }
        }
        setContentView(R.layout.search);
        
        TopicUtil.initTopicIntegrationManager(getApplicationContext());
        initViews();
        
        mSearchFindMoreFragment = new SearchFindMoreFragment();
        // The wrapper ignores results after finishing and drives the fragment switch; the
        // find-more fragment itself only receives the data.
        TopicLoadWrapper loadListener = new TopicLoadWrapper(mSearchFindMoreFragment);
        TopicTool.checkServerTopicVersion(this, loadListener);
    
        // 默认从AnimatedLogoFragment开始
        mAnimatedLogoFragment = new AnimatedLogoFragment();
        
        FragmentManager fragmentManager = getSupportFragmentManager();
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        // The logo fragment goes in first and is added to the back stack;
        // executePendingTransactions applies it immediately, so it is attached before any handler
        // message queries its state.
        transaction.replace(R.id.search_frame, mAnimatedLogoFragment, "mAnimatedLogoFragment");
        transaction.addToBackStack(null);
        transaction.commitAllowingStateLoss();
        fragmentManager.executePendingTransactions();
        mNetworkRemind = new NetworkRemind(this);
        mNetworkRemind.registerNetworkChange();
    }

    private void initViews() {
        
    }
    
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back finishes the activity; every key, back included, returns false and is not passed to
        // super.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            finish();
        }
        return false;
    }
    
    @Override
    protected void onDestroy() {
        super.onDestroy();
        TopicTool.cancelAllTask();
        // Removing both message types and the swap runnable keeps a delayed fragment transaction
        // from running after the activity is gone.
        mHandler.removeMessages(CHECK_STATE_DEMAND);
        mHandler.removeMessages(CHECK_SVG_ANIMATION_STATE);
        mHandler.removeCallbacks(mSearchFindModreRunable);
        SearcherExtractor.getInstance(this).destoryHandlerThread();
        mSearchFindMoreFragment = null;
        overridePendingTransition(0, R.anim.menu_exit);
        Launcher.clearWallpaperCache(SearchActivity.this);
        PicassoUtil.shutDown();
        if (mNetworkRemind != null) {
            mNetworkRemind.unregisterNetworkChange();
        }
    }
    

    @Override
    protected void onPause() {
        super.onPause();
        Reaper.reaperPause(this, this.getClass().getName());
    }

    @Override
    protected void onResume() {
        super.onResume();
        Reaper.reaperResume(this, this.getClass().getName());
    }
    
    @Override
    public void finish() {
        super.finish();
    }
    
    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Saved as strings for the check in onCreate; the font scale is stored as its decimal
        // text, for example 1.0 becomes "1.0".
        String country = getResources().getConfiguration().locale.getDisplayCountry();
        String font = "" + getResources().getConfiguration().fontScale;
        outState.putString(COUNTRY, country);
        outState.putString(FONT, font);
    }
    
    private void jumpToFindMore() {
        // Stops any further animation polling before posting the swap, which runs 800 ms later.
        mHandler.removeMessages(CHECK_SVG_ANIMATION_STATE);
        mHandler.postDelayed(mSearchFindModreRunable, 800);
    }
    
    private class TopicLoadWrapper implements TopicTool.OnTopicDataLoadListener {
        private TopicTool.OnTopicDataLoadListener loadListener;
        
        public TopicLoadWrapper(TopicTool.OnTopicDataLoadListener loadListener) {
            super();
            // A null delegate is rejected up front because every callback forwards to it.
            if(loadListener == null) {
                throw new IllegalArgumentException("TopicTool.OnTopicDataLoadListener can not be null!");
            }
            
            this.loadListener = loadListener;
        }

        @Override
        public void onSuccess(List<TopicBean> topicData, boolean fromCache) {
            // 如果从网络上拉数据的时候可能activity已经结束
            if(isFinishing()) {
                return;
            }
            
            loadListener.onSuccess(topicData, fromCache);
            // Cached data waits 6000 ms before switching, or 2200 ms when
            // TopicTool.checkNeedDoUpdate returns false; fresh data cancels any pending timed
            // switch and starts polling the logo animation instead.
            if(fromCache) {
                // 发送发现更多动画
                int timeDelay = 6000;
                if (!TopicTool.checkNeedDoUpdate(SearchActivity.this, false)) {
                    timeDelay = 2200;
                }
                mHandler.sendEmptyMessageDelayed(CHECK_STATE_DEMAND, timeDelay);
            } else {
                mHandler.removeMessages(CHECK_STATE_DEMAND);
                mHandler.sendEmptyMessage(CHECK_SVG_ANIMATION_STATE);
            }
        }

        @Override
        public boolean needFilterInstalledItem() {
            // Filtering and load type are decided by the wrapped listener.
            return loadListener.needFilterInstalledItem();
        }

        @Override
        public int getLoadDataType() {
            return loadListener.getLoadDataType();
        }
    }
    /**
     * Replaces the logo fragment with the find-more fragment, entering with menu_enter and leaving
     * with menu_exit, and adds the step to the back stack; commitAllowingStateLoss lets this
     * delayed swap commit even if the activity state was already saved.
     */
    private Runnable mSearchFindModreRunable = new Runnable() {
        @Override
        public void run() {
            FragmentManager fragmentManager = getSupportFragmentManager();
            FragmentTransaction transaction = fragmentManager.beginTransaction();
            transaction.setCustomAnimations(R.anim.menu_enter,
              R.anim.menu_exit);
            transaction.replace(R.id.search_frame, mSearchFindMoreFragment, "mSearchFindMoreFragment");
            transaction.addToBackStack(null);
            transaction.commitAllowingStateLoss();
            fragmentManager.executePendingTransactions();
        }
    };
    
    
}
