/*
 * Builds the launcher's first layout from an apps_config.xml description, read from the backup
 * directory or else from the bundled asset, through an AppsConfigHandler SAX handler. After
 * parsing, loadAppsConfig walks the dock and workspace containers and places apps, shortcuts,
 * folders and widgets using mutable {screen, cellX, cellY} cursor arrays that each loader advances
 * in place. Hotspot and "other" entries are set aside in pending lists and filled later from the
 * remaining installed apps in mAllApps, a pool that shrinks as apps are placed. Each placed item
 * is staged as a row in mDatabaseList under a new id, and the rows are bulk-inserted only at the
 * end of loadAppsConfig.
 */
package com.lenovo.launcher;

import android.annotation.TargetApi;
import android.appwidget.AppWidgetHost;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProviderInfo;
import android.content.ComponentName;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.os.Build;
import android.provider.BaseColumns;
import android.util.Log;

import com.lenovo.launcher.LauncherSettings.Favorites;
import com.lenovo.launcher.appsconfig.AppsConfigConstant;
import com.lenovo.launcher.appsconfig.AppsConfigHandler;
import com.lenovo.launcher.appsconfig.AppsConfigUtil;
import com.lenovo.launcher.category.api.CategoryQuery;
import com.lenovo.launcher.customui.Debug;
import com.lenovo.launcher.customui.SettingsValue;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URISyntaxException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.xml.parsers.ParserConfigurationException;
import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.XMLReader;

public class AppsConfigReader implements AppsConfigConstant{
    /**
     * Selects which pending list loadWorkspaceInfoThen processes: hotspot entries or "other"
     * entries.
     */
    enum HandleType {HOT, OTHER};
    /**
     * Selects the filter checkSpecialItem applies when leftover apps are poured into a special
     * folder.
     */
    enum SpecialFolderType {MORE, GAME};

    /**
     * Workspace grid width in cells; together with mCountY it turns positions into linear indexes
     * through AppsConfigUtil.
     */
    private int mCountX;
    private int mCountY;
    /**
     * Slot count of the hotseat; the dock container is laid out as a single row of this width.
     */
    private int mMaxHotseatNum;
    private IconCache mIconCache;
    
    /**
     * Parser state that outlives parsing: it holds the dock container, the workspace containers
     * and the hotspot reader read back after parse succeeds.
     */
    private AppsConfigHandler mHandler;
    /**
     * Pool of installed apps not yet placed. Loaders remove the apps they consume, so later stages
     * such as hotspots, "other" areas and special folders only see what earlier stages left over.
     */
    private ArrayList<AppInfo> mAllApps;
    /**
     * Sequential reader of hotspot entries, shared by every hotspot area, so each area resumes
     * where the previous one stopped.
     */
    private AppsConfigHandler.HotInfo mHotInfo;
    private int mFolderCountX;
    private int mFolderCountY;
    private int mMaxFolderItem;
    /**
     * Next row id to hand out. saveContentValues uses it and then increments it, so after loading
     * it is one past the last id used.
     */
    private long mMaxItemId;
    /**
     * Linear index of the cell currently left empty while moveAllItemsAhead compacts items.
     */
    private int mEmptyIndex;
    /**
     * While true, desktop items staged by saveContentValues are flagged canNotMove, which pins
     * them in place during compaction. Only the dock and the first workspace pass run with it set.
     */
    private boolean mCanNotMoveFlag;

    /**
     * Linear indexes of cells vacated or filled during the latest compaction. They are used to
     * decide whether pending "other" areas must shift back one cell.
     */
    private ArrayList<Integer> mMovedItem;
    /**
     * Keys of the shortcuts placed so far, used to reject a second copy of the same app or
     * shortcut.
     */
    private LauncherModel.ShortcutHashSet mShortHashSet;
    /**
     * Staged rows keyed by item id. Removing an entry here is how a folder or shortcut is dropped
     * before insertion.
     */
    private HashMap<Long, DatabaseInfo> mDatabaseList;
    /**
     * Locale string such as "en_US", used to choose the localized folder title.
     */
    private String mCountryCode;

    /**
     * Hotspot entries waiting for fixed content to be placed first; each one records its area's
     * cursor and bounds.
     */
    private ArrayList<PendingInfo> mHotDataList;
    private ArrayList<PendingInfo> mOtherDataList;
    /**
     * Packages classified as games, filled by queryGameApps and consulted only when the recommend
     * feature is enabled.
     */
    private ArrayList<String> mGamePkgList;

    public AppsConfigReader(int countX, int countY, int maxHotseatNum){
        mCountX = countX;
        mCountY = countY;
        mMaxHotseatNum = maxHotseatNum;
        // The handler receives the workspace grid size; the dock size is applied later, when
        // loadAppsConfig lays out the dock.
        mHandler = new AppsConfigHandler(countX, countY);
        mAllApps = new ArrayList<AppInfo>();
        mHotDataList = new ArrayList<PendingInfo>();
        mOtherDataList = new ArrayList<PendingInfo>();
        mShortHashSet = new LauncherModel.ShortcutHashSet();
        mDatabaseList = new HashMap<Long, DatabaseInfo>();
        mMovedItem = new ArrayList<Integer>();
        mGamePkgList = new ArrayList<String>();
    }

    /**
     * The external file in the backup directory takes priority. The bundled asset is parsed only
     * when that file is missing or fails to parse.
     */
    private boolean parse(Context context){
        boolean ret = parseFile(context);
        if(ret){
            return true;
        }

        ret = parseAsset(context);
        return ret;
    }

    /**
     * The stream opened here is closed by parse(InputStream), so this method does not close it
     * itself.
     */
    private boolean parseAsset(Context context){
        Debug.saveAppsConfigLog("-------------parseAset------------------");
        InputStream input;
        boolean ret = false;
        try{
            input = context.getAssets().open("profile/apps_config.xml");
            ret = parse(input);
        }catch(IOException e){
            e.printStackTrace();
        }
        return ret;
    }

    /**
     * Returns false without logging when no override file exists, which sends parse(Context) on to
     * the asset.
     */
    private boolean parseFile(Context context) {
        String path = AppsConfigUtil.getDirInLbk(context)
                + "apps_config.xml";
        File file = new File(path);
        
        boolean parsed = false;
        if (!file.exists()) {
            return false;
        }
        Debug.saveAppsConfigLog("-------------parseFile------------------"
                + path);
        FileInputStream input = null;
        try{
            input = new FileInputStream(file);
            parsed = parse(input);
        }catch(IOException e){
            e.printStackTrace();
        }finally{
            if (input != null) {
                try{
                    input.close();
                }catch(IOException e){
                    e.printStackTrace();
                    // A failure on close marks the result as failed even when parsing succeeded.
                    parsed = false;
                }
            }
        }
        return parsed;
    }

    /**
     * Runs the shared mHandler over the stream and always closes the stream in the finally block.
     * A failed close there returns false and overrides an earlier true.
     */
    private boolean parse(InputStream inputStream){
        if(inputStream == null){
            return false;
        }

        try{
            SAXParserFactory spf = SAXParserFactory.newInstance();
            spf.setNamespaceAware(true);
            SAXParser sp = spf.newSAXParser();
            XMLReader xr = sp.getXMLReader();
            // Do not resolve external entities; ignore readers that lack these features
            try{
                xr.setFeature("http://xml.org/sax/features/external-general-entities", false);
                xr.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
            }catch(SAXException fe){
                // feature not supported by this reader
            }
            // mHandler collects the parsed containers, which the getters below expose after
            // parsing.
            xr.setContentHandler(mHandler);
            xr.parse(new InputSource(inputStream));
        }catch(SAXException se){
            se.printStackTrace();
            return false;
        }catch(ParserConfigurationException pce){
            pce.printStackTrace();
            return false;
        }catch(IOException ie){
            ie.printStackTrace();
            return false;
        }finally{
            try{
                inputStream.close();
            }catch(IOException e){
                e.printStackTrace();
                return false;
            }
        }
        return true;
    }

    private ArrayList<AppsConfigHandler.ContainerInfo> getWorkList(){
        return mHandler.getWorkList();
    }

    private AppsConfigHandler.ContainerInfo getDockInfo(){
        return mHandler.getDockInfo();
    }

    private AppsConfigHandler.HotInfo getHotInfo(){
        return mHandler.getHotInfo();
    }

