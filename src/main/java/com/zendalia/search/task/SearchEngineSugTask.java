/*
 * Requests search suggestions from a URL template that is stored in shared preferences for each
 * engine. The preference key is "suggest_url" plus the searchId, and a built-in template is used
 * when the key is absent. Each getUrl call URL-encodes the keyword into the template's %s slot.
 * persistResult is cleared at construction.
 */
package com.zendalia.search.task;

import android.content.Context;

import com.zendalia.search.net.HttpMethod;
import com.zendalia.search.net.AbstractNetTask;
import com.zendalia.search.net.ReportPolicy;
import com.zendalia.search.ad.InfoManager;

import java.net.URLEncoder;

import org.apache.http.HttpEntity;
import org.apache.http.client.methods.HttpUriRequest;

public class SearchEngineSugTask extends AbstractNetTask {
    private Context context;
    private String searchId;
    private String keyword;

    public SearchEngineSugTask(Context context, String keyword,
            String searchId) {
        super(context, HttpMethod.Get);
        this.context = context;
        this.keyword = keyword;
        this.searchId = searchId;
        super.persistResult = false;
    }

    @Override
    protected ReportPolicy getReportType() {
        return ReportPolicy.updateold;
    }

    @Override
    protected void prepareRequest(HttpUriRequest request) {

    }

    @Override
    public String getTaskName() {
        return "HjRequestSearchEngineSugTask";
    }

    @Override
    protected String getUrl() {
        // A stored template needs exactly one %s for the keyword. With no placeholder the keyword
        // is silently dropped, and a conversion such as %d makes String.format throw. For searchId
        // "2" the key read is suggest_url2.
        return String.format(
                context.getSharedPreferences(InfoManager.prefFileName, Context.MODE_PRIVATE)
                        .getString(
                                "suggest_url" + searchId,
                                "http://m.baidu.com/su?from=BAIDU_FROM_ID&ie=utf-8&wd=%s"),
                URLEncoder.encode(keyword));
    }

    @Override
    protected HttpEntity getEntity() {
        return null;
    }
}
