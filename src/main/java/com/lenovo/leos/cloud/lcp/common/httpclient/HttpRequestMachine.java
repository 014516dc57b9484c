/*
 * Sends GET, POST and PUT requests through the client from HttpClientFactory, making up to
 * retryTimes attempts and letting a URIRoller pick the target address before each attempt. The
 * public helpers build the request entity, call doRetryRequest, and then read the body as bytes or
 * as text, un-gzipping it when needed and decoding text with the charset from the response's
 * Content-Type header. Three static maps keyed by thread id hold a lock, the request in flight and
 * an on/off flag. These let another thread call turnOffRequest to abort a thread's current request
 * and refuse that thread's later requests until turnOnRequest. Responses may carry an options
 * header that edits LcpHttpOptions' ban list, beforeRequest skips any path on that list, and
 * statuses outside 2xx become typed exceptions.
 */
package com.lenovo.leos.cloud.lcp.common.httpclient;

import android.net.http.AndroidHttpClient;
import android.text.TextUtils;
import android.util.Log;

import com.lenovo.leos.cloud.lcp.common.httpclient.exception.HttpAbortException;
import com.lenovo.leos.cloud.lcp.common.httpclient.exception.HttpStatus401Exception;
import com.lenovo.leos.cloud.lcp.common.httpclient.exception.HttpStatus403Exception;
import com.lenovo.leos.cloud.lcp.common.httpclient.exception.HttpStatus404Exception;
import com.lenovo.leos.cloud.lcp.common.httpclient.exception.HttpStatus405Exception;
import com.lenovo.leos.cloud.lcp.common.httpclient.exception.HttpStatus40XException;
import com.lenovo.leos.cloud.lcp.common.httpclient.exception.HttpStatus50XException;
import com.lenovo.leos.cloud.lcp.common.httpclient.exception.HttpStatusXXXException;
import com.lenovo.leos.cloud.lcp.common.util.IOUtil;
import com.lenovo.leos.cloud.lcp.common.util.LogUtil;
import com.lenovo.leos.cloud.lcp.common.util.StringUtil;

import java.io.IOException;
import java.io.InputStream;
import java.net.URI;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

import org.apache.http.Header;
import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.StatusLine;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpPut;
import org.apache.http.client.methods.HttpRequestBase;
import org.apache.http.entity.AbstractHttpEntity;
import org.apache.http.entity.ByteArrayEntity;
import org.apache.http.entity.StringEntity;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.protocol.HTTP;

/**
 * <p>
 * Title: HttpRequestMachine.java
 * </p>
 * 
 */
public class HttpRequestMachine {

    /**
     * Each value of this header is split on ";", and parts that start with "ban" or "approve" add
     * paths to or remove them from the ban list (see checkHttpOptions).
     */
    private static final String LESYNC_OPTIONS_HEADER = "X-LeSync-Options";

    private static final String TAG = "HttpRequestMachine";

    /**
     * Counts attempts, not extra retries: doRetryRequest loops while i < retryTimes, so 4 means up
     * to four executions, and zero or less means none, which ends in an HttpAbortException.
     */
    private static final int DFT_RETRY_TIMES = 4;

    /**
     * Together with HTTP_STATUS_OK_END this gives the inclusive success range 200..299: 204 passes
     * checkAndReturnResponse, while 302 throws HttpStatusXXXException.
     */
    private static final int HTTP_STATUS_OK_START = HttpStatus.SC_OK;

    private static final int HTTP_STATUS_OK_END = HttpStatus.SC_OK + 99;

    /**
     * One lock per thread id guards that thread's on/off flag and REQUEST entry. afterRequest
     * removes the entry, so the next getOnOffLock call for that id creates a fresh lock.
     */
    private static final Map<Long, Lock> LOCK = Collections
            .synchronizedMap(new HashMap<Long, Lock>());

    /**
     * The request each thread is currently running, recorded by beforeRequest, so that
     * turnOffRequest on another thread can abort it.
     */
    private static final Map<Long, HttpRequestBase> REQUEST = Collections
            .synchronizedMap(new HashMap<Long, HttpRequestBase>());

    /**
     * A value of "off" makes checkRequestOnOff throw for that thread, while no value or "on"
     * allows requests; entries are only overwritten here, never removed, so "off" holds until
     * turnOnRequest.
     */
    private static final Map<Long, String> REQUEST_ON_OFF = Collections
            .synchronizedMap(new HashMap<Long, String>());

