/*
 * Stand-in for the maker's account sign-in server ("uss"), which the sign-in SDK
 * (com.lenovo.lsf.account) talks to and which can't be reached here. A small HTTP server on the
 * loopback address that keeps the accounts it is given or that register, and answers the SDK's
 * requests (PsUserServerRequestL, ToolUtil, PsCaptServerToolkit) from them, in the SDK's formats
 * (a TicketInfo XML for tickets, a <Code>USS-0nnn</Code> fault for errors, the IdentityInfo JSON for
 * user info):
 * - POST authen/1.2/tgt/user/get?email|msisdn=<name> (password): a TGT when the password is the
 *   account's (USS-0103 no such account, USS-0101 wrong password); get2 (onekpass) the same with the
 *   one-key password;
 * - POST authen/1.2/tgt/renew, authen/1.2/clientlogout (lpsutgt): a new TGT for a known one / the TGT dropped;
 * - GET authen/1.2/st/getbycredential and st/get (lpsutgt, realm): a ticket (ST) of the TGT's user for
 *   the realm (USS-0120 for an unknown TGT);
 * - POST authennoup/1.0/tgt/getbypass (passvalue = an ST, realm): a TGT for the ST's user;
 * - POST verifyst/1.2/getuserinfo (lpsust, realm) and autheninfo/1.2/getuserinfobytgt (lpsutgt):
 *   the user's IdentityInfo; GET accounts/1.2/v/getverificationstatus (lpsutgt): <status>;
 * - GET accounts/1.2/captcha/image?t=<id>: a picture of a new 5-character code for the id;
 * - POST accounts/1.2/user/newdevice?email|msisdn=<name> (password, t, c): a new account when the
 *   code c is the one drawn for t (USS-0140) and the name is free (USS-0104);
 * - POST accounts/1.2/passwd/forgot?... (t, c): for a known account and the right code a new
 *   password, which goes to the user's mailbox or phone (getUser(name).password here);
 *   POST accounts/1.2/passwd/modify?... (password, newpassword): the password changed;
 *   POST accounts/1.2/v/getinfo?... (password): accepted when the password is right;
 * - POST accounts/1.2/onekey/numbers (session): the number the sign-up SMS goes to;
 *   POST accounts/1.2/onekey/result (session): the account the session's SMS made (receiveSms);
 * - POST thirdparty/1.2/user3rd/getappkey (thirdname): the app key and the callback address;
 * - GET wauthen/oauth?n=<third party>&redirect.uri=<app scheme>: the browser page of a third-party
 *   sign-in. The third party's own sign-in can't be had: the one it signs in as is set with
 *   thirdPartySignsInAs. It redirects to <app scheme>://isbd=1&un&lpsutgt&ttl&Userid for an identity
 *   bound to an account, else isbd=0 with the identity's access token (or errors=191 when no one
 *   signed in there);
 * - POST wauthen/phonebinding?email|msisdn=<name> (password, name, accesstoken): binds the
 *   identity of the access token to the account and signs it in (a LoginResponse).
 * The captcha, one-key and third-party answers are this stand-in's own choice of shape where the
 * SDK code does not fix it. Tests and the start class add the users (addUser), start it and set the
 * "lsf.server" system property (setProperties) that PsServerInfo reads.
 */
package com.lenovo.lsf.account;

import static com.lenovo.standin.StandInHttp.readText;

import com.lenovo.standin.StandInHttp;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.security.SecureRandom;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import javax.imageio.ImageIO;

public class AccountServerStandIn {
	public static final String PROPERTY = "lsf.server";
	static final String TTL = "86400";
	private static final String CODE_CHARS = "ABCDEFGHJKLMNPQRSTUVWXYZ23456789";
	private static final String SMS_NUMBER = "10690000";

	/** An account the server holds. */
	public static class User {
		public final String name;
		public volatile String password;
		public final String userId;
		public volatile boolean verified;
		public volatile String alias;

		User(String name, String password, String userId) {
			this.name = name;
			this.password = password;
			this.userId = userId;
		}
	}

	private final Map<String, User> mUsers = new ConcurrentHashMap<String, User>();
	private final Map<String, String> mTgts = new ConcurrentHashMap<String, String>();
	/** st → realm + "\n" + user */
	private final Map<String, String> mSts = new ConcurrentHashMap<String, String>();
	private final Map<String, String> mCaptchas = new ConcurrentHashMap<String, String>();
	/** one-key session → user made by its SMS */
	private final Map<String, String> mOneKey = new ConcurrentHashMap<String, String>();
	private final SecureRandom mRandom = new SecureRandom();
	private volatile String mLastCaptcha;
	private volatile String mThirdIdentity;
	/** access token → "third party:identity" */
	private final Map<String, String> mThirdTokens = new ConcurrentHashMap<String, String>();
	/** "third party:identity" → account */
	private final Map<String, String> mBindings = new ConcurrentHashMap<String, String>();
	private HttpServer mServer;
	private String mUrl;

