/*
 * Data record for the settings and keyword list returned by an update. It groups a keyword list
 * with its cursor and has_more value, several time settings, two lists of search-engine records,
 * integer switches for ad and suggestion behavior, a plan string and two query length limits. It
 * only stores values. Every accessor reads or writes its field directly, and the list accessors
 * hand over the lists themselves.
 */
package com.zendalia.search.bean;

import java.util.ArrayList;

/**
 * 更新信息的bean对象
 *
 */
public class HjUpdateInfo {			
	/**
	 * The getter and setter pass the list itself, not a copy.
	 */
	private ArrayList<HjUpdateKeyWord> list;		//广告词列表
	/**
	 * Kept as an int, not a boolean.
	 */
	private int sug_from_server;		//是否使用后台返回的sug
	/**
	 * A long, unlike the int flags.
	 */
	private long cursor;				//广告词列表的下标
	private long request_interval;		//更新等待时间
	private long sug_time_threshold;	//sug超时阀值时间
	private long ad_refresh_time;		//广告词更新时间
	private long ad_time_threshold;		//广告词统一更新阀值时间
	/**
	 * The same element type as se_info, held as a separate list.
	 */
	private ArrayList<HjSeInfo> default_ses;	//默认搜索引擎列表
	private ArrayList<HjSeInfo> se_info;		//搜索引擎描述
	/**
	 * An int value, not a boolean.
	 */
	private int has_more;					//是否有更多广告词
	private int web_search_show_ad;	//网站搜索是否弹出广告
	private int show_ad_aft_close;	//关闭广告后是否继续弹出广告
	private int support_get_app;	//是否获取应用广告
	/**
	 * A String, unlike the other switches, which are ints.
	 */
	private String is_need_loc_match;	//是否需要本地匹配
	/**
	 * A String read as is, with no check on its value.
	 */
	private String plan;			//广告模式
	/**
	 * Stored separately from ads_query_max_len. The two are independent fields.
	 */
	private int query_max_len;		//查询的最大长度
	private int ads_query_max_len;		//广告词查询的最大长度
	private int web_surfing_show_ad;		//浏览网页时是否弹出广告
	private int support_get_ads;		//是否获取广告

	public long getAd_refresh_time() {
		return ad_refresh_time;
	}

	public long getAd_time_threshold() {
		return ad_time_threshold;
	}

	public int getAds_query_max_len() {
		return ads_query_max_len;
	}

	public long getCursor() {
		return cursor;
	}

	/**
	 * Reads default_seid, which is declared after the setters. Field order does not affect access
	 * in Java.
	 */
	public String getDefault_seid() {
		return default_seid;
	}

	/**
	 * Returns the stored list itself.
	 */
	public ArrayList<HjSeInfo> getDefault_ses() {
		return default_ses;
	}

	public int getHas_more() {
		return has_more;
	}

	public String getIs_need_loc_match() {
		return is_need_loc_match;
	}

	public ArrayList<HjUpdateKeyWord> getList() {
		return list;
	}

	public String getPlan() {
		return plan;
	}

	public int getQuery_max_len() {
		return query_max_len;
	}

	public long getRequest_interval() {
		return request_interval;
	}

	/**
	 * Returns the stored list itself.
	 */
	public ArrayList<HjSeInfo> getSe_info() {
		return se_info;
	}

	public int getShow_ad_aft_close() {
		return show_ad_aft_close;
	}

	public int getSug_from_server() {
		return sug_from_server;
	}

	public long getSug_time_threshold() {
		return sug_time_threshold;
	}

	public int getSupport_get_ads() {
		return support_get_ads;
	}

	public int getSupport_get_app() {
		return support_get_app;
	}

	public int getWeb_search_show_ad() {
		return web_search_show_ad;
	}

	public int getWeb_surfing_show_ad() {
		return web_surfing_show_ad;
	}

	public void setAd_refresh_time(long ad_refresh_time) {
		this.ad_refresh_time = ad_refresh_time;
	}

	public void setAd_time_threshold(long ad_time_threshold) {
		this.ad_time_threshold = ad_time_threshold;
	}

	public void setAds_query_max_len(int ads_query_max_len) {
		this.ads_query_max_len = ads_query_max_len;
	}

	public void setCursor(long cursor) {
		this.cursor = cursor;
	}

	/**
	 * Stores the id as given, null included.
	 */
	public void setDefault_seid(String default_seid) {
		this.default_seid = default_seid;
	}

	public void setDefault_ses(ArrayList<HjSeInfo> default_ses) {
		this.default_ses = default_ses;
	}

	public void setHas_more(int has_more) {
		this.has_more = has_more;
	}

	public void setIs_need_loc_match(String is_need_loc_match) {
		this.is_need_loc_match = is_need_loc_match;
	}

	/**
	 * Keeps the caller's list, so later changes to it show up here.
	 */
	public void setList(ArrayList<HjUpdateKeyWord> list) {
		this.list = list;
	}

	public void setPlan(String plan) {
		this.plan = plan;
	}

	public void setQuery_max_len(int query_max_len) {
		this.query_max_len = query_max_len;
	}

	public void setRequest_interval(long request_interval) {
		this.request_interval = request_interval;
	}

	public void setSe_info(ArrayList<HjSeInfo> se_info) {
		this.se_info = se_info;
	}

	public void setShow_ad_aft_close(int show_ad_aft_close) {
		this.show_ad_aft_close = show_ad_aft_close;
	}

	public void setSug_from_server(int sug_from_server) {
		this.sug_from_server = sug_from_server;
	}

	public void setSug_time_threshold(long sug_time_threshold) {
		this.sug_time_threshold = sug_time_threshold;
	}

	public void setSupport_get_ads(int support_get_ads) {
		this.support_get_ads = support_get_ads;
	}

	public void setSupport_get_app(int support_get_app) {
		this.support_get_app = support_get_app;
	}

	public void setWeb_search_show_ad(int web_search_show_ad) {
		this.web_search_show_ad = web_search_show_ad;
	}

	public void setWeb_surfing_show_ad(int web_surfing_show_ad) {
		this.web_surfing_show_ad = web_surfing_show_ad;
	}

	/**
	 * Read and written only through getDefault_seid and setDefault_seid.
	 */
	private String default_seid;

	/**
	 * Ints and longs start at 0 and the strings and lists start at null until the setters run.
	 */
	public HjUpdateInfo() {
		super();
	}

	@Override
	public String toString() {
		// Leaves out default_seid, is_need_loc_match, plan, query_max_len and ads_query_max_len,
		// so logs built from this method do not show those five values.
		return "HjUpdateInfo [list=" + list + ", sug_from_server="
				+ sug_from_server + ", cursor=" + cursor
				+ ", request_interval=" + request_interval
				+ ", sug_time_threshold=" + sug_time_threshold
				+ ", ad_refresh_time=" + ad_refresh_time
				+ ", ad_time_threshold=" + ad_time_threshold
				+ ", default_ses=" + default_ses
				+ ", se_info=" + se_info + ", has_more=" + has_more
				+ ", web_search_show_ad=" + web_search_show_ad
				+ ", show_ad_aft_close=" + show_ad_aft_close
				+ ", support_get_app=" + support_get_app
				+ ", web_surfing_show_ad=" + web_surfing_show_ad
				+ ", support_get_ads=" + support_get_ads + "]";
	}
	
	
}
