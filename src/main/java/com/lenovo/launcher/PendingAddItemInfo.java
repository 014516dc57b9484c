/*
 * Item awaiting addition to the launcher, extending ItemInfo with a component name that the copy
 * constructor carries over.
 */
package com.lenovo.launcher;

import android.content.ComponentName;

public class PendingAddItemInfo extends ItemInfo {
    public PendingAddItemInfo() {
    }

    public PendingAddItemInfo(PendingAddItemInfo copyFrom) {
        super(copyFrom);
        componentName = copyFrom.componentName;
    }

    ComponentName componentName;
}
