/*
 * Builds and sends the ad request for a search keyword. The constructor URL-encodes the keyword as
 * UTF-8, maps the search origin to a numeric source code, and stores refresh and position. getUrl
 * assembles the query, adds commercial-matching flags from BusinessWordManager's static counters
 * when the request is not a refresh, and then signs and encodes it through PayloadCodec. The
 * Activity serves as the Context both for the base class and for the codec.
 */
package com.zendalia.search.task;

import android.app.Activity;

import com.zendalia.search.net.HttpMethod;
import com.zendalia.search.net.AbstractNetTask;
import com.zendalia.search.net.ReportPolicy;
import com.zendalia.search.ad.BusinessWordManager;
import com.zendalia.search.bean.HjSearchFrom;
import com.zendalia.search.utils.PayloadCodec;
import com.zendalia.common.Logger2;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

import org.apache.http.HttpEntity;
import org.apache.http.client.methods.HttpUriRequest;

public class RequestAdTask extends AbstractNetTask {

	private Activity activity;
	private String source;
	private String encodedKeyword;
	private boolean refresh;
	private int position;

	public RequestAdTask(Activity activity, String keyword, boolean refresh,
			HjSearchFrom from, String extraInfo, int position) {
		super(activity, HttpMethod.Get);
		this.activity = activity;
		try {
			// UTF-8 is always supported, so the catch is not expected to run. If it did,
			// encodedKeyword would stay null and the query would carry the text "null".
			encodedKeyword = URLEncoder.encode(keyword, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		this.refresh = refresh;
		this.position = position;
		super.extraParam = extraInfo;
		super.notifyOnFailure = true;
		// Sets the from parameter: hotkeywords gives 1, sug gives 2 and history gives 3, while
		// hj_default and any other value give 0. A null from throws NullPointerException at this
		// switch.
		switch (from) {
        case hj_sug:
            source = "2";
            break;
		case hj_hotkeywords:
			source = "1";
			break;

		case hj_history:
			source = "3";
			break;
		case hj_default:
			source = "0";
		default:
			source = "0";
			break;
		}
		Logger2.info("AbstractNetTask", this.refresh +" Create");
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
		return "HjRequestAdTask";
	}

	@Override
	protected String getUrl() {
		String url = String.format("http://search-api.example/search/getads?q=%s&from=%s&pos=%d",
                encodedKeyword, source, position);
		// A refresh request carries only refresh=1 and skips every commercial-matching parameter.
		if (refresh) {
			url += "&refresh=1";
		}else{
		    // Only requests from sug get the commercial flag, which is 1 whenever
		    // BusinessWordManager.resultCount is non-zero.
		    if(source.equals("2")){//来自sug的请求增加行业词测试需要
		        if( BusinessWordManager.resultCount != 0){
	                url += "&commercial=1";
	            }else{
	                url += "&commercial=0";
	            }
		    }
            //根据单字模式调整后台优先级
		    if( BusinessWordManager.resultCount != 0){
                // resultCount takes precedence over localCount. With resultCount 3 the query gets
                // match_commercial_sug=1&match_net_sug=0&match_word_cnt=3. With resultCount 0 and
                // localCount 2 it gets 0, 1 and 2. With both counts at 0, all three values are 0.
                url += "&match_commercial_sug=1";
                url += "&match_net_sug=0";
                url += "&match_word_cnt="+ BusinessWordManager.resultCount;
            } else if(BusinessWordManager.localCount != 0){
                url += "&match_commercial_sug=0";
                url += "&match_net_sug=1";
                url += "&match_word_cnt="+ BusinessWordManager.localCount;
            }else{
                url += "&match_commercial_sug=0";
                url += "&match_net_sug=0";
                url += "&match_word_cnt="+ 0;
            }
		}
		// Signing runs before encoding, so withSignature receives the plain assembled URL.
		url = PayloadCodec.getInstance(activity)
				.withSignature(url, activity);
		url = PayloadCodec.getInstance(activity).encode(url);
		Logger2.info("AbstractNetTask", url);
		return url;
	}

	@Override
	protected HttpEntity getEntity() {
		return null;
	}

}
