/*
 * Public mutable on/off flags, one per data category, each starting true until cleared.
 */
package com.lenovo.launcher.backup;

public class EnableState {
    
    public boolean enableSettings = true;
    public boolean enableWallpaper = true;
    public boolean enableWidgets = true;
    public boolean enableFolder = true;
    public boolean enableQuickEntries = true;
    public boolean enablePriorities = true;
}
