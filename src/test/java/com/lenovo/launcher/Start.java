package com.lenovo.launcher;

import android.app.Activity;
import android.app.WallpaperManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.RectF;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.util.List;

/**
 * The host's part of starting the app (mvn -q -Pstart test): installs the device's apps, builds the manifest's
 * HOME activity (or -Dactivity=<class>, or the one that answers -Daction=<action>), prints its view tree and saves
 * a screenshot of its window under target/screens/.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class Start {
	@Test
	public void start() throws Exception {
		Context context = RuntimeEnvironment.getApplication();
		startStandIns();
		DeviceApps.install(context);
		com.lenovo.lsf.account.AccountTestSupport.device(context);
		Intent intent = startIntent(context);
		Class<? extends Activity> cls = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
		ActivityController<? extends Activity> controller = Robolectric.buildActivity(cls, intent).setup().visible();
		LauncherTest.idleLoopers();
		for (int i = 0; i < 50; i++) {
			Shadows.shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(20);
		}
		Activity activity = controller.get();
		View root = activity.getWindow().getDecorView();
		StringBuilder tree = new StringBuilder();
		dump(root, "", tree);
		System.out.println("Started " + cls.getName());
		System.out.print(tree);
		File dir = new File("target/screens");
		dir.mkdirs();
		Bitmap shot = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(shot);
		drawWallpaper(context, canvas);
		root.draw(canvas);
		File file = new File(dir, cls.getSimpleName() + ".png");
		try (FileOutputStream out = new FileOutputStream(file)) {
			shot.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		System.out.println("Screenshot " + file.getPath());
	}

	/**
	 * The device's part behind the window: the wallpaper that WallpaperManager holds (Robolectric keeps it, but
	 * draws none), centred to fill the screen, or a plain dark backdrop when it holds none.
	 */
	private static void drawWallpaper(Context context, Canvas canvas) {
		Bitmap wallpaper = Shadows.shadowOf(WallpaperManager.getInstance(context)).getBitmap(WallpaperManager.FLAG_SYSTEM);
		if (wallpaper == null) {
			canvas.drawColor(Color.rgb(0x20, 0x24, 0x30));
			return;
		}
		float scale = Math.max((float) canvas.getWidth() / wallpaper.getWidth(), (float) canvas.getHeight() / wallpaper.getHeight());
		float left = (canvas.getWidth() - wallpaper.getWidth() * scale) / 2;
		float top = (canvas.getHeight() - wallpaper.getHeight() * scale) / 2;
		canvas.drawBitmap(wallpaper, null, new RectF(left, top, left + wallpaper.getWidth() * scale, top + wallpaper.getHeight() * scale), null);
	}

	/** Starts the stand-in servers on loopback and points the code's settings at them. */
	private static void startStandIns() throws Exception {
		String store = new com.lenovo.launcher.apprecommend.AppStoreServerStandIn().start();
		System.setProperty(com.lenovo.launcher.apprecommend.AppStoreServerStandIn.PROPERTY, store);
		com.lenovo.launcher.category.CategoryServerStandIn category = new com.lenovo.launcher.category.CategoryServerStandIn();
		System.setProperty(com.lenovo.launcher.category.CategoryServerStandIn.PROPERTY, category.start());
		category.setAppStore(store);
		System.setProperty(com.lenovo.launcher.theme.ThemeServerStandIn.PROPERTY, new com.lenovo.launcher.theme.ThemeServerStandIn().start());
		System.setProperty(com.lenovo.launcher.search2.SearchServerStandIn.PROPERTY, new com.lenovo.launcher.search2.SearchServerStandIn().start());
		System.setProperty(com.lenovo.weather.source.WeatherServerStandIn.PROPERTY, new com.lenovo.weather.source.WeatherServerStandIn().start());
		System.setProperty(com.zendalia.search.SearchSdkServerStandIn.PROPERTY, new com.zendalia.search.SearchSdkServerStandIn().start());
		com.lenovo.lsf.account.AccountServerStandIn account = new com.lenovo.lsf.account.AccountServerStandIn();
		account.addUser(System.getProperty("user", "user@example.com"), System.getProperty("password", "secret"));
		account.start();
		account.setProperties();
		com.lenovo.leos.cloud.lcp.CloudServerStandIn cloud = new com.lenovo.leos.cloud.lcp.CloudServerStandIn();
		cloud.setAccounts(account::who);
		cloud.start();
		cloud.setProperties();
		Robolectric.setupContentProvider(com.lenovo.lsf.bwprovider.NotificationSettingsProvider.class, "com.lenovo.lsf.bwprovider");
	}

	private static Intent startIntent(Context context) {
		String activity = System.getProperty("activity");
		if (activity != null && !activity.isEmpty()) {
			if (activity.startsWith(".")) {
				activity = context.getPackageName() + activity;
			}
			return new Intent().setClassName(context, activity);
		}
		String action = System.getProperty("action");
		Intent query = new Intent(action != null && !action.isEmpty() ? action : Intent.ACTION_MAIN);
		if (action == null || action.isEmpty()) {
			query.addCategory(Intent.CATEGORY_HOME);
		}
		query.setPackage(context.getPackageName());
		List<ResolveInfo> found = context.getPackageManager().queryIntentActivities(query, 0);
		if (found.isEmpty()) {
			throw new IllegalStateException("No activity of the manifest answers " + query);
		}
		return new Intent(query).setClassName(context, found.get(0).activityInfo.name);
	}

	private static void dump(View view, String indent, StringBuilder out) {
		out.append(indent).append(view.getClass().getSimpleName());
		if ((view.getId() >>> 24) == 0x7f || (view.getId() >>> 24) == 0x01) {
			try {
				out.append(" #").append(view.getResources().getResourceEntryName(view.getId()));
			} catch (android.content.res.Resources.NotFoundException e) {
				out.append(view.getId()); // an id the code made (e.g. from hashCode), not a resource
			}
		}
		if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
			out.append(" \"").append(((TextView) view).getText()).append('"');
		}
		out.append(' ').append(view.getLeft()).append(',').append(view.getTop()).append(' ')
				.append(view.getWidth()).append('x').append(view.getHeight());
		if (view.getVisibility() != View.VISIBLE) {
			out.append(view.getVisibility() == View.GONE ? " gone" : " invisible");
		}
		out.append('\n');
		if (view instanceof ViewGroup) {
			ViewGroup group = (ViewGroup) view;
			for (int i = 0; i < group.getChildCount(); i++) {
				dump(group.getChildAt(i), indent + "  ", out);
			}
		}
	}
}
