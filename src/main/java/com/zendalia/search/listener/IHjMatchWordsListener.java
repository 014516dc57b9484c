package com.zendalia.search.listener;

import com.zendalia.search.bean.HjSearchKeywordItem;

import java.util.ArrayList;

/**
 * 单词匹配监听接口
 *
 */
public interface IHjMatchWordsListener {

    /**
     * 搜索成功的回调接口
     *
     * @param list
     */
    public void onSuccess(ArrayList<HjSearchKeywordItem> list);

    /**
     * 返回内容为空的回调接口
     */
    public void onEmpty();

    /**
     * 搜索失败的回调接口
     *
     * @param statusCode
     */
    public void onFailure(int statusCode);

}