    /**
     * Meant to be called with another thread's id: it marks that thread off under its lock, then
     * aborts the recorded request. The flag is set first so that the next beforeRequest in the
     * target's retry loop refuses as well.
     */
    public static void turnOffRequest(long threadId) {
        // The lock is taken through lockOnOffLock because afterRequest may remove the map entry
        // between fetching a lock and locking it.
        Lock lock = lockOnOffLock(threadId);
        try {
            REQUEST_ON_OFF.put(threadId, "off");
            HttpRequestBase httpRequest = REQUEST.get(threadId);
            abortRequest(httpRequest);
        } finally {
            lock.unlock();
        }

    }

    /**
     * Re-enables requests for the thread; it is needed after turnOffRequest because the "off" flag
     * is never cleared elsewhere.
     */
    public static void turnOnRequest(long threadId) {
        Lock lock = getOnOffLock(threadId);
        try {
            lock.lock();
            REQUEST_ON_OFF.put(threadId, "on");
        } finally {
            lock.unlock();
        }
    }

    /**
     * Keeps trying until the lock it holds is still the one mapped for the id; if afterRequest
     * removed it meanwhile, it unlocks and fetches or creates the current one.
     */
    private static Lock lockOnOffLock(long threadId) {
        while (true) {
            Lock lock = getOnOffLock(threadId);
            lock.lock();
            if (LOCK.get(threadId) == lock) {
                return lock;
            }
            lock.unlock();
        }
    }

    /**
     * Synchronized on the class so that two threads asking for the same id cannot each create and
     * store a different lock.
     */
    private synchronized static Lock getOnOffLock(long threadId) {
        Lock lock = LOCK.get(threadId);
        if (lock == null) {
            lock = new ReentrantLock();
            LOCK.put(threadId, lock);
        }
        return lock;
    }

    private int retryTimes = DFT_RETRY_TIMES;
    private RequestIntercepter requestIntercepter;
    /**
     * Used when no charset can be parsed from a Content-Type and as the charset for form posts
     * when none is given.
     */
    private String defaultCharset = UTF8;

    public int getRetryTimes() {
        return retryTimes;
    }

    public void setRetryTimes(int retryTimes) {
        this.retryTimes = retryTimes;
    }

    /**
     * <p>
     * 方法说明：终止所有HttpRequest请求中止方法
     */
    public static void abortRequest(final HttpRequestBase... requests) {
        // A null or empty argument does nothing and null elements are skipped; the abort calls run
        // on a new thread, so the caller does not wait for them.
        if (requests != null && requests.length > 0) {
            Thread thread = new Thread() {

                @Override
                public void run() {
                    for (HttpRequestBase request : requests) {
                        if (request != null) {
                            request.abort();
                        }
                    }
                }
            };

            thread.start();
        }
    }

    public String postForText(URIRoller uriRoller, String postData) throws IOException {
        // With a null content type, findCharset(null) falls back to defaultCharset for encoding
        // the string and no Content-Type is set on the entity.
        final HttpResponse httpResponse = post(uriRoller, postData, null);
        return readTextFromResponse(httpResponse);
    }

    public String postForText(URIRoller uriRoller, byte[] postData) throws IOException {
        HttpResponse httpResponse = post(uriRoller, postData, null);
        return readTextFromResponse(httpResponse);
    }

    public String postForText(URIRoller uriRoller, List<BasicNameValuePair> postData)
            throws IOException {
        // Form fields are URL-encoded with defaultCharset.
        HttpResponse httpResponse = post(uriRoller, postData, defaultCharset);
        return readTextFromResponse(httpResponse);
    }

    /**
     * The entity is sent exactly as given; its content type and encoding are left untouched.
     */
    public String postForText(URIRoller uriRoller, HttpEntity postData) throws IOException {
        HttpResponse httpResponse = post(uriRoller, postData);
        return readTextFromResponse(httpResponse);
    }

    public String putForText(URIRoller uriRoller, HttpEntity putEntity) throws IOException {
        HttpResponse httpResponse = put(uriRoller, putEntity);
        return readTextFromResponse(httpResponse);
    }

