/*
 * Computes and holds the pixel sizes the launcher uses to lay out its home screen: grid counts,
 * icon and label sizes, cell sizes, hotseat, dock view, folder cells and workspace padding. The
 * constructor reads dimensions and integers from resources and scales icon and text sizes by
 * values from default shared preferences. It then adjusts the row, column and hotseat counts from
 * the saved "pref_row" setting and calls updateFromConfiguration for the orientation-dependent
 * fields before deriving search bar, cell, dock and folder sizes. When dimensions change,
 * updateFromConfiguration can run again, and layout or adjustWorkspacePadding then apply the
 * stored values to the launcher's views.
 */
package com.lenovo.launcher;

import android.app.Activity;
import android.appwidget.AppWidgetHostView;
import android.content.ComponentName;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Paint;
import android.graphics.Rect;
import android.os.Build;
import android.os.SystemProperties;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.FrameLayout;

import java.lang.reflect.Field;

import com.lenovo.launcher.customui.Debug;
import com.lenovo.launcher.customui.SettingsValue;

/**
 * Various display-related information that we need to know about the app's target device.
 */
class DeviceProfile {
	String name;
    float minWidthDps;
    float minHeightDps;
    /**
     * Changed only by setFloat, which adds 0.1 to this starting value on each call.
     */
    private float itest=0.7f;
	int numRows;
    int numColumns;
    /**
     * Width and height in pixels of the screen and of its available area.
     */
    
    int widthPx;
    int heightPx;
    int availableWidthPx;
    int availableHeightPx;

    /**
     * Size of various insets and gaps
     */
    Rect defaultWidgetPadding;
    
    /**
     * Filled by updateFromConfiguration through getBarHeight, so it holds 38 whenever the
     * reflective lookup fails.
     */
    int statusBarPx;
    int edgeMarginPx;
    int desiredWorkspaceLeftRightMarginPx;
    int workspacePaddingTop;
    int pageIndicatorHeightPx;

    boolean isLandscape;
    boolean isTablet;
    boolean isLargeTablet;
    boolean transposeLayoutWithOrientation;

    /**
     * Workspace specific attributes. These can change based on orientation.
     */
    int iconSizePx;
    float iconTextSize;
    int hotseatIconSizePx;
    int iconPaddingTop;
    int iconHotseatPaddingTop;
    int iconDrawablePadding;
    private float iconSize;
    int iconTextSizePx;

    /**
     * Hotseat app icons, text and padding
     */
    int hotseatPaddingTop;
    float hotseatIconSize;
    int hotseatAllAppsRank;
    /**
     * Kept as a float although it is loaded from an integer resource; every branch of the row
     * setting in the constructor adds one to the resource count.
     */
    float numHotseatIcons;

    int uninstallIconPaddingBottom;
    
    /**
     * Search bar.
     */
    int searchBarHeightPx;
    int searchBarSpaceWidthPx;
    int searchBarSpaceHeightPx;
    int searchBarSpaceMaxWidthPx;

    /**
     * Workspace icon sizes.
     */
    int cellWidthPx;
    int cellHeightPx;

    /**
     * Hotseat sizes.
     */
    int hotseatBarHeightPx;
    int hotseatCellWidthPx;
    int hotseatCellHeightPx;
    
    /**
     * Dockview sizes.
     */
    int dockviewBarHeightPx;
    int dockviewTopPaddingPx;
    
    /***Delete flag size***/
    int delFlagFaceSize;
    
    /**
     * All apps
     */
    int allAppsNumRows;
    int allAppsNumCols;

    /**
     * Folder sizes.
     */
    int folderCellWidthPx;
    int folderCellHeightPx;
    int folderBackgroundOffset;
    int folderIconSizePx;

    int screenMngIndicatorMarginBottom;