    /**
     * Entry point. It resets all per-run state so the reader can be reused, then places content in
     * a fixed order: dock, workspace containers, hotspot areas, then the game folder, and finally
     * writes every staged row. It returns false when parsing fails or when the config has neither
     * a dock nor any workspace container, and nothing is written in those cases.
     */
    public boolean loadAppsConfig(Context context, ArrayList<AppInfo> allApps){
        if(!parse(context)){
            Debug.saveAppsConfigLog("------------readFalse--------------------");
            return false;
        }
        
        mCanNotMoveFlag = true;
        mFolderCountX = context.getResources().getInteger(R.integer.folder_max_count_x);
        mFolderCountY = context.getResources().getInteger(R.integer.folder_max_count_y);
        mMaxFolderItem = context.getResources().getInteger(R.integer.folder_max_num_items);
        // Locale strings take the form language_COUNTRY, which matches the keys loadFolderName
        // looks up.
        mCountryCode = context.getResources().getConfiguration().locale.toString();
        mShortHashSet.clear();
        mHotDataList.clear();
        mOtherDataList.clear();
        mAllApps.clear();
        mMovedItem.clear();
        mGamePkgList.clear();
        if(allApps != null){
            // The caller's list is copied so that the removals made while placing apps do not
            // touch it.
            mAllApps.addAll(allApps);
        }
        mDatabaseList.clear();
        // Staged ids continue from the provider's next free id, and insertIntoDatabase later
        // reports the last one used back to the provider.
        mMaxItemId = LauncherAppState.getLauncherProvider().generateNewItemId();
        mHotInfo = getHotInfo();
        LauncherAppState app = LauncherAppState.getInstance();
        mIconCache = app.getIconCache();

        AppsConfigHandler.ContainerInfo dockInfo = getDockInfo();
        // A config with no dock and no workspace containers yields no layout, so the rows are
        // never written.
        if(dockInfo == null && getWorkList().isEmpty()){
            return false;
        }

        // The dock is laid out as one row of mMaxHotseatNum slots.
        loadContainerInfo(context, dockInfo, mMaxHotseatNum, 1);
        loadWorkspaceInfoFirst(context);
        mCanNotMoveFlag = false; 
        // Hotspot areas run after all fixed content, so they draw only on apps that no container
        // claimed explicitly.
        loadWorkspaceInfoThen(context, HandleType.HOT);
        if(LauncherRecommend.isRecommendEnable()){
            // Game apps are taken from the pool only after hotspots have been filled, so the game
            // folder receives what is still unplaced.
            loadGameData(context);
        }
        insertIntoDatabase(context);
        return true;
    }
    
    /**
     * Places every leftover app on the desktop, starting at the cell right after the "more" folder
     * and with no end bound. It does nothing when the pool is empty or the "more" folder id is
     * unknown or not staged as a folder.
     */
    private void loadFinalApps(Context context){
        if(mAllApps.isEmpty()){
            return;
        }
        long folderMoreId = LauncherAppState.getInstance().getModel()
                .readFolderMoreId(context);
        if (folderMoreId == -1) {
            return;
        }
        
        DatabaseInfo dbInfo = mDatabaseList.get(folderMoreId);
        if(dbInfo == null){
            return;
        }
        ItemInfo tmp = dbInfo.info;
        if(tmp == null || !(tmp instanceof FolderInfo)){
            return;
        }
        
        int [] posStart = new int[]{(int)tmp.screenId, tmp.cellX, tmp.cellY};
        // An Integer.MAX_VALUE component makes checkDataPosition treat the range as unbounded.
        int [] posEnd = new int[]{Integer.MAX_VALUE, mCountX, mCountY};

        // The cell after the folder is found by converting its position to a linear index, adding
        // one and converting back into posStart.
        int index = AppsConfigUtil.getPositionIndex((int) tmp.screenId, tmp.cellX,
                tmp.cellY, mCountX, mCountY) + 1;
        AppsConfigUtil.getPositionArray(posStart, index, mCountX, mCountY);

        loadOtherData(context, posStart, posEnd);
    }

    /**
     * Places the fixed content of each workspace container in config order, using the workspace
     * grid for every one of them.
     */
    private void loadWorkspaceInfoFirst(Context context){
        ArrayList<AppsConfigHandler.ContainerInfo> workList = getWorkList();
        
        if(workList == null){
            return;
        }
        
        int size = workList.size();
        for(int i = 0; i < size; i++){
            AppsConfigHandler.ContainerInfo containerInfo = workList.get(i);
            loadContainerInfo(context, containerInfo, mCountX, mCountY);
        }
    }
    
    /**
     * Each pending entry is replayed with its own saved cursor and bounds. Entries whose area has
     * no room left are skipped.
     */
    private void loadWorkspaceInfoThen(Context context, HandleType handleType){
        ArrayList<PendingInfo> arrayList = null;
        if(handleType == HandleType.HOT){
            arrayList = mHotDataList;
        }else{
            arrayList = mOtherDataList;
        }
        
        for(PendingInfo data : arrayList){
            if(checkDataPosition(data.posStart, data.posEnd, mCountX, mCountY, data.data.spanX, data.data.spanY, Favorites.CONTAINER_DESKTOP)){
                loadSpecialData(context, data.data, data.posStart, data.posEnd);
            }
        }
    }
    
    /**
     * Fills the "more" folder with every remaining app. If no app remains, the folder row is
     * dropped instead. A folder left with zero or one item is then dissolved by verifyFolderInfo.
     */
    private void loadFolderMoreData(Context context){
        long folderMoreId = LauncherAppState.getInstance().getModel()
                .readFolderMoreId(context);
        if (folderMoreId == -1) {
            return;
        }

        if(mAllApps.isEmpty()){
            mDatabaseList.remove(folderMoreId);
        }else{
            loadSpecialFolderData(context, folderMoreId, SpecialFolderType.MORE);
            DatabaseInfo dbInfo = mDatabaseList.get(folderMoreId);
            if(dbInfo != null){
                ItemInfo tmp = dbInfo.info;
                if(tmp != null && tmp instanceof FolderInfo){
                    verifyFolderInfo((FolderInfo)tmp);
                }
            }
        }
    }
    
    /**
     * Lays out one container's entries in order, sharing a single cursor. The hotseat is treated
     * as one row of countX slots starting at 0; other containers use the start and end cells
     * parsed from the config. Layout stops at the first entry that does not fit, so every later
     * entry in that container is dropped.
     */
    private void loadContainerInfo(Context context, AppsConfigHandler.ContainerInfo containerInfo, int countX, int countY){
        if(containerInfo == null){
            return;
        }
        int [] pos = null;
        int[] posEnd;//posEnd是当容器内元素超出容错范围后的末尾位置。
        if(containerInfo.container == Favorites.CONTAINER_HOTSEAT){
            // Hotseat cursors keep the slot number in both screen and cellX; advanceToNextPos
            // maintains this, and posEnd {countX, countX, 0} bounds the row at countX slots.
            pos = new int[]{0, 0, 0};
            posEnd = new int[]{countX, countX, 0};
        }else{
            pos = new int[]{containerInfo.screen, containerInfo.cellX, containerInfo.cellY};
            posEnd = new int[]{containerInfo.endScreen, containerInfo.endCellX, containerInfo.endCellY};
        }

        ArrayList<AppsConfigHandler.BaseData> dataList = containerInfo.dataList;
        int[] posContainerStart = pos.clone();//可能存在多个hotspot，保存容器的开始位置，开始位置，所有hotspot共用。
        for(AppsConfigHandler.BaseData data : dataList){
            if(!checkDataPosition(pos, posEnd, countX, countY, data.spanX, data.spanY, containerInfo.container)){
                return;
            }

            // loadBaseData advances pos in place, which moves the cursor on for the next entry.
            loadBaseData(context, data, pos, posEnd, posContainerStart, countX, countY, containerInfo.container);
        }
    }
    
    /**
     * Adds unplaced apps from the pool to a staged folder until it holds mMaxFolderItem items.
     * Apps are added in pool order, filtered by checkSpecialItem and skipped when they duplicate a
     * placed shortcut.
     */
    private void loadSpecialFolderData(Context context, long folderId,
            SpecialFolderType folderType) {
        DatabaseInfo dbInfo = mDatabaseList.get(folderId);
        if (dbInfo == null) {
            return;
        }

        ItemInfo tmp = dbInfo.info;
        if (tmp == null || !(tmp instanceof FolderInfo)) {
            return;
        }

        FolderInfo folderInfo = (FolderInfo) tmp;

        // offset is the number of items already in the folder.
        int offset = folderInfo.contents.size();
        int size = mAllApps.size();
        int[] position = new int[3];
        int folderCntX = mFolderCountX;
        int folderCntY = mFolderCountY;
        int maxItems = mMaxFolderItem;
        List<AppInfo> toRemove = new ArrayList<AppInfo>();
        for (int i = 0; i < size && folderInfo.contents.size() < maxItems; i++) {
            AppInfo info = mAllApps.get(i);
            ShortcutInfo si = info.makeShortcut();
            if (checkSpecialItem(folderType, si)
                    && !isShortcutDuplicate(context, si)) {
                si.spanX = 1;
                si.spanY = 1;
                // The folder slot is computed from the app's index in the pool plus that offset.
                AppsConfigUtil.getPositionArray(position, i + offset, folderCntX, folderCntY);
                saveContentValues(si, folderId, position[0], position[1], position[2], null);
                folderInfo.contents.add(si);
                toRemove.add(info);
                Debug.saveAppsConfigLog("------loadSpecialFolderData---------" + si.toString() + "..screen: " + position[0] + "...x: "+position[1]+"....y: "+position[2] + "\n\n");
            }
        }
        // Apps are removed only after the loop, because the loop walks the pool by index.
        mAllApps.removeAll(toRemove);
    }

    /**
     * A "more" folder accepts any app. A game folder accepts only packages found by queryGameApps,
     * and nothing at all when recommend is disabled.
     */
    private boolean checkSpecialItem(SpecialFolderType folderType,
            ShortcutInfo si) {
        if (folderType == SpecialFolderType.GAME) {
            if (LauncherRecommend.isRecommendEnable()) {
                return mGamePkgList.contains(si.packageName);
            }
            return false;
        }
        return true;
    }