    public byte[] postForBytes(URIRoller uriRoller, String postData) throws IOException {
        final HttpResponse httpResponse = post(uriRoller, postData, null);
        return readBytesFromResponse(httpResponse);
    }

    public byte[] postForBytes(URIRoller uriRoller, byte[] postData) throws IOException {
        HttpResponse httpResponse = post(uriRoller, postData, null);
        return readBytesFromResponse(httpResponse);
    }

    public byte[] postForBytes(URIRoller uriRoller, List<BasicNameValuePair> postData)
            throws IOException {
        HttpResponse httpResponse = post(uriRoller, postData, defaultCharset);
        return readBytesFromResponse(httpResponse);
    }

    public byte[] postForBytes(URIRoller uriRoller, HttpEntity postData) throws IOException {
        HttpResponse httpResponse = post(uriRoller, postData);
        return readBytesFromResponse(httpResponse);
    }

    public byte[] putForBytes(URIRoller uriRoller, HttpEntity putData) throws IOException {
        HttpResponse httpResponse = put(uriRoller, putData);
        return readBytesFromResponse(httpResponse);
    }

    public HttpResponse post(URIRoller uriRoller, final byte[] postData, String contentType)
            throws IOException {
        // The URI is left null here because the URIRoller sets it at the start of every attempt.
        HttpPost httpPost = buildHttpPost(null, postData, null, contentType);
        return doRetryRequest(httpPost, uriRoller);
    }

    public HttpResponse post(URIRoller uriRoller, final String postData, String contentType)
            throws IOException {
        HttpPost httpPost = buildHttpPost(null, postData, null, contentType);
        return doRetryRequest(httpPost, uriRoller);
    }

    public HttpResponse put(URIRoller uriRoller, HttpEntity putEntity) throws IOException {
        HttpPut httpPut = new HttpPut();
        httpPut.setEntity(putEntity);
        return doRetryRequest(httpPut, uriRoller);
    }

    public HttpResponse post(URIRoller uriRoller, HttpEntity postEntity) throws IOException {
        HttpPost httpPost = new HttpPost();
        httpPost.setEntity(postEntity);
        return doRetryRequest(httpPost, uriRoller);
    }

    public HttpResponse post(URIRoller uriRoller, List<BasicNameValuePair> postData, String charset)
            throws IOException {
        // A null charset becomes defaultCharset inside buildHttpPost.
        HttpPost httpPost = buildHttpPost(null, postData, null, charset);
        return doRetryRequest(httpPost, uriRoller);
    }

    private HttpPost buildHttpPost(URI url, String requestData, String contentEncoding,
            String contentType) throws IOException {
        // For example, "text/plain; charset=GBK" gives "GBK", while a null or unmatched type gives
        // defaultCharset.
        String charset = findCharset(contentType);
        StringEntity entity = null;
        if (requestData != null) {
            entity = new StringEntity(requestData, charset);
        }
        return buildHttpPost(url, entity, contentEncoding, contentType);
    }

    private HttpPost buildHttpPost(URI url, byte[] requestData, String contentEncoding,
            String contentType) throws IOException {
        ByteArrayEntity entity = null;
        if (requestData != null) {
            entity = new ByteArrayEntity(requestData);
        }
        return buildHttpPost(url, entity, contentEncoding, contentType);
    }

    private HttpPost buildHttpPost(URI url, List<BasicNameValuePair> requestData,
            String contentEncoding, String charset) throws IOException {
        if (charset == null) {
            charset = defaultCharset;
        }

        // The content type always carries the charset, e.g. "application/x-www-form-urlencoded;
        // charset=UTF-8" with the default.
        final String contentType = "application/x-www-form-urlencoded; charset=" + charset;
        UrlEncodedFormEntity entity = null;
        if (requestData != null) {
            entity = new UrlEncodedFormEntity(requestData, charset);
        }
        return buildHttpPost(url, entity, contentEncoding, contentType);
    }

    private HttpPost buildHttpPost(URI url, AbstractHttpEntity entity, String contentEncoding,
            String contentType) {
        // With a null entity the POST is built without a body, and encoding and type are applied
        // only when they are non-empty.
        HttpPost post = new HttpPost(url);

        if (entity != null && !TextUtils.isEmpty(contentEncoding)) {
            entity.setContentEncoding(contentEncoding);
        }

        if (entity != null && !TextUtils.isEmpty(contentType)) {
            entity.setContentType(contentType);
        }

        if (entity != null) {
            post.setEntity(entity);
        }
        return post;
    }

