/*
 * Builds a new ItemInfo with its no-argument constructor on every call.
 */
package com.lenovo.launcher;

public class WidgetThirdParties {
    public ItemInfo createItemInfo(){
        return new ItemInfo();
    }
}
