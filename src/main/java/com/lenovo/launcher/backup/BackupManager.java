package com.lenovo.launcher.backup;

import android.content.ContentProviderClient;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.net.Uri;
import android.text.TextUtils;
import android.util.Log;
import android.util.Xml;

import com.lenovo.launcher.LauncherAppState;
import com.lenovo.launcher.LauncherProvider;
import com.lenovo.launcher.LauncherSettings;
import com.lenovo.launcher.appsconfig.AppsConfigConstant;
import com.lenovo.launcher.appsconfig.AppsConfigUtil;
import com.lenovo.launcher.config.ProviderConfig;
import com.lenovo.launcher.customui.Debug;
import com.lenovo.launcher.customui.SettingsValue;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlSerializer;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.StringWriter;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;
import java.util.zip.ZipOutputStream;

/**
 * Writes and reads desktop profiles (.lbk). A profile is a zip archive of:
 * <ul>
 * <li>{@code profile.xml}: the entries, {@code <profile version time><settings><setting><attr
 * name value/>...</setting>...</settings><screens><screen><attr .../></screen>...</screens></profile>},
 * settings as BackupableSetting builds them, screens as BackupableScreenDB builds them;</li>
 * <li>{@code files/other/apps_config.xml}: the items of the home screen and the dock in the layout
 * format AppsConfigHandler reads (one {@code <workspace screen cell_x cell_y>} per item, so every
 * item keeps its cell), with the bitmap icons of shortcuts as {@code files/other/shortcut/*.png}.</li>
 * </ul>
 * A restore puts {@code files/other/} into the app's data directory (where AppsConfigUtil looks),
 * applies the settings, replaces the screens and imports the layout into the emptied favorites.
 *
 * Result codes: 0 ok; 1 no shared storage; 2 write failure; 9 no such profile; 10 a broken
 * profile; 18 storage full. performDefaultRestore: 11 the factory profile of the app was restored,
 * 12 the factory profile found on storage was restored, 13 an earlier restore was interrupted.
 */
public class BackupManager {
	private static final String TAG = "BackupManager";

	public enum State {
		/** A profile chosen by the user (or another app) replaces the whole desktop. */
		RESTORE_FACTORY,
		/** The factory profile at first start or after an upgrade. */
		RESTORE_DEFAULT,
		/** Finishing a restore that an earlier run did not complete. */
		RESTORE_INTERRUPTED
	}

	public static final byte RESULT_OK = 0;
	public static final byte RESULT_NO_SDCARD = 1;
	public static final byte RESULT_WRITE_FAILED = 2;
	public static final byte RESULT_NO_PROFILE = 9;
	public static final byte RESULT_BROKEN_PROFILE = 10;
	public static final byte RESULT_DEFAULT_FROM_APP = 11;
	public static final byte RESULT_DEFAULT_FROM_STORAGE = 12;
	public static final byte RESULT_INTERRUPTED = 13;
	public static final byte RESULT_STORAGE_FULL = 18;

	public static final String SUFFIX = ".lbk";
	static final String ENTRY_PROFILE = "profile.xml";
	static final String ENTRY_OTHER_DIR = "files/other/";
	static final String ENTRY_APPS_CONFIG = ENTRY_OTHER_DIR + AppsConfigConstant.FILE_NAME;
	static final int PROFILE_VERSION = 1;

	/** The factory profile shipped with the app. */
	static final String ASSET_DEFAULT_PROFILE = "profile/default.lbk";
	/** A factory profile put on the shared storage (by a customizer) wins over the shipped one. */
	static final String STORAGE_DEFAULT_PROFILE = SettingsValue.DIR_PARENT_OF_STORAGE_BACKUP_FILE
			+ "//.backup//default.lbk";

	/** Preferences of the engine: the profile being restored (set until its restore ends). */
	static final String PREFS = "com.lenovo.launcher.backupmanager";
	static final String KEY_RESTORING = "restoring_profile";
	static final String KEY_INTERRUPT_NOTIFIED = "interrupt_notified";

	private static final String TAG_PROFILE = "profile";
	private static final String TAG_SETTINGS = "settings";
	private static final String TAG_SETTING = "setting";
	private static final String TAG_SCREENS = "screens";
	private static final String TAG_SCREEN = "screen";
	private static final String TAG_ATTR = "attr";

	/** Below this much free space a backup is not started. */
	private static final long MIN_FREE_SPACE = 512 * 1024;

