/*
 * Base activity for theme center screens: phones are locked to portrait, the light theme center
 * style is applied, and an action bar is enabled with the home icon hidden.
 */
package com.lenovo.launcher.theme;

import android.app.ActionBar;
import android.app.Activity;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.view.Window;

import com.lenovo.launcher.R;
import com.lenovo.launcher.theme.data.Constants;

public abstract class ThemeLightActivity extends Activity {
	protected ActionBar mActionBar;

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
        if (!(Constants.isTablet(this)))
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		setTheme(R.style.Theme_LeLauncher_Holo_Light_ThemeCenter_Custom);
		// requestFeature must come before any content is set, so subclasses call super.onCreate
		// before setContentView.
		getWindow().requestFeature(Window.FEATURE_ACTION_BAR);
        mActionBar = getActionBar();
        mActionBar.setDisplayShowHomeEnabled(false);
	}
}