    /**
     * Items of one app entry are alternatives. Outside a folder, the first item that resolves to
     * an installed, non-duplicate app is placed and the rest are ignored. Inside a folder, every
     * item that resolves is added. When the entry is marked mustShow and nothing resolved, a
     * placeholder for the first item takes the slot.
     */
    private void loadAppData(Context context, AppsConfigHandler.AppInfo appData, int [] posStart, int countX, int countY, long container){
        ArrayList<AppsConfigHandler.AppItemInfo> itemList = appData.itemList;
        FolderInfo folderInfo = null;
        // A positive container is a folder id. Its staged FolderInfo is fetched so that children
        // can be added to its contents for the later size check.
        if(container > 0){
            DatabaseInfo dbInfo = mDatabaseList.get(container);
            if(dbInfo != null){
                folderInfo = (FolderInfo) dbInfo.info;
            }
        }
        
        int loadSize = 0;
        
        for(AppsConfigHandler.AppItemInfo item : itemList){
            ShortcutInfo si = loadAppItem(context, item);
            if(si == null){
                continue;
            }
            loadSize++;
            
            // Each placed item takes the cursor cell and moves the cursor one cell on.
            saveContentValues(si, container, posStart[0], posStart[1], posStart[2], null);
            advanceToNextPos(posStart, countX, countY, container);
            Debug.saveAppsConfigLog("-----------loadAppData--------------" + si.toString() + "\n\n");
            if(folderInfo != null){
                folderInfo.contents.add(si);
            }else{
                break;
            }
        }

        if (appData.mustShow && loadSize == 0) {
            loadDummyAppData(context, itemList, posStart, countX, countY, container);
        }
    }

    /**
     * Stages a placeholder shortcut built from the first alternative, in the same slot and
     * container rules as loadAppData. It does nothing for an empty list or when the intent cannot
     * be built.
     */
    private void loadDummyAppData(Context context,
            ArrayList<AppsConfigHandler.AppItemInfo> itemList, int[] posStart, int countX,
            int countY, long container) {
        if (itemList == null || itemList.isEmpty()) {
            return;
        }

        FolderInfo folderInfo = null;
        if (container > 0) {
            DatabaseInfo dbInfo = mDatabaseList.get(container);
            if (dbInfo != null) {
                folderInfo = (FolderInfo) dbInfo.info;
            }
        }

        ShortcutInfo si = loadDummyAppItem(context, itemList.get(0));
        if (si == null) {
            return;
        }

        saveContentValues(si, container, posStart[0], posStart[1], posStart[2],
                null);
        advanceToNextPos(posStart, countX, countY, container);
        Debug.saveAppsConfigLog(
                "-----------loadDummyAppData--------------" + si.toString()
                        + "\n\n");
        if (folderInfo != null) {
            folderInfo.contents.add(si);
        }
    }

    /**
     * An explicit flattened component string wins. Otherwise the intent's own component is used.
     * Otherwise Utilities.chooseBetterApp resolves the intent, and null comes back when nothing
     * matches.
     */
    private ComponentName getComponentName(Context context, String itemComp, Intent intent){
    	ComponentName componentName = null;
        if(itemComp == null){
            if(intent != null){
            	componentName = intent.getComponent();
                if(componentName == null){
                    ResolveInfo resolveInfo = Utilities.chooseBetterApp(context, intent);
                    if(resolveInfo == null){
                    	componentName = null;
                    }else{
                    	componentName = new ComponentName(resolveInfo.activityInfo.packageName, resolveInfo.activityInfo.name);
                    }
                }
            }
        }else{
        	componentName = ComponentName.unflattenFromString(itemComp);
        }
        
        return componentName;
    }

    /**
     * Builds a launch intent for a placeholder. A component string gives a MAIN/LAUNCHER intent,
     * or an ACTIVE_ICON one when beActive is set. Otherwise the intent URI must parse and carry an
     * explicit component. Null is returned when neither source yields one.
     */
    private Intent getIntent(Context context, AppsConfigHandler.AppItemInfo item){
        Intent intent = null;
        ComponentName componentName = null;
        if(item.componentName == null){
            if(item.intent == null){
                return intent;
            }
            try{
                intent = Intent.parseUri(item.intent, 0);    
            }catch(URISyntaxException e){
                Debug.printException("---------loadAppItem------failed---------", e);
                return intent;
            }
            componentName = intent.getComponent();
            if (componentName == null) {
				return null;
			}
        }else{
            componentName = ComponentName.unflattenFromString(item.componentName);
            if(item.beActive){
                intent = new Intent("android.intent.category.ACTIVE_ICON");
                intent.addCategory(Intent.CATEGORY_DEFAULT);
                
            }else{
                intent = new Intent(Intent.ACTION_MAIN); 
                intent.addCategory(Intent.CATEGORY_LAUNCHER);  
            }
        }
        // Both branches end with an explicit component and the new-task and reset-task flags.
        intent.setComponent(componentName);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
        return intent;
    }
    
    /**
     * Parses only the configured intent URI, with no component fix-ups. It returns null when the
     * URI is absent or malformed.
     */
    private Intent getIntent(AppsConfigHandler.AppItemInfo item){
        Intent intent = null;
        if (item.intent == null) {
            return null;
        } else {
            try {
                intent = Intent.parseUri(item.intent, 0);
            } catch (URISyntaxException e) {
                Debug.printException(
                        "---------loadAppItem------failed---------", e);
                return null;
            }
        }
        return intent;
    }

    /**
     * Maps a config item to an installed app through getAppInfo, using its component or intent
     * first and its key otherwise. It returns null when no single app matches or when the app is
     * already placed.
     */
    private ShortcutInfo loadAppItem(Context context, AppsConfigHandler.AppItemInfo item) {
        ComponentName componentName = null;
        String key = null;
        Intent intent = getIntent(item);
        key = item.key;
        componentName = getComponentName(context, item.componentName, intent);
        AppInfo appInfo = getAppInfo(componentName, key);// 获取该应用是否存在
        if (appInfo == null) {
            return null;
        }
        // The app leaves the pool before the duplicate check, so a duplicate is still kept out of
        // hotspots and "other" areas.
        mAllApps.remove(appInfo);
        
        ShortcutInfo si = appInfo.makeShortcut();
        if(isShortcutDuplicate(context, si)){
            return null;
        }

        si.spanX = 1;
        si.spanY = 1;
        setIntentData(si, intent);
        return si;
    }

    private void setIntentData(ShortcutInfo si, Intent intent) {
    }

    /**
     * Builds a shortcut for an app that has no installed match, with a title from the config or
     * else the class name, and an icon from the config or else the icon cache's dummy icon.
     */
    private ShortcutInfo loadDummyAppItem(Context context, AppsConfigHandler.AppItemInfo item){
    	Intent intent = getIntent(context, item);

        if(intent == null){
            return null;
        }
        ComponentName compo = intent.getComponent();
        ShortcutInfo si = new ShortcutInfo();
        si.itemType = 8;
        si.subItemType = 1;
        si.setActiveIconApp(item.beActive);
        si.title = item.title == null ? compo.getClassName() : item.title;
        si.intent = intent;
        si.packageName = compo.getPackageName();
        // The duplicate check comes before loading the icon, so a rejected item never loads a
        // bitmap.
        if(isShortcutDuplicate(context, si)){
            return null;
        }
        Bitmap icon = AppsConfigUtil.getIconShortcut(context, item.icon);
        if(icon == null){
            icon = mIconCache.getDummyIcon();
        }
        si.setIcon(icon);
        return si;
    }
    
    /**
     * A shortcut must have a parsable intent URI that resolves to an activity; otherwise it is
     * skipped and null is returned.
     */
    private ShortcutInfo loadShortcutItem(Context context, AppsConfigHandler.AppItemInfo item){
        if (item.intent == null) {
            Debug.saveAppsConfigLog(
                    "-----------loadShortcutData------intent == null--------\n\n");
            return null;
        }

        Intent intent;
        try {
            intent = Intent.parseUri(item.intent, 0);
        } catch (URISyntaxException e) {
            Debug.printException("---------loadShortcut------failed---------",
                    e);
            return null;
        }

        ResolveInfo resolveInfo = Utilities.chooseBetterApp(context, intent);
        if (resolveInfo == null) {
            Debug.saveAppsConfigLog(
                    "-----------loadShortcutData-----not resolved------\n\n");
            return null;
        }

        ShortcutInfo si = createShortcut(item, intent, resolveInfo);
        // Blank titles are normalized before the duplicate key is built from the shortcut.
        clearBlankShortcutTitle(context, si);
        if(isShortcutDuplicate(context, si)){
            return null;
        }
        
        setShortcutIcon(context, si);
        return si;
    }
    
    /**
     * Builds a 1x1 shortcut from the config item. Launcher-style MAIN/LAUNCHER intents get the
     * new-task and reset-task flags. An icon resource is attached only when both its package and
     * its resource name are non-blank.
     */
    private ShortcutInfo createShortcut(AppsConfigHandler.AppItemInfo item, Intent intent, ResolveInfo info){
        ShortcutInfo si = new ShortcutInfo();
        si.intent = intent;
        si.title = item.title;
        si.spanX = 1;
        si.spanY = 1;

        if (intent.getAction() != null && intent.getCategories() != null
                && intent.getAction().equals(Intent.ACTION_MAIN)
                && intent.getCategories().contains(Intent.CATEGORY_LAUNCHER)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK
                    | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
        }
        
        if(item.iconPackage != null && !"".equals(item.iconPackage.trim())
                && item.iconResource != null && !"".equals(item.iconResource.trim())){
            si.iconResource = new Intent.ShortcutIconResource();
            si.iconResource.packageName = item.iconPackage;
            si.iconResource.resourceName = item.iconResource;
        }
        
        return si;
    }
    
