/*
 * Builds the list of themes installed on the device, keyed by identity, and keeps the
 * applied-theme flag in step with broadcasts. A load first reads the saved identity of the applied
 * theme, then adds the built-in default theme and each valid theme folder in the download
 * directory, flagging whichever one matches. When loading finishes, themes that carry a store
 * resource id are handed to the network loader for a version check. A receiver registered in the
 * constructor and released in exit moves the applied flag and adds newly extracted themes; the
 * applied identity is persisted through the data saver.
 */
package com.lenovo.launcher.theme.data;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.content.pm.ResolveInfo;
import android.database.Cursor;

import com.lenovo.launcher.R;
import com.lenovo.launcher.theme.downloads.DownloadManager;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class ContentLoadThemeLocal extends ContentLoad {
    
    private DataSaver mDataSaver = new DataSaver(mContext);
    
    private AppliedReceiver mReceiver = new AppliedReceiver();
    
    /**
     * Identity of the applied theme as persisted under CurrentThemeIndentity. It is read at the
     * start of each load so that setFlagIfApplied can match it.
     */
    private String mSavedIdentity;
    
    /**
     * The theme that currently carries the APPLIED flag, kept so the flag can be cleared when
     * another theme is applied.
     */
    private Theme mAppliedTheme;
    
    public ContentLoadThemeLocal(Context context, Manager.ContentType type) {
        super(context, type);
        
        IntentFilter filter = new IntentFilter();
        filter.addAction("action_themecenter_themechange_lelauncher_done");
        filter.addAction("action.letheme.appling");
        filter.addAction(Constants.ACTION_THEME_UPZIP_COMPLETE);
        mContext.registerReceiver(mReceiver, filter);
    }

    @Override
    public void onLoadContent() {
        // This must be read before onLoadTheme, because each theme's applied flag is set as the
        // theme is created.
        mSavedIdentity = mDataSaver.get("CurrentThemeIndentity", null);
        onLoadTheme();
    }
    
    
    @Override
    protected void onLoadContentFinish() {
        // Runs the version check after loading. It queries the store through the network loader,
        // sending one request per theme that has a resource id.
        tryThemeUpdate();
    }


    @Override
    public void exit() {
        super.exit();
        mContext.unregisterReceiver(mReceiver);
    }

    protected void onLoadTheme() {
        loadDefaultTheme();
        loadFileThemes();
    }
    
    protected void setFlagIfApplied(Theme theme){
        if(theme.getIdentity().equals(mSavedIdentity)) {
            theme.addThemeMask(Theme.ThemeState.APPLIED);
            mAppliedTheme = theme;
        }
    }
    

    /**
     * Identities that are not in the content map are ignored, so a broadcast for an unknown theme
     * changes nothing and is not persisted.
     */
    private void themeApplySuccess(String identity) {
        Theme theme = (Theme) mContentMap.get(identity);
        if(theme != null) {
            if(mAppliedTheme != null) {
                mAppliedTheme.removeThemeMask(Theme.ThemeState.APPLIED);
            }
            theme.addThemeMask(Theme.ThemeState.APPLIED);
            mAppliedTheme = theme;
            
            mDataSaver.put("CurrentThemeIndentity", identity);
            notifyDataSetChanged();
        }
    }
    
    private void loadDefaultTheme() {
        String name = mContext.getResources().getString(R.string.theme_default_name);
        // The default theme always uses the fixed identity DEFAULT THEME, so a saved identity with
        // that value marks it as applied.
        ThemeDefault theme = new ThemeDefault("DEFAULT THEME", name);
        setFlagIfApplied(theme);
        mContentMap.put(theme.mIdentity, theme);
    }
    
    private void loadAPKThemes() {
        List<ResolveInfo> themesAPKInfo =  scanThemesAPK();
        if (themesAPKInfo != null) {
             for (ResolveInfo apkInfo : themesAPKInfo) {
                 ThemeApk theme = new ThemeApk(apkInfo.activityInfo.packageName);
                 theme.init(mContext);
                 theme.setCanDelete((apkInfo.activityInfo.applicationInfo.flags&ApplicationInfo.FLAG_SYSTEM) == 0);
                 setFlagIfApplied(theme);
                 mContentMap.put(theme.mIdentity, theme);
             }
         }
    }
    
    private void loadFileThemes() {
        File file = new File(Constants.getThemeDownloadPath(mContext, null));
        if (file.exists()) {
            File[] themeList = file.listFiles();
            if(themeList != null && themeList.length != 0) {
                List<File> list = Arrays.asList(themeList);
                
                // Sorts oldest first by modification time. The long difference is reduced to its
                // sign rather than cast to int, because a cast could overflow and invert the
                // order.
                Collections.sort(list, new Comparator<File>() {
                    @Override
                    public int compare(File file1, File file2) {
                        long flag = file1.lastModified() - file2.lastModified();
                        return flag > 0 ? 1 : flag < 0 ? -1 : 0;
                    }
                });
                
                List<ThemeFile> themeFileList = new ArrayList<ThemeFile>();
                for (File f : list) {
                    if (f.isDirectory()) {
                        // A folder theme's identity is its absolute path plus a trailing slash.
                        // The unzip-complete broadcast must carry this same form for
                        // addOrUpdateTheme to find the existing entry.
                        String identity = f.getAbsolutePath() + '/';
                        ThemeFile theme = new ThemeFile(identity);
                        // Folders whose init fails are left out of the list.
                        if (theme.init(mContext)) {
                            setFlagIfApplied(theme);
                            theme.setCanDelete(true);
                            mContentMap.put(theme.mIdentity, theme);
                            
                            themeFileList.add(theme);
                        }
                    }
                }
            }
        }
    }
    
    /**
     * Reconciles download records with themes already on disk in three stages. If the download
     * table is empty, it gets one completed record per theme. If the table has any unzipped
     * record, it is left alone. Otherwise, each successful record whose title equals a theme name
     * is marked unzipped. Matched themes are removed from the given list, so the list must be
     * modifiable.
     */
    public void tryUpdateToDB(List<ThemeFile> themeFileList) {
        if(themeFileList == null || themeFileList.isEmpty())
            return;
        
        DownloadManager dm = DownloadManager.getInstance(mContext);
        
        Cursor cursor = null;
        
        //if database is empty
        cursor = dm.query(new DownloadManager.Query());
        int downloadCount = cursor.getCount();
        cursor.close();
        if(downloadCount == 0) {
            for(ThemeFile theme : themeFileList) {
                // The record uses the theme name as both title and description, the theme identity
                // as its path, and a size of 1000.
                long id = dm.addCompletedDownload(theme.getName(), theme.getName(), 
                        false, "application/zip", theme.getIdentity(), 1000, false);
                dm.unzipDone(id);
            }
            
            return;
        }
        
        //stop if any download is already marked as unzipped
        cursor = dm.query(new DownloadManager.Query().setFilterByStatus(DownloadManager.STATUS_UNZIPPED));
        downloadCount = cursor.getCount();
        cursor.close();
        if(downloadCount != 0) {
            return;
        }
        
        //mark successful downloads that are already on disk as unzipped
        cursor = dm.query(new DownloadManager.Query().setFilterByStatus(DownloadManager.STATUS_SUCCESSFUL));
        if(cursor.getCount() == 0) {
            cursor.close();
            return;
        }
        cursor.moveToFirst();
        while(!cursor.isAfterLast()) {
            String title = cursor.getString(cursor.getColumnIndex("title"));
            ThemeFile themeHasDownloaded = null;
            for(ThemeFile theme : themeFileList) {
                if(title.equals(theme.getName())) {
                    dm.unzipDone(cursor.getLong(cursor.getColumnIndex("_id")));
                    themeHasDownloaded = theme;
                    break;
                }
            }
            if(null != themeHasDownloaded) {
                // Once a theme is matched it is removed, so a later record with the same title
                // finds no match.
                themeFileList.remove(themeHasDownloaded);
            }
            
            cursor.moveToNext();
        }
        
        cursor.close();
    }
    
    private void loadZipThemes() {
        List<String> list =  scanThemesZip();
        if (list != null) {
            for (String path : list) {
                ThemeZip theme = new ThemeZip(path);
                if(theme.init(mContext)) {
                    theme.setCanDelete(true);
                    setFlagIfApplied(theme);
                    mContentMap.put(theme.mIdentity, theme);
                }
            }
        }
    }
    
    private List<ResolveInfo> scanThemesAPK() {
        Intent themeAPKIntent=new Intent(Intent.ACTION_MAIN,null);
        themeAPKIntent.addCategory("android.intent.category.THEMESKIN");
        return mContext.getPackageManager().queryIntentActivities(themeAPKIntent, 0);
    }
    
    private List<String> scanThemesZip() {
        File file = new File(Constants.getThemeDownloadPath(mContext, mContext.getPackageName()));
        File[] files = file.listFiles();
        List<String> themes = null;
        if(files != null) {
            themes = new ArrayList<String>();
            for(File f : files) {
                themes.add(f.getAbsolutePath());
            }
        }
        return themes;
    }
    
    /**
     * An identity already in the map means the theme was downloaded again, so only its UPDATE flag
     * is cleared. An unknown identity becomes a new folder theme only if it lies under the
     * download directory and initializes successfully.
     */
    private void addOrUpdateTheme(String identity) {
        Theme theme = (Theme) mContentMap.get(identity);
        if(theme == null) {
            if(!isInThemeDownloadPath(identity)) {
                return;
            }
            theme = new ThemeFile(identity);
            if(theme.init(mContext)) {
                setFlagIfApplied(theme);
                theme.setCanDelete(true);
                mContentMap.put(theme.mIdentity, theme);
            } else {
                return;
            }
        } else {
            theme.removeThemeMask(Theme.ThemeState.UPDATE);
        }
        notifyDataSetChanged();
    }
    
    private boolean isInThemeDownloadPath(String identity) {
        if(identity == null) {
            return false;
        }
        try {
            // Comparing canonical paths resolves dot segments and links. Appending the separator
            // means the folder itself does not match. Example: the base
            // /sdcard/.lelauncher/theme_phone/ accepts /sdcard/.lelauncher/theme_phone/a/ but
            // rejects /sdcard/.lelauncher/theme_phone2/a/.
            String base = new File(Constants.getThemeDownloadPath(mContext, null)).getCanonicalPath() + File.separator;
            return new File(identity).getCanonicalPath().startsWith(base);
        } catch (IOException e) {
            // A path that cannot be resolved is treated as outside the directory.
            return false;
        }
    }
    
    private void tryThemeUpdate() {
        if(mContentMap == null || mContentMap.isEmpty())
            return;
        
        HashMap<String, Theme> themes = new HashMap<String, Theme>();
        ContentLoadThemeNet load = (ContentLoadThemeNet) Manager.getInstance(mContext).getContentLoad(Manager.ContentType.ThemeNet);
        Iterator<Map.Entry<String, Content>> iter = mContentMap.entrySet().iterator();
        while(iter.hasNext()) {
            Map.Entry<String, Content> entry = iter.next();
            Theme theme = (Theme) entry.getValue();
            // Only themes with a RES_ID came from the store, so only those can be checked for a
            // newer version.
            if(!(theme.getInfo(Constants.RES_ID) == null))
                themes.put(entry.getKey(), theme);
        }
        // Each collected theme that has a newer store version gains the UPDATE flag, and the list
        // is refreshed once if any theme did.
        if(load.getUpdateTheme(themes)) {
            notifyDataSetChanged();
        }
    }

    
    
    private class AppliedReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            // The unzip-complete action carries the identity under EXTRA_INDENTITY. Both
            // theme-change actions carry it under ThemeIdentity and are handled as a successful
            // apply.
            if(Constants.ACTION_THEME_UPZIP_COMPLETE.equals(action)) {
                String identity = intent.getStringExtra(Constants.EXTRA_INDENTITY);
                addOrUpdateTheme(identity);
            } else {
                String identity = intent.getStringExtra("ThemeIdentity");
                themeApplySuccess(identity);
            }
        }
    }
}
