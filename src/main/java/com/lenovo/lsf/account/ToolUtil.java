package com.lenovo.lsf.account;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.telephony.SmsManager;
import android.telephony.SubscriptionInfo;
import android.telephony.SubscriptionManager;
import android.telephony.TelephonyManager;
import android.util.Log;

import com.lenovo.lsf.upgrade.ipc.UpgradeTools;
import com.lenovo.lsf.util.PsDeviceInfo;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserFactory;

import java.io.Reader;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Pattern;

/**
 * Helpers of the sign-in screens: the request "source" tag, the app's signing key, the account
 * name check, the SIM subscriber ids and the one-key sign-in by SMS.
 *
 * One-key sign-in: getOneKeyRegisterDataNew makes a session id and a password on the phone and
 * asks the sign-in server for the numbers that take the sign-up SMS; the SMS (sendMessage) carries
 * the session and the password, and getOneKeyRegisterResultNew polls the server for the account
 * the SMS made ("user:password:status:isPasswordSet", status -1 = not yet).
 */
class ToolUtil {
	private static final String TAG = "ToolUtil";
	static final String SMS_SEND_ACTION = "SMS_SEND_ACTIOIN";
	private static final String CONTENTTYPE = "application/x-www-form-urlencoded";
	private static final Pattern PHONE = Pattern.compile("^\\+?[0-9]{6,15}$");
	private static final Pattern EMAIL = Pattern.compile("^[A-Za-z0-9._%+-]+@[A-Za-z0-9.-]+\\.[A-Za-z]{2,}$");
	private static final String PWD_CHARS = "abcdefghijkmnpqrstuvwxyz23456789";

	private static String sSource;
	private static final PsPushHttpRequest sRequest = new PsPushHttpRequest(true);

	/** The one-key data fetched last (PsLoginActivity polls with its query message). */
	static OneKeyInfo oneKeyInfo;

	/** What the one-key sign-in needs: the SMS to send, where to, the password and the poll key. */
	static class OneKeyInfo {
		private String mSendBody = "";
		private final List<String> mNumberSendList = new ArrayList<String>();
		private String mPassword;
		private String mQueryMessage;
		private String mErrorMessage;

		String getSendBody() {
			return mSendBody;
		}

		List<String> getNumberSendList() {
			return mNumberSendList;
		}

		String getPassword() {
			return mPassword;
		}

		String getQueryMessage() {
			return mQueryMessage;
		}

		String getErrorMessage() {
			return mErrorMessage;
		}

		@Override
		public String toString() {
			return "OneKeyInfo[numbers=" + mNumberSendList.size() + ", error=" + mErrorMessage + "]";
		}
	}

	/** The caller's source tag if one was given (the "source" extra), else the app's own. */
	static String getSource(Context context) {
		if (sSource != null && sSource.length() > 0) {
			return sSource;
		}
		return PsDeviceInfo.getSource(context);
	}

	static void setSource(String source) {
		sSource = source;
	}

	/** The RSA modulus of the app's signing certificate, as the ticket request sends it. */
	static String getPublicKey(byte[] cert) {
		return UpgradeTools.getPublicKey(cert);
	}

	/** An account name is a phone number or an e-mail address. */
	static boolean checkUserName(String name) {
		if (name == null) {
			return false;
		}
		String n = name.trim();
		return PHONE.matcher(n).matches() || EMAIL.matcher(n).matches();
	}

	/** Subscriber id (IMSI) of the SIM in the slot, or null (no SIM, no permission). */
	static String getIMSI(Context context, int slot) {
		try {
			TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
			if (tm == null) {
				return null;
			}
			if (slot == 0) {
				return tm.getSubscriberId();
			}
			SubscriptionManager sm = (SubscriptionManager) context
					.getSystemService(Context.TELEPHONY_SUBSCRIPTION_SERVICE);
			SubscriptionInfo info = sm == null ? null : sm.getActiveSubscriptionInfoForSimSlotIndex(slot);
			return info == null ? null : tm.createForSubscriptionId(info.getSubscriptionId()).getSubscriberId();
		} catch (SecurityException e) {
			Log.w(TAG, "no permission to read the subscriber id of slot " + slot);
		} catch (RuntimeException e) {
			Log.w(TAG, "cannot read the subscriber id of slot " + slot + ": " + e);
		}
		return null;
	}

	/**
	 * Makes a session and a password and asks the server for the sign-up SMS numbers. On a server
	 * error the info has no numbers and its error message holds the USS code.
	 */
	static OneKeyInfo getOneKeyRegisterDataNew(Context context) {
		OneKeyInfo info = new OneKeyInfo();
		SecureRandom random = new SecureRandom();
		info.mQueryMessage = Long.toHexString(random.nextLong() & Long.MAX_VALUE);
		StringBuilder pwd = new StringBuilder();
		for (int i = 0; i < 8; i++) {
			pwd.append(PWD_CHARS.charAt(random.nextInt(PWD_CHARS.length())));
		}
		info.mPassword = pwd.toString();

		String url = PsServerInfo.queryServerUrl(context, "uss") + "accounts/1.2/onekey/numbers";
		String post = "source=" + getSource(context) + "&lang=" + PsDeviceInfo.getLanguage(context)
				+ "&session=" + info.mQueryMessage;
		PsPushHttpReturn ret = post(context, url, post);
		if (ret.getCode() == 200) {
			List<String> numbers = parseValues(ret.getReader(), "Number");
			info.mNumberSendList.addAll(numbers);
			if (!numbers.isEmpty()) {
				info.mSendBody = "LID:" + info.mQueryMessage + ":" + info.mPassword;
			} else {
				info.mErrorMessage = "USS-0200";
			}
		} else {
			String fault = PsXmlDataToolkit.parseFault(context, ret.getReader());
			info.mErrorMessage = fault != null ? fault : "USS-0" + ret.getCode();
		}
		oneKeyInfo = info;
		return info;
	}