    /**
     * Loads an icon from another package's resources by name. It returns null for missing
     * arguments and for any exception, such as an unknown package, so callers fall back to a
     * default icon.
     */
    private Bitmap getIconByIconResources(Context context, IconCache iconCache,
            String packageName, String resourceName) {
        Bitmap bitmap = null;
        if (context == null || packageName == null || resourceName == null) {
            return bitmap;
        }
        try {
            PackageManager packageManager = context.getPackageManager();
            Resources iconPackageRes = packageManager
                    .getResourcesForApplication(packageName);
            
            if (iconPackageRes != null) {
            	// With null type and package arguments, getIdentifier needs the fully qualified
            	// "package:type/name" form, and it returns 0 when no such resource exists.
            	int id = iconPackageRes.getIdentifier(resourceName, null, null);
            	// The zip-theme and normal paths differ only in which launcher context method
            	// produces the bitmap.
            	if (SettingsValue.isUsingZipTheme(context)) {
            		 bitmap = LauncherAppState.getInstance()
                 	.getLauncherContext()
                 	.getIconBitmapFromZipFile(iconCache, iconPackageRes, id, packageName);
            	} else {
            		bitmap = LauncherAppState.getInstance()
                 	.getLauncherContext()
                 	.getIconBitmap(iconCache, iconPackageRes, id, packageName);
            	}
            }
        } catch (Exception e) {
            return null;
        }
        return bitmap;
    }
    
    /**
     * A null title or a title of only whitespace becomes the empty string.
     */
    private void clearBlankShortcutTitle(Context context, ShortcutInfo si){
        if(si.title == null || "".equals(si.title.toString().trim())){
            si.title = "";
        }
    }
    
    /**
     * Uses the configured icon resource when it loads. Otherwise the model's fallback icon is used
     * and the shortcut is marked with usingFallbackIcon.
     */
    private void setShortcutIcon(Context context, ShortcutInfo info){
        Bitmap icon = null;
        LauncherAppState app = LauncherAppState.getInstance();
        if (info.iconResource != null) {
            icon = getIconByIconResources(context, mIconCache, info.iconResource.packageName, info.iconResource.resourceName);
        }
        if (icon == null) {
            icon = app.getModel().getFallbackIcon();
            info.usingFallbackIcon = true;
        }
        info.setIcon(icon);
    }

    /**
     * Same alternative semantics as loadAppData: outside a folder only the first resolvable
     * shortcut is placed, and inside a folder all of them are. There is no placeholder path here.
     */
    private void loadShortcutData(Context context, AppsConfigHandler.AppInfo appData, int [] posStart, int countX, int countY, long container){
        FolderInfo folderInfo = null;
        if(container > 0){
            DatabaseInfo dbInfo = mDatabaseList.get(container);
            if(dbInfo != null){
                folderInfo = (FolderInfo) dbInfo.info;
            }
        }
            
        ArrayList<AppsConfigHandler.AppItemInfo> itemList = appData.itemList;
        
        for(AppsConfigHandler.AppItemInfo item : itemList){
            ShortcutInfo si = loadShortcutItem(context, item);
            if(si == null){
                continue;
            }

            saveContentValues(si, container, posStart[0], posStart[1], posStart[2], null);
            advanceToNextPos(posStart, countX, countY, container);

            if(folderInfo != null){
                folderInfo.contents.add(si);
            }else{
                break;
            }
        }
    }

    /**
     * Picks the folder title for the current locale, then the en_US entry, then the plain title.
     * For example, with locale "de_DE" and labels {en_US: "Tools"}, the result is "Tools".
     */
    private String loadFolderName(String title, HashMap<String, String> labelList){
        String str = title;//如果出现国家语言文件夹名字没有设置，的默认都采用en-US的设置，此值可能为null
        if(labelList != null && !labelList.isEmpty()){
            str = labelList.get(mCountryCode);
            if(str == null){
                str = labelList.get("en_US");
            }
            if(str == null){
                str = title;
            }
        }
        
        return str;
    }
    
    /**
     * Stages the folder row first, so its id exists as the container of its children, then fills
     * or checks it according to folderType. The cursor moves on only when the folder survives; a
     * dropped folder leaves its cell to the next entry.
     */
    private void loadFolderData(Context context, AppsConfigHandler.FolderInfo folderData, int [] posStart, int countX, int countY, long container){
        FolderInfo folderInfo = new FolderInfo();
        folderInfo.title = loadFolderName(folderData.title, folderData.labelList);
        folderInfo.container = container;
        folderInfo.spanX = 1;
        folderInfo.spanY = 1;
        saveContentValues(folderInfo, container, posStart[0], posStart[1], posStart[2], folderData.labelList);
        Debug.saveAppsConfigLog("-----------loadFolderData--------------" + folderInfo.toString() + "\n\n");
        
        // An "auto" folder gets no children in this path, so it is kept only if its contents are
        // already non-empty; otherwise its row is dropped.
        if("auto".equals(folderData.folderType)){
            if(folderInfo.contents.isEmpty()){
                mDatabaseList.remove(folderInfo.id);
                return;
            }
        }else{
            loadFolderNormalData(context, folderInfo, folderData);
            if("more".equals(folderData.folderType)){
                // The recorded "more" folder id is what loadFinalApps and loadFolderMoreData look
                // up later.
                LauncherAppState.getInstance().getModel().saveFolderMoreId(context, folderInfo.id);
            }else if("game".equals(folderData.folderType)){
                // With recommend enabled, the game folder is kept even if it is empty, because
                // loadGameData fills it from the pool at the end of loadAppsConfig.
                if(LauncherRecommend.isRecommendEnable()){
                    LauncherRecommend.setFolderID(context, folderInfo.id);
                    if (!LauncherRecommend.isRecommendAppEnable(context)) {
                        LauncherRecommend.setRecommendAppEnable(context, true);
                    }
                    queryGameApps();
                }else if(!verifyFolderInfo(folderInfo)){
                    return;
                }
            }else{
                if(!verifyFolderInfo(folderInfo)){
                    return;
                }
            }
        }
        
        advanceToNextPos(posStart, countX, countY, container);
    }

        
    /**
     * Default check: a folder with a single item is collapsed into that item.
     */
    private boolean verifyFolderInfo(FolderInfo folderInfo){
        return verifyFolderInfo(folderInfo, false);
    }

    /**
     * Returns false only for an empty folder, whose row is dropped. With one item and allowOneApp
     * false, the folder row is dropped and the child takes over the folder's container and cell in
     * both its ItemInfo and its staged values. That case still returns true, so the caller
     * advances past the cell the child now fills.
     */
    private boolean verifyFolderInfo(FolderInfo folderInfo, boolean allowOneApp) {
        boolean result = true;
        ArrayList<ShortcutInfo> contents = folderInfo.contents;
        int size = contents.size();
        if (size <= 1) {
            if (size == 0) {
                mDatabaseList.remove(folderInfo.id);
                result = false;
            } else if (!allowOneApp) {
                mDatabaseList.remove(folderInfo.id);
                ShortcutInfo si = contents.get(0);
                DatabaseInfo dblInfo = mDatabaseList.get(si.id);
                ContentValues values = dblInfo.values;

                si.container = folderInfo.container;
                si.screenId = folderInfo.screenId;
                si.cellX = folderInfo.cellX;
                si.cellY = folderInfo.cellY;

                values.put(Favorites.CONTAINER, si.container);
                values.put(Favorites.SCREEN, si.screenId);
                values.put(Favorites.CELLX, si.cellX);
                values.put(Favorites.CELLY, si.cellY);
            }
        }
			
		return result;
    }

    /**
     * Fills a new folder from its app list, starting at slot 0 on the folder grid. Before each
     * entry the slot index is checked against the item limit, and after the loaders have advanced
     * position the index is recomputed from it, so an entry that placed nothing does not use up a
     * slot.
     */
    private void loadFolderNormalData(Context context, FolderInfo folderInfo, AppsConfigHandler.FolderInfo folderData){
        int [] position = new int[3];
        int folderCntX = mFolderCountX;
        int folderCntY = mFolderCountY;
        int maxItems = mMaxFolderItem;
        ArrayList<AppsConfigHandler.AppInfo> itemList = folderData.appList;
        int index = 0;
        AppsConfigUtil.getPositionArray(position, index, folderCntX, folderCntY);
        
        for(AppsConfigHandler.AppInfo appData : itemList){
            // With spans of 1x1 this stops once index + 1 > maxItems; for example, with 9 allowed
            // items, slot index 8 is the last one filled.
            if(!checkDataPosition(index, maxItems, 1, 1)){
                break;
            }
			
            if(appData.itemType == ITEM_TYPE_APP){
                loadAppData(context, appData, position, folderCntX, folderCntY, folderInfo.id);
            }else if(appData.itemType == ITEM_TYPE_SHORTCUT){
                loadShortcutData(context, appData, position, folderCntX, folderCntY, folderInfo.id);
            }

            index = AppsConfigUtil.getPositionIndex(position[0], position[1],
                    position[2], folderCntX, folderCntY);
        }
    }

