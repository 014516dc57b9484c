/*
 * Creates storage objects in a bucket, uploads content into them and downloads them in batches
 * over HTTP, turning the server's JSON replies into CosObject values. Each call builds its own
 * HttpRequestMachine and gives it an intercepter that adds the connector's session id to the
 * request. Single-object uploads go to the shared MultiTaskExecutor, which splits them into parts
 * under a WriteOdometer and asks a CosWriteTaskAssistant for each part's URI and headers. Batch
 * uploads go out as one multipart POST, and batch downloads come back as one stream that is cut
 * into files. Config supplies the base URI rollers and can be replaced through setConfig.
 */
package com.lenovo.leos.cloud.lcp.file.pilot2;

import android.net.http.AndroidHttpClient;
import android.text.TextUtils;
import android.util.Log;

import com.lenovo.leos.cloud.lcp.common.ProgressListener;
import com.lenovo.leos.cloud.lcp.common.exception.AuthenticationException;
import com.lenovo.leos.cloud.lcp.common.exception.BusinessException;
import com.lenovo.leos.cloud.lcp.common.exception.ServerRuntimeException;
import com.lenovo.leos.cloud.lcp.common.httpclient.CombineURIRoller;
import com.lenovo.leos.cloud.lcp.common.httpclient.HttpRequestMachine;
import com.lenovo.leos.cloud.lcp.common.httpclient.URIRoller;
import com.lenovo.leos.cloud.lcp.common.httpclient.exception.HttpStatus401Exception;
import com.lenovo.leos.cloud.lcp.common.httpclient.exception.HttpStatus403Exception;
import com.lenovo.leos.cloud.lcp.common.httpclient.exception.HttpStatus50XException;
import com.lenovo.leos.cloud.lcp.common.util.IOUtil;
import com.lenovo.leos.cloud.lcp.file.impl.simple.BatchResult;
import com.lenovo.leos.cloud.lcp.file.pilot2.mthread.MultiTaskExecutor;
import com.lenovo.leos.cloud.lcp.file.pilot2.mthread.ThreadTask;
import com.lenovo.leos.cloud.lcp.file.pilot2.mthread.WriteOdometer;
import com.lenovo.leos.cloud.lcp.file.pilot2.pipe.InputPipe;
import com.lenovo.leos.cloud.lcp.file.pilot2.pipe.InputPipeContentBody;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;
import org.apache.http.HttpResponse;
import org.apache.http.entity.StringEntity;
import org.apache.http.entity.mime.MultipartEntity;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CosOperator {

    /**
     * Package-visible so the intercepters log under the same tag.
     */
    static final String TAG = "CosOperator";

    private static final String KEY_BUCKET_NAME = "bucket_name";
    private static final String KEY_KEY = "key";
    private static final String KEY_LOCATION = "location";

    /**
     * Only read for its two URI rollers: the cos roller builds create URLs, and the iocos roller
     * builds batch upload and download URLs.
     */
    private Config config;
    private Connector connector;
    private MultiTaskExecutor multiTaskExecutor;

    /**
     * 使用同一分区表的IO线程数目
     */
    static final int WRITE_THEAD_COUNT = 3;
    /**
     * 分区表的划分长度，每个分区表负责一定长度的空间的数据写入
     */
    static final long PART_LENGTH = 5 * 1024 * 1024; // 5M
    /**
     * IO线程的写入量，每次写入数据量的大小，当某个IO线程划分的一个分区的数据读入内存后，然后再按照一定的单位长度写入连接
     */
    static final long PART_SEGMENT_LENGTH = 1 * 1024 * 1024;// 1M

    public CosOperator(Config config, Connector connector) {

        assert config != null;
        assert connector != null;

        this.config = config;
        this.connector = connector;

        // Taken from MultiTaskExecutor.getInstance() rather than created here, so upload tasks
        // from every operator go to that one executor.
        this.multiTaskExecutor = MultiTaskExecutor.getInstance();
    }

    /**
     * POSTs an empty body to "/v2/bucket/<bucket>" and builds one CosObject from the returned JSON
     * object. A reply that is not JSON, or that lacks any of bucket_name, key or location, ends as
     * a ServerRuntimeException.
     */
    public CosObject createObject(String bucketName) throws AuthenticationException, IOException, ServerRuntimeException {
        try {
            HttpRequestMachine httpMachine = new HttpRequestMachine();
            HttpRequestMachine.RequestIntercepter intercepter = new CosRequestIntercepter(connector);
            URIRoller createURIRoller = makeCreateObjectURIRoller(bucketName);
            httpMachine.setRequestIntercepter(intercepter);
            String responseBody = httpMachine.postForText(createURIRoller, (byte[]) null);
            // Only reached on success; if the request throws, the intercepter stays set, but the
            // machine is local and is dropped anyway.
            httpMachine.setRequestIntercepter(null);
            return makeCosObject(responseBody);
        } catch (JSONException e) {
            throw new ServerRuntimeException("Server return non-JSON format content", e);
        }

    }

    /**
     * Same flow as createObject, but count goes out as the object_count query parameter and the
     * reply is a JSON array, giving one CosObject per element in the order the server sends them.
     */
    public List<CosObject> batchCreateObject(String bucketName, int count) throws AuthenticationException, IOException, ServerRuntimeException {
        try {
            HttpRequestMachine httpMachine = new HttpRequestMachine();
            HttpRequestMachine.RequestIntercepter intercepter = new CosRequestIntercepter(connector);
            URIRoller createURIRoller = makeBatchCreateObjectURIRoller(bucketName, count);
            httpMachine.setRequestIntercepter(intercepter);
            String responseBody = httpMachine.postForText(createURIRoller, (byte[]) null);
            httpMachine.setRequestIntercepter(null);
            return makeCosList(responseBody);
        } catch (JSONException e) {
            throw new ServerRuntimeException("Server return non-JSON format content", e);
        }

    }

    private CosObject makeCosObject(String responseBody) throws JSONException {
        JSONObject responseJson = new JSONObject(responseBody);
        CosObject cosObject = new CosObject();
        cosObject.setBucketName(responseJson.getString(KEY_BUCKET_NAME));
        cosObject.setKey(responseJson.getString(KEY_KEY));
        cosObject.setLocation(responseJson.getString(KEY_LOCATION));
        return cosObject;
    }

    /**
     * Any element missing one of the three fields throws JSONException, so the caller gets either
     * the whole list or an exception, never part of a list.
     */
    private List<CosObject> makeCosList(String responseBody) throws JSONException{
        JSONArray responseJson = new JSONArray(responseBody);
        List<CosObject> cosList = new ArrayList<CosObject>();
        for (int i = 0;i < responseJson.length();i++){
            JSONObject cosJson = responseJson.getJSONObject(i);
            CosObject cosObject = new CosObject();
            cosObject.setBucketName(cosJson.getString(KEY_BUCKET_NAME));
            cosObject.setKey(cosJson.getString(KEY_KEY));
            cosObject.setLocation(cosJson.getString(KEY_LOCATION));
            cosList.add(cosObject);
        }
        return cosList;
    }

    /**
     * Returns the part tasks built by the executor. A length of 0 or below, such as -1 for an
     * unknown size, is rejected before any request is made.
     */
    public List<ThreadTask> writeObject(InputPipe inputPipe, CosObject cosObject, WriteOdometer uploadOdometer) {

        long totalLength = inputPipe.contentLength();
        if (totalLength <= 0)
            throw new IllegalArgumentException("inputPipe  contentLength() must >0");

        // A passed-in odometer is used as given, so its state carries into this upload; a new one
        // is made only when none is supplied.
        if (uploadOdometer == null)
            uploadOdometer = newOdometer(cosObject, inputPipe, totalLength);

        // The content type must be set before the executor asks the assistant for per-part
        // intercepters, which is why it is set ahead of the executor call.
        CosWriteTaskAssistant taskAssistant = new CosWriteTaskAssistant(connector, cosObject, uploadOdometer);
        taskAssistant.setContentType(inputPipe.contentType());

        return multiTaskExecutor.writeObject(inputPipe, taskAssistant, uploadOdometer);

    }

    private WriteOdometer newOdometer(Serializable cosObject, InputPipe inputPipe,
                                      long totalLength) {
        // Upload layout: 3 writer threads, parts of 5 MiB, and writes of 1 MiB at a time within
        // each part.
        return WriteOdometer.newInstance(cosObject, WRITE_THEAD_COUNT, totalLength, PART_LENGTH,
                PART_SEGMENT_LENGTH);
    }

    /**
     * 返回如正确则结束，否则抛IOException
     *
     * @param response
     * @throws IOException
     */
    static void verifyResponse(String response) throws IOException {
        // Null becomes "" and fails the check below, because indexOf('{') returns -1.
        String res;
        if (response == null)
            res = "";
        else
            res = response.trim();
        // Trimmed text passes only if it starts with '{' and ends with '}'; for example, "
        // {\"a\":1} " passes, while an HTML page or a top-level array such as "[1]" throws
        // IOException.
        if (res.indexOf('{') != 0 || res.lastIndexOf('}') != res.length() - 1)// 简单的判断
            throw new IOException("Network error, check if wlan is authenticated");

    }

    /**
     * 注意,调用该方法之后只能进行该操作,之后返回的cosObjectList对应位置的元素内容
     * 本操作完成前请勿操作
     * @param bucket
     * @param cosList
     */
    public void batchWriteObject(String bucket, List<CosObject> cosList,
                                 List<InputPipe> pipeList) throws AuthenticationException, IOException, ServerRuntimeException {
        // cosList and pipeList are paired by index, so their sizes must match before any request
        // is sent.
        if (cosList.size() != pipeList.size()) {
            throw new IllegalArgumentException("cosList Size must equal to pipeList Size");
        }

        try {
            HttpRequestMachine httpMachine = new HttpRequestMachine();

            URIRoller writeObjectURIRoller = makeBatchPutObjectURIRoller(bucket);

            final String sessionId = connector.getSessionId();
            HttpRequestMachine.RequestIntercepter intercepter = new CosRequestIntercepterForBatchWrite(
                    connector, sessionId);


            httpMachine.setRequestIntercepter(intercepter);
            // Each pipe becomes one multipart part named by the key of the CosObject at the same
            // index, so the server can report success per key.
            MultipartEntity entity = makeBatchMultipartEntity(cosList, pipeList);
            String response = httpMachine.postForText(writeObjectURIRoller, entity);
            httpMachine.setRequestIntercepter(null);

            // This changes the caller's CosObjects in place. That is how the caller learns which
            // writes succeeded, since the method returns nothing.
            updateCosObjectState(response, cosList);

        } catch (HttpStatus401Exception he401) {
            throw new AuthenticationException(he401);
        } catch (HttpStatus403Exception he403) {
            throw new AuthenticationException(he403);
        } catch (HttpStatus50XException he50x) {
            throw new ServerRuntimeException(he50x);
        }
        catch (JSONException jsone){
            throw new ServerRuntimeException(jsone);
        }
    }

    private void updateCosObjectState(String response, List<CosObject> cosList) throws IOException, JSONException{
        // Checked first so that a non-JSON page surfaces as IOException rather than as a
        // JSONException from the parser.
        verifyResponse(response);
        JSONObject responseJson = new JSONObject(response);
        // success_keys is read as a JSON array, either directly or from its text. A key is marked
        // written only if it equals one of the array's elements.
        JSONArray successKeys = responseJson.optJSONArray("success_keys");
        if (successKeys == null)
            successKeys = new JSONArray(responseJson.getString("success_keys"));
        List<String> keys = new ArrayList<String>();
        for (int i = 0; i < successKeys.length(); i++)
            keys.add(successKeys.optString(i));
        // Only sets flags to true; for example, with success_keys ["a","c"] and objects keyed a, b
        // and c, b keeps whatever flag it already had.
        for (CosObject cosObject : cosList){
            if (keys.contains(cosObject.getKey())){
                cosObject.setWritten(true);
            }
        }
    }

    /**
     * Sends the wanted keys as one JSON body, then reads every file back from a single streamed
     * response, handing each file to the visitor as it is read.
     */
    public void batchDownload(List<String> keyList, String bucketName,
                              final ProgressListener listener, BatchResult.BatchDownloadVisitor visitor)
                                throws IOException, BusinessException {
        try {
            HttpRequestMachine httpMachine = new HttpRequestMachine();

            URIRoller getObjectURIRoller = makeBatchGetObjectURIRoller(bucketName);
            CosRequestIntercepter intercepter = new CosRequestIntercepter(connector);

            httpMachine.setRequestIntercepter(intercepter);
            HttpResponse response = httpMachine.post(getObjectURIRoller, new StringEntity(generateKeyList(keyList)));
            httpMachine.setRequestIntercepter(null);

            readResponse(response, listener, visitor);

        } catch (HttpStatus401Exception he401) {
            throw new AuthenticationException(he401);
        } catch (HttpStatus403Exception he403) {
            throw new AuthenticationException(he403);
        } catch (HttpStatus50XException he50x) {
            throw new ServerRuntimeException(he50x);
        }
    }

    /**
     * For example, keys ["k1","k2"] give the body {"keys":["k1","k2"]}.
     */
    private String generateKeyList(List<String> keyList){
        JSONObject json = new JSONObject();
        try {
            json.put("keys",new JSONArray(keyList));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return json.toString();
    }

    /**
     * The response body holds a UTF-8 JSON array of per-file metadata, whose byte size is given by
     * the meta-length header, followed by the files' bytes back to back in array order. For
     * example, with header "120" and metas with lengths 300 and 500, it reads 120 bytes, then 300
     * for the first file and 500 for the second. If the header is absent or not all digits,
     * nothing is visited and no error is raised.
     */
    private void readResponse(HttpResponse response,
                              final ProgressListener listener, BatchResult.BatchDownloadVisitor visitor) throws BusinessException {
        InputStream is = null;
        try {
            is = AndroidHttpClient.getUngzippedContent(response.getEntity());
            Header[] headers = response.getHeaders("X-Lenovows-OSS-Meta-Length");
            if(headers!=null&&headers.length>0) {
                String header = headers[0].getValue();
                if(TextUtils.isDigitsOnly(header)) {
                    byte[] responseByte = IOUtil.readBytes(is, Integer.parseInt(header),false);
                    String responseString = new String(responseByte,"UTF-8");
                    JSONArray jmetas = new JSONArray(responseString);
                    int photoSize = jmetas.length();
                    for (int i = 0;i < photoSize;i++){
                        JSONObject meta = jmetas.optJSONObject(i);
                        processSingleFile(meta, is, visitor);
                        // The listener gets the 0-based index after each file, so for 4 files it
                        // sees 0, 1, 2 and 3 with a total of 4.
                        if (listener != null)
                            listener.onProgress(i, photoSize, null);
                    }
                }
            }
        } catch (IOException e) {
            e.printStackTrace();
            throw new ServerRuntimeException(e);
        }catch (JSONException je) {
            je.printStackTrace();
            throw new ServerRuntimeException(je);
        }finally{
            // Runs on every path, so the stream is closed whether or not parsing succeeds.
            IOUtil.close(is);
        }
    }

    /**
     * A meta without "length" reads as 0 and takes no bytes. A wrong length shifts every later
     * file, because the files are read one after another from the same stream.
     */
    private void processSingleFile(JSONObject meta,InputStream is,BatchResult.BatchDownloadVisitor visitor) throws FileNotFoundException, IOException, BusinessException {
        String objectKey = meta.optString("key");
        int length = meta.optInt("length");
        byte[] singleBytes = IOUtil.readBytes(is, length, false);
        visitor.onVisit(objectKey, singleBytes);
    }


    private URIRoller makeBatchGetObjectURIRoller(String bucketName) {
        String suffix = "/v2/object/ops/batch-download/" + bucketName;
        return new CombineURIRoller(config.getIocosURIRoller(), suffix);
    }

    private MultipartEntity makeBatchMultipartEntity(List<CosObject> cosList, List<InputPipe> pipeList) {
        MultipartEntity entity = new MultipartEntity();
        for (int i = 0;i < cosList.size();i++){
            CosObject cosObject = cosList.get(i);
            InputPipe inputPipe = pipeList.get(i);
            InputPipeContentBody contentBody = new InputPipeContentBody(inputPipe,cosObject.getKey());
            entity.addPart(cosObject.getKey(), contentBody);
        }
        return entity;
    }

    private URIRoller makeCreateObjectURIRoller(String bucketName) {
        String suffix = "/v2/bucket/" + bucketName;
        return new CombineURIRoller(config.getCosURIRoller(), suffix);
    }

    /**
     * For example, bucket "b" and count 3 give "/v2/bucket/ops/batch-create/b?object_count=3" on
     * the cos roller.
     */
    private URIRoller makeBatchCreateObjectURIRoller(String bucketName, int count) {
        String suffix = "/v2/bucket/ops/batch-create/" + bucketName + "?object_count=" + count;
        return new CombineURIRoller(config.getCosURIRoller(), suffix);
    }

    private URIRoller makeBatchPutObjectURIRoller(String bucketName) {
        String suffix = "/v2/object/ops/batch-upload/" + bucketName;
        return new CombineURIRoller(config.getIocosURIRoller(), suffix);
    }



    /**
     * 可以再外部修改Config, 然后通过该方法设置进来
     *
     * @param config
     */
    public void setConfig(Config config) {
        assert config != null;
        // An equal config is ignored. Otherwise the operator keeps a clone, and keeps the caller's
        // own instance only if cloning is refused.
        if (!config.equals(this.config)) {
            try {
                this.config = config.clone();
            } catch (CloneNotSupportedException e) {
                Log.d(TAG, "Config CloneNotSupportedException, set itself", e);
                this.config = config;
            }
        }
    }



}
