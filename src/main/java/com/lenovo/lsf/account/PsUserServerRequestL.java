/*
 * Builds form-encoded requests to an account server whose base URL comes from PsServerInfo under
 * the key "uss", sends them through one shared PsPushHttpRequest, and turns the replies into int
 * codes, ticket strings or model objects. Every public method follows the same path. It gathers
 * device and locale fields from PsDeviceInfo and ToolUtil, then picks GET or POST. On HTTPS it
 * retries once after code -1 or drops to plain HTTP after -2. It then parses a 200 body or a fault
 * body with PsXmlDataToolkit. Methods that act for a signed-in account read the ticket cached
 * under "TgtData" and return an error string or null when none is cached.
 */
package com.lenovo.lsf.account;

import android.content.Context;
import android.util.Log;

import com.lenovo.lps.reaper.sdk.AnalyticsTracker;
import com.lenovo.lps.reaper.sdk.api.ParamMap;
import com.lenovo.lsf.account.model.LoginResultInfo;
import com.lenovo.lsf.account.model.ThirdPartyInfo;
import com.lenovo.lsf.account.model.UserInfo;
import com.lenovo.lsf.util.AnalyticsDataHelper;
import com.lenovo.lsf.util.PsDeviceInfo;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.Reader;
import java.net.URLEncoder;

/**
 * Holds no state apart from the shared client; every method is static and reports server-side
 * failures as return values.
 */
class PsUserServerRequestL
{
    private static final String ACCOUNT_EMAIL = "email";

    private static final String ACCOUNT_MSISDN = "msisdn";
    
    /**
     * Sent as the content type of every POST here; bodies are assembled by hand as key=value pairs
     * joined by &, so a value not run through URLEncoder goes out exactly as given.
     */
    private static final String CONTENTTYPE = "application/x-www-form-urlencoded";

    /**
     * Created once when the class loads and reused by every request method in this class.
     */
    private static PsPushHttpRequest mRequest = new PsPushHttpRequest(true);

    private static final String TAG = "PsUserServerRequestL";

    private static String getType(String username)
    {
    	 if(username != null && username.contains("@"))
     		return "email";
     	else
     		return "msisdn";
    }

    /**
     * Percent-encodes as UTF-8 for a query string or form body. If encoding throws, as
     * URLEncoder.encode does for null input, the value comes back unchanged, so callers see no
     * error and a null stays null.
     */
    private static String urlEncode(String value)
    {
        try
        {
            return URLEncoder.encode(value, "UTF-8");
        } catch (Exception e)
        {
            return value;
        }
    }

    /**
     * Registers a new account. Returns 0 when the server answers 200, otherwise a numeric error
     * code, and returns 201 without any network call when no device ID is available. The captcha
     * ID and answer travel as t and c.
     */
    public static int registerAccount(Context context, String username, String password, String captchaId,
            String captcha, String countrycode)
    {
        String deviceId = PsDeviceInfo.getDeviceId(context);
        
        if(deviceId == null){
        	return 201;
        }
    	String type = getType(username);
        int code;
        // The base URL is looked up on each call rather than held in a field of this class.
        String serverUrl = PsServerInfo.queryServerUrl(context, "uss");
        // Only the account goes in the URL query, under the key chosen by getType; device, locale,
        // captcha and password go in the POST body.
        String urlData = serverUrl + "accounts/1.2/user/newdevice?" + type + "=" + urlEncode(username);
        String postData = "&lang=" + PsDeviceInfo.getLanguage(context) + "&source="
                + ToolUtil.getSource(context) + "&deviceidtype=" + PsDeviceInfo.getDeviceidType(context)
                + "&deviceid=" + deviceId + "&devicecategory="
                + PsDeviceInfo.getDeviceCategory(context) + "&devicevendor="
                + PsDeviceInfo.getDeviceVendor(context) + "&devicefamily="
                + PsDeviceInfo.getDeviceFamily(context) + "&devicemodel="
                + PsDeviceInfo.getDeviceModel(context) + "&osversion=" + PsDeviceInfo.getOsVersion(context)
                + "&getcode=n" + "&t=" + captchaId + "&c=" + captcha;

        // reglocation is added only when the caller supplies a country code.
        if (countrycode != null)
        {
            postData += "&reglocation=" + countrycode;
        }

        // The body is logged before the password and IMSI are appended, so the debug log holds
        // neither.
        if (PsLogUtil.getDebugLevel(context) > 0)
        {
            Log.i("LENOVOIDSDK", "POST: " + postData);
        }

        try
        {
            // If encoding throws, the empty catch leaves the raw password to be appended.
            password = URLEncoder.encode(password, "UTF-8");
        } catch (Exception e)
        {

        }
        postData += "&password=" + password;

        String imsi;
        // IMSI is appended only when the device reports one; otherwise the field is absent.
        if ((imsi = PsDeviceInfo.getSubscriberId(context)) != null)
        {
            postData += "&imsi=" + imsi;
        }

        PsPushHttpReturn response = null;
        // Transport ladder used throughout this class. For an https URL, a first HTTPS call that
        // returns -1 is repeated once over HTTPS. One that returns -2 is resent through the plain
        // HTTP method with the same URL. Any other code, including a second -1, is kept. A URL not
        // starting with https goes straight to the HTTP method.
        if (urlData.startsWith("https://"))
        {
        	response = mRequest.executeHttpsPost(context, urlData, postData,
        			CONTENTTYPE);
            if (response.getCode() == -1)
            {// https
            	response = mRequest.executeHttpsPost(context, urlData, postData,
            			CONTENTTYPE);
            }
            else if(response.getCode() == -2){
            	 response = mRequest.executeHttpPost(context, urlData, postData,
            			CONTENTTYPE);
            }
        }
        else
        {// http
        	response = mRequest.executeHttpPost(context, urlData, postData,
        			CONTENTTYPE);
        }

        // Result mapping: 200 becomes 0; otherwise the fault body is parsed. A USS-prefixed code
        // yields the number after its fourth character, so USS-0105 gives 105. A missing or
        // non-USS fault falls back to the HTTP status, so 500 gives 500, and a -1 left over from
        // the ladder gives -1.
        if (response.getCode() == 200)
        {
            code = 0;
        }
        else
        {
            String errorCode = PsXmlDataToolkit.parseFault(context, response.getReader());
            if (errorCode == null)
                code = response.getCode();
            else
            {
                if (errorCode.substring(0, 3).equalsIgnoreCase("USS"))
                	code = Integer.valueOf(errorCode.substring(4));
                else
                    code = response.getCode();
            }
        }
        return code;
    }

