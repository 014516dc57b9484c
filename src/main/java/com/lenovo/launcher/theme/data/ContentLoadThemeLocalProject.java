/*
 * A variant of the local theme loader that lists only themes installed as packages, found as
 * activities declaring the MAIN action and the THEMESKIN category, instead of the default and
 * downloaded folder themes. Each package becomes a theme keyed by its identity. It is flagged if
 * it matches the saved applied identity, and it is deletable unless it is a system app.
 */
package com.lenovo.launcher.theme.data;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.ResolveInfo;

import java.util.List;

public class ContentLoadThemeLocalProject extends ContentLoadThemeLocal {
    
    public ContentLoadThemeLocalProject(Context context, Manager.ContentType type) {
        super(context, type);
    }

    @Override
    public void onLoadTheme() {
        loadAPKThemes();
    }

    private void loadAPKThemes() {
        List<ResolveInfo> themesAPKInfo =  scanThemesAPK();
        if (themesAPKInfo != null) {
             for (ResolveInfo apkInfo : themesAPKInfo) {
                 ThemeApk theme = new ThemeApk(apkInfo.activityInfo.packageName);
                 theme.init(mContext);
                 setFlagIfApplied(theme);
                 theme.setCanDelete((apkInfo.activityInfo.applicationInfo.flags&ApplicationInfo.FLAG_SYSTEM) == 0);
                 mContentMap.put(theme.mIdentity, theme);
             }
         }
    }
    
    private List<ResolveInfo> scanThemesAPK() {
        Intent themeAPKIntent=new Intent(Intent.ACTION_MAIN,null);
        themeAPKIntent.addCategory("android.intent.category.THEMESKIN");
        return mContext.getPackageManager().queryIntentActivities(themeAPKIntent, 0);
    }
}