    public byte[] getForBytes(URIRoller uriRoller) throws IOException {
        HttpResponse httpResponse = get(uriRoller);
        return readBytesFromResponse(httpResponse);
    }

    public String getForText(URIRoller uriRoller) throws IOException {
        HttpResponse httpResponse = get(uriRoller);
        return readTextFromResponse(httpResponse);
    }

    public HttpResponse get(URIRoller uriRoller) throws IOException {
        HttpGet httpGet = buildHttpGet(null);
        return doRetryRequest(httpGet, uriRoller);
    }

    private HttpGet buildHttpGet(URI url) {
        return new HttpGet(url);
    }

    private byte[] readBytesFromResponse(final HttpResponse httpResponse) throws IOException {
        // The stream is un-gzipped when the response declares gzip content encoding.
        InputStream inputStream = getUnzipedContent(httpResponse);
        return IOUtil.readBytes(inputStream);
    }

    private String readTextFromResponse(final HttpResponse httpResponse) throws IOException {
        InputStream inputStream = getUnzipedContent(httpResponse);
        // The charset comes from the first Content-Type header of the response, or else
        // defaultCharset.
        String charset = findCharset(httpResponse);
        return IOUtil.readText(inputStream, charset);
    }

    /**
     * 1. 支持中断请求 2. 重试
     */
    private HttpResponse doRetryRequest(HttpRequestBase request, URIRoller uriRoller)
            throws IOException {
        // Stays null until an attempt fails; it is passed to the roller and the interceptor, so
        // DefaultURIRoller moves to its next URI after a failure.
        IOException lastFailedException = null;
        int i = 0;
        for (; i < retryTimes; i++) {
            try {
                // The roll happens before beforeRequest because beforeRequest reads the request
                // URI's path for the ban check. Example: with two URIs and retryTimes 4, a 500 on
                // the first URI leads the second attempt to the second URI.
                uriRoller.rollHttpRequest(request, lastFailedException);
                HttpClient httpClient = HttpClientFactory.getHttpClient();
                boolean breakRequest = beforeRequest(request, lastFailedException);
                // A skip ends the loop without a response, so the previous failure is thrown, or a
                // new HttpAbortException if there was none.
                if (breakRequest) {
                    break;
                }
                LogUtil.d(TAG, "doRequest times: " + i + " uri:" + request.getURI());
                HttpResponse httpResponse = new LCPHttpResponse(httpClient.execute(request), request);
                // Ban options are applied before the status check, so they also take effect from
                // error responses.
                checkHttpOptions(httpResponse);

                // The interceptor sees every executed response, including error statuses; this
                // call also clears the thread's REQUEST and LOCK entries.
                afterRequest(request, httpResponse);
                // A status outside 2xx throws an IOException subtype here, which the catch below
                // turns into another attempt.
                return checkAndReturnResponse(httpResponse);
            } catch (HttpAbortException hae) {
                // Raised by checkRequestOnOff when the thread has been turned off; a turned-off
                // thread gets no further attempts.
                lastFailedException = hae;
                // 有请求中止异常的，不在重试
                break;
            } catch (IOException e) {
                lastFailedException = e;
                // An IOException on an aborted request (for example, after turnOffRequest) becomes
                // an HttpAbortException and stops the loop; any other IOException is kept and the
                // loop tries again.
                if (!request.isAborted()) {
                    if (e instanceof HttpStatusXXXException) {
                        e.printStackTrace();
                        LogUtil.w("doRequest " + request.getMethod() + " times: " + i + " uri:"
                                + request.getURI());
                    }
                } else {
                    lastFailedException = new HttpAbortException("请求被取消");
                    break;
                }
            } catch (RuntimeException re) {
                // Runtime failures are wrapped in an IOException with the same message and are not
                // retried.
                lastFailedException = new IOException(re.getMessage());
                break;
            }
        }

        if (lastFailedException == null) {
            // Reached with no failure only when the first attempt was skipped or retryTimes
            // allowed no attempt.
            lastFailedException = new HttpAbortException("请求被中止");
        }

        throw lastFailedException;
    }

