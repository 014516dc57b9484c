/*
 * Serves as the shortcut-creation entry for the search screen: when it is launched with
 * ACTION_CREATE_SHORTCUT, it returns a result intent describing a home-screen shortcut and
 * finishes. Before that, onCreate drops the title bar and, on KitKat and later, makes the status
 * and navigation bars translucent.
 */
package com.lenovo.launcher.lenovosearch;

import android.app.Activity;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Parcelable;
import android.support.v4.app.FragmentActivity;
import android.view.Window;
import android.view.WindowManager;

import com.lenovo.launcher.R;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

public class LenovoSearchWidgetActivity extends FragmentActivity {
	/**
	 * The fully qualified class that the created shortcut launches, set by name through
	 * setClassName.
	 */
	public static final String mClass = "com.lenovo.launcher.lenovosearch.LenovoSearchActivity";
	private static final String TAG = "LenovoSearchActivity";
	private static final boolean DBG = false;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// requestWindowFeature must run before any content is added to the window.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		// translucent status and navigation bars on KitKat and later
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
			Window window = getWindow();
			window.setFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS, WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
			window.setFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION, WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);
			try {
				// The method is looked up by name on the runtime window class; where it does not
				// exist, the NoSuchMethodException is caught and only printed, so the activity
				// still starts.
				Method method = window.getClass().getMethod("romUI_setStatusBarTransparent", new Class[] { Boolean.TYPE });
				method.invoke(window, new Object[] { Boolean.valueOf(true) });
			} catch (IllegalAccessException e) {
				e.printStackTrace();
			} catch (IllegalArgumentException e) {
				e.printStackTrace();
			} catch (InvocationTargetException e) {
				e.printStackTrace();
			} catch (NoSuchMethodException e) {
				e.printStackTrace();
			}
		}
		
		final Intent intent = getIntent();
		
		final String action = intent.getAction();
		// For any other action the code falls through and the activity is left open.
		if (Intent.ACTION_CREATE_SHORTCUT.equals(action)) {
		    final Intent shortcutIntent = new Intent(Intent.ACTION_MAIN);
		    shortcutIntent.setClassName(this, mClass);
						    
		    // The result carries the launch intent, a label from R.string.search_widget and an
		    // icon resource, which are the extras a shortcut request returns.
		    final Intent i = new Intent();
		    i.putExtra(Intent.EXTRA_SHORTCUT_INTENT, shortcutIntent);
		    i.putExtra(Intent.EXTRA_SHORTCUT_NAME,
		            getString(R.string.search_widget));
		    Parcelable iconResource = Intent.ShortcutIconResource.fromContext(
		            this, R.drawable.search_app_icon);
		    i.putExtra(Intent.EXTRA_SHORTCUT_ICON_RESOURCE, iconResource);

		    setResult(Activity.RESULT_OK, i);
		    finish();
		}
		
	}
}
