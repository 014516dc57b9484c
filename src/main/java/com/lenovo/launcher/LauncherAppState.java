package com.lenovo.launcher;

import android.content.ComponentName;
import android.content.Context;
import android.content.res.Configuration;
import android.util.Log;

import java.lang.ref.WeakReference;

/**
 * Process-wide state of the home screen: the application context, the model, the icon cache, the
 * grid of the current display, the theme context and the content provider. Created on first use
 * after setApplicationContext.
 */
public class LauncherAppState {
	private static final String TAG = "LauncherAppState";
	private static final String SHARED_PREFERENCES_KEY = "com.lenovo.launcher.prefs";

	private static Context sContext;
	private static LauncherAppState INSTANCE;
	private static WeakReference<LauncherProvider> sLauncherProvider;

	private LauncherModel mModel;
	private IconCache mIconCache;
	private DynamicGrid mDynamicGrid;
	private LauncherContext mLauncherContext;

	public static void setApplicationContext(Context context) {
		if (context == null) {
			return;
		}
		if (sContext != null) {
			Log.w(TAG, "setApplicationContext called twice! old=" + sContext + " new=" + context);
		}
		sContext = context.getApplicationContext() != null ? context.getApplicationContext() : context;
	}

	public static LauncherAppState getInstance() {
		if (INSTANCE == null) {
			if (sContext == null) {
				throw new IllegalStateException("LauncherAppState used before setApplicationContext");
			}
			INSTANCE = new LauncherAppState();
		}
		return INSTANCE;
	}

	private LauncherAppState() {
		mLauncherContext = new LauncherContext(sContext);
		mIconCache = new IconCache(sContext);
		mModel = new LauncherModel(this, mIconCache);
	}

	public Context getContext() {
		return sContext;
	}

	/** Binds the model to the activity that shows it and returns the model. */
	LauncherModel setLauncher(Launcher launcher) {
		if (mModel == null) {
			throw new IllegalStateException("setLauncher() called before init()");
		}
		mModel.initialize(launcher);
		return mModel;
	}

	public LauncherModel getModel() {
		return mModel;
	}

	public IconCache getIconCache() {
		return mIconCache;
	}

	public LauncherContext getLauncherContext() {
		return mLauncherContext;
	}

	public static void setLauncherProvider(LauncherProvider provider) {
		sLauncherProvider = new WeakReference<LauncherProvider>(provider);
	}

	public static LauncherProvider getLauncherProvider() {
		return sLauncherProvider == null ? null : sLauncherProvider.get();
	}

	public static String getSharedPreferencesKey() {
		return SHARED_PREFERENCES_KEY;
	}

	/**
	 * Builds the grid for a display once; later calls only refresh the sizes that depend on the
	 * configuration (orientation, available area).
	 */
	DeviceProfile initDynamicGrid(Context context, int minWidthPx, int minHeightPx,
			int widthPx, int heightPx, int availableWidth, int availableHeight) {
		if (mDynamicGrid == null) {
			mDynamicGrid = new DynamicGrid(context, context.getResources(), minWidthPx, minHeightPx,
					widthPx, heightPx, availableWidth, availableHeight);
		}
		DeviceProfile grid = mDynamicGrid.getDeviceProfile();
		grid.updateFromConfiguration(context, context.getResources(), widthPx, heightPx,
				availableWidth, availableHeight);
		return grid;
	}

	/**
	 * Drops the grid so that the next initDynamicGrid builds it again from the settings (grid,
	 * icon size and font size chosen in the desktop settings panel).
	 */
	void resetDynamicGrid() {
		mDynamicGrid = null;
	}

	public DynamicGrid getDynamicGrid() {
		return mDynamicGrid;
	}

	/** The launcher's own components are not offered as apps or widget providers. */
	public boolean shouldShowAppOrWidgetProvider(ComponentName componentName) {
		if (componentName == null) {
			return false;
		}
		return !sContext.getPackageName().equals(componentName.getPackageName())
				|| componentName.getClassName().startsWith("com.lenovo.laweather");
	}

	public static boolean isScreenLandscape(Context context) {
		return context.getResources().getConfiguration().orientation
				== Configuration.ORIENTATION_LANDSCAPE;
	}
}
