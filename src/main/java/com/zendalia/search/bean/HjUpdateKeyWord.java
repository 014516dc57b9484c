/*
 * Holds one keyword entry from an update response. It combines the word and se_id inherited from
 * HjSearchKeywordItem with url, online and weight, all kept as strings exactly as parsed.
 */
package com.zendalia.search.bean;

public class HjUpdateKeyWord extends HjSearchKeywordItem {
	private String url;
	private String online;
	private String weight;

	public String getOnline() {
		return online;
	}

	public String getUrl() {
		return url;
	}

	public String getWeight() {
		return weight;
	}

	public void setOnline(String online) {
		this.online = online;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public void setWeight(String weight) {
		this.weight = weight;
	}

	@Override
	public String toString() {
		return "HjSearchKeywordsItem [word=" + word + ", se_id=" + se_id
				+ ", url=" + getUrl() + ", online=" + online + ", weight="
				+ weight + "]";
	}

}
