package com.zendalia.search;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.widget.ImageView;

import com.lenovo.launcher.LauncherTest;
import com.lenovo.standin.StandInHttp;
import com.sun.net.httpserver.HttpServer;
import com.zendalia.search.ad.InfoManager;
import com.zendalia.search.ad.SearchManager;
import com.zendalia.search.bean.HjHotKeyword;
import com.zendalia.search.bean.HjSearchFrom;
import com.zendalia.search.bean.HjSearchKeywordItem;
import com.zendalia.search.listener.IHjHotKeywordsListener;
import com.zendalia.search.net.ServerAddress;
import com.zendalia.search.process.HotKeywordsProcessor;
import com.zendalia.search.process.SearchHistory;
import com.zendalia.search.utils.CipherUtils;
import com.zendalia.search.utils.ImageLoader2;
import com.zendalia.search.utils.PayloadCodec;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.lang.reflect.Field;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

import javax.imageio.ImageIO;

/** The search SDK's rules: the search address, the history, the diff words' key, hot word pages. */
@RunWith(RobolectricTestRunner.class)
public class SearchSdkRulesTest {
	private static SearchSdkServerStandIn sServer;
	private Context mContext;

	@BeforeClass
	public static void startServer() throws Exception {
		sServer = new SearchSdkServerStandIn();
		System.setProperty(ServerAddress.PROPERTY, sServer.start());
	}

	@AfterClass
	public static void stopServer() {
		System.clearProperty(ServerAddress.PROPERTY);
		sServer.stop();
	}

	@Before
	public void freshProcess() throws Exception {
		for (String[] s : new String[][] { { "ad.InfoManager", "instance" }, { "ad.SearchManager", "instance" },
				{ "ad.InfoGatheringManager", "instance" }, { "ad.InfoGatheringManager", "context" },
				{ "ad.BusinessWordManager", "instance" }, { "utils.PayloadCodec", "instance" },
				{ "utils.HashUtils", "channel" }, { "utils.ImageLoader2", "instance" } }) {
			Field f = Class.forName("com.zendalia.search." + s[0]).getDeclaredField(s[1]);
			f.setAccessible(true);
			f.set(null, null);
		}
		mContext = RuntimeEnvironment.getApplication();
	}

	@Test
	public void searchAddressCutsTheWordTo30AndTakesTheDefaultEngineForAnUnknownOne() {
		mContext.getSharedPreferences(InfoManager.prefFileName, 0).edit().putString("search_plan", "1")
				.putString("search_id", "2").putString("search_url2", "http://engine.test/s?q=%s").commit();
		String word = "abcdefghij klmnopqrst uvwxyz 0123456789";
		String url = SearchManager.getInstance(mContext).buildSearchUrl(word, "7", HjSearchFrom.hj_default, 0);
		assertEquals("http://engine.test/s?q=abcdefghij+klmnopqrst+uvwxyz+0", url);
		assertEquals("abcdefghij klmnopqrst uvwxyz 0", SearchHistory.loadHistory(mContext).get(0).getWord());

		// no address configured for the engine: the built-in page
		String plain = SearchManager.getInstance(mContext).buildSearchUrl("tea", "3", HjSearchFrom.hj_sug, 1);
		assertEquals("https://m.baidu.com/s?from=YOUR_FROM_ID&word=tea", plain);
	}

	@Test
	public void aResultPageSentWithoutContentEncodingComesBackAsIs() {
		mContext.getSharedPreferences(InfoManager.prefFileName, 0).edit().putString("search_plan", "1")
				.putString("search_url1", sServer.address() + "/s?word=%s").commit();
		String page = SearchManager.getInstance(mContext).fetchSearchResult("weather", "1", HjSearchFrom.hj_default, 0);
		assertEquals("<html><body><h1>weather</h1><ul><li>weather today</li><li>weather tomorrow</li></ul></body></html>",
				page);
	}

	@Test
	public void historyKeepsTheTenLatestWordsNewestFirstWithoutRepeats() {
		for (int i = 1; i <= 12; i++) {
			SearchHistory.saveKeyword(mContext, "w" + i, "1");
		}
		SearchHistory.saveKeyword(mContext, "w5", "1");
		List<String> words = new ArrayList<String>();
		for (HjSearchKeywordItem item : SearchHistory.loadHistory(mContext)) {
			words.add(item.getWord());
		}
		assertEquals("[w5, w12, w11, w10, w9, w8, w7, w6, w4, w3]", words.toString());
		SearchHistory.clearHistory(mContext);
		assertTrue(SearchHistory.loadHistory(mContext).isEmpty());
	}

