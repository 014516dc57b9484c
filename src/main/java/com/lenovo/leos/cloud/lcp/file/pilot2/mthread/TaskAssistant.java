/*
 * Supplies what a transfer task needs for each request: an interceptor for a start offset and
 * length, a URI roller, and a check on the response that throws IOException.
 */
package com.lenovo.leos.cloud.lcp.file.pilot2.mthread;

import com.lenovo.leos.cloud.lcp.common.httpclient.HttpRequestMachine;
import com.lenovo.leos.cloud.lcp.common.httpclient.URIRoller;

import java.io.IOException;

public interface TaskAssistant {
    HttpRequestMachine.RequestIntercepter requestIntercepter(long start, long length);
    URIRoller requestURIRoller();
    void verifyResponse(Object resp) throws IOException;
}
