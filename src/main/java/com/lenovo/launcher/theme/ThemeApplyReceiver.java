package com.lenovo.launcher.theme;

import android.app.WallpaperManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.lenovo.launcher.LauncherAppState;
import com.lenovo.launcher.LauncherModel;
import com.lenovo.launcher.customui.SettingsValue;
import com.lenovo.launcher.theme.function.ThemeZipLoader;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * The launcher's side of applying a theme. A zip theme ("action_themecenter_themechange_lelauncher",
 * ThemePath = its res.zip) is unpacked into filesDir/themefolder/res, where the launcher's themed
 * resources are read, and its wallpaper.jpg (beside res.zip) becomes the wallpaper; the default
 * theme ("action_themecenter_themechange_launcher") has already removed that folder. Then the
 * icons are reloaded and "action_themecenter_themechange_lelauncher_done" answers with the
 * ThemeIdentity the theme screens wait for.
 */
public class ThemeApplyReceiver extends BroadcastReceiver {
	private static final String TAG = "ThemeApplyReceiver";

	public static final String ACTION_APPLY_ZIP = "action_themecenter_themechange_lelauncher";
	public static final String ACTION_APPLY_DEFAULT = "action_themecenter_themechange_launcher";
	public static final String ACTION_APPLY_DONE = "action_themecenter_themechange_lelauncher_done";
	public static final String EXTRA_THEME_PATH = "ThemePath";
	public static final String EXTRA_THEME_IDENTITY = "ThemeIdentity";
	private static final String THEME_RES_DIR = "/themefolder/res/";
	private static final String WALLPAPER_NAME = "wallpaper.jpg";

	@Override
	public void onReceive(Context context, final Intent intent) {
		final Context appContext = context.getApplicationContext();
		final String action = intent.getAction();
		if (!ACTION_APPLY_ZIP.equals(action) && !ACTION_APPLY_DEFAULT.equals(action)) {
			return;
		}
		final PendingResult pending = goAsync();
		new Thread(TAG) {
			@Override
			public void run() {
				try {
					boolean ok;
					if (ACTION_APPLY_ZIP.equals(action)) {
						ok = applyZipTheme(appContext, intent.getStringExtra(EXTRA_THEME_PATH));
					} else {
						SettingsValue.setUsingZipTheme(appContext, false);
						ok = true;
					}
					if (ok) {
						reloadLauncher();
						Intent done = new Intent(ACTION_APPLY_DONE);
						done.putExtra(EXTRA_THEME_IDENTITY, intent.getStringExtra(EXTRA_THEME_IDENTITY));
						appContext.sendBroadcast(done);
					}
				} finally {
					pending.finish();
				}
			}
		}.start();
	}

	/** Unpacks res.zip over a fresh themefolder/res and sets the theme's wallpaper; false on failure. */
	static boolean applyZipTheme(Context context, String resZipPath) {
		if (resZipPath == null || !new File(resZipPath).isFile()) {
			Log.e(TAG, "no theme resources at " + resZipPath);
			return false;
		}
		File resDir = new File(context.getFilesDir().getAbsolutePath() + THEME_RES_DIR);
		deleteRecursively(resDir);
		resDir.mkdirs();
		if (!new ThemeZipLoader().unZip(resZipPath, resDir.getAbsolutePath() + "/")) {
			Log.e(TAG, "cannot unpack " + resZipPath);
			return false;
		}
		SettingsValue.setUsingZipTheme(context, true);

		File wallpaper = new File(new File(resZipPath).getParentFile(), WALLPAPER_NAME);
		if (wallpaper.isFile()) {
			InputStream in = null;
			try {
				in = new FileInputStream(wallpaper);
				WallpaperManager.getInstance(context).setStream(in);
			} catch (IOException | RuntimeException e) {
				Log.w(TAG, "theme wallpaper not set: " + e);
			} finally {
				if (in != null) {
					try {
						in.close();
					} catch (IOException ignore) {
					}
				}
			}
		}
		return true;
	}

	/** Drops the cached icons and binds the home screen again when it is running. */
	private static void reloadLauncher() {
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				try {
					LauncherAppState app = LauncherAppState.getInstance();
					app.getIconCache().flush();
					LauncherModel model = app.getModel();
					if (model != null && model.getLauncherInstance() != null) {
						model.resetLoadedState(true, true);
						model.startLoader(false, -1);
					}
				} catch (IllegalStateException e) {
					// no launcher in this process: nothing to reload
				}
			}
		});
	}

	private static void deleteRecursively(File file) {
		if (file.isDirectory()) {
			File[] children = file.listFiles();
			if (children != null) {
				for (File child : children) {
					deleteRecursively(child);
				}
			}
		}
		file.delete();
	}
}
