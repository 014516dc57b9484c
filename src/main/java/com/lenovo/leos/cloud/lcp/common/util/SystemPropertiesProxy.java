package com.lenovo.leos.cloud.lcp.common.util;

import android.content.Context;
import android.util.Log;

import java.lang.reflect.Method;

/**
 * Reaches android.os.SystemProperties by reflection. The class and both methods are looked up once
 * and cached under lock.
 */
public class SystemPropertiesProxy {
    private static final String TAG = "SystemPropertiesProxy";
    
    private static Class<?> cls = null;
    private static Method get = null;
    private static Method getDef = null;
    private static Object lock = new Object();

    /**
     * The context only supplies the class loader; the class is loaded once.
     */
    private static void init(Context context) throws ClassNotFoundException{
        synchronized (lock) {
            if (cls == null) {
                cls = context.getClassLoader().loadClass(
                        "android.os.SystemProperties");
            }
        }
    }
    /**
     * Gets the current value for the given key.
     *
     * @param key the key to lookup
     * @return the value, or null if the lookup fails
     */
    public static String get(Context context, String key) {
        String result = null;
        try {
            init(context);
            synchronized (lock) {
                if (get == null) {
                    get = cls.getMethod("get", new Class[] { String.class });
                }
            }
            // Static method, so the receiver is null. Any failure in loading, lookup or invocation
            // is logged and null is returned.
            result = (String) get.invoke(null, new Object[] { key });
        } catch (Exception e) {
            Log.e(TAG, "get:" + key, e);
        }
        return result;
    }

    /**
     * Gets the current value for the given key, passing def as the default.
     *
     * @param key the key to lookup
     * @return the value, or {@code def} if the lookup fails
     */
    public static String get(Context context, String key, String def) {
        String result = def;
        try {
            init(context);
            synchronized (lock) {
                if (getDef == null) {
                    getDef = cls.getMethod("get", new Class[] { String.class, String.class });
                }
            }
            // On any failure def is returned unchanged.
            result = (String) getDef.invoke(null, new Object[] { key, def });
        } catch (Exception e) {
            Log.e(TAG, "get:" + key + ", useDefault:" + def, e);
        }
        return result;
    }

}