    /**
     * 该接口用来验证号码和密码，不保存用户信息，只返回结果给调用者
     */
    public static int getVerifyInfo(Context context, String username, String password)
    {
        // Unlike registerAccount, no device ID is needed and only language and source accompany
        // the credentials; transport and result mapping are the same.
        String type = getType(username);
        int code;
        String serverUrl = PsServerInfo.queryServerUrl(context, "uss");
        String urlData = serverUrl + "accounts/1.2/v/getinfo?" + type + "=" + urlEncode(username);
        // The password goes through urlEncode here, while registerAccount uses its own try block;
        // both keep the raw value if encoding fails.
        String postData = "password=" + urlEncode(password) + "&lang=" + PsDeviceInfo.getLanguage(context)
        + "&source=" + ToolUtil.getSource(context);
        
        PsPushHttpReturn response = null;
        // Same HTTPS retry and HTTP fallback as registerAccount.
        if (urlData.startsWith("https://"))
        {
        	response = mRequest.executeHttpsPost(context, urlData, postData,
        			CONTENTTYPE);
            if (response.getCode() == -1)
            {// https
            	response = mRequest.executeHttpsPost(context, urlData, postData,
            			CONTENTTYPE);
            }
            else if(response.getCode() == -2){
            	response = mRequest.executeHttpPost(context, urlData, postData,
            			CONTENTTYPE);
            }
        }
        else
        {// http
        	response = mRequest.executeHttpPost(context, urlData, postData,
        			CONTENTTYPE);
        }

        // 0 on 200; otherwise the number after USS- or the HTTP status, mapped as in
        // registerAccount.
        if (response.getCode() == 200)
        {
            code = 0;
        }
        else
        {
            String errorCode = PsXmlDataToolkit.parseFault(context, response.getReader());
            if (errorCode == null)
                code = response.getCode();
            else
            {
                if (errorCode.substring(0, 3).equalsIgnoreCase("USS"))
                	code = Integer.valueOf(errorCode.substring(4));
                else
                    code = response.getCode();
            }
        }

        return code;
    }

    /**
     * Asks the server for the verification state of an account, using the ticket cached under
     * TgtData. Returns the parsed result on success or a USS-prefixed code otherwise. With no
     * cached ticket it returns USS-0202 without a request, and a 200 whose body parses to null
     * becomes USS-0200.
     */
    public static String getverificationstatus(Context context, String account)
    {
    	Log.d(TAG, "getverificationstatus");
        String verifyResultCode;
        String tgtData = LenovoIDSdkInnerDataCatche.getUserData(context,
                "TgtData",account);
        if (tgtData == null)
        {
            verifyResultCode = "USS-0202";
        }
        else
        {

            String serverUrl = PsServerInfo.queryServerUrl(context, "uss");
            // This call is a GET, so ticket, source and language travel in the query string rather
            // than in a body.
            String urlData = serverUrl + "accounts/1.2/v/getverificationstatus?lpsutgt=" + tgtData
                    + "&source=" + ToolUtil.getSource(context) + "&lang="
                    + PsDeviceInfo.getLanguage(context);

            PsPushHttpReturn response = null;
            // Same ladder as the POST calls, using the GET variants of the client.
            if (urlData.startsWith("https://"))
            {
                response = mRequest.executeHttpsGet(context, urlData);
                if (response.getCode() == -1)
                {// https
                    response = mRequest.executeHttpsGet(context, urlData);
                }
                else if (response.getCode() == -2)
                {
                    response = mRequest.executeHttpGet(context, urlData);
                }
            }
            else
            {// http
                response = mRequest.executeHttpGet(context, urlData);
            }
            Log.d(TAG, "getverificationstatus:  ret "
                    + " == " + response);
            if (response.getCode() == 200)
            {
                verifyResultCode = PsXmlDataToolkit.parseVerificationData(response.getReader());
                if (null == verifyResultCode)
                {
                    verifyResultCode = "USS-0200";
                }
            }
            else
            {
                // Fault normalisation: a USS-prefixed fault is returned untouched, while a missing
                // or foreign one becomes USS-0 plus the HTTP status. So 404 yields USS-0404, and a
                // leftover -1 yields USS-0-1.
                verifyResultCode = PsXmlDataToolkit.parseFault(context, response.getReader());
                if (verifyResultCode == null)
                {
                    verifyResultCode = "USS-0" + String.valueOf(response.getCode());
                }
                else
                {
                    if (!verifyResultCode.substring(0, 3).equalsIgnoreCase("USS"))
                    {
                            verifyResultCode = "USS-0" + String.valueOf(response.getCode());
                    }
                }

            }
        }
        return verifyResultCode;
    }

    /**
     * 向USS服务器获取TGT，从而实现登录功能
     * onekey == true 为一键登录；onekey == false为普通登录
     */
    public static String getTgtData(Context context, String username, String password, boolean onekey)
    {
        // Both outcomes come back in one String: a ticket parsed from a 200 reply, or an error
        // value, and every error value built here begins with USS.
        String tgtData;
        String deviceId = PsDeviceInfo.getDeviceId(context);
        // Without a device ID the result is USS-0201 and no request is made.
        if(deviceId == null){
        	 tgtData = "USS-0201";
        }else{
        String type = getType(username);
        String serverUrl = PsServerInfo.queryServerUrl(context, "uss");
        String passString = null;
        String urlData=null;
        // One-key login posts the secret as onekpass to the get2 endpoint; normal login posts it
        // as password to get. The secret is appended last, after logging.
        if(onekey)
        {
        	passString ="onekpass=";
        	urlData = serverUrl + "authen/1.2/tgt/user/get2?" + type + "=" + urlEncode(username);
        }else
        {
        	passString = "password=";
            urlData = serverUrl + "authen/1.2/tgt/user/get?" + type + "=" + urlEncode(username);
        }
        String postData = "source=" + ToolUtil.getSource(context) + "&deviceidtype="
                + PsDeviceInfo.getDeviceidType(context) + "&deviceid="
                + deviceId + "&devicecategory="
                + PsDeviceInfo.getDeviceCategory(context) + "&devicevendor="
                + PsDeviceInfo.getDeviceVendor(context) + "&devicefamily="
                + PsDeviceInfo.getDeviceFamily(context) + "&devicemodel="
                + PsDeviceInfo.getDeviceModel(context) + "&lang="
                + PsDeviceInfo.getLanguage(context) + "&osname=Android&osversion="
                + PsDeviceInfo.getOsVersion(context);

        String imsi;
        if ((imsi = PsDeviceInfo.getSubscriberId(context)) != null){
            postData += "&imsi=" + imsi;
        }
        // Logged after the IMSI is added but before the secret is appended.
        if (PsLogUtil.getDebugLevel(context) > 0)
        {
            Log.i("LENOVOIDSDK", "POST: " + postData);
        }
        try
        {
            password = URLEncoder.encode(password, "UTF-8");
        } catch (Exception e)
        {
        }
        postData +="&"+passString+password;
        
        Log.i("DebugTrace", "OneKeyInfo intereface and data:::"+urlData);

        PsPushHttpReturn response = null;
        // One-key requests skip this branch and go through executeHttpPost even when the URL
        // starts with https, so only normal login gets the HTTPS retry ladder.
        if ((!onekey) && urlData.startsWith("https://"))
        {
        	response = mRequest.executeHttpsPost(context, urlData, postData,
        			CONTENTTYPE);
            if (response.getCode() == -1)
            {// https
            	response = mRequest.executeHttpsPost(context, urlData, postData,
            			CONTENTTYPE);
            }
            else if(response.getCode() == -2){
            	response = mRequest.executeHttpPost(context, urlData, postData,
            			CONTENTTYPE);
            }
        }
        else
        {// http
        	response = mRequest.executeHttpPost(context, urlData, postData,
        			CONTENTTYPE);
        }
        // A 200 whose ticket cannot be parsed becomes USS-0200; faults are normalised as in
        // getverificationstatus.
        if (response.getCode() == 200)
        {
            tgtData = PsXmlDataToolkit.parseTgtData(response.getReader());
            if (null == tgtData)
            {
                tgtData = "USS-0200";
            }
        }
        else
        {
            tgtData = PsXmlDataToolkit.parseFault(context, response.getReader());
            if (tgtData == null)
            {
                tgtData = "USS-0" + String.valueOf(response.getCode());
            }
            else
            {
                if (!tgtData.substring(0, 3).equalsIgnoreCase("USS"))
                {
                        tgtData = "USS-0" + String.valueOf(response.getCode());
                }
            }
        }
        
        }

        return tgtData;
    }
    
