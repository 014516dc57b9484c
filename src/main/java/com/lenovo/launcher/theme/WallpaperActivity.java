/*
 * Hosts the wallpaper screens as three pager tabs (network, classification and local), with a tab
 * indicator set as the action bar's custom view. onPageSelected tracks the selected page, and
 * onSaveInstanceState saves it so initAllWallpaperUI can restore it after recreation. The options
 * menu is inflated from a resource, and ActionProviderOtherWallpaper supplies an action view that
 * opens the system set-wallpaper chooser.
 */
package com.lenovo.launcher.theme;

import android.app.ActionBar;
import android.app.Fragment;
import android.app.FragmentManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v13.app.FragmentPagerAdapter;
import android.view.ActionProvider;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.View;

import com.lenovo.launcher.R;
import com.lenovo.launcher.Reaper;
import com.lenovo.launcher.theme.ui.TablePageIndicator;
import com.lenovo.launcher.theme.ui.TableViewPager;

import java.util.ArrayList;
import java.util.List;

public class WallpaperActivity extends ThemeLightActivity implements TableViewPager.OnPageChangeListener {
    private static final String TAG = "WallpaperActivity";
    private List<Fragment> mFragmentThemeList;
    /**
     * Bundle key for the selected tab index, written in onSaveInstanceState and read in
     * initAllWallpaperUI.
     */
    private String PAGE_POSITION = "page_positon";
    private int mPageIndex = 0;
    /**
     * Hides the inherited mActionBar; onCreate assigns it from getActionBar() after
     * super.onCreate.
     */
    private ActionBar mActionBar;
    /**
     * Tab titles, in the same order as the fragments added to mFragmentThemeList.
     */
    private final int[] CONTENT = new int[] { R.string.wallpaper_net, R.string.wallpaper_classification,
            R.string.wallpaper_local };
    private FragmentManager mFragmentManager;

    public void onSaveInstanceState(Bundle outInstance) {
        outInstance.putInt(PAGE_POSITION, mPageIndex);
    }

    protected void onDestroy() {
        super.onDestroy();
        // Ends the whole process after destroy, stopping every other component running in it;
        // not when recreated for a configuration change, which restores the saved tab.
        if (!isChangingConfigurations()) {
            System.exit(0);
        }
    }

    @Override
    public void onPageScrollStateChanged(int pArg0) {

    }

    @Override
    public void onPageScrolled(int pArg0, float pArg1, int pArg2) {

    }

    @Override
    public void onPageSelected(int pArg0) {
        // Only the index is kept; it is what onSaveInstanceState stores.
        mPageIndex = pArg0;
    }

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mFragmentManager = getFragmentManager();
        mActionBar = getActionBar();
        mActionBar.setTitle(R.string.title_bar_custom_wallpaper);
        initAllWallpaperUI(savedInstanceState);
    }

    private void initLocalWallpaperUI() {
        setContentView(R.layout.theme_home);
        Fragment aLocalFragment = new FragmentWallpaperLocal();
        mFragmentManager.beginTransaction().replace(R.id.root_view, aLocalFragment).commit();
    }

    private void initAllWallpaperUI(Bundle savedInstanceState) {
        setContentView(R.layout.theme_table_view_pager);

        // The three fragments are built once per onCreate, and getItem hands out these same
        // instances.
        mFragmentThemeList = new ArrayList<Fragment>();

        mFragmentThemeList.add(new FragmentWallpaperNet());
        mFragmentThemeList.add(new FragmentWallpaperNetClassification());
        mFragmentThemeList.add(new FragmentWallpaperLocal());

        TablePageIndicator aIndicator = new TablePageIndicator(this);

        ActionBar.LayoutParams aLp = new ActionBar.LayoutParams(ActionBar.LayoutParams.WRAP_CONTENT,
                ActionBar.LayoutParams.MATCH_PARENT);

        mActionBar.setCustomView(aIndicator, aLp);

        // Shows both the custom indicator and the title set in onCreate.
        mActionBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM | ActionBar.DISPLAY_SHOW_TITLE);

        TableViewPager aViewPager = (TableViewPager) findViewById(R.id.theme_table_view_pager);
        SubAdapter aAdapter = new SubAdapter(mFragmentManager);
        aViewPager.setAdapterAndIndicator(aAdapter, aIndicator);

        aViewPager.setOnPageChangeListener(this);
        if (savedInstanceState != null) {
            // Restores the tab saved before recreation; a fresh start keeps the pager's default
            // page.
            aViewPager.setPageIndex(savedInstanceState.getInt(PAGE_POSITION));
        }
    }

    class SubAdapter extends FragmentPagerAdapter {

        public SubAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public int getCount() {

            // Three pages, matching both CONTENT and the three fragments in mFragmentThemeList.
            return CONTENT.length;

        }

        @Override
        public Fragment getItem(int position) {

            return mFragmentThemeList.get(position);

        }

        /**
         * Returns a CharSequence representing the title of the spcified page.
         */
        @Override
        public CharSequence getPageTitle(int position) {
            // The modulo keeps any position inside the three titles, e.g. position 4 maps to title
            // 1.
            return getString(CONTENT[position % CONTENT.length]);

        }
    }

    /**
     * @see android.app.Activity#onCreateOptionsMenu(android.view.Menu)
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {

        super.onCreateOptionsMenu(menu);
        getMenuInflater().inflate(R.menu.theme_action_bar_provider_other_wallpaper, menu);
        return true;
    }

    public static class ActionProviderOtherWallpaper extends ActionProvider {

        private final Context mContext;

        public ActionProviderOtherWallpaper(Context pContext) {
            super(pContext);
            mContext = pContext;
        }

        public View onCreateActionView() {

            View aView = LayoutInflater.from(mContext).inflate(R.layout.theme_action_bar_other_wallpaper, null);
            aView.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    // ACTION_SET_WALLPAPER lets the system choose which wallpaper picker handles
                    // the request.
                    Intent aIntent = new Intent(Intent.ACTION_SET_WALLPAPER);
                    mContext.startActivity(aIntent);
                }
            });
            return aView;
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
}
