/*
 * Defines the shared vocabulary of the apps configuration XML and the codes its parsed model uses.
 * It holds the element and attribute names that AppsConfigHandler matches while parsing, the
 * folder type values, and the container ids and item type codes stored on parsed items. It also
 * holds the icon subdirectory names that AppsConfigUtil adds to its icon path. Classes pick up
 * these names by implementing the interface.
 */
package com.lenovo.launcher.appsconfig;

public interface AppsConfigConstant {
    
    /**
     * Name of the root element. When its end tag is reached, AppsConfigHandler sorts the workspace
     * containers, fills in their end positions and clears its parse state.
     */
    public static final String DOC_START = "config";
    
    public static final boolean VERIFY_GAME_FOLDER = false;
    
    public static final String FILE_NAME = "apps_config.xml";
    /**
     * Resolves to "profile/apps_config.xml".
     */
    public static final String ASSET_FILE_NAME = "profile/" + FILE_NAME;
    
    /**
     * Container element names. Each start tag of one of these opens a container, and the items
     * that follow are added to it.
     */
    public static final String DOCK_TAG = "dock";
    public static final String HOT_TAG = "hot";
    public static final String WORKSPACE_TAG = "workspace";
    
    /**
     * Item element names. The handler compares them with the SAX local name, ignoring case.
     */
    public static final String TYPE_APP_TAG = "app";
    public static final String TYPE_SHORTCUT_TAG = "shortcut";
    public static final String TYPE_FOLDER_TAG = "folder";
    public static final String TYPE_WIDGET_TAG = "widget";
    public static final String TYPE_HOTSPOT_TAG = "hotspot";
    public static final String TYPE_WIDGET_GROUP_TAG = "widget_group";
    public static final String TYPE_OTHER_TAG = "other";
    public static final String TYPE_LABEL_LIST_TAG = "labellist";
    public static final String TYPE_LABEL_TAG = "label";
    public static final String TYPE_ITEM_TAG = "item";
    public static final String TYPE_LEOS_WIDGET_TAG = "leos_widget";
    
    /**
     * Attribute names. The position, span and need_config attributes are parsed as integers, and a
     * value that fails to parse rejects the whole workspace or widget.
     */
    public static final String ATTR_SCREEN_TAG = "screen";
    public static final String ATTR_CELL_X_TAG = "cell_x";
    public static final String ATTR_CELL_Y_TAG = "cell_y";
    public static final String ATTR_END_SCREEN_TAG = "end_screen";
    public static final String ATTR_END_CELL_X_TAG = "end_cell_x";
    public static final String ATTR_END_CELL_Y_TAG = "end_cell_y";
    public static final String ATTR_COUNTRY_CODE_TAG = "countrycode";
    public static final String ATTR_MUST_SHOW_TAG = "must_show";
    public static final String ATTR_FOLDER_TYPE_TAG = "folder_type";
    public static final String ATTR_NAME_VALUE_TAG = "value";
    public static final String ATTR_TITLE_TAG = "title";
    public static final String ATTR_SPAN_X_TAG = "span_x";
    public static final String ATTR_SPAN_Y_TAG = "span_y";
    public static final String ATTR_NEED_CONFIG_TAG = "need_config";
    public static final String ATTR_ICON_TAG = "icon";
    public static final String ATTR_COMPONENT_TAG = "component";
    public static final String ATTR_INTENT_TAG = "intent";
    public static final String ATTR_ICON_PACKAGE_TAG = "icon_package";
    public static final String ATTR_ICON_RESOURCE_TAG = "icon_resource";
    public static final String ATTR_BE_ACTIVE_TAG = "be_active";
    public static final String ATTR_KEY_TAG = "key";
    public static final String ATTR_PROVIDER_TAG = "provider";
    
    /**
     * Values for folder_type. The handler lower-cases the attribute before storing it. Only the
     * last "more" folder and the last "game" folder in a document keep their type; an earlier one
     * is reset to "normal".
     */
    public static final String FOLDER_TYPE_NORMAL = "normal";
    public static final String FOLDER_TYPE_MORE = "more";
    public static final String FOLDER_TYPE_GAME = "game";
    public static final String FOLDER_TYPE_AUTO = "auto";
    //normal: 普通文件夹, 
    //more:更多应用, 
    //game:游戏文件夹, 
    //auto:自动归类文件夹
    
    public static final String DEFAULT_COUNTRY_CODE = "en_US";
    public static final boolean USE_DEFAULT_DATA = false;
    public static final boolean ALLOW_ONE_ITEM_IN_FOLDER = false;
        
    public final static int DEFAULT_SCREEN = 0;
    
    /**
     * Container ids stored in ContainerInfo.container. Hotspot, other, widget and widget group
     * items are refused in the hot and hotseat containers.
     */
    public static final int CONTAINER_HOT = -333;
    public static final int CONTAINER_HOTSEAT = -101;
    public static final int CONTAINER_DESKTOP = -100;
    
    //时时桌面和最近打开的应用
    public static final int ITEM_TYPE_HOTSPOT = 333;
    //其他占位符
    public static final int ITEM_TYPE_OTHER = 999;
    //空白，占位符
    public static final int ITEM_TYPE_EMPTY = 666;
    //widget group
    public static final int ITEM_TYPE_WIDGET_GROUP = 369;
    
    /**
     * Item type codes set by the data class constructors. For example, FolderInfo gets 2,
     * WidgetInfo gets 4 and LeosWidgetInfo gets 7.
     */
    public static final int ITEM_TYPE_APP = 0;
    public static final int ITEM_TYPE_SHORTCUT = 1;
    public static final int ITEM_TYPE_FOLDER = 2;
    public static final int ITEM_TYPE_WIDGET = 4;
    //leos widget
    public static final int ITEM_TYPE_LEOS_WIDGET = 7;
    
    /**
     * Inserted by AppsConfigUtil.getIcon between the base directory and the icon name, giving base
     * + "/widget/" + name.
     */
    public static final String ICON_DIR_WIDGET = "/widget/";
    public static final String ICON_DIR_SHORTCUT = "/shortcut/";
    
    public static final String KEY_FOLDER_MORE_ID = "folder_more_id";
}
