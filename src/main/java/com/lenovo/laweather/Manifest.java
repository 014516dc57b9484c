/*
 * Groups permission name strings as constants in a nested permission class. Code can then refer to
 * a permission by field name instead of repeating the raw string.
 */
package com.lenovo.laweather;

public final class Manifest {
    /**
     * Two constants, INSTALL_SHORTCUT and UNINSTALL_SHORTCUT, use the platform launcher prefix;
     * the other four use this launcher's own prefix.
     */
    public static final class permission {
        public static final String INSTALL_SHORTCUT="com.android.launcher.permission.INSTALL_SHORTCUT";
        public static final String PRELOAD_WORKSPACE="com.lenovo.launcher.permission.PRELOAD_WORKSPACE";
        public static final String READ_SETTINGS="com.lenovo.launcher.permission.READ_SETTINGS";
        public static final String RECEIVE_LAUNCH_BROADCASTS="com.lenovo.launcher.permission.RECEIVE_LAUNCH_BROADCASTS";
        public static final String UNINSTALL_SHORTCUT="com.android.launcher.permission.UNINSTALL_SHORTCUT";
        public static final String WRITE_SETTINGS="com.lenovo.launcher.permission.WRITE_SETTINGS";
    }
}
