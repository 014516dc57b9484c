/*
 * Shows one topic's items as swipeable pages and runs an entrance animation on whichever page
 * comes to rest. createFindListIntent packs a TopicBean into the launch intent. onCreate unpacks
 * it, feeds its items to a FindListAdapter bound to the pager, and logs the open through Reaper.
 * The page-change callbacks share the anim flag: onPageSelected re-arms it, and onPageScrolled,
 * once the pager settles, resets the neighbouring pages and starts the current page's animation.
 * Pause and resume report a per-topic page name to Reaper.
 */
package com.lenovo.launcher.search2;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;

import com.lenovo.launcher.R;
import com.lenovo.launcher.Reaper;
import com.lenovo.launcher.search2.adapter.FindListAdapter;
import com.lenovo.launcher.search2.bean.TopicBean;
import com.lenovo.launcher.search2.topics.IPageAction;

public class FindListActivity extends Activity implements ViewPager.OnPageChangeListener {
    /**
     * Extra key shared by createFindListIntent and onCreate; the bean travels as a Parcelable.
     */
    private static final String EXTRA_ITEM_BEAN = "extra_item_bean";

    public static Intent createFindListIntent(Context context, TopicBean bean) {
        Intent intent = new Intent(context, FindListActivity.class);
        intent.putExtra(EXTRA_ITEM_BEAN, bean);
        return intent;
    }
    private FindListAdapter mFindListAdapter;
    private LightAnimViewPager mLightAnimViewPager;
    private String mPageName;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.search_find_list);
        // The launching intent must carry the bean, as createFindListIntent builds it; without the
        // extra, getParcelableExtra gives null and reading title throws.
        TopicBean findBean = getIntent().getParcelableExtra(EXTRA_ITEM_BEAN);
        // Per-topic name for Reaper pause and resume tracking; for example, a topic titled News
        // gives Find_Topic_News.
        mPageName = "Find_Topic_" + findBean.title;
        String rValue = String.format("title:%s", findBean.title);
        Reaper.processReaper(this, "Find", "Find_Open_TOPIC", rValue, -1);
        mLightAnimViewPager = (LightAnimViewPager) findViewById(android.R.id.list);
        mFindListAdapter = new FindListAdapter(mLightAnimViewPager);
        mLightAnimViewPager.setAdapter(mFindListAdapter);
        // Keeping one page alive on each side lets onPageScrolled find and reset the neighbours of
        // the current page.
        mLightAnimViewPager.setOffscreenPageLimit(1);
        mFindListAdapter.setItems(findBean.getItems());
        mLightAnimViewPager.setOnPageChangeListener(this);
    }
    
    private String getPageName() {
        // Falls back to the class name when mPageName is null or empty.
        return TextUtils.isEmpty(mPageName) ? getClass().getName() : mPageName;
    }

    @Override
    protected void onPause() {
        super.onPause();
        Reaper.reaperPause(this, getPageName());
    }

    @Override
    protected void onResume() {
        super.onResume();
        Reaper.reaperResume(this, getPageName());
    }
    
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
       boolean result = false;
       // Back closes the activity but still returns false; on API 19 and lower a fade replaces the
       // default exit transition.
       if (keyCode == KeyEvent.KEYCODE_BACK) {
            finish();
            if (Build.VERSION.SDK_INT <= 19) {
                overridePendingTransition(android.R.anim.fade_in,
                        android.R.anim.fade_out);
            }
       } else {
           result = super.onKeyDown(keyCode, event);
       }
        return result;
    }
    
    // 一次只能运行一页一个View的动画
    private boolean anim = true;
    
    
    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        // An offset of exactly 0 means the pager rests on page position. This callback fires
        // repeatedly, so the anim flag limits the animation to one run per selection.
        if (positionOffset == 0f) {
            // The flag is cleared only once a page view implementing IPageAction is found, so if
            // the page is not ready yet, the next zero-offset callback tries again.
            if(anim) {
                if (mLightAnimViewPager == null || mFindListAdapter == null) {
                    return;
                }
                
                // 重置动画
                resetLastRunActionPage(position - 1);
                resetLastRunActionPage(position + 1);
                // 运行当前页的动画效果
                IPageAction actionView = findPageActionView(position);
                if(actionView != null) {
                    actionView.runActionInPrimaryPage();
                    anim = false;
                }
            }
        }
    }
    
    private void resetLastRunActionPage(int index) {
        IPageAction actionView = findPageActionView(index);
        if (actionView != null) {
            actionView.beforeRunAction();
        }
    }
    
    /**
     * Returns a page's IPageAction only when the page's root view is a ViewGroup whose first child
     * implements IPageAction; any other shape gives null.
     */
    private IPageAction findPageActionView(int index) {
        IPageAction result = null;
        View view = mLightAnimViewPager.findViewFromObject(index);
        if (view instanceof ViewGroup) {
            View vg = ((ViewGroup) view).getChildAt(0);
            if (vg instanceof IPageAction) {
                result = (IPageAction) vg;
            }
        }
        
        return result;
    }

    @Override
    public void onPageSelected(int position) {
        // Re-arms the one-shot animation for the newly selected page; the run itself waits until
        // onPageScrolled reports a zero offset.
        anim = true;
    }

    @Override
    public void onPageScrollStateChanged(int state) {
        
    }
   
}
