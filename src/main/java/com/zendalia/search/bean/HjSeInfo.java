/*
 * Data record for one search engine: display name, id, suggestion and search URLs, channel id and
 * a probability value. It holds no logic.
 */
package com.zendalia.search.bean;

/**
 * 更新信息返回的SeInfo的bean对象
 * 
 *
 */
public class HjSeInfo {
	private String se_name;
	private String se_id;
	private String suggest_url;
	private String search_url;
	private String se_channel_id;
	/**
	 * Stays at 0.0 unless it is set.
	 */
	private double probability;

	/**
	 * Leaves the strings null and probability at 0.0.
	 */
	public HjSeInfo() {
		super();
	}

	public double getProbability() {
		return probability;
	}

	public String getSe_channel_id() {
		return se_channel_id;
	}

	public String getSe_id() {
		return se_id;
	}

	public String getSe_name() {
		return se_name;
	}

	public String getSearch_url() {
		return search_url;
	}

	public String getSuggest_url() {
		return suggest_url;
	}

	public void setProbability(double probability) {
		this.probability = probability;
	}

	public void setSe_channel_id(String se_channel_id) {
		this.se_channel_id = se_channel_id;
	}

	public void setSe_id(String se_id) {
		this.se_id = se_id;
	}

	public void setSe_name(String se_name) {
		this.se_name = se_name;
	}

	public void setSearch_url(String search_url) {
		this.search_url = search_url;
	}

	public void setSuggest_url(String suggest_url) {
		this.suggest_url = suggest_url;
	}

	@Override
	public String toString() {
		// Prints all six fields.
		return "HjSeInfo [se_name=" + se_name + ", se_id=" + se_id
				+ ", suggest_url=" + suggest_url + ", search_url=" + search_url
				+ ", se_channel_id=" + se_channel_id + " ,probability"
				+ probability + "]";
	}

}
