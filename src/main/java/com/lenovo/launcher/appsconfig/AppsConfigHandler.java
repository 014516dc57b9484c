/*
 * SAX handler that turns the apps configuration XML into an in-memory model: workspace containers,
 * one dock container and one hot container, each with an ordered list of items. startElement tries
 * each tag first as a container, then as an ordinary item, then as a special item. Items reach the
 * current container through saveBaseData, which also remembers the latest top-level item in
 * mCurrData. Nested app, item, label and widget elements look at mCurrData and the open folder or
 * widget group to decide where they belong. endElement closes folder and widget group scopes, and
 * at the root end tag it sorts the workspace containers by grid slot and derives each one's end
 * position from its successor. Callers read the results through the getters after parsing.
 */
package com.lenovo.launcher.appsconfig;

import com.lenovo.launcher.customui.Debug;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

public class AppsConfigHandler extends DefaultHandler implements AppsConfigConstant{
    
    /**
     * Grid columns and rows. getPositionIndex uses them to turn a screen and cell into one linear
     * slot index, and the sort comparator gets them too.
     */
    private int mCountY;
    private int mCountX;
    
    /**
     * Receives only workspace containers whose position attributes parsed. It is kept in document
     * order until the root end tag sorts it.
     */
    private ArrayList<ContainerInfo> mWorksList;
    /**
     * Replaced each time a dock or hot tag starts, so only the last such tag in a document
     * survives.
     */
    private ContainerInfo mDockInfo;
    private HotInfo mHotInfo;
    /**
     * Target of saveBaseData. While it is null, items are kept in no container but still become
     * mCurrData.
     */
    private ContainerInfo mCurrContainerInfo;
    /**
     * Last item passed through saveBaseData and accepted. Nesting is decided by identity: a folder
     * or widget group only collects children while it is this object.
     */
    private BaseData mCurrData;
    private FolderInfo mCurrFolder;
    private WidgetGroupInfo mCurrWidgetGroup;
    /**
     * Latest app added inside the open folder. Following item elements are added to this app.
     */
    private BaseData mCurrSubData;
    
    public AppsConfigHandler(int countX, int countY){
        mWorksList = new ArrayList<ContainerInfo>();
        mCurrContainerInfo = null;
        mCurrData = null;
        mCurrFolder = null;
        mCurrWidgetGroup = null;
        mCurrSubData = null;
        mCountX = countX;
        mCountY = countY;
    }
    
    public class BaseInfo{
        public String title;
    }
    
    public class BaseData extends BaseInfo{
        public int itemType;
        public int spanX;
        public int spanY;
        public boolean mustShow;
        public BaseData(){
            // Items default to a 1x1 span unless a widget sets span_x or span_y.
            spanX = spanY = 1;
            mustShow = false;
        }
    }
    
    public class ContainerInfo extends BaseInfo{
        public int container;
        public int screen;
        public int cellX;
        public int cellY;
        
        /**
         * The value -1 means the document gave no end position. getScreenEnd treats any negative
         * part as missing.
         */
        public int endScreen = -1;
        public int endCellX = -1;
        public int endCellY = -1;
        
        public ArrayList<BaseData> dataList = null;
        public ContainerInfo(int container){
            this.container = container;
            dataList = new ArrayList<BaseData>();
        }
    }
    
    public class AppInfo extends BaseData{
        /**
         * Collects the item elements that follow this app element.
         */
        public ArrayList<AppItemInfo> itemList;
        public AppInfo(int type){
            itemType = type;
            itemList = new ArrayList<AppItemInfo>();
        }
    }
    
    public class FolderInfo extends BaseData{
        public String folderType;
        public ArrayList<AppInfo> appList;
        /**
         * Maps country code to folder title. A repeated country code overwrites the earlier value.
         */
        public HashMap<String, String> labelList;
        public FolderInfo(){
            itemType = ITEM_TYPE_FOLDER;
            folderType = FOLDER_TYPE_NORMAL;
            appList = new ArrayList<AppInfo>();
            labelList = new HashMap<String, String>();
        }
    }
    
