/*
 * Holds the list of suggestion words in field s, exposed through getSug and setSug, which hand
 * over that same list.
 */
package com.zendalia.search.bean;

import java.util.ArrayList;

/**
 * 百度搜索返回广告词的Bean对象
 *
 */
public class HjRequestBaiduMatchingWordsInfo {
	private ArrayList<String> s;	//suggestion广告词
	public ArrayList<String> getSug() {
		return s;
	}
	public void setSug(ArrayList<String> sug) {
		this.s = sug;
	}
	
}
