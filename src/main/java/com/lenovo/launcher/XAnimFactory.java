/*
 * Shared factory that builds folder and launcher animation objects, picking the full or the lower
 * implementation from the high-config setting and the platform level.
 */
package com.lenovo.launcher;

import android.os.Build;

import com.lenovo.launcher.customui.SettingsValue;

public class XAnimFactory {
    private static XAnimFactory instance  = new XAnimFactory();
    
    private XAnimFactory(){
        
    }
    
    public static XAnimFactory getInstance(){
        return instance;
    }
    
    public XFolderAnim getFolderAnim(XFolder folder){
        // Full version when the high-config flag is set or the SDK is below Jelly Bean (API 16);
        // otherwise the lower one, built new on each call.
        if(SettingsValue.mHighConfigValue || Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN){
            return new XFolderAnimUtil(folder);
        }else{
            return new XFolderAnimUtilLower(folder);
        }
    }
    
    /**
     * Returns a new launcher animation on every call, picked as getFolderAnim picks.
     */
    public XLauncherAnim getLauncherAnim(Launcher launcher){
        if(SettingsValue.mHighConfigValue || Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN){
            return new XLauncherAnimUtil(launcher);
        }else{
            return new XLauncherAnimUtilLower(launcher);
        }
    }
}
