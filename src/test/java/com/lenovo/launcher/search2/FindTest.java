package com.lenovo.launcher.search2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.WallpaperManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.EditText;
import android.widget.ListView;

import com.lenovo.launcher.AllAppView;
import com.lenovo.launcher.BubbleTextView;
import com.lenovo.launcher.DeviceApps;
import com.lenovo.launcher.Launcher;
import com.lenovo.launcher.LauncherTest;
import com.lenovo.launcher.R;
import com.lenovo.launcher.RecommendAppsView;
import com.lenovo.launcher.customizer.AllAppShortCut;
import com.lenovo.launcher.customizer.FindShortCut;
import com.lenovo.launcher.customizer.FindWallpaperChangeShortCut;
import com.lenovo.launcher.customizer.RecommendAppsShortCut;
import com.lenovo.launcher.search2.bean.TopicBean;
import com.lenovo.launcher.search2.topics.RecommendItemView;
import com.lenovo.launcher.search2.topics.TopicBeautyView;
import com.lenovo.launcher.search2.topics.TopicFilmView;
import com.lenovo.launcher.search2.topics.TopicMixView;
import com.lenovo.launcher.search2.topics.TopicPicView;
import com.lenovo.launcher.search2.ui.LikeView;
import com.lenovo.launcher.search2.util.TopicDownload;
import com.lenovo.launcher.search2.util.LikeUtil;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowBitmapFactory;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

