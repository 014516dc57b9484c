package com.lenovo.leos.cloud.lcp.common.track;

import com.lenovo.lps.reaper.sdk.api.ParamMap;

/**
 * Implementations decide how failures are handled. TrackServiceImpl logs and swallows exceptions
 * for most calls.
 */
public interface TrackService {

    public String getApplicationToken();

    public void initialize();

    /**
     * 设置_userId
     * 
     * @param userId
     * @param userIdType
     */
    public void setUserId(String userId, String userIdType);

    /**
     * 设置自定义用户标识 <br>
     * 注意: 请使用英文字符, 调用此方法之前请先确定统计服务已经被初 始化首先统计服务必须已经被初始化<br>
     * 
     * @param userId
     */
    public void setUserId(String userId);

    /**
     * value is a plain int. values carries the extra key/value pairs, keyed by the constants in
     * TrackConstants.
     */
    public void trackEvent(String category, String action, String label, int value,
            ParamMap values);

    /**
     * api To close a session. Before closing, set BROADCAST_ACTION_SESSION_CONTINUE in
     * SharedPereferences
     * 
     */
    public void trackPause();

    /**
     * api To register a page pause event. It will record the page name and page staying tiem.<br>
     * Notice NOT use this method if you have enable the auto page item, or there may be Duplicate<br>
     * 
     * @param pageName
     */
    public void trackPagePause(String pageName);

    /**
     * To continue a session. After opening it, check if SharedPereferences has key:
     * BROADCAST_ACTION_SESSION_CONTINUE<br>
     * 
     */
    public void trackResume();

    /**
     * api To register a page resume event.<br>
     * Notice NOT use this method if you have enable the auto page item, or there may be Duplicate<br>
     * 
     * @param pageName
     */
    public void trackPageResume(String pageName);

    /**
     * TrackServiceImpl names these parameters userActionName and map but passes them on in this
     * same order.
     */
    public void trackUserAction(String actionType, String pageName);

    /**
     * 上报用户反馈信息，任一参数为空时不上报
     * 
     * @param category: 业务
     * @param exDetail: 具体的描述文案
     */
    public void trackUserAdvice(String category, String exDetail);

    /**
     * Per the setUserId note, check this before calling setUserId.
     */
    public boolean isTrackerInitialized();
}