    public class WidgetGroupInfo extends BaseData{
        public ArrayList<WidgetInfo> widgetList;
        public WidgetGroupInfo(){
            itemType = ITEM_TYPE_WIDGET_GROUP;
            widgetList = new ArrayList<WidgetInfo>();
        }
    }
    
    public class WidgetInfo extends BaseData{
        public String icon;
        public String provider;
        public int needConfig;
        public WidgetInfo(){
            itemType = ITEM_TYPE_WIDGET;
        }
    }
    
    public class LeosWidgetInfo extends WidgetInfo{
        public LeosWidgetInfo(){
            itemType = ITEM_TYPE_LEOS_WIDGET;
        }
    }
    
    public class HotspotInfo extends BaseData{
        public int number;
        public HotspotInfo(){
            number = -1;
            itemType = ITEM_TYPE_HOTSPOT;
        }
    }
    
    public class OtherInfo extends BaseData{
        public int number;
        public OtherInfo(){
            number = -1;
            itemType = ITEM_TYPE_OTHER;
        }
    }
    
    public class AppItemInfo extends BaseInfo{
        public String componentName;
        public String intent;
        public String icon;
        public String iconPackage;
        public String iconResource;
        public boolean beActive;
        /**
         * Stored trimmed and upper-cased, for example " abc" becomes "ABC".
         */
        public String key = null;
    }
    
    /**
     * 开始读取xml文档中的元素
     */
    @Override
    public void startElement(String uri, String localName, String qName,
            Attributes attributes) throws SAXException {
        // Each tag is matched against at most one family, and tags in none of them are ignored,
        // including the root and labellist. Matching uses localName, which SAX fills only when the
        // parser is namespace-aware.
        super.startElement(uri, localName, qName, attributes);
        boolean isContainerInfo = readContainerInfo(localName, attributes);
        if(isContainerInfo){
            return;
        }
        boolean isBaseItemInfo = readBaseItemInfo(localName, attributes);
        if(isBaseItemInfo){
            return;
        }
        readSpecialItemInfo(localName, attributes);
    }
    
    /**
     * @param localName
     * @param attributes
     * @return 当前标示是hot或dock或workspace
     */
    private boolean readContainerInfo(String localName, Attributes attributes){
        // Returns true for any container tag, even when a workspace is rejected, so the tag is
        // never tried as an item.
        boolean isContainerInfo = true;
        if(HOT_TAG.equalsIgnoreCase(localName)){
            mHotInfo = new HotInfo();
            mCurrContainerInfo = mHotInfo;
        }else if(DOCK_TAG.equalsIgnoreCase(localName)){
            mDockInfo = new ContainerInfo(CONTAINER_HOTSEAT);
            mCurrContainerInfo = mDockInfo;
        }else if(WORKSPACE_TAG.equalsIgnoreCase(localName)){
            // If the workspace's positions fail to parse, mCurrContainerInfo keeps pointing at the
            // previous container, and the items that follow land there.
            readWorkspaceInfo(attributes);
        }else{
            isContainerInfo = false;
        }
        return isContainerInfo;
    }
    
    /**
     * @param localName
     * @param attributes
     * @return 普通元素，app shortcut foler widget widget_group 
     */
    private boolean readBaseItemInfo(String localName, Attributes attributes){
        // Returns true for any ordinary item tag, including label, so readSpecialItemInfo is
        // skipped.
        boolean isBaseItemInfo = true;
        if(TYPE_APP_TAG.equalsIgnoreCase(localName)){
            //normal app
            readAppData(attributes, ITEM_TYPE_APP);
        }else if(TYPE_SHORTCUT_TAG.equalsIgnoreCase(localName)){
            //shortcut app
            readAppData(attributes, ITEM_TYPE_SHORTCUT);
        }else if(TYPE_WIDGET_TAG.equalsIgnoreCase(localName)){
            //widget
            readWidgetData(attributes);
        }else if(TYPE_FOLDER_TAG.equalsIgnoreCase(localName)){
            //folder
            readFolderData(attributes);
        }else if(TYPE_WIDGET_GROUP_TAG.equalsIgnoreCase(localName)){
            //widget group
            readWidgetGroup(attributes);
        }else if(TYPE_LABEL_TAG.equalsIgnoreCase(localName)){
            //label information of folder
            readLabelData(attributes);
        }else if(TYPE_LEOS_WIDGET_TAG.equalsIgnoreCase(localName)){
            //leos widget
            readLeosWidgetData(attributes);
        }else{
            isBaseItemInfo = false;
        }
        return isBaseItemInfo;
    }
    
