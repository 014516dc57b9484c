package com.zendalia.search.bean;

/**
 * 记录搜索内容来源
 *
 */
public enum HjSearchFrom {
	
		/**
		 * SearchManager treats only hj_hotkeywords specially. Every other source goes through
		 * plan-based resolution.
		 */
		hj_default,				//默认情况，以 hj_***为前缀定义
		hj_history,				//来源于历史
		hj_hotkeywords,			//来源于后台的热词
		hj_sug					//来源于输入时的sug
}
