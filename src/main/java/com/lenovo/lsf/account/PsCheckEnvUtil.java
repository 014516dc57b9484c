/*
 * Inspects the installed package named by APK_NAME_ICS to decide which login paths the host can
 * use. The checks read that package's versionName through PackageManager and treat a missing
 * package or any exception as false; canSsoLogin and isICSApkInstalled also return false when the
 * manager's isNoUi flag is set. compareVersion supports isNewApkInstalled by stripping a
 * one-character prefix and comparing dot-separated segments.
 */
package com.lenovo.lsf.account;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import com.lenovo.lsf.util.VersionTool;

import java.util.Arrays;

public class PsCheckEnvUtil {

    /**
     * Package checked by every version test below.
     */
    private static final String APK_NAME_ICS = "com.lenovo.lsf";

    /**
     * 本地安装的apk版本是否不低于V4.1.9
     *
     * @return boolean
     */
    public static boolean isNewApkInstalled(Context context) {
        boolean ret = false;
        try {
            PackageInfo pInfo = context.getPackageManager().getPackageInfo(APK_NAME_ICS, PackageManager.GET_SIGNATURES);
            // True when the installed versionName passes compareVersion against "V4.1.9"; a
            // missing package throws NameNotFoundException and leaves false.
            if (pInfo != null && compareVersion(pInfo.versionName, "V4.1.9")) {
                ret = true;
            }
        } catch (Exception e) {
        }
        return ret;
    }

    /**
     * 当前本地apk版本是否提供sso登录功能
     *
     * @return boolean
     */
    static boolean canSsoLogin(Context context) {
        boolean ret = false;
        if (LenovoIDSdkInnerManager.isNoUi) {
            return ret;
        } else {
            try {
                PackageInfo pInfo = context.getPackageManager().getPackageInfo(APK_NAME_ICS, PackageManager.GET_SIGNATURES);
                if (pInfo != null) {
                    //去除V3.5 V4.0.0.XX的
                    String version = pInfo.versionName;
                    // Versions starting with V3.5., V4.0.0. or V4.0.5. are refused and any other
                    // name allows SSO; a null versionName throws here and the catch returns false.
                    if (version.startsWith("V3.5.") ||
                            version.startsWith("V4.0.0.") ||
                            version.startsWith("V4.0.5.")) {
                        return ret;
                    } else {
                        return true;
                    }
                }
            } catch (Exception e) {
                return ret;
            }
        }
        return ret;
    }

    /**
     * 比较两个版本号（去掉首字符前缀后按"."分段比较）
     *
     * @return boolean
     */
    public static boolean compareVersion(String inner, String des) {
        boolean ret = false;

        // Each input needs a prefix character, since an empty string makes substring(1) throw.
        // E.g. "V4.1.9" becomes segments 4, 1, 9; fewer than three segments, as in "V4.2", gives
        // false. Otherwise the result is true when VersionTool.comparedes(des, inner) is true or
        // all segments are equal.
        if (inner != null && des != null) {
            String innerVersion = inner.substring(1);
            String desVersion = des.substring(1);
            System.out.println("=======================================innner:" + innerVersion);
            System.out.println("=======================================innner:" + desVersion);
            String[] inners = innerVersion.split("[.]");
            System.out.println("=======================================inners[0]:" + inners[0]);
            String[] dess = desVersion.split("[.]");
            System.out.println("=======================================dess[0]:" + dess[0]);
            if (inners.length >= 3 && dess.length >= 3) {
                ret = VersionTool.comparedes(dess, inners) || Arrays.equals(inners, dess);
            }
        }

        return ret;
    }

    /**
     * 当前本地apk版本是否提供ICS各系统共享用户名密码的单点登录功能
     *
     * @return boolean
     */
    public static boolean isICSApkInstalled(final Context ctx) {
        boolean ret = false;

        if (LenovoIDSdkInnerManager.isNoUi) {
            return ret;
        } else {
            try {
                PackageInfo pInfo = ctx.getPackageManager().getPackageInfo(APK_NAME_ICS, PackageManager.GET_SIGNATURES);
                if (pInfo != null) {
                    String version = pInfo.versionName;
                    if (version.startsWith("V3.5.") ||
                            version.startsWith("V4.0.0.") ||
                            version.startsWith("V4.0.5.")) {
                        // Old versions count only when UserAuthen reports a stored user name; any
                        // other version counts at once.
                        String name = UserAuthen.getUserName(ctx);
                        if (name != null) {
                            ret = true;
                        }
                    } else {
                        ret = true;
                    }
                }
            } catch (Exception e) {
                return ret;
            }
        }
        return ret;
    }

    /**
     * 判断当前应用是否为乐云同步
     *
     * @return boolean
     */
    static boolean isLeCloudHelper(final Context ctx) {
        boolean leCloudSync = false;
        try {
            // Compares the host's own package name with one fixed name; any exception leaves
            // false.
            String pkgName = ctx.getPackageName();
            if ("com.lenovo.leos.cloud.sync".equals(pkgName)) {
                leCloudSync = true;
            }
        } catch (Exception e) {
        }

        return leCloudSync;
    }

}