    /**
     * Exchanges an existing auth token for a ticket: the token goes out as passvalue with passtype
     * lpsust, and its type as realm, both added without encoding. Unlike getTgtData there is no
     * device ID check, so deviceid carries whatever getDeviceId returns.
     */
    public static String addAccountByToken(Context context, String authTokenType, String authToken)
	{
		String serverUrl = PsServerInfo.queryServerUrl(context,
				"uss");
		String urlData = serverUrl + "authennoup/1.0/tgt/getbypass";
		String postData = "source=" + ToolUtil.getSource(context) + "&passtype=lpsust"
				+ "&passvalue=" + authToken + "&realm=" + authTokenType
				+ "&deviceidtype=" + PsDeviceInfo.getDeviceidType(context)
				+ "&deviceid=" + PsDeviceInfo.getDeviceId(context)
				+ "&devicecategory=" + PsDeviceInfo.getDeviceCategory(context)
				+ "&devicevendor=" + PsDeviceInfo.getDeviceVendor(context)
				+ "&devicefamily=" + PsDeviceInfo.getDeviceFamily(context)
				+ "&devicemodel=" + PsDeviceInfo.getDeviceModel(context)
				+ "&lang=" + PsDeviceInfo.getLanguage(context);

		String imsi;
		if ((imsi = PsDeviceInfo.getSubscriberId(context)) != null)
			postData += "&imsi=" + imsi;

		PsPushHttpReturn response = null;
		// Same HTTPS retry and HTTP fallback as the other POST methods.
		if (urlData.startsWith("https://"))
		{
			response = mRequest.executeHttpsPost(context, urlData, postData,
					CONTENTTYPE);
			if (response.getCode() == -1)
			{// https
				response = mRequest.executeHttpsPost(context, urlData,
						postData, CONTENTTYPE);
			}
			else if (response.getCode() == -2)
			{
				response = mRequest.executeHttpPost(context, urlData, postData,
						CONTENTTYPE);
			}
		}
		else
		{// http
			response = mRequest.executeHttpPost(context, urlData, postData,
					CONTENTTYPE);
		}

		String tgtData;
		// Result mapping matches getTgtData: ticket on 200, USS-0200 when unparsable, otherwise a
		// USS fault or USS-0 plus the status.
		if (response.getCode() == 200)
		{
			tgtData = PsXmlDataToolkit.parseTgtData(response.getReader());
			if (null == tgtData)
			{
				tgtData = "USS-0200";
			}
		}
		else
		{
			tgtData = PsXmlDataToolkit.parseFault(context, response.getReader());
			if (tgtData == null)
			{
				tgtData = "USS-0" + String.valueOf(response.getCode());
			}
			else
			{
				if (!tgtData.substring(0, 3).equalsIgnoreCase("USS"))
				{
					tgtData = "USS-0" + String.valueOf(response.getCode());
				}
			}
		}

		return tgtData;
	}

    /**
     * Third Party application get appkey, callbackurl.
     */
    public static ThirdPartyInfo getAppKey(Context context, String thirdName)
    {
        // Fetches the app key and callback URL registered for a third-party name. Returns null for
        // any non-200 reply.
        ThirdPartyInfo appResult = new ThirdPartyInfo();
        String serverUrl = PsServerInfo.queryServerUrl(context, "uss");
        String urlData = serverUrl + "thirdparty/1.2/user3rd/getappkey";
        // thirdname is added without encoding, and unlike most requests here no source field is
        // sent.
        String postData = "&thirdname=" + thirdName + "&lang=" + PsDeviceInfo.getLanguage(context);
        String imsi;
        if ((imsi = PsDeviceInfo.getSubscriberId(context)) != null)
            postData += "&imsi=" + imsi;
        PsPushHttpReturn response = null;
        if (urlData.startsWith("https://"))
        {
        	response = mRequest.executeHttpsPost(context, urlData, postData,
        			CONTENTTYPE);
            if (response.getCode() == -1)
            {// https
                response = mRequest.executeHttpsPost(context, urlData, postData,
                		CONTENTTYPE);
            }
            else if(response.getCode() == -2){
            	 response = mRequest.executeHttpPost(context, urlData, postData,
            			 CONTENTTYPE);
            }
        }
        else
        {// http
        	response = mRequest.executeHttpPost(context, urlData, postData,
        			CONTENTTYPE);
        }

        if (response.getCode() == 200)
        {
            Log.d("test", "result.getAppkey == " + appResult.getAppkey());
            Log.d("test", "result.getCallbackurl == " + appResult.getCallbackurl());
            // The empty object made above is replaced by the parsed one; only the parsed object is
            // checked and returned.
            appResult = PsXmlDataToolkit.parseAppKey(response.getReader());
            // Null whenever either field is missing, so a non-null result always carries both app
            // key and callback URL.
            return (appResult.getAppkey() == null || appResult.getCallbackurl() == null) ? null
                    : appResult;
        }
        else
        {
            return null;
        }
    }
    