    /**
     * Order matters here: iconSizePx must be set before updateFromConfiguration runs, because that
     * method derives the dock padding and cell sizes from it.
     */
    DeviceProfile(Context context, float minWidthDps, float minHeightDps,
                  int widthPx, int heightPx, int availableWidthPx, int availableHeightPx,
                  Resources resources) {
        transposeLayoutWithOrientation =
                resources.getBoolean(R.bool.hotseat_transpose_layout_with_orientation);
        this.minWidthDps = minWidthDps;
        this.minHeightDps = minHeightDps;
        // The component name pairs the app package with this class's name and serves only to ask
        // the platform for its default widget padding.
        ComponentName cn = new ComponentName(context.getPackageName(), this.getClass().getName());
        defaultWidgetPadding = AppWidgetHostView.getDefaultPaddingForWidget(context, cn, null);
        Debug.R5.echo("defaultWidgetPadding = " + defaultWidgetPadding.toShortString());
        edgeMarginPx = resources.getDimensionPixelSize(R.dimen.dynamic_grid_edge_margin);
        desiredWorkspaceLeftRightMarginPx =
                resources.getDimensionPixelSize(R.dimen.workspace_divider_padding_left);
        pageIndicatorHeightPx =
                resources.getDimensionPixelSize(R.dimen.dynamic_grid_page_indicator_height);
 
        workspacePaddingTop = getWorkspacePaddingTop( resources);
        Debug.R5.echo("minWidth = " + minWidthDps + "minHeight = " + minHeightDps);
        
        isTablet = resources.getBoolean(R.bool.is_tablet);
        isLargeTablet = resources.getBoolean(R.bool.is_large_tablet);
        // Determine sizes.
        
        this.iconSizePx = getIconSize(context);
        // The chained assignment stores the int size in iconTextSizePx and the same value,
        // widened, in iconTextSize.
        this.iconTextSize = iconTextSizePx = this.getTextSize(context);
        Debug.R5.echo("iconSizePx = " + iconSizePx + "iconTextSizePx = " + iconTextSizePx);
        numRows = resources.getInteger(R.integer.workspace_apps_numrows);
        numColumns = resources.getInteger(R.integer.workspace_apps_numcolumns);
        numHotseatIcons = resources.getInteger(R.integer.hotseat_apps_numcolumns);
        iconPaddingTop = resources.getDimensionPixelSize(R.dimen.app_icon_padding_top);
        
        // Falls back to "unknow" when the property is absent, which matches none of the model
        // checks below, so the padding is then left unchanged.
        String model = SystemProperties.get("ro.product.model", "unknow");
        // getRow stores "4*5" on first use. With "4*6" one row and one hotseat slot are added;
        // "5*6" also adds a column; any other value keeps the resource grid. For example, resource
        // values of 5 rows, 4 columns and 4 hotseat icons become 6, 5 and 5 under "5*6".
        if(getRow(context).equals("4*6")){
        	RowLayout.getInstance().setRowState(1);
        	numRows = numRows+1;
        	numHotseatIcons = numHotseatIcons+1;
        	// Subtracts 10 px from the workspace icon top padding only; iconHotseatPaddingTop is
        	// read separately from the same resource below, so the hotseat keeps the full value.
        	if(model.contains("1085") || model.contains("1570")){
        		iconPaddingTop = iconPaddingTop - 10 ;
        	}
        }else if(getRow(context).equals("5*6")){
        	RowLayout.getInstance().setRowState(2);
        	numRows = numRows+1;
        	numColumns = numColumns+1;
        	numHotseatIcons = numHotseatIcons+1;
        	if(model.contains("1085") || model.contains("1570")){
        		iconPaddingTop = iconPaddingTop - 10 ;
        	}
        }else{
        	RowLayout.getInstance().setRowState(0);
        	numHotseatIcons = numHotseatIcons+1;
        	if(model.contains("A380")){
        		iconPaddingTop = iconPaddingTop - 10 ;
        	}
        }
        iconHotseatPaddingTop = resources.getDimensionPixelSize(R.dimen.app_icon_padding_top);
        iconDrawablePadding = resources.getDimensionPixelSize(R.dimen.app_icon_drawable_padding);
        uninstallIconPaddingBottom =
                resources.getDimensionPixelSize(R.dimen.uninstall_icon_padding_bottom);
        this.hotseatIconSizePx = iconSizePx;
        // Uses the adjusted column count with integer division, so 5 columns give rank 2 and 4
        // columns give rank 2.
        hotseatAllAppsRank = numColumns / 2;

        // Calculate all of the remaining variables.
        updateFromConfiguration(context, resources, widthPx, heightPx, availableWidthPx, availableHeightPx);

        searchBarSpaceMaxWidthPx =
                resources.getDimensionPixelSize(R.dimen.dynamic_grid_search_bar_max_width);
        searchBarHeightPx = resources.getDimensionPixelSize(R.dimen.dynamic_grid_search_bar_height);
        // Caps the search bar width at the resource maximum, using the full screen width passed in
        // rather than the available width.
        searchBarSpaceWidthPx = Math.min(searchBarSpaceMaxWidthPx, widthPx);

        searchBarSpaceHeightPx = searchBarHeightPx + 2 * edgeMarginPx;
        Paint p = new Paint();
        
        p.setTextSize(iconTextSizePx);

        Paint.FontMetrics fm = p.getFontMetrics();

        this.cellWidthPx = iconSizePx;

        
        // The label height is the font's bottom minus top, rounded up. For example, a 96 px icon
        // with top -30.2 and bottom 7.9 gives 96 + 39 = 135.
        cellHeightPx = iconSizePx + (int) Math.ceil(fm.bottom - fm.top);
        // hotseat invariant attributes

        // determine the hotseat hide height
        hotseatBarHeightPx = resources.getDimensionPixelSize(R.dimen.hotseat_cell_height);
     

        // hotseat app cell width and height are in sync with the workspace cell width and height
        hotseatCellWidthPx = iconSizePx;
        hotseatCellHeightPx = cellHeightPx;
        
        //X dock view
        // determine the dockview hide height
        dockviewBarHeightPx = resources.getDimensionPixelSize(R.dimen.widget_list_panel_height);
        String editMode_scale_factor = resources.getString(R.string.editmode_scale_factor);
        // Float.parseFloat throws NumberFormatException if the string resource is not a number,
        // which would abort construction.
        float scaleFactorForItem = Float.parseFloat(editMode_scale_factor);
        // Centres the edit-mode scaled icon vertically in the dock bar: a 200 px bar, a 96 px icon
        // and a 0.8 factor give (200 - 76.8) / 2 = 61.6, truncated to 61.
        dockviewTopPaddingPx = (int) (( dockviewBarHeightPx - iconSizePx*scaleFactorForItem) / 2.0f);
        
        
        // Folder cells get a set margin along the horizontal and vertical around a workspace cell.
        folderCellWidthPx = cellWidthPx + 3 * edgeMarginPx;
        folderCellHeightPx = cellHeightPx  +(int)(1.5f*edgeMarginPx);
        folderBackgroundOffset = 0;

        folderIconSizePx = iconSizePx;
    }

