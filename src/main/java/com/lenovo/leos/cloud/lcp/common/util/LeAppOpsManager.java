/*
 * Sets the write-SMS app op to allowed for the running app's own package, calling AppOpsManager's
 * checkOp and setMode by reflection with int op codes. enableSmsWriteOperation runs only on KitKat
 * and later. It passes the package name to setModeOpsAllowed, which resolves the uid, reads the
 * current mode and calls setMode only when that mode is not already allowed. Any failure, such as
 * an unknown package, a missing method or a refused call, is logged and swallowed.
 */
package com.lenovo.leos.cloud.lcp.common.util;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Build;

import com.lenovo.leos.cloud.lcp.wrap.ContextUtil;

import java.lang.reflect.Method;

/**
 * Tool for controlling AppOps through reflection
 */
public class LeAppOpsManager {

    public static void main(String[] args) {
    }

    private static final String METHOD_OPS_SET_MODE = "setMode";
    private static final String METHOD_OPS_CHECK_OPERATION = "checkOp";
    /** Service name for retrieving AppOpsManager from the system
     * @see Context#getSystemService */
    public static final String APP_OPS_SERVICE = "appops";

    /** AppOps management with java reflection api */
    private static void setModeOpsAllowed(Context context, String modePkgName, int modeOpsCode) {

        try {
            PackageManager pm = context.getPackageManager();
            // The package's ApplicationInfo supplies the uid, which, together with the package
            // name, identifies the app op entry.
            ApplicationInfo ai = pm.getApplicationInfo(modePkgName, 1);

            int uid = ai.uid;
            Object appOps = ContextUtil.getContext().getSystemService(LeAppOpsManager.APP_OPS_SERVICE);
            // getDeclaredMethod finds only methods declared on the service's runtime class,
            // matched by the exact (int, int, String) signature.
            Method checkM = appOps.getClass().getDeclaredMethod(LeAppOpsManager.METHOD_OPS_CHECK_OPERATION, Integer.TYPE, Integer.TYPE, String.class);
            // setMode only runs when the op is not already allowed.
            final Object checkResult = checkM.invoke(appOps, OP_WRITE_SMS, uid, modePkgName);

            // Any result other than an Integer equal to MODE_ALLOWED, including null, leads to the
            // setMode call.
            if (checkResult instanceof Integer && ((Integer)checkResult).intValue() == MODE_ALLOWED) {
                LogUtil.d("modePkgName"+modePkgName+", modeOpsCode:"+modeOpsCode+", check result return MODE_ALLOWED");
            } else {
                Method m = appOps.getClass().getDeclaredMethod(METHOD_OPS_SET_MODE, Integer.TYPE, Integer.TYPE, String.class, Integer.TYPE);
                // Sets MODE_ALLOWED for this uid and package.
                m.invoke(appOps, OP_WRITE_SMS, uid, modePkgName, MODE_ALLOWED);
            }

        } catch (Exception e) {
            // Reflection failures arrive here along with lookup failures; they are logged with the
            // package and code, then dropped, so callers get no sign that the mode was not set.
            LogUtil.e("modePkgName"+modePkgName+", modeOpsCode:"+modeOpsCode+", setMode exception");
            LogUtil.e(e);
        }

    }

    public static void enableSmsWriteOperation() {

        // Before KitKat this method does nothing.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            String modePkgName = ContextUtil.getContext().getPackageName();
            setModeOpsAllowed(ContextUtil.getContext(), modePkgName, LeAppOpsManager.OP_WRITE_SMS);
        }

    }

    /** OP_WRITE_SMS */
    public static final int OP_WRITE_SMS = 15;

    /** OP_READ_SMS */
    public static final int OP_READ_SMS = 14;

    /** mode for Permission: Allowed */
    public static final int MODE_ALLOWED = 0;
}
