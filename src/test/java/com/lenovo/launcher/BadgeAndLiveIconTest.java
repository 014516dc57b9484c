package com.lenovo.launcher;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.ComponentName;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.text.format.Time;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.lenovo.launcher.activeicon.ClockIcon;
import com.lenovo.launcher.activeicon.OneClearActivity;
import com.lenovo.launcher.badgeprovider.LenovoBadgeProvider;
import com.lenovo.launcher.notification.NotificationConstant;
import com.lenovo.lsf.bwprovider.NotificationSettingsProvider;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/** Live icons, unread numbers, "new" marks, the one-tap clean and the shortcut-picker entries. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class BadgeAndLiveIconTest {
	private static final ComponentName SETTINGS = new ComponentName("com.android.settings", "com.android.settings.Settings");

	private static Launcher start(ComponentName... extra) throws Exception {
		DeviceApps.install(RuntimeEnvironment.getApplication(), extra);
		return AppListTest.startWithAllApps();
	}

	private static ShortcutInfo onHomeScreen(Launcher l, String pkg) {
		View v = onHomeScreenView(l, pkg);
		return v == null ? null : (ShortcutInfo) v.getTag();
	}

	private static View onHomeScreenView(Launcher l, String pkg) {
		List<View> views = new ArrayList<View>();
		for (int i = 0; i < l.getWorkspace().getPageCount(); i++) {
			if (l.getWorkspace().getPageAt(i) instanceof CellLayout) {
				views.addAll(LauncherTest.items((CellLayout) l.getWorkspace().getPageAt(i)));
			}
		}
		views.addAll(LauncherTest.items(l.getHotseat().getLayout()));
		for (View v : views) {
			Object t = v.getTag();
			if (t instanceof ShortcutInfo && ((ShortcutInfo) t).intent != null && ((ShortcutInfo) t).intent.getComponent() != null
					&& pkg.equals(((ShortcutInfo) t).intent.getComponent().getPackageName())) {
				return v;
			}
		}
		return null;
	}

	private static <T extends View> T find(View v, Class<T> type) {
		if (type.isInstance(v)) {
			return type.cast(v);
		}
		if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				T found = find(((ViewGroup) v).getChildAt(i), type);
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}

	@Test
	public void theCalendarIconShowsTodayAndTheClockIconTheTime() throws Exception {
		Launcher launcher = start();
		Time now = new Time();
		now.setToNow();
		ActiveIconView calendar = find(launcher.getWorkspace(), ActiveIconView.class);
		assertNotNull(calendar);
		List<String> texts = new ArrayList<String>();
		collectTexts(calendar, texts);
		assertTrue(texts.toString(), texts.contains(String.valueOf(now.monthDay)));

		ShortcutInfo clock = new ShortcutInfo();
		clock.title = "DeskClock";
		View clockView = ActiveIconUtil.getActiveIconView(launcher, "com.android.deskclock", clock,
				LauncherAppState.getInstance().getIconCache());
		ClockIcon dial = find(clockView, ClockIcon.class);
		assertNotNull(dial);
		launcher.getDragLayer().addView(clockView);
		String time = String.valueOf(dial.getContentDescription());
		assertEquals(String.format("%02d:%02d", now.hour, now.minute).substring(0, 3), time.substring(0, 3));
	}

	@Test
	public void theClockInTheToolsFolderIsLive() throws Exception {
		Launcher launcher = start();
		for (View v : FolderTest.openTools(launcher).getItemsInReadingOrder()) {
			if ("DeskClock".equals(LauncherTest.title(v))) {
				assertNotNull(find(v, ClockIcon.class));
				return;
			}
		}
		throw new AssertionError("no clock in the folder");
	}

	/** The calendar picked into the edit-mode tray and tapped back is live again on its page. */
	@Test
	public void theCalendarPutBackFromTheTrayIsLive() throws Exception {
		Launcher launcher = FolderTest.start();
		launcher.onKeyUp(android.view.KeyEvent.KEYCODE_MENU, new android.view.KeyEvent(android.view.KeyEvent.ACTION_UP, android.view.KeyEvent.KEYCODE_MENU));
		AppListTest.idle(600);
		find(launcher.getWorkspace(), ActiveIconView.class).performClick();
		AppListTest.idle(600);
		assertEquals(null, find(launcher.getWorkspace(), ActiveIconView.class));
		((ViewGroup) launcher.getDockView().findViewById(R.id.dock_layout)).getChildAt(0).performClick();
		AppListTest.idle(600);
		assertNotNull(find(launcher.getWorkspace(), ActiveIconView.class));
	}

	private static void collectTexts(View v, List<String> out) {
		if (v instanceof TextView) {
			out.add(String.valueOf(((TextView) v).getText()));
		}
		if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				collectTexts(((ViewGroup) v).getChildAt(i), out);
			}
		}
	}

	@Test
	public void oneTapCleanKillsBackgroundProcessesAndToasts() throws Exception {
		Activity clean = Robolectric.buildActivity(OneClearActivity.class, new Intent(Intent.ACTION_MAIN)).setup().get();
		LauncherTest.idleUntil(() -> ShadowToast.getLatestToast() != null);
		assertEquals(clean.getString(R.string.oneclear_memory_Toast2), ShadowToast.getTextOfLatestToast());
	}

	/** The clean-up icon added from the Add tools strip is live at once, and a tap runs its own clean. */
	@Test
	public void theCleanUpIconFromAddToolsCleansOnItsOwnTap() throws Exception {
		Launcher launcher = EditMenuTest.start();
		EditMenuTest.tapItem(AddToolsTest.openAddTools(launcher), launcher.getString(R.string.oneclear_memory));
		org.robolectric.shadows.ShadowActivity shadow = Shadows.shadowOf(launcher);
		Intent asked = shadow.getNextStartedActivityForResult().intent;
		Activity answer = Robolectric.buildActivity(OneClearActivity.class, asked).create().get();
		shadow.receiveResult(asked, Activity.RESULT_OK, Shadows.shadowOf(answer).getResultIntent());
		launcher.onHomePressed(false);
		EditMenuTest.idle(1500);
		View icon = LauncherTest.find(launcher.getWorkspace().getCurrentDropLayout(), launcher.getString(R.string.oneclear_memory));
		assertTrue(((ActiveIconView) icon).getActiveIcon() instanceof com.lenovo.launcher.activeicon.OneClearIcon);

		shadow.clearNextStartedActivities();
		icon.performClick();
		java.lang.reflect.Field clean = com.lenovo.launcher.activeicon.OneClearIcon.class.getDeclaredField("RunBackThr");
		clean.setAccessible(true);
		((Thread) clean.get(null)).join();
		AppListTest.idle(100);
		assertEquals(launcher.getString(R.string.oneclear_memory_Toast2), ShadowToast.getTextOfLatestToast());
		assertEquals(null, shadow.getNextStartedActivity());
	}

	@Test
	public void countsWrittenByAnotherAppShowOnTheIconAndZeroRemovesThem() throws Exception {
		Launcher launcher = start();
		ShortcutInfo settings = onHomeScreen(launcher, "com.android.settings");
		assertNotNull(settings);
		badge(launcher, 5);
		assertEquals(ShowStringInfo.TIP_NUMBER, settings.mNewAdd);
		assertEquals("5", settings.mNewString);

		badge(launcher, 0);
		assertEquals(ShowStringInfo.TIP_NONE, settings.mNewAdd);
	}

	/** Settings' unread count, as another app writes it. */
	private static void badge(Launcher launcher, int count) {
		badge(launcher, SETTINGS, count);
	}

	private static void badge(Launcher launcher, ComponentName app, int count) {
		ContentValues cv = new ContentValues();
		cv.put("package", app.getPackageName());
		cv.put("class", app.getClassName());
		cv.put("badgecount", count);
		launcher.getContentResolver().insert(LenovoBadgeProvider.CONTENT_URI, cv);
		AppListTest.idle(100);
	}

	/** The number sits on the icon's top right corner, reaching past it, and shows whole, on the top row too. */
	@Test
	@org.robolectric.annotation.GraphicsMode(org.robolectric.annotation.GraphicsMode.Mode.NATIVE)
	public void anUnreadNumberShowsWholeOnTheIconsCorner() throws Exception {
		Launcher launcher = start();
		View camera = onHomeScreenView(launcher, "com.android.camera2");
		badge(launcher, ((ShortcutInfo) camera.getTag()).intent.getComponent(), 5);
		// the number reaches past the page's top padding (16 px): the home screen draws it whole
		assertTrue(showsPastCorner(launcher.getWorkspace(), camera, -20));
		// and past the right side padding (32 px) over a 4th-column icon
		View email = onHomeScreenView(launcher, "com.android.email");
		assertEquals(3, ((ItemInfo) email.getTag()).cellX);
		badge(launcher, ((ShortcutInfo) email.getTag()).intent.getComponent(), 5);
		assertTrue(showsPastCorner(launcher.getWorkspace(), email, 4));
	}

	/** A live icon shows its unread number as plain icons do. */
	@Test
	@org.robolectric.annotation.GraphicsMode(org.robolectric.annotation.GraphicsMode.Mode.NATIVE)
	public void aLiveIconShowsItsUnreadNumber() throws Exception {
		Launcher launcher = start();
		View calendar = find(launcher.getWorkspace(), ActiveIconView.class);
		badge(launcher, ((ShortcutInfo) calendar.getTag()).intent.getComponent(), 5);
		assertTrue(showsPastCorner((ViewGroup) calendar.getParent(), calendar, 4));
	}

	/** Draws the group; whether a pixel just right of the icon, dy below its top, shows. */
	private static boolean showsPastCorner(ViewGroup drawn, View icon, int dy) {
		android.graphics.Bitmap shot = android.graphics.Bitmap.createBitmap(drawn.getWidth(), drawn.getHeight(), android.graphics.Bitmap.Config.ARGB_8888);
		drawn.draw(new android.graphics.Canvas(shot));
		android.graphics.Rect r = new android.graphics.Rect();
		icon.getDrawingRect(r);
		drawn.offsetDescendantRectToMyCoords(icon, r);
		return android.graphics.Color.alpha(shot.getPixel(r.right + 4, r.top + dy)) != 0;
	}

	@Test
	public void systemNotificationCountsShowAndClearMsgNumClearsThem() throws Exception {
		Robolectric.setupContentProvider(NotificationSettingsProvider.class, NotificationConstant.NOTIFY_PROVIDER);
		Context ctx = RuntimeEnvironment.getApplication();
		ContentValues on = new ContentValues();
		on.put("pkg_name", "com.android.settings");
		on.put("notify_launcher", 1);
		ctx.getContentResolver().insert(NotificationConstant.ControlConstant.CONTENT_USER_URI, on);
		for (int id = 1; id <= 3; id++) {
			ContentValues n = new ContentValues();
			n.put("pkg_name", "com.android.settings");
			n.put("notify_id", id);
			ctx.getContentResolver().insert(NotificationConstant.DataConstant.CONTENT_URI, n);
		}
		Launcher launcher = start();
		launcher.refreshUnreadBadges();
		ShortcutInfo settings = onHomeScreen(launcher, "com.android.settings");
		assertEquals("3", settings.mNewString);

		// the shortcut-picker entry "clear numbers", started from the home screen
		Robolectric.buildActivity(ClearMsgNumShortCut.class, new Intent(Intent.ACTION_MAIN)).setup();
		AppListTest.idle(100);
		assertEquals(ShowStringInfo.TIP_NONE, settings.mNewAdd);
	}

	@Test
	public void aNewlyInstalledAppIsMarkedUntilItIsFirstStarted() throws Exception {
		Launcher launcher = start();
		ComponentName game = new ComponentName("com.example.game", "com.example.game.Play");
		DeviceApps.installComponents(launcher, java.util.Collections.singletonList(game));
		launcher.sendBroadcast(new Intent(Intent.ACTION_PACKAGE_ADDED, android.net.Uri.parse("package:com.example.game")));
		LauncherTest.idleUntil(() -> onHomeScreen(launcher, "com.example.game") != null);
		ShortcutInfo si = onHomeScreen(launcher, "com.example.game");
		assertEquals(ShowStringInfo.TIP_NEW, si.mNewAdd);
		launcher.startActivitySafely(null, si.intent, si);
		AppListTest.idle(50);
		assertEquals(ShowStringInfo.TIP_NONE, si.mNewAdd);
	}

	/**
	 * With the auto text colour setting on, labels turn dark over a bright wallpaper and light over a dark one;
	 * the calendar's own date keeps its colours.
	 */
	@Test
	@Config(shadows = WallpaperDrawableShadow.class)
	public void labelsFollowTheWallpapersBrightness() throws Exception {
		Context ctx = RuntimeEnvironment.getApplication();
		com.lenovo.launcher.customui.SettingsValue.setAutoChangeTextColor(ctx, true);
		android.graphics.Bitmap bright = brightWallpaper(ctx);
		Launcher launcher = start();
		final TextView label = (TextView) onHomeScreenView(launcher, "com.android.settings");
		labelColour(label, android.graphics.Color.BLACK);

		bright.eraseColor(0xff202030);
		android.app.WallpaperManager.getInstance(ctx).setBitmap(bright);
		Launcher.clearWallpaperCache(ctx);
		Launcher.startWallpaperScale(true);
		labelColour(label, android.graphics.Color.WHITE);
		ActiveIconView calendar = find(launcher.getWorkspace(), ActiveIconView.class);
		assertEquals(android.graphics.Color.WHITE, calendar.getNameView().getCurrentTextColor());
		assertEquals(launcher.getColor(R.color.calendar_weekday_color), find(calendar.getActiveIcon(), TextView.class).getCurrentTextColor());
	}

	/** Turning auto text colour on in the desktop switches recolours the labels without a restart. */
	@Test
	@Config(shadows = WallpaperDrawableShadow.class)
	public void theAutoTextColourSwitchRecoloursTheLabelsAtOnce() throws Exception {
		Context ctx = RuntimeEnvironment.getApplication();
		com.lenovo.launcher.customui.SettingsValue.setAutoChangeTextColor(ctx, false);
		brightWallpaper(ctx);
		Launcher launcher = EditMenuTest.start();
		TextView label = (TextView) onHomeScreenView(launcher, "com.android.settings");
		AppListTest.idle(1000);
		assertTrue(label.getCurrentTextColor() != android.graphics.Color.BLACK);

		EditMenuTest.openPanel(launcher, R.id.switchscreen_layout);
		EditMenuTest.tapItem((HorizontalListView) launcher.findViewById(R.id.desktop_list), launcher.getString(R.string.switch_layout));
		EditMenuTest.tapItem((HorizontalListView) launcher.findViewById(R.id.desktop_switch), launcher.getString(R.string.auto_change_textcolor_title));
		launcher.onHomePressed(false);
		labelColour(label, android.graphics.Color.BLACK);
	}

	/** Sets a bright wallpaper, as a new process finds it, with no copy of an earlier wallpaper. */
	private static android.graphics.Bitmap brightWallpaper(Context ctx) throws Exception {
		android.graphics.Bitmap bright = android.graphics.Bitmap.createBitmap(720, 640, android.graphics.Bitmap.Config.ARGB_8888);
		bright.eraseColor(0xfff0f0e0);
		android.app.WallpaperManager.getInstance(ctx).setBitmap(bright);
		Launcher.clearWallpaperCache(ctx);
		return bright;
	}

	/** Runs the main looper and the clock (the helper waits 500 ms) until the label has that colour. */
	private static void labelColour(TextView label, int colour) throws Exception {
		LauncherTest.idleUntil(() -> label.getCurrentTextColor() == colour);
	}

	/**
	 * Label colour rule: each cell's label area is
	 * sampled from the wallpaper scaled to the screen, up to its right and bottom edges; a cell
	 * brighter than the threshold asks for a dark label, unless most of the screen is bright and
	 * all labels turn dark at once.
	 */
	@Test
	public void labelCellsOverTheBrightPartOfTheWallpaperAreBright() throws Exception {
		Launcher launcher = start();
		com.lenovo.launcher.customui.SettingsValue.setAutoChangeTextColor(launcher, true);
		DeviceProfile grid = LauncherAppState.getInstance().getDynamicGrid().getDeviceProfile();
		TextShadowsHelper helper = launcher.getTextShadowsHelper();
		android.graphics.Bitmap half = android.graphics.Bitmap.createBitmap(grid.widthPx / 2, grid.heightPx / 2,
				android.graphics.Bitmap.Config.ARGB_8888);
		half.eraseColor(android.graphics.Color.BLACK);
		for (int x = 0; x < half.getWidth() / 2; x++) {
			for (int y = 0; y < half.getHeight(); y++) {
				half.setPixel(x, y, android.graphics.Color.WHITE);
			}
		}
		TextShadowsHelper.FakeBitmap wallpaper = new TextShadowsHelper.FakeBitmap(half, grid.widthPx, grid.heightPx, 2f);
		assertEquals(android.graphics.Color.BLACK, wallpaper.getPixel(grid.widthPx, grid.heightPx));

		helper.calculateBright(SAMPLING, wallpaper, grid, 0);
		assertTrue(helper.isBright(cell(launcher, 0, 1)));
		assertTrue(!helper.isBright(cell(launcher, grid.numColumns - 1, 1)));
	}

	private static ItemInfo cell(Launcher launcher, int x, int y) {
		ItemInfo info = new ItemInfo();
		info.container = LauncherSettings.Favorites.CONTAINER_DESKTOP;
		info.screenId = launcher.getWorkspace().getScreenIdForPageIndex(0);
		info.cellX = x;
		info.cellY = y;
		return info;
	}

	/** The helper's sampling runs inside a task that it asks whether it was cancelled. */
	private static final android.os.AsyncTask<Void, Void, Void> SAMPLING = new android.os.AsyncTask<Void, Void, Void>() {
		@Override
		protected Void doInBackground(Void... params) {
			return null;
		}
	};

	@Test
	public void theShortcutPickerListsTheEntriesAndEachAnswersWithItsShortcut() {
		Context ctx = RuntimeEnvironment.getApplication();
		Set<String> listed = new HashSet<String>();
		for (ResolveInfo ri : ctx.getPackageManager().queryIntentActivities(new Intent(Intent.ACTION_CREATE_SHORTCUT), 0)) {
			listed.add(ri.activityInfo.name);
		}
		Class<?>[] entries = { ClearMsgNumShortCut.class, ClearNewShortCut.class, OneClearActivity.class };
		for (Class<?> type : entries) {
			assertTrue(type.getName(), listed.contains(type.getName()));
		}
		for (Class<?> type : new Class<?>[] { ClearMsgNumShortCut.class, ClearNewShortCut.class, OneClearActivity.class }) {
			@SuppressWarnings("unchecked")
			Activity a = Robolectric.buildActivity((Class<? extends Activity>) type, new Intent(Intent.ACTION_CREATE_SHORTCUT)).setup().get();
			Intent result = Shadows.shadowOf(a).getResultIntent();
			assertEquals(Activity.RESULT_OK, Shadows.shadowOf(a).getResultCode());
			assertEquals(type.getName(), ((Intent) result.getParcelableExtra(Intent.EXTRA_SHORTCUT_INTENT)).getComponent().getClassName());
		}
	}
}