/** The Find screen's jobs from the app's start, against the topic/wallpaper/app stand-in server. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi", shadows = FindTest.BitmapFactoryWithMimeType.class)
public class FindTest {
	private SearchServerStandIn mServer;

	/**
	 * The host's BitmapFactory reports an image's MIME type only when it decodes a stream, not a
	 * file (the wallpaper setter checks it on the downloaded file): a file is decoded as its stream.
	 */
	@Implements(BitmapFactory.class)
	public static class BitmapFactoryWithMimeType extends ShadowBitmapFactory {
		@Implementation
		protected static Bitmap decodeFile(String path, BitmapFactory.Options options) {
			try (InputStream in = new FileInputStream(path)) {
				return BitmapFactory.decodeStream(in, null, options);
			} catch (IOException e) {
				return null;
			}
		}
	}

	@Before
	public void setUp() throws Exception {
		mServer = new SearchServerStandIn();
		System.setProperty(SearchServerStandIn.PROPERTY, mServer.start());
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
	}

	@After
	public void tearDown() {
		System.clearProperty(SearchServerStandIn.PROPERTY);
		mServer.stop();
	}

	/** Runs the main looper (its clock too) until done says so; only a hang fails it. */
	static void idleUntil(Callable<Boolean> done) throws Exception {
		LauncherTest.idleUntil(done);
	}

	static <T extends View> T find(View root, Class<T> type) {
		List<T> all = findAll(root, type);
		return all.isEmpty() ? null : all.get(0);
	}

	static <T extends View> List<T> findAll(View root, Class<T> type) {
		List<T> result = new ArrayList<T>();
		if (type.isInstance(root)) {
			result.add(type.cast(root));
		}
		if (root instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
				result.addAll(findAll(((ViewGroup) root).getChildAt(i), type));
			}
		}
		return result;
	}

	/** The Find shortcut → the launcher opens the discovery screen, which lists the server's topics. */
	static ListView openFind(Activity launcher) throws Exception {
		Robolectric.buildActivity(FindShortCut.class, new Intent(Intent.ACTION_MAIN)).setup();
		Shadows.shadowOf(Looper.getMainLooper()).idle();
		Intent find = Shadows.shadowOf(launcher).getNextStartedActivity();
		assertEquals(SearchActivity.class.getName(), find.getComponent().getClassName());
		final SearchActivity search = Robolectric.buildActivity(SearchActivity.class, find).setup().visible().get();
		idleUntil(new Callable<Boolean>() {
			public Boolean call() {
				ListView list = (ListView) search.findViewById(R.id.list_view);
				return list != null && list.getAdapter() != null && list.getAdapter().getCount() == 4;
			}
		});
		return (ListView) search.findViewById(R.id.list_view);
	}

	static List<String> titles(ListView list) {
		List<String> titles = new ArrayList<String>();
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			titles.add(String.valueOf(((TopicBean) list.getAdapter().getItem(i)).title));
		}
		return titles;
	}

	/** Taps banner position and opens the topic detail it asks for. */
	static FindListActivity openTopic(ListView list, int position) {
		list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
		Intent detail = Shadows.shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals(FindListActivity.class.getName(), detail.getComponent().getClassName());
		FindListActivity activity = Robolectric.buildActivity(FindListActivity.class, detail).setup().visible().get();
		Shadows.shadowOf(Looper.getMainLooper()).idle();
		return activity;
	}

	static View card(FindListActivity activity, int position) {
		return ((ViewGroup) ((LightAnimViewPager) activity.findViewById(android.R.id.list)).findViewFromObject(position)).getChildAt(0);
	}

	@Test
	public void findShortcutShowsTheServersTopicsWithoutAppTopics() throws Exception {
		Launcher launcher = Robolectric.buildActivity(Launcher.class).setup().get();
		ListView list = openFind(launcher);

		assertEquals("[Wallpapers, A smile a day, Beauty, Films]", titles(list).toString());
		final File saved = new File(launcher.getFilesDir(), "search_topics.json");
		idleUntil(new Callable<Boolean>() {
			public Boolean call() throws IOException {
				return saved.isFile() && new String(java.nio.file.Files.readAllBytes(saved.toPath()), "UTF-8").contains("Apps of the week");
			}
		});
		assertEquals(1, mServer.hits("/launcher/topic"));
	}

	@Test
	public void bannerOpensOneCardPerItemByTypeAndLikeCounts() throws Exception {
		ListView list = openFind(Robolectric.buildActivity(Launcher.class).setup().get());
		Class<?>[] cards = { TopicPicView.class, TopicMixView.class, TopicBeautyView.class, TopicFilmView.class };
		int[] pages = { 3, 1, 1, 2 };
		for (int i = 0; i < cards.length; i++) {
			FindListActivity detail = openTopic(list, i);
			LightAnimViewPager pager = (LightAnimViewPager) detail.findViewById(android.R.id.list);
			assertEquals(pages[i], pager.getAdapter().getCount());
			assertEquals(cards[i], card(detail, 0).getClass());
		}

		// Like shows on a film card whose link is no movie or music link, once its picture is in
		LikeView like = (LikeView) card(openTopic(list, 3), 1).findViewById(R.id.find_like);
		idleUntil(like::isShown);
		assertNotNull(like.getLikeName());
		like.findViewById(R.id.find_like_view).performClick();
		idleUntil(new Callable<Boolean>() {
			public Boolean call() {
				return LikeUtil.getLikeCount(like.getLikeName()) == 1;
			}
		});
		assertTrue(LikeUtil.getIsLikeState(like.getLikeName()));
	}

	@Test
	public void shareHidesTheCardsButtonsBeforeTheSnapshotAndTakesOneTapAtATime() throws Exception {
		View card = card(openTopic(openFind(Robolectric.buildActivity(Launcher.class).setup().get()), 0), 0);
		View share = card.findViewById(R.id.find_share_view);
		int toasts = ShadowToast.shownToastCount();
		int dialogs = org.robolectric.shadows.ShadowDialog.getShownDialogs().size();
		// the snapshot's worker is held, so the card can't scale its buttons back before they are looked at
		org.robolectric.shadows.ShadowPausedAsyncTask.overrideExecutor(new ArrayList<Runnable>()::add);
		share.performClick();
		share.performClick();
		assertEquals("one share at a time", toasts + 1, ShadowToast.shownToastCount());
		// the snapshot's progress dialog comes once the card has scaled its like and share buttons away
		idleUntil(() -> org.robolectric.shadows.ShadowDialog.getShownDialogs().size() > dialogs);
		assertEquals(0f, card.findViewById(R.id.find_like).getScaleX(), 0f);
	}

	@Test
	public void wallpaperPreviewAppliesTheDownloadedPicture() throws Exception {
		ListView list = openFind(Robolectric.buildActivity(Launcher.class).setup().get());
		card(openTopic(list, 0), 1).findViewById(R.id.action_preview).performClick();
		Intent preview = Shadows.shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals(SearchWallpaperPreviewActivity.class.getName(), preview.getComponent().getClassName());

		SearchWallpaperPreviewActivity activity = Robolectric.buildActivity(SearchWallpaperPreviewActivity.class, preview)
				.setup().visible().get();
		activity.findViewById(R.id.btn_apply).performClick();
		final String success = activity.getString(R.string.search_wallpaper_apply_suc);
		idleUntil(new Callable<Boolean>() {
			public Boolean call() {
				return success.equals(ShadowToast.getTextOfLatestToast());
			}
		});
		assertNotNull(Shadows.shadowOf(WallpaperManager.getInstance(RuntimeEnvironment.getApplication())).getBitmap(WallpaperManager.FLAG_SYSTEM));
	}

	@Test
	public void wallpaperPreviewSurvivesRotation() throws Exception {
		ListView list = openFind(Robolectric.buildActivity(Launcher.class).setup().get());
		card(openTopic(list, 0), 1).findViewById(R.id.action_preview).performClick();
		org.robolectric.android.controller.ActivityController<SearchWallpaperPreviewActivity> preview = Robolectric
				.buildActivity(SearchWallpaperPreviewActivity.class,
						Shadows.shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity())
				.setup().visible();
		idleUntil(() -> preview.get().getSupportFragmentManager().getFragments() != null);
		RuntimeEnvironment.setQualifiers("+land");
		preview.recreate();
		assertNotNull(preview.get().findViewById(R.id.wallpaper_previewer));
	}

	@Test
	public void wallpaperChangeShortcutSetsOneOfTheServersWallpapers() throws Exception {
		Launcher launcher = Robolectric.buildActivity(Launcher.class).setup().get();
		android.preference.PreferenceManager.getDefaultSharedPreferences(launcher).edit()
				.putBoolean("random_wallpaper_use_mobile", true).commit();
		Robolectric.buildActivity(FindWallpaperChangeShortCut.class, new Intent(Intent.ACTION_MAIN)).setup();
		final String success = launcher.getString(R.string.search_wallpaper_apply_suc);
		idleUntil(new Callable<Boolean>() {
			public Boolean call() {
				return success.equals(ShadowToast.getTextOfLatestToast());
			}
		});
		assertEquals(1, mServer.hits("/launcher/wallpaper"));
		assertNotNull(Shadows.shadowOf(WallpaperManager.getInstance(RuntimeEnvironment.getApplication())).getBitmap(WallpaperManager.FLAG_SYSTEM));
	}

	@Test
	public void recommendedGameDownloadsPausesResumesInstallsAndOpens() throws Exception {
		Launcher launcher = Robolectric.buildActivity(Launcher.class).setup().visible().get();
		Robolectric.buildActivity(RecommendAppsShortCut.class, new Intent(Intent.ACTION_MAIN)).setup();
		final RecommendAppsView panel = find(launcher.getWindow().getDecorView(), RecommendAppsView.class);
		final AbsListView games = (AbsListView) panel.findViewById(R.id.grid_view_recommend_game);
		idleUntil(new Callable<Boolean>() {
			public Boolean call() {
				return mServer.hits("/launcher/content") == 1 && games.getAdapter().getCount() == 2;
			}
		});
		panel.measure(View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(1280, View.MeasureSpec.EXACTLY));
		panel.layout(0, 0, 720, 1280);
		RecommendItemView puzzle = (RecommendItemView) games.getChildAt(0);
		final View icon = puzzle.findViewById(R.id.icon);
		mServer.setDownloadRate(16 * 1024);
		icon.performClick();
		// Downloading: a tap pauses, the next one resumes where it stopped.
		idleUntil(new Callable<Boolean>() {
			public Boolean call() {
				return String.valueOf(icon.getTag(R.id.action)).contains("op=5")  // pause
						&& TopicDownload.getInstance(RuntimeEnvironment.getApplication()).getDownloadProgress("com.example.puzzleblocks") > 0;
			}
		});
		icon.performClick();
		idleUntil(new Callable<Boolean>() {
			public Boolean call() {
				return String.valueOf(icon.getTag(R.id.action)).contains("op=6");  // resume
			}
		});
		mServer.setDownloadRate(0);
		icon.performClick();

		final File apk = new File(Environment.getExternalStorageDirectory(), ".IdeaDesktop/find/com.example.puzzleblocks.apk");
		idleUntil(new Callable<Boolean>() {
			public Boolean call() {
				for (Intent sent : Shadows.shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents()) {
					if ("com.kukool.ACTION_SILIENT_INSTALL".equals(sent.getAction())) {
						return true;
					}
				}
				return false;
			}
		});
		assertEquals(1, mServer.hits("/desktop/advanced/search"));
		assertEquals(2, mServer.hits("/apk/com.example.puzzleblocks.apk"));
		assertEquals(1, mServer.hits("/apk/com.example.puzzleblocks.apk range"));
		assertTrue(apk.isFile());

		// Installed: the cell opens the game.
		DeviceApps.installComponents(launcher, java.util.Collections.singletonList(
				new android.content.ComponentName("com.example.puzzleblocks", "com.example.puzzleblocks.Main")));
		launcher.sendBroadcast(new Intent(Intent.ACTION_PACKAGE_ADDED, android.net.Uri.parse("package:com.example.puzzleblocks")));
		Shadows.shadowOf(Looper.getMainLooper()).idle();
		Shadows.shadowOf(RuntimeEnvironment.getApplication()).clearNextStartedActivities();
		icon.performClick();
		Intent open = Shadows.shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals("com.example.puzzleblocks", open.getComponent().getPackageName());
	}

	@Test
	public void allAppsSearchBoxListsTheAppsMatchingTheTypedSpelling() throws Exception {
		ComponentName wechat = new ComponentName("com.tencent.mm", "com.tencent.mm.ui.LauncherUI");
		DeviceApps.install(RuntimeEnvironment.getApplication(), wechat);
		Shadows.shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addActivityIfNotPresent(wechat).nonLocalizedLabel = "微信";
		final Launcher launcher = Robolectric.buildActivity(Launcher.class).setup().get();
		idleUntil(new Callable<Boolean>() {
			public Boolean call() {
				return launcher.getModel().isAllAppsLoaded();
			}
		});
		Robolectric.buildActivity(AllAppShortCut.class, new Intent(Intent.ACTION_MAIN)).setup();
		Shadows.shadowOf(Looper.getMainLooper()).idle();
		final AllAppView view = launcher.getAllAppView();
		((EditText) view.findViewById(R.id.search_app_et)).setText("weixin");
		idleUntil(new Callable<Boolean>() {
			public Boolean call() {
				ListView list = (ListView) view.findViewById(R.id.pinnedListView);
				List<String> shown = new ArrayList<String>();
				for (int i = 0; i < list.getAdapter().getCount(); i++) {
					for (BubbleTextView icon : findAll(list.getAdapter().getView(i, null, list), BubbleTextView.class)) {
						if (icon.getText().length() > 0) {
							shown.add(String.valueOf(icon.getText()));
						}
					}
				}
				return shown.equals(java.util.Collections.singletonList("微信"));
			}
		});
	}
}
