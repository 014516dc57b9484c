/*
 * Shows theme categories inside a light theme activity. onCreate titles the action bar with the
 * "name" extra, or with a default string when that extra is missing. It then inflates the theme
 * home layout and puts a theme album fragment into its root view. onResume and onPause tell Reaper
 * about the activity.
 */
package com.lenovo.launcher.theme;

import android.app.ActionBar;
import android.app.Fragment;
import android.app.FragmentManager;
import android.os.Bundle;

import com.lenovo.launcher.R;
import com.lenovo.launcher.Reaper;

public class NetThemeClassificationActivity extends ThemeLightActivity {

    private static final String TAG = "NetThemeClassificationActivity";
    private FragmentManager mFragmentManager;
    private ActionBar mActionBar;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mFragmentManager = this.getFragmentManager();
        mActionBar = getActionBar();

        Bundle b = getIntent().getExtras();
        String value = null;
        if(b!=null){
            value = b.getString("name");
        }
        // Missing extras and a missing "name" key both lead to the default title.
        if (value == null) {
            mActionBar.setTitle(R.string.theme_classification);
        }else{
            mActionBar.setTitle(value);
        }

        setContentView(R.layout.theme_home);
        Fragment themeAlbumFragment = new FragmentThemeAlbum();
        mFragmentManager.beginTransaction().replace(R.id.root_view, themeAlbumFragment).commit();

    }
    
    @Override
    protected void onResume() {
    	super.onResume();
    	// Reaper is told after super.onResume and before super.onPause, so its two calls fall
    	// inside the resumed period.
    	Reaper.reaperResume(this);
    }
    @Override
    protected void onPause() {
    	Reaper.reaperPause(this);
    	super.onPause();
    }
}
