/*
 * Turns one ad response into an HjAdInfo for the listener, then decides whether a static scheduler
 * should keep re-requesting ads. onDataReceived parses the "info" object and branches on is_html
 * and is_banner to fill native-app, banner-image or HTML fields before calling onSuccess. It then
 * stops, replaces or keeps the refresh scheduler. In every outcome, including a parse failure, it
 * resets the two BusinessWordManager counters. The static refreshing flag goes into each
 * RequestAdTask that createRequest builds.
 */
package com.zendalia.search.process;

import android.app.Activity;

import com.zendalia.log.Logger2;
import com.zendalia.search.net.AbstractNetTask;
import com.zendalia.search.ad.BuinessAreaManager;
import com.zendalia.search.ad.BusinessWordManager;
import com.zendalia.search.ad.InfoManager;
import com.zendalia.search.bean.HjAdInfo;
import com.zendalia.search.bean.HjSearchFrom;
import com.zendalia.search.listener.IHjAdListener;
import com.zendalia.search.task.RequestAdTask;
import com.zendalia.search.utils.HashUtils;

import java.util.ArrayList;
import java.util.concurrent.ScheduledThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

import org.apache.http.HttpResponse;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AdProcessor extends NetProcessor {
	private IHjAdListener listener;
	private HjSearchFrom searchFrom;
	private String keyword;
	private int position;
	private String query;
	private Activity activity;
	/**
	 * Static, so every instance shares it. While it is true, no new refresh schedule is started,
	 * and its current value is passed into each request.
	 */
	static boolean refreshing = false;

	public AdProcessor(IHjAdListener listener, Activity activity, String keyword,
			HjSearchFrom searchFrom, String query, int position) {
		this.listener = listener;
		this.activity = activity;
		this.keyword = keyword;
		this.searchFrom = searchFrom;
		this.query = query;
		this.position = position;
	}

	/**
	 * Uses shutdownNow, unlike the shutdown calls in onDataReceived. Pending runs are dropped and
	 * a refresh task that is already running is sent an interrupt.
	 */
	public static void shutdownRefresh() {
		Logger2.info("RefreshAd", "shutdownNow");
		if (refreshExecutor != null) {
			refreshExecutor.shutdownNow();
			refreshExecutor = null;
		}
	}

	@Override
	public void onNetworkError() {
		listener.onFailure(0);
	}

	/**
	 * One scheduler for all instances. Before a new schedule starts, the old one is shut down, so
	 * the new one replaces it rather than running beside it.
	 */
	private static ScheduledThreadPoolExecutor refreshExecutor = null;

	@Override
	public void onDataReceived(HttpResponse response) {
		String result = HashUtils.readEntity(response.getEntity());
		Logger2.info("HjAdProcessor", result);
		try {
			JSONObject root = new JSONObject(result);
			Logger2.debug("HjAdProcessor", root.toString());
			JSONObject obj = root.getJSONObject("info");
			// 广告信息
			HjAdInfo info = new HjAdInfo();
			int isBanner = -1;
			// 0:原生态 1: HTML
			int is_html = obj.getInt("is_html");
			// For a native ad, is_banner 0 fills the app-download fields and 1 fills the image and
			// click URL. An is_html value other than 0 or 1 fills neither set of fields.
			if (is_html == 0) {// 普通广告
				isBanner = obj.getInt("is_banner");
				if (isBanner == 0) {
					info.setIcon(obj.getString("icon"));
					info.setApp_type(obj.getString("app_type"));
					info.setD_type(obj.getInt("d_type"));
					info.setD_url(obj.getString("d_url"));
					info.setName(obj.getString("name"));
					info.setPackage_name(obj.getString("package_name"));
					info.setSize(obj.getString("size"));
				} else if (isBanner == 1) {
					info.setImg(obj.getString("img"));
					info.setC_url(obj.getString("c_url"));
				}
				info.setIs_banner(isBanner);
			} else if (is_html == 1) {
				info.setContent(obj.getString("content"));
			}

			// These keys are read for every ad type. If any is missing, getInt, getString or
			// getJSONArray throws, and the whole response ends in onFailure(0).
			int pos = obj.getInt("pos");
			String up_cls_url = obj.getString("up_cls_url");
			String up_clk_url = obj.getString("up_clk_url");
			ArrayList<String> urls_aft_show = new ArrayList<String>();
			ArrayList<String> urls_aft_clk = new ArrayList<String>();
			JSONArray urls1 = obj.getJSONArray("urls_aft_show");
			JSONArray urls2 = obj.getJSONArray("urls_aft_clk");
			if (urls1 != null) {
				for (int i = 0; i < urls1.length(); i++) {
					urls_aft_show.add(urls1.getString(i));
				}
				info.setUrls_aft_show(urls_aft_show);
			}

			if (urls2 != null) {
				for (int i = 0; i < urls2.length(); i++) {
					urls_aft_clk.add(urls2.getString(i));
				}
				info.setUrls_aft_clk(urls_aft_clk);
			}

			// 广告定位
			if (pos != -1)
				info.setPos(pos);
			if (is_html != -1)
				info.setIs_html(is_html);
			if (up_cls_url != null)
				info.setUp_cls_url(up_cls_url);
			if (up_clk_url != null)
				info.setUp_clk_url(up_clk_url);
			Logger2.info("HjAdProcessor", info.toString());
			listener.onSuccess(info);

			// An ad already displayed stops refreshing. A banner or HTML ad restarts refreshing
			// when it is not already refreshing and ads are supported. Any other ad stops it.
			if (BuinessAreaManager.adDisplayed) {
				if (refreshExecutor != null) {
					refreshExecutor.shutdown();
					refreshExecutor = null;
				}
			} else {
				if (info.getIs_banner() == 1 || info.getIs_html() == 1) {
					if (!refreshing
							&& InfoManager.getInstance(activity)
									.isSupportGetAds()) {
						if (refreshExecutor != null) {
							refreshExecutor.shutdown();
							refreshExecutor = null;
						}
						long adRefreshTime = InfoManager.getInstance(activity)
								.getAdRefreshTime();
						// The interval is both the initial delay and the period, in seconds. With
						// 30, the first reload runs 30 s after this response and then every 30 s.
						// With 0 or less, no scheduler is left running.
						if (adRefreshTime > 0) {
							refreshExecutor = new ScheduledThreadPoolExecutor(
									3);
							refreshExecutor.scheduleAtFixedRate(
									new RefreshAdTask(this), adRefreshTime,
									adRefreshTime, TimeUnit.SECONDS);
						}
					}
				} else {
					if (refreshExecutor != null) {
						refreshExecutor.shutdown();
						refreshExecutor = null;
					}
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
			listener.onFailure(0);

		}
		// Runs after the try/catch, so the counters are cleared on success and on JSON failure
		// alike.
		BusinessWordManager.localCount = 0;
		BusinessWordManager.resultCount = 0;
	}

	@Override
	protected AbstractNetTask createRequest() {
		return new RequestAdTask(activity, keyword, refreshing,
				searchFrom, query, position);
	}

	/**
	 * HTTP errors pass the status code, while network and parse failures pass 0.
	 */
	@Override
	public void onErrorReceived(HttpResponse response) {
		listener.onFailure(response.getStatusLine().getStatusCode());
	}

}