	private final Context mContext;

	private BackupManager(Context context) {
		mContext = context;
	}

	public static BackupManager getInstance(Context context) {
		return new BackupManager(context);
	}

	// ------------------------------------------------------------------------------------------
	// Backup
	// ------------------------------------------------------------------------------------------

	/**
	 * Writes the current desktop to dir + name + ".lbk" (dir must end with a separator).
	 */
	public byte backup(String name, String dir) {
		Debug.R2.echo("BackupManager.backup---name:" + name + ", dir:" + dir);
		if (TextUtils.isEmpty(name) || dir == null) {
			return RESULT_WRITE_FAILED;
		}
		if (isOnSharedStorage(dir) && !Utilities.isSdcardAvalible()) {
			return RESULT_NO_SDCARD;
		}
		Utilities util = Utilities.newInstance();
		if (!util.ensureDir(dir)) {
			return isOnSharedStorage(dir) ? RESULT_NO_SDCARD : RESULT_WRITE_FAILED;
		}
		File dirFile = new File(dir);
		if (dirFile.getUsableSpace() > 0 && dirFile.getUsableSpace() < MIN_FREE_SPACE) {
			return RESULT_STORAGE_FULL;
		}
		File target = new File(dir + name + SUFFIX);
		File tmp = new File(dir + name + SUFFIX + ".tmp");
		ZipOutputStream zos = null;
		try {
			ArrayList<InfoFactory.SettingInfo> settings =
					BackupableSetting.newInstance(mContext, TAG_SETTINGS).backup(mContext);
			ArrayList<InfoFactory.ScreenInfo> screens = BackupableScreenDB.newInstance(mContext).backup();
			Map<String, byte[]> icons = new LinkedHashMap<String, byte[]>();
			String appsConfig = buildAppsConfig(icons);

			zos = new ZipOutputStream(new FileOutputStream(tmp));
			putEntry(zos, ENTRY_PROFILE, buildProfileXml(settings, screens).getBytes("UTF-8"));
			putEntry(zos, ENTRY_APPS_CONFIG, appsConfig.getBytes("UTF-8"));
			for (Map.Entry<String, byte[]> icon : icons.entrySet()) {
				putEntry(zos, ENTRY_OTHER_DIR + AppsConfigConstant.ICON_DIR_SHORTCUT.substring(1)
						+ icon.getKey(), icon.getValue());
			}
			zos.close();
			zos = null;
			if (target.exists() && !target.delete()) {
				return RESULT_WRITE_FAILED;
			}
			if (!tmp.renameTo(target)) {
				return RESULT_WRITE_FAILED;
			}
			Debug.R2.echo("BackupManager.backup---written " + target + " (" + target.length() + " bytes)");
			return RESULT_OK;
		} catch (IOException e) {
			Log.w(TAG, "backup to " + target + " failed", e);
			return dirFile.getUsableSpace() < MIN_FREE_SPACE ? RESULT_STORAGE_FULL : RESULT_WRITE_FAILED;
		} catch (RuntimeException e) {
			Log.w(TAG, "backup to " + target + " failed", e);
			return RESULT_WRITE_FAILED;
		} finally {
			Utilities.close(zos);
			tmp.delete();
		}
	}

	private static boolean isOnSharedStorage(String dir) {
		return dir.startsWith(SettingsValue.DIR_PARENT_OF_STORAGE_BACKUP_FILE);
	}

	private static void putEntry(ZipOutputStream zos, String name, byte[] data) throws IOException {
		zos.putNextEntry(new ZipEntry(name));
		zos.write(data);
		zos.closeEntry();
	}

	static String buildProfileXml(List<InfoFactory.SettingInfo> settings,
			List<InfoFactory.ScreenInfo> screens) throws IOException {
		XmlSerializer out = Xml.newSerializer();
		StringWriter writer = new StringWriter();
		out.setOutput(writer);
		out.startDocument("UTF-8", true);
		out.startTag(null, TAG_PROFILE);
		out.attribute(null, "version", String.valueOf(PROFILE_VERSION));
		out.attribute(null, "time", String.valueOf(System.currentTimeMillis()));
		out.startTag(null, TAG_SETTINGS);
		if (settings != null) {
			for (InfoFactory.SettingInfo info : settings) {
				out.startTag(null, TAG_SETTING);
				if (info.name != null) {
					out.attribute(null, "file", info.name);
				}
				writeAttrs(out, info);
				out.endTag(null, TAG_SETTING);
			}
		}
		out.endTag(null, TAG_SETTINGS);
		out.startTag(null, TAG_SCREENS);
		if (screens != null) {
			for (InfoFactory.ScreenInfo info : screens) {
				out.startTag(null, TAG_SCREEN);
				writeAttrs(out, info);
				out.endTag(null, TAG_SCREEN);
			}
		}
		out.endTag(null, TAG_SCREENS);
		out.endTag(null, TAG_PROFILE);
		out.endDocument();
		return writer.toString();
	}