	/**
	 * Third Party application login lenovoid by Application
	 */
	public static LoginResultInfo thirdSsoLogin(Context context,
			String account, String accessToken, String appKey, String thirdName) {

		// The returned LoginResultInfo holds the outcome in resultData: the ticket on success or a
		// USS-prefixed error. Without a device ID it returns USS-0201 at once, before any request.
		LoginResultInfo loginResult = new LoginResultInfo();
		String deviceId = PsDeviceInfo.getDeviceId(context);
		
		if(deviceId == null){
			loginResult.setResultData("USS-0201");
			return loginResult;
		}
    	String type;
        // Same email or msisdn choice as getType, written inline; the account is appended to the
        // URL without encoding.
        if (account != null && account.contains("@")){
            type = "email";
        }else{
        	type = "msisdn";
        }
        String serverUrl = PsServerInfo.queryServerUrl(context,
                "uss");
        String urlData = serverUrl + "authenthird/1.0/tgt/getbythird?";
        urlData += type + "=" + account;
        String postData = "&thirdpartyname=" + thirdName + "&source="
                + ToolUtil.getSource(context) + "&deviceidtype="
                + PsDeviceInfo.getDeviceidType(context) + "&deviceid="
                + deviceId + "&devicecategory="
                + PsDeviceInfo.getDeviceCategory(context) + "&devicevendor="
                + PsDeviceInfo.getDeviceVendor(context) + "&devicefamily="
                + PsDeviceInfo.getDeviceFamily(context) + "&devicemodel="
                + PsDeviceInfo.getDeviceModel(context) + "&lang="
                + PsDeviceInfo.getLanguage(context) + "&osversion="
                + PsDeviceInfo.getOsVersion(context) + "&sdkversion="
                + PsDeviceInfo.getAppVersion(context) + "&appkey=" + appKey
                + "&accesstoken=" + accessToken;

        String imsi;
        if ((imsi = PsDeviceInfo.getSubscriberId(context)) != null)
            postData += "&imsi=" + imsi;

        PsPushHttpReturn response = null;
        // Same HTTPS retry and HTTP fallback as the other POST methods.
        if (urlData.startsWith("https://")) {
        	response = mRequest.executeHttpsPost(context, urlData, postData,
        			CONTENTTYPE);
            if (response.getCode() == -1)
            {// https
            	 response = mRequest.executeHttpsPost(context, urlData, postData,
            			 CONTENTTYPE);
            }
            else if(response.getCode() == -2){
            	response = mRequest.executeHttpPost(context, urlData, postData,
            			CONTENTTYPE);
            }
        } else {// http
        	response = mRequest.executeHttpPost(context, urlData, postData,
        			CONTENTTYPE);
        }

		// On 200 the parsed object replaces the one made above. resultData gets the ticket only
		// when both ticket and TTL were found, and USS-0200 otherwise, so a ticket is never
		// reported here without its TTL.
		if (response.getCode() == 200) {
			loginResult = PsXmlDataToolkit
					.parseSsoThirdLoginTgtData(response.getReader());
			// The ticket is masked as *** in this log line; TTL and username are logged in full.
			Log.d("test", "HHHHH loginResult.getTgtData() = "
					+ (loginResult.getTgtData() == null ? null : "***"));
			Log.d("test", "HHHHH loginResult.getTtl() = "
					+ loginResult.getTtl());
			Log.d("test", "HHHHH loginResult.getUsername() = "
					+ loginResult.getUsername());
			if (loginResult.getTgtData() == null
					|| loginResult.getTtl() == null) {
				loginResult.setResultData("USS-0200");
			} else {
				loginResult.setResultData(loginResult.getTgtData());
			}
			return loginResult;
		} else {
			// On failure the fault parser supplies the object. Its resultData becomes USS-0 plus
			// the HTTP status when missing or not USS-prefixed, so 401 gives USS-0401.
			loginResult = PsXmlDataToolkit.parseSsoThirdLoginFault(context,
					response.getReader());
			if (loginResult.getResultData() == null) {
				loginResult.setResultData("USS-0" + response.getCode());
			} else {
				if (!loginResult.getResultData().substring(0, 3)
						.equalsIgnoreCase("USS")) {
					loginResult.setResultData("USS-0" + response.getCode());
				}

			}
		}

		return loginResult;
	}

	/**
	 * Links a third-party identity to an account while logging in, returning the ticket or a
	 * USS-prefixed error string; USS-0201 when no device ID exists. onekey chooses between the
	 * get2 endpoint with onekpass and the phonebinding endpoint with password. regist is sent as
	 * its decimal value.
	 */
	public static String bindingThirdPartyAccount(Context context, String username, String password,
			String appKey, String accesstoken, String refreshtoken,
			String oauthversion, String tname, String tdes, boolean onekey, int regist)
	{
		Log.i("DebugTrace", "bindingThirdParty by HTTP");
		String tgtData;

		String deviceId = PsDeviceInfo.getDeviceId(context);
		if (deviceId == null)
		{
			tgtData = "USS-0201";
		}
		else
		{
			String type = getType(username);

			String serverUrl = PsServerInfo.queryServerUrl(context, "uss");
			
            // Both values are encoded in one try block. If the username throws, the password line
            // is skipped and the password is sent raw. The encoded username is what goes into the
            // URL below.
            try
            {
                username = URLEncoder.encode(username, "UTF-8");
                password = URLEncoder.encode(password, "UTF-8");
            } catch (Exception e)
            {

            }

			String passString = null;
			String urlData = null;
			if(onekey)
			{
				Log.i("DebugTrace", "=============one key bindingThirdParty by HTTP========authen/1.4/tgt/user=======");
				passString = "onekpass=";
				urlData = serverUrl + "authen/1.4/tgt/user/get2?" + type + "=" + username;
			}
			else
			{
				Log.i("DebugTrace", "=============normol bindingThirdParty by HTTP========wauthen/phonebinding=======");
				passString = "password=";
				urlData = serverUrl + "wauthen/phonebinding?" + type + "=" + username;

		        
			}

			// Third-party fields go into the body as given, except thirddesc: null maps to an
			// empty string, and the one-argument URLEncoder.encode encodes with the platform
			// default charset.
			String postData = "&name=" + tname + "&source=" + ToolUtil.getSource(context)
					+ "&deviceidtype=" + PsDeviceInfo.getDeviceidType(context) + "&deviceid="
					+ deviceId + "&devicecategory=" + PsDeviceInfo.getDeviceCategory(context)
					+ "&devicevendor=" + PsDeviceInfo.getDeviceVendor(context) + "&devicefamily="
					+ PsDeviceInfo.getDeviceFamily(context) + "&devicemodel="
					+ PsDeviceInfo.getDeviceModel(context) + "&lang="
					+ PsDeviceInfo.getLanguage(context) + "&appkey=" + appKey + "&accesstoken="
					+ accesstoken + "&refreshtoken=" + refreshtoken + "&oauthversion="
					+ oauthversion + "&regist=" + regist+"&thirddesc="
					+URLEncoder.encode(tdes==null?"":tdes);
		
			// Logged before the secret and IMSI are appended.
			if (PsLogUtil.getDebugLevel(context) > 0)
			{
				Log.i("LENOVOIDSDK", "POST: " + postData);
			}
            postData +="&"+passString+password;

			String imsi;
			if ((imsi = PsDeviceInfo.getSubscriberId(context)) != null)
				postData += "&imsi=" + imsi;

			PsPushHttpReturn response = null;
			// As in getTgtData, one-key requests bypass the HTTPS branch and use executeHttpPost.
			if ((!onekey) && urlData.startsWith("https://"))
			{
				response = mRequest.executeHttpsPost(context, urlData, postData,
						CONTENTTYPE);
				if (response.getCode() == -1)
				{// https
					response = mRequest.executeHttpsPost(context, urlData,
							postData, CONTENTTYPE);
				}
				else if (response.getCode() == -2)
				{
					response = mRequest.executeHttpPost(context, urlData, postData,
							CONTENTTYPE);
				}
			}
			else
			{// http
				response = mRequest.executeHttpPost(context, urlData, postData,
						CONTENTTYPE);
			}
		   
			
			// The 200 body is read by parseTgtData for one-key and by
			// parse_61_phonebinding_TgtData otherwise, matching the endpoint chosen above; a null
			// result becomes USS-0200.
			if (response.getCode() == 200)
			{
				Log.i("DebugTrace", "200 ok");
				if(onekey)
					tgtData = PsXmlDataToolkit.parseTgtData(response.getReader());
				else
					tgtData = PsXmlDataToolkit.parse_61_phonebinding_TgtData(response.getReader());
				if (null == tgtData)
				{
					tgtData = "USS-0200";
				}
			}
			else
			{
				Log.i("DebugTrace", "4XX bad");
				// Faults are normalised as in getTgtData: a USS fault as is, else USS-0 plus the
				// HTTP status.
				tgtData = PsXmlDataToolkit.parseFault(context, response.getReader());
				if (tgtData == null)
				{
					tgtData = "USS-0" + String.valueOf(response.getCode());
				}
				else
				{
					if (!tgtData.substring(0, 3).equalsIgnoreCase("USS"))
					{
						 tgtData = "USS-0" + String.valueOf(response.getCode());
					}

				}

			}
		}

		return tgtData;
	}