    /** Called where dimensions have changed and we need to update our state. */
    final void updateFromConfiguration(Context context, Resources resources,
            int widthPx, int heightPx,
            int availableWidthPx, int availableHeightPx) {
        // Orientation comes from the resources' current configuration, not from comparing the
        // width and height arguments.
        isLandscape = resources.getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE;
        isTablet = resources.getBoolean(R.bool.is_tablet);
        isLargeTablet = resources.getBoolean(R.bool.is_large_tablet);
        this.widthPx = widthPx;
        this.heightPx = heightPx;
        statusBarPx = getBarHeight(resources);
        this.availableWidthPx = availableWidthPx;
        this.availableHeightPx = availableHeightPx;
        
      //X dock view  
        // reset the dockviewBar height
        String editMode_scale_factor = resources.getString(R.string.editmode_scale_factor);
        float scaleFactorForItem = Float.parseFloat(editMode_scale_factor);
        dockviewBarHeightPx = resources.getDimensionPixelSize(R.dimen.widget_list_panel_height);
        dockviewTopPaddingPx = (int) ((dockviewBarHeightPx - iconSizePx*scaleFactorForItem) / 2.0f);       
        desiredWorkspaceLeftRightMarginPx =
                resources.getDimensionPixelSize(R.dimen.workspace_divider_padding_left);
        
        workspacePaddingTop = getWorkspacePaddingTop(resources);
        // reset the hotseat height
        hotseatBarHeightPx = resources.getDimensionPixelSize(R.dimen.hotseat_cell_height);
        hotseatPaddingTop = resources.getDimensionPixelSize(R.dimen.hotseat_layout_padding_top);
        //添加删除标记相关
        delFlagFaceSize = resources.getDimensionPixelSize(R.dimen.editmode_delflag_icon_size);
        uninstallIconPaddingBottom = resources.getDimensionPixelSize(R.dimen.uninstall_icon_padding_bottom);
        screenMngIndicatorMarginBottom = resources.getDimensionPixelSize(R.dimen.screenmng_indicator_marginbottom);
        // Recomputed here so that a changed system font scale or "pref_font_size" value takes
        // effect before the cell height is derived again.
        this.iconTextSize = iconTextSizePx = this.getTextSize(context);
        Debug.R5.echo("iconTextSizePx = " + iconTextSizePx);
        Paint p = new Paint();
        
        p.setTextSize(iconTextSizePx);

        Paint.FontMetrics fm = p.getFontMetrics();


        cellWidthPx = iconSizePx;
        cellHeightPx = iconSizePx + (int) Math.ceil(fm.bottom - fm.top);

        // 0 = landscape, 1 = portrait
        Rect padding = getWorkspacePadding(
                isLandscape ? 0 : 1);
        int pageIndicatorOffset = resources.getDimensionPixelSize(R.dimen.apps_customize_page_indicator_offset);
        if (isLandscape) {
            // Landscape rows fit what remains of the available height after the indicator offset
            // and four margins. For example, (1000 - 40 - 32) / (96 + 36 + 16) = 928 / 148 gives 6
            // after integer division.
            allAppsNumRows = (availableHeightPx - pageIndicatorOffset - 4 * edgeMarginPx) /
                    (iconSizePx + iconTextSizePx + 2 * edgeMarginPx);
        } else {
            // Portrait always uses one more row than the adjusted workspace grid.
            allAppsNumRows = numRows + 1;
        }
        // Columns fit the available width minus the side padding and two margins. For example,
        // (1080 - 48 - 16) / (96 + 16) = 1016 / 112 gives 9.
        allAppsNumCols = (availableWidthPx - padding.left - padding.right - (2 * edgeMarginPx))
                            / (iconSizePx + 2 * edgeMarginPx);
    }