	/** Sends the sign-up SMS to each number; the sent-result comes back as SMS_SEND_ACTIOIN. */
	static void sendMessage(Context context, String body, List<String> numbers) {
		if (numbers == null || body == null) {
			return;
		}
		SmsManager sms = SmsManager.getDefault();
		for (String number : numbers) {
			Intent sent = new Intent(SMS_SEND_ACTION);
			sent.setPackage(context.getPackageName());
			PendingIntent pi = PendingIntent.getBroadcast(context, 0, sent,
					PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_UPDATE_CURRENT);
			try {
				sms.sendTextMessage(number, null, body, pi, null);
			} catch (RuntimeException e) {
				Log.w(TAG, "cannot send the sign-up sms: " + e);
			}
		}
	}

	/** Second try after a failed send: the same SMS through each other active SIM. */
	static void sendMSimSms(Context context, OneKeyInfo info) {
		if (info == null || Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP_MR1) {
			return;
		}
		try {
			SubscriptionManager sm = (SubscriptionManager) context
					.getSystemService(Context.TELEPHONY_SUBSCRIPTION_SERVICE);
			List<SubscriptionInfo> subs = sm == null ? null : sm.getActiveSubscriptionInfoList();
			if (subs == null) {
				return;
			}
			int defaultId = SubscriptionManager.getDefaultSmsSubscriptionId();
			for (SubscriptionInfo sub : subs) {
				if (sub.getSubscriptionId() == defaultId) {
					continue;
				}
				SmsManager sms = SmsManager.getSmsManagerForSubscriptionId(sub.getSubscriptionId());
				for (String number : info.getNumberSendList()) {
					sms.sendTextMessage(number, null, info.getSendBody(), null, null);
				}
			}
		} catch (SecurityException e) {
			Log.w(TAG, "no permission to send the sign-up sms: " + e);
		} catch (RuntimeException e) {
			Log.w(TAG, "cannot send the sign-up sms: " + e);
		}
	}

	/**
	 * Asks the server what became of the session's SMS: "user:password:status:isPasswordSet", or a
	 * USS code ("USS-0-1" when no answer came, the caller then polls again).
	 */
	static String getOneKeyRegisterResultNew(Context context, String query) {
		String url = PsServerInfo.queryServerUrl(context, "uss") + "accounts/1.2/onekey/result";
		String post = "source=" + getSource(context) + "&session=" + query;
		PsPushHttpReturn ret = post(context, url, post);
		if (ret.getCode() != 200) {
			String fault = PsXmlDataToolkit.parseFault(context, ret.getReader());
			return fault != null ? fault : "USS-0" + ret.getCode();
		}
		String user = first(parseValues(ret.getReader(), "Username"));
		String status = first(parseValues(ret.getReader(), "Status"));
		String pwdSet = first(parseValues(ret.getReader(), "IsPasswordSet"));
		if (status == null) {
			return "USS-0200";
		}
		String pwd = oneKeyInfo != null && query != null && query.equals(oneKeyInfo.mQueryMessage)
				? oneKeyInfo.mPassword : "";
		return (user == null ? "" : user) + ":" + pwd + ":" + status + ":" + (pwdSet == null ? "0" : pwdSet);
	}

	private static PsPushHttpReturn post(Context context, String url, String post) {
		PsPushHttpReturn ret;
		if (url.startsWith("https://")) {
			ret = sRequest.executeHttpsPost(context, url, post, CONTENTTYPE);
			if (ret.getCode() == PsPushHttpReturn.CODE_RETRY) {
				ret = sRequest.executeHttpsPost(context, url, post, CONTENTTYPE);
			} else if (ret.getCode() == PsPushHttpReturn.CODE_USE_HTTP) {
				ret = sRequest.executeHttpPost(context, url, post, CONTENTTYPE);
			}
		} else {
			ret = sRequest.executeHttpPost(context, url, post, CONTENTTYPE);
		}
		return ret;
	}

	private static String first(List<String> values) {
		return values.isEmpty() ? null : values.get(0);
	}

	/** Texts of every element with the tag name, in document order. */
	private static List<String> parseValues(Reader reader, String tag) {
		List<String> out = new ArrayList<String>();
		try {
			XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
			factory.setNamespaceAware(true);
			XmlPullParser xp = factory.newPullParser();
			xp.setInput(reader);
			int event = xp.getEventType();
			while (event != XmlPullParser.END_DOCUMENT) {
				if (event == XmlPullParser.START_TAG && tag.equalsIgnoreCase(xp.getName())) {
					out.add(xp.nextText().trim());
				}
				event = xp.next();
			}
		} catch (Exception e) {
			Log.w(TAG, "cannot read <" + tag + ">: " + e);
		}
		return out;
	}
}
