package com.lenovo.launcher.apprecommend.db;

/**
 * One recommended app as the server lists it, for a batch insert into the apprecommend table
 * (AppRecommendDBDao.insert(List)): name, package, icon url, description and apk url.
 */
public class AppRecommendModel {

	private String appname = null;// 应用名称

	private String pname = null;// 包名

	private String iconurl = null;// 图标url

	private String description = null;// 推荐内容

	private String downloadurl = null;// apk地址

	public AppRecommendModel(String appname, String pname, String iconurl, String description,
			String downloadurl) {
		this.appname = appname;
		this.pname = pname;
		this.iconurl = iconurl;
		this.description = description;
		this.downloadurl = downloadurl;
	}

	public String getAppname() {
		return appname;
	}

	public String getPname() {
		return pname;
	}

	public String getIconurl() {
		return iconurl;
	}

	public String getDescription() {
		return description;
	}

	public String getDownloadurl() {
		return downloadurl;
	}
}