	private static void writeAttrs(XmlSerializer out, InfoFactory.Info info) throws IOException {
		for (InfoFactory.Attribute attr : info.attrList) {
			out.startTag(null, TAG_ATTR);
			out.attribute(null, "name", attr.getAttrName());
			if (attr.getAttrValue() != null) {
				out.attribute(null, "value", attr.getAttrValue());
			}
			out.endTag(null, TAG_ATTR);
		}
	}

	/** One row of the favorites table, as far as the layout file needs it. */
	static class Item {
		long id;
		String title;
		String intent;
		long container;
		long screen;
		int cellX;
		int cellY;
		int spanX = 1;
		int spanY = 1;
		int itemType;
		String appWidgetProvider;
		/** A launcher widget's package (its class is in title). */
		String uri;
		String iconPackage;
		String iconResource;
		byte[] icon;
	}

	/**
	 * The favorites as a layout file: the dock in rank order, then each desktop item (a folder with
	 * its contents in order) in its own workspace range. Icons of shortcuts go into icons.
	 */
	String buildAppsConfig(Map<String, byte[]> icons) throws IOException {
		List<Item> items = readFavorites();
		Map<Long, String[]> folderLabels = readFolderTitles();
		ArrayList<Item> dock = new ArrayList<Item>();
		ArrayList<Item> desktop = new ArrayList<Item>();
		Map<Long, List<Item>> folders = new LinkedHashMap<Long, List<Item>>();
		for (Item item : items) {
			if (item.container == LauncherSettings.Favorites.CONTAINER_HOTSEAT) {
				dock.add(item);
			} else if (item.container == LauncherSettings.Favorites.CONTAINER_DESKTOP) {
				desktop.add(item);
			} else if (item.container >= 0) {
				List<Item> contents = folders.get(item.container);
				if (contents == null) {
					contents = new ArrayList<Item>();
					folders.put(item.container, contents);
				}
				contents.add(item);
			}
		}
		java.util.Collections.sort(dock, new java.util.Comparator<Item>() {
			public int compare(Item a, Item b) {
				return a.cellX != b.cellX ? a.cellX - b.cellX : (int) (a.screen - b.screen);
			}
		});
		java.util.Comparator<Item> byCell = new java.util.Comparator<Item>() {
			public int compare(Item a, Item b) {
				if (a.screen != b.screen) {
					return a.screen < b.screen ? -1 : 1;
				}
				return a.cellY != b.cellY ? a.cellY - b.cellY : a.cellX - b.cellX;
			}
		};
		java.util.Collections.sort(desktop, byCell);
		for (List<Item> contents : folders.values()) {
			java.util.Collections.sort(contents, byCell);
		}

		XmlSerializer out = Xml.newSerializer();
		StringWriter writer = new StringWriter();
		out.setOutput(writer);
		out.startDocument("UTF-8", true);
		out.startTag(null, AppsConfigConstant.DOC_START);
		out.startTag(null, AppsConfigConstant.DOCK_TAG);
		for (Item item : dock) {
			writeItem(out, item, folders, folderLabels, icons);
		}
		out.endTag(null, AppsConfigConstant.DOCK_TAG);
		for (Item item : desktop) {
			if (item.itemType != AppsConfigConstant.ITEM_TYPE_FOLDER && providerOf(item) == null
					&& componentOf(item.intent) == null && (item.itemType != AppsConfigConstant.ITEM_TYPE_SHORTCUT
					|| TextUtils.isEmpty(item.intent))) {
				// nothing a layout file can name
				continue;
			}
			out.startTag(null, AppsConfigConstant.WORKSPACE_TAG);
			out.attribute(null, AppsConfigConstant.ATTR_SCREEN_TAG, String.valueOf(item.screen));
			out.attribute(null, AppsConfigConstant.ATTR_CELL_X_TAG, String.valueOf(item.cellX));
			out.attribute(null, AppsConfigConstant.ATTR_CELL_Y_TAG, String.valueOf(item.cellY));
			writeItem(out, item, folders, folderLabels, icons);
			out.endTag(null, AppsConfigConstant.WORKSPACE_TAG);
		}
		out.endTag(null, AppsConfigConstant.DOC_START);
		out.endDocument();
		return writer.toString();
	}

