/*
 * Keeps up to ten recent searches, newest first, in the "search_history" preference file as
 * indexed word and se_id keys plus a count.
 */
package com.zendalia.search.process;

import android.content.Context;
import android.content.SharedPreferences;

import com.zendalia.search.bean.HjSearchKeywordItem;

import java.util.ArrayList;

/**
 * 搜索历史记录管理类
 */
public class SearchHistory {

	/*
	 * 从sharepreference加载历史记录
	 */
	public static ArrayList<HjSearchKeywordItem> loadHistory(Context context) {
		ArrayList<HjSearchKeywordItem> history = new ArrayList<HjSearchKeywordItem>();
		SharedPreferences pref = context.getSharedPreferences("search_history",
				Context.MODE_PRIVATE);
		// Only the first history_cont entries are read, so keys beyond the count are ignored. A
		// missing word or se_id loads as an empty string.
		int contNum = pref.getInt("history_cont", 0);
		if (contNum > 0) {
			for (int i = 0; i < contNum; i++) {
				HjSearchKeywordItem item = new HjSearchKeywordItem();
				item.setWord(pref.getString("search_history_" + i, ""));
				item.setSe_id(pref.getString("search_history_seid_" + i, ""));
				history.add(item);
			}
		}
		return history;
	}

	public static void saveKeyword(Context context, String keyword, String seid) {
		ArrayList<HjSearchKeywordItem> history = loadHistory(context);
		HjSearchKeywordItem temp = null;
		// If the word appears more than once, the last match is the one removed. When nothing
		// matches, temp stays null and the remove leaves the list unchanged.
		for (HjSearchKeywordItem his : history) {
			if (his.getWord().equals(keyword)) {
				temp = his;
			}
		}
		history.remove(temp);
		history.add(0, new HjSearchKeywordItem(keyword, seid));
		// Caps the stored count at 10. With 10 saved entries and a new word the list holds 11,
		// only indices 0 to 9 are written, and the oldest entry drops out.
		int recordNum = (history.size() <= 10) ? history.size() : 10;
		SharedPreferences pref = context.getSharedPreferences("search_history",
				Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = pref.edit();
		for (int i = 0; i < recordNum; i++) {
			editor.putString("search_history_" + i, history.get(i).getWord());
			editor.putString("search_history_seid_" + i, history.get(i)
					.getSe_id());
		}
		editor.putInt("history_cont", recordNum);
		editor.commit();
	}

	public static void clearHistory(Context context) {
		SharedPreferences pref = context.getSharedPreferences("search_history",
				Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = pref.edit();
		// Clears every key in the file, the count included, so the next load returns an empty
		// list.
		editor.clear().commit();
	}

}
