/*
 * Plain data record for one ad, with no logic of its own. The click listeners read its fields:
 * d_type selects the click action, d_url, package_name and name feed downloads and app opening,
 * and c_url is opened on URL clicks. The two URL lists are handed over by reference through their
 * accessors.
 */
package com.zendalia.search.bean;

import java.util.ArrayList;

/**
 * 广告信息的bean类
 *
 */
public class HjAdInfo {
	private int pos ;//广告栏在布局中的位置
	private int is_html ;//广告类型
	private int is_banner ; //广告样式
	/**
	 * AdTypeClickListener maps 1, 2 and 3 to download, download by app and open app. Other values
	 * trigger nothing.
	 */
	private int d_type ;	//点击处理类型
	private String app_type ;	//应用类型
	private String icon ; //图标地址
	private String size ; //大小
	private String img ; // 图片地址
	private String content ; //广告内容
	/**
	 * Passed as the display name when downloading by app.
	 */
	private String name ;//应用名称
	/**
	 * Used for both download types and also passed to openApp when d_type is 3.
	 */
	private String d_url ; //点击下载地址
	/**
	 * Opened by AdUrlClickListener before the after-click report.
	 */
	private String c_url ;//点击打开网址
	/**
	 * Used both for downloading by app and for opening the app.
	 */
	private String package_name ;//包名
	/**
	 * The getter and setter hand over this list itself, so changes a caller makes later also
	 * appear in this record.
	 */
	private ArrayList<String> urls_aft_show ;	//广告展示后对应的URL
	/**
	 * Shared by reference in the same way as the show list.
	 */
	private ArrayList<String> urls_aft_clk ; //广告点击后对应的URL
	private String up_cls_url ;//广告栏关闭消息
	private String up_clk_url ;//广告栏点击消息
	public int getPos() {
		return pos;
	}
	public void setPos(int pos) {
		this.pos = pos;
	}
	public int getIs_html() {
		return is_html;
	}
	public void setIs_html(int is_html) {
		this.is_html = is_html;
	}
	public int getIs_banner() {
		return is_banner;
	}
	public void setIs_banner(int is_banner) {
		this.is_banner = is_banner;
	}
	public int getD_type() {
		return d_type;
	}
	public void setD_type(int d_type) {
		this.d_type = d_type;
	}
	public String getApp_type() {
		return app_type;
	}
	public void setApp_type(String app_type) {
		this.app_type = app_type;
	}
	public String getIcon() {
		return icon;
	}
	public void setIcon(String icon) {
		this.icon = icon;
	}
	public String getSize() {
		return size;
	}
	public void setSize(String size) {
		this.size = size;
	}
	public String getImg() {
		return img;
	}
	public void setImg(String img) {
		this.img = img;
	}
	public String getContent() {
		return content;
	}
	public void setContent(String content) {
		this.content = content;
	}
	public String getName() {
		return name;
	}
	public void setName(String name) {
		this.name = name;
	}
	public String getD_url() {
		return d_url;
	}
	public void setD_url(String d_url) {
		this.d_url = d_url;
	}
	public String getC_url() {
		return c_url;
	}
	public void setC_url(String c_url) {
		this.c_url = c_url;
	}
	public String getPackage_name() {
		return package_name;
	}
	public void setPackage_name(String package_name) {
		this.package_name = package_name;
	}
	public ArrayList<String> getUrls_aft_show() {
		return urls_aft_show;
	}
	public void setUrls_aft_show(ArrayList<String> urls_aft_show) {
		this.urls_aft_show = urls_aft_show;
	}
	public ArrayList<String> getUrls_aft_clk() {
		return urls_aft_clk;
	}
	public void setUrls_aft_clk(ArrayList<String> urls_aft_clk) {
		this.urls_aft_clk = urls_aft_clk;
	}
	public String getUp_cls_url() {
		return up_cls_url;
	}
	public void setUp_cls_url(String up_cls_url) {
		this.up_cls_url = up_cls_url;
	}
	public String getUp_clk_url() {
		return up_clk_url;
	}
	public void setUp_clk_url(String up_clk_url) {
		this.up_clk_url = up_clk_url;
	}
	@Override
	public String toString() {
		// Includes every field, with the URL lists printed through their own toString.
		return "HjAdInfo [pos=" + pos + ", is_html=" + is_html + ", content="
				+ content + ", is_banner=" + is_banner + ", d_type=" + d_type
				+ ", name=" + name + ", app_type=" + app_type + ", size="
				+ size + ", icon=" + icon + ", d_url=" + d_url + ", c_url="
				+ c_url + ", package_name=" + package_name + ", img=" + img
				+ ", urls_aft_show=" + urls_aft_show + ", urls_aft_clk="
				+ urls_aft_clk + ", up_cls_url=" + up_cls_url + ", up_clk_url="
				+ up_clk_url + "]";
	}
	
	
}
