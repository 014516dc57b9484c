package com.zendalia.search.listener;

import com.zendalia.search.bean.HjUpdateInfo;

/**
 * 词更新监听接口
 */
public interface IHjUpdateWordsListener {

    /**
     * 成功的回调接口
     *
     * @param updateInfo
     */
    public void onSuccess(HjUpdateInfo updateInfo);

    /**
     * 返回内容为空的回调接口
     */
    public void onEmpty();

    /**
     * 失败的回调接口
     *
     * @param statusCode
     */
    public void onFailure(int statusCode);
}
