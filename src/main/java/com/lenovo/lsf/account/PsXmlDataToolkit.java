/*
 * Turns server responses into values the account code uses: XML replies are read with a
 * namespace-aware pull parser, and JSON replies with org.json. The ticket parsers look inside a
 * TicketInfo element and join the fields they find with colons into one string, returning null
 * when a required field is missing. The fault parsers collect error codes and extra details. Every
 * method is static and builds its own parser, so nothing is shared between calls except the log
 * tag. Most methods catch exceptions, print the stack trace and return null, a partly filled
 * object or, for parseSTData, the code USS-0200.
 */
package com.lenovo.lsf.account;

import android.content.Context;
import android.util.Log;

import com.lenovo.lsf.account.model.BindAccountInfo;
import com.lenovo.lsf.account.model.LoginResultInfo;
import com.lenovo.lsf.account.model.ThirdPartyInfo;
import com.lenovo.lsf.account.model.UserInfo;
import com.lenovo.lsf.account.model.WeiboInfo;

import java.io.Reader;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserFactory;

/** Data analysis class.
 * @category Internal class.
 */
class PsXmlDataToolkit {
    /**
     * Log tag for the error code line in parseFault; the url line there uses a tag of its own.
     */
    private final static String TAG = "RK_PUSHSDK";