    /**
     * <p>
     * 方法说明：检测请求是否被关闭，如果关闭了抛出中止异常
     * 
     * @throws HttpAbortException 当前请求被处于关闭状态的时候，就抛出中止异常
     */
    private void checkRequestOnOff() throws HttpAbortException {
        // The flag is read for the calling thread, the same id that turnOffRequest must be given.
        long threadId = Thread.currentThread().getId();
        String turnOff = REQUEST_ON_OFF.get(threadId);
        if (turnOff != null && turnOff.equals("off")) {
            throw new HttpAbortException("CurrentThead has been avoid to do httpRequest!");
        }
    }

    private void afterRequest(HttpRequestBase request, HttpResponse httpResponse) {
        long threadId = Thread.currentThread().getId();
        Lock lock = getOnOffLock(threadId);
        try {
            // The interceptor runs under the thread's lock, so turnOffRequest cannot interleave
            // with it.
            lock.lock();
            if (requestIntercepter != null) {
                requestIntercepter.afterRequest(request, httpResponse);
            }
        } finally {
            try {
                // The entries are removed even if the interceptor throws. Because LOCK loses its
                // entry, concurrent holders of the old lock are handled by the loop in
                // lockOnOffLock.
                REQUEST.remove(threadId);
                LOCK.remove(threadId);
            } finally {
                lock.unlock();
            }
        }
    }

    private void checkHttpOptions(HttpResponse httpResponse) {
        Header[] httpHeader = httpResponse.getHeaders(LESYNC_OPTIONS_HEADER);
        if (httpHeader != null && httpHeader.length > 0) {
            for (Header header : httpHeader) {
                String headerValue = header.getValue();
                // Example: the value "ban /a; approve /b" splits into "ban /a" and "approve /b".
                // substring(4) and substring(8) skip the keyword plus one separator, so "/a" is
                // added and "/b" is removed.
                String[] values = headerValue.split(";");
                for (String value : values) {
                    value = value.trim();
                    // 禁止将此域名路由
                    if (value.startsWith("ban")) {
                        String banUri = value.substring(4);
                        if (!TextUtils.isEmpty(banUri)) {
                            LcpHttpOptions.addBanUri(banUri);
                        }
                    } else if (value.startsWith("approve")) {
                        String banUri = value.substring(8);
                        if (!TextUtils.isEmpty(banUri)) {
                            LcpHttpOptions.removeBanUri(banUri);
                        }
                    }
                }
            }
        }
    }

    private boolean beforeRequest(HttpRequestBase httpRequest, Exception retryReasonException)
            throws HttpAbortException {
        long threadId = Thread.currentThread().getId();
        URI requestUri = httpRequest.getURI();
        Lock lock = getOnOffLock(threadId);
        try {
            // The on/off check and the recording of the request happen under the same lock as
            // turnOffRequest, so a concurrent turn-off either refuses this request or sees it
            // recorded and aborts it.
            lock.lock();
            checkRequestOnOff();
            // The request is recorded before the ban check, so a skipped request also stays
            // recorded until a later successful afterRequest clears it.
            REQUEST.put(threadId, httpRequest);

            final List<String> urlBanList = LcpHttpOptions.getBanList();
            final boolean checkReject = urlBanList.contains(requestUri.getPath());
            if (checkReject) {
                return true;
            }
            if (requestIntercepter != null) {
                boolean beforeRequest = requestIntercepter.beforeRequest(httpRequest,
                        retryReasonException);
                if (beforeRequest) {
                    return true;
                }
            }

            return false;
        } finally {
            lock.unlock();
        }

    }

    private String findCharset(HttpResponse httpResponse) {
        // Only the first Content-Type header is examined.
        final Header[] contentType = httpResponse.getHeaders(HTTP.CONTENT_TYPE);
        String charset;
        if (contentType != null && contentType.length > 0) {
            String charsetValue = contentType[0].getValue();
            charset = findCharset(charsetValue);
        } else {
            charset = defaultCharset;
        }
        return charset;
    }

    private static final String UTF8 = HTTP.UTF_8;

    /**
     * It matches only this exact form with one space, so "text/html;charset=GBK" falls back to
     * defaultCharset.
     */
    private static final String CHARSET_IN_HEADER_SPLIT_WORD = "; charset=";

