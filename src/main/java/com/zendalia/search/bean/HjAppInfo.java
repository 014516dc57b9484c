/*
 * Plain data record for one app: name, type, size, icon, download URL, m_url and package name. It
 * has only getters and setters.
 */
package com.zendalia.search.bean;

public class HjAppInfo {
	private String name;
	private String app_type;
	private String size;
	private String icon;
	private String d_url;
	private String m_url;
	private String package_name;

	/**
	 * Leaves every field null until its setter is called.
	 */
	public HjAppInfo() {
		super();
		
	}

	public String getApp_type() {
		return app_type;
	}

	public String getD_url() {
		return d_url;
	}

	public String getIcon() {
		return icon;
	}

	public String getM_url() {
		return m_url;
	}

	public String getName() {
		return name;
	}

	public String getPackage_name() {
		return package_name;
	}

	public String getSize() {
		return size;
	}

	public void setApp_type(String app_type) {
		this.app_type = app_type;
	}

	public void setD_url(String d_url) {
		this.d_url = d_url;
	}

	public void setIcon(String icon) {
		this.icon = icon;
	}

	public void setM_url(String m_url) {
		this.m_url = m_url;
	}

	public void setName(String name) {
		this.name = name;
	}

	public void setPackage_name(String package_name) {
		this.package_name = package_name;
	}

	public void setSize(String size) {
		this.size = size;
	}

	@Override
	public String toString() {
		// Leaves out m_url and package_name, so those two never appear in logs built from this
		// method.
		return "HjAppInfo [name=" + name + ", app_type=" + app_type + ", size="
				+ size + ", icon=" + icon + ", d_url=" + d_url + "]";
	}

}