    /**
     * @param localName
     * @param attributes
     * @return hotspot或其他或应用列表中的元素
     */
    private boolean readSpecialItemInfo(String localName, Attributes attributes){
        // Other and hotspot elements read no attributes. They keep the constructor defaults: span
        // 1x1, number -1 and no title.
        boolean isSpecialItemInfo = true;
        if(TYPE_OTHER_TAG.equalsIgnoreCase(localName)){
            //other
            OtherInfo other = new OtherInfo();
            saveBaseData(other);
        }else if(TYPE_HOTSPOT_TAG.equalsIgnoreCase(localName)){
            //hotspot
            HotspotInfo hotspot = new HotspotInfo();
            saveBaseData(hotspot);
        }else if(TYPE_ITEM_TAG.equalsIgnoreCase(localName)){
            //item of app
            readAppItemData(attributes);
        }else{
            isSpecialItemInfo = false;
        }
        return isSpecialItemInfo;
    }
    
    /**
     * 读文档中container的基本信息，包括screen,cell_x,cell_y,end_screen,end_cell_x,end_cell_y
     * @param attributes
     */
    private void readWorkspaceInfo(Attributes attributes){
        //读workspace的基本信息，包括screen,cell_x,cell_y
        ContainerInfo currContainerInfo = new ContainerInfo(CONTAINER_DESKTOP);
        // Both parsers run before the results are combined. Either failure drops the workspace.
        // For example, screen="x" throws NumberFormatException, readPositionStart returns false,
        // and the container is never added or made current.
        boolean isPositionStartSuccessed = readPositionStart(currContainerInfo, attributes);
        boolean isPositionEndSuccessed = readPositionEnd(currContainerInfo, attributes);
        boolean isSuccessed = isPositionStartSuccessed & isPositionEndSuccessed;
        if(isSuccessed){
            mCurrContainerInfo = currContainerInfo;
            mWorksList.add(currContainerInfo);
        }
    }
    
    /**
     * 读文档中位置相关信息
     * @param containerInfo
     * @param attributes
     * @return
     */
    private boolean readPositionStart(ContainerInfo containerInfo, Attributes attributes){
        boolean ismatchSuccessed = true;
        try{
            String screenStr = attributes.getValue(ATTR_SCREEN_TAG);
            // A missing or blank attribute leaves the field at 0. The value is parsed untrimmed,
            // so " 2" passes the blank check but still throws NumberFormatException.
            if(screenStr != null && !"".equals(screenStr.trim())){
                containerInfo.screen = Integer.parseInt(screenStr);
            }
            
            String cellXStr = attributes.getValue(ATTR_CELL_X_TAG);
            if(cellXStr!=null&&!"".equals(cellXStr.trim())) {
            	containerInfo.cellX = Integer.parseInt(cellXStr);
			}
            
            String cellYStr = attributes.getValue(ATTR_CELL_Y_TAG);
            if(cellYStr!=null&&!"".equals(cellYStr.trim())) {
            	containerInfo.cellY = Integer.parseInt(cellYStr);
			}
        }catch(NumberFormatException e){
            Debug.printException("-------load-----error ====> ", e);
            ismatchSuccessed = false;
        }
        return ismatchSuccessed;
    }
    
