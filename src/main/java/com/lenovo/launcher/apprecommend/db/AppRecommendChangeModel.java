/*
 * Carries one row of the change-tracking table as plain strings, so times, flags and counts all
 * stay text. The cursor constructor copies each column at the cursor's current position, using
 * column indexes kept as static fields of AppRecommendDBOpenHelper. The DAO writes a model back
 * through the getters, in the same column order.
 */
package com.lenovo.launcher.apprecommend.db;

import android.database.Cursor;

import com.lenovo.launcher.networksdk.LogUtil;

import java.io.Serializable;

public class AppRecommendChangeModel implements Serializable {
	private static final long serialVersionUID = 5704610632896460887L;
	/**
	 * All fields start null; when the DAO inserts a model, the "" prefix it adds turns a null
	 * field into the text "null".
	 */
	String pname = null;
	String recommendtime = null;
	String installedtime = null;
	String deletetime = null;
	String lastclicktime = null;
	String isrecommend = null;
	String appmd5 = null;
	String clickcounts = null;

	public AppRecommendChangeModel() {

	}

	/**
	 * Requires a non-null cursor with at least one row, else throws IllegalArgumentException; no
	 * move is made here, so the cursor must already sit on the wanted row.
	 */
	public AppRecommendChangeModel(final Cursor c2) {
		if (c2 == null || c2.getCount() <= 0) {
			throw new IllegalArgumentException();
		}
		// A failing column read is only logged, so the fields after it stay null and the object is
		// still returned.
		try {
			this.pname = c2.getString(AppRecommendDBOpenHelper.pname2index);
			this.recommendtime = c2.getString(AppRecommendDBOpenHelper.recommendtimeindex);
			this.installedtime = c2.getString(AppRecommendDBOpenHelper.installedtimeindex);
			this.deletetime = c2.getString(AppRecommendDBOpenHelper.deletetimeindex);
			this.lastclicktime = c2.getString(AppRecommendDBOpenHelper.lastclicktimeindex);
			this.isrecommend = c2.getString(AppRecommendDBOpenHelper.isrecommendindex);
			this.appmd5 = c2.getString(AppRecommendDBOpenHelper.appmd5index);
			this.clickcounts = c2.getString(AppRecommendDBOpenHelper.clickcountsindex);

		} catch (final Exception e) {
			LogUtil.d(true, "AppRecommendChangeModel","AppRecommendChangeModel e=" + e.toString());
			e.printStackTrace();
		}
	}

	public String getPname() {
		return pname;
	}

	public void setPname(String pname) {
		this.pname = pname;
	}

	public String getRecommendtime() {
		return recommendtime;
	}

	public void setRecommendtime(String recommendtime) {
		this.recommendtime = recommendtime;
	}

	public String getInstalledtime() {
		return installedtime;
	}

	public void setInstalledtime(String installedtime) {
		this.installedtime = installedtime;
	}

	public String getDeletetime() {
		return deletetime;
	}

	public void setDeletetime(String deletetime) {
		this.deletetime = deletetime;
	}

	public String getLastclicktime() {
		return lastclicktime;
	}

	public void setLastclicktime(String lastclicktime) {
		this.lastclicktime = lastclicktime;
	}

	public String getIsrecommend() {
		return isrecommend;
	}

	public void setIsrecommend(String isrecommend) {
		this.isrecommend = isrecommend;
	}

	public String getAppmd5() {
		return appmd5;
	}

	public void setAppmd5(String appmd5) {
		this.appmd5 = appmd5;
	}

	public String getClickcounts() {
		return clickcounts;
	}

	public void setClickcounts(String clickcounts) {
		this.clickcounts = clickcounts;
	}

}
