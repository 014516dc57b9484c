package com.lenovo.launcher.lenovosearch;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;

/** How the corpora's answers are gathered and merged into the shown rows. */
@RunWith(RobolectricTestRunner.class)
public class SuggestionMergingTest {

	private static ListCorpusResult answer(Corpus corpus, String query, boolean web, String... rows) {
		ListCorpusResult r = new ListCorpusResult(corpus, query);
		for (String row : rows) {
			r.add(web ? SuggestionData.webSearch(corpus.getName(), row)
					: new SuggestionData(corpus.getName(), row, null, null, null, false));
		}
		return r;
	}

	@Test
	public void blendingTakesARowFromEachCorpusInTurnAndSkipsRepeatedWebWords() throws Exception {
		SdkState.reset();
		Context ctx = RuntimeEnvironment.getApplication();
		Corpora corpora = QsbApplication.get(ctx).getCorpora();
		Corpus web = corpora.getCorpus(WebSource.NAME);
		Corpus apps = corpora.getCorpus(AppsSource.NAME);
		Corpus store = corpora.getCorpus(AppStoreSource.NAME);
		Suggestions s = new Suggestions("we", Arrays.asList(web, apps));

		s.addCorpusResult(answer(apps, "we", false, "Weather Clock", "WeChat"));
		assertFalse(s.isDone());
		s.addCorpusResult(answer(web, "we", true, "we", "weather", "WEATHER", "wechat"));
		// a corpus that was not asked: its answer is dropped
		s.addCorpusResult(answer(store, "we", false, "Weather Pro"));
		assertTrue(s.isDone());
		assertEquals(web, s.getWebResult().getCorpus());

		ListSuggestionCursor shown = new ListSuggestionCursor("we");
		new BlendingPromoter().pickPromoted(s, 5, shown);
		assertEquals("we[web:we, apps:Weather Clock, web:weather, apps:WeChat, web:wechat]", shown.toString());

		new SingleCorpusPromoter(apps).pickPromoted(s, 5, shown);
		assertEquals("we[apps:Weather Clock, apps:WeChat]", shown.toString());

		s.release();
		assertTrue(s.isClosed());
		s.addCorpusResult(answer(web, "we", true, "late"));
		assertEquals(0, s.getResultCount());
	}
}
