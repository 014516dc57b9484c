/*
 * Requests business words matching a keyword through a BusinessWordTask and passes them to an
 * IHjMatchWordsListener as HjSearchKeywordItem entries. The constructor sets no TaskDispatcher, so
 * unless setCallback is called, execute starts a new thread. Unlike SugProcessor, it reports
 * cancellation and malformed JSON as onEmpty rather than onFailure.
 */
package com.zendalia.search.process;

import android.content.Context;

import com.zendalia.log.Logger2;
import com.zendalia.search.bean.HjSearchKeywordItem;
import com.zendalia.search.listener.IHjMatchWordsListener;
import com.zendalia.search.net.NetTask;
import com.zendalia.search.task.BusinessWordTask;
import com.zendalia.search.utils.HashUtils;

import java.util.ArrayList;

import org.apache.http.HttpResponse;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class WordListProcessor extends NetProcessor {

    private Context context;
    private String keyword;
    private IHjMatchWordsListener listener;

    public WordListProcessor(Context context, String keyword, IHjMatchWordsListener listener) {

        this.context = context;
        this.keyword = keyword;
        this.listener = listener;
    }

    @Override
    protected NetTask createRequest() {
        return new BusinessWordTask(context, keyword);
    }

    @Override
    public void onCancel() {
        // Cancellation is reported as an empty result, not as a failure.
        listener.onEmpty();
    }

    @Override
    public void handleFailure(HttpResponse response) {
        listener.onFailure(response.getStatusLine().getStatusCode());
    }


    @Override
    public void handleResponse(HttpResponse response) {


        try {
            String jsonString = HashUtils.readEntity(response.getEntity());

            // The body must be a JSON object with an array named list, and each element needs
            // string fields se_id and word. Otherwise a JSONException stops parsing and the
            // listener gets onEmpty, discarding any items already read.
            JSONObject jsonObject = new JSONObject(jsonString);
            JSONArray keywordsArray = jsonObject.getJSONArray("list");

            ArrayList<HjSearchKeywordItem> list = new ArrayList<HjSearchKeywordItem>();

            for (int i = 0; i < keywordsArray.length(); i++) {
                JSONObject json = keywordsArray.optJSONObject(i);
                HjSearchKeywordItem keywordItem = new HjSearchKeywordItem();
                keywordItem.setSe_id(json.getString("se_id"));
                keywordItem.setWord(json.getString("word"));

                list.add(keywordItem);
            }

            Logger2.debug("AbstractNetProcessor", list.toString());
            // An empty list array gives onEmpty.
            if (list == null || list.size() == 0) {
                listener.onEmpty();
            } else {
                listener.onSuccess(list);
            }
        } catch (JSONException e) {
            e.printStackTrace();
            listener.onEmpty();
        }
    }

}
