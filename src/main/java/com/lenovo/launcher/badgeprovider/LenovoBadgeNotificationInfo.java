/*
 * Holds one component's package, class and badge count for the cache.
 */
package com.lenovo.launcher.badgeprovider;

public class LenovoBadgeNotificationInfo {
    public String mPkgName ;
    public String mClassName ;
    public int  mNum;
}
