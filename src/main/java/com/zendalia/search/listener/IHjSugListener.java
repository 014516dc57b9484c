package com.zendalia.search.listener;

import com.zendalia.search.bean.HjAppInfo;

/**
 * UI监听接口
 *
 */
public interface IHjSugListener {

    /**
     * 搜索成功的回调接口
     *
     * @param appInfo
     */
    public void onSuccess(HjAppInfo appInfo);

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