	private void writeItem(XmlSerializer out, Item item, Map<Long, List<Item>> folders,
			Map<Long, String[]> folderLabels, Map<String, byte[]> icons) throws IOException {
		switch (item.itemType) {
		case AppsConfigConstant.ITEM_TYPE_FOLDER: {
			out.startTag(null, AppsConfigConstant.TYPE_FOLDER_TAG);
			attr(out, AppsConfigConstant.ATTR_TITLE_TAG, item.title);
			String[] labels = folderLabels.get(item.id);
			if (labels != null) {
				for (int i = 0; i + 1 < labels.length; i += 2) {
					out.startTag(null, AppsConfigConstant.TYPE_LABEL_TAG);
					attr(out, AppsConfigConstant.ATTR_COUNTRY_CODE_TAG, labels[i]);
					attr(out, AppsConfigConstant.ATTR_NAME_VALUE_TAG, labels[i + 1]);
					out.endTag(null, AppsConfigConstant.TYPE_LABEL_TAG);
				}
			}
			List<Item> contents = folders.get(item.id);
			if (contents != null) {
				for (Item child : contents) {
					if (child.itemType == AppsConfigConstant.ITEM_TYPE_APP
							|| child.itemType == AppsConfigConstant.ITEM_TYPE_SHORTCUT) {
						writeItem(out, child, folders, folderLabels, icons);
					}
				}
			}
			out.endTag(null, AppsConfigConstant.TYPE_FOLDER_TAG);
			break;
		}
		case AppsConfigConstant.ITEM_TYPE_WIDGET:
		case AppsConfigConstant.ITEM_TYPE_LEOS_WIDGET: {
			String provider = providerOf(item);
			if (provider == null) {
				break;
			}
			out.startTag(null, item.itemType == AppsConfigConstant.ITEM_TYPE_WIDGET
					? AppsConfigConstant.TYPE_WIDGET_TAG : AppsConfigConstant.TYPE_LEOS_WIDGET_TAG);
			attr(out, AppsConfigConstant.ATTR_PROVIDER_TAG, provider);
			attr(out, AppsConfigConstant.ATTR_SPAN_X_TAG, String.valueOf(item.spanX));
			attr(out, AppsConfigConstant.ATTR_SPAN_Y_TAG, String.valueOf(item.spanY));
			if (item.itemType == AppsConfigConstant.ITEM_TYPE_WIDGET) {
				attr(out, AppsConfigConstant.ATTR_TITLE_TAG, item.title);
			}
			out.endTag(null, item.itemType == AppsConfigConstant.ITEM_TYPE_WIDGET
					? AppsConfigConstant.TYPE_WIDGET_TAG : AppsConfigConstant.TYPE_LEOS_WIDGET_TAG);
			break;
		}
		case AppsConfigConstant.ITEM_TYPE_SHORTCUT: {
			if (TextUtils.isEmpty(item.intent)) {
				break;
			}
			out.startTag(null, AppsConfigConstant.TYPE_SHORTCUT_TAG);
			attr(out, AppsConfigConstant.ATTR_TITLE_TAG, item.title);
			out.startTag(null, AppsConfigConstant.TYPE_ITEM_TAG);
			attr(out, AppsConfigConstant.ATTR_INTENT_TAG, item.intent);
			attr(out, AppsConfigConstant.ATTR_TITLE_TAG, item.title);
			attr(out, AppsConfigConstant.ATTR_ICON_PACKAGE_TAG, item.iconPackage);
			attr(out, AppsConfigConstant.ATTR_ICON_RESOURCE_TAG, item.iconResource);
			if (item.icon != null && item.icon.length > 0) {
				String iconName = "shortcut_" + item.id + ".png";
				icons.put(iconName, item.icon);
				attr(out, AppsConfigConstant.ATTR_ICON_TAG, iconName);
			}
			out.endTag(null, AppsConfigConstant.TYPE_ITEM_TAG);
			out.endTag(null, AppsConfigConstant.TYPE_SHORTCUT_TAG);
			break;
		}
		default: {
			// Apps (and placeholders of apps not installed) are named by their component.
			String component = componentOf(item.intent);
			if (component == null) {
				break;
			}
			out.startTag(null, AppsConfigConstant.TYPE_APP_TAG);
			out.startTag(null, AppsConfigConstant.TYPE_ITEM_TAG);
			attr(out, AppsConfigConstant.ATTR_COMPONENT_TAG, component);
			attr(out, AppsConfigConstant.ATTR_TITLE_TAG, item.title);
			out.endTag(null, AppsConfigConstant.TYPE_ITEM_TAG);
			out.endTag(null, AppsConfigConstant.TYPE_APP_TAG);
			break;
		}
		}
	}