    /**
     * Fills desktop cells from posStart with unplaced apps in pool order, stopping when the area
     * bounded by posEnd is full.
     */
    private void loadOtherData(Context context, int [] posStart, int [] posEnd){
        int size = mAllApps.size();
        ArrayList<AppInfo> toRemove = new ArrayList<AppInfo>();
        long container = Favorites.CONTAINER_DESKTOP;//workspace
        int countX = mCountX;
        int countY = mCountY;
        for(int i = 0; i < size; i++){
            if(!checkDataPosition(posStart, posEnd, countX, countY, 1, 1, container)){
                break;
            }
            
            AppInfo info = mAllApps.get(i);// 顺序添加
            // Every app visited is removed from the pool, including duplicates that are skipped
            // and take no cell.
            toRemove.add(info);
            
            ShortcutInfo si = info.makeShortcut();
            if(isShortcutDuplicate(context, si)){
                continue;
            }

            si.spanX = 1;
            si.spanY = 1;
            saveContentValues(si, Favorites.CONTAINER_DESKTOP, posStart[0], posStart[1], posStart[2], null);

            Debug.saveAppsConfigLog("-----------loadOtherData--------------" + si.toString() + "\n\n");
            advanceToNextPos(posStart, countX, countY, container);
        }
        mAllApps.removeAll(toRemove);
    }

    /**
     * Pulls entries from the shared hotspot reader into the area between posStart and posEnd until
     * the reader is exhausted or no 1x1 cell remains. Passing a null container start means a
     * nested hotspot or "other" entry queued from here cannot later be shifted by compaction.
     */
    private void loadHotspotData(Context context, int [] posStart, int [] posEnd){
        if(mHotInfo == null) {
            return;
        }
        
        int countX = mCountX;
        int countY = mCountY;
        long container = Favorites.CONTAINER_DESKTOP;
        while(!mHotInfo.isEOF()){
            if(!checkDataPosition(posStart, posEnd, countX, countY, 1, 1, container)){
                break;
            }

            AppsConfigHandler.BaseData baseData = mHotInfo.readBaseData();
            loadBaseData(context, baseData, posStart, posEnd, null, countX, countY, container);
        }
    }

    /**
     * Dispatches one parsed entry by type. Concrete items are placed at once and advance posStart.
     * Hotspot and "other" entries are queued with the current cursor and do not advance it. Widget
     * loaders advance by the widget's area. Unknown types are ignored.
     */
    private void loadBaseData(Context context, AppsConfigHandler.BaseData data, int [] posStart, int [] posEnd, int[] posContainerStart,
            int countX, int countY, long container){
        switch(data.itemType){
            case ITEM_TYPE_APP:
                AppsConfigHandler.AppInfo appData = (AppsConfigHandler.AppInfo) data;
                loadAppData(context, appData, posStart, countX, countY, container);
                break;
            case ITEM_TYPE_SHORTCUT:
                AppsConfigHandler.AppInfo shortcutData = (AppsConfigHandler.AppInfo) data;
                loadShortcutData(context, shortcutData, posStart, countX, countY, container);
                break;
            case ITEM_TYPE_FOLDER:
                AppsConfigHandler.FolderInfo folderData = (AppsConfigHandler.FolderInfo) data;
                loadFolderData(context, folderData, posStart, countX, countY, container);
                break;
            case ITEM_TYPE_HOTSPOT:
                // The queued entry holds the live posStart array, not a copy, so by the time it is
                // replayed it starts at the cell after the last fixed item of its container.
                mHotDataList.add(new PendingInfo(posStart, posEnd, posContainerStart, data));
                break;
            case ITEM_TYPE_OTHER:
                mOtherDataList.add(new PendingInfo(posStart, posEnd, posContainerStart, data));
                break;
            case ITEM_TYPE_WIDGET_GROUP:
                AppsConfigHandler.WidgetGroupInfo widgetGroupData = (AppsConfigHandler.WidgetGroupInfo) data;
                loadAppWidgetGroup(context, widgetGroupData, posStart, posEnd);
                break;
            case ITEM_TYPE_WIDGET:
                AppsConfigHandler.WidgetInfo widgetData = (AppsConfigHandler.WidgetInfo) data;
                loadAppWidgetData(context, widgetData, posStart, null);
                break;
            case ITEM_TYPE_LEOS_WIDGET:
                AppsConfigHandler.LeosWidgetInfo leosWidgetData = (AppsConfigHandler.LeosWidgetInfo) data;
                loadLeosWidgetData(context, leosWidgetData, posStart);
                break;
            default:
                break;
        }
    }

    /**
     * Replays a queued entry: a hotspot area reads from mHotInfo, and an "other" area pours
     * leftover apps.
     */
    private void loadSpecialData(Context context, AppsConfigHandler.BaseData data, int[] posStart, int [] posEnd){
        switch(data.itemType){
            case ITEM_TYPE_HOTSPOT:
                loadHotspotData(context, posStart, posEnd);
                break;
            case ITEM_TYPE_OTHER:
                loadOtherData(context, posStart, posEnd);
                break;
            default:
                break;
        }
    }

    
    /**
     * Tries the group's widgets in order and places the first one that fits and loads; widgets too
     * big for the remaining area are skipped. If none loads and the group is mustShow, a
     * placeholder is placed for the first widget whose package is disabled or uninstalled, or
     * whose dummy subtype is 4. When no widget qualifies, only the last widget's mustShow flag is
     * set and nothing is placed.
     */
    private void loadAppWidgetGroup(Context context, AppsConfigHandler.WidgetGroupInfo widgetGroup, int[] posStart, int [] posEnd){
        ArrayList<AppsConfigHandler.WidgetInfo> itemList = widgetGroup.widgetList;
        PackageManager pm = context.getPackageManager();
        
        for(AppsConfigHandler.WidgetInfo item : itemList){
            if(!checkDataPosition(posStart, posEnd, mCountX, mCountY, item.spanX, item.spanY, Favorites.CONTAINER_DESKTOP)){
                continue;
            }

            boolean loadResult = false;
            if (item.itemType == ITEM_TYPE_LEOS_WIDGET) {
            	loadResult = loadLeosWidgetData(context, (AppsConfigHandler.LeosWidgetInfo) item,
						posStart);
			} else {
				// Group members are loaded with their group passed in, which disables mustShow, so
				// a member that cannot bind is skipped instead of becoming a placeholder.
				loadResult = loadAppWidgetData(context, item, posStart, widgetGroup);
			}
            if(loadResult){
                return;
            }
        }
        if (widgetGroup.mustShow) {
            int size = itemList.size();
            boolean find = false;
            AppsConfigHandler.WidgetInfo widgetData = null;
            for (int i = 0; i < size; ++i) {
                widgetData = itemList.get(i);
                ComponentName cn = ComponentName
                        .unflattenFromString(widgetData.provider);
                String packageName = cn.getPackageName();
                if (LauncherModel.isPackageDisabledOrUninstalled(pm,
                        packageName)) {
                    find = true;
                    break;
                }
                int subType = LauncherModel.getDummyWidgetSubType(context, cn);
                if (subType == 4) {
                    find = true;
                    break;
                }
            }
            widgetData.mustShow = true;
            if (find) {
                if (checkDataPosition(posStart, posEnd, mCountX, mCountY,
                        widgetData.spanX, widgetData.spanY, Favorites.CONTAINER_DESKTOP)) {
                    // Passing no group lets the mustShow flag set just above take effect, so the
                    // row is staged even without provider info.
                    loadAppWidgetData(context, widgetData, posStart, null);
                }
            }
        }
    }
    
    /**
     * Allocates and binds a widget id for the configured provider and stages a desktop row at
     * posStart. On success the cursor moves on by the configured spanX times spanY cells. When the
     * widget cannot be used, the allocated id is deleted and false is returned, unless mustShow
     * keeps it as a placeholder without provider info.
     */
    private boolean loadAppWidgetData(Context context, AppsConfigHandler.WidgetInfo widgetData, int [] posStart, AppsConfigHandler.WidgetGroupInfo widgetGroup){
        boolean mustShow = (widgetGroup == null ? widgetData.mustShow : false);
        AppWidgetManager widgets = AppWidgetManager.getInstance(context);
        AppWidgetHost widgetHost = null;
        try {
        	// The widget host comes from the Launcher when the context is one; any other context
        	// falls back to a new host with id 1024.
        	widgetHost = ((Launcher) context).getAppWidgetHost();
		} catch (Exception e) {
			widgetHost = new AppWidgetHost(context, 1024);
		}
		if (widgetHost == null) {
			return false;
		}

        int appWidgetId = widgetHost.allocateAppWidgetId();
        ComponentName provider = ComponentName.unflattenFromString(widgetData.provider);
        
        // Bind failures are only logged inside bindAppWidget; they are detected here through a
        // null provider info.
        bindAppWidget(widgets, appWidgetId, provider);
        
        AppWidgetProviderInfo providerInfo = widgets.getAppWidgetInfo(appWidgetId);
        if (providerInfo == null && !mustShow) {
			widgetHost.deleteAppWidgetId(appWidgetId);
			return false;
		}
        
        LauncherAppWidgetInfo appWidgetInfo = getAppWidgetInfo(context, widgetData, posStart, appWidgetId, providerInfo, provider);
        if(appWidgetInfo == null){
            widgetHost.deleteAppWidgetId(appWidgetId);
            return false;
        }
        
        appWidgetInfo.container = Favorites.CONTAINER_DESKTOP;
        saveContentValues(appWidgetInfo, Favorites.CONTAINER_DESKTOP, posStart[0], posStart[1], posStart[2], null);
        // Advancing by area in linear index order means a 2x2 widget at index 0 moves the cursor
        // to index 4.
        advanceToNextPos(posStart, mCountX, mCountY, Favorites.CONTAINER_DESKTOP, widgetData.spanX, widgetData.spanY);
        return true;
    }

