/*
 * Sends JSON HTTP requests through HttpUtil and delivers their results to a JsonRequestCallback on
 * the main thread, keeping at most one live request per url. Each public send method builds an
 * InnerJsonRequestCallback and hands it to HttpUtil. When a RequestHandle comes back, it stores
 * that object in jsonRequestMap under the url. The library callbacks on that object keep the
 * parsed reply and post START, SUCCESS, FAILURE or a FINISH delayed by 90 s to jsonRequestHandler.
 * Its handlers reach the user callback only while the map still holds that same object for the
 * url. The singleton must first be obtained on the main thread.
 */
package com.lenovo.launcher.networksdk.api;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.lenovo.launcher.networksdk.LogUtil;
import com.lenovo.launcher.networksdk.http.HttpUtil;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestHandle;
import com.loopj.android.http.RequestParams;

import java.util.HashMap;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Routes requests by url: at most one callback is mapped per url. Every library callback becomes a
 * handler message that carries that url (results and finish also carry the sending callback).
 */
public class JsonRequest
{
    private static String TAG = JsonRequest.class.getSimpleName();
    /**
     * Created lazily by getInstance and kept for the life of the process; nothing clears it.
     */
    private static JsonRequest clientJson = null;
    /*
     * success
     */
    private final static int SUCCESS = 2;
    /*
     * failue
     */
    private final static int FAILURE = 3;
    /*
     * start
     */
    private final static int START = 1;
    /*
     * finish
     */
    private final static int FINISH = 0;
    /*
     * 该客户端对应的HASHmap表，存储该客户端发起的所有请求，主要用来检测一个url请求是否已经发起过
     */
    private HashMap<String, InnerJsonRequestCallback> jsonRequestMap = new HashMap<String, InnerJsonRequestCallback>();
    /*
     * 请求的各个回调都以消息发送到该处理器，在主线程中处理
     */
    private Handler jsonRequestHandler = new Handler()
    {
        // Field initializers run inside the constructor, so this handler is bound to the
        // constructing thread, which the constructor forces to be the main thread; the four result
        // handlers below therefore read and change the map there.
        @Override
        public void handleMessage(Message msg)
        {
            super.handleMessage(msg);
            // The what codes are the four constants above; messages from InnerJsonRequestCallback
            // never carry any other value.
            int type = msg.what;
            switch (type)
            {
                case SUCCESS:
                {
                    jsonOnSuccess(msg);
                    break;
                }
                case FAILURE:
                {
                    jsonOnFailure(msg);
                    break;
                }
                case START:
                {
                    jsonOnStart(msg);
                    break;
                }
                case FINISH:
                {
                    jsonOnFinish(msg);
                    break;
                }
                // Unknown codes are ignored.
                default:
                    break;
            }

        }
    };
    /**
     * Keeps the result on itself and posts the url. The main-thread side finds the data
     * through the map entry for that url.
     */
    private class InnerJsonRequestCallback extends JsonHttpResponseHandler {
        /**
         * Only the callback and url are fixed here; the RequestHandle is set after HttpUtil
         * returns and before the object is put into the map.
         */
        public InnerJsonRequestCallback(JsonRequestCallback callback, String url){
            setJcallBack(callback);
            setUrl(url);
        }
        /*
         * 接口回调
         */
        public JsonRequestCallback JcallBack = null;
        /*
         * 该请求对应的url
         */
        public String url = null;
        /** The reply when its body is a JSON array (then jresponse is null). */
        private JSONArray jArrayresponse = null;
        /**
         * Headers of the last reply, passed to onSucess, onFailue and the timed-out failure in
         * jsonOnFinish; null if no reply set them.
         */
        private Header[] jheaders = null;
        /**
         * The reply when its body parses as a JSONObject; jArrayresponse is then null.
         */
        private JSONObject jresponse = null;
        public JsonRequestCallback getJcallBack()
        {
            return JcallBack;
        }
        public void setJcallBack(JsonRequestCallback jcallBack)
        {
            JcallBack = jcallBack;
        }
        /**
         * Built by the onFailure overloads and sent in the FAILURE message; with a null body and a
         * throwable, Java string concatenation makes the text start with "null".
         */
        private String errMsg = null;

