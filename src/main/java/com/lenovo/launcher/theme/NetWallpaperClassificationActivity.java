/*
 * Shows wallpaper categories inside a light theme activity. The action bar title comes from the
 * "nm" extra, or from a default string when that extra is absent. The theme home layout is
 * inflated, and a wallpaper album fragment, marked visible to the user, is put into its root view.
 */
package com.lenovo.launcher.theme;

import android.app.ActionBar;
import android.app.Fragment;
import android.app.FragmentManager;
import android.os.Bundle;

import com.lenovo.launcher.R;

public class NetWallpaperClassificationActivity extends ThemeLightActivity {

    private static final String TAG = "NetWallpaperClassificationActivity";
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
            value = b.getString("nm");
        }
        // Missing extras and a missing "nm" key both lead to the default wallpaper category title.
        if (value == null) {
            mActionBar.setTitle(R.string.wallpaper_classification);
        }else{
            mActionBar.setTitle(value);
        }

        setContentView(R.layout.theme_home);
        Fragment wallpaperAlbumFragment = new FragmentWallpaperAlbum();
        // The fragment is marked visible to the user before the transaction adds it.
        wallpaperAlbumFragment.setUserVisibleHint(true);
        mFragmentManager.beginTransaction().replace(R.id.root_view, wallpaperAlbumFragment).commit();
    }

}
