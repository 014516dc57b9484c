/*
 * Holds one recommended app (package, title, icon URL, description and download URL), read from a
 * row of the apprecommend table through the column positions cached as static fields on
 * AppRecommendDBOpenHelper.
 */
package com.lenovo.launcher.apprecommend.db;

import android.database.Cursor;

import java.io.Serializable;

public class AppRecommendInfoModel implements Serializable {

	private static final long serialVersionUID = 4573467371185940210L;

	private String pname = null;// 包名
    
    private String apptitle = null;// 应用名称，推荐标题

    private String appiconurl = null;// 图标url
    
    private String appcontent = null;// 推荐内容
    
    private String appUrl = null;// apk地址
    
    public AppRecommendInfoModel() {
        
    }

    /**
     * Reads the cursor's current row, so the caller must already have moved the cursor onto a row;
     * a null or empty cursor is rejected with IllegalArgumentException.
     */
    public AppRecommendInfoModel(Cursor c) {

        if (c == null || c.getCount() <= 0) {
            throw new IllegalArgumentException();
        }
        
        // Fields are read in order, and the first failure (an index still at -1, or no current
        // row) stops the rest. Later fields stay null while earlier ones keep their values, and
        // the error is printed rather than thrown.
        try {
        	pname = c.getString(AppRecommendDBOpenHelper.pnameindex);//包名
        	apptitle = c.getString(AppRecommendDBOpenHelper.appnameindex);// 应用名称，推荐标题
        	appiconurl = c.getString(AppRecommendDBOpenHelper.iconurlindex);// 图标url
        	appcontent = c.getString(AppRecommendDBOpenHelper.descriptionindex);// 推荐内容
        	appUrl = c.getString(AppRecommendDBOpenHelper.downloadurlindex);// apk地址
        } catch (Exception e) {
        	e.printStackTrace();
        }

    }

    /***
     * @return the pname
     */
    public String getPname() {
        return pname;
    }

    /***
     * @param pname
     *            the pname to set
     */
    public void setPname(String pname) {
        this.pname = pname;
    }

    public String getApptitle() {
        return apptitle;
    }

    public void setApptitle(String apptitle) {
        this.apptitle = apptitle;
    }

    public String getAppiconurl() {
        return appiconurl;
    }

    public void setAppiconurl(String appiconurl) {
        this.appiconurl = appiconurl;
    }

    public String getAppcontent() {
        return appcontent;
    }

    public void setAppcontent(String appcontent) {
        this.appcontent = appcontent;
    }

    public String getAppUrl() {
        return appUrl;
    }

    public void setAppUrl(String appUrl) {
        this.appUrl = appUrl;
    }

    /*
     * (non-Javadoc)
     * 
     * @see java.lang.Object#toString()
     */
    @Override
    public String toString() {
        // Lists title, package, icon URL and download URL, one per line.
        StringBuffer sb = new StringBuffer("\nAppRecommendInfoModel");

        sb.append("\n").append("  title:").append(apptitle);
        sb.append("\n").append("  pname:").append(pname);
        sb.append("\n").append("  appiconurl:").append(appiconurl);
        sb.append("\n").append("  appUrl:").append(appUrl);

        return sb.toString();
    }

}
