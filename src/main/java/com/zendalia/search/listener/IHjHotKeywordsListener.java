package com.zendalia.search.listener;

import com.zendalia.search.bean.HjHotKeyword;

import java.util.ArrayList;

/**
 * 热词匹配监听接口
 *
 */
public interface IHjHotKeywordsListener {

    /**
     * 搜索成功的回调接口
     *
     * @param list
     * @param refresh
     */
    public void onSuccess(ArrayList<HjHotKeyword> list, boolean refresh);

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