    /**
     * Refreshes only the two text size fields; cellHeightPx keeps the height derived from the
     * previous text size until updateFromConfiguration runs.
     */
    public void updateTextSize(Context context) {
        this.iconTextSize = iconTextSizePx = this.getTextSize(context);
    }

    /**
     * Scales the resource size by the system fontScale, truncates, then scales by the
     * "pref_font_size" preference and truncates again. For example, 36 × 1.15 = 41.4 becomes 41,
     * and 41 × 1.2 = 49.2 becomes 49. A non-positive resource is returned unscaled, and a
     * preference that is not a number throws NumberFormatException.
     */
    private int getTextSize(Context context) {
        int iconSize = context.getResources().getDimensionPixelSize(R.dimen.app_icon_text_size);
        if (iconSize > 0) {
            float lFontSize = Float
                    .valueOf(PreferenceManager.getDefaultSharedPreferences(context).getString("pref_font_size", "1.0"))
                    .floatValue();
            float fontScale = context.getResources().getConfiguration().fontScale;
            iconSize = (int) ((int) (iconSize * fontScale) * lFontSize);
        }
        return iconSize;
    }

    /**
     * Keeps the folder, hotseat, workspace icon and cell widths equal; cellHeightPx,
     * hotseatCellWidthPx and the dock padding are not recomputed here.
     */
    public void updateIconSize(Context context) {
        int icon_size = getIconSize(context);
        this.folderIconSizePx = icon_size;
        this.hotseatIconSizePx = icon_size;
        this.iconSizePx = icon_size;
        this.cellWidthPx = icon_size;
    }
    
    public  void setFloat(){
    	itest=itest+0.1f;
    }