	/** A widget's provider component; a launcher widget keeps its package in uri, its class in title. */
	static String providerOf(Item item) {
		if (item.itemType == AppsConfigConstant.ITEM_TYPE_WIDGET) {
			return TextUtils.isEmpty(item.appWidgetProvider) ? null : item.appWidgetProvider;
		}
		if (item.itemType == AppsConfigConstant.ITEM_TYPE_LEOS_WIDGET) {
			if (!TextUtils.isEmpty(item.appWidgetProvider)) {
				return item.appWidgetProvider;
			}
			return TextUtils.isEmpty(item.uri) || TextUtils.isEmpty(item.title) ? null : item.uri + "/" + item.title;
		}
		return null;
	}

	private static void attr(XmlSerializer out, String name, String value) throws IOException {
		if (value != null) {
			out.attribute(null, name, value);
		}
	}

	static String componentOf(String intentUri) {
		if (TextUtils.isEmpty(intentUri)) {
			return null;
		}
		try {
			android.content.Intent intent = android.content.Intent.parseUri(intentUri, 0);
			return intent.getComponent() == null ? null : intent.getComponent().flattenToString();
		} catch (java.net.URISyntaxException e) {
			return null;
		}
	}

	private List<Item> readFavorites() {
		ArrayList<Item> items = new ArrayList<Item>();
		Cursor c = mContext.getContentResolver().query(
				LauncherSettings.Favorites.CONTENT_URI_NO_NOTIFICATION, null, null, null, null);
		if (c == null) {
			return items;
		}
		try {
			int idIndex = c.getColumnIndex("_id");
			int titleIndex = c.getColumnIndex(LauncherSettings.Favorites.TITLE);
			int intentIndex = c.getColumnIndex(LauncherSettings.Favorites.INTENT);
			int containerIndex = c.getColumnIndex(LauncherSettings.Favorites.CONTAINER);
			int screenIndex = c.getColumnIndex(LauncherSettings.Favorites.SCREEN);
			int cellXIndex = c.getColumnIndex(LauncherSettings.Favorites.CELLX);
			int cellYIndex = c.getColumnIndex(LauncherSettings.Favorites.CELLY);
			int spanXIndex = c.getColumnIndex(LauncherSettings.Favorites.SPANX);
			int spanYIndex = c.getColumnIndex(LauncherSettings.Favorites.SPANY);
			int typeIndex = c.getColumnIndex(LauncherSettings.Favorites.ITEM_TYPE);
			int providerIndex = c.getColumnIndex(LauncherSettings.Favorites.APPWIDGET_PROVIDER);
			int uriIndex = c.getColumnIndex("uri");
			int iconPackageIndex = c.getColumnIndex(LauncherSettings.Favorites.ICON_PACKAGE);
			int iconResourceIndex = c.getColumnIndex(LauncherSettings.Favorites.ICON_RESOURCE);
			int iconIndex = c.getColumnIndex(LauncherSettings.Favorites.ICON);
			while (c.moveToNext()) {
				Item item = new Item();
				item.id = c.getLong(idIndex);
				item.title = c.getString(titleIndex);
				item.intent = c.getString(intentIndex);
				item.container = c.getLong(containerIndex);
				item.screen = c.getLong(screenIndex);
				item.cellX = c.getInt(cellXIndex);
				item.cellY = c.getInt(cellYIndex);
				item.spanX = Math.max(1, c.getInt(spanXIndex));
				item.spanY = Math.max(1, c.getInt(spanYIndex));
				item.itemType = c.getInt(typeIndex);
				item.appWidgetProvider = providerIndex < 0 ? null : c.getString(providerIndex);
				item.uri = uriIndex < 0 ? null : c.getString(uriIndex);
				item.iconPackage = iconPackageIndex < 0 ? null : c.getString(iconPackageIndex);
				item.iconResource = iconResourceIndex < 0 ? null : c.getString(iconResourceIndex);
				item.icon = iconIndex < 0 ? null : c.getBlob(iconIndex);
				items.add(item);
			}
		} finally {
			c.close();
		}
		return items;
	}

