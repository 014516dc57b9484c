/*
 * Plain holder for one Lenovo widget provider entry: public fields with no behavior, filled and
 * read directly by callers.
 */
package com.lenovo.launcher;

import android.graphics.drawable.Drawable;

public class LenovoWidgetsProviderInfo {
    public Drawable icon;
    public String widgetPackageName;
    public String widgetView;
    public String appName;
    public String appPackageName;
    public String widgetUrl;
    public boolean isInstalled;
    public int x;
    public int y;
    public String iconName;
}
