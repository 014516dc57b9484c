package com.lenovo.weather.net;

/**
 * Result of one request to the weather server: success, or the server's error code, message and
 * reference; on success the parsed JSON body.
 */
public class Resp {
    private boolean mSuccess;
    private String mCode;
    private String mMessage;
    private String mReferenceUrl;
    private Object mObj;

    public boolean isSuccess() {
        return mSuccess;
    }

    public void setSuccess(boolean success) {
        mSuccess = success;
    }

    public String getCode() {
        return mCode;
    }

    public void setCode(String code) {
        mCode = code;
    }

    public String getMessage() {
        return mMessage;
    }

    public void setMessage(String message) {
        mMessage = message;
    }

    public String getReferenceUrl() {
        return mReferenceUrl;
    }

    public void setReferenceUrl(String referenceUrl) {
        mReferenceUrl = referenceUrl;
    }

    public Object getObj() {
        return mObj;
    }

    public void setObj(Object obj) {
        mObj = obj;
    }
}