	/** Folder id to {country, title, country, title, ...} from the folder titles table. */
	private Map<Long, String[]> readFolderTitles() {
		Map<Long, String[]> titles = new LinkedHashMap<Long, String[]>();
		Cursor c = null;
		try {
			c = mContext.getContentResolver().query(Uri.parse("content://" + ProviderConfig.AUTHORITY
					+ "/" + LauncherSettings.FolderTitles.TABLE_NAME), null, null, null, null);
			if (c == null) {
				return titles;
			}
			int folderIndex = c.getColumnIndex(LauncherSettings.FolderTitles.FOLDER_ID);
			int countryIndex = c.getColumnIndex(LauncherSettings.FolderTitles.COUNTRY);
			int titleIndex = c.getColumnIndex(LauncherSettings.FolderTitles.TITLE);
			while (c.moveToNext()) {
				long folderId = c.getLong(folderIndex);
				String[] old = titles.get(folderId);
				int n = old == null ? 0 : old.length;
				String[] now = new String[n + 2];
				if (old != null) {
					System.arraycopy(old, 0, now, 0, n);
				}
				now[n] = c.getString(countryIndex);
				now[n + 1] = c.getString(titleIndex);
				titles.put(folderId, now);
			}
		} catch (RuntimeException e) {
			Log.w(TAG, "folder titles not read", e);
		} finally {
			if (c != null) {
				c.close();
			}
		}
		return titles;
	}

	// ------------------------------------------------------------------------------------------
	// Restore
	// ------------------------------------------------------------------------------------------

	/** The entries read back from profile.xml. */
	static class Profile {
		final ArrayList<InfoFactory.SettingInfo> settings = new ArrayList<InfoFactory.SettingInfo>();
		final ArrayList<InfoFactory.ScreenInfo> screens = new ArrayList<InfoFactory.ScreenInfo>();
	}

	/**
	 * Replaces the desktop by the profile at path: settings (when enabled and not on the first
	 * start, as BackupableSetting decides), screens, and the items of the home screen and dock.
	 */
	public byte restore(String path, State state, EnableState enableState) {
		Debug.R2.echo("BackupManager.restore---path:" + path + ", state:" + state);
		if (path == null) {
			return RESULT_NO_PROFILE;
		}
		if (isOnSharedStorage(path) && !Utilities.isSdcardAvalible()) {
			return RESULT_NO_SDCARD;
		}
		File file = new File(path);
		if (!file.isFile()) {
			return RESULT_NO_PROFILE;
		}
		if (enableState == null) {
			enableState = new EnableState();
		}
		ZipFile zip = null;
		boolean marked = false;
		try {
			zip = new ZipFile(file);
			ZipEntry profileEntry = zip.getEntry(ENTRY_PROFILE);
			if (profileEntry == null) {
				return RESULT_BROKEN_PROFILE;
			}
			Profile profile = parseProfile(zip.getInputStream(profileEntry));
			markRestoring(path);
			marked = true;
			if (!extractOther(zip)) {
				return RESULT_BROKEN_PROFILE;
			}
			if (enableState.enableSettings) {
				BackupableSetting.newInstance(mContext, TAG_SETTINGS).restore(profile.settings);
			}
			if (!replaceDesktop(profile.screens)) {
				return RESULT_WRITE_FAILED;
			}
			clearRestoring();
			Debug.R2.echo("BackupManager.restore---done " + path);
			return RESULT_OK;
		} catch (IOException e) {
			Log.w(TAG, "profile " + path + " unreadable", e);
			return RESULT_BROKEN_PROFILE;
		} catch (XmlPullParserException e) {
			Log.w(TAG, "profile " + path + " broken", e);
			return RESULT_BROKEN_PROFILE;
		} catch (RuntimeException e) {
			Log.w(TAG, "restore of " + path + " failed", e);
			return RESULT_BROKEN_PROFILE;
		} finally {
			if (marked) {
				clearRestoring();
			}
			if (zip != null) {
				try {
					zip.close();
				} catch (IOException e) {
					// read already done
				}
			}
		}
	}

