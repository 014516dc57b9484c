package com.lenovo.launcher;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.os.Looper;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.TextView;

import com.lenovo.launcher.customizer.MenuDesktopSettingsShortCut;
import com.lenovo.launcher.customui.SettingsValue;
import com.lenovo.launcher.effect.SphereDrawAdapter;
import com.lenovo.launcher.menu.MenuOptions;
import com.lenovo.launcher.settings.SeniorSettings;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;

import java.time.Duration;
import java.util.List;

/** The edit mode menu, the desktop settings panel, the home-screen gestures and the page slide effects. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class EditMenuTest {

	static void idle(long ms) {
		Shadows.shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
	}

	static Launcher start() throws Exception {
		DeviceApps.install(RuntimeEnvironment.getApplication());
		MenuOptions.clearCache();
		return LauncherTest.start();
	}

	/** Edit mode by the menu key, then one row's panel. */
	static void openPanel(Launcher launcher, int rowId) {
		launcher.onKeyUp(KeyEvent.KEYCODE_MENU, new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_MENU));
		idle(1000);
		launcher.findViewById(rowId).performClick();
		idle(1000);
	}

	/** Taps the item of the list whose label is the text (scrolling it into view first). */
	static void tapItem(HorizontalListView list, String text) {
		View child = showItem(list, text);
		int position = list.getLeftVisiableIndex() + list.indexOfChild(child);
		list.performItemClick(child, position, list.getAdapter().getItemId(position));
		idle(1000);
	}

	/** Scrolls the list until the item with the text shows; its view. */
	static View showItem(HorizontalListView list, String text) {
		for (int position = 0; position < list.getAdapter().getCount(); position++) {
			if (position < list.getLeftVisiableIndex() || position > list.getRightVisiableIndex()) {
				list.setSelection(position);
				idle(100);
			}
			View child = list.getChildAt(position - list.getLeftVisiableIndex());
			if (child != null && hasText(child, text)) {
				return child;
			}
		}
		throw new AssertionError("no item " + text);
	}

	static boolean hasText(View v, String text) {
		if (v instanceof TextView) {
			return text.equals(((TextView) v).getText().toString());
		}
		if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				if (hasText(((ViewGroup) v).getChildAt(i), text)) {
					return true;
				}
			}
		}
		return false;
	}

	static void touch(Launcher launcher, int action, long down, float x, float y) {
		MotionEvent ev = MotionEvent.obtain(down, SystemClock.uptimeMillis(), action, x, y, 0);
		launcher.dispatchTouchEvent(ev);
		ev.recycle();
	}

	@Test
	public void aLongPressOnAnEmptySpotOpensTheEditMenuAndBackAndHomeCloseIt() throws Exception {
		Launcher launcher = start();
		int top = launcher.getWorkspace().getPaddingTop();
		CellLayout page = (CellLayout) launcher.getWorkspace().getPageAt(0);
		int[] empty = FolderTest.cellCenter(launcher, page, 3, 3);
		assertFalse(page.isOccupied(3, 3));
		FolderTest.touch(launcher, MotionEvent.ACTION_DOWN, empty[0], empty[1]);
		idle(ViewConfiguration.getLongPressTimeout() + 50);
		FolderTest.touch(launcher, MotionEvent.ACTION_UP, empty[0], empty[1]);
		idle(1000);
		assertTrue(launcher.isInEditMode());
		assertTrue(launcher.findViewById(R.id.edit_menu).isShown());
		assertEquals(View.INVISIBLE, launcher.getHotseat().getVisibility());

		// a row slides in its panel; Back closes the panel, then edit mode
		launcher.findViewById(R.id.addTool_layout).performClick();
		idle(1000);
		assertTrue(launcher.getMenuController().isSubItemShow());
		assertTrue(launcher.findViewById(R.id.widgetshortcut_list).isShown());
		launcher.onBackPressed();
		idle(1000);
		assertFalse(launcher.getMenuController().isSubItemShow());
		assertTrue(launcher.isInEditMode());
		launcher.onBackPressed();
		idle(1000);
		assertFalse(launcher.isInEditMode());
		assertEquals(View.VISIBLE, launcher.getHotseat().getVisibility());
		// out of fullscreen the pages are back in place
		assertEquals(top, launcher.getWorkspace().getPaddingTop());

		// Home closes an open panel and edit mode at once
		openPanel(launcher, R.id.wallpaper_layout);
		assertTrue(launcher.getMenuController().isSubItemShow());
		launcher.onHomePressed(false);
		idle(1000);
		assertFalse(launcher.isInEditMode());
	}

	@Test
	public void theDesktopPanelSavesTheChoicesAndTheHomeScreenFollows() throws Exception {
		Launcher launcher = start();
		openPanel(launcher, R.id.switchscreen_layout);
		HorizontalListView main = (HorizontalListView) launcher.findViewById(R.id.desktop_list);

		tapItem(main, launcher.getString(R.string.workspace_slide_settings_title));
		tapItem((HorizontalListView) launcher.findViewById(R.id.desktop_slide_list), launcher.getString(R.string.slide_effect_cube));
		assertEquals("CUBE", SettingsValue.getWorkspaceSlideValue(launcher));
		launcher.onBackPressed();
		idle(1000);

		tapItem(main, launcher.getString(R.string.switch_layout));
		assertFalse(launcher.getWorkspace().isLoop());
		tapItem((HorizontalListView) launcher.findViewById(R.id.desktop_switch), launcher.getString(R.string.workspace_loop_settings_title2));
		assertTrue(SettingsValue.isWorkspaceLoop(launcher));
		assertTrue(launcher.getWorkspace().isLoop());
		launcher.onBackPressed();
		idle(1000);

		// the grid: a confirmation, then the home screen is built again with one row more
		int rows = LauncherAppState.getInstance().getDynamicGrid().getDeviceProfile().numRows;
		tapItem(main, launcher.getString(R.string.individuation_layout));
		tapItem((HorizontalListView) launcher.findViewById(R.id.desktop_individualization), launcher.getString(R.string.row_layout));
		tapItem((HorizontalListView) launcher.findViewById(R.id.desktop_row), launcher.getString(R.string.row_normal));
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertNotNull(dialog);
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		idle(1000);
		assertEquals("4*6", PreferenceManager.getDefaultSharedPreferences(launcher).getString("pref_row", null));
		Launcher rebuilt = Launcher.getLauncher();
		LauncherTest.waitForBinding(rebuilt);
		assertEquals(rows + 1, LauncherAppState.getInstance().getDynamicGrid().getDeviceProfile().numRows);
		assertEquals(rows + 1, ((CellLayout) rebuilt.getWorkspace().getPageAt(0)).getCountY());
	}

	@Test
	public void theDesktopShortcutOpensThePanelAndItsAboutEntryLeadsToTheSettingsScreens() throws Exception {
		Launcher launcher = start();
		Robolectric.buildActivity(MenuDesktopSettingsShortCut.class, new Intent(Intent.ACTION_MAIN)).create();
		idle(1500);
		assertTrue(launcher.isInEditMode());
		HorizontalListView main = (HorizontalListView) launcher.findViewById(R.id.desktop_list);
		assertTrue(main.isShown());

		tapItem(main, launcher.getString(R.string.about_tip));
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		idle(100);
		Intent next = Shadows.shadowOf(launcher).getNextStartedActivity();
		assertEquals("com.lenovo.launcher.action.DESKTOP_SETTING", next.getAction());
		ResolveInfo screen = launcher.getPackageManager().resolveActivity(next, 0);
		assertEquals(SeniorSettings.class.getName(), screen.activityInfo.name);
	}

	@Test
	public void theAboutEntryShowsTheVersionAndLeadsToAbout() throws Exception {
		Launcher launcher = start();
		openPanel(launcher, R.id.switchscreen_layout);
		tapItem((HorizontalListView) launcher.findViewById(R.id.desktop_list), launcher.getString(R.string.about_tip));
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		String message = String.valueOf(Shadows.shadowOf(dialog).getMessage());
		assertTrue(message, message.startsWith(launcher.getString(R.string.menu_about_version, "1.0")));
		dialog.getButton(DialogInterface.BUTTON_NEUTRAL).performClick();
		idle(100);
		Intent next = Shadows.shadowOf(launcher).getNextStartedActivity();
		assertNotNull(next);
		android.app.Activity about = Robolectric.buildActivity(com.lenovo.launcher.social.About.class, next).setup().get();
		assertEquals("V1.0", String.valueOf(((TextView) about.findViewById(R.id.about_mssage0)).getText()));
	}

	@Test
	public void eachSwitchWritesItsSettingAndTheLockStopsDragging() throws Exception {
		Launcher launcher = start();
		openPanel(launcher, R.id.switchscreen_layout);
		tapItem((HorizontalListView) launcher.findViewById(R.id.desktop_list), launcher.getString(R.string.switch_layout));
		HorizontalListView switches = (HorizontalListView) launcher.findViewById(R.id.desktop_switch);
		boolean[] before = switches(launcher);
		int[] titles = { R.string.workspace_loop_settings_title2, R.string.auto_reorder_title2,
				R.string.wallpaper_slide_settings_title2, R.string.prf_desk_layout_lock_title,
				R.string.menu_folder_anim, R.string.auto_change_textcolor_title, R.string.app_carageen };
		for (int i = 0; i < titles.length; i++) {
			tapItem(switches, launcher.getString(titles[i]));
			boolean[] after = switches(launcher);
			for (int j = 0; j < after.length; j++) {
				assertEquals("switch " + i + " setting " + j, j == i ? !before[j] : before[j], after[j]);
			}
			if (titles[i] == R.string.auto_change_textcolor_title) {
				// the labels are told of the text colour switch, under its own action
				List<Intent> sent = Shadows.shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents();
				Intent told = sent.get(sent.size() - 1);
				assertEquals(Launcher.ACTION_AUTO_CHANGE_TEXTCOLOR, told.getAction());
				assertEquals(after[i], told.getBooleanExtra("auto_change_textcolor", !after[i]));
			}
			before = after;
		}
		launcher.onHomePressed(false);
		idle(1000);

		// locked: a long press on an icon lifts nothing
		assertTrue(SettingsValue.getLayoutLock(launcher));
		View icon = launcher.getHotseat().getLayout().getShortcutsAndWidgets().getChildAt(0);
		int[] at = FolderTest.center(launcher, icon);
		FolderTest.touch(launcher, MotionEvent.ACTION_DOWN, at[0], at[1]);
		idle(ViewConfiguration.getLongPressTimeout() + 50);
		assertFalse(launcher.getDragController().isDragging());
		FolderTest.touch(launcher, MotionEvent.ACTION_UP, at[0], at[1]);
		idle(500);
	}

	/** The folder animation switch is also cached in a static; the next test starts from the default. */
	@After
	public void resetCachedSwitch() {
		SettingsValue.mHighConfigValue = RuntimeEnvironment.getApplication().getResources().getBoolean(R.bool.config_high_configuration);
	}

	static boolean[] switches(Context c) {
		return new boolean[] { SettingsValue.isWorkspaceLoop(c), SettingsValue.isAutoReorderEnabled(c),
				SettingsValue.isWallpaperSlideEnabled(c), SettingsValue.getLayoutLock(c),
				SettingsValue.getDeviceConfiguration(c), SettingsValue.getAutoChangeTextColor(c),
				SettingsValue.getAppCargeen(c) };
	}

	@Test
	public void aSwipeDownDoesTheGestureChosenInThePanel() throws Exception {
		Launcher launcher = start();
		openPanel(launcher, R.id.switchscreen_layout);
		tapItem((HorizontalListView) launcher.findViewById(R.id.desktop_list), launcher.getString(R.string.scroll_down_gesture_setting));
		tapItem((HorizontalListView) launcher.findViewById(R.id.desktop_gesture_list), launcher.getString(R.string.gesture_screenmng));
		assertEquals("ScreenMng", SettingsValue.getScrollDownGuestureArray(launcher));
		launcher.onHomePressed(false);
		idle(1000);

		View ws = launcher.getWorkspace();
		int[] loc = new int[2];
		ws.getLocationOnScreen(loc);
		float x = loc[0] + ws.getWidth() / 2f;
		float y = loc[1] + ws.getHeight() / 4f;
		long down = SystemClock.uptimeMillis();
		touch(launcher, MotionEvent.ACTION_DOWN, down, x, y);
		for (int i = 1; i <= 5; i++) {
			idle(10);
			touch(launcher, MotionEvent.ACTION_MOVE, down, x, y + i * 60);
		}
		touch(launcher, MotionEvent.ACTION_UP, down, x, y + 300);
		idle(1500);
		assertEquals(View.VISIBLE, launcher.getScreenMngPagedView().getVisibility());
	}

	@Test
	public void eachGestureActionGoesToItsPlace() throws Exception {
		Launcher launcher = start();
		launcher.runHomeGesture("menu");
		idle(1000);
		assertTrue(launcher.isInEditMode());
		launcher.onBackPressed();
		idle(1000);

		launcher.runHomeGesture("recentApp");
		Intent recents = Shadows.shadowOf(launcher).getNextStartedActivity();
		assertEquals("com.android.systemui.TOGGLE_RECENTS", recents.getAction());

		launcher.runHomeGesture("find");
		assertEquals("com.lenovo.launcher.action.SEARCH_SHORTCUT", Shadows.shadowOf(launcher).getNextStartedActivity().getAction());

		launcher.runHomeGesture("none");
		assertEquals(null, Shadows.shadowOf(launcher).getNextStartedActivity());
		assertFalse(launcher.isInEditMode());
	}

	@Test
	public void theFindAnAppGestureOpensTheT9Search() throws Exception {
		Launcher launcher = start();
		launcher.runHomeGesture("Positioning");
		Intent search = Shadows.shadowOf(launcher).getNextStartedActivity();
		ResolveInfo answer = launcher.getPackageManager().resolveActivity(search, 0);
		assertNotNull(answer);
		Robolectric.buildActivity(Class.forName(answer.activityInfo.name).asSubclass(android.app.Activity.class), search).setup();
		idle(300);
		assertEquals(View.VISIBLE, launcher.getSearchAppView().getVisibility());
	}

	/** Records the matrices the page effect sets on the canvas. */
	static final class MatrixCanvas extends Canvas {
		int concats;

		MatrixCanvas(Bitmap b) {
			super(b);
		}

		@Override
		public void concat(Matrix matrix) {
			concats++;
			super.concat(matrix);
		}
	}

	/** Each effect that the settings screens offer is one of the desktop panel's. */
	@Test
	public void theDesktopPanelShowsEachEffectTheSettingsScreensOffer() throws Exception {
		Launcher launcher = start();
		openPanel(launcher, R.id.switchscreen_layout);
		String[] entries = launcher.getResources().getStringArray(R.array.area_menu_slide_effect_entries);
		String[] values = launcher.getResources().getStringArray(R.array.area_menu_slide_effect_values);
		for (int i = 0; i < values.length; i++) {
			SettingsValue.setWorkspaceSlide(values[i]);
			tapItem((HorizontalListView) launcher.findViewById(R.id.desktop_list), launcher.getString(R.string.workspace_slide_settings_title));
			tapItem((HorizontalListView) launcher.findViewById(R.id.desktop_slide_list), entries[i]);
			assertEquals(values[i], SettingsValue.getWorkspaceSlideValue(launcher));
			launcher.onBackPressed();
			idle(1000);
		}
	}

	@Test
	public void theChosenEffectDrawsThePagesWhileSwiping() throws Exception {
		Launcher launcher = start();
		Workspace ws = launcher.getWorkspace();
		assertTrue(ws.getPageCount() > 1);
		Bitmap bitmap = Bitmap.createBitmap(ws.getWidth(), ws.getHeight(), Bitmap.Config.ARGB_8888);
		int[] concats = new int[3];
		String[] effects = { "NONE", "CUBE", "CYLINDER" };
		for (int e = 0; e < effects.length; e++) {
			SettingsValue.setWorkspaceSlide(effects[e]);
			idle(100);
			int[] loc = new int[2];
			ws.getLocationOnScreen(loc);
			float x = loc[0] + ws.getWidth() * 0.8f;
			float y = loc[1] + ws.getHeight() / 2f;
			long down = SystemClock.uptimeMillis();
			touch(launcher, MotionEvent.ACTION_DOWN, down, x, y);
			for (int i = 1; i <= 4; i++) {
				idle(10);
				touch(launcher, MotionEvent.ACTION_MOVE, down, x - i * 40, y);
			}
			assertTrue(ws.isPageMoving());
			MatrixCanvas canvas = new MatrixCanvas(bitmap);
			ws.draw(canvas);
			concats[e] = canvas.concats;
			touch(launcher, MotionEvent.ACTION_UP, down, x - 160, y);
			idle(1500);
			ws.snapToPage(0);
			idle(1500);
		}
		assertTrue(concats[1] > concats[0]);
		assertTrue(concats[2] > concats[0]);
		assertTrue(ws.mDrawAdapter instanceof SphereDrawAdapter);
	}

	@Test
	public void theListsLayOutTheItemsInViewAndStopAtTheirEnd() {
		android.app.Activity a = Robolectric.buildActivity(android.app.Activity.class).setup().get();
		HorizontalListView list = new HorizontalListView(a);
		list.setAdapter(new android.widget.BaseAdapter() {
			public int getCount() { return 20; }
			public Object getItem(int p) { return p; }
			public long getItemId(int p) { return p; }
			public View getView(int p, View convertView, ViewGroup parent) {
				TextView t = convertView != null ? (TextView) convertView : new TextView(parent.getContext());
				t.setLayoutParams(new ViewGroup.LayoutParams(100, 100));
				return t;
			}
		});
		layout(list);
		assertEquals(3, list.getChildCount());
		assertEquals(0, list.getLeftVisiableIndex());
		assertEquals(2, list.getRightVisiableIndex());
		list.mNextX = 250;
		layout(list);
		assertEquals(2, list.getLeftVisiableIndex());
		assertEquals(5, list.getRightVisiableIndex());
		list.mNextX = 100000;
		layout(list);
		assertEquals(1700, list.mCurrentX);
		assertEquals(19, list.getRightVisiableIndex());
	}

	static void layout(View list) {
		list.requestLayout();
		list.measure(View.MeasureSpec.makeMeasureSpec(300, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(100, View.MeasureSpec.EXACTLY));
		list.layout(0, 0, 300, 100);
	}
}