	/**
	 * Copies every line from reader into IODebug.txt in the app's files directory and echoes each
	 * line to the log. Exceptions are logged and swallowed, and the reader is closed in the
	 * finally block either way.
	 */
	private static void IODebuger(Reader reader, Context context) {
		Log.i("DebugTrace", "**start IODebuger**");
		BufferedReader buffreader = null;
		BufferedWriter buffwriter = null;
		FileWriter fw = null;
		try {

			File parent_file = context.getFilesDir();
			// FileWriter without an append flag replaces any earlier IODebug.txt.
			fw = new FileWriter(new File(parent_file, "IODebug.txt"));
			buffreader = new BufferedReader(reader);
			buffwriter = new BufferedWriter(fw);

			String aline = null;

			// readLine strips line endings and nothing is written between lines, so the file holds
			// the lines run together.
			while ((aline = buffreader.readLine()) != null) {

				Log.i("DebugTrace", "line data: " + aline);
				buffwriter.write(aline);

			}

		} catch (Exception e) {
			Log.i("DebugTrace", "** IODebuger Exception **");

		} finally {

			if (fw != null) {
				try {
					fw.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}

			if (buffreader != null) {
				try {
					buffreader.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
			if (buffwriter != null) {
				try {
					buffwriter.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}

		}

	}

    /**
     * Looks up user info with a service token and its realm. Returns the parsed UserInfo on 200
     * and null for any other status. parseUserInfo receives the whole body rather than a reader.
     */
    public static UserInfo getUserInfoByToken(Context context, String authToken, String authTokenType)
    {
        String serverUrl = PsServerInfo.queryServerUrl(context, "uss");
        String urlData = serverUrl + "verifyst/1.2/getuserinfo";
        String postData = "lpsust=" + authToken + "&realm=" + authTokenType
                + "&lang=" + PsDeviceInfo.getLanguage(context);

        Log.i("LenovoID:", "urlData:::" + urlData);
        PsPushHttpReturn response = null;
        // Same HTTPS retry and HTTP fallback as the other POST methods; the extra log lines do not
        // change the outcome.
        if (urlData.startsWith("https://"))
        {
        	response = mRequest.executeHttpsPost(context, urlData, postData,
        			CONTENTTYPE);
            if (response.getCode() == -1)
            {// https
            	response = mRequest.executeHttpsPost(context, urlData, postData,
            			CONTENTTYPE);
                Log.i("LenovoID:", "ret.getCode() == -1:::" + response.getCode());
            }
            else if(response.getCode() == -2){
            	response = mRequest.executeHttpPost(context, urlData, postData,
            			CONTENTTYPE);
            }
        }
        else
        {// http
        	response = mRequest.executeHttpPost(context, urlData, postData,
        			CONTENTTYPE);
            Log.i("LenovoID:", "!!!!!urlData.startsWith(https://)");
        }

        UserInfo userinfo = null;

        Log.i("LenovoID:", "getUserInfoByToken--->userinfo_ret_code" + response.getCode());
        Log.i("LenovoID:", "getUserInfoByToken--->userinfo_ret_body" + response.getBody().toString());

        // Any status other than 200, including a leftover -1 or -2, leaves userinfo null.
        if (response.getCode() == 200)
        {
            userinfo = PsXmlDataToolkit.parseUserInfo(response.getBody());
        }
        Log.i("LenovoID:", "getUserInfoByToken--->userinfo" + userinfo);
        return userinfo;
    }

    /**
     * Fetches user info with the ticket cached for account. Returns null when nothing is cached or
     * when the final reply is not 200.
     */
    public static UserInfo getUserInfoByTgt(Context context,String account)
    {
        UserInfo userinfo = null;
        String serverUrl;
        String urlData;
        String postData;

        String tgtData = LenovoIDSdkInnerDataCatche.getUserData(context,
                "TgtData",account);
        Log.i("DebugTrace","tgt is: "+(tgtData == null ? null : "***"));

        if (tgtData == null)
        {
            Log.e(TAG,"getUserInfoByTgt : get tgtData for account "+account+" error!");
        }
        else
        {
            PsPushHttpReturn response = null;
            Log.i("DebugTrace","begin get url");
            serverUrl = PsServerInfo.queryServerUrl(context, "uss");
            Log.i("DebugTrace","userServer : "+serverUrl);
            urlData = serverUrl + "autheninfo/1.2/getuserinfobytgt?";
            // postData is built once. It serves as the query string of the first HTTPS GET, after
            // the trailing ?, and as the body of the fallback POSTs.
            postData = "lpsutgt=" + tgtData
                    + "&source=" + ToolUtil.getSource(context)
                    + "&lang=" + PsDeviceInfo.getLanguage(context);

            // This ladder changes method as well as transport: the first attempt is an HTTPS GET,
            // then -1 switches to an HTTPS POST and -2 to an HTTP POST. A plain http URL goes
            // straight to an HTTP POST.
            if (urlData.startsWith("https://"))
            {
                Log.i("DebugTrace","urlData.startsWith(https:");
                response = mRequest.executeHttpsGet(context, urlData+postData);
                if (response.getCode() == -1)
                {
                    Log.i("DebugTrace","-1");
                    response = mRequest.executeHttpsPost(context, urlData, postData,
                    		CONTENTTYPE);
                }
                else if(response.getCode() == -2){
                    Log.i("DebugTrace","-2");
                	 response = mRequest.executeHttpPost(context, urlData, postData,
                			 CONTENTTYPE);
                }
            }
            else
            {// http
                Log.i("DebugTrace","http");
                response = mRequest.executeHttpPost(context, urlData, postData,
                		CONTENTTYPE);
            }

            // Only a 200 produces a UserInfo; the result is logged either way.
            if (response.getCode() == 200)
            {
                userinfo = PsXmlDataToolkit.parseUserInfo(response.getBody());
            }

            Log.i("DebugTrace","userinfo is :"+userinfo);
        }

        return userinfo;
    }

    /**
     * Ends the server session for the given ticket. Only the ticket, source and language are sent.
     * Returns 0 on 200, otherwise the number after USS- or the HTTP status, as in registerAccount.
     */
    public static int logout(Context context, String username,String tgtData)
    {
        int code;
            String serverUrl = PsServerInfo.queryServerUrl(context, "uss");
            String urlData = serverUrl + "authen/1.2/clientlogout";
            String postData = "lpsutgt=" + tgtData + "&source=" + ToolUtil.getSource(context)
                    + "&lang=" + PsDeviceInfo.getLanguage(context);

            PsPushHttpReturn response = null;
            if (urlData.startsWith("https://"))
            {
            	response = mRequest.executeHttpsPost(context, urlData, postData,
            			CONTENTTYPE);
                if (response.getCode() == -1)
                {// https
                	response = mRequest.executeHttpsPost(context, urlData, postData,
                			CONTENTTYPE);
                }
                else if(response.getCode() == -2){
                	 response = mRequest.executeHttpPost(context, urlData, postData,
                			 CONTENTTYPE);
                }
            }
            else
            {// http
            	 response = mRequest.executeHttpPost(context, urlData, postData,
            			 CONTENTTYPE);
            }

            // Same mapping as registerAccount: USS-0105 gives 105, and a non-USS fault gives the
            // HTTP status.
            if (response.getCode() == 200)
            {
                code = 0;
            }
            else
            {
                String errorCode = PsXmlDataToolkit.parseFault(context, response.getReader());
                if (errorCode == null)
                    code = response.getCode();
                else
                {
                    if (errorCode.substring(0, 3).equalsIgnoreCase("USS"))
                    	code = Integer.valueOf(errorCode.substring(4));
                    else
                        code = response.getCode();
                }
            }
        return code;
    }

    /**
     * Requests a service ticket for realm rid, using the ticket cached for username, and records
     * analytics events along the way. Returns the service ticket or a USS-prefixed error. USS-0202
     * comes back when nothing is cached, before any request or event.
     */
    public static String getStData(Context context, String rid, String username)
    {
        ParamMap map = new ParamMap();
        String tgtData = LenovoIDSdkInnerDataCatche.getUserData(context,
                "TgtData",username);
        String stData;
        if (tgtData == null)
        {
            stData = "USS-0202";
        }
        else
        {
			// One _get_st event marks each attempt. Each outcome below adds either _get_st_r_s, or
			// _get_st_r_f plus an error_ event carrying the final code.
			AnalyticsDataHelper.trackEvent("lenovoid_getst",
					rid + "_get_st", rid, 0, map);
        	
            String serverUrl = PsServerInfo.queryServerUrl(context, "uss");
            String urlData = serverUrl + "authen/1.2/st/get?lpsutgt=" + tgtData + "&realm="
                    + rid + "&source=" + ToolUtil.getSource(context) + "&lang="
                    + PsDeviceInfo.getLanguage(context);

            PsPushHttpReturn response = null;
            if (urlData.startsWith("https://"))
            {
                response = mRequest.executeHttpsGet(context, urlData);
                if (response.getCode() == -1)
                {// https
                    response = mRequest.executeHttpsGet(context, urlData);
                }
                else if(response.getCode() == -2){
                    response = mRequest.executeHttpGet(context, urlData);
                }
            }
            else
            {// http
                response = mRequest.executeHttpGet(context, urlData);
            }

            if (response.getCode() == 200)
            {
                stData = PsXmlDataToolkit.parseSTData(response.getReader());
                // A 200 whose parsed value starts with USS counts as failure and is replaced by
                // USS-0200.
                if(!stData.startsWith("USS"))
                {
                	AnalyticsDataHelper.trackEvent("lenovoid_getst", rid + "_get_st_r_s", rid, 0, map);
                }else{
                	AnalyticsDataHelper.trackEvent("lenovoid_getst", rid + "_get_st_r_f", rid, 0, map);
                	AnalyticsDataHelper.trackEvent("lenovoid_" + rid + "_get_st_r_f", "error_" + "USS-0200", rid, 0, map);
                	stData = "USS-0200";
                }
            }
            else
            {
            	// The failure event is recorded before parsing; the detail event then carries the
            	// final code, so a 503 without a USS fault records error_USS-0503.
            	AnalyticsDataHelper.trackEvent("lenovoid_getst", rid + "_get_st_r_f", rid, 0, map);
                stData = PsXmlDataToolkit.parseFault(context, response.getReader());
                if (stData == null)
                {
                	AnalyticsDataHelper.trackEvent("lenovoid_" + rid + "_get_st_r_f", "error_" + "USS-0" + String.valueOf(response.getCode()), rid, 0, map);
                    stData = "USS-0" + String.valueOf(response.getCode());
                }
                else
                {
                    if (!stData.substring(0, 3).equalsIgnoreCase("USS"))
                    {
                    	AnalyticsDataHelper.trackEvent("lenovoid_" + rid + "_get_st_r_f", "error_" + "USS-0" + String.valueOf(response.getCode()), rid, 0, map);
                        stData = "USS-0" + String.valueOf(response.getCode());
                    }else
                    {
                    	AnalyticsDataHelper.trackEvent("lenovoid_" + rid + "_get_st_r_f", "error_" + stData, rid, 0, map);
                    }

                }

            }
        }

        return stData;

    }
    
    /**
     * Works like getStData, but the ticket is passed in rather than read from the cache. The
     * request also carries package name, package signature and app name, and only appname is
     * encoded. Events go straight through AnalyticsTracker.
     */
    public static String getStCredentialByServer(Context context, String rid, String username,String tgtData,String packagename,String packagesign,String appname)
    {
        String stData;
        Log.i("PsUserServerRequestL", "Start get the Credential from server http:---------->06E inside");
        if (tgtData == null)
        {
            stData = "USS-0202";
        }
        else
        {
			AnalyticsTracker.getInstance().trackEvent("lenovoid_getst", rid+"_get_st", rid,0);
        	
            String serverUrl = PsServerInfo.queryServerUrl(context, "uss");
            String urlData = serverUrl + "authen/1.2/st/getbycredential?lpsutgt=" + tgtData + "&realm="
                    + rid + "&packagename="+packagename+"&packagesign="+packagesign+"&appname="+urlEncode(appname)+"&source="+ ToolUtil.getSource(context) + "&lang="
                    + PsDeviceInfo.getLanguage(context);
            // The ticket is replaced by *** before the URL is logged.
            Log.i("PsUserServerRequestL", "06E-->urlData:"+urlData.replace(tgtData, "***"));
            PsPushHttpReturn response = null;
            if (urlData.startsWith("https://"))
            {
                response = mRequest.executeHttpsGet(context, urlData);
                if (response.getCode() == -1)
                {// https
                    response = mRequest.executeHttpsGet(context, urlData);
                }
                else if(response.getCode() == -2){
                    response = mRequest.executeHttpGet(context, urlData);
                }
            }
            else
            {// http
                response = mRequest.executeHttpGet(context, urlData);
            }

            Log.e("PsUserServerRequestL", "getStData_______" + response.toString());
            if (response.getCode() == 200)
            {
                stData = PsXmlDataToolkit.parseSTData(response.getReader());
                // Here a null parse and a USS-prefixed value both count as failure and become
                // USS-0200.
                if(stData != null && !stData.startsWith("USS"))
                {
					AnalyticsTracker.getInstance().trackEvent(
							"lenovoid_getst", rid+ "_get_st_r_s", rid,
							0);
                }else{
					AnalyticsTracker.getInstance().trackEvent(
							"lenovoid_getst", rid+ "_get_st_r_f", rid,
							0);

					AnalyticsTracker.getInstance().trackEvent(
							"lenovoid_" + rid+ "_get_st_r_f", "error_"
							+ "USS-0200", rid, 0);
                	stData = "USS-0200";
                }
            }
            else
            {
                stData = PsXmlDataToolkit.parseFault(context, response.getReader());
    			AnalyticsTracker.getInstance().trackEvent("lenovoid_getst", rid+ "_get_st_r_f", rid, 0);
                if (stData == null)
                {
        			AnalyticsTracker.getInstance().trackEvent("lenovoid_" + rid+ "_get_st_r_f", "error_"
        					+ "USS-0" + response.getCode(), rid, 0);
                    stData = "USS-0" + String.valueOf(response.getCode());
                }
                else
                {
                    if (!stData.substring(0, 3).equalsIgnoreCase("USS"))
                    {
                    	AnalyticsTracker.getInstance().trackEvent("lenovoid_" + rid+ "_get_st_r_f", "error_"
                                + "USS-0" + response.getCode(), rid, 0);
                        stData = "USS-0" + String.valueOf(response.getCode());
                    }else
                    {
                    	// A fault starting with USS-0701 is reported as error_USS-0701 whatever
                    	// text follows it; other USS faults are reported in full. Either way the
                    	// fault string itself is returned.
                    	if(stData.startsWith("USS-0701"))
                    	{
                        	AnalyticsTracker.getInstance().trackEvent("lenovoid_" + rid+ "_get_st_r_f", "error_"
                                    + "USS-0701", rid, 0);
                    	}else
                    	{
                        	AnalyticsTracker.getInstance().trackEvent("lenovoid_" + rid+ "_get_st_r_f", "error_"
                                    + stData, rid, 0);
                    	}
            			Log.i("LenovoID:", "Maybe 0701：" + stData);
                    }

                }

            }
        }

        return stData;

    }


    /**
     * Starts password recovery for username, gated by captcha ID t and answer c. Returns 0 on 200
     * or a numeric code mapped as in registerAccount.
     */
    public static int forgetPassword(Context context, String username, String captchaId, String captcha)
    {
        String type = getType(username);
        int code;
        String serverUrl = PsServerInfo.queryServerUrl(context, "uss");
        String urlData = serverUrl + "accounts/1.2/passwd/forgot?" + type + "=" + urlEncode(username);
        String postData = "t=" + captchaId + "&c=" + captcha + "&source=" + ToolUtil.getSource(context) + "&lang="
                + PsDeviceInfo.getLanguage(context);

        PsPushHttpReturn response = null;
        if (urlData.startsWith("https://"))
        {
        	response = mRequest.executeHttpsPost(context, urlData, postData,
        			CONTENTTYPE);
            if (response.getCode() == -1)
            {// https
            	response = mRequest.executeHttpsPost(context, urlData, postData,
            			CONTENTTYPE);
            }
            else if(response.getCode() == -2){
            	response = mRequest.executeHttpPost(context, urlData, postData,
            			CONTENTTYPE);
            }
        }
        else
        {// http
        	response = mRequest.executeHttpPost(context, urlData, postData,
        			CONTENTTYPE);
        }

        if (response.getCode() == 200)
        {
            code = 0;
        }
        else
        {
            String errorCode = PsXmlDataToolkit.parseFault(context, response.getReader());
            if (errorCode == null)
                code = response.getCode();
            else
            {
                if (errorCode.substring(0, 3).equalsIgnoreCase("USS"))
                	code = Integer.valueOf(errorCode.substring(4));
                else
                    code = response.getCode();
            }
        }
        return code;
    }

    /**
     * Changes the password, sending the old one as password and the new one as newpassword.
     * Returns 0 on 200 or a numeric code mapped as in registerAccount.
     */
    public static int setPasswdInfo(Context context, String oldpassword, String newpassword,
            String username)
    {
        String type = getType(username);
        int code;
        String serverUrl = PsServerInfo.queryServerUrl(context, "uss");
        String urlData = serverUrl + "accounts/1.2/passwd/modify?" + type + "=" + urlEncode(username);
        try
        {
            // Each password is encoded in its own try, so a failure in one leaves only that value
            // raw.
            oldpassword = URLEncoder.encode(oldpassword, "UTF-8");
        } catch (Exception e)
        {

        }

        try
        {
            newpassword = URLEncoder.encode(newpassword, "UTF-8");
        } catch (Exception e)
        {

        }
        String postData = "password=" + oldpassword + "&newpassword=" + newpassword + "&source="
                + ToolUtil.getSource(context) + "&lang=" + PsDeviceInfo.getLanguage(context);

        PsPushHttpReturn response = null;
        if (urlData.startsWith("https://"))
        {
        	response = mRequest.executeHttpsPost(context, urlData, postData,
        			CONTENTTYPE);
            if (response.getCode() == -1)
            {// https
            	response = mRequest.executeHttpsPost(context, urlData, postData,
            			CONTENTTYPE);
            }
            else if(response.getCode() == -2){
            	response = mRequest.executeHttpPost(context, urlData, postData,
            			CONTENTTYPE);
            }
        }
        else
        {// http
        	response = mRequest.executeHttpPost(context, urlData, postData,
        			CONTENTTYPE);
        }

        if (response.getCode() == 200)
        {
            code = 0;
        }
        else
        {
            String errorCode = PsXmlDataToolkit.parseFault(context, response.getReader());
            if (errorCode == null)
                code = response.getCode();
            else
            {
                if (errorCode.substring(0, 3).equalsIgnoreCase("USS"))
                	code = Integer.valueOf(errorCode.substring(4));
                else
                    code = response.getCode();
            }
        }
        return code;
    }
    
    /**
     * Same endpoint, body fields, transport and result mapping as setPasswdInfo.
     */
    public static int setPasswdInfo_CN(Context context, String oldpassword,
    		String newpassword,String username)
    {
    	String type = getType(username);
    	int code;
    	String serverUrl = PsServerInfo.queryServerUrl(context, "uss");
    	String urlData = serverUrl + "accounts/1.2/passwd/modify?" + type + "=" + urlEncode(username);
    
    	try
    	{
    		newpassword = URLEncoder.encode(newpassword, "UTF-8");
    	} catch (Exception e)
    	{     	
    	}
    	
    	// The old password goes through urlEncode, which, like the try block used for the new one,
    	// keeps the raw value if encoding throws.
    	String postData = "password="+urlEncode(oldpassword) + "&newpassword=" + newpassword
    			+ "&source=" + ToolUtil.getSource(context) + "&lang="
    			+ PsDeviceInfo.getLanguage(context);
    	
    	PsPushHttpReturn response = null;
    	if (urlData.startsWith("https://"))
		{
    		response = mRequest.executeHttpsPost(context, urlData, postData,
    				CONTENTTYPE);
			if (response.getCode() == -1)
			{
				response = mRequest.executeHttpsPost(context, urlData,
						postData, CONTENTTYPE);
			}
			else if (response.getCode() == -2)
			{
				response = mRequest.executeHttpPost(context, urlData, postData,
						CONTENTTYPE);
			}
		}
		else
		{
			response = mRequest.executeHttpPost(context, urlData, postData,
					CONTENTTYPE);
		}
    	if (response.getCode() == 200)
		{
			code = 0;
		}
		else
		{
			String errorCode = PsXmlDataToolkit.parseFault(context,
					response.getReader());
			if (errorCode == null)
				code = response.getCode();
			else
			{
				if (errorCode.substring(0, 3).equalsIgnoreCase("USS"))
                	code = Integer.valueOf(errorCode.substring(4));
				else
					code = response.getCode();
			}
		}
		return code;
    }

    /**
     * Renews the TGT stored for the given account.
     */
    public static String getNewTgtData(Context context, String account)
    {
        // Sends the ticket cached for account to the renew endpoint and returns the renewed ticket
        // or a USS-prefixed error. USS-0202 comes back when nothing is cached, before any event.
        // This method writes nothing back to the cache.
        ParamMap map = new ParamMap();
        String tgtData = LenovoIDSdkInnerDataCatche.getUserData(context,
                "TgtData",account);
        String newTgtData;
        if (tgtData == null)
        {
            newTgtData = "USS-0202";
        }
        else
        {
    		// Events follow the getStData pattern: one renew_tgt per attempt, then renew_tgt_r_s
    		// on success, or renew_tgt_r_f plus an error_ detail event.
    		AnalyticsDataHelper.trackEvent("lenovoid_renewtgt", "renew_tgt", "", 0, map);
        	
            String serverUrl = PsServerInfo.queryServerUrl(context, "uss");
            String urlData = serverUrl + "authen/1.2/tgt/renew";
            String postData = "lpsutgt=" + tgtData + "&source=" + ToolUtil.getSource(context)
                    + "&lang=" + PsDeviceInfo.getLanguage(context);
            PsPushHttpReturn response = null;
            if (urlData.startsWith("https://"))
            {
            	response = mRequest.executeHttpsPost(context, urlData, postData,
            			CONTENTTYPE);
                if (response.getCode() == -1)
                {// https
                	response = mRequest.executeHttpsPost(context, urlData, postData,
                			CONTENTTYPE);
                }
                else if(response.getCode() == -2){
                	response = mRequest.executeHttpPost(context, urlData, postData,
                			CONTENTTYPE);
                }
            }
            else
            {// http
            	response = mRequest.executeHttpPost(context, urlData, postData,
            			CONTENTTYPE);
            }

            if (response.getCode() == 200)
            {
                // Unlike getStData, any non-null parsed value counts as success here, with no
                // check for a USS prefix.
                newTgtData = PsXmlDataToolkit.parseNewTgtData(response.getReader());
                if (newTgtData != null)
                {
            		AnalyticsDataHelper.trackEvent("lenovoid_renewtgt", "renew_tgt_r_s", "", 0, map);
                }else
                {
            		AnalyticsDataHelper.trackEvent("lenovoid_renewtgt", "renew_tgt_r_f", "", 0, map);
                	AnalyticsDataHelper.trackEvent("lenovoid_renew_tgt_r_f","error_USS-0200", "", 0, map);
                	newTgtData = "USS-0200";
                }
            }
            else
            {
        		AnalyticsDataHelper.trackEvent("lenovoid_renewtgt", "renew_tgt_r_f", "", 0, map);
                newTgtData = PsXmlDataToolkit.parseFault(context, response.getReader());
                if (newTgtData == null)
                {
                	AnalyticsDataHelper.trackEvent("lenovoid_renew_tgt_r_f","error_USS-0" + String.valueOf(response.getCode()), "", 0, map);
                	newTgtData = "USS-0" + String.valueOf(response.getCode());
                }else
                {
                    // A USS fault is returned and reported unchanged; anything else becomes USS-0
                    // plus the HTTP status, so 502 gives USS-0502.
                    if (newTgtData.substring(0, 3).equalsIgnoreCase("USS"))
                    {
                    	AnalyticsDataHelper.trackEvent("lenovoid_renew_tgt_r_f","error_"+newTgtData, "", 0, map);
                    }else
                    {
                    	AnalyticsDataHelper.trackEvent("lenovoid_renew_tgt_r_f","error_USS-0" + String.valueOf(response.getCode()), "", 0, map);
                    	newTgtData = "USS-0" + String.valueOf(response.getCode());
                    }
                }
            }
        }

        return newTgtData;
    }
}