    /**
     * Uses bindAppWidgetIdIfAllowed from API 16, which reports refusal through its ignored return
     * value, and bindAppWidgetId before that. Bad-provider and permission exceptions are logged
     * and swallowed.
     */
    @TargetApi(16)
    private void bindAppWidget(AppWidgetManager widgets, int appWidgetId, ComponentName provider){
        try{
            if(Build.VERSION.SDK_INT >= 16){
                widgets.bindAppWidgetIdIfAllowed(appWidgetId, provider);
            }else{
                widgets.bindAppWidgetId(appWidgetId, provider);
            }
        }catch(IllegalArgumentException e){
            Debug.printException("---------notAppWidgetProvider---------", e);
        }catch(SecurityException e){
            Debug.printException("-------loadAppWidgetData--SecurityException---------", e);
        }
    }
    
    /**
     * Builds the staged widget at the cursor cell, with spans clamped to the workspace grid.
     * Without provider info it becomes a placeholder: min spans equal its spans, and its label is
     * the configured title or else the provider package. With provider info, min spans and label
     * come from the provider, and verifyAppWidget can reject the widget, in which case null is
     * returned.
     */
    private LauncherAppWidgetInfo getAppWidgetInfo(Context context, AppsConfigHandler.WidgetInfo widgetData, int[] posStart, int appWidgetId, AppWidgetProviderInfo providerInfo, ComponentName provider){
        LauncherAppWidgetInfo appWidgetInfo = new LauncherAppWidgetInfo(appWidgetId, 
                providerInfo == null ? provider : providerInfo.provider);

        appWidgetInfo.screenId = posStart[0];
        appWidgetInfo.cellX = posStart[1];
        appWidgetInfo.cellY = posStart[2];
        appWidgetInfo.spanX = Math.min(widgetData.spanX, mCountX);
        appWidgetInfo.spanY = Math.min(widgetData.spanY, mCountY);
        appWidgetInfo.needConfig = widgetData.needConfig;
        if(providerInfo == null){
            appWidgetInfo.minSpanX = appWidgetInfo.spanX;
            appWidgetInfo.minSpanY = appWidgetInfo.spanY;
            appWidgetInfo.subItemType = LauncherModel.getDummyWidgetSubType(context, provider);
            appWidgetInfo.label = widgetData.title == null ? provider.getPackageName() : widgetData.title;
            appWidgetInfo.title = appWidgetInfo.label;
        }else{
            int[] minSpans = Launcher.getMinSpanForWidget(context, providerInfo);
            appWidgetInfo.minSpanX = minSpans[0];
            appWidgetInfo.minSpanY = minSpans[1];
            appWidgetInfo.label = providerInfo.label;
            appWidgetInfo.title = appWidgetInfo.label;
            if(!LauncherModel.verifyAppWidget(context, appWidgetInfo, providerInfo, mCountX, mCountY)){
                appWidgetInfo = null;
            }
        }
        return appWidgetInfo;
    }

    /**
     * One-cell advance, used by app, shortcut and folder placement.
     */
    private void advanceToNextPos(int [] posStart, int countX, int countY, long container){
        advanceToNextPos(posStart, countX, countY, container, 1, 1);
    }

    /**
     * Moves the cursor past an item covering spanX times spanY cells in linear order, writing the
     * result back into posStart.
     */
    private void advanceToNextPos(int [] posStart, int countX, int countY, long container, int spanX, int spanY){
        if(container == Favorites.CONTAINER_HOTSEAT){
            // For example, with 5 hotseat slots, pos {2,2,0} and span 1 gives index 3, so pos
            // becomes {3,3,0}; screen and cellX both keep the slot number.
            int index = posStart[2] * countX + posStart[1] + spanX;
            posStart[0] = index % countX;
            posStart[1] = posStart[0];
            posStart[2] = index / countX;
        }else{
            int index = AppsConfigUtil.getPositionIndex(posStart[0], posStart[1], posStart[2], countX, countY)
                + (spanX * spanY);
            AppsConfigUtil.getPositionArray(posStart, index, countX, countY);
        }
    }

    /**
     * Resolves an installed app in three steps. An exact component match is returned at once.
     * Otherwise the app is returned if it is the only one in the same package. Otherwise it is
     * returned if it is the only system app whose class name contains the key. With several
     * candidates at a step, or none, the next step is tried, and the result is null at the end.
     */
    private AppInfo getAppInfo(ComponentName cn, String key) {
        if (cn == null && key == null) {
            return null;
        }

        ArrayList<AppInfo> appList = new ArrayList<AppInfo>();
        ArrayList<AppInfo> searchList = new ArrayList<AppInfo>();
        for (AppInfo info : mAllApps) {
            if (info.componentName.equals(cn)) {
                return info;
            }
            if (cn != null
                    && info.componentName.getPackageName().equals(
                            cn.getPackageName())){
                appList.add(info);
            }
            if(key != null){
                if(checkAppSearched(info, key)){
                    searchList.add(info);
                }
            }
        }

        if (appList.size() == 1) {
            return appList.get(0);
        }

        if (searchList.size() == 1) {
            return searchList.get(0);
        }
        return null;
    }
    
    /**
     * The key is matched against the upper-cased class name, so a key containing lower-case
     * letters cannot match. Only apps without the downloaded flag qualify.
     */
    private boolean checkAppSearched(AppInfo info, String key){
        String cn = info.componentName.getClassName().toUpperCase();
        return cn.contains(key) && isSystemApp(info);
    }

    /**
     * True when an item of spanX by spanY still fits before posEnd. Any Integer.MAX_VALUE
     * component in posEnd means there is no end bound. The hotseat is indexed as row times countX
     * plus column; other containers are indexed by AppsConfigUtil.
     */
    private boolean checkDataPosition(int[] posStart, int[] posEnd, int countX, int countY, int spanX, int spanY, long container) {
        if (posEnd[0] == Integer.MAX_VALUE || posEnd[1] == Integer.MAX_VALUE
                || posEnd[2] == Integer.MAX_VALUE) {
            return true;
        }
        int start = 0;
        int end = 0;
        if (container == Favorites.CONTAINER_HOTSEAT) {
            start = posStart[2] * countX + posStart[1];
            end = posEnd[2] * countX + posEnd[1];
        } else {
            start = AppsConfigUtil.getPositionIndex(posStart[0], posStart[1], posStart[2], countX, countY);
            end = AppsConfigUtil.getPositionIndex(posEnd[0], posEnd[1], posEnd[2], countX, countY);
        }
        
        return checkDataPosition(start, end, spanX, spanY);
    }

    /**
     * Compares by area, not geometry: start 10 with a 2x2 item needs end >= 14.
     */
    private boolean checkDataPosition(int start, int end, int spanX, int spanY){
        return start + (spanX * spanY) <= end;
    }
    
    /**
     * Only applications, shortcuts and recommend shortcuts are checked; other types are never
     * reported as duplicates. The first copy of a key is registered as a side effect.
     */
    private boolean isShortcutDuplicate(Context context, ShortcutInfo info){
        LauncherModel.ShortcutKey shortKey = new LauncherModel.ShortcutKey(info);
        boolean ret = false;
        if(info.itemType == Favorites.ITEM_TYPE_APPLICATION || info.itemType == Favorites.ITEM_TYPE_SHORTCUT
                || info.itemType == Favorites.ITEM_TYPE_RECOMMEND_SHORTCUT){
            if(!mShortHashSet.add(shortKey)){
                LauncherModel.ShortcutKey existKey = mShortHashSet.getExistShortKey(shortKey);
                
                // An app or recommend shortcut replaces an earlier plain shortcut with the same
                // key, whose staged row is dropped; every other clash rejects the new item.
                if(existKey.info.itemType == Favorites.ITEM_TYPE_SHORTCUT
                        && (info.itemType == Favorites.ITEM_TYPE_APPLICATION
                        || info.itemType == Favorites.ITEM_TYPE_RECOMMEND_SHORTCUT)){
                    //应用和应用的快捷方式有重叠时，网址则用应用代替
                    mShortHashSet.remove(existKey);
                    mShortHashSet.add(shortKey);
                    mDatabaseList.remove(existKey.info.id);
                }else{
                    ret = true;
                }
            }
        }
        return ret;
    }
    
    /**
     * Runs only when a game folder id was recorded and apps remain in the pool.
     */
    private void loadGameData(Context context){
        long folderGameId = LauncherRecommend.getFolderID();
        if(folderGameId == -1 || mAllApps.isEmpty()){
            return;
        }

        loadSpecialFolderData(context, folderGameId, SpecialFolderType.GAME);
    }
    
