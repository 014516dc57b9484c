/*
 * Rebuilds a static map from package name to notification count by reading the notification list
 * provider, keeping only packages whose launcher-notify setting is on. query walks every row, asks
 * needNotification about that row's package, and either creates a NotificationInfo with count 1 or
 * increments the existing one. needNotification consults the user settings table first and the
 * system table only when the user table has no value. The map is shared by all callers and is
 * rebuilt in place on each query.
 */
package com.lenovo.launcher.notification;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;

import com.lenovo.launcher.customui.Debug;

import java.util.concurrent.ConcurrentHashMap;

public class NotificationProvider {
    /**
     * Other threads reading this map can see it empty or partly filled while query is rebuilding
     * it, because query clears it first and then fills it row by row.
     */
    public static ConcurrentHashMap<String, NotificationInfo> mNotificationMap = new ConcurrentHashMap<String, NotificationInfo>();

    public static void query(Context context) {

        // Clearing first drops packages that no longer have rows or were switched off. It also
        // makes counts restart from zero instead of adding to the previous run.
        mNotificationMap.clear();

        final String[] PROJECTION = new String[] {
                NotificationConstant.DataConstant._ID,
                NotificationConstant.DataConstant.PKG_NAME_D,
                NotificationConstant.DataConstant.NOTIFICATION_ID,
                NotificationConstant.DataConstant.TAG,
                NotificationConstant.DataConstant.TYPE,
                NotificationConstant.DataConstant.INTENT,
                NotificationConstant.DataConstant.LAST_TIME,
                NotificationConstant.DataConstant.PRIORITY,
                NotificationConstant.DataConstant.CATEGORY
        };
        // The _ID sort order asks for ascending ids, and this order decides which row supplies
        // lastTime for a package.
        Cursor c = context.getContentResolver().query(
                NotificationConstant.DataConstant.CONTENT_URI, PROJECTION,
                null, null, NotificationConstant.DataConstant._ID);
        if (c != null) {
            if (c.moveToFirst()) {
                // moveToFirst only guards against an empty cursor; the loop then visits positions
                // 0 to getCount()-1 explicitly.
                for (int i = 0; i < c.getCount(); i++) {
                    c.moveToPosition(i);
                    int id = c
                            .getInt(c
                                    .getColumnIndex(NotificationConstant.DataConstant._ID));
                    int notification_id = c
                            .getInt(c
                                    .getColumnIndex(NotificationConstant.DataConstant.NOTIFICATION_ID));
                    String pkg_name = c
                            .getString(c
                                    .getColumnIndex(NotificationConstant.DataConstant.PKG_NAME_D));
                    String tag = c
                            .getString(c
                                    .getColumnIndex(NotificationConstant.DataConstant.TAG));
                    int type = c
                            .getInt(c
                                    .getColumnIndex(NotificationConstant.DataConstant.TYPE));
                    String intent = c
                            .getString(c
                                    .getColumnIndex(NotificationConstant.DataConstant.INTENT));
                    String last_time = c
                            .getString(c
                                    .getColumnIndex(NotificationConstant.DataConstant.LAST_TIME));
                    int priority = c
                            .getInt(c
                                    .getColumnIndex(NotificationConstant.DataConstant.PRIORITY));
                    String category = c
                            .getString(c
                                    .getColumnIndex(NotificationConstant.DataConstant.CATEGORY));
                    Debug.saveNotificationLog("inotification_idd = "
                            + notification_id
                            + " "
                            + NotificationConstant.DataConstant.PKG_NAME_D
                            + " = " + pkg_name + " "
                            + NotificationConstant.DataConstant.TAG + " = "
                            + tag + " " + NotificationConstant.DataConstant.TYPE
                            + " = " + type + " "
                            + NotificationConstant.DataConstant.INTENT
                            + " = "
                            + intent
                            + " "
                            + NotificationConstant.DataConstant.LAST_TIME
                            + " = " + last_time);

                    // needNotification runs up to two more provider queries for every row, even
                    // for a package already seen; for example, three rows of one package cost up
                    // to six settings lookups.
                    boolean needNotification = needNotification(context,
                            pkg_name);

                    if (needNotification) {
                        NotificationInfo noti = mNotificationMap.get(pkg_name);
                        // The first row of a package (lowest _ID) sets lastTime, and later rows
                        // only raise mNum. For example, rows A, B, A with A allowed and B not
                        // yield one entry for A with mNum 2. Of the fields read above, only
                        // pkg_name and last_time reach the map.
                        if (noti == null) {
                            noti = new NotificationInfo();
                            noti.mPkgName = pkg_name;
                            noti.mNum = 1;
                            noti.lastTime = last_time;
                            mNotificationMap.put(pkg_name, noti);
                        } else {
                            noti.mNum++;
                        }
                    }
                }
            }
            c.close();
        }
    }

    /**
     * Returns true only when the resolved notify_launcher value equals 1, with -1 standing for no
     * value found. A user row with notify_launcher 0 returns false without checking the system
     * table. A missing user row falls through to the system row, and if neither table has a row
     * the result is false.
     */
    public static boolean needNotification(Context context, String pkg_name) {
        int notificaty_launcher = -1;
        Uri custom_uri = NotificationConstant.ControlConstant.CONTENT_USER_URI;
        Uri sys_uri = NotificationConstant.ControlConstant.CONTENT_SYSTEM_URI;
        Cursor c = context.getContentResolver().query(
                custom_uri,
                new String[] { NotificationConstant.ControlConstant.NOTIFY_LAUNCHER },
                "pkg_name=?", new String[] { pkg_name }, null);
        if (c != null) {
            if (c.moveToFirst()) {
                notificaty_launcher = c
                        .getInt(c
                                .getColumnIndex(NotificationConstant.ControlConstant.NOTIFY_LAUNCHER));
            }
            c.close();
        }
        if (notificaty_launcher == -1) {
            Cursor cursor = context
                    .getContentResolver()
                    .query(sys_uri,
                            new String[] { NotificationConstant.ControlConstant.NOTIFY_LAUNCHER },
                            "pkg_name=?", new String[] { pkg_name }, null);
            if (cursor != null) {
                if (cursor.moveToFirst()) {
                    notificaty_launcher = cursor
                            .getInt(cursor
                                    .getColumnIndex(NotificationConstant.ControlConstant.NOTIFY_LAUNCHER));
                }
                cursor.close();
            }
        }
        return notificaty_launcher == 1;
    }

}
