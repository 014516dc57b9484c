/*
 * Fetches a page of hot keywords, first loading search configuration when it is missing. The
 * constructor marks the search id invalid when InfoManager's plan is "-1", and createRequest then
 * builds an InitTask instead of a HotKeywordsTask. parseSearchConfig stores that configuration,
 * flips the flag and calls execute again. The same instance's next response then goes through
 * parseHotKeywords, because onDataReceived picks the parser from the flag when each response
 * arrives.
 */
package com.zendalia.search.process;

import android.content.Context;
import android.content.SharedPreferences;

import com.zendalia.log.Logger2;
import com.zendalia.search.net.AbstractNetTask;
import com.zendalia.search.ad.InfoManager;
import com.zendalia.search.bean.HjHotKeyword;
import com.zendalia.search.bean.HjSeInfo;
import com.zendalia.search.listener.IHjHotKeywordsListener;
import com.zendalia.search.task.HotKeywordsTask;
import com.zendalia.search.task.InitTask;
import com.zendalia.search.utils.HashUtils;

import java.util.ArrayList;

import org.apache.http.HttpResponse;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class HotKeywordsProcessor extends NetProcessor {
	/**
	 * Static and public, so every instance writes into the same list. Each parse clears it before
	 * refilling, and the listener receives this shared list itself.
	 */
	public static ArrayList<HjHotKeyword> hotKeywords = new ArrayList<HjHotKeyword>();
	private IHjHotKeywordsListener listener;
	private Context context;
	private int pageIndex;
	private int pageSize;
	private boolean searchIdValid = true;

	public HotKeywordsProcessor(IHjHotKeywordsListener listener,
			Context context, int pageIndex, int pageSize) {
		this.listener = listener;
		this.context = context;
		this.pageSize = pageSize;
		this.pageIndex = pageIndex;
		searchIdValid = !InfoManager.getInstance(this.context).getPlan()
				.equals("-1");
	}

	@Override
	public void onNetworkError() {
		listener.onFailure(0);
	}

	protected void parseHotKeywords(String result) throws JSONException {
		JSONObject json = new JSONObject(result);
		int hasMore = json.getInt("has_more");
		JSONArray array = json.getJSONArray("list");
		hotKeywords.clear();
		Logger2.debug("HjHotKeyWordsProcessor", array.toString());
		for (int i = 0; i < array.length(); i++) {
			JSONObject obj = (JSONObject) array.opt(i);
			HjHotKeyword keyWord = new HjHotKeyword();
			keyWord.setSe_id(obj.getString("se_id"));
			String url = obj.getString("url");
			// The literal text "null" in url is treated as no URL and leaves the keyword's url
			// unset.
			if (!url.equals("null")) {
				keyWord.setUrl(url);
			}
			keyWord.setWord(obj.getString("word"));
			hotKeywords.add(keyWord);
		}
		Logger2.debug("HjHotKeyWordsProcessor", hotKeywords.toString());
		if (hotKeywords == null || hotKeywords.size() == 0) {
			listener.onEmpty();
		} else {
			// has_more 1 means more pages; any other value reports false.
			boolean more = hasMore == 1 ? true : false;
			listener.onSuccess(hotKeywords, more);
		}
	}

	@Override
	public void onDataReceived(HttpResponse response) {
		String result = HashUtils.readEntity(response.getEntity());
		try {
			if (searchIdValid) {
				parseHotKeywords(result);
			} else {
				parseSearchConfig(result);
			}
		} catch (JSONException e) {
			e.printStackTrace();
			listener.onFailure(0);
		}
	}

	@Override
	protected AbstractNetTask createRequest() {
		AbstractNetTask task = null;
		if (searchIdValid)
			task = new HotKeywordsTask(listener, context, pageSize, pageIndex);
		else
			task = new InitTask(context);
		return task;
	}

	protected void parseSearchConfig(String result) throws JSONException {
		JSONObject jsonObject = new JSONObject(result);
		String searchId = jsonObject.getString("default_se");
		String searchPlan = jsonObject.getString("plan");
		int queryMaxLen = jsonObject.getInt("get_app_query_max_len");
		// Writes the same keys as SearchConfigProcessor except need_hj_match_sug.
		SharedPreferences pref = context.getSharedPreferences(
				InfoManager.prefFileName, context.MODE_PRIVATE);
		SharedPreferences.Editor editor = pref.edit();
		editor.putString("search_id", searchId);
		editor.putString("search_plan", searchPlan);
		editor.putInt("app_query_max_len", queryMaxLen);

		ArrayList<HjSeInfo> infoList = new ArrayList<HjSeInfo>();
		/*
		 * 保存search_url和suggest_url 优先使用最新的url，如果没有最新的url，使用旧的url
		 */
		JSONArray array = jsonObject.getJSONArray("se_info");
		for (int i = 0; i < array.length(); i++) {
			HjSeInfo info = new HjSeInfo();
			JSONObject obj = (JSONObject) array.opt(i);
			String seId = obj.getString("se_id");
			String se_url = obj.getString("se_url");
			String sug_url = obj.getString("sug_url");
			infoList.add(info);
			// URL keys end in the se_id, so se_id "3" stores search_url3 and suggest_url3. A URL
			// is written only when it differs from the stored value, which reads as "0" when
			// nothing is stored yet.
			if (!se_url.equals(pref.getString("search_url" + seId, "0")))
				editor.putString("search_url" + seId, se_url);
			if (!sug_url.equals(pref.getString("suggest_url" + seId, "0")))
				editor.putString("suggest_url" + seId, sug_url);
		}
		// commit writes synchronously, so the configuration is saved before the flag flips and the
		// hot-keyword request starts. A JSON error earlier leaves nothing written, keeps
		// searchIdValid false and reports onFailure(0).
		editor.commit();
		searchIdValid = true;
		this.execute();
	}

	@Override
	public void onErrorReceived(HttpResponse response) {
		listener.onFailure(response.getStatusLine().getStatusCode());
	}

}
