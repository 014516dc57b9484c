/*
 * Reports an ad click by building a click URL from the ad's info and the touch position, then
 * sending it through an AdClickReportTask; the response, failures and cancellation are ignored.
 */
package com.zendalia.search.process;

import android.content.Context;

import com.zendalia.log.Logger2;
import com.zendalia.search.bean.HjAdInfo;
import com.zendalia.search.net.NetTask;
import com.zendalia.search.task.AdClickReportTask;

import org.apache.http.HttpResponse;

public class ClickProcessor extends NetProcessor {

    private String clickUrl;

    private Context context;

    public ClickProcessor(Context context, HjAdInfo adInfo, String touchPos) {
        super();
        // is_app is the inverse of the banner flag: is_banner 1 gives is_app=0, and any other
        // value gives is_app=1.
        clickUrl = adInfo.getUp_clk_url() + "?is_app=" + (adInfo.getIs_banner() == 1 ? 0 : 1) + "&pos=" + touchPos;
        this.context = context;
        Logger2.info("AbstractNetProcessor", "Click: " + clickUrl);
    }

    @Override
    protected NetTask createRequest() {
        return new AdClickReportTask(context, clickUrl);

    }

    @Override
    public void onCancel() {

    }

    @Override
    public void handleResponse(HttpResponse response) {

    }

    @Override
    public void handleFailure(HttpResponse response) {

    }

}
