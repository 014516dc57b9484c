package com.lenovo.launcher.theme;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.app.WallpaperManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.view.KeyEvent;
import android.widget.Button;
import android.widget.GridView;

import com.lenovo.launcher.Launcher;
import com.lenovo.launcher.R;
import com.lenovo.launcher.menu.MenuOptions;
import com.lenovo.launcher.theme.data.Constants;
import com.lenovo.launcher.HorizontalListView;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Arrays;

/**
 * The wallpaper centre from the edit menu's wallpaper panel: online pages, categories, local
 * wallpapers, preview and set. WallpaperActivity ends its process when destroyed other than for a
 * configuration change, so no test destroys it except by recreating it.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class WallpaperCentreTest {
	@Rule
	public final ThemeServerRule mTheme = new ThemeServerRule();
	private final Context mContext = RuntimeEnvironment.getApplication();

	private static void idle(long ms) {
		ShadowLooper.idleMainLooper(ms, java.util.concurrent.TimeUnit.MILLISECONDS);
	}

	/** Launcher, menu key, the wallpaper row, then the panel's wallpaper centre entry. */
	private WallpaperActivity openWallpaperCentre() throws Exception {
		return ThemeCentreTest.startResolved(wallpaperCentreIntent());
	}

	/** The intent that the panel's wallpaper centre entry starts. */
	private Intent wallpaperCentreIntent() throws Exception {
		MenuOptions.clearCache();
		Launcher launcher = ThemeCentreTest.startLauncher();
		launcher.onKeyUp(KeyEvent.KEYCODE_MENU, new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_MENU));
		idle(1000);
		launcher.findViewById(R.id.wallpaper_layout).performClick();
		idle(1000);
		HorizontalListView list = (HorizontalListView) launcher.findViewById(R.id.menu_list_wallpaper);
		list.performItemClick(list.getChildAt(1 - list.getLeftVisiableIndex()), 1, 1);
		idle(500);
		Intent started = Shadows.shadowOf(launcher).getNextStartedActivity();
		assertEquals("com.lenovo.launcher.action.WALLPAPER_SETTING_PHONE", started.getAction());
		return started;
	}

	@Test
	public void cropSetsTheScreenShapedMiddleOfAWideWallpaper() throws Exception {
		File dir = new File(Constants.getAppliedWallpaperPath());
		dir.mkdirs();
		Bitmap wide = Bitmap.createBitmap(400, 200, Bitmap.Config.ARGB_8888);
		new android.graphics.Canvas(wide).drawColor(0xffff0000);
		android.graphics.Canvas right = new android.graphics.Canvas(wide);
		right.clipRect(200, 0, 400, 200);
		right.drawColor(0xff0000ff);
		File file = new File(dir, "wide.png");
		try (FileOutputStream out = new FileOutputStream(file)) {
			wide.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		WallpaperActivity centre = openWallpaperCentre();
		GridView local = localGrid(centre);
		PreviewActivity preview = previewSaved(centre, local, file);
		Shadows.shadowOf(preview).clickMenuItem(R.id.menu_crop);
		CropActivity crop = org.robolectric.Robolectric.buildActivity(CropActivity.class,
				Shadows.shadowOf(preview).getNextStartedActivity()).setup().get();
		final Button set = (Button) crop.findViewById(R.id.wallsetloadButton);
		ThemeCentreTest.waitFor("the picture", set::isEnabled);
		set.performClick();
		ThemeCentreTest.waitFor("set", crop::isFinishing);

		Bitmap wallpaper = Shadows.shadowOf(WallpaperManager.getInstance(mContext)).getBitmap(WallpaperManager.FLAG_SYSTEM);
		assertTrue(wallpaper.getWidth() < wallpaper.getHeight());
		int y = wallpaper.getHeight() / 2;
		assertColor(0xff0000, wallpaper.getPixel(2, y));
		assertColor(0x0000ff, wallpaper.getPixel(wallpaper.getWidth() - 3, y));
	}

	private static void assertColor(int expected, int actual) {
		for (int shift = 0; shift < 24; shift += 8) {
			int e = (expected >> shift) & 0xff;
			int a = (actual >> shift) & 0xff;
			assertTrue(Integer.toHexString(expected) + " ~ " + Integer.toHexString(actual), Math.abs(e - a) <= 6);
		}
	}

	/** The local tab's grid, once listed. */
	private static GridView localGrid(WallpaperActivity centre) throws Exception {
		ThemeCentreTest.showTab(centre, 2);
		return ThemeCentreTest.loadedGrid(ThemeCentreTest.fragment(centre, FragmentWallpaperLocal.class),
				R.id.wallpaper_local_grid);
	}

	/** A tap on a saved wallpaper of the local tab: its preview. */
	private static PreviewActivity previewSaved(WallpaperActivity centre, GridView local, File file) throws Exception {
		int position = identities(local).indexOf(file.getPath());
		local.performItemClick(local.getAdapter().getView(position, null, local), position, position);
		return ThemeCentreTest.startResolved(Shadows.shadowOf(centre).getNextStartedActivity());
	}

	private static java.util.List<String> identities(GridView grid) {
		java.util.List<String> result = new java.util.ArrayList<String>();
		for (com.lenovo.launcher.theme.data.Content c : ThemeCentreTest.items(grid)) {
			result.add(c.getIdentity());
		}
		return result;
	}

	private File savedWallpaper(String name, int color) throws Exception {
		File dir = new File(Constants.getAppliedWallpaperPath());
		dir.mkdirs();
		Bitmap bitmap = Bitmap.createBitmap(60, 40, Bitmap.Config.ARGB_8888);
		bitmap.eraseColor(color);
		File file = new File(dir, name);
		try (FileOutputStream out = new FileOutputStream(file)) {
			bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
		}
		return file;
	}

	@Test
	public void wallpaperCentreListsNewCategoriesAndSavedWallpapers() throws Exception {
		File beach = savedWallpaper("beach.jpg", 0xff2060c0);
		WallpaperActivity centre = openWallpaperCentre();
		GridView online = ThemeCentreTest.loadedGrid(ThemeCentreTest.fragment(centre, FragmentWallpaperNet.class),
				R.id.wallpaper_net_grid);
		assertEquals(20, online.getAdapter().getCount());
		assertEquals("wp100", ThemeCentreTest.names(online).get(0));

		ThemeCentreTest.showTab(centre, 1);
		GridView categories = ThemeCentreTest.loadedGrid(
				ThemeCentreTest.fragment(centre, FragmentWallpaperNetClassification.class), R.id.wallpaper_net_grid);
		// category 19 is not shown
		assertEquals(Arrays.asList("Landscape", "Animals", "Cars", "City", "Abstract", "Flowers"),
				ThemeCentreTest.names(categories));

		GridView local = localGrid(centre);
		assertTrue(identities(local).contains(beach.getPath()));
	}

	@Test
	public void aFullCategoryPageWithAHiddenCategoryIsNotTheLast() throws Exception {
		for (int i = 20; i < 50; i++) {
			mTheme.server.addCategory(String.valueOf(i), "Category " + i);
		}
		WallpaperActivity centre = openWallpaperCentre();
		ThemeCentreTest.showTab(centre, 1);
		FragmentWallpaperNetClassification fragment = ThemeCentreTest.fragment(centre,
				FragmentWallpaperNetClassification.class);
		GridView categories = ThemeCentreTest.loadedGrid(fragment, R.id.wallpaper_net_grid);
		assertEquals(29, categories.getAdapter().getCount());
		// scrolled to the bottom: the next page comes
		categories.setSelection(28);
		categories.measure(android.view.View.MeasureSpec.makeMeasureSpec(720, android.view.View.MeasureSpec.EXACTLY),
				android.view.View.MeasureSpec.makeMeasureSpec(20000, android.view.View.MeasureSpec.EXACTLY));
		categories.layout(0, 0, 720, 20000);
		fragment.onScrollStateChanged(categories, android.widget.AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
		ThemeCentreTest.waitFor("the second page", () -> categories.getAdapter().getCount() == 36);
		assertEquals("Category 49", ThemeCentreTest.names(categories).get(35));
	}

	@Test
	public void tabLabelsFitOnOneLine() throws Exception {
		WallpaperActivity centre = openWallpaperCentre();
		android.view.ViewGroup tabs = (android.view.ViewGroup) centre.getActionBar().getCustomView();
		assertEquals(3, tabs.getChildCount());
		for (int i = 0; i < tabs.getChildCount(); i++) {
			android.widget.TextView tab = (android.widget.TextView) tabs.getChildAt(i);
			float text = tab.getPaint().measureText(tab.getText().toString());
			assertEquals(tab.getText().toString(), 1, tab.getLineCount());
			assertTrue(tab.getText().toString(), tab.getWidth() - tab.getTotalPaddingLeft() - tab.getTotalPaddingRight() >= text);
		}
	}

	@Test
	public void aRotatedCentreShowsTheTabItShowed() throws Exception {
		ActivityController<WallpaperActivity> centre = Robolectric.buildActivity(WallpaperActivity.class,
				wallpaperCentreIntent()).setup();
		ThemeCentreTest.showTab(centre.get(), 2);
		// as a rotation does: destroyed while changing configurations, then built from its saved state
		WallpaperActivity rotated = centre.recreate().get();
		android.view.ViewGroup pager = (android.view.ViewGroup) rotated.findViewById(R.id.theme_table_view_pager);
		assertEquals(2, ((android.support.v4.view.ViewPager) pager.getChildAt(0)).getCurrentItem());
	}

	@Test
	public void categoryListsItsWallpapers() throws Exception {
		WallpaperActivity centre = openWallpaperCentre();
		ThemeCentreTest.showTab(centre, 1);
		GridView categories = ThemeCentreTest.loadedGrid(
				ThemeCentreTest.fragment(centre, FragmentWallpaperNetClassification.class), R.id.wallpaper_net_grid);
		ThemeCentreTest.tap(categories, "Animals");
		NetWallpaperClassificationActivity category = ThemeCentreTest.startResolved(
				Shadows.shadowOf(centre).getNextStartedActivity());
		GridView wallpapers = ThemeCentreTest.loadedGrid(ThemeCentreTest.fragment(category, FragmentWallpaperAlbum.class),
				R.id.wallpaper_net_grid);
		assertEquals(Arrays.asList("wp101", "wp108", "wp115", "wp122", "wp129", "wp136", "wp143"),
				ThemeCentreTest.names(wallpapers));
	}

	@Test
	public void previewSetsTheWallpaperAndKeepsALocalCopy() throws Exception {
		WallpaperActivity centre = openWallpaperCentre();
		GridView online = ThemeCentreTest.loadedGrid(ThemeCentreTest.fragment(centre, FragmentWallpaperNet.class),
				R.id.wallpaper_net_grid);
		ThemeCentreTest.tap(online, "wp103");
		final PreviewActivity preview = ThemeCentreTest.startResolved(Shadows.shadowOf(centre).getNextStartedActivity());
		final Button set = (Button) preview.findViewById(R.id.wallsetloadButton);
		ThemeCentreTest.waitFor("the full picture", set::isEnabled);
		set.performClick();
		ThemeCentreTest.waitFor("set", preview::isFinishing);

		Bitmap wallpaper = Shadows.shadowOf(WallpaperManager.getInstance(mContext)).getBitmap(WallpaperManager.FLAG_SYSTEM);
		// the picture went through a JPEG on its way
		assertColor(mTheme.server.getWallpaperColor("wp103"), wallpaper.getPixel(wallpaper.getWidth() / 2, 2));
		assertTrue(new File(Constants.getAppliedWallpaperPath(), "wp103.jpg").isFile());
	}

	@Test
	public void aSavedWallpaperIsDeletedFromItsPreview() throws Exception {
		File beach = savedWallpaper("beach.jpg", 0xff2060c0);
		File hills = savedWallpaper("hills.jpg", 0xff20c060);
		WallpaperActivity centre = openWallpaperCentre();
		GridView local = localGrid(centre);
		PreviewActivity preview = previewSaved(centre, local, beach);
		Shadows.shadowOf(preview).clickMenuItem(R.id.menu_delete);
		AlertDialog confirm = (AlertDialog) ShadowDialog.getLatestDialog();
		confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		idle(0);
		ThemeCentreTest.waitFor("the list without it", () -> !identities(local).contains(beach.getPath()));
		assertEquals(Arrays.asList(hills.getPath()), identities(local));
		assertFalse(beach.exists());
		assertTrue(preview.isFinishing());
	}
}