    /**
     * Dissolves a staged special folder with zero or one items. When it was empty and removed,
     * later items in its container are compacted into its cell. It returns false only when the id
     * is not staged as a folder.
     */
    private boolean verifySpecialFolder(long folderSpecialId, Context context){
        DatabaseInfo dbInfo = mDatabaseList.get(folderSpecialId);
        if(dbInfo == null){
            return false;
        }

        ItemInfo tmp = dbInfo.info;
        if(tmp == null || !(tmp instanceof FolderInfo)){
            return false;
        }

        FolderInfo folderInfo = (FolderInfo) tmp;
        boolean verified = verifyFolderInfo(folderInfo, false);
        
        if(!verified){
            moveAllItemsAhead(context, folderInfo);
        }
        return true;
    }

    /**
     * Closes the gap left at itemInfo's cell by shifting later movable 1x1 items in the same
     * container back one slot each, in position order. After that, the last freed cell may take
     * one more hotspot entry, and desktop "other" areas that contained moved items are shifted
     * back one cell.
     */
    private void moveAllItemsAhead(Context context, ItemInfo itemInfo){
        int countX;
        int countY;
        long container = itemInfo.container;
        if(container == Favorites.CONTAINER_DESKTOP){
            countX = mCountX;
            countY = mCountY;
        }else if(container == Favorites.CONTAINER_HOTSEAT){
            countX = mMaxHotseatNum;
            countY = 1;
        }else{
            countX = mFolderCountX;
            countY = mFolderCountY;
        }
        
        //这样操作，是想把文件夹移除后，文件夹内稀疏的空间顺利减少
        int destIndex = AppsConfigUtil.getPositionIndex((int) itemInfo.screenId,
                itemInfo.cellX, itemInfo.cellY, countX, countY);
        // The vacated cell is both the first empty slot and the first entry in the moved list.
        mEmptyIndex = destIndex;
        mMovedItem.clear();
        mMovedItem.add(mEmptyIndex);

        ArrayList<DatabaseInfo> list = new ArrayList<DatabaseInfo>();
        list.addAll(mDatabaseList.values());
        // Rows are ordered by container and then by position, so each move fills the slot vacated
        // by the previous one. For example, with dest 3 and items at 4 and 5, the item at 4 moves
        // to 3 and the item at 5 moves to 4, which leaves 5 empty.
        Collections.sort(list, new DatabaseInfoComparator(mCountX, mCountY,
                mMaxHotseatNum, mFolderCountX, mFolderCountY));
        int size = list.size();
        DatabaseInfo dbInfo = null;
        for(int i = 0; i < size; i++){
            dbInfo = list.get(i);
            moveItemAhead(dbInfo, container, destIndex, countX, countY);
        }

        int[] posStart = new int[3];
        int[] posEnd = new int[3];//posEnd是当容器内元素超出容错范围后的末尾位置。
        
        // The area from the last empty cell to the next one holds exactly one cell for a hotspot
        // entry.
        AppsConfigUtil.getPositionArray(posStart, mEmptyIndex, mCountX, mCountY);
        AppsConfigUtil.getPositionArray(posEnd, mEmptyIndex + 1, mCountX, mCountY);
        if(mHotInfo != null && !mHotInfo.isEOF()){
            loadHotspotData(context, posStart, posEnd);
        }

        // If hotspot data filled the freed cell, nothing shifted into the pending "other" areas,
        // so they stay where they are.
        if(posStart[0] == posEnd[0] && posStart[1] == posEnd[1]
                && posStart[2] == posEnd[2]){
            return;
        }
        if(container == Favorites.CONTAINER_DESKTOP){
            for(PendingInfo data : mOtherDataList){
                movePendingDataAhead(data);
            }
        }
    }

    /**
     * Moves one staged row into the current empty slot and records its old slot as the new empty
     * one. Rows that are pinned, in another container, larger than 1x1, or at or before destIndex
     * are left alone.
     */
    private void moveItemAhead(DatabaseInfo dbInfo, long container, int destIndex, int countX, int countY){
        if(dbInfo.canNotMove){
            return;
        }

        int [] position = new int[3];
        ItemInfo childInfo = dbInfo.info;
        //此处暂不考虑文件夹内的个性快捷方式
        if(childInfo.container != container || childInfo.spanX != 1
                || childInfo.spanY != 1){
            return;
        }
        
        int index = AppsConfigUtil.getPositionIndex((int)childInfo.screenId,
                childInfo.cellX, childInfo.cellY, countX, countY);
        if(index <= destIndex){//跳过小的空间
            return;
        }
        
        // The target position must be read from the current empty index before that index is
        // replaced by this item's old index.
        AppsConfigUtil.getPositionArray(position, mEmptyIndex, countX, countY);
        mEmptyIndex = index;//必须放置在AppsConfigUtil.getPositionArray(position, mEmptyIndex, countX, countY)之后
        mMovedItem.add(mEmptyIndex);
        
        childInfo.screenId = position[0];
        childInfo.cellX = position[1];
        childInfo.cellY = position[2];

        ContentValues values = dbInfo.values;
        values.put(Favorites.SCREEN, childInfo.screenId);
        values.put(Favorites.CELLX, childInfo.cellX);
        values.put(Favorites.CELLY, childInfo.cellY);
    }

    /**
     * Moves an "other" area's start back one linear cell when compaction moved any item inside its
     * container's range.
     */
    private void movePendingDataAhead(PendingInfo data){
        int index = AppsConfigUtil.getPositionIndex(data.posStart[0],
                data.posStart[1], data.posStart[2], mCountX, mCountY);
        
        if(checkPendingDataMove(data)){
            index--;
            AppsConfigUtil.getPositionArray(data.posStart, index, mCountX, mCountY);
        }
    }

    /**
     * Entries queued without a container start, such as those from hotspot areas, are never
     * shifted.
     */
    private boolean checkPendingDataMove(PendingInfo data){
        if(data == null){
            return false;
        }

        return hasMovedItemInContainer(data.posContainerStart, data.posEnd);
    }

    /**
     * Checks whether any moved index lies in the half-open range from the container start to the
     * area end.
     */
    private boolean hasMovedItemInContainer(int[] posStart, int[] posEnd){
        if(posStart == null || posEnd == null){
            return false;
        }
        
        int indexStart = AppsConfigUtil.getPositionIndex(posStart[0], posStart[1], posStart[2], mCountX, mCountY);
        int indexEnd = AppsConfigUtil.getPositionIndex(posEnd[0], posEnd[1], posEnd[2], mCountX, mCountY);
        for(Integer index : mMovedItem){
            if(index >= indexStart && index < indexEnd){
                return true;
            }
        }

        return false;
    }
    
    /**
     * Records container and cell on the item, builds its database values, and assigns the next id.
     * The id must be set before the label rows and folder history are built, because both carry
     * item.id. Desktop items are pinned only while mCanNotMoveFlag is set.
     */
    private void saveContentValues(ItemInfo item, long container,
            long screenId, int cellX, int cellY,
            HashMap<String, String> labelList) {
        item.container = container;
        item.cellX = cellX;
        item.cellY = cellY;
        item.screenId = screenId;

        ContentValues values = new ContentValues();
        item.onAddToDatabase(values);
        item.id = mMaxItemId;
        values.put(BaseColumns._ID, item.id);
        // The cell coordinates are written after onAddToDatabase, so the values carry the position
        // just assigned.
        item.updateValuesWithCoordinates(values, item.cellX, item.cellY);
        boolean canNotMove = false;
        if (container == Favorites.CONTAINER_DESKTOP) {
            canNotMove = mCanNotMoveFlag;
        }
        ContentValues[] labelListValues = getLabelListValues(item, labelList);
        ContentValues folderHistory = getFolderHistory(item);
        mDatabaseList.put(item.id, new DatabaseInfo(item.id, item, values,
                canNotMove, labelListValues, folderHistory));
        mMaxItemId++;
    }

    /**
     * Returns null for desktop items. Items in the hotseat or in a folder get a history row with a
     * new history id, their container, an icon key, and their slot index. The slot index is cellX
     * in the hotseat and the linear index on the folder grid for a folder.
     */
    private ContentValues getFolderHistory(ItemInfo item) {
        ContentValues history = null;
        String intentStr = null;
        long container = item.container;
        if (container != Favorites.CONTAINER_DESKTOP) {
            history = new ContentValues(4);
            history.put(BaseColumns._ID, LauncherAppState.getLauncherProvider()
                    .generateNewHistoryId());
            history.put(Favorites.CONTAINER, container);

            // A folder uses its own id as its icon key; other items use a key derived from their
            // title and intent.
            if (item.itemType == Favorites.ITEM_TYPE_FOLDER) {
                history.put("iconKey", item.id);
            } else {
                history.put("iconKey", FolderHistory.getIconKey(
                        item.title != null ? item.title.toString() : intentStr,
                        item.getIntent()));//Just a key which show which the icon belongs to.
            }
            int cellIndex;
            if (container == Favorites.CONTAINER_HOTSEAT) {
                cellIndex = item.cellX;
            } else {
                cellIndex = AppsConfigUtil.getPositionIndex((int) item.screenId,
                        item.cellX, item.cellY, mFolderCountX, mFolderCountY);
            }
            history.put("iconIndex", cellIndex);
        }
        return history;
    }
    
