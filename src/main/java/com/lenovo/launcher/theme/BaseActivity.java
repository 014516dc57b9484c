/*
 * Base activity for the theme screens. onCreate locks non-tablet devices to portrait, applies the
 * custom theme, requests an action bar and hides its home icon, leaving it in mActionBar for
 * subclasses.
 */
package com.lenovo.launcher.theme;

import android.app.ActionBar;
import android.app.Activity;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.view.Window;

import com.lenovo.launcher.R;
import com.lenovo.launcher.theme.data.Constants;

public class BaseActivity extends Activity {
	
	protected ActionBar mActionBar;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if(!Constants.isTablet(this))
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		setTheme(R.style.Theme_LeLauncher_Holo_ThemeCenter_Custom);
		// requestFeature must run before any content is set, so subclasses must call
		// super.onCreate before setContentView.
		getWindow().requestFeature(Window.FEATURE_ACTION_BAR);
		mActionBar = getActionBar();
		mActionBar.setDisplayShowHomeEnabled(false);
	}

}