    /**
     * 读文档中位置相关信息
     * @param containerInfo
     * @param attributes
     * @return
     */
    private boolean readPositionEnd(ContainerInfo containerInfo, Attributes attributes){
        boolean ismatchSuccessed = true;
        try{            
            String endScreenStr = attributes.getValue(ATTR_END_SCREEN_TAG);
            // A missing or blank end attribute leaves the field at -1, which getScreenEnd later
            // replaces.
            if(endScreenStr != null && !"".equals(endScreenStr.trim())){
                containerInfo.endScreen = Integer.parseInt(endScreenStr);
            }
            
            String endCellXStr = attributes.getValue(ATTR_END_CELL_X_TAG);
            if(endCellXStr!=null&&!"".equals(endCellXStr.trim())) {
            	containerInfo.endCellX = Integer.parseInt(endCellXStr);
			}
            
            String endCellYStr = attributes.getValue(ATTR_END_CELL_Y_TAG);
            if(endCellYStr!=null&&!"".equals(endCellYStr.trim())) {
            	containerInfo.endCellY = Integer.parseInt(endCellYStr);
			}
        }catch(NumberFormatException e){
            Debug.printException("-------load-----error ====> ", e);
            ismatchSuccessed = false;
        }
        return ismatchSuccessed;
    }
    
    private void readBaseData(BaseData baseInfo, Attributes attributes){
        if(baseInfo!=null&&attributes!=null){
            // Boolean.parseBoolean gives true only for "true" in any case, so "yes" or "1" gives
            // false. A missing or blank value also gives false.
            String mustShowStr = attributes.getValue(ATTR_MUST_SHOW_TAG);
            if(mustShowStr != null && !"".equals(mustShowStr.trim())){
                baseInfo.mustShow = Boolean.parseBoolean(mustShowStr);
            }else{
                baseInfo.mustShow = false;
            }
            // Stays null when absent; otherwise it is trimmed.
            baseInfo.title = attributes.getValue(ATTR_TITLE_TAG);
            if(baseInfo.title != null){
                baseInfo.title = baseInfo.title.trim();
            }
        }
    }
    
    /**
     * Reads the provider and then the numeric attributes. It returns false on the first value that
     * fails to parse, and callers then drop the widget entirely.
     */
    private boolean readWidgetAttrs(WidgetInfo widgetInfo, Attributes attributes){
        widgetInfo.provider = attributes.getValue(ATTR_PROVIDER_TAG);
        if(widgetInfo.provider != null){
            widgetInfo.provider = widgetInfo.provider.trim();
        }
        
        boolean ismatchSuccessed = true;
        try{
            String spanXStr = attributes.getValue(ATTR_SPAN_X_TAG);
            if(spanXStr != null && !"".equals(spanXStr.trim())){
                widgetInfo.spanX = Integer.parseInt(spanXStr);
            }
            
            String spanYStr = attributes.getValue(ATTR_SPAN_Y_TAG);
            if(spanYStr != null && !"".equals(spanYStr.trim())){
                widgetInfo.spanY = Integer.parseInt(spanYStr);
            }
            
            String needConfig = attributes.getValue(ATTR_NEED_CONFIG_TAG);
            if(needConfig != null && !"".equals(needConfig.trim())){
                widgetInfo.needConfig = Integer.parseInt(needConfig);
            }
        }catch(NumberFormatException e){
            Debug.printException("-------load-----error ====> ", e);
            ismatchSuccessed = false;
        }
        return ismatchSuccessed;
    }
    
    private void readWidgetData(Attributes attributes){
        WidgetInfo widgetInfo = new WidgetInfo();
        boolean readResult = readWidgetAttrs(widgetInfo, attributes);
        if(readResult){
            // The icon name is stored as given, without trimming.
            widgetInfo.icon = attributes.getValue(ATTR_ICON_TAG);
            readBaseData(widgetInfo, attributes);
            saveWidgetData(widgetInfo);
        }
    }
    