    /**
     * Multiplies the resource size by the "pref_icon_resize" preference and truncates, so 96 px at
     * 1.2 gives 115 px.
     */
    public int getIconSize(Context context) {
        int iconSize = context.getResources().getDimensionPixelSize(R.dimen.app_icon_size);
        if (iconSize > 0) {
            float lIconSize = Float
                    .valueOf(PreferenceManager.getDefaultSharedPreferences(context).getString("pref_icon_resize", "1.0"))
                    .floatValue();
            iconSize = (int) (iconSize * lIconSize);
        }
        return iconSize;
    }
    
    /**
     * Returns the raw resize preference, 1.0 when unset, without applying it to any size.
     */
    public float getIconScale(Context context){
    	float lIconSize = Float
                .valueOf(PreferenceManager.getDefaultSharedPreferences(context).getString("pref_icon_resize", "1.0"))
                .floatValue();
        return lIconSize;
    }
    /**
     * When the key is missing, the default "4*5" is written with a synchronous commit, so the
     * preference exists after the first call and the read below returns the stored value.
     */
    public String getRow(Context context){
    	SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
    	if(sharedPreferences.contains("pref_row")){  
    	   
    	}else{ 
    	  SharedPreferences.Editor editor = sharedPreferences.edit();  
    	  editor.putString("pref_row", "4*5");  
    	  editor.commit();
    	} 
    	return sharedPreferences.getString("pref_row", "4*5"); 
    }

    /** @param orientation 0 for landscape, 1 for portrait */
    final Rect getWorkspacePadding(int orientation) {
        // Every branch yields the same rectangle: the side margins left and right,
        // workspacePaddingTop on top, and the hotseat bar plus page indicator height at the
        // bottom, so the workspace ends above both.
        Rect result = new Rect();
        if (orientation == 0 && transposeLayoutWithOrientation) {
            result.set(desiredWorkspaceLeftRightMarginPx, workspacePaddingTop,
                    desiredWorkspaceLeftRightMarginPx, hotseatBarHeightPx + pageIndicatorHeightPx);
        } else if (isTablet()) {
            int n = orientation == 0
                    ? Math.max(widthPx, heightPx) : Math.min(widthPx, heightPx);
            int icons = numColumns;
            int gap = ((n - 2 * edgeMarginPx - icons * cellWidthPx) / (2 * (icons + 1)));
            result.set(desiredWorkspaceLeftRightMarginPx, workspacePaddingTop,
                    desiredWorkspaceLeftRightMarginPx, hotseatBarHeightPx + pageIndicatorHeightPx);
        } else {
            result.set(desiredWorkspaceLeftRightMarginPx, workspacePaddingTop,
                    desiredWorkspaceLeftRightMarginPx, hotseatBarHeightPx + pageIndicatorHeightPx);
        }

        return result;
    }
    

    Rect getHotseatRect() {
        // In the vertical bar layout the hotseat is a strip of hotseatBarHeightPx at the right
        // edge; otherwise it is a strip at the bottom. The far edge is Integer.MAX_VALUE, so the
        // rectangle also covers anything beyond the available area.
        return isVerticalBarLayout() ?
                new Rect(availableWidthPx - hotseatBarHeightPx, 0, Integer.MAX_VALUE, availableHeightPx) :
                new Rect(0, availableHeightPx - hotseatBarHeightPx, availableWidthPx, Integer.MAX_VALUE);
    }

    int calculateCellWidth(int width, int countX) {
        // Integer division drops any remainder, and a zero count throws ArithmeticException.
        return width / countX;
    }
    int calculateCellHeight(int height, int countY) {
        return height / countY;
    }

    boolean isPhone() {
        return !isTablet && !isLargeTablet;
    }
    boolean isTablet() {
        return isTablet;
    }
    boolean isLargeTablet() {
        return isLargeTablet;
    }
    boolean isVerticalBarLayout() {
        // The vertical bar applies only in landscape, and only when the transpose resource flag is
        // set.
        return isLandscape && transposeLayoutWithOrientation;
    }
    
