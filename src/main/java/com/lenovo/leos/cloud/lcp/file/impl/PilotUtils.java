/*
 * Keeps the shared Pilot configuration in step with the photo server addresses and records
 * file-service events to the tracking service. loadPilotParameter refetches the developer key, key
 * id, app id and three netdisk server rollers only on first use or when the photo server address
 * list has changed. That check uses a static copy of the last list that loaded successfully.
 * reaperRecord builds a parameter map and sends one event per call under a category built from the
 * application token.
 */
package com.lenovo.leos.cloud.lcp.file.impl;

import com.lenovo.leos.cloud.lcp.LcpConfigHub;
import com.lenovo.leos.cloud.lcp.common.LenovoId;
import com.lenovo.leos.cloud.lcp.common.exception.AuthenticationException;
import com.lenovo.leos.cloud.lcp.common.httpclient.BizURIRoller;
import com.lenovo.leos.cloud.lcp.common.httpclient.HttpRequestMachine;
import com.lenovo.leos.cloud.lcp.common.httpclient.URIRoller;
import com.lenovo.leos.cloud.lcp.common.track.TrackServiceImpl;
import com.lenovo.leos.cloud.lcp.common.util.LDSUtil;
import com.lenovo.leos.cloud.lcp.common.util.ObjectUtil;
import com.lenovo.leos.cloud.lcp.file.pilot2.Config;
import com.lenovo.lps.reaper.sdk.api.ParamMap;

import java.io.IOException;

import org.json.JSONObject;

public final class PilotUtils {
    
    public static final int ERROR_PARAMS = 400;
    public static final int ERROR_NO_SPACE = 403;
    public static final int ERROR_NO_ALBUM = 405;
    public static final int ERROR_UNKNOWN = 417;
    public static final int ERROR_NETWORK = -1;
    
    /**
     * Null until the first successful config fetch; later compared with the current addresses to
     * decide whether to reload.
     */
    private static String[] lastPhotoServerUrls = null;
    private static HttpRequestMachine httpMachine = new HttpRequestMachine();
    
    private PilotUtils() {
    }
    
    public static void loadPilotParameter() throws IOException, AuthenticationException {
        if (needLoadServerConfig()) {
            JSONObject config = fetchServerConfig();
            // Missing fields do not throw here, because optString substitutes a default value.
            Config.DEFAULT.setDeveloperKid(config.optString("keyid"));
            Config.DEFAULT.setDeveloperKey(config.optString("key"));
            Config.DEFAULT.setAppId(config.optString("appid"));
            // Each of the three rollers wraps a different netdisk server address obtained from
            // LDSUtil.
            Config.DEFAULT.setCosURIRoller(new URIRoller.DefaultURIRoller(LDSUtil.getNetDiskServer1()));
            Config.DEFAULT.setAirURIRoller(new URIRoller.DefaultURIRoller(LDSUtil.getNetDiskServer2()));
            Config.DEFAULT.setIocosURIRoller(new URIRoller.DefaultURIRoller(LDSUtil.getNetDiskServer3()));
        }
    }
    
    private static boolean needLoadServerConfig() {
        if (lastPhotoServerUrls == null) {
            /**
             * 首次初始化
             */
            return true;
        }
        String[] photoServerUrls = LDSUtil.getPhotoServer();
        if (ObjectUtil.isEquals(photoServerUrls, lastPhotoServerUrls)) {
            /**
             * Server地址没有变更
             */
            return false;
        }
        /**
         * Server地址变更了
         */
        return true;
    }
    
    private static JSONObject fetchServerConfig() throws AuthenticationException {
        try {
            String[] photoServerUrls = LDSUtil.getPhotoServer();
            LenovoId lenovoId = LcpConfigHub.init().getLenovoId();
            // Requests the config path from the photo servers, with the user's LenovoId passed to
            // the roller.
            BizURIRoller uriRoller = new BizURIRoller(photoServerUrls, "v2/netdisk/config", lenovoId, "photo.cloud.lps.lenovo.com");
            String configTxt = httpMachine.getForText(uriRoller);
            // Recorded only after the response parses, so a failed request or bad response is
            // retried on the next call.
            JSONObject config = new JSONObject(configTxt);
            lastPhotoServerUrls = photoServerUrls;
            return config;
        } catch (Exception e) {
            // Any failure, whether network or JSON parsing, surfaces as AuthenticationException,
            // so callers of loadPilotParameter deal with a single exception type.
            throw new AuthenticationException(e);
        }
    }
    
    /*
     * 记录到Reaper
     */
    public static synchronized void reaperRecord(String action, int returnCode, long duration, 
            String userName, int fileCount) {
        // Synchronized so events are built and sent one at a time.
        ParamMap paramMap = new ParamMap();
        paramMap.put(1, "userName", userName);
        paramMap.put(2, "fileNum", String.valueOf(fileCount));
        paramMap.put(5, "SPECIAL_TOKEN", "YOUR_TRACKER_TOKEN");
        paramMap.putExtra("SPECIAL_V_NAME", "lcp.general.2014.04.23");
        paramMap.putExtra("SPECIAL_V_CODE", "20140319");
        String applicationToken = TrackServiceImpl.getInstance().getApplicationToken();
        String category = "LCPFile" + "-" + applicationToken;
        // Duration is narrowed to int for the event value; e.g. 1500 ms stays 1500.
        TrackServiceImpl.getInstance().trackEvent(category, action, String.valueOf(returnCode), new Long(duration).intValue(), paramMap);
    }
}
