/*
 * Holds one hot keyword with its search-engine id and URL. When a search comes from hot keywords,
 * buildSearchUrl compares the keyword with each word exactly and takes its se_id.
 */
package com.zendalia.search.bean;

/**
 * 热词对象
 *
 */
public class HjHotKeyword {
	protected String url;
	protected String word;
	protected String se_id;
	
    /**
     * Leaves word, se_id and url null.
     */
    public HjHotKeyword() {
    	super();
    }

	/**
	 * url stays null with this constructor.
	 */
	public HjHotKeyword(String word, String se_id) {
		super();
		this.word = word;
		this.se_id = se_id;
	}

	public String getSe_id() {
		return se_id;
	}

	public String getUrl() {
		return url;
	}

	public String getWord() {
		return word;
	}

	public void setSe_id(String se_id) {
		this.se_id = se_id;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public void setWord(String word) {
		this.word = word;
	}

	@Override
	public String toString() {
		// Labels the output as HjSearchKeywordsItem, not with this class's name.
		return "HjSearchKeywordsItem [word=" + word + ", se_id=" + se_id
				+ ", url=" + url + "]";
	}
}