    /***改变dock栏高度**/
    public void layout(Launcher launcher) {
        // Applies the stored sizes to the workspace, hotseat, page indicator and dock view of the
        // given launcher, so it should follow updateFromConfiguration for the current orientation.
        // The workspace, hotseat and dock views must be present and must use FrameLayout
        // parameters, or the casts fail.
        Resources res = launcher.getResources();
        final boolean hasVerticalBarLayout = isVerticalBarLayout();
        final View workspace = launcher.findViewById(R.id.workspace);
        FrameLayout.LayoutParams lp;
        lp = (FrameLayout.LayoutParams) workspace.getLayoutParams();
        lp.gravity = Gravity.CENTER;
        Rect padding = getWorkspacePadding(isLandscape ? 0
                : 1);
        boolean isfullscreen=false;
        // In fullscreen the window reserves no status bar area, so the top padding is raised by
        // the height from SettingsValue to keep content below it.
        if((launcher.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_FULLSCREEN)==WindowManager.LayoutParams.FLAG_FULLSCREEN){
			isfullscreen=true;
		}
      if(isfullscreen){
 		    int statusbarHeight = SettingsValue.getStatusBarHeight(launcher.getResources());
 		   padding.top+=statusbarHeight;
 		}
        Log.i("statusbarHeight", "workspace padding.top:"+padding.top);
        workspace.setPadding(padding.left, padding.top, padding.right, padding.bottom);
        workspace.setLayoutParams(lp);

        
        final View hotseat = launcher.findViewById(R.id.hotseat);
        lp = (FrameLayout.LayoutParams) hotseat.getLayoutParams();
        // The vertical layout docks the hotseat on the right with width equal to the bar height;
        // tablets and phones dock it at the bottom at full width. Only phones drop
        // hotseatPaddingTop from the inner layout.
        if (hasVerticalBarLayout) {
            lp.gravity = Gravity.RIGHT;
            lp.width = hotseatBarHeightPx;
            lp.height = FrameLayout.LayoutParams.MATCH_PARENT;;
            hotseat.findViewById(R.id.layout).setPadding(desiredWorkspaceLeftRightMarginPx,
            		hotseatPaddingTop, desiredWorkspaceLeftRightMarginPx, 0);
        } else if (isTablet()) {
            int n = numColumns;
            int gap = ((widthPx - 2 * edgeMarginPx - n * cellWidthPx) / (2 * (n + 1)));
            int width = (int) Math.max(0, (n * cellWidthPx + (n - 1) * gap - numHotseatIcons * hotseatCellWidthPx) /
                    (numHotseatIcons - 1));
            lp.gravity = (Gravity.BOTTOM);
            lp.width = FrameLayout.LayoutParams.MATCH_PARENT;
            lp.height = hotseatBarHeightPx;
            hotseat.findViewById(R.id.layout).setPadding(desiredWorkspaceLeftRightMarginPx,
            		hotseatPaddingTop, desiredWorkspaceLeftRightMarginPx, 0);
        } else {
            lp.gravity = (Gravity.BOTTOM);
            lp.width = FrameLayout.LayoutParams.MATCH_PARENT;
            lp.height = hotseatBarHeightPx;
           hotseat.findViewById(R.id.layout).setPadding(desiredWorkspaceLeftRightMarginPx,
                    0, desiredWorkspaceLeftRightMarginPx, 0);
        }

        hotseat.setLayoutParams(lp);

        // Layout the page indicators
        View pageIndicator = launcher.findViewById(R.id.page_indicator);
        // The page indicator is optional; its bottom margin of hotseatBarHeightPx places it
        // directly above the hotseat.
        if (pageIndicator != null) {
            lp = (FrameLayout.LayoutParams) pageIndicator.getLayoutParams();
            lp.gravity = (Gravity.BOTTOM | Gravity.CENTER);
            lp.bottomMargin = hotseatBarHeightPx;
            lp.height = res.getDimensionPixelSize(R.dimen.dynamic_grid_page_indicator_height);            
            pageIndicator.setLayoutParams(lp);
        }
        
/////////////////dock view//////////////////////////////////////////
        Log.d("XDockView","layout, dockviewTopPaddingPx: " + dockviewTopPaddingPx);
        Log.d("XDockView","layout, dockviewBarHeightPx: " + dockviewBarHeightPx);
        XDockView dockview =
                (XDockView) launcher.findViewById(R.id.dockview);
        lp = (FrameLayout.LayoutParams) dockview.getLayoutParams();
        // Both branches set the same bottom-docked, full-width bar of dockviewBarHeightPx, with
        // two edge margins on each side and the centring padding on top.
        if (isTablet()) {
            lp.gravity = (Gravity.BOTTOM);
            lp.width = FrameLayout.LayoutParams.MATCH_PARENT;
            lp.height = dockviewBarHeightPx;
            dockview.findViewById(R.id.dock_layout).setPadding(edgeMarginPx*2,
                    dockviewTopPaddingPx, edgeMarginPx*2, 0);
        } else {
            lp.gravity = (Gravity.BOTTOM);
            lp.width = FrameLayout.LayoutParams.MATCH_PARENT;
            lp.height = dockviewBarHeightPx;
           dockview.findViewById(R.id.dock_layout).setPadding(edgeMarginPx*2,
                    dockviewTopPaddingPx, edgeMarginPx*2, 0);
        }

        dockview.setLayoutParams(lp);
        
    DragLayer drag=(DragLayer)launcher.findViewById(R.id.drag_layer);
    if(Build.VERSION.SDK_INT < 16){
    }
    }
    private int getWorkspacePaddingTop(Resources resource){
    	 int top = resource.getDimensionPixelSize(R.dimen.workspace_screen_padding_top);
         return top;
    }
    