    private void readLeosWidgetData(Attributes attributes){
        LeosWidgetInfo widgetInfo = new LeosWidgetInfo();
        boolean readResult = readWidgetAttrs(widgetInfo, attributes);
        if(readResult){
            // A leos widget reads only its title on top of the widget attributes, so mustShow
            // keeps its constructor default of false.
            widgetInfo.title = attributes.getValue(ATTR_TITLE_TAG);
            if(widgetInfo.title != null){
                widgetInfo.title = widgetInfo.title.trim();
            }
            saveWidgetData(widgetInfo);
        }
    }
    
    private void saveWidgetData(WidgetInfo widgetInfo){
        // A widget joins the group only while that group is still the latest top-level item.
        // Otherwise it is saved as an ordinary item of the current container.
        if(mCurrWidgetGroup!=null && mCurrWidgetGroup == mCurrData){
            mCurrWidgetGroup.widgetList.add(widgetInfo);
        }else{
            saveBaseData(widgetInfo);
        }
    }
    
    private void readFolderData(Attributes attributes){
        FolderInfo folderInfo = new FolderInfo();
        String folderType = attributes.getValue(ATTR_FOLDER_TYPE_TAG);
        if(folderType != null && !"".equals(folderType.trim())){
            // Stored trimmed and lower-cased. Unknown values are kept as they are and treated like
            // a normal folder by the checks below.
            folderInfo.folderType = folderType.trim().toLowerCase();
        }
        // Keeps at most one folder per type. For example, if two folders declare "more", the first
        // is reset to "normal" when the second is read, and mFolderMore points at the second.
        if(FOLDER_TYPE_MORE.equalsIgnoreCase(folderInfo.folderType)){
            if(mFolderMore != null){
                mFolderMore.folderType = FOLDER_TYPE_NORMAL;
            }
            mFolderMore = folderInfo;
        }else if(FOLDER_TYPE_GAME.equalsIgnoreCase(folderInfo.folderType)){
            if(mFolderGame != null){
                mFolderGame.folderType = FOLDER_TYPE_NORMAL;
            }
            mFolderGame = folderInfo;
        }
        readBaseData(folderInfo, attributes);
        saveBaseData(folderInfo);
        // Set after saveBaseData, so the app elements that follow see mCurrFolder == mCurrData and
        // go into this folder.
        mCurrFolder = folderInfo;
    }
    
    /**
     * Latest "more" and "game" folders seen. Both are cleared at the root end tag.
     */
    private FolderInfo mFolderMore = null;
    private FolderInfo mFolderGame = null;
    
    private void readWidgetGroup(Attributes attributes){
        WidgetGroupInfo widgetGroupInfo = new WidgetGroupInfo();
        readBaseData(widgetGroupInfo, attributes);
        saveBaseData(widgetGroupInfo);
        // Set after saveBaseData, so the widgets that follow see the group as mCurrData. In hot or
        // dock, the group is refused and its widgets fall through to saveBaseData, where they are
        // refused too.
        mCurrWidgetGroup = widgetGroupInfo;
    }
    
    private void readLabelData(Attributes attributes){
        // Labels only count while a folder is open. Both the country code and the value must be
        // non-blank, and both are stored trimmed.
        if(mCurrFolder != null){
            String countryCode = attributes.getValue(ATTR_COUNTRY_CODE_TAG);
            if(countryCode != null && !"".equals(countryCode.trim())){
                countryCode = countryCode.trim();
            }else{
                countryCode = null;
            }
            String value = attributes.getValue(ATTR_NAME_VALUE_TAG);
            if(value != null && !"".equals(value.trim())){
                value = value.trim();
            }else{
                value = null;
            }
            if(value!=null && countryCode!=null){
                mCurrFolder.labelList.put(countryCode, value);
            }
        }
    }
    
    private void readAppData(Attributes attributes, int type){
        AppInfo appInfo = new AppInfo(type);
        readBaseData(appInfo, attributes);
        // Inside an open folder, the app goes into the folder's list instead of the container and
        // becomes the target for the item elements that follow. Otherwise it becomes a top-level
        // item and the new mCurrData.
        if(mCurrFolder!=null && mCurrFolder == mCurrData){
            mCurrFolder.appList.add(appInfo);
            mCurrSubData = appInfo;
        }else{
            saveBaseData(appInfo);
        }
    }
    
