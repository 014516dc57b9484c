/*
 * Pairs a word with a search-engine id. It has the same shape as HjHotKeyword but without a URL,
 * and no logic.
 */
package com.zendalia.search.bean;

/**
 * 广告词Bean对象
 *
 */
public class HjSearchKeywordItem {
	protected String word;
	protected String se_id;
	
    /**
     * Leaves both fields null.
     */
    public HjSearchKeywordItem() {
    	super();
    }
	
	public HjSearchKeywordItem(String word, String se_id) {
		super();
		this.word = word;
		this.se_id = se_id;
	}

	public String getSe_id() {
		return se_id;
	}


	public String getWord() {
		return word;
	}

	public void setSe_id(String se_id) {
		this.se_id = se_id;
	}


	public void setWord(String word) {
		this.word = word;
	}

	@Override
	public String toString() {
		// Prints only the word and the id.
		return "HjSearchKeywordsItem [word=" + word + ", se_id=" + se_id + "]";
	}

}