	public User addUser(String name, String password) {
		User user = new User(name, password, String.valueOf(10000 + mUsers.size() + 1));
		mUsers.put(name, user);
		return user;
	}

	public User getUser(String name) {
		return mUsers.get(name);
	}

	/** The user whose ticket st is for the realm, else null (a service checking a ticket asks this). */
	public String who(String realm, String st) {
		String v = st == null ? null : mSts.get(st);
		if (v == null) {
			return null;
		}
		int nl = v.indexOf('\n');
		return v.substring(0, nl).equals(realm) ? v.substring(nl + 1) : null;
	}

	/** The text the captcha picture drawn last shows (what the user reads off it), or null. */
	public String lastCaptcha() {
		return mLastCaptcha;
	}

	/** Who the third party's sign-in page signs in (its user id there), null for nobody. */
	public void thirdPartySignsInAs(String identity) {
		mThirdIdentity = identity;
	}

	/** The server ends every sign-in session: the TGTs and tickets it gave are refused from now on. */
	public void endSessions() {
		mTgts.clear();
		mSts.clear();
	}

	/** The SMS gateway hands over a sign-up SMS ("LID:session:password") sent from a phone number. */
	public boolean receiveSms(String from, String to, String body) {
		String[] parts = body == null ? new String[0] : body.split(":");
		if (!SMS_NUMBER.equals(to) || parts.length != 3 || !"LID".equals(parts[0])) {
			return false;
		}
		User user = mUsers.get(from);
		if (user == null) {
			user = addUser(from, parts[2]);
		} else {
			user.password = parts[2];
		}
		mOneKey.put(parts[1], from);
		return true;
	}

	public String start() throws IOException {
		System.setProperty("java.awt.headless", "true");
		mServer = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
		mServer.createContext("/", this::handle);
		mServer.start();
		mUrl = "http://127.0.0.1:" + mServer.getAddress().getPort() + "/";
		return mUrl;
	}

	public String getUrl() {
		return mUrl;
	}

	public void setProperties() {
		System.setProperty(PROPERTY, mUrl);
	}

	public void stop() {
		System.clearProperty(PROPERTY);
		if (mServer != null) {
			mServer.stop(0);
			mServer = null;
		}
	}