	@Test
	public void diffWordsOpenOnlyUnderTheClientsKey() throws Exception {
		String key = PayloadCodec.getInstance(mContext).getKey();
		assertFalse(key.isEmpty());
		assertEquals("天气预报", CipherUtils.decrypt(key, SearchSdkServerStandIn.encrypt(key, "天气预报")));
		String other;
		try {
			other = CipherUtils.decrypt(key, SearchSdkServerStandIn.encrypt("x" + key, "天气预报"));
		} catch (IllegalArgumentException e) {
			other = null; // the update drops such a word
		}
		// (now and then a wrong key still meets the padding rule, and gives other text)
		assertNotEquals("天气预报", other);
	}

	@Test
	public void hotWordsComeAPageAtATimeUntilTheLastOne() throws Exception {
		Page third = new Page();
		new HotKeywordsProcessor(third, mContext, 3, 5).execute();
		assertTrue(third.done.await(LauncherTest.HANG.toMillis(), TimeUnit.MILLISECONDS));
		assertEquals("[tv series, bike sharing, ai news, hot pot, exam results]", third.words.toString());
		assertTrue(third.hasMore);

		Page last = new Page();
		new HotKeywordsProcessor(last, mContext, 4, 5).execute();
		assertTrue(last.done.await(LauncherTest.HANG.toMillis(), TimeUnit.MILLISECONDS));
		assertEquals("[lantern show, travel deals, panda cubs]", last.words.toString());
		assertFalse(last.hasMore);

		Page past = new Page();
		new HotKeywordsProcessor(past, mContext, 5, 5).execute();
		assertTrue(past.done.await(LauncherTest.HANG.toMillis(), TimeUnit.MILLISECONDS));
		assertTrue(past.empty);
	}

	@Test
	public void imagesShownBackToBackEachLandInTheirOwnView() throws Exception {
		// square PNGs whose side is the number in the path
		HttpServer images = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
		images.createContext("/", ex -> {
			int side = Integer.parseInt(ex.getRequestURI().getPath().replaceAll("\\D", ""));
			ByteArrayOutputStream png = new ByteArrayOutputStream();
			ImageIO.write(new BufferedImage(side, side, BufferedImage.TYPE_INT_RGB), "png", png);
			StandInHttp.send(ex, 200, "image/png", png.toByteArray());
		});
		images.start();
		try {
			String address = "http://127.0.0.1:" + images.getAddress().getPort();
			AtomicInteger shown = new AtomicInteger();
			ImageView[] views = new ImageView[2];
			for (int i = 0; i < views.length; i++) {
				views[i] = new ImageView(mContext) {
					@Override
					public void setImageBitmap(Bitmap bm) {
						super.setImageBitmap(bm);
						shown.incrementAndGet();
					}
				};
			}
			ImageLoader2.getInstance().display(address + "/4.png", views[0]);
			ImageLoader2.getInstance().display(address + "/9.png", views[1]);
			LauncherTest.idleUntil(() -> shown.get() == 2);
			assertEquals(4, width(views[0]));
			assertEquals(9, width(views[1]));
		} finally {
			images.stop(0);
		}
	}

	/** The width of the bitmap the view shows, -1 for none. */
	private static int width(ImageView view) {
		return view.getDrawable() == null ? -1 : ((BitmapDrawable) view.getDrawable()).getBitmap().getWidth();
	}

	private static class Page implements IHjHotKeywordsListener {
		final CountDownLatch done = new CountDownLatch(1);
		final List<String> words = new ArrayList<String>();
		volatile boolean hasMore;
		volatile boolean empty;

		@Override
		public void onSuccess(ArrayList<HjHotKeyword> list, boolean more) {
			for (HjHotKeyword w : list) {
				words.add(w.getWord());
			}
			hasMore = more;
			done.countDown();
		}

		@Override
		public void onEmpty() {
			empty = true;
			done.countDown();
		}

		@Override
		public void onFailure(int statusCode) {
			done.countDown();
		}
	}
}
