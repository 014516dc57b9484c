/*
 * Loads the store's theme list page by page over HTTP, links each listed theme to a matching
 * installed theme, and checks installed themes for newer versions and download links. Each page
 * request is sent first. If no local theme list has arrived yet, the loader asks for a local load
 * and waits until the event bus delivers it, then parses the page. Later local lists re-link all
 * store themes in place. The paging start counts both kept and skipped themes, so skipped entries
 * are not requested again.
 */
package com.lenovo.launcher.theme.data;

import android.content.Context;
import android.content.res.Configuration;
import android.util.Log;

import com.lenovo.launcher.customui.SettingsValue;
import com.lenovo.launcher.theme.event.EventContent;

import de.greenrobot.event.EventBus;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.apache.http.HttpEntity;
import org.apache.http.NameValuePair;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ContentLoadThemeNet extends ContentLoadThemeNetBase {
    
    private final String TAG = "ContentLoadThemeNet";
    
    /**
     * The latest local theme list from the event bus. It stays null until the first list arrives,
     * and parsing needs it for linking.
     */
    private List<Content> mThemeList;
    /** Listed themes skipped for having no preview; they still count for the paging start. */
    private int mSkipped;

    public static final String URL_THEME_QUERY_LIST 
            = "http://store.example/ThemeStore2/APP/QueryResList";
    
    public static final String URL_THEME_QUERY_VERSION 
            = "http://store.example/ThemeStore2/APP/QueryResDetail2";
    
    public static final String URL_THEME_QUERY_DOWNLOAD 
            = "http://store.example/ThemeStore2/APP/QueryResDownload";
    
    /**
     * Sent as the platform field of list and version requests. It is fixed at construction from
     * the screen size class.
     */
    private final String mPlatform;
    
    public ContentLoadThemeNet(Context context, Manager.ContentType type) {
        super(context, type);
        EventBus.getDefault().register(this);
        
        if (Constants.isTablet(mContext)) {
            mPlatform = "tablet";
        } else {
            mPlatform = "phone";
        }
    }
    
	@Override
    public Map<String, Content> loadContent(boolean more) {
        // A fresh load restarts paging, so the skip count is cleared along with it.
        if (!more) mSkipped = 0;
        return super.loadContent(more);
    }

	@Override
    public void onLoadContent() {
        // Compares the count before and after one page; if something was loaded before and the
        // page added nothing, paging stops. Example: 20 kept and 2 skipped give 22 before, and a
        // reply with no new themes leaves 22, which clears mHasMore. A first load that returns
        // nothing leaves mHasMore as it was.
        int prev = mContentMap.size() + mSkipped;
        onLoadContentNet();
        int now = mContentMap.size() + mSkipped;
        if(prev > 0 && prev == now)
            mHasMore = false;
    }

    @Override
    public void onLoadContentNet() {
        getSessionId();
        // The start index is one-based and follows everything already seen. With 20 kept and 2
        // skipped, the next page starts at 23 and asks for 20 items.
        HttpEntity entity = getThemeListParams(mSessionId, mContentMap.size() + mSkipped + 1, Integer.valueOf(Constants.REQUEST_NUM_COUNT));
        String jsonString = getHttpResult(URL_THEME_QUERY_LIST, entity);
        
        if(mThemeList == null) {
            // wait until the local themes have been loaded (see onEvent)
            Manager.getInstance(mContext).loadContentAsync(Manager.ContentType.ThemeLocal, false);
            // Waits on this object until onEvent stores a list and calls notifyAll. The loop
            // guards against wakeups that come before the list is set.
            synchronized(this) {
                try {
                    while (mThemeList == null) wait();
                } catch (InterruptedException e) {
                    e.printStackTrace();
                    // Restores the interrupt flag and returns without parsing the page that was
                    // already fetched.
                    Thread.currentThread().interrupt();
                    return;
                }
            }
        }
        
        parseContentList(jsonString);
    }
    
    @Override
    public void exit() {
        super.exit();
        EventBus.getDefault().unregister(this);
    }
    
    // wakes a load waiting for local themes; without a running async load, refreshes the states directly
    public void onEvent(EventContent event) {
        if(event == null) {
            return;
        }
        if(event.mContentType == Manager.ContentType.ThemeLocal) {
            // before the first list no theme is parsed yet, and a load may be waiting for it
            boolean first = mThemeList == null;
            mThemeList = event.mContentList;
            Thread thread = getAsyncLoadTask();
            
            synchronized (this) {
                notifyAll();
            }
            // When this is not the first list and no load thread is running, nothing else will
            // re-link the store themes, so every theme's link is refreshed here. A running load
            // links each new theme as it parses it.
            if(!first && (thread == null || !thread.isAlive())) {
                updateAllThemeState();
                notifyDataSetChanged();
            }
        }
    }

    /**
     * Sends one version query per theme and adds the UPDATE flag where the store's versionCode is
     * greater than the local one. Example: local 3 and store 5 flag the theme, while equal values
     * do not. A missing or non-numeric version on either side skips that theme.
     */
    public boolean getUpdateTheme(Map<String, Theme> themes) {
        boolean hasUpdateTheme = false;
        if(themes == null || themes.isEmpty())
            return hasUpdateTheme;
        
        getSessionId();
        Iterator<Map.Entry<String, Theme>> iter = themes.entrySet().iterator();
        while(iter.hasNext()) {
            Theme theme = iter.next().getValue();
            String versionCode = theme.getInfo(Constants.VERSION_CODE);
            HttpEntity entity = getUpdateParams(mSessionId, theme.getInfo(Constants.RES_ID));
            String jsonString = getHttpResult(URL_THEME_QUERY_VERSION, entity);
            String netVersion = parseThemeVersion(jsonString);
            
            try {
                int local = Integer.valueOf(versionCode);
                int net = Integer.valueOf(netVersion);
                if(net > local) {
                    theme.addThemeMask(Theme.ThemeState.UPDATE);
                    hasUpdateTheme = true;
                }
            } catch (NumberFormatException e) {
                e.printStackTrace();
            }
        }
        
        return hasUpdateTheme;
    }
    
    /**
     * The package id comes from the list reply or from linking in updateThemeState. If it is still
     * unset, it is fetched with a detail query before the download query is sent.
     */
    public String getDownloadUrl(Theme curTheme) {
        getSessionId();
        if(curTheme.getInfo(Constants.PKG_ID) == null)
            getThemePkgId(curTheme);
        
        HttpEntity entity = getDownloadParams(mSessionId, curTheme.getInfo(Constants.RES_ID), curTheme.getInfo(Constants.PKG_ID));
        String jsonString = getHttpResult(URL_THEME_QUERY_DOWNLOAD, entity);
        
        return mNetThemeJsonParser.parseDownloadUrl(jsonString);
    }
    
    private HttpEntity getThemeListParams(String sessionId, int startNum, int count) {
        HttpEntity requestParam = null;
        
        if(startNum < 1)
            startNum = 1;
        
        List<NameValuePair> list = new ArrayList<NameValuePair>();
        list.add(new BasicNameValuePair(Constants.RESOURCE_TYPE_STRING, Constants.RESOURCE_TYPE_THEME));
        list.add(new BasicNameValuePair(Constants.SESSION_ID_STRING, sessionId));
        list.add(new BasicNameValuePair(Constants.ST_STRING, ""));
        list.add(new BasicNameValuePair(Constants.START_NUM, String.valueOf(startNum)));
        list.add(new BasicNameValuePair(Constants.NUM_COUNT, String.valueOf(count)));
        list.add(new BasicNameValuePair("chargeType", "01"));
        list.add(new BasicNameValuePair(Constants.ORDER_TYPE_STRING, "1"));
        list.add(new BasicNameValuePair("tempId", "{\"tempId\":{\"4\":\"1\"}}"));
        list.add(new BasicNameValuePair("suiteEnable", "1"));         
        list.add(new BasicNameValuePair("platform", mPlatform));
        
        try {
            requestParam = new UrlEncodedFormEntity(list, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            // UTF-8 is always supported
        }
        
        return requestParam;
    }
    
    private HttpEntity getDownloadParams(String sessionId, String resId, String pkgId) {
        HttpEntity requestParam = null;
        
        List<NameValuePair> list = new ArrayList<NameValuePair>();
        list.add(new BasicNameValuePair(Constants.RES_ID, resId));
        list.add(new BasicNameValuePair(Constants.PKG_ID, pkgId));
        list.add(new BasicNameValuePair(Constants.SESSION_ID_STRING, sessionId));
        list.add(new BasicNameValuePair(Constants.ST_STRING, ""));
        list.add(new BasicNameValuePair("userId", ""));
        
        try {
            requestParam = new UrlEncodedFormEntity(list, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            // UTF-8 is always supported
        }
        
        return requestParam;
    }
    
    private HttpEntity getUpdateParams(String sessionId, String resId) {
        HttpEntity requestParam = null;
        
        List<NameValuePair> list = new ArrayList<NameValuePair>();
        list.add(new BasicNameValuePair(Constants.RES_ID, resId));
        list.add(new BasicNameValuePair(Constants.SESSION_ID_STRING, sessionId));
        list.add(new BasicNameValuePair(Constants.ST_STRING, ""));
        list.add(new BasicNameValuePair("tempId", "{\"tempId\":{\"4\":\"1\"}}"));
        list.add(new BasicNameValuePair("platform", mPlatform));
        
        try {
            requestParam = new UrlEncodedFormEntity(list, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            // UTF-8 is always supported
        }
        return requestParam;
    }
    
    /**
     * A null reply, a reply without resList, or an empty list leaves the map unchanged. If themes
     * were already loaded, onLoadContent then ends paging.
     */
    private void parseContentList(String jsonString) {
        if(jsonString == null) {
            if(SettingsValue.THEME_LOG_DEBUG) {Log.e(TAG, "jasonString is null");}
            return;//get data failed
        }
        JSONArray jsonArray;
        try {
            JSONObject jsonObject = new JSONObject(jsonString);
            jsonArray = jsonObject.getJSONArray("resList");
            
            if(jsonArray == null || jsonArray.length() < 1) {
                if(SettingsValue.THEME_LOG_DEBUG) {Log.e(TAG, "jsonArray resList is null");}
                return;//not any list
            }
        } catch (JSONException e) {
            e.printStackTrace();
            return;
        }
        for(int i = 0; i < jsonArray.length(); i++) {
            try {
                JSONObject obj = (JSONObject) jsonArray.get(i);
                                
                String themeName = obj.getString("name");
                ThemeNet theme = new ThemeNet(themeName);
                theme.setName(themeName);
                // Resource and package ids are read as JSON integers and stored as strings in the
                // info map.
                theme.setInfo(Constants.RES_ID, String.valueOf(obj.getInt(Constants.RES_ID)));
                theme.setInfo(Constants.PKG_ID, String.valueOf(obj.getInt(Constants.PKG_ID)));
                
                JSONArray jsonSnap = obj.getJSONArray("snapList");
                // Entries without snapshots are not shown, but they raise mSkipped so the next
                // page's start index moves past them.
                if(jsonSnap == null || jsonSnap.length() < 1) {mSkipped++; continue;}//not any PreView               
                for(int j = 0; j < jsonSnap.length(); j++) {
                    JSONObject objUrl = (JSONObject) jsonSnap.get(j);
                    if(objUrl == null) {
                        if(SettingsValue.THEME_LOG_DEBUG) {Log.e(TAG, "objUrl is null");}
                        continue;
                    }
                    // Snapshot order decides orientation: the first three images are portrait and
                    // the rest are landscape. For example, five snapshots give three portrait and
                    // two landscape previews.
                    if(j < 3) {
                        theme.setPreViewList(Configuration.ORIENTATION_PORTRAIT, "http://images.example/static/theme2/" 
                                + objUrl.getString("imgAddr"));
                    } else {
                        theme.setPreViewList(Configuration.ORIENTATION_LANDSCAPE, "http://images.example/static/theme2/" 
                                + objUrl.getString("imgAddr"));
                    }
                }
                
                updateThemeState(theme);
                // Store themes are keyed by name, so a later entry with the same name replaces the
                // earlier one.
                mContentMap.put(themeName, theme);
            } catch (JSONException e) {
                // A malformed entry is dropped on its own and is not counted in mSkipped.
                e.printStackTrace();
            }
        }
    }    
    
    private String parseThemeVersion(String jsonString) {
        String versionCode = null;
        if(jsonString == null) {
            if(SettingsValue.THEME_LOG_DEBUG) {Log.e(TAG, "jasonString is null");}
            return versionCode;
        }
        
        try {
            JSONObject jsonObject = new JSONObject(jsonString);
            versionCode = jsonObject.getString("versionCode");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        
        return versionCode;
    }
    
    /**
     * Every map value is cast to ThemeNet, so this map must hold only store themes.
     */
    private void updateAllThemeState() {
        if(mContentMap == null || mContentMap.isEmpty())
            return;
        
        Iterator<Map.Entry<String, Content>> iter = mContentMap.entrySet().iterator();
        while(iter.hasNext()) {
            Map.Entry<String, Content> entry = iter.next();
            ThemeNet theme = (ThemeNet) entry.getValue();
            updateThemeState(theme);
        }
    }
    
    private void updateThemeState(ThemeNet theme) {
        // Clearing the link first drops any link to a local theme that was removed since the last
        // pass.
        theme.setAssociatedTheme(null);
        
        // Requires mThemeList to be set. The first local theme with an equal RES_ID becomes the
        // link and receives the store's package id, which getDownloadUrl can then use.
        for(Content contentLocal : mThemeList) {
            if(theme.getInfo(Constants.RES_ID).equals(contentLocal.getInfo(Constants.RES_ID))) {
                theme.setAssociatedTheme((Theme) contentLocal);
                contentLocal.setInfo(Constants.PKG_ID, theme.getInfo(Constants.PKG_ID));
                return;
            }
        }
    }
    
    /**
     * Reads pkgId from the same detail reply used for version checks. A null reply, or a reply
     * without pkgId, leaves the theme unchanged.
     */
    private void getThemePkgId(Theme theme) {
        HttpEntity entity = getUpdateParams(mSessionId, theme.getInfo(Constants.RES_ID));
        String jsonString = getHttpResult(URL_THEME_QUERY_VERSION, entity);
        
        if(jsonString == null) {
            return;
        }
        
        try {
            JSONObject jsonObject = new JSONObject(jsonString);
            String pkgId = jsonObject.getString("pkgId");
            theme.setInfo(Constants.PKG_ID, pkgId);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
}