        /*
         * 该请求对应的RequestHandle，用于取消请求
         */
        public RequestHandle reHandler = null;
        public RequestHandle getReHandler()
        {
            return reHandler;
        }
        /**
         * Always called before addRequestMap by the send methods, so any mapped entry has a handle
         * that cancelRequest can use.
         */
        public void setReHandler(RequestHandle reHandler)
        {
            this.reHandler = reHandler;
        }
        /*
         * jsonRequest 请求。
         */
        public String getUrl()
        {
            return url;
        }
        public void setUrl(String url)
        {
            this.url = url;
        }
        // 请求结果状态：0 初始状态  -1 失败  1 成功(http层成功且返回内容能解析为JSONObject)
        private int innerJsonRequestState = 0;
        /**
         * State -1 marks that a result was posted, so the delayed FINISH does not report a second
         * failure; msg.obj carries this object for the identity check in jsonOnFailure.
         */
        @Override
        public void onFailure(int statusCode, Header[] headers, String responseBody, Throwable throwable)
        {
            errMsg = responseBody;
            if (throwable != null) {
                errMsg = errMsg + ": Throwable e =" + throwable.toString();
            }
            this.jheaders = headers;
            this.innerJsonRequestState = -1;
            Message msg = jsonRequestHandler.obtainMessage();
            msg.what = FAILURE;
            msg.obj = this;
            msg.getData().putString("url", getUrl());
            msg.getData().putString("errMsg", errMsg);
            jsonRequestHandler.sendMessage(msg);

        }

