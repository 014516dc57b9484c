/*
 * Launcher item for a Lenovo widget awaiting placement. The no-argument constructor tags it with
 * the Lenovo widget item type, and the copy constructor takes over its fields, the drawable by
 * reference. onAddToDatabase stores the preview image, class name and package name in the
 * iconResource, title and uri columns.
 */
package com.lenovo.launcher;

import android.content.ContentValues;
import android.graphics.drawable.Drawable;

public class LenovoWidgetViewInfo extends PendingAddItemInfo {

    public String className;

    public String packageName;
    public int previewImage;
    public Drawable iconDrawable;

    public LenovoWidgetViewInfo() {
        itemType = LauncherSettings.Favorites.ITEM_TYPE_LEOSWIDGET;
    }

    public LenovoWidgetViewInfo(LenovoWidgetViewInfo copyFrom) {
        super(copyFrom);

        className = copyFrom.className;
        packageName = copyFrom.packageName;
        previewImage = copyFrom.previewImage;
        iconDrawable = copyFrom.iconDrawable;
    }

    @Override
    public void onAddToDatabase(ContentValues values) {
        super.onAddToDatabase(values);
        values.put("iconResource", previewImage);
        if (className != null) {
            values.put("title", className);
        }
        if (packageName != null) {
            values.put("uri", packageName);
        }
    }

    String getPackageName() {
        return packageName;
    }

}