	private void handle(HttpExchange ex) throws IOException {
		try {
			String path = ex.getRequestURI().getRawPath().replaceFirst("^/+", "");
			Map<String, String> q = form(ex.getRequestURI().getRawQuery());
			q.putAll(form(readText(ex)));
			String name = q.containsKey("email") ? q.get("email") : q.get("msisdn");
			User user = name == null ? null : mUsers.get(name);
			switch (path) {
			case "authen/1.2/tgt/user/get":
			case "authen/1.2/tgt/user/get2": {
				String pass = path.endsWith("get2") ? q.get("onekpass") : q.get("password");
				if (user == null) {
					fault(ex, "USS-0103");
				} else if (!user.password.equals(pass)) {
					fault(ex, "USS-0101");
				} else {
					tgt(ex, user);
				}
				break;
			}
			case "authen/1.2/tgt/renew": {
				User owner = byTgt(q.get("lpsutgt"));
				if (owner == null) {
					fault(ex, "USS-0120");
				} else {
					tgt(ex, owner);
				}
				break;
			}
			case "authen/1.2/clientlogout":
				mTgts.remove(String.valueOf(q.get("lpsutgt")));
				send(ex, 200, "text/xml", "<Result>ok</Result>");
				break;
			case "authen/1.2/st/get":
			case "authen/1.2/st/getbycredential": {
				User owner = byTgt(q.get("lpsutgt"));
				if (owner == null) {
					fault(ex, "USS-0120");
				} else {
					String st = "ST-" + UUID.randomUUID();
					mSts.put(st, q.get("realm") + "\n" + owner.name);
					send(ex, 200, "text/xml", "<?xml version=\"1.0\" encoding=\"UTF-8\"?><Tickets><TicketInfo><Name>lpsst</Name><Value>"
							+ st + "</Value><TTL>" + TTL + "</TTL></TicketInfo></Tickets>");
				}
				break;
			}
			case "authennoup/1.0/tgt/getbypass": {
				String owner = who(q.get("realm"), q.get("passvalue"));
				if (owner == null) {
					fault(ex, "USS-0120");
				} else {
					tgt(ex, mUsers.get(owner));
				}
				break;
			}
			case "verifyst/1.2/getuserinfo":
			case "autheninfo/1.2/getuserinfobytgt": {
				String owner = path.startsWith("verifyst") ? who(q.get("realm"), q.get("lpsust")) : name(byTgt(q.get("lpsutgt")));
				if (owner == null) {
					fault(ex, "USS-0120");
				} else {
					send(ex, 200, "application/json", identity(mUsers.get(owner), q.get("deviceid")));
				}
				break;
			}
			case "accounts/1.2/v/getverificationstatus": {
				User owner = byTgt(q.get("lpsutgt"));
				if (owner == null) {
					fault(ex, "USS-0120");
				} else {
					send(ex, 200, "text/xml", "<Result><status>" + (owner.verified ? "1" : "0") + "</status></Result>");
				}
				break;
			}
			case "accounts/1.2/captcha/image":
				captcha(ex, q.get("t"));
				break;
			case "accounts/1.2/user/newdevice":
				if (!captchaOk(q)) {
					fault(ex, "USS-0140");
				} else if (name == null || name.length() == 0) {
					fault(ex, "USS-0100");
				} else if (user != null) {
					fault(ex, "USS-0104");
				} else if (q.get("password") == null || q.get("password").length() < 4) {
					fault(ex, "USS-0170");
				} else {
					addUser(name, q.get("password"));
					send(ex, 200, "text/xml", "<Result>ok</Result>");
				}
				break;
			case "accounts/1.2/passwd/forgot":
				if (!captchaOk(q)) {
					fault(ex, "USS-0140");
				} else if (user == null) {
					fault(ex, "USS-0103");
				} else {
					user.password = newPassword();
					send(ex, 200, "text/xml", "<Result>ok</Result>");
				}
				break;
			case "accounts/1.2/passwd/modify":
			case "accounts/1.2/v/getinfo":
				if (user == null) {
					fault(ex, "USS-0103");
				} else if (!user.password.equals(q.get("password"))) {
					fault(ex, "USS-0101");
				} else {
					if (path.endsWith("modify")) {
						user.password = q.get("newpassword");
					}
					send(ex, 200, "text/xml", "<Result>ok</Result>");
				}
				break;
			case "accounts/1.2/onekey/numbers":
				send(ex, 200, "text/xml", "<Numbers><Number>" + SMS_NUMBER + "</Number></Numbers>");
				break;
			case "accounts/1.2/onekey/result": {
				String made = mOneKey.get(String.valueOf(q.get("session")));
				if (made == null) {
					fault(ex, "USS-0-1");
				} else {
					send(ex, 200, "text/xml", "<Result><Username>" + made + "</Username><Status>1</Status><IsPasswordSet>0</IsPasswordSet></Result>");
				}
				break;
			}
			case "wauthen/oauth":
				oauth(ex, q.get("n"), q.get("redirect.uri"));
				break;
			case "wauthen/phonebinding": {
				String identity = mThirdTokens.get(String.valueOf(q.get("accesstoken")));
				if (user == null) {
					fault(ex, "USS-0103");
				} else if (!user.password.equals(q.get("password"))) {
					fault(ex, "USS-0101");
				} else if (identity == null) {
					fault(ex, "USS-0193");
				} else {
					mBindings.put(identity, user.name);
					send(ex, 200, "text/xml", "<LoginResponse><Value>" + newTgt(user) + "</Value><TTL>" + TTL + "</TTL><Userid>"
							+ user.userId + "</Userid><Username>" + user.name + "</Username></LoginResponse>");
				}
				break;
			}
			case "thirdparty/1.2/user3rd/getappkey":
				send(ex, 200, "text/xml", "<Result><keyvalue>key-" + q.get("thirdname") + "</keyvalue><callbackurl>"
						+ mUrl + "thirdparty/callback</callbackurl></Result>");
				break;
			default:
				send(ex, 404, "text/xml", "<Error><Code>USS-0404</Code></Error>");
			}
		} catch (RuntimeException e) {
			send(ex, 500, "text/xml", "<Error><Code>USS-0500</Code><Detail>" + e + "</Detail></Error>");
		}
	}

	private User byTgt(String tgt) {
		String name = tgt == null ? null : mTgts.get(tgt);
		return name == null ? null : mUsers.get(name);
	}

	private static String name(User user) {
		return user == null ? null : user.name;
	}

	private boolean captchaOk(Map<String, String> q) {
		String code = q.get("t") == null ? null : mCaptchas.remove(q.get("t"));
		return code != null && code.equalsIgnoreCase(q.get("c"));
	}

	private String newTgt(User user) {
		String tgt = "TGT-" + UUID.randomUUID();
		mTgts.put(tgt, user.name);
		return tgt;
	}

