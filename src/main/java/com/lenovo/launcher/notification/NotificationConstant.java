/*
 * Names the content URIs and column names of the notification provider at authority
 * NOTIFY_PROVIDER, which NotificationProvider queries. DataConstant describes the table of
 * individual notification rows, and ControlConstant describes two settings tables, a system one
 * and a user one, both keyed by pkg_name. Both nested classes implement BaseColumns to inherit _ID
 * and have private constructors, so they serve only as holders of constants.
 */
package com.lenovo.launcher.notification;

import android.net.Uri;
import android.provider.BaseColumns;

public class NotificationConstant {
    public static final String NOTIFY_PROVIDER = "com.lenovo.lsf.bwprovider";

    public static final class DataConstant implements BaseColumns {

        public static final Uri CONTENT_URI = Uri.parse("content://"
                + NOTIFY_PROVIDER + "/" + "notification_list_user_settings");

        public static final String PKG_NAME_D = "pkg_name";

        public static final String NOTIFICATION_ID = "notify_id";

        public static final String TAG = "tag";

        public static final String TYPE = "type";

        public static final String INTENT = "intent";

        public static final String LAST_TIME = "last_time";

        public static final String PRIORITY = "priority";
        
        public static final String CATEGORY = "category";

        private DataConstant() {
        }
    }

    public static final class ControlConstant implements BaseColumns {

        /**
         * Holds system-level values per package; NotificationProvider reads this table only when
         * the user table yields no value for the package.
         */
        public static final Uri CONTENT_SYSTEM_URI = Uri.parse("content://"
                + NOTIFY_PROVIDER + "/" + "notification_style_sys_settings");

        public static final Uri CONTENT_USER_URI = Uri.parse("content://"
                + NOTIFY_PROVIDER + "/" + "notification_style_user_settings");

        /**
         * Selection key for both settings URIs, matched with pkg_name=? in NotificationProvider.
         */
        public static final String PKG_NAME = "pkg_name";

        public static final String NOTIFY_ALL = "notify_all"; // Notification
                                                              // overall switch

        public static final String NOTIFY_LAUNCHER = "notify_launcher";

        public static final String NOTIFY_STATUS_ICON = "notify_statusbar_icon"; // Whether
                                                                                 // the
                                                                                 // notification
                                                                                 // bar
                                                                                 // icon
                                                                                 // display

        public static final String NOTIFY_EXPEND = "notify_expend";

        public static final String NOTIFY_KEYGUARD = "notify_keyguard";

        public static final String NOTIFY_ORDER = "notify_order";

        public static final String NOTIFY_TOPPOP = "notify_toppop";

        /**
         * _ID is "_id" from BaseColumns, so this order puts the highest _id first;
         * NotificationProvider passes its own ascending _ID order instead.
         */
        public static final String DEFAULT_SORT_ORDER = _ID + " DESC";

        public static final String NOTIFY_SHIELDED = "shielded"; // Whether the
                                                                 // current
                                                                 // users allow
                                                                 // shielding

        private ControlConstant() {
        }
    }
}