    /**
     * Produces one row per localized title, each tagged with the folder id and the country key. It
     * returns null when there are no labels.
     */
    private ContentValues[] getLabelListValues(ItemInfo item, HashMap<String, String> labelList){
        ContentValues [] valuesArray = null;
        if(labelList != null && !labelList.isEmpty()){
            int size = labelList.size();
            valuesArray = new ContentValues[size];
            int index = 0;
            for(Map.Entry<String, String> entry : labelList.entrySet()){
                ContentValues values = new ContentValues();
                values.put("folder_id", item.id);
                values.put("country", entry.getKey());
                values.put("title", entry.getValue());
                valuesArray[index] = values;
                index++;
            }
        }
        return valuesArray;
    }

    /**
     * Writes every staged row in one bulk insert, then the folder title rows, screen data and
     * folder history, and finally asks the provider to load default favorites if it needs to. It
     * does nothing when no rows are staged.
     */
    private void insertIntoDatabase(Context context){
        if (context != null && !mDatabaseList.isEmpty()) {
            LauncherAppState app = LauncherAppState.getInstance();
            LauncherModel model = app.getModel();
            LauncherProvider provider = LauncherAppState.getLauncherProvider();
            int size = mDatabaseList.size();
            Collection<DatabaseInfo> values = mDatabaseList.values();
            ContentValues[] contentValues = new ContentValues[size];
            ArrayList<ContentValues> labelList = new ArrayList<ContentValues>();
            ArrayList<ContentValues> folderList = new ArrayList<ContentValues>();
            int i = 0;
            for (DatabaseInfo info : values) {
                contentValues[i] = info.values;
                // The model is given each item alongside the row being collected.
                LauncherModel.saveDatabaseData(info.info);
                if (info.labelList != null) {
                    for (ContentValues labels : info.labelList) {
                        labelList.add(labels);
                    }
                }
                if (info.folderHistory != null) {
                    folderList.add(info.folderHistory);
                }
                i++;
            }
            Log.i("dooba", "--------->insertIntoData--------------");
            provider.bulkInsert(
                    LauncherSettings.Favorites.CONTENT_URI_NO_NOTIFICATION,
                    contentValues);
            // mMaxItemId points one past the last id handed out, so the last used id is reported.
            provider.updateMaxItemId(mMaxItemId - 1);

            if (labelList.isEmpty() == false) {
                ContentValues[] labels = new ContentValues[labelList.size()];
                labelList.toArray(labels);
                provider.bulkInsertFolderTitles(labels);
            }
            model.addScreenDataByItems(context);
            LauncherModel.bulkInsertFolderHistory(context, folderList);
            LauncherAppState.getLauncherProvider()
                    .loadDefaultFavoritesIfNecessary(0);
        }
    }
    
    /**
     * Any app without the downloaded flag counts as a system app.
     */
    private static boolean isSystemApp(AppInfo info) {
        return (info.flags & AppInfo.DOWNLOADED_FLAG) == 0;
    }
    
    /**
     * Classifies every distinct package left in the pool and keeps those whose category is 0 in
     * mGamePkgList.
     */
    private void queryGameApps() {
        String[] allPkgs = getAllPackages();
        if (allPkgs == null) {
            return;
        }

        // The returned categories are read by the same index as allPkgs, so categories[i] belongs
        // to allPkgs[i].
        int[] categories = CategoryQuery.getInstance()
                .getAppsCategoryByPackageNames(null, allPkgs);

        if (categories == null) {
            return;
        }

        int length = categories.length;
        for (int i = 0; i < length; i++) {
            int category = categories[i];
            // category 0 marks a game
            if (category != 0) {
                continue;
            }
            mGamePkgList.add(allPkgs[i]);
        }
    }

    /**
     * Collects the distinct package names of the pool in first-seen order. It returns null when
     * the pool is empty, which makes queryGameApps do nothing.
     */
    private String[] getAllPackages() {
        if (mAllApps.isEmpty()) {
            return null;
        }

        ArrayList<String> packageNames = new ArrayList<String>();
        for (AppInfo info : mAllApps) {
            if (!packageNames.contains(info.packageName)) {
                packageNames.add(info.packageName);
            }
        }

        String[] ret = new String[packageNames.size()];
        return packageNames.toArray(ret);
    }
    
	/**
	 * Stages a desktop gadget at posStart without allocating a widget id. It is rejected when
	 * GadgetUtilities does not recognize the provider. Spans are clamped to the grid, min spans
	 * equal spans, and the cursor advances by the configured area.
	 */
	private boolean loadLeosWidgetData(Context context,
			AppsConfigHandler.LeosWidgetInfo leosWidgetData, int[] posStart) {
		ComponentName provider = ComponentName
				.unflattenFromString(leosWidgetData.provider);
		if (!GadgetUtilities.isGadget(provider)) {
			return false;
		}
		LenovoWidgetViewInfo leosWidgetViewInfo = new LenovoWidgetViewInfo();
		leosWidgetViewInfo.className = provider.getClassName();
		leosWidgetViewInfo.packageName = provider.getPackageName();
		leosWidgetViewInfo.container = LauncherSettings.Favorites.CONTAINER_DESKTOP;
		leosWidgetViewInfo.screenId = posStart[0];
		leosWidgetViewInfo.cellX = posStart[1];
		leosWidgetViewInfo.cellY = posStart[2];
		leosWidgetViewInfo.spanX = Math.min(leosWidgetData.spanX, mCountX);
		leosWidgetViewInfo.spanY = Math.min(leosWidgetData.spanY, mCountY);
		leosWidgetViewInfo.minSpanX = leosWidgetViewInfo.spanX;
		leosWidgetViewInfo.minSpanY = leosWidgetViewInfo.spanY;
		saveContentValues(leosWidgetViewInfo,
				LauncherSettings.Favorites.CONTAINER_DESKTOP,
				posStart[0], posStart[1], posStart[2], null);
		advanceToNextPos(posStart, mCountX, mCountY,
				LauncherSettings.Favorites.CONTAINER_DESKTOP,
				leosWidgetData.spanX, leosWidgetData.spanY);

		return true;
    }
    
	/**
	 * Orders staged rows for compaction by container value, then by linear position on that
	 * container's own grid: the workspace grid, the hotseat row, or the folder grid.
	 */
	static class DatabaseInfoComparator implements Comparator<DatabaseInfo> {
		private int mWorkCountX;
		private int mWorkCountY;
		private int mHotseatMax;
		private int mFolderCountX;
		private int mFolderCountY;

		DatabaseInfoComparator(int workCountX, int workCountY, int hotseatMax,
				int folderCountX, int folderCountY) {
			mWorkCountX = workCountX;
			mWorkCountY = workCountY;
			mHotseatMax = hotseatMax;
			mFolderCountX = folderCountX;
			mFolderCountY = folderCountY;
		}

		@Override
		public final int compare(DatabaseInfo aInfo, DatabaseInfo bInfo) {
			int ret = 0;

			// A null row compares as equal to everything.
			if (aInfo == null || bInfo == null) {
				return ret;
			}

			final ItemInfo a = aInfo.info;
			final ItemInfo b = bInfo.info;
			if (a.container > b.container) {
				ret = 1;
			} else if (a.container < b.container) {
				ret = -1;
			} else {
				int countX;
				int countY;
				if (a.container == Favorites.CONTAINER_DESKTOP) {
					countX = mWorkCountX;
					countY = mWorkCountY;
				} else if (a.container == Favorites.CONTAINER_HOTSEAT) {
					countX = mHotseatMax;
					countY = 1;
				} else {
					countX = mFolderCountX;
					countY = mFolderCountY;
				}
				int aIndex = AppsConfigUtil.getPositionIndex((int) a.screenId,
						a.cellX, a.cellY, countX, countY);
				int bIndex = AppsConfigUtil.getPositionIndex((int) b.screenId,
						b.cellX, b.cellY, countX, countY);
				ret = aIndex > bIndex ? 1 : (aIndex < bIndex ? -1 : 0);
			}
			return ret;
		}
	}

    /**
     * One staged database row: the item, its column values, whether compaction may move it, its
     * localized folder titles, and its folder history row.
     */
    class DatabaseInfo{
        long id;
        ItemInfo info;

        ContentValues values;
        boolean canNotMove;
        ContentValues[] labelList;
        ContentValues folderHistory;

        DatabaseInfo(long id, ItemInfo info, ContentValues values,
                boolean canNotMove, ContentValues[] labelList, ContentValues folderHistory) {
            this.id = id;
            this.info = info;
            this.values = values;
            this.canNotMove = canNotMove;
            this.labelList = labelList;
            this.folderHistory = folderHistory;
        }
    }

    /**
     * A deferred hotspot or "other" area: the cursor where it begins, the end bound, the start of
     * its enclosing container for compaction checks, and the parsed entry.
     */
    class PendingInfo{
        int[] posStart;
        int[] posEnd;
        int[] posContainerStart;
        AppsConfigHandler.BaseData data;

        PendingInfo(int[] start, int[] end, int[] containerStart, AppsConfigHandler.BaseData data){
            // The start and end arrays are kept by reference, so later cursor advances in the same
            // container are visible here.
            posStart = start;
            posEnd = end;
            this.data = data;
            // The container start is copied, so it stays at the container's original first cell.
            posContainerStart = containerStart == null ? null : containerStart.clone();
        }
    }

}
