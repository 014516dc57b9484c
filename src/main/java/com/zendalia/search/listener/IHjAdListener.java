package com.zendalia.search.listener;

import com.zendalia.search.bean.HjAdInfo;

/**
 * ADUI监听接口
 *
 */
public interface IHjAdListener {

    /**
     * 搜索成功的回调接口
     *
     * @param adInfo
     */
    public void onSuccess(HjAdInfo adInfo);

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
