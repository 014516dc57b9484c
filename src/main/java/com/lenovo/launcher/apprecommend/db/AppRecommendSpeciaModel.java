/*
 * Carries one entry of special-app data (package name, script type and end date) as three strings,
 * and implements Parcelable so it can be passed between Android components.
 */
package com.lenovo.launcher.apprecommend.db;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * @说明 特殊应用表的Model数据
 */
public class AppRecommendSpeciaModel implements Parcelable {

	private String packname = null;// 包名

	private String scriptType = null;// 脚本类型

	private String endDate = null;// 结束时间

	public AppRecommendSpeciaModel() {

	}

	/**
	 * Reads the strings in the same order writeToParcel writes them; changing one order without
	 * the other would swap fields on the receiving side.
	 */
	public AppRecommendSpeciaModel(Parcel in) {
		packname = in.readString();
		scriptType = in.readString();
		endDate = in.readString();
	}

	public AppRecommendSpeciaModel(String pname, String stype, String edate) {
		packname = pname;
		scriptType = stype;
		endDate = edate;
	}

	@Override
	public int describeContents() {
		// Returns 0 because no file descriptors are written to the parcel.
		return 0;
	}

	@Override
	public void writeToParcel(Parcel out, int flags) {
		out.writeString(packname);
		out.writeString(scriptType);
		out.writeString(endDate);
	}

	public String getPackname() {
		return packname;
	}

	public void setPackname(String packname) {
		this.packname = packname;
	}

	public String getScriptType() {
		return scriptType;
	}

	public void setScriptType(String scriptType) {
		this.scriptType = scriptType;
	}

	public String getEndDate() {
		return endDate;
	}

	public void setEndDate(String endDate) {
		this.endDate = endDate;
	}

	/**
	 * Android reads this static CREATOR field to rebuild objects from a Parcel; createFromParcel
	 * hands off to the Parcel constructor, and newArray sizes arrays for typed lists.
	 */
	public static final Parcelable.Creator<AppRecommendSpeciaModel> CREATOR = new Parcelable.Creator<AppRecommendSpeciaModel>() {

		@Override
		public AppRecommendSpeciaModel createFromParcel(Parcel in) {
			return new AppRecommendSpeciaModel(in);
		}

		@Override
		public AppRecommendSpeciaModel[] newArray(int size) {
			return new AppRecommendSpeciaModel[size];
		}
	};

	@Override
	public String toString() {
		StringBuffer sb = new StringBuffer("\nAppRecommendSpeciaModel");

		sb.append("\n").append("  packname:").append(packname);
		sb.append("\n").append("  scriptType:").append(scriptType);
		sb.append("\n").append("  endDate:").append(endDate);
		return sb.toString();
	}
}
