/*
 * Turns a server error code string into localized text: getError maps the code to a string
 * resource name and getErrorString resolves that name through PsLoginActivity.getIdentifier.
 */
package com.lenovo.lsf.account;

import android.content.Context;
import android.content.res.Resources;

/**
 * 错误码信息
 */
public class PsErrorInfo {

    public static String getErrorString(Context context, String errorCode) {
        Resources res = context.getResources();
        String error = getError(errorCode);
        // The resource name is looked up as type string in the caller's context.
        return res.getString(PsLoginActivity.getIdentifier(context, "string", error));
    }

    /**
     * Codes are matched case-insensitively and errorCode must be non-null. Unknown codes fall back
     * to psauthen_error8, the same text as "200"; e.g. "135" shares psauthen_error3 with "100" and
     * "103".
     */
    private static String getError(String errorCode) {
        String error = "psauthen_error8";

        if (errorCode.equalsIgnoreCase("-1")) {
            error = "psauthen_error1";
        } else if (errorCode.equalsIgnoreCase("101")) {
            error = "psauthen_error4";
        } else if (errorCode.equalsIgnoreCase("100") || errorCode.equalsIgnoreCase("103") || errorCode.equalsIgnoreCase("135")) {
            error = "psauthen_error3";
        } else if (errorCode.equalsIgnoreCase("105")) {
            error = "psauthen_error5";
        } else if (errorCode.equalsIgnoreCase("111")) {
            error = "psauthen_error6";
        } else if (errorCode.equalsIgnoreCase("151")) {
            error = "psauthen_error7";
        } else if (errorCode.equalsIgnoreCase("200")) {
            error = "psauthen_error8";
        } else if (errorCode.equalsIgnoreCase("202")) {
            error = "psauthen_error2";
        } else if (errorCode.equalsIgnoreCase("204")) {
            error = "psauthen_error10";
        } else if (errorCode.equalsIgnoreCase("999")) {
            error = "psauthen_text20";
        }  else if (errorCode.equalsIgnoreCase("120")) {//TGT check failed
            error = "tgt_error";
        } else if (errorCode.equalsIgnoreCase("121")) {
            error = "lenovouser_login_error13";
        }
        
        return error;
    }

}