    private void readAppItemData(Attributes attributes){
        AppItemInfo itemInfo = new AppItemInfo();
        itemInfo.componentName = attributes.getValue(ATTR_COMPONENT_TAG);
        if(itemInfo.componentName != null){
            itemInfo.componentName = itemInfo.componentName.trim();
        }
        itemInfo.intent = attributes.getValue(ATTR_INTENT_TAG);
        if(itemInfo.intent != null){
            itemInfo.intent = itemInfo.intent.trim();
        }
        itemInfo.title = attributes.getValue(ATTR_TITLE_TAG);
        if(itemInfo.title != null){
            itemInfo.title = itemInfo.title.trim();
        }
        itemInfo.iconPackage = attributes.getValue(ATTR_ICON_PACKAGE_TAG);
        if(itemInfo.iconPackage != null){
            itemInfo.iconPackage = itemInfo.iconPackage.trim();
        }
        itemInfo.iconResource = attributes.getValue(ATTR_ICON_RESOURCE_TAG);
        if(itemInfo.iconResource != null){
            itemInfo.iconResource = itemInfo.iconResource.trim();
        }
        itemInfo.icon = attributes.getValue(ATTR_ICON_TAG);
        String beActive = attributes.getValue(ATTR_BE_ACTIVE_TAG);
        // Left false when the attribute is missing or blank.
        if(beActive!=null && !"".equals(beActive.trim())){
            itemInfo.beActive = Boolean.parseBoolean(beActive);
        }
        itemInfo.key = attributes.getValue(ATTR_KEY_TAG);
        if(itemInfo.key != null){
            itemInfo.key = itemInfo.key.trim().toUpperCase();
        }
        
        // An item attaches to a top-level app first. Failing that, it attaches to the latest app
        // in the open folder. Otherwise it is dropped.
        if(mCurrData instanceof AppInfo){
            AppInfo info = (AppInfo) mCurrData;
            info.itemList.add(itemInfo);
        }else if(mCurrFolder!=null && mCurrFolder == mCurrData){
            if(mCurrSubData instanceof AppInfo){
                AppInfo info = (AppInfo) mCurrSubData;
                info.itemList.add(itemInfo);
            }
        }
    }
    
    private void saveBaseData(BaseData baseData){
        if(mCurrContainerInfo!=null){
            // Widgets, including leos widgets through subclassing, as well as widget groups,
            // hotspots and others, are refused in hot and hotseat. A refused item returns before
            // it can become mCurrData.
            if((mCurrContainerInfo.container==CONTAINER_HOTSEAT || mCurrContainerInfo.container==CONTAINER_HOT)
                    && (baseData instanceof HotspotInfo || baseData instanceof OtherInfo
                            || baseData instanceof WidgetInfo || baseData instanceof WidgetGroupInfo)){
                //hot或hotseat里面不允许有widget, hotspot, other
                return;
            }
            mCurrContainerInfo.dataList.add(baseData);
        }
        // Updated even when no container is open, so nesting still works before the first
        // container tag.
        mCurrData = baseData;
    }
    
