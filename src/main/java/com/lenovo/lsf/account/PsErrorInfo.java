package com.lenovo.lsf.account;

import android.content.Context;
import android.content.res.Resources;

/**
 * 错误码信息
 */
public class PsErrorInfo {

    /**
     * Maps a server code to a string resource name and resolves it. A null code throws in
     * getError.
     */
    public static String getErrorString(Context ac, String mErrorCode) {
        Resources res = ac.getResources();
        String mError = getError(mErrorCode);
        return res.getString(PsLoginActivity.getIdentifier(ac, "string", mError));
    }

    private static String getError(String mErrorCode) {
        // Unknown codes fall back to this message; code "200" maps to it explicitly as well.
        String mError = "psauthen_error8";

        if (mErrorCode.equalsIgnoreCase("-1")) {
            mError = "psauthen_error1";
        } else if (mErrorCode.equalsIgnoreCase("101")) {
            mError = "psauthen_error4";
        } else if (mErrorCode.equalsIgnoreCase("100") || mErrorCode.equalsIgnoreCase("103") || mErrorCode.equalsIgnoreCase("135")) {
            mError = "psauthen_error3";
        } else if (mErrorCode.equalsIgnoreCase("105")) {
            mError = "psauthen_error5";
        } else if (mErrorCode.equalsIgnoreCase("111")) {
            mError = "psauthen_error6";
        } else if (mErrorCode.equalsIgnoreCase("151")) {
            mError = "psauthen_error7";
        } else if (mErrorCode.equalsIgnoreCase("200")) {
            mError = "psauthen_error8";
        } else if (mErrorCode.equalsIgnoreCase("202")) {
            mError = "psauthen_error2";
        } else if (mErrorCode.equalsIgnoreCase("204")) {
            mError = "psauthen_error10";
        } else if (mErrorCode.equalsIgnoreCase("999")) {
            mError = "psauthen_text20";
        }  else if (mErrorCode.equalsIgnoreCase("120")) {//TGT check failed
            mError = "tgt_error";
        } else if (mErrorCode.equalsIgnoreCase("121")) {
            mError = "lenovouser_login_error13";
        }
        
        return mError;
    }

}
