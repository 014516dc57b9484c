/*
 * Keeps an in-memory cache of launcher badge counts and syncs it with LenovoBadgeProvider through
 * the ContentResolver. query rebuilds the static map from the provider's rows, keyed by package
 * name joined to class name. clearAllMsgNum and clearAppMsgNum drop cached entries and write zero
 * counts back. Because the map is static and concurrent, every instance and thread shares one
 * cache.
 */
package com.lenovo.launcher.badgeprovider;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.util.Log;

import com.lenovo.launcher.Utilities;

import java.util.concurrent.ConcurrentHashMap;

public class LenovoBadgeNotification {
    private static final String TAG_CLASS = "class";
    private static final String TAG_PACKAGE = "package";
    private static final String TAG_BADGECOUNT = "badgecount";
    private static final String TAG_ICON = "icon";
    private static final String TAG_EXTRADATA = "extraData";
    /**
     * The key is the package name followed directly by the class name, so "com.a" and "com.a.Main"
     * give "com.acom.a.Main"; the value holds that component's count.
     */
    public static ConcurrentHashMap<String, LenovoBadgeNotificationInfo>
            mBadgeNotificationMap = new ConcurrentHashMap<String, LenovoBadgeNotificationInfo>();

    public LenovoBadgeNotification() {

    }

    public void query(Context context) {
        Log.d("notify","-----LenovoNotification--query--");
        // Cleared first so that components whose rows have left the provider lose their badge; on
        // a null cursor the map stays empty.
        mBadgeNotificationMap.clear();
        final String[] PROJECTION = new String[]{
                TAG_PACKAGE, TAG_CLASS, TAG_BADGECOUNT, TAG_ICON, TAG_EXTRADATA};
        final Uri uri = LenovoBadgeProvider.CONTENT_URI;
        // Rows come back in _id order, so when two rows share a package and class, the later row's
        // count overwrites the earlier one in the else branch.
        final String order = "_id";
        final Cursor c = context.getContentResolver().query(uri, PROJECTION, null, null, order);
        if (c == null) {
            return;
        }

        try {
            if (c.moveToFirst()) {
                for (int i=0; i < c.getCount(); i++) {
                    c.moveToPosition(i);
                    String pkg_name = c.getString(c.getColumnIndex(TAG_PACKAGE));
                    String class_name = c.getString(c.getColumnIndex(TAG_CLASS));
                    int bradgecount = c.getInt(c.getColumnIndex(TAG_BADGECOUNT));
                    c.getInt(c.getColumnIndex(TAG_EXTRADATA));
                    LenovoBadgeNotificationInfo notidata =
                            mBadgeNotificationMap.get(pkg_name + class_name);
                    if (notidata == null) {
                        notidata = new LenovoBadgeNotificationInfo();
                        notidata.mPkgName = pkg_name;
                        notidata.mClassName = class_name;
                        notidata.mNum = bradgecount;
                        mBadgeNotificationMap.put(pkg_name + class_name, notidata);
                    } else {
                        notidata.mNum = bradgecount;
                    }
                }
            }
        } finally {
            c.close();
        }
    }

    public void clearAllMsgNum(Context context){
        // Empties the whole cache, then sends one update with no selection that sets badgecount to
        // 0; the provider's update decides which rows change.
        mBadgeNotificationMap.clear();
        final ContentValues contentValues = new ContentValues();
        contentValues.put(TAG_BADGECOUNT, 0);
        contentValues.put(TAG_PACKAGE,
                "com.lenovo.launcher.badge");
        context.getContentResolver().update(LenovoBadgeProvider.CONTENT_URI,
                contentValues, null, null);
    }

    public void clearAppMsgNum(Context context,String packageName, String className) {
        String packageName2 = packageName;
        String className2 = className;
        // Nothing changes, in memory or in the provider, unless both names are given.
        if(packageName != null && className != null){
            // Call and SMS icons are redirected to the fixed dialer and messaging components so
            // that the removed key and the written row match those entries.
            if(Utilities.isCallIcon(className)) {
                packageName2 = "com.lenovo.ideafriend";
                className2 = "com.lenovo.ideafriend.alias.DialtactsActivity";
            }else if(Utilities.isSmsIcon(className)) {
                packageName2 = "com.lenovo.ideafriend";
                className2 = "com.lenovo.ideafriend.alias.MmsActivity";
            }
            if (mBadgeNotificationMap.containsKey(packageName2 + className2)){
                mBadgeNotificationMap.remove(packageName2 + className2);
            }
            final ContentValues contentValues = new ContentValues();
            contentValues.put(TAG_BADGECOUNT, 0);
            contentValues.put(TAG_CLASS,
                    className2);
            contentValues.put(TAG_PACKAGE,
                    packageName2);
            // The zero count is written with insert rather than update; the provider decides how
            // it combines with an existing row for the same component.
            context.getContentResolver().insert(LenovoBadgeProvider.CONTENT_URI,
                    contentValues);
        }
    }

}
