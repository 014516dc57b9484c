/*
 * Resolves the base server addresses for a service id (sid). getServerAddress first asks the
 * LcpConfigHub passport service when an Android context exists. It falls back to the built-in
 * table when there is no context or the service gives no usable answer. The fallback first maps
 * legacy aliases to current ids through getSid, and an unknown sid gives an empty array, so
 * getServerAddress never returns null. The named getters at the end are fixed-sid shortcuts.
 */
package com.lenovo.leos.cloud.lcp.common.util;

import android.content.Context;

import com.lenovo.leos.cloud.lcp.LcpConfigHub;
import com.lenovo.leos.cloud.lcp.wrap.ContextUtil;

import java.util.HashMap;
import java.util.Map;

/**
 * @Title: LDSUtil
 * @Package com.lenovo.leos.cloud.lcp.common.util
 * @Description: LDS服务器地址获取工具类
 */
public final class LDSUtil {

	/**
	 * Fallback table from sid to base URL; it is filled once in the static block and only read
	 * afterwards.
	 */
	private static final Map<String, String> MODULE_SERVER_URL_MAP = new HashMap<String, String>();

	static {
		MODULE_SERVER_URL_MAP.put("rpim001", "http://host1.example/pimapi/");
		MODULE_SERVER_URL_MAP.put("rpms001", "http://host1.example/smsapi/");
		MODULE_SERVER_URL_MAP.put("rmms001", "http://host1.example/mmsapi/");
		MODULE_SERVER_URL_MAP.put("rpms001", "http://host1.example/smsapi/");
		MODULE_SERVER_URL_MAP.put("rpca001", "http://host1.example/appapi/");
		MODULE_SERVER_URL_MAP.put("rpcp001", "http://host1.example/photoapi/");
		MODULE_SERVER_URL_MAP.put("rpdo001", "http://host1.example/docapi/");
		MODULE_SERVER_URL_MAP.put("rpat001", "http://host1.example/active/");
		MODULE_SERVER_URL_MAP.put("rpng001", "http://host1.example/netdisk/");
		MODULE_SERVER_URL_MAP.put("rpcf001", "http://host2.example/fileapi/");
		MODULE_SERVER_URL_MAP.put("rpcd002", "http://host2.example/calapi/");
		MODULE_SERVER_URL_MAP.put("rpco001", "http://host1.example/appconfig/");
        MODULE_SERVER_URL_MAP.put("rpnd001", "https://host3.example");
        MODULE_SERVER_URL_MAP.put("rpnd002", "https://host4.example");
        MODULE_SERVER_URL_MAP.put("rpnd003", "https://host5.example");
		MODULE_SERVER_URL_MAP.put("rpbs001", "http://host6.example/");
		MODULE_SERVER_URL_MAP.put("rfus001", "http://host7.example/");
		MODULE_SERVER_URL_MAP.put("rpay001", "https://host8.example/");
		MODULE_SERVER_URL_MAP.put("rpsb001", "http://host9.example/");
		MODULE_SERVER_URL_MAP.put("russ001", "https://host10.example/");
		MODULE_SERVER_URL_MAP.put("rwthr01", "http://host11.example/");
		MODULE_SERVER_URL_MAP.put("rapp001", "http://host12.example/");
	}

	private LDSUtil() {
	}

    /**
     * 将旧的 sid 别名映射为当前使用的 sid。
     */
    private static String getSid(String sid) {
        // Each alias maps to one current id, e.g. "pay" becomes "rpay001"; any other value,
        // including null, passes through unchanged because equals is called on the literal.
        if ("rwebdsk".equals(sid)) {
            sid = "rpbs001";
        } else if ("rfw0001".equals(sid)) {
            sid = "rfus001";
        } else if("pay".equals(sid)) {
            sid = "rpay001";
        } else if("psb".equals(sid)) {
            sid="rpsb001";
        } else if("uss".equals(sid)) {
            sid = "russ001";
        } else if("wth".equals(sid)) {
            sid = "rwthr01";
        }
        return sid;
    }

	public static String[] getServerAddress(String sid) {
	    String[] serverAddresses;

		Context context = ContextUtil.getContext();
		// Without a context the config service is never asked, and only the built-in table
		// answers.
		if (context == null) {
            serverAddresses = getDefaultServerAddress(sid);
		} else {
		    serverAddresses = LcpConfigHub.init().getLenovoPsService().getServerAddresses(sid);
			// A null array, an empty array or a null first entry counts as no answer; entries
			// after the first are not checked.
			if (serverAddresses == null || serverAddresses.length == 0 || serverAddresses[0] == null) {
                serverAddresses = getDefaultServerAddress(sid);
			}
		}

		return serverAddresses;
	}

    private static String[] getDefaultServerAddress(String sid) {
        // An unknown id gives null from the map: "wth" maps to "rwthr01" and finds its entry,
        // while an unlisted sid finds none.
        String[] result = new String[] { MODULE_SERVER_URL_MAP.get(getSid(sid)) };
        if (result[0] == null) {
            // An unknown sid becomes an empty array rather than an array holding one null, so
            // callers can test the length.
            result = new String[0];
        }
        return result;
    }

    /**
     * Each getter below fixes one sid and returns whatever getServerAddress resolves for it.
     */
    public static String[] getContactServer() {
		return getServerAddress("rpim001");
	}

	/**
	 * Uses the same sid as getSmsServer, so both return the same addresses.
	 */
	public static String[] getCalllogServer() {
		return getServerAddress("rpms001");
	}

	public static String[] getSmsServer() {
		return getServerAddress("rpms001");
	}

	public static String[] getMmsServer() {
		return getServerAddress("rmms001");
	}

	public static String[] getAppConfigServer() {
		return getServerAddress("rpco001");
	}

	public static String[] getAppServer() {
		return getServerAddress("rpca001");
	}

    /**
     * The three network-disk ids each have their own fallback entry, and each entry is a host with
     * no path.
     */
    public static String[] getNetDiskServer1() {
        return getServerAddress("rpnd001");
    }

    public static String[] getNetDiskServer2() {
        return getServerAddress("rpnd002");
    }

    public static String[] getNetDiskServer3() {
        return getServerAddress("rpnd003");
    }

	public static String[] getPhotoServer() {
		return getServerAddress("rpcp001");
	}

	public static String[] getDocServer() {
		return getServerAddress("rpdo001");
	}

	public static String[] getDirFileServer() {
		return getServerAddress("rpcf001");
	}

	public static String[] getActivitiesServer() {
		return getServerAddress("rpat001");
	}

	public static String[] getCalendarsServer() {
		return getServerAddress("rpcd002");
	}
}
