/*
 * Pulls update settings and keywords page by page and hands each page to the listener as an
 * HjUpdateInfo. onDataReceived parses the settings, the search-engine list and the decrypted
 * keyword list. When has_more is 1 it advances page and calls execute again, and createRequest
 * builds the next InfoUpdateTask from that page and the fixed lastUpdateTime. A final page resets
 * page to 1 for later runs.
 */
package com.zendalia.search.process;

import android.content.Context;

import com.zendalia.log.Logger2;
import com.zendalia.search.net.AbstractNetTask;
import com.zendalia.search.bean.HjSeInfo;
import com.zendalia.search.bean.HjUpdateInfo;
import com.zendalia.search.bean.HjUpdateKeyWord;
import com.zendalia.search.listener.IHjUpdateWordsListener;
import com.zendalia.search.task.InfoUpdateTask;
import com.zendalia.search.utils.CipherUtils;
import com.zendalia.search.utils.HashUtils;
import com.zendalia.search.utils.PayloadCodec;

import java.util.ArrayList;

import org.apache.http.HttpResponse;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class UpdateWordsProcessor extends NetProcessor {
	private Context context;
	private IHjUpdateWordsListener listener;
	private long lastUpdateTime;
	// 默认是第一页
	private int page = 1;

	public UpdateWordsProcessor(IHjUpdateWordsListener listener,
			Context context, long lastTime) {
		this.context = context;
		lastUpdateTime = lastTime;
		this.listener = listener;
	}

	@Override
	public void onNetworkError() {
		listener.onEmpty();
	}

	@Override
	public void onDataReceived(HttpResponse response) {
		String result = HashUtils.readEntity(response.getEntity());
		try {
			JSONObject object = new JSONObject(result);
			HjUpdateInfo info = new HjUpdateInfo();
			info.setShow_ad_aft_close(object.getInt("show_ad_aft_close"));
			info.setSug_from_server(object.getInt("sug_from_server"));
			info.setSug_time_threshold(object.getLong("sug_time_threshold"));
			info.setSupport_get_ads(object.getInt("support_get_ads"));
			info.setSupport_get_app(object.getInt("support_get_app"));
			info.setWeb_search_show_ad(object.getInt("web_search_show_ad"));
			info.setWeb_surfing_show_ad(object.getInt("web_surfing_show_ad"));
			info.setRequest_interval(object.getLong("request_interval"));

			info.setHas_more(object.getInt("has_more"));
			info.setCursor(object.getLong("cursor"));

			info.setAd_refresh_time(object.getLong("ad_refresh_time"));
			info.setAd_time_threshold(object.getLong("ad_time_threshold"));

			info.setPlan(object.getString("plan"));
			info.setDefault_seid(object.getString("default_se"));
			info.setQuery_max_len(object.getInt("get_app_query_max_len"));
			// The only optional key: a missing ads_query_max_len becomes 8, while any other
			// missing key throws and ends in onEmpty.
			info.setAds_query_max_len(object.optInt("ads_query_max_len", 8));

			info.setIs_need_loc_match(object.getString("support_commercial_sug"));

			JSONArray array = object.getJSONArray("se_info");
			JSONArray lists = object.getJSONArray("list");
			ArrayList<HjSeInfo> seInfos = new ArrayList<HjSeInfo>();
			ArrayList<HjUpdateKeyWord> words = new ArrayList<HjUpdateKeyWord>();
			for (int i = 0; i < array.length(); i++) {
				HjSeInfo seInfo = new HjSeInfo();
				JSONObject obj = (JSONObject) array.opt(i);
				seInfo.setSe_id(obj.getString("se_id"));
				seInfo.setSearch_url(obj.getString("se_url"));
				seInfo.setSuggest_url(obj.getString("sug_url"));
				seInfos.add(seInfo);
			}

			for (int i = 0; i < lists.length(); i++) {
				HjUpdateKeyWord keyWord = new HjUpdateKeyWord();
				JSONObject obj = (JSONObject) lists.opt(i);
				keyWord.setOnline(obj.getString("online"));
				keyWord.setSe_id(obj.getString("se_id"));
				keyWord.setWeight(obj.getString("weight"));
				// A word that fails to decrypt stops the loop, keeping earlier words and dropping
				// the rest. With five entries and a failure on the third, the page carries two
				// words.
				try {
					String word = obj.getString("word");
					word = CipherUtils.decrypt(PayloadCodec.getInstance(context).getKey(), word);
					keyWord.setWord(word);
				} catch (Exception e) {
					e.printStackTrace();
					break;
				}
				Logger2.debug("AbstractNetProcessor", "Update: " + keyWord.toString()
						);
				words.add(keyWord);
			}
			info.setSe_info(seInfos);
			info.setList(words);
			// With no listener, the data is parsed and then discarded, and no further pages are
			// requested.
			if (listener != null) {
				// 列表为空
				if (info.getList() == null && info.getList().size() == 0) {
					listener.onEmpty();
					return;
				}
				// 请求响应成功
				else {
					// Scaled by 1000 before delivery, so a request_interval of 30 reaches the
					// listener as 30000.
					info.setRequest_interval(info.getRequest_interval() * 1000);
					listener.onSuccess(info);
					// has_more为1：表示有更多数据，为0：表示没有更多数据。
					if (info.getHas_more() == 1) {
						// Re-executing this instance makes createRequest read the new page number.
						// Pages are fetched one after another, and each one triggers its own
						// onSuccess.
						page = page + 1;
						this.execute();
						return;
					} else {
						page = 1;
						return;
					}
				}
			}
		} catch (JSONException e) {
			// JSON errors are logged and reported to the listener as empty.
			e.printStackTrace();
			if (listener != null) {
				listener.onEmpty();
			}
		}
	}

	@Override
	protected AbstractNetTask createRequest() {
		return new InfoUpdateTask(context, lastUpdateTime, page);
	}

	@Override
	public void onErrorReceived(HttpResponse response) {
		// HTTP errors report the status code, whereas network failures report onEmpty.
		listener.onFailure(response.getStatusLine().getStatusCode());
	}
}
