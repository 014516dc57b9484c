/*
 * Receives JsonRequest's main-thread events: onStart, then onSucess or onFailue followed by
 * onFinish; getParams supplies the parameters for the get and post requests.
 */
package com.lenovo.launcher.networksdk.api;

import java.util.HashMap;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONObject;

public interface JsonRequestCallback {
    public void onStart(String url);
    public void onSucess(JSONObject json,JSONArray jArray,Header[] headers);
    public void onFailue(String errMsg,Header[] headers);
    public void onFinish();
    public HashMap<String, String> getParams();
}
