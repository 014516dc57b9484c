/*
 * Turns JSON text holding a version, a time and a topics array into TopicBean objects, then runs
 * TopicFilter over the list. Every bean gets the shared version and time. Malformed JSON yields
 * null, and a missing topics array yields an empty list that is not filtered.
 */
package com.lenovo.launcher.search2.util;

import android.content.Context;

import com.lenovo.launcher.search2.bean.TopicBean;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TopicLoader {
    
    private static final String TIME = "time";
    private static final String VERSION = "version";
    private static final String TOPICS = "topics";
    
    public static List<TopicBean> createTopicsFromJsonFile(Context context, String contentFromJsonFile, boolean filterExisted){
        LogUtil.log("createTopicsFromJsonFile");
        List<TopicBean> list;
        try
        {
            // Only this outer parse can throw here; the overload below reads its fields with opt
            // methods.
            JSONObject ob = new JSONObject(contentFromJsonFile);
            list = createTopicsFromJsonFile(context, ob, filterExisted);
        }
        catch (JSONException e)
        {
            e.printStackTrace();
            list = null;
        }
        
        return list;
    }
    private static List<TopicBean> createTopicsFromJsonFile(Context context, JSONObject jsonObject, boolean filterExisted){
        List<TopicBean> topicBeans = new ArrayList<TopicBean>();
        // The opt methods supply defaults for missing keys: version becomes 0 and time an empty
        // string.
        int version = jsonObject.optInt(VERSION);
        String time = jsonObject.optString(TIME);
        JSONArray topics = jsonObject.optJSONArray(TOPICS);
        if(topics != null){
            int length = topics.length();
            for (int i = 0; i < length; i++)
            {
                TopicBean bean = new TopicBean(version, time, topics.optJSONObject(i));
                topicBeans.add(bean);
            }
            // filter out invalid topics and items that are already installed
            LogUtil.log("org topic size: " + topicBeans.size());
            // With filterExisted false, only invalid topics are dropped and item lists may be
            // trimmed to their type limit.
            TopicFilter.filterTopicItem(context, topicBeans, filterExisted);
        }
        return topicBeans;
    }
}