	private void oauth(HttpExchange ex, String third, String redirect) throws IOException {
		String identity = mThirdIdentity;
		String answer;
		if (identity == null) {
			answer = "errors=USS-0191";
		} else {
			String key = third + ":" + identity;
			User bound = mBindings.containsKey(key) ? mUsers.get(mBindings.get(key)) : null;
			if (bound != null) {
				answer = "isbd=1&un=" + bound.name + "&lpsutgt=" + newTgt(bound) + "&ttl=" + TTL + "&Userid=" + bound.userId;
			} else {
				String token = "AT-" + UUID.randomUUID();
				mThirdTokens.put(token, key);
				answer = "isbd=0&appkey=key-" + third + "&accesstoken=" + token + "&refreshtoken=RT-" + identity
						+ "&oauthversion=2.0&screenname=" + identity + "&tid=" + identity + "&name=" + third + "&existed=0";
			}
		}
		ex.getResponseHeaders().set("Location", redirect + "://" + answer);
		ex.sendResponseHeaders(302, -1);
		ex.close();
	}

	private String newPassword() {
		StringBuilder pwd = new StringBuilder();
		for (int i = 0; i < 8; i++) {
			pwd.append(CODE_CHARS.charAt(mRandom.nextInt(CODE_CHARS.length())));
		}
		return pwd.toString().toLowerCase();
	}

	private void tgt(HttpExchange ex, User user) throws IOException {
		String tgt = newTgt(user);
		send(ex, 200, "text/xml", "<?xml version=\"1.0\" encoding=\"UTF-8\"?><IdentityInfo><TicketInfo><Name>lpstgt</Name><Value>"
				+ tgt + "</Value><TTL>" + TTL + "</TTL><Userid>" + user.userId + "</Userid><Username>" + user.name
				+ "</Username></TicketInfo></IdentityInfo>");
	}

	private static String identity(User user, String deviceId) {
		StringBuilder sb = new StringBuilder("{\"IdentityInfo\":{\"AccountID\":\"").append(user.userId)
				.append("\",\"Username\":\"").append(user.name).append("\",\"DeviceID\":\"")
				.append(deviceId == null ? "" : deviceId).append("\",\"verified\":\"").append(user.verified ? "1" : "0")
				.append("\",\"Location\":\"").append(user.name.contains("@") ? "email" : "phone").append("\"");
		if (user.alias != null) {
			sb.append(",\"Alias\":[{\"AliasName\":\"").append(user.alias).append("\",\"AliasVerified\":\"1\"}]");
		}
		return sb.append("}}").toString();
	}

	private void captcha(HttpExchange ex, String id) throws IOException {
		if (id == null || id.length() == 0) {
			send(ex, 400, "text/xml", "<Error><Code>USS-0140</Code></Error>");
			return;
		}
		StringBuilder code = new StringBuilder();
		for (int i = 0; i < 5; i++) {
			code.append(CODE_CHARS.charAt(mRandom.nextInt(CODE_CHARS.length())));
		}
		mCaptchas.put(id, code.toString());
		mLastCaptcha = code.toString();
		BufferedImage image = new BufferedImage(100, 36, BufferedImage.TYPE_INT_RGB);
		Graphics2D g = image.createGraphics();
		g.setColor(Color.WHITE);
		g.fillRect(0, 0, 100, 36);
		g.setColor(Color.DARK_GRAY);
		g.setFont(new Font(Font.MONOSPACED, Font.BOLD, 22));
		g.drawString(code.toString(), 12, 26);
		g.dispose();
		ByteArrayOutputStream png = new ByteArrayOutputStream();
		ImageIO.write(image, "png", png);
		StandInHttp.send(ex, 200, "image/png", png.toByteArray());
	}

	private static void fault(HttpExchange ex, String code) throws IOException {
		send(ex, 400, "text/xml", "<?xml version=\"1.0\" encoding=\"UTF-8\"?><Error><Code>" + code + "</Code></Error>");
	}

	private static void send(HttpExchange ex, int status, String type, String body) throws IOException {
		StandInHttp.send(ex, status, type + "; charset=UTF-8", body.getBytes("UTF-8"));
	}

	private static Map<String, String> form(String raw) {
		Map<String, String> out = new HashMap<String, String>();
		if (raw == null) {
			return out;
		}
		for (String pair : raw.split("&")) {
			if (pair.length() == 0) {
				continue;
			}
			int eq = pair.indexOf('=');
			String k = eq < 0 ? pair : pair.substring(0, eq);
			String v = eq < 0 ? "" : pair.substring(eq + 1);
			try {
				out.put(URLDecoder.decode(k, "UTF-8"), URLDecoder.decode(v, "UTF-8"));
			} catch (Exception e) {
				out.put(k, v);
			}
		}
		return out;
	}
}
