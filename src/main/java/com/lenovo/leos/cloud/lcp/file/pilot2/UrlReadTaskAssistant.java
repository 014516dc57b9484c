/*
 * Shapes the ranged HTTP reads of a URL, one segment per request. Each segment gets an intercepter
 * that sets its byte range before sending, and the URI roller always points at the same URL. The
 * range uses the standard Range header, except for URLs containing one specific host string, which
 * get a bare range in a custom header.
 */
package com.lenovo.leos.cloud.lcp.file.pilot2;

import android.text.TextUtils;

import com.lenovo.leos.cloud.lcp.common.httpclient.HttpRequestMachine;
import com.lenovo.leos.cloud.lcp.common.httpclient.URIRoller;
import com.lenovo.leos.cloud.lcp.file.pilot2.mthread.TaskAssistant;

import java.io.IOException;

import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpRequestBase;

public class UrlReadTaskAssistant implements TaskAssistant {

    private String url;

    public UrlReadTaskAssistant(String url) {
        this.url = url;
    }

    @Override
    public HttpRequestMachine.RequestIntercepter requestIntercepter(long offset, long segmentLength) {
        // this host expects its own range header instead of the standard one
        if (!TextUtils.isEmpty(url) && url.contains("cos-storage.example")) {
            // Range ends are inclusive: offset 1000 with segment length 500 gives 1000-1499.
            return new UrlRequestIntercepter(offset, offset + segmentLength - 1,
                    false);
        }
        return new UrlRequestIntercepter(offset, offset + segmentLength - 1, true);
    }

    @Override
    public URIRoller requestURIRoller() {
        return new URIRoller.DefaultURIRoller(url);
    }

    @Override
    public void verifyResponse(Object response) throws IOException {
    }

    public static class UrlRequestIntercepter implements HttpRequestMachine.RequestIntercepter {

        private long rangeStart;

        private long rangeEnd;

        private boolean useStandardRange;

        public UrlRequestIntercepter(long rangeStart, long rangeEnd, boolean useStandardRange) {
            this.rangeStart = rangeStart;
            this.rangeEnd = rangeEnd;
            this.useStandardRange = useStandardRange;
        }

        @Override
        public boolean beforeRequest(HttpRequestBase httpBase, Exception retryReasonException) {
            // With the standard header this becomes "bytes=1000-1499"; the custom header carries
            // "1000-1499" without the unit prefix.
            String range = rangeStart + "-" + rangeEnd;
            if (useStandardRange) {
                httpBase.setHeader("Range", "bytes=" + range);
            } else {
                httpBase.setHeader("X-Lenovows-Range", range);
            }
            return false;
        }

        @Override
        public void afterRequest(HttpRequestBase httpBase, HttpResponse response) {
        }
    }
}
