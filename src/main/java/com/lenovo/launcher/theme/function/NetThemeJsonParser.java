/*
 * Pulls single values out of server JSON responses: a session id, a total item count, and a
 * download URL. Each method parses its string afresh. Failures come back as null or 0 instead of
 * exceptions, so callers must treat those values as "unavailable".
 */
package com.lenovo.launcher.theme.function;

import android.util.Log;

import com.lenovo.launcher.customui.SettingsValue;

import org.json.JSONException;
import org.json.JSONObject;

public class NetThemeJsonParser {
    private final String TAG = "NetThemeJsonParser";
    
    private static final String DOWNLOAD_STATUS_OK = "1";
    
    public String parserSessionId(String jsonString) {
        String sessionId = null;
        try {
            JSONObject jsonObj = new JSONObject(jsonString);
            sessionId = jsonObj.getString("sessionId");
            if(SettingsValue.THEME_LOG_DEBUG) Log.i(TAG, "sessionId: " + sessionId);
        } catch (JSONException e) {
            Log.e(TAG, "parserSessionId JSONException");
            return null;
        }
        
        return sessionId;
    }

    /**
     * A missing or non-numeric "allCount" returns 0, the same result as an empty list.
     */
    public int parserListSize(String jsonString) {
        if(jsonString == null) {
            if(SettingsValue.THEME_LOG_DEBUG) Log.e(TAG, "jasonString is null");
            return 0;
        }
        int size = 0;
        try {
            JSONObject jsonObj = new JSONObject(jsonString);
            size = jsonObj.getInt("allCount");
        } catch (JSONException e) {
            e.printStackTrace();
            return 0;
        }
        
        return size;
    }
    
    /**
     * Returns a URL only when "status" equals "1". Any other status gives null, the same as a
     * parse error. The relative "downUrl" is appended to a fixed base address, so "a/b.zip"
     * becomes that base followed by "a/b.zip".
     */
    public String parseDownloadUrl(String jsonString) {
        if(jsonString == null) {
            if(SettingsValue.THEME_LOG_DEBUG) Log.e(TAG, "jasonString is null");
            return null;
        }
        String downloadUrl = null;
        String status;
        try {
            JSONObject jsonObj = new JSONObject(jsonString);
            status = jsonObj.getString("status");
            if(DOWNLOAD_STATUS_OK.equals(status)) {
            	downloadUrl = "http://static.theme.example/static/theme2/" + jsonObj.getString("downUrl");
                if(SettingsValue.THEME_LOG_DEBUG) Log.i(TAG, "downloadUrl: " + downloadUrl);
            }
        } catch (JSONException e) {
            e.printStackTrace();
            return null;
        }
        return downloadUrl;
    }
    
}
