/*
 * Downloads search configuration with an InitTask and copies it into the InfoManager preference
 * file. It stores the default engine id, plan, commercial-suggestion switch, query length limit,
 * and one search and one suggest URL per engine. Network and HTTP errors are ignored, and nothing
 * is reported back to a caller.
 */
package com.zendalia.search.process;

import android.content.Context;
import android.content.SharedPreferences;

import com.zendalia.search.ad.InfoManager;
import com.zendalia.search.bean.HjSeInfo;
import com.zendalia.search.net.AbstractNetTask;
import com.zendalia.search.task.InitTask;
import com.zendalia.search.utils.HashUtils;

import java.util.ArrayList;

import org.apache.http.HttpResponse;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SearchConfigProcessor extends NetProcessor {
	private Context context;
	/**
	 * Opened once in the constructor from the file named by InfoManager.prefFileName.
	 */
	private SharedPreferences pref;

	public SearchConfigProcessor(Context context) {
		this.context = context;
		pref = context.getSharedPreferences(InfoManager.prefFileName,
				context.MODE_PRIVATE);
	}

	@Override
	public void onNetworkError() {

	}

	@Override
	public void onDataReceived(HttpResponse response) {
		String result = HashUtils.readEntity(response.getEntity());
		try {
			JSONObject jsonObject = new JSONObject(result);
			String searchId = jsonObject.getString("default_se");
			String searchPlan = jsonObject.getString("plan");
			String needHjSug = jsonObject.getString("support_commercial_sug");
			int queryMaxLen = jsonObject.getInt("get_app_query_max_len");
			SharedPreferences.Editor editor = pref.edit();
			editor.putString("search_id", searchId);
			editor.putString("search_plan", searchPlan);
			editor.putInt("app_query_max_len", queryMaxLen);
			editor.putString("need_hj_match_sug", needHjSug);
			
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
				// Each engine gets keys ending in its se_id, so se_id "1" gives search_url1 and
				// suggest_url1. A URL is written only when it differs from the stored value, which
				// reads as "0" when absent.
				if (!se_url.equals(pref.getString("search_url" + seId, "0")))
					editor.putString("search_url" + seId, se_url);
				if (!sug_url
						.equals(pref.getString("suggest_url" + seId, "0")))
					editor.putString("suggest_url" + seId, sug_url);
			}
			// commit is the last step inside the try. A missing key anywhere throws before it and
			// leaves the stored configuration untouched.
			editor.commit();
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	@Override
	protected AbstractNetTask createRequest() {
		return new InitTask(context);
	}

	@Override
	public void onErrorReceived(HttpResponse response) {

	}

}