    /**
     * Reads the platform's internal status_bar_height identifier by reflection. Any failure, such
     * as a missing class or field, prints the stack trace and returns a fixed 38 px that is not
     * scaled for density.
     */
    public int getBarHeight(Resources resources){
     	int sbar = 38;  
     	try { 
     		Class<?> c = Class.forName("com.android.internal.R$dimen");
     		Object obj = c.newInstance();
     		Field field = c.getField("status_bar_height");
     		int x = Integer.parseInt(field.get(obj).toString());
     		sbar = resources.getDimensionPixelSize(x);
     	} catch (Exception e1) {     
     		e1.printStackTrace(); 
     	}
    	 return sbar;
    }
    
    public int getNavHeight(Activity activity){
    	int iNavBar = 0;
    	// Returns 0 when the device has no soft keys or the platform lacks the
    	// navigation_bar_height resource.
    	if(DynamicGrid.hasSoftKeys(activity.getWindowManager())) {
    		int resourceId = activity.getResources().getIdentifier("navigation_bar_height","dimen", "android");
    		iNavBar = resourceId > 0 ? activity.getResources().getDimensionPixelSize(resourceId) : 0 ;
    	}
    	return iNavBar;
    }
    
    
    /**
     * Computes the same top padding as layout, including the fullscreen status bar addition. The
     * workspace view must be a Workspace for the cast to succeed.
     */
    public void adjustWorkspacePadding(Launcher launcher){
    	final View workspace = launcher.findViewById(R.id.workspace);
    	Rect padding = getWorkspacePadding(isLandscape ? 0
                : 1);
    	boolean isfullscreen=((launcher.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_FULLSCREEN)==WindowManager.LayoutParams.FLAG_FULLSCREEN);
    	int statusbarHeight = SettingsValue.getStatusBarHeight(launcher.getResources());
        if(isfullscreen){
        	   padding.top+=statusbarHeight;
        }
        // Padding is reapplied only when the top value differs, so a repeated call with unchanged
        // values does not reset the view's padding.
        if(((Workspace)workspace).getPaddingTop()!=padding.top){
        	   workspace.setPadding(padding.left, padding.top, padding.right, padding.bottom);
        }
    }
    
    public int getIconXFromEdge(){
    	// Half of the space a cell leaves beside its icon, added to the side margin, gives the
    	// icon's offset from the screen edge. For example, 1080 / 4 = 270 and (270 - 96) / 2 = 87,
    	// so with a 24 px margin the offset is 111.
    	int red = (calculateCellWidth(availableWidthPx,numColumns)-iconSizePx)/2;
    	int screenEdge = desiredWorkspaceLeftRightMarginPx + red;
    	return screenEdge;
    }
}