    private String findCharset(String contentType) {
        String charset = null;
        if (contentType != null) {
            int indexOfCharset = contentType.indexOf(CHARSET_IN_HEADER_SPLIT_WORD);
            // The check needs the separator after position 0, and a blank remainder falls back
            // too. Example: "text/html; charset=GBK" yields "GBK".
            if (indexOfCharset > 0) {
                charset = contentType.substring(indexOfCharset
                        + HttpRequestMachine.CHARSET_IN_HEADER_SPLIT_WORD.length());
                if (StringUtil.isNotBlank(charset)) {
                    return charset;
                }
            }
        }
        return defaultCharset;
    }

    /**
     * Drains an error body into a string for exception messages and logging, and always closes the
     * stream. A null response or a null stream gives "".
     */
    public static String recycleHttpResponse(HttpResponse httpResponse) throws IOException {
        String hRst = "";
        if (httpResponse != null) {
            InputStream inputStream = null;
            try {
                inputStream = getUnzipedContent(httpResponse);
                if (inputStream != null) {
                    hRst = IOUtil.readText(inputStream);
                    Log.d(TAG, hRst);
                }
            } finally {
                IOUtil.close(inputStream);
            }
        }
        return hRst;
    }

    /**
     * <p>
     * 方法说明：获取ZIP压缩过的结果流
     * </p>
     * 
     * @param httpResponse httpResponse
     * @return InputStream 解压缩后的流
     * @throws IOException 读取流异常
     */
    private static InputStream getUnzipedContent(HttpResponse httpResponse) throws IOException {
        // AndroidHttpClient.getUngzippedContent wraps the entity stream in a gzip decoder when the
        // entity's Content-Encoding is gzip, and returns it as it is otherwise.
        return AndroidHttpClient.getUngzippedContent(httpResponse.getEntity());
    }

    private HttpResponse checkAndReturnResponse(HttpResponse httpResponse) throws IOException {
        StatusLine statusLine = httpResponse.getStatusLine();
        final int statusCode = statusLine.getStatusCode();
        if (statusCode < HTTP_STATUS_OK_START || statusCode > HTTP_STATUS_OK_END) {
            // The body is consumed here so that its text becomes the exception message.
            String text = recycleHttpResponse(httpResponse);
            LogUtil.e("Http failed, server error code:" + statusCode);
            // Specific codes are checked first, then whole classes. For example, 404 gives
            // HttpStatus404Exception, 409 gives HttpStatus40XException, 503 gives
            // HttpStatus50XException and 302 gives HttpStatusXXXException.
            switch (statusCode) {
                case HttpStatus.SC_UNAUTHORIZED:
                    throw new HttpStatus401Exception(text);
                case HttpStatus.SC_FORBIDDEN:
                    throw new HttpStatus403Exception(text);
                case HttpStatus.SC_NOT_FOUND:
                    throw new HttpStatus404Exception(text);
                case HttpStatus.SC_METHOD_NOT_ALLOWED:
                    throw new HttpStatus405Exception(text);
                default:
                    if (statusCode >= 400 && statusCode < 500) {
                        throw new HttpStatus40XException(text, statusCode);
                    }

                    if (statusCode >= 500 && statusCode < 600) {
                        throw new HttpStatus50XException(text, statusCode);
                    }

                    throw new HttpStatusXXXException(text, statusCode);
            }

        }
        return httpResponse;
    }

    public RequestIntercepter getRequestIntercepter() {
        return requestIntercepter;
    }

    public void setRequestIntercepter(RequestIntercepter requestIntercepter) {
        this.requestIntercepter = requestIntercepter;
    }

    /**
     * Hook run on every attempt: beforeRequest under the thread's lock after the ban check, and
     * afterRequest after each executed response, before its status is checked.
     */
    public static interface RequestIntercepter {
        /**
         * <p>
         * 方法说明：每次httpRequest执行都会执行的代码
         * </p>
         * 
         * @param httpRequest httpRequest
         * @param retryReasonException retryReasonException
         * @return true, 直接跳过此执行 false, 正常执行
         */
        boolean beforeRequest(HttpRequestBase httpRequest, Exception retryReasonException);

        void afterRequest(HttpRequestBase request, HttpResponse httpResponse);
    }
}