    /**
     * 结束读取文档中的元素
     */
    @Override
    public void endElement(String uri, String localName, String qName)
            throws SAXException {
        super.endElement(uri, localName, qName);
        // Post-processing runs only once the root element closes, after every container has been
        // read.
        if(DOC_START.equalsIgnoreCase(localName)){
            //配置文档已经读完，在这里做一些数据处理的事情
            //一些item可能没有设置end_screen,end_cellx,end_celly，使用下一个元素的screen,cellx,celly代替
            //在使用之前，先排序，否则可能存在不一致的情况
            Collections.sort(mWorksList, new AppsConfigUtil.ContainerInfoComparator(mCountX, mCountY));
            
            int index = 0;
            int worksListSize = mWorksList.size();
            // Every container except the last takes its end bound from the next one.
            while(index < worksListSize-1){
                ContainerInfo containerInfo = mWorksList.get(index);
                ContainerInfo nextContainerInfo = mWorksList.get(index+1);
                getScreenEnd(containerInfo, nextContainerInfo);
                index++;
            }
            if(worksListSize > 0){
                ContainerInfo lastContainerInfo = mWorksList.get(worksListSize-1);
                // The last container is open-ended, so it reaches every later slot.
                lastContainerInfo.endScreen = Integer.MAX_VALUE;
                lastContainerInfo.endCellX = Integer.MAX_VALUE;
                lastContainerInfo.endCellY = Integer.MAX_VALUE;
            }
            
            // Clears the parsing cursors. The workspace list, dock and hot results are kept for
            // the getters.
            mFolderMore = null;
            mFolderGame = null;
            mCurrFolder = null;
            mCurrData = null;
            mCurrContainerInfo = null;
            mCurrSubData = null;
            mCurrWidgetGroup = null;
        }else if(TYPE_FOLDER_TAG.equalsIgnoreCase(localName)){
            // Closing a folder ends its scope, so later app and item elements go to the container
            // again.
            mCurrFolder = null;
            mCurrSubData = null;
        }else if(TYPE_WIDGET_GROUP_TAG.equalsIgnoreCase(localName)){
            mCurrWidgetGroup = null;
        }
    }
    
    /**
     * Keeps an explicit end only if it lies strictly after the container's start and not past the
     * next container's start; otherwise the next start is used. For example, with a 4x4 grid, a
     * start at screen 0 cell (0,0) has index 0. An end at screen 1 cell (0,0) has index 16, and
     * the next start at screen 0 cell (2,1) has index 6. Since 16 > 6, the end becomes screen 0
     * cell (2,1).
     */
    private void getScreenEnd(ContainerInfo current, ContainerInfo next){
        int endScreen = current.endScreen;
        int endCellX = current.endCellX;
        int endCellY = current.endCellY;
        if(endScreen>=0 && endCellX>=0 && endCellY>=0){
            int currStartIndex = AppsConfigUtil.getPositionIndex(current.screen, current.cellX, current.cellY, mCountX, mCountY);
            int currEndIndex = AppsConfigUtil.getPositionIndex(endScreen, endCellX, endCellY, mCountX, mCountY);
            int nextStartIndex = AppsConfigUtil.getPositionIndex(next.screen, next.cellX, next.cellY, mCountX, mCountY);
            if(currEndIndex<=currStartIndex || currEndIndex>nextStartIndex){
                current.endScreen = next.screen;
                current.endCellX = next.cellX;
                current.endCellY = next.cellY;
            }
        }else{
            current.endScreen = next.screen;
            current.endCellX = next.cellX;
            current.endCellY = next.cellY;
        }
    }
    
    /**
     * Returns the handler's own list, not a copy.
     */
    public ArrayList<ContainerInfo> getWorkList(){
        return mWorksList;
    }
    
    public ContainerInfo getDockInfo(){
        return mDockInfo;
    }
    
    public HotInfo getHotInfo(){
        return mHotInfo;
    }
    
    /**
     * Hot container with a read cursor over dataList, so callers can take its items one at a time.
     */
    public class HotInfo extends ContainerInfo{
        public HotInfo(){
            super(CONTAINER_HOT);
            cursorIndex = 0;
        }
        public int cursorIndex = 0;
        public void resetCursorIndex(){
            cursorIndex = 0;
        }
        /**
         * Returns the item at the cursor and advances it, or returns null once every item has been
         * read.
         */
        public BaseData readBaseData(){
            BaseData baseData = null;
            if(!isEOF()){
                baseData = dataList.get(cursorIndex);
                cursorIndex++;
            }
            return baseData;
        }
        
        /**
         * Steps the cursor back one, so the next readBaseData returns the same item again.
         */
        public void rollback(){
            cursorIndex--;
        }
        
        public boolean isEOF(){
            return cursorIndex >= dataList.size();
        }
    }
}