        /**
         * Same as the String overload, but the text is the array's JSON form, and errMsg keeps its
         * earlier value when jsonArray is null.
         */
        @Override
        public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONArray jsonArray)
        {
            if (jsonArray != null) {
                errMsg = jsonArray.toString();
            }
            innerJsonRequestState = -1;
            if (throwable != null) {
                errMsg = errMsg + ": Throwable e =" + throwable.toString();
            }
            this.jheaders = headers;
            Message msg = jsonRequestHandler.obtainMessage();
            msg.what = FAILURE;
            msg.obj = this;
            msg.getData().putString("url", getUrl());
            msg.getData().putString("errMsg", errMsg);
            jsonRequestHandler.sendMessage(msg);

        }
        /**
         * Same steps as the JSONArray overload, using the object's JSON text.
         */
        @Override
        public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject jsonObject)
        {
            if (jsonObject != null) {
                errMsg = jsonObject.toString();
            }
            innerJsonRequestState = -1;
            if (throwable != null) {
                errMsg = errMsg + ": Throwable e =" + throwable.toString();
            }
            this.jheaders = headers;
            Message msg = jsonRequestHandler.obtainMessage();
            msg.what = FAILURE;
            msg.obj = this;
            msg.getData().putString("url", getUrl());
            msg.getData().putString("errMsg", errMsg);
            jsonRequestHandler.sendMessage(msg);

        }
        @Override
        public void onSuccess(int statusCode, Header[] headers, String responseBody)
        {
            super.onSuccess(statusCode, headers, responseBody);
            try
            {
                // A body that parses as a JSONObject or a JSONArray posts SUCCESS. Any other body leaves the
                // url mapped with state 0.
                this.jresponse = new JSONObject(responseBody);
                // Clearing the other field keeps exactly one of jresponse and jArrayresponse
                // non-null when onSucess is called.
                this.jArrayresponse = null;
                this.jheaders = headers;
                // State 1 tells jsonOnFinish that a result was already posted.
                innerJsonRequestState = 1;
                Message msg = jsonRequestHandler.obtainMessage();
                msg.what = SUCCESS;
                msg.obj = this;
                msg.getData().putString("url", getUrl());
                jsonRequestHandler.sendMessage(msg);
            } catch (JSONException e)
            {
                // an array body (config, top game list) is handed on as the array
                try {
                    // For example, a body of [1,2] fails the JSONObject parse and is delivered as
                    // a two-element JSONArray with jresponse null; plain text fails both parses.
                    this.jArrayresponse = new JSONArray(responseBody);
                    this.jresponse = null;
                    this.jheaders = headers;
                    innerJsonRequestState = 1;
                    Message msg = jsonRequestHandler.obtainMessage();
                    msg.what = SUCCESS;
                    msg.obj = this;
                    msg.getData().putString("url", getUrl());
                    jsonRequestHandler.sendMessage(msg);
                } catch (JSONException notArray) {
                    // 非JSON内容：状态保持为0，由延迟的结束消息按失败处理
                }
            }

        }
        @Override
        public void onFinish()
        {
            // The FINISH message holds this object, so jsonOnFinish acts only if the url is still
            // mapped to it; after a SUCCESS or FAILURE has been handled, the entry is gone and
            // this message does nothing.
            Message msg = jsonRequestHandler.obtainMessage();
            msg.what = FINISH;
            msg.obj = this;
            msg.getData().putString("url", getUrl());
            // 延迟90000毫秒处理结束消息，若届时该请求仍未得到结果（状态为0），按失败回调处理。
            jsonRequestHandler.sendMessageDelayed(msg, 90000);
        }
        @Override
        public void onStart()
        {

            // No object is attached, so jsonOnStart forwards the start to whatever callback is
            // mapped to the url when the message is handled.
            Message msg = jsonRequestHandler.obtainMessage();
            msg.what = START;
            msg.getData().putString("url", getUrl());
            jsonRequestHandler.sendMessage(msg);

        }

    }

    /*
     * 单例模式，必须在主线程中初始化
     */
    private JsonRequest()
    {
        // A first call from another thread throws here and leaves clientJson null, so a later call
        // on the main thread can still create the instance.
        if (Looper.myLooper() != Looper.getMainLooper())
        {
            throw new RuntimeException("Cannot instantiate outside UI thread.");
        }
    }
    /*
     * 单例模式，获取单个JsonRequest
     */
    public static JsonRequest getInstance()
    {
        // Not synchronized; the check and the assignment are not atomic.
        if (clientJson == null)
        {
            clientJson = new JsonRequest();
        }
        return clientJson;
    }
    /*
     * cancel指定的jsonrequest消息
     */
    public void cancelRequest(String url)
    {
        // The entry is removed before cancelling. Later results of the cancelled request are dropped,
        // even when a new request for the same url has been mapped by then.
        InnerJsonRequestCallback back = jsonRequestMap.get(url);
        if (back != null)
        {
            deleteRequestMap(url);
            // Passing false does not interrupt a running request. Because the entry is removed
            // first, the delayed FINISH also finds nothing, so the cancelled callback never gets
            // onFinish.
            back.getReHandler().cancel(false);
        }
    }
    /*
     * 删除指定的jsonRequest
     */
    private void deleteRequestMap(String url)
    {
            jsonRequestMap.remove(url);
    }
    /*
     * 增加指定的jsonRequest
     */
    private void addRequestMap(String url, InnerJsonRequestCallback callback)
    {
        // Replaces any existing entry without cancelling the replaced request; that request's
        // later results are dropped.
        if (jsonRequestMap.containsKey(url))
        {
            jsonRequestMap.remove(url);
        }
        jsonRequestMap.put(url, callback);

    }
    /*
     * 检测该url请求是否存在。
     */
    public boolean queryRequest(String url)
    {
        // True only for a non-empty url with a live entry, which is the same test getRequest and
        // postRequest use to refuse a duplicate.
        boolean state = false;
        if (url == null || url.equals(""))
        {
            LogUtil.d(TAG, LogUtil.getLineInfo() + "queryRequest " + "url" + "=null " + "or " + "url" + "='' " + "or " + "callback" + "=null !!!! " + "url" + "=" + url);
            return state;
        }

        if (!jsonRequestMap.containsKey(url))
        {

        } else
        {
            LogUtil.d(TAG, LogUtil.getLineInfo() + "queryRequest " + "url" + " is exist!!! please wait callback!!! " + "url" + "=" + url);
            state = true;
            return state;
        }

        return state;
    }
    /*
     * get请求
     */
    public boolean getRequest(String url, JsonRequestCallback callback, AsyncHttpClient client)
    {
        boolean state = false;
        if (url == null || url.equals("") || callback == null)
        {
            LogUtil.d(TAG, LogUtil.getLineInfo() + "url" + "=null " + "or " + "url" + "='' " + "or " + "callback" + "=null !!!! " + "url" + "=" + url);
            return state;
        }

        // A mapped url is refused, so a second get returns false until the first entry is removed
        // by its result, a cancel, or the delayed FINISH.
        if (!jsonRequestMap.containsKey(url))
        {

        } else
        {
            LogUtil.d(TAG, LogUtil.getLineInfo() + "url" + " is exist!!! please wait callback!!! " + "url" + "=" + url);
            return state;
        }
        RequestParams params = null;
        HashMap<String, String> data = callback.getParams();
        // Parameters come from the callback; a null or empty map sends the request with no
        // RequestParams.
        if (data != null && data.size() > 0)
        {
            params = new RequestParams(data);
            LogUtil.d(TAG, LogUtil.getLineInfo() + "getRequest " + " params=" + params.toString());
        }
        InnerJsonRequestCallback back = new InnerJsonRequestCallback(callback, url);
        RequestHandle reHandler = HttpUtil.get(url, params, back,client);
        // With a null handle, false is returned and the url is not mapped, so any later message
        // for this object finds no matching entry and is dropped.
        if (reHandler != null)
        {
            back.setReHandler(reHandler);
            addRequestMap(url, back);
            LogUtil.d(TAG, LogUtil.getLineInfo() + "getRequest " + "add sucess!!!");
            state = true;
        }
        return state;
    }
    /*
     * post请求.
     */
    public boolean postRequest(String url, JsonRequestCallback callback, AsyncHttpClient client)
    {

        boolean state = false;
        if (url == null || url.equals("") || callback == null)
        {
            LogUtil.d(TAG, LogUtil.getLineInfo() + "url" + "=null " + "or " + "url" + "='' " + "or " + "callback" + "=null !!!! " + "url" + "=" + url);
            return state;
        }

        // Same duplicate rule and parameter building as getRequest, but sent through
        // HttpUtil.post.
        if (!jsonRequestMap.containsKey(url))
        {

        } else
        {
            LogUtil.d(TAG, LogUtil.getLineInfo() + "url" + " is exist!!! please wait callback!!! " + "url" + "=" + url);
            return state;
        }
        RequestParams params = null;
        HashMap<String, String> data = callback.getParams();
        if (data != null && data.size() > 0)
        {
            params = new RequestParams(data);
        }
        InnerJsonRequestCallback back = new InnerJsonRequestCallback(callback, url);
        RequestHandle reHandler = HttpUtil.post(url, params, back,client);
        if (reHandler != null)
        {
            back.setReHandler(reHandler);
            addRequestMap(url, back);
            state = true;
        } else
        {
            LogUtil.d(TAG, "RequestHandle is faulie!!! " + "url" + "=" + url);

        }
        return state;
    }
    /*
     * 发送带clientId的post请求
     */
    public boolean postClientIdRequest(Context context, String url, String jsonString, JsonRequestCallback callback)
    {
        boolean state = false;
        if (url == null || url.equals("") || callback == null)
        {
            LogUtil.d(TAG, LogUtil.getLineInfo() + "url" + "=null " + "or " + "url" + "='' " + "or " + "callback" + "=null !!!! " + "url" + "=" + url);
            return state;
        }
        // There is no duplicate check here, so an existing entry for the url is replaced through
        // addRequestMap; the body is jsonString, and callback.getParams() is not read.
        InnerJsonRequestCallback back = new InnerJsonRequestCallback(callback, url);
        RequestHandle reHandler = HttpUtil.postClientId(context, url, jsonString,back);
        if (reHandler != null)
        {
            back.setReHandler(reHandler);
            addRequestMap(url, back);
            state = true;
        } else
        {
            LogUtil.d(TAG, "RequestHandle is faulie!!! " + "url" + "=" + url);

        }
        return state;
    }
    /*
     * 发送搜索请求，先取消同一url的未完成请求
     */
    public boolean getRequestForSearch(Context context, String url, JsonRequestCallback callback,AsyncHttpClient client)
    {
        boolean state = false;
        // This runs before validation, so a null or empty url only cancels whatever is mapped
        // under that key before false is returned.
        cancelRequest(url);
        if (url == null || url.equals("") || callback == null)
        {
            LogUtil.d(TAG, LogUtil.getLineInfo() + "url" + "=null " + "or " + "url" + "='' " + "or " + "callback" + "=null !!!! " + "url" + "=" + url);
            return state;
        }
        RequestParams params = null;
        HashMap<String, String> data = callback.getParams();
        if (data != null && data.size() > 0)
        {
            params = new RequestParams(data);
        }
        InnerJsonRequestCallback back = new InnerJsonRequestCallback(callback, url);
        RequestHandle reHandler = HttpUtil.getForSearch(context, url, params, back);
        if (reHandler != null)
        {
            back.setReHandler(reHandler);
            addRequestMap(url, back);
            LogUtil.d(TAG, LogUtil.getLineInfo() + "getRequest " + "add sucess!!!");
            state = true;
        }
        return state;
    }

    /*
     * 发送搜索联想请求
     */
    public boolean getRequestForSearchSuggest(Context context, String url, JsonRequestCallback callback)
    {
        boolean state = false;
        if (url == null || url.equals("") || callback == null)
        {
            LogUtil.d(TAG, LogUtil.getLineInfo() + "url" + "=null " + "or " + "url" + "='' " + "or " + "callback" + "=null !!!! " + "url" + "=" + url);
            return state;
        }
        RequestParams params = null;
        HashMap<String, String> data = callback.getParams();
        if (data != null && data.size() > 0)
        {
            params = new RequestParams(data);
        }
        // Nothing is cancelled first and a mapped url is not refused, so a newer suggestion
        // request takes over the url's entry from the older one.
        InnerJsonRequestCallback back = new InnerJsonRequestCallback(callback, url);
        RequestHandle reHandler = HttpUtil.getForSearch(context, url, params, back);
        if (reHandler != null)
        {
            back.setReHandler(reHandler);
            addRequestMap(url, back);
            LogUtil.d(TAG, LogUtil.getLineInfo() + "getRequest " + "add sucess!!!");
            state = true;
        }
        return state;
    }

    /**
     * The result goes to the callback mapped to the url when the message is handled, if that is the
     * sending request. With no entry (cancelled or already finished) or a newer one it is dropped.
     */
    private void jsonOnSuccess(Message msg)
    {
        String url = msg.getData().getString("url");
        InnerJsonRequestCallback back = null;
        if (url != null)
        {
            back = jsonRequestMap.get(url);
        }
        // The identity check keeps a replaced or cancelled request's result from reaching the
        // callback of a newer request for the same url.
        if (back != null && back == msg.obj)
        {
            JsonRequestCallback cback = back.getJcallBack();
            if (cback != null)
            {
                cback.onSucess(back.jresponse, back.jArrayresponse, back.jheaders);
                // Removal happens between onSucess and onFinish. A get or post for the same url
                // started from onSucess is refused, and an entry added there by a replacing method
                // is removed here. One started from onFinish is accepted.
                deleteRequestMap(back.getUrl());
                cback.onFinish();
            } else
            {
                deleteRequestMap(back.getUrl());
            }
        }
    }
    /**
     * Mirrors jsonOnSuccess and passes the errMsg text carried in the message.
     */
    private void jsonOnFailure(Message msg)
    {
        String url = msg.getData().getString("url");
        String errMsg = msg.getData().getString("errMsg");
        InnerJsonRequestCallback back = null;
        if (url != null)
        {
            back = jsonRequestMap.get(url);
        }
        if (back != null && back == msg.obj)
        {
            JsonRequestCallback cback = back.getJcallBack();
            if (cback != null)
            {
                cback.onFailue(errMsg, back.jheaders);
                deleteRequestMap(back.getUrl());
                cback.onFinish();

            } else
            {
                deleteRequestMap(back.getUrl());
            }
        }
    }
    private void jsonOnStart(Message msg)
    {
        String url = msg.getData().getString("url");
        InnerJsonRequestCallback back = null;
        if (url != null)
        {
            back = jsonRequestMap.get(url);
        }
        // Unlike the other handlers, it makes no msg.obj comparison, because START messages carry
        // no object.
        if (back != null)
        {
            JsonRequestCallback cback = back.getJcallBack();
            if (cback != null)
            {
                cback.onStart(back.getUrl());
            }
        }
    }
    private void jsonOnFinish(Message msg)
    {
        String url = msg.getData().getString("url");
        InnerJsonRequestCallback back = null;
        if (url != null)
        {
            back = jsonRequestMap.get(url);
            // An entry for a different object means this request was replaced, so its timeout is
            // ignored.
            if (back != null && back != msg.obj)
            {
                return;
            }
            if (back != null)
            {
                JsonRequestCallback cback = back.getJcallBack();
                if (cback != null)
                {
                    // 状态仍为0说明该请求未得到结果，按失败回调
                    deleteRequestMap(url);
                    if (back.innerJsonRequestState == 0)
                    {
                        // Example: a reply with the body OK parses as neither JSON type, so no
                        // SUCCESS is posted; 90000 ms after the library's finish, the callback
                        // gets onFailue with an empty message and then onFinish.
                        cback.onFailue("", back.jheaders);
                    }
                    // With state 1 or -1 here, the earlier SUCCESS or FAILURE message found no
                    // matching entry when it was handled, so only onFinish is delivered.
                    cback.onFinish();

                }
            } else
            {
                // No entry means the request was already completed or cancelled, so this removal
                // changes nothing.
                deleteRequestMap(url);
            }
        }
    }
}
