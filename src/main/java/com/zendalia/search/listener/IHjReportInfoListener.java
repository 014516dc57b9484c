/*
 * Abstract callback for a report request: onSuccess carries no data, onFailed carries an error
 * message.
 */
package com.zendalia.search.listener;

public abstract class IHjReportInfoListener {

    /**
     * 成功的回调接口
     */
    public abstract void onSuccess();

    /**
     * 失败的回调接口
     */
    public abstract void onFailed(String error);

}