	static Profile parseProfile(InputStream in) throws IOException, XmlPullParserException {
		Profile profile = new Profile();
		try {
			XmlPullParser parser = Xml.newPullParser();
			parser.setInput(in, "UTF-8");
			InfoFactory.Info current = null;
			boolean sawRoot = false;
			int type;
			while ((type = parser.next()) != XmlPullParser.END_DOCUMENT) {
				if (type == XmlPullParser.START_TAG) {
					String tag = parser.getName();
					if (TAG_PROFILE.equals(tag)) {
						sawRoot = true;
					} else if (TAG_SETTING.equals(tag)) {
						InfoFactory.SettingInfo setting = InfoFactory.INSTANCE.new SettingInfo();
						setting.name = parser.getAttributeValue(null, "file");
						setting.setKey(setting.name);
						profile.settings.add(setting);
						current = setting;
					} else if (TAG_SCREEN.equals(tag)) {
						InfoFactory.ScreenInfo screen = InfoFactory.INSTANCE.new ScreenInfo();
						profile.screens.add(screen);
						current = screen;
					} else if (TAG_ATTR.equals(tag) && current != null) {
						current.attrList.add(InfoFactory.INSTANCE.new Attribute(
								parser.getAttributeValue(null, "name"),
								parser.getAttributeValue(null, "value")));
					}
				} else if (type == XmlPullParser.END_TAG) {
					String tag = parser.getName();
					if (TAG_SETTING.equals(tag) || TAG_SCREEN.equals(tag)) {
						current = null;
					}
				}
			}
			if (!sawRoot) {
				throw new XmlPullParserException("no <profile> element");
			}
		} finally {
			Utilities.close(in);
		}
		return profile;
	}

	/** Puts files/other/ of the profile in place of the app's, where AppsConfigUtil reads it. */
	private boolean extractOther(ZipFile zip) throws IOException {
		File otherDir = new File(AppsConfigUtil.getDirInLbk(mContext));
		Utilities.deleteRecursively(otherDir);
		if (!Utilities.newInstance().ensureDir(otherDir.getPath())) {
			return false;
		}
		String canonicalDir = otherDir.getCanonicalPath() + File.separator;
		boolean hasConfig = false;
		Enumeration<? extends ZipEntry> entries = zip.entries();
		while (entries.hasMoreElements()) {
			ZipEntry entry = entries.nextElement();
			String name = entry.getName();
			if (entry.isDirectory() || !name.startsWith(ENTRY_OTHER_DIR)) {
				continue;
			}
			File out = new File(otherDir, name.substring(ENTRY_OTHER_DIR.length()));
			if (!out.getCanonicalPath().startsWith(canonicalDir)) {
				// an entry that would land outside files/other/
				return false;
			}
			Utilities.newInstance().ensureParentsPaths(out.getPath(), false);
			InputStream is = zip.getInputStream(entry);
			OutputStream os = new FileOutputStream(out);
			try {
				Utilities.copy(is, os);
			} finally {
				Utilities.close(is);
				Utilities.close(os);
			}
			if (ENTRY_APPS_CONFIG.equals(name)) {
				hasConfig = true;
			}
		}
		return hasConfig;
	}

	/**
	 * Empties favorites, screens and folder history, writes the profile's screens and imports the
	 * profile's layout.
	 */
	private boolean replaceDesktop(List<InfoFactory.ScreenInfo> screens) {
		ContentResolver cr = mContext.getContentResolver();
		cr.delete(LauncherSettings.Favorites.CONTENT_URI_NO_NOTIFICATION, null, null);
		cr.delete(LauncherSettings.WorkspaceScreens.CONTENT_URI, null, null);
		cr.delete(LauncherSettings.FolderHistory.CONTENT_URI, null, null);
		try {
			cr.delete(Uri.parse("content://" + ProviderConfig.AUTHORITY + "/"
					+ LauncherSettings.FolderTitles.TABLE_NAME), null, null);
		} catch (RuntimeException e) {
			Log.w(TAG, "folder titles not cleared", e);
		}
		LauncherProvider provider = getProvider();
		if (provider == null) {
			Log.w(TAG, "no launcher provider");
			return false;
		}
		if (!BackupableScreenDB.newInstance(mContext).restore(screens)) {
			return false;
		}
		return provider.importLayoutFromProfile();
	}

