/*
 * Per-package tally built by NotificationProvider.query: package name, row count and a last_time
 * string.
 */
package com.lenovo.launcher.notification;

public class NotificationInfo {
    public String mPkgName;
    public int mNum;
    public String lastTime;
}
