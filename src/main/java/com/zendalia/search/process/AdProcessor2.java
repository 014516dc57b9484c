/*
 * Builds an ad-request URL from a keyword, its source, a search id and a position, and sends it
 * through a ReportTask when executed. The URL's match flags come from the static counters in
 * BusinessWordManager, and a successful response resets both counters to zero, so each request
 * reports the counts set since the last successful one.
 */
package com.zendalia.search.process;

import android.content.Context;

import com.zendalia.search.ad.BusinessWordManager;
import com.zendalia.search.bean.HjSearchFrom;
import com.zendalia.search.net.NetTask;
import com.zendalia.search.task.ReportTask;
import com.zendalia.search.utils.PayloadCodec;

import java.net.URLEncoder;

import org.apache.http.HttpResponse;

public class AdProcessor2 extends NetProcessor {


    private Context context;

    private String adUrl;
    private String searchId;



    public AdProcessor2(Context ctx, String keywords, HjSearchFrom from, String searchId, int offset) {

        context = ctx;

        // If encoding fails, the keyword is sent as an empty string.
        String enKw = "";
        try {
            enKw = URLEncoder.encode(keywords, "UTF-8");
        } catch (Exception e) {
            e.printStackTrace();
        }

        this.searchId = searchId;

        // Source code: history gives 3, sug gives 2, hot keywords gives 1; any other source keeps
        // 0.
        String fm = "0";
        switch (from) {
            case hj_history:
                fm = "3";
                break;
            case hj_sug:
                fm = "2";
                break;
            case hj_hotkeywords:
                fm = "1";
                break;

        }
        adUrl = String.format("http://api.example/search/getads?q=%s&from=%s&pos=%d", enKw, fm, offset);
        adUrl += "&report=1";

        // The commercial parameter is added only for sug requests: 1 when resultCount is non-zero,
        // else 0.
        if (fm.equals("2")) {
            if (BusinessWordManager.resultCount != 0) {
                adUrl += "&commercial=1";
            } else {
                adUrl += "&commercial=0";
            }
        }
        // resultCount takes priority over localCount; for example, resultCount 0 and localCount 5
        // give match_commercial_sug=0, match_net_sug=1 and match_word_cnt=5.
        if (BusinessWordManager.resultCount != 0) {
            adUrl += "&match_commercial_sug=1";
            adUrl += "&match_net_sug=0";
            adUrl += "&match_word_cnt=" + BusinessWordManager.resultCount;
        } else {
            if (BusinessWordManager.localCount != 0) {
                adUrl += "&match_commercial_sug=0";
                adUrl += "&match_net_sug=1";
                adUrl += "&match_word_cnt=" + BusinessWordManager.localCount;
            } else {
                adUrl += "&match_commercial_sug=0";
                adUrl += "&match_net_sug=0";
                adUrl += "&match_word_cnt=0";
            }
        }
        // The whole URL, including every query parameter, is encoded by PayloadCodec before being
        // stored.
        adUrl = PayloadCodec.getInstance(context).encode(adUrl);

    }

    @Override
    protected NetTask createRequest() {

        return new ReportTask(context, adUrl, searchId);
    }

    @Override
    public void onCancel() {

    }

    @Override
    public void handleFailure(HttpResponse response) {

    }

    @Override
    public void handleResponse(HttpResponse response) {
        BusinessWordManager.localCount = 0;
        BusinessWordManager.resultCount = 0;
    }
}
