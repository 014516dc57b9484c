package com.lenovo.launcher;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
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
		DeviceApps.install(context);
		Intent intent = startIntent(context);
		Class<? extends Activity> cls = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
		ActivityController<? extends Activity> controller = Robolectric.buildActivity(cls, intent).setup().visible();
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
		root.draw(new Canvas(shot));
		File file = new File(dir, cls.getSimpleName() + ".png");
		try (FileOutputStream out = new FileOutputStream(file)) {
			shot.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		System.out.println("Screenshot " + file.getPath());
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
			out.append(" #").append(view.getResources().getResourceEntryName(view.getId()));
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
