/*
 * Collects shared protocol pieces: the callback interfaces that CategorysProto requests report
 * through, the string key names for request and response fields, and a process-wide flag saying
 * whether network use is allowed on a 3G connection. The keys are public static but not final, so
 * any code can reassign them for every user.
 */
package com.lenovo.launcher.category.proto;

import java.util.HashMap;

public class ConstProtoValue {
    /**
     * Contract used by CategorysProto. getRequestData supplies the request parameters and must be
     * non-null for a request to be sent; when a request is rejected locally, onFailure(null) comes
     * before onFinish, so onFailure may receive null.
     */
    public interface CategoryHttpRequestCallback {
        public void onSuccess(String result);

        public void onFailure(String msg);

        public void onFinish();

        public HashMap<String, String> getRequestData();

    }

    /**
     * Reports a login outcome as a success flag plus a message, with onFinish as a separate end
     * signal.
     */
    public interface CategoryLogInCallback {
        public void onResule(boolean success, String msg);

        public void onFinish();

    }

    public static String protoresult = "result";
    public static String protomsg = "msg";
    public static String protodataList = "dataList";
    public static String protoexpire = "expire";
    public static String protousername = "username";
    public static String protopw = "pw";
    public static String protonewpw = "newpw";
    public static String protoaccounttype = "accounttype";

    public static String protoversionCode = "versionCode";
    public static String protoversionclinetCode = "versionclinetCode";
    public static String protoos = "os";
    public static String protodevicevendor = "devicevendor";
    public static String protodevicemodel = "devicemodel";
    public static String protolang = "lang";
    public static String protoosversion = "osversion";
    public static String protoosdkVersion = "osdkVersion";
    public static String protoresolution = "resolution";
    public static String protodensity = "density";
    public static String protodevicebrand = "devicebrand";
    public static String protodeviceId = "deviceId";
    public static String protodpi = "dpi";
    public static String protomobilType = "mobilType";

    public static String protofileversion = "fileversion";
    public static String filestartpos = "startpos";
    public static String filename = "filename";
    public static String filedownloadlen = "filedownloadlen";

    public static String prototoken = "token";
    public static String protoreqCategorys = "reqCategorys";
    public static String protopakagename = "pakagename";
    public static String protopackgename = "packgename";
    public static String protocategorynames = "categorynames";
    public static String protocategoryname = "categoryname";
    public static String protopackagename = "packagename";
    public static String protodefaultcategorynames = "defaultcnames";
    public static String protodefaultshortcnames = "defaultshortcnames";
    public static String protomcategorydata = "mcategorydata";
    public static String protompnamedata = "mpnamedata";
    public static String protopn = "pn";
    public static String protomcategory = "mcategory";
    public static String protopostion = "postion";
    public static String prototitle = "title";
    public static String protocontext = "context";
    public static String protoiconurl = "iconurl";
    public static String protodownloadurl = "downloadurl";

    /**
     * Starts false, so permmitUseNetWorkIfIn3G reports false until
     * setPermmitUseNetWorkIfIn3G(true) is called; being static, the value lasts only while the
     * process lives.
     */
    private static boolean networkstatein3G = false;

    public static void setPermmitUseNetWorkIfIn3G(boolean isenable) {
        networkstatein3G = isenable;
    }

    public static boolean permmitUseNetWorkIfIn3G() {
        return networkstatein3G;
    }

}