	private LauncherProvider getProvider() {
		LauncherProvider provider = LauncherAppState.getLauncherProvider();
		if (provider == null) {
			ContentProviderClient client = mContext.getContentResolver()
					.acquireContentProviderClient(ProviderConfig.AUTHORITY);
			if (client != null) {
				if (client.getLocalContentProvider() instanceof LauncherProvider) {
					provider = (LauncherProvider) client.getLocalContentProvider();
				}
				client.release();
			}
		}
		return provider;
	}

	private SharedPreferences prefs() {
		return mContext.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
	}

	private void markRestoring(String path) {
		// the engine's own state never goes into a profile
		prefs().edit().putBoolean(ConstantAdapter.EXCLUDED_SETTING_KEY, true)
				.putString(KEY_RESTORING, path).commit();
	}

	private void clearRestoring() {
		prefs().edit().remove(KEY_RESTORING).remove(KEY_INTERRUPT_NOTIFIED).commit();
	}

	/** Starts the launcher anew so it shows the restored desktop. */
	public void reLaunch() {
		Debug.R2.echo("BackupManager.reLaunch");
		new BackupUtil().restartLauncher();
	}

	/** Removes what the engine left in its work folder (the factory profile copied out of the app). */
	public void cleanPreviews() {
		Utilities.deleteRecursively(getWorkDir());
	}

	private File getWorkDir() {
		return new File(mContext.getCacheDir(), "lbk_work");
	}

	// ------------------------------------------------------------------------------------------
	// Factory profile
	// ------------------------------------------------------------------------------------------

	/**
	 * Restores the factory profile (first start; updateLoad: after an upgrade, which restores it
	 * the same way). Gives 13 when an earlier restore did not end, 12 when the profile on the
	 * storage was restored, 11 when the app's own was, otherwise the failing restore's code.
	 */
	public byte performDefaultRestore(boolean updateLoad) {
		Debug.R2.echo("BackupManager.performDefaultRestore---updateLoad:" + updateLoad);
		if (prefs().getString(KEY_RESTORING, null) != null) {
			return RESULT_INTERRUPTED;
		}
		EnableState all = new EnableState();
		File onStorage = new File(STORAGE_DEFAULT_PROFILE);
		if (onStorage.isFile()) {
			byte res = restore(onStorage.getPath(), State.RESTORE_DEFAULT, all);
			if (res == RESULT_OK) {
				return RESULT_DEFAULT_FROM_STORAGE;
			}
			Log.w(TAG, "factory profile on storage failed: " + res);
		}
		File copy = copyAssetProfile();
		if (copy == null) {
			return RESULT_NO_PROFILE;
		}
		try {
			byte res = restore(copy.getPath(), State.RESTORE_DEFAULT, all);
			return res == RESULT_OK ? RESULT_DEFAULT_FROM_APP : res;
		} finally {
			copy.delete();
		}
	}

	private File copyAssetProfile() {
		File dir = getWorkDir();
		if (!Utilities.newInstance().ensureDir(dir.getPath())) {
			return null;
		}
		File out = new File(dir, "default" + SUFFIX);
		InputStream is = null;
		OutputStream os = null;
		try {
			is = mContext.getAssets().open(ASSET_DEFAULT_PROFILE);
			os = new FileOutputStream(out);
			Utilities.copy(is, os);
			return out;
		} catch (IOException e) {
			Log.w(TAG, "no factory profile in the app", e);
			out.delete();
			return null;
		} finally {
			Utilities.close(is);
			Utilities.close(os);
		}
	}

	/** True when the interrupted restore has already been tried once (so it is not tried again). */
	public boolean isNotifiedInterrupt() {
		return prefs().getBoolean(KEY_INTERRUPT_NOTIFIED, false);
	}

	/**
	 * Runs again the restore an earlier run left unfinished; when its profile is gone, the factory
	 * profile is restored instead. It is tried once: a second interruption only clears the mark.
	 */
	public void performInterruptedRestore() {
		String path = prefs().getString(KEY_RESTORING, null);
		prefs().edit().putBoolean(KEY_INTERRUPT_NOTIFIED, true).commit();
		Debug.R2.echo("BackupManager.performInterruptedRestore---path:" + path);
		byte res = path == null ? RESULT_NO_PROFILE
				: restore(path, State.RESTORE_INTERRUPTED, new EnableState());
		if (res != RESULT_OK) {
			clearRestoring();
			performDefaultRestore(false);
		}
	}
}