    /** Parse tgt data.
     * @param reader Reader.
     * @category Internal method.
     * @return String TGT data.
     */
    public static String parseTgtData(Reader reader) {
        try {
        	String PrimaryName = null;
            String value = null;
            String TTL = null;
            String Userid = null;
            String Username = null;
            int eventType;
            int c;
            XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
            factory.setNamespaceAware(true);
            XmlPullParser xp = factory.newPullParser();
            xp.setInput(reader);
            eventType = xp.getEventType();
            while (eventType != XmlPullParser.END_DOCUMENT) {
                if (eventType == XmlPullParser.START_TAG) {
                    if (xp.getName().equalsIgnoreCase("TicketInfo")) {
                        // After nextText the parser sits on the child's end tag while c still
                        // holds START_TAG, so the loop ends only when next() itself returns the
                        // closing TicketInfo tag. Children with other names are stepped over.
                        do {
                            c = xp.next();
                            if (c == XmlPullParser.START_TAG) {
                                if (xp.getName().equalsIgnoreCase("Value"))
                                    value = xp.nextText();
                                if (xp.getName().equalsIgnoreCase("TTL"))
                                    TTL = xp.nextText();
                                if (xp.getName().equalsIgnoreCase("Userid"))
                                    Userid = xp.nextText();
                                if (xp.getName().equalsIgnoreCase("Username"))
                                    Username = xp.nextText();
                                if (xp.getName().equalsIgnoreCase("PrimaryName"))
                                	PrimaryName = xp.nextText();
                            }
                        } while (!(c == XmlPullParser.END_TAG && xp.getName().equalsIgnoreCase("TicketInfo")));
                        // Only the first TicketInfo element is read; any later ones are ignored.
                        break;
                    }
                }
                eventType = xp.next();
            }
            // Value, TTL and Userid are required. For Value abc, TTL 3600, Userid 42 and Username
            // u the result is abc:3600:42:u. Without a Username element, the PrimaryName text
            // takes the fourth place.
            if (value == null || TTL == null || Userid == null) {
                return null;
            } else {
            	if (Username == null){
            		return (value + ":" + TTL + ":" + Userid + ":" + PrimaryName);
            	}else {
            		return (value + ":" + TTL + ":" + Userid + ":" + Username);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Unlike parseTgtData, this reads matching tags anywhere in the document, not only inside
     * TicketInfo, so a later Value or TTL replaces an earlier one; PrimaryName text is consumed
     * and dropped. The value:TTL:Userid:Username string is built only when the LoginResponse end
     * tag is reached.
     */
    public static String parse_61_phonebinding_TgtData(Reader reader) {
        try {
        	String value = null;
        	String TTL = null;
        	String Userid = null;
        	String Username = null;
        	int eventType;
        	XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
        	factory.setNamespaceAware(true);
        	XmlPullParser xp = factory.newPullParser();
            xp.setInput(reader);
            eventType = xp.getEventType();
            while (eventType != XmlPullParser.END_DOCUMENT) {
                if (eventType == XmlPullParser.START_TAG) {
                        if (xp.getName().equalsIgnoreCase("Value"))
                            value = xp.nextText();
                        if (xp.getName().equalsIgnoreCase("TTL"))
                            TTL = xp.nextText();
                        if (xp.getName().equalsIgnoreCase("Userid"))
                            Userid = xp.nextText();
                        if (xp.getName().equalsIgnoreCase("Username"))
                            Username = xp.nextText();
                        if (xp.getName().equalsIgnoreCase("PrimaryName"))
                            xp.nextText();
                }
                // eventType still holds START_TAG after a nextText call above, so the end tag that
                // call stopped on is not tested here. Only an end tag reached through next() can
                // close LoginResponse.
                if (eventType == XmlPullParser.END_TAG) {
                	if (xp.getName().equalsIgnoreCase("LoginResponse")) {
                		if (value == null || TTL == null || Userid == null) {
                			return null;
                		} else {
                			return (value + ":" + TTL + ":" + Userid + ":" + Username);
                		}
                	}
				}
                eventType = xp.next();
            }
            // No result unless the LoginResponse element was closed
            return null;
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    /** Parse new tgt data.
     * @param reader Reader.
     * @category Internal method.
     * @return String New tgt data.
     */
    public static String parseNewTgtData(Reader reader) {
        // Runs the same TicketInfo scan as parseTgtData but without the user name fields. For
        // Value abc, TTL 3600 and Userid 42 it returns abc:3600:42, or null if any of the three is
        // missing.
        try {
        	String value = null;
        	String TTL = null;
        	String Userid = null;
        	int eventType;
            int c;
            XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
            factory.setNamespaceAware(true);
            XmlPullParser xp = factory.newPullParser();
            xp.setInput(reader);
            eventType = xp.getEventType();
            while (eventType != XmlPullParser.END_DOCUMENT) {
                if (eventType == XmlPullParser.START_TAG) {
                    if (xp.getName().equalsIgnoreCase("TicketInfo")) {
                        do {
                            c = xp.next();
                            if (c == XmlPullParser.START_TAG) {
                                if (xp.getName().equalsIgnoreCase("Value"))
                                    value = xp.nextText();
                                if (xp.getName().equalsIgnoreCase("TTL"))
                                    TTL = xp.nextText();
                                if (xp.getName().equalsIgnoreCase("Userid"))
                                    Userid = xp.nextText();
                            }
                        } while (!(c == XmlPullParser.END_TAG && xp.getName()
                                .equalsIgnoreCase("TicketInfo")));
                        break;
                    }
                }
                eventType = xp.next();
            }
            if (value == null || TTL == null || Userid == null) {
                return null;
            } else {
            	return (value + ":" + TTL + ":" + Userid);
            }
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    /** Parse st data.
     * @param reader Reader.
     * @category Internal method.
     * @return String ST data, or the error code "USS-0200".
     */
    public static String parseSTData(Reader reader) {
        // Every TicketInfo element is read, not just the first. These holders are not cleared
        // between elements, so a ticket missing a field reuses the value left by an earlier one.
        String ename = null;
        String value = null;
        String TTL = null;
        String st = null;
        String tgt = null;
        int eventType;
        int c;
        try {
            XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
            factory.setNamespaceAware(true);
            XmlPullParser xp = factory.newPullParser();
            xp.setInput(reader);
            eventType = xp.getEventType();
            while (eventType != XmlPullParser.END_DOCUMENT) {
                if (eventType == XmlPullParser.START_TAG) {
                    if (xp.getName().equalsIgnoreCase("TicketInfo")) {
                        do {
                            c = xp.next();
                            if (c == XmlPullParser.START_TAG) {
                                if (xp.getName().equalsIgnoreCase("Name"))
                                    ename = xp.nextText();
                                if (xp.getName().equalsIgnoreCase("Value"))
                                    value = xp.nextText();
                                if (xp.getName().equalsIgnoreCase("TTL"))
                                    TTL = xp.nextText();
                            }
                        } while (!(c == XmlPullParser.END_TAG && xp.getName()
                                .equalsIgnoreCase("TicketInfo")));
                        // The ticket name picks the slot. lpsst, compared ignoring case, and
                        // lpsust, compared exactly, both fill the service ticket, and lpstgt fills
                        // the tgt. A later ticket of the same kind replaces an earlier one.
                        if (ename != null && value != null && TTL != null) {
                            if (ename.equalsIgnoreCase("lpsst")) {
                                st = value + ":" + TTL;
                            } else if (ename.equals("lpsust")) {
                                st = value + ":" + TTL;
                            } else if (ename.equals("lpstgt")){
                                tgt = value + ":" + TTL;
                            }
                        }
                    }
                }
                eventType = xp.next();
            }
        } catch (Exception e) {
            // The exception is only printed, so tickets read before the failure still produce a
            // result below.
            e.printStackTrace();
        }
        // Without a service ticket the fixed code USS-0200 is returned. With an lpsst ticket s1 of
        // TTL 60 and an lpstgt ticket t1 of TTL 90 the result is s1:60:t1:90; with no tgt ticket
        // the tail is the text null.
        if (st == null) {
            return "USS-0200";
        } else {
            return st + ":" + tgt;
        }
    }

    /** Parse fault data.
     * @param reader Reader.
     * @category Internal method.
     * @return String Error code, with "#" and the url appended if present.
     */
    public static String parseFault(Context context, Reader reader) {
        try {
            String errorCode = null;
            int eventType;
            XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
            factory.setNamespaceAware(true);
            XmlPullParser xp = factory.newPullParser();
            xp.setInput(reader);
            eventType = xp.getEventType();
            // Scans the whole document. The last Code element wins, and each non-empty url is
            // appended after a # sign, so Code E1 followed by url U yields E1#U. Logging happens
            // only when PsLogUtil reports a debug level above zero.
            while (eventType != XmlPullParser.END_DOCUMENT) {
                if (eventType == XmlPullParser.START_TAG) {
                    if (xp.getName().equalsIgnoreCase("Code")){
                        errorCode = xp.nextText();
                        if (PsLogUtil.getDebugLevel(context) > 0) {
                            Log.i(TAG,  "ErrorCode: " + errorCode);
                        }
                    }
                    if (xp.getName().equalsIgnoreCase("url")){
                        String url = xp.nextText();
                        if (url != null && !"".equalsIgnoreCase(url)) {
                            errorCode += "#" + url;
                        }
                        if (PsLogUtil.getDebugLevel(context) > 0) {
                            Log.i("LenovoID:", "url: " + url);
                        }
                    }
                }
                eventType = xp.next();
            }
            return errorCode;
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    /** Parse verification data.
     * @param reader Reader.
     * @category Internal method.
     * @return String Verify status.
     */
    public static String parseVerificationData(Reader reader) {
        try {
        	String data = null;
        	XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
        	factory.setNamespaceAware(true);
            XmlPullParser xp = factory.newPullParser();
            xp.setInput(reader);
            // Returns the text of the first status element and stops there, or null when the
            // document has none. tName is null on non-tag events, which does no harm because the
            // START_TAG test runs first.
            for (int eventType = xp.getEventType(); eventType != XmlPullParser.END_DOCUMENT; eventType = xp
                    .next()) {
                String tName = xp.getName();
                if (eventType == XmlPullParser.START_TAG && tName.equalsIgnoreCase("status")) {
                    data = xp.nextText();
                    return data;
                }
            }
            return data;
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    /** Parse user information data.
     * @param res JSON response.
     * @category Internal method.
     * @return UserInfo User information.
     */
    public static UserInfo parseUserInfo(String res) {
        // AccountID, Username, DeviceID and verified are required. getString throws JSONException
        // for a missing key, so the method returns null rather than a partial UserInfo. Location
        // is optional.
        UserInfo userinfo = new UserInfo();
        try {
            JSONObject jsonRes = new JSONObject(res);
            JSONObject jsonobj = jsonRes.getJSONObject("IdentityInfo");
            userinfo.setUserId(jsonobj.getString("AccountID"));
            userinfo.setUserName(jsonobj.getString("Username"));
            userinfo.setDeviceID(jsonobj.getString("DeviceID"));
            String verified = jsonobj.getString("verified");
            // Only the exact string 1 marks the user as verified; any other value, such as 0 or
            // true, leaves it false.
            if (verified != null && verified.equals("1")) {
                userinfo.setVerified(true);
            } else {
                userinfo.setVerified(false);
            }
            if(jsonobj.has("Location")){
            	userinfo.setLocation((jsonobj.getString("Location")));
            }
            if (jsonobj.has("Alias")) {
            	JSONArray jsonArray = jsonobj.getJSONArray("Alias");
            	Log.d("test","HHHHHHHH jsonArray = "+jsonArray);
            	// Only the first Alias entry becomes the bound account; further entries are
            	// ignored, and an empty array leaves it unset. A missing AliasName or
            	// AliasVerified key makes the whole method return null.
            	if (jsonArray != null && jsonArray.length() > 0) {
            		Log.d("test","HHHHHHHH jsonArray.length = "+jsonArray.length());
					JSONObject jobj = jsonArray.getJSONObject(0);
	            	BindAccountInfo bindaccountInfo = new BindAccountInfo();
					bindaccountInfo.setBindName(jobj.getString("AliasName"));
					bindaccountInfo.setStatus(jobj.getString("AliasVerified"));
					userinfo.setBindAccount(bindaccountInfo);
				}
			}
        } catch (JSONException e) {
            e.printStackTrace();
            return null;
        }
        return userinfo;
    }
    
    /** Parse user information data.
     * @param res JSON response.
     * @category Internal method.
     * @return UserInfo User information.
     */
    public static UserInfo parseInfoByTgt(String res) {
        // Parses the same IdentityInfo layout with the same required keys and rules as
        // parseUserInfo.
        UserInfo userinfo = new UserInfo();
        try {
            JSONObject jsonRes = new JSONObject(res);
            JSONObject jsonobj = jsonRes.getJSONObject("IdentityInfo");
            userinfo.setUserId(jsonobj.getString("AccountID"));
            userinfo.setUserName(jsonobj.getString("Username"));
            userinfo.setDeviceID(jsonobj.getString("DeviceID"));
            String verified = jsonobj.getString("verified");
            if (verified != null && verified.equals("1")) {
                userinfo.setVerified(true);
            } else {
                userinfo.setVerified(false);
            }
            if(jsonobj.has("Location")){
            	userinfo.setLocation((jsonobj.getString("Location")));
            }
            if (jsonobj.has("Alias")) {
            	JSONArray jsonArray = jsonobj.getJSONArray("Alias");
            	Log.d("test","HHHHHHHH jsonArray = "+jsonArray);
            	if (jsonArray != null && jsonArray.length() > 0) {
            		Log.d("test","HHHHHHHH jsonArray.length = "+jsonArray.length());
					JSONObject jobj = jsonArray.getJSONObject(0);
	            	BindAccountInfo bindaccountInfo = new BindAccountInfo();
					bindaccountInfo.setBindName(jobj.getString("AliasName"));
					bindaccountInfo.setStatus(jobj.getString("AliasVerified"));
					userinfo.setBindAccount(bindaccountInfo);
				}
			}
        } catch (JSONException e) {
            e.printStackTrace();
            return null;
        }
        return userinfo;
    }

    /**
     * Reads id, screen_name and profile_image_url from a flat JSON object. A JSONException is only
     * printed, so the returned WeiboInfo is never null but keeps only the fields read before the
     * failing key.
     */
    public static WeiboInfo parseWeiboInfo(String response){
        WeiboInfo info = new WeiboInfo();
        try {
                JSONObject jsonobj = new JSONObject(response);
                info.setId(jsonobj.getString("id"));
                info.setScrrenName(jsonobj.getString("screen_name"));
                info.setProfileImageUrl(jsonobj.getString("profile_image_url"));
        } catch (JSONException e) {
                e.printStackTrace();
        }
        return info;
    }
    
    /**
     * Fills a LoginResultInfo from the first TicketInfo element, mapping Value to the tgt data,
     * plus TTL, Userid and Username. The object is returned even when parsing fails, holding
     * whatever was set by then, so callers get a non-null result and must check its fields.
     */
    public static LoginResultInfo parseSsoThirdLoginTgtData(Reader reader) {
		LoginResultInfo ssoResult = new LoginResultInfo();

		try {
			XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
			factory.setNamespaceAware(true);
			XmlPullParser xp = factory.newPullParser();
			xp.setInput(reader);

			for (int eventType = xp.getEventType(); eventType != XmlPullParser.END_DOCUMENT; eventType = xp
					.next()) {
				int c;
				if (eventType == XmlPullParser.START_TAG && xp.getName().equalsIgnoreCase("TicketInfo")) {
					do {
						c = xp.next();
						if (c == XmlPullParser.START_TAG) {
							if (xp.getName().equalsIgnoreCase("Value"))
								ssoResult.setTgtData(xp.nextText());
							if (xp.getName().equalsIgnoreCase("TTL"))
								ssoResult.setTtl(xp.nextText());
							if (xp.getName().equalsIgnoreCase("Userid"))
								ssoResult.setUserId(xp.nextText());
							if (xp.getName().equalsIgnoreCase("Username"))
								ssoResult.setUsername(xp.nextText());
						}
					} while (!(c == XmlPullParser.END_TAG && xp.getName().equalsIgnoreCase("TicketInfo")));
					break;
				}
			}
			return ssoResult;

		} catch (Exception e) {
			e.printStackTrace();
		}
		return ssoResult;
	}
    
    /**
     * Scans the whole fault document: Code goes to the result data, Detail to the user name slot,
     * and screenName and profileUrl to their own fields. A repeated tag replaces the earlier
     * value, and a parsing failure still returns the partly filled object.
     */
    public static LoginResultInfo parseSsoThirdLoginFault(Context context,
			Reader reader) {
		LoginResultInfo ssoResult = new LoginResultInfo();

		try {
			XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
			factory.setNamespaceAware(true);
			XmlPullParser xp = factory.newPullParser();
			xp.setInput(reader);

			for (int eventType = xp.getEventType(); eventType != XmlPullParser.END_DOCUMENT; eventType = xp
					.next()) {
				if (eventType == XmlPullParser.START_TAG) {
					if (xp.getName().equalsIgnoreCase("Code")) {
						ssoResult.setResultData(xp.nextText());
					} else if (xp.getName().equalsIgnoreCase("Detail")) {
						ssoResult.setUsername(xp.nextText());
					} else if (xp.getName().equalsIgnoreCase("screenName")) {
						ssoResult.setScreenName(xp.nextText());
					} else if (xp.getName().equalsIgnoreCase("profileUrl")) {
						ssoResult.setProfileUrl(xp.nextText());
					}
				}
			}
			return ssoResult;

		} catch (Exception e) {
			e.printStackTrace();
		}
		return ssoResult;
	}
	
	/**
	 * Reads keyvalue as the app key and callbackurl from anywhere in the document. Absent tags
	 * leave those fields unset, and a failure returns whatever was read before it.
	 */
	public static ThirdPartyInfo parseAppKey(Reader reader) {
		ThirdPartyInfo result = new ThirdPartyInfo();
		try {
			XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
			factory.setNamespaceAware(true);
			XmlPullParser xp = factory.newPullParser();
			xp.setInput(reader);
			for (int eventType = xp.getEventType(); eventType != XmlPullParser.END_DOCUMENT; eventType = xp
					.next()) {
				if (eventType == XmlPullParser.START_TAG) {
					if (xp.getName().equalsIgnoreCase("keyvalue")) {
						result.setAppkey(xp.nextText());
					}
					if (xp.getName().equalsIgnoreCase("callbackurl")) {
						result.setCallbackurl(xp.nextText());
					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return result;
	}
}
