/*
 * Fetches search-engine keyword suggestions for one keyword through a SearchEngineSugTask and
 * reports them to an IHjMatchWordsListener. The search id selects how the response body is parsed,
 * and each matched word becomes an HjSearchKeywordItem tagged with that id. The given
 * TaskDispatcher is set as the callback, so when it is non-null, execute hands the task to it
 * instead of starting a new thread. A non-empty result also stores its size in
 * BusinessWordManager.localCount, which AdProcessor2 reads when building its URL.
 */
package com.zendalia.search.process;

import android.content.Context;

import com.zendalia.log.Logger2;
import com.zendalia.search.ad.BusinessWordManager;
import com.zendalia.search.bean.HjSearchKeywordItem;
import com.zendalia.search.listener.IHjMatchWordsListener;
import com.zendalia.search.net.TaskDispatcher;
import com.zendalia.search.net.NetTask;
import com.zendalia.search.task.SearchEngineSugTask;
import com.zendalia.search.utils.HashUtils;

import java.util.ArrayList;

import org.apache.http.HttpResponse;
import org.json.JSONArray;
import org.json.JSONObject;

public class SugProcessor extends NetProcessor {

    private Context context;

    private String keyword;

    private IHjMatchWordsListener listener;
    private String searchId;

    public SugProcessor(Context context, IHjMatchWordsListener callback, String keyword, String searchId, TaskDispatcher readCallback) {
        this.listener = callback;

        this.context = context;

        this.keyword = keyword;

        this.searchId = searchId;

        setCallback(readCallback);

    }

    @Override
    protected NetTask createRequest() {
        return new SearchEngineSugTask(context, keyword, searchId);
    }

    @Override
    public void onCancel() {

        // Cancellation is reported as a failure with status 0, the same code used for parse
        // errors.
        listener.onFailure(0);

    }

    @Override
    public void handleFailure(HttpResponse response) {

        listener.onFailure(response.getStatusLine().getStatusCode());
    }

    @Override
    public void handleResponse(HttpResponse response) {
        String jsonString = HashUtils.readEntity(response.getEntity());

        Logger2.info("HjSearchEngineSugProcessor", "mSearchID: " + searchId);

        Logger2.info("HjSearchEngineSugProcessor", jsonString);

        ArrayList<HjSearchKeywordItem> list = new ArrayList<HjSearchKeywordItem>();
        try {

            // Ids 1 and -1, like 3 below, accept a JSON object surrounded by other text: the text
            // from the first '{' to the last '}' is parsed, and the strings in array s are taken.
            // If there is no brace, substring throws and the listener gets onFailure(0); a null
            // search id also ends there.
            if (searchId.equals("1") || searchId.equals("-1")) {

                int start = jsonString.indexOf("{");
                int end = jsonString.lastIndexOf("}");
                String json = jsonString.substring(start, end + 1);
                JSONObject jsonObject = new JSONObject(json);
                JSONArray keywordsArray = jsonObject.getJSONArray("s");
                for (int i = 0; i < keywordsArray.length(); i++) {
                    String wordString = keywordsArray.getString(i);
                    list.add(new HjSearchKeywordItem(wordString, searchId));

                }
                Logger2.debug("HjSearchEngineSugProcessor", list.toString());
            } else if (searchId.equals("2")) {
                JSONObject jsonObject = new JSONObject(jsonString);
                JSONArray keywordsArray = jsonObject.getJSONArray("r");
                for (int i = 0; i < keywordsArray.length(); i++) {
                    String wordString = keywordsArray.getString(i);
                    JSONObject jsono = new JSONObject(wordString);
                    wordString = jsono.getString("w");
                    list.add(new HjSearchKeywordItem(wordString, searchId));
                }
                Logger2.debug("HjSearchEngineSugProcessor", list.toString());
            } else if (searchId.equals("3")) {
                int start = jsonString.indexOf("{");
                int end = jsonString.lastIndexOf("}");
                String json = jsonString.substring(start, end + 1);
                JSONObject jsonObject = new JSONObject(json);
                JSONArray keywordsArray = jsonObject.getJSONArray("s");
                for (int i = 0; i < keywordsArray.length(); i++) {
                    String wordString = keywordsArray.getString(i);
                    list.add(new HjSearchKeywordItem(wordString, searchId));
                }
            }
            // Any other search id parses nothing, so the listener gets onEmpty.
            if (list.size() != 0) {

                // Only a non-empty result updates localCount; an empty one leaves the previous
                // count in place.
                BusinessWordManager.localCount = list.size();

                listener.onSuccess(list);

            } else {

                listener.onEmpty();
            }

        } catch (Exception e) {

            e.printStackTrace();
            listener.onFailure(0);
        }


    }

}
