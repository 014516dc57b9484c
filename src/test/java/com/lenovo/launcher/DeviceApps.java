package com.lenovo.launcher;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;

import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowPackageManager;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserFactory;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

/** The device's part under the host: installs, as launchable activities, the apps that the default layout names. */
public final class DeviceApps {
	private DeviceApps() {
	}

	/** Components (package/class) named by assets/profile/apps_config.xml, in document order. */
	public static List<ComponentName> defaultLayoutComponents(Context context) throws Exception {
		List<ComponentName> result = new ArrayList<ComponentName>();
		try (InputStream in = context.getAssets().open("profile/apps_config.xml")) {
			XmlPullParser parser = XmlPullParserFactory.newInstance().newPullParser();
			parser.setInput(in, "UTF-8");
			for (int type = parser.getEventType(); type != XmlPullParser.END_DOCUMENT; type = parser.next()) {
				if (type != XmlPullParser.START_TAG) {
					continue;
				}
				String component = parser.getAttributeValue(null, "component");
				if (component != null && component.contains("/")) {
					ComponentName cn = ComponentName.unflattenFromString(component);
					if (cn != null && !result.contains(cn)) {
						result.add(cn);
					}
				}
			}
		}
		return result;
	}

	/** Installs every component of the default layout, plus the given extra ones, as MAIN/LAUNCHER activities. */
	public static List<ComponentName> install(Context context, ComponentName... extra) throws Exception {
		List<ComponentName> all = defaultLayoutComponents(context);
		for (ComponentName cn : extra) {
			all.add(cn);
		}
		installComponents(context, all);
		return all;
	}

	/** Installs the given components as MAIN/LAUNCHER activities labelled by their class's simple name. */
	public static void installComponents(Context context, List<ComponentName> all) {
		ShadowPackageManager pm = Shadows.shadowOf(context.getPackageManager());
		for (ComponentName cn : all) {
			ActivityInfo info = pm.addActivityIfNotPresent(cn);
			String simple = cn.getShortClassName().substring(cn.getShortClassName().lastIndexOf('.') + 1);
			info.nonLocalizedLabel = simple;
			info.applicationInfo.nonLocalizedLabel = simple;
			info.exported = true;
			IntentFilter filter = new IntentFilter(Intent.ACTION_MAIN);
			filter.addCategory(Intent.CATEGORY_LAUNCHER);
			pm.addIntentFilterForActivity(cn, filter);
		}
	}
}
