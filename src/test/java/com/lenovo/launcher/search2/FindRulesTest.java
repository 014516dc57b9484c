package com.lenovo.launcher.search2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Environment;

import com.lenovo.launcher.DeviceApps;
import com.lenovo.launcher.search2.bean.FindItemBeanWrapper;
import com.lenovo.launcher.search2.bean.TopicBean;
import com.lenovo.launcher.search2.bean.WallpaperContainer;
import com.lenovo.launcher.search2.rich.RichUtil;
import com.lenovo.launcher.search2.util.TopicLoader;
import com.lenovo.launcher.search2.util.TopicTool;
import com.lenovo.launcher.search2.util.TopicUtil;
import com.lenovo.launcher.search2.wallpaper.WallpaperSetter;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.Callable;

/** The rules the Find screen's jobs rest on: topic filtering, version checks, the wallpaper download check, the data toast. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi", shadows = FindTest.BitmapFactoryWithMimeType.class)
public class FindRulesTest {
	private SearchServerStandIn mServer;
	private Context mContext;

	@Before
	public void setUp() throws Exception {
		mServer = new SearchServerStandIn();
		System.setProperty(SearchServerStandIn.PROPERTY, mServer.start());
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		mContext = RuntimeEnvironment.getApplication();
		TopicUtil.initTopicIntegrationManager(mContext);
	}

	@After
	public void tearDown() {
		System.clearProperty(SearchServerStandIn.PROPERTY);
		mServer.stop();
	}

	private static JSONObject topic(String type, int count, String prefix) throws Exception {
		JSONArray items = new JSONArray();
		for (int i = 0; i < count; i++) {
			items.put(new JSONObject().put("title", prefix + i).put("url", "http://static.example/" + prefix + i)
					.put("pkgName", "com.example." + prefix + i).put("time", "2015.1.01"));
		}
		return new JSONObject().put("title", prefix).put("type_ext", type).put("items", items);
	}

	private static List<String> titles(TopicBean topic) {
		List<String> titles = new ArrayList<String>();
		for (FindItemBeanWrapper item : topic.topicItemList) {
			titles.add(String.valueOf(item.getItemName()));
		}
		return titles;
	}

	@Test
	public void topicsAreCappedByTypeAndLargeTopicsGiveWayToAppsNotInstalled() throws Exception {
		DeviceApps.installComponents(mContext, Arrays.asList(new ComponentName("com.example.g0", "com.example.g0.Main"),
				new ComponentName("com.example.g1", "com.example.g1.Main"), new ComponentName("com.example.g2", "com.example.g2.Main")));
		JSONObject noApps = topic("game", 1, "x");
		noApps.getJSONArray("items").getJSONObject(0).remove("pkgName");
		JSONArray topics = new JSONArray().put(topic("pic", 35, "p")).put(topic("pic", 35, "q").put("limit_max", false))
				.put(topic("game", 10, "g")).put(noApps).put(new JSONObject(noApps.toString()).put("title", "kept").put("defend", true));

		List<TopicBean> result = TopicLoader.createTopicsFromJsonFile(mContext,
				new JSONObject().put("version", 3).put("topics", topics).toString(), true);

		assertEquals(4, result.size());
		assertEquals(30, result.get(0).topicItemList.size());
		assertEquals(35, result.get(1).topicItemList.size());
		// Three of the ten games are installed: the seven others stay, and the first installed one fills the topic to eight.
		assertEquals("[Game_g3, Game_g4, Game_g5, Game_g6, Game_g7, Game_g8, Game_g9, Game_g0]", titles(result.get(2)).toString());
		assertEquals("kept", String.valueOf(result.get(3).title));
		assertTrue(result.get(3).topicItemList.isEmpty());
		assertNull(TopicLoader.createTopicsFromJsonFile(mContext, "not json", true));
	}

	private final List<List<TopicBean>> mLoaded = new ArrayList<List<TopicBean>>();

	/** Asks for the topics as the discovery screen does, and runs until done says so. */
	private void check(final Callable<Boolean> done) throws Exception {
		final int before = mLoaded.size();
		TopicTool.checkServerTopicVersion(mContext, new TopicTool.OnTopicDataLoadListener() {
			public int getLoadDataType() {
				return LOAD_DATA_TYPE_RICH;
			}

			public boolean needFilterInstalledItem() {
				return false;
			}

			public void onSuccess(List<TopicBean> result, boolean isFromCache) {
				mLoaded.add(result);
			}
		});
		FindTest.idleUntil(new Callable<Boolean>() {
			public Boolean call() throws Exception {
				return mLoaded.size() > before && done.call();
			}
		});
	}

	private Callable<Boolean> answered(final int versionHits, final int topicHits, final int topics) {
		return new Callable<Boolean>() {
			public Boolean call() {
				return mServer.hits("/launcher/version") == versionHits && mServer.hits("/launcher/topic") == topicHits
						&& !TopicTool.checkNeedDoUpdate(mContext, false) && mLoaded.get(mLoaded.size() - 1).size() == topics;
			}
		};
	}

	/** The last check was long ago (more than the quarter hour between checks). */
	private void lastCheckedLongAgo() {
		RichUtil.saveTopicLastUpdateTime(mContext, "2015-01-01 00:00");
	}

	@Test
	public void topicsAreFetchedOnlyForANewVersionAndCheckedAtMostEveryQuarterHour() throws Exception {
		check(answered(1, 1, 5));
		assertEquals(1, RichUtil.getTopicLastVersion(mContext));

		check(answered(1, 1, 5));  // the saved topics only: no check within 15 minutes

		lastCheckedLongAgo();
		check(answered(2, 1, 5));  // same version: the saved topics again, and the check time saved

		mServer.addTopic("Night sky", "pic", "Stars", "Moon", "Comet");
		lastCheckedLongAgo();
		check(answered(3, 2, 6));
		assertEquals(2, RichUtil.getTopicLastVersion(mContext));
	}

	private boolean setWallpaper(String url) throws Exception {
		final Boolean[] result = new Boolean[1];
		WallpaperSetter.set(mContext, new WallpaperContainer.Wallpaper("w", "d", url, "2015.1.01"), false,
				new WallpaperSetter.OnWallpaperSetterListener() {
					public void onSuccess() {
						result[0] = true;
					}

					public void onFail() {
						result[0] = false;
					}
				});
		FindTest.idleUntil(new Callable<Boolean>() {
			public Boolean call() {
				return result[0] != null;
			}
		});
		return result[0];
	}

	@Test
	public void wallpaperDownloadMustMatchItsContentLength() throws Exception {
		File dir = new File(Environment.getExternalStorageDirectory(), "find/wallpaper");
		int saved = dir.list() == null ? 0 : dir.list().length;
		final byte[] png = SearchServerStandIn.image("/img/64x64/a.png");
		HttpServer unsized = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
		final java.util.concurrent.atomic.AtomicInteger asked = new java.util.concurrent.atomic.AtomicInteger();
		unsized.createContext("/", exchange -> {
			asked.incrementAndGet();
			exchange.sendResponseHeaders(200, 0);  // chunked: no Content-Length
			OutputStream out = exchange.getResponseBody();
			out.write(png);
			out.close();
		});
		unsized.start();
		System.setProperty(SearchServerStandIn.PROPERTY, "http://127.0.0.1:" + unsized.getAddress().getPort());
		try {
			assertFalse(setWallpaper("http://static.example/img/wallpaper/64x64/a.png"));
			assertEquals(1, asked.get());
		} finally {
			unsized.stop(0);
			System.setProperty(SearchServerStandIn.PROPERTY, mServer.getAddress());
		}
		assertFalse(setWallpaper("http://static.example/no/such/picture"));
		assertEquals(saved, dir.list() == null ? 0 : dir.list().length);  // nothing kept

		assertTrue(setWallpaper("http://static.example/img/wallpaper/2560x1440/sea-" + saved + ".png"));
		assertEquals(saved + 1, dir.list().length);
	}

	@Test
	public void discoveryScreenWarnsWhenTheConnectionTurnsToMobileData() {
		SearchActivity activity = Robolectric.buildActivity(SearchActivity.class).setup().get();
		ConnectivityManager cm = (ConnectivityManager) mContext.getSystemService(Context.CONNECTIVITY_SERVICE);
		Shadows.shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
				ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
		activity.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
		org.robolectric.shadows.ShadowLooper.idleMainLooper();
		assertEquals(0, ShadowToast.shownToastCount());

		Shadows.shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
				ConnectivityManager.TYPE_MOBILE, 0, true, NetworkInfo.State.CONNECTED));
		activity.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
		org.robolectric.shadows.ShadowLooper.idleMainLooper();
		assertTrue(ShadowToast.getTextOfLatestToast().startsWith("WLAN不可用"));
	}
}
