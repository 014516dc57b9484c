/*
 * Hosts the theme browser as three swipeable pages (online, classification and local) in a
 * TableViewPager, whose tab indicator sits in the action bar as a custom view. onCreate takes the
 * fragment manager and action bar, then initAllThemeUI builds the fragment list, the adapter and
 * the indicator and binds them to the pager. SubAdapter serves fragments from that list by
 * position and titles from CONTENT. The selected page is tracked through onPageSelected, saved in
 * the instance state, and handed back to the pager when the activity is recreated.
 */
package com.lenovo.launcher.theme;

import android.app.ActionBar;
import android.app.Fragment;
import android.app.FragmentManager;
import android.os.Bundle;
import android.support.v13.app.FragmentPagerAdapter;

import com.lenovo.launcher.R;
import com.lenovo.launcher.Reaper;
import com.lenovo.launcher.theme.ui.TablePageIndicator;
import com.lenovo.launcher.theme.ui.TableViewPager;

import java.util.ArrayList;
import java.util.List;

/**
 * Registered as the pager's listener so onPageSelected can record the current page.
 */
public class ThemeActivity extends ThemeLightActivity implements TableViewPager.OnPageChangeListener {
       private static final String TAG = "ThemeActivity";
       /**
        * Bundle key shared by onSaveInstanceState and the restore step in initAllThemeUI.
        */
       private String PAGE_POSITION = "page_positon";
       private int mPageIndex = 0;
       private List<Fragment> mFragmentThemeList;
       /**
        * Order must match the fragment list built in initAllThemeUI, because getCount uses this
        * length and titles are picked by the same position.
        */
       private final int[] CONTENT = new int[] {
                       R.string.theme_net,
                       R.string.theme_classification,
                       R.string.theme_local,
       };
       private FragmentManager mFragmentManager;
       private ActionBar mActionBar;

       @Override
       protected void onCreate(Bundle savedInstanceState) {
               super.onCreate(savedInstanceState);
               mFragmentManager = getFragmentManager();
               mActionBar = getActionBar();
               mActionBar.setTitle(R.string.title_bar_custom_theme);
               // The saved state is passed on so the pager can return to the page shown before
               // recreation.
               initAllThemeUI(savedInstanceState);
       }

       @Override
       public void onSaveInstanceState(Bundle outState) {
               // Stores the last page reported by onPageSelected, or 0 if no page change was
               // reported.
               outState.putInt(PAGE_POSITION, mPageIndex);
       }

       @Override
       public void onPageScrollStateChanged(int state) {
       }

       @Override
       public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
       }

       @Override
       public void onPageSelected(int position) {
               // Only selection is tracked; the scroll callbacks are left empty.
               this.mPageIndex = position;
       }

       class SubAdapter extends FragmentPagerAdapter {
               public SubAdapter(FragmentManager fm) {
                       super(fm);
               }
               @Override
               public int getCount() {
                       return CONTENT.length;
               }

               @Override
               public Fragment getItem(int position) {
                       // Returns the fragments built in initAllThemeUI. position is 0 to 2.
                       return mFragmentThemeList.get(position);
               }

               @Override
               public CharSequence getPageTitle(int position) {
                       // The modulo keeps the index inside CONTENT; e.g. position 4 gives 4 % 3 =
                       // 1, the classification title.
                       return getString(CONTENT[position % CONTENT.length]);
               }
       }

       private void initLocalThemeUI() {
               // Shows a single local-themes fragment in root_view instead of the tabbed pager.
               setContentView(R.layout.theme_home);
               Fragment f = new FragmentThemeLocal();
               mFragmentManager.beginTransaction()
                       .replace(R.id.root_view, f).commit();
       }

       private void initAllThemeUI(Bundle savedInstanceState) {
               setContentView(R.layout.theme_table_view_pager);
               // New fragment instances are built on each call, in the same order as CONTENT.
               mFragmentThemeList = new ArrayList<Fragment>();
               mFragmentThemeList.add(new FragmentThemeNet());
               mFragmentThemeList.add(new FragmentThemeNetClassification());
               mFragmentThemeList.add(new FragmentThemeLocal());

               TablePageIndicator indicator = new TablePageIndicator(this);

               mActionBar.setCustomView(indicator, new ActionBar.LayoutParams(ActionBar.LayoutParams.WRAP_CONTENT, ActionBar.LayoutParams.MATCH_PARENT));
               // This call replaces all display options, so only the custom indicator view and the
               // title remain enabled.
               mActionBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM | ActionBar.DISPLAY_SHOW_TITLE);
               TableViewPager pager = (TableViewPager) findViewById(R.id.theme_table_view_pager);

               SubAdapter adapter = new SubAdapter(mFragmentManager);
               // Binding the adapter and indicator together keeps the tabs in step with the pages.
               pager.setAdapterAndIndicator(adapter, indicator);

               pager.setOnPageChangeListener(this);

               // On a fresh start there is no bundle and the pager keeps its initial page.
               if (savedInstanceState != null) {
                       pager.setPageIndex(savedInstanceState.getInt(PAGE_POSITION));
               }
       }
       
       @Override
      protected void onResume() {
              super.onResume();
              // Same Reaper resume and pause pairing as in the preview screen, with pause reported
              // before super.onPause.
              Reaper.reaperResume(this);
      }

      @Override
      protected void onPause() {
              Reaper.reaperPause(this);
              super.onPause();
      }
}
