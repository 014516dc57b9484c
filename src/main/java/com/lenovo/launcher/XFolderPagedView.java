/*
 * Lays out a folder's shortcuts across pages of fixed-size cell grids and keeps each item's page
 * and cell consistent with what fits. init sets the grid size and bind supplies the FolderInfo, so
 * init must come first because the page math divides by the cell count. The number of pages is the
 * item count divided by the cells per page, rounded up. Once the view has a size, from the first
 * measure or from bind, onDataReady records the content size and asks the paged base class to
 * rebuild starting at the saved page. The syncPages and syncPageItems overrides create one
 * AppsCustomizeCellLayout per page and fill a page, moving items that don't fit and saving
 * relocated cells to the database.
 */
package com.lenovo.launcher;

import android.content.Context;
import android.content.res.Resources;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import com.lenovo.launcher.customui.Debug;

import java.util.ArrayList;

public class XFolderPagedView extends PagedViewWithDraggableItems implements View.OnKeyListener {
    private BaseFolder mFolder;
    private FolderInfo mInfo;

    private int mContentWidth;
    private int mContentHeight;
    private int mNumAppsPages;
    /**
     * Defaults of -1 are always replaced by the dimension resources read in the constructor.
     */
    private int mFolderCellWidth = -1;
    private int mFolderCellHeight = -1;
     
    /**
     * A value of -1 means no item index has been saved. getSaveInstanceStateIndex fills it on
     * demand, restorePageForIndex sets it, and onDataReady turns it into the first page to show.
     */
    private int mSaveInstanceStateItemIndex = -1;

    public XFolderPagedView(Context context, AttributeSet attrs) {
        super(context, attrs);
        Resources r = getResources();
        mFolderCellWidth = r.getDimensionPixelSize(R.dimen.folder_cell_width);
        mFolderCellHeight = r.getDimensionPixelSize(R.dimen.folder_cell_height);
    }

    @Override
    public void initDrawPageAdaper() {
    }

    /**
     * Must run before bind, because updatePageCounts, getPageForComponent and the index helpers
     * all divide by cellCountX * cellCountY.
     */
    void init(int cellCountX, int cellCountY) {
        mCellCountX = cellCountX;
        mCellCountY = cellCountY;
    }

    @Override
    public int getCellCountX() {
        return mCellCountX;
    }

    @Override
    public int getCellCountY() {
        return mCellCountY;
    }

    public int getFolderCellWidth() {
        return mFolderCellWidth;
    }

    public int getFolderCellHeight() {
        return mFolderCellHeight;
    }

    /**
     * Only the folder is kept. It later serves as the click listener for pages, builds shortcut
     * views and reports the animation state that onTouchEvent checks.
     */
    public void setup(Launcher launcher, DragController dragController, BaseFolder folder) {
        mFolder = folder;
    }

    /**
     * The page count is recomputed from the new contents. If the base class has not yet been
     * marked data-ready, the pages are built at once with a measured size of 0, so the content
     * size comes out as 0 minus the padding until a later rebuild.
     */
    void bind(FolderInfo info) {
        mInfo = info;
        updatePageCounts();

        if (!isDataReady()) {
            setDataIsReady();
            this.setMeasuredDimension(0, 0);
            onDataReady(0, 0);
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int widthSize = MeasureSpec.getSize(widthMeasureSpec);
        int heightSize = MeasureSpec.getSize(heightMeasureSpec);

        // Only the first measure triggers the build. The measured dimension is set before
        // onDataReady so that getMeasuredWidth and getMeasuredHeight inside it return the spec
        // sizes.
        if (!isDataReady()) {
            setDataIsReady();
            setMeasuredDimension(widthSize, heightSize);
            onDataReady(widthSize, heightSize);
        }

        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    protected void onDataReady(int width, int height) {
        updatePageCounts();
        // The content size excludes the padding. setupPage uses it as the AT_MOST bound when
        // measuring each page.
        mContentWidth = getMeasuredWidth() - getPaddingLeft() - getPaddingRight();
        mContentHeight = getMeasuredHeight() - getPaddingTop() - getPaddingBottom();
        // An unset or out-of-range saved index maps to page 0.
        int page = getPageForComponent(mSaveInstanceStateItemIndex);
        invalidatePageData(page, false);
    }

    /**
     * Estimates a flat item index for the middle of the visible page from its child count. It
     * returns -1 when there are no pages or the current page is empty.
     */
    private int getMiddleComponentIndexOnCurrentPage() {
        int i = -1;
        if (getPageCount() > 0) {
            int currentPage = getCurrentPage();
            AppsCustomizeCellLayout layout = (AppsCustomizeCellLayout) getPageAt(currentPage);
            ShortcutAndWidgetContainer childrenLayout = layout.getShortcutsAndWidgets();
            int numItemsPerPage = (mCellCountX * mCellCountY);
            int childCount = childrenLayout.getChildCount();
            if (childCount > 0) {
                // For example, with a 4x4 grid, current page 1 and 6 children: 1 * 16 + 6 / 2 =
                // 19.
                i = (currentPage * numItemsPerPage) + (childCount / 2);
            }
        }
        return i;
    }

    int getSaveInstanceStateIndex() {
        // The value is computed once and cached, so later calls return it unchanged until
        // restorePageForIndex replaces it.
        if (mSaveInstanceStateItemIndex == -1) {
            mSaveInstanceStateItemIndex = getMiddleComponentIndexOnCurrentPage();
        }
        return mSaveInstanceStateItemIndex;
    }

    int getPageForComponent(int index) {
        // Negative indices and indices past the end of the contents both fall back to the first
        // page.
        if (index < 0 || index >= mInfo.contents.size()) {
            return 0;
        }

        int numItemsPerPage = (mCellCountX * mCellCountY);
        // For example, with a 3x3 grid, index 10 gives 10 / 9 = page 1.
        return (index / numItemsPerPage);
    }

    void restorePageForIndex(int index) {
        // Negative indices are ignored, so any previously saved index stays in place.
        if (index < 0) {
            return;
        }
        mSaveInstanceStateItemIndex = index;
    }

    public void updatePageCounts() {
        // The division is done in float so a partly filled last page still counts. Ten items in a
        // 3x3 grid give ceil(10 / 9.0) = 2 pages, and an empty folder gives 0.
        mNumAppsPages = (int) Math.ceil((float) mInfo.contents.size() / (mCellCountX * mCellCountY));
    }

    private void setVisibilityOnChildren(ViewGroup layout, int visibility) {
        int childCount = layout.getChildCount();
        for (int j = 0; j < childCount; ++j) {
            layout.getChildAt(j).setVisibility(visibility);
        }
    }
   
    public int getPageContentWidth() {
        return mContentWidth;
    }

    /**
     * Gives a page the folder's cell size and grid size. The children are hidden while the page is
     * measured against the content size as an upper bound, then made visible again.
     */
    private void setupPage(CellLayout layout) {
        layout.setCellDimensions(mFolderCellWidth, mFolderCellHeight);
        layout.setGridSize(mCellCountX, mCellCountY);
        layout.getShortcutsAndWidgets().setMotionEventSplittingEnabled(false);
        layout.setInvertIfRtl(true);
   
        setVisibilityOnChildren(layout, View.GONE);
        int cellWidthSpec = MeasureSpec.makeMeasureSpec(mContentWidth, MeasureSpec.AT_MOST);
        int cellHeightSpec = MeasureSpec.makeMeasureSpec(mContentHeight, MeasureSpec.AT_MOST);

        layout.setMinimumWidth(getPageContentWidth());
        layout.measure(cellWidthSpec, cellHeightSpec);

        setVisibilityOnChildren(layout, View.VISIBLE);
    }
    
    /**
     * Appends one empty page without rebuilding. Unlike the pages built in syncPages, this one
     * gets no click listener.
     */
    public CellLayout addNewPage() {
        Debug.saveFolerLog("===addNewPage===");
        CellLayout layout = new AppsCustomizeCellLayout(getContext());
        setupPage(layout);
        addView(layout, new PagedView.LayoutParams(LayoutParams.MATCH_PARENT,
                LayoutParams.MATCH_PARENT));      
       
        if(getPageIndicator() != null)
            getPageIndicator().setSingleIndicatorVisible(false);
        return layout;
    }

    /**
     * Same as addNewPage, but afterwards it asks the base class to rebuild its page data.
     */
    public CellLayout addAndUpdatePage() {
        Debug.saveFolerLog("===addAndUpdatePage===");
        CellLayout layout = new AppsCustomizeCellLayout(getContext());
        setupPage(layout);
        addView(layout, new PagedView.LayoutParams(LayoutParams.MATCH_PARENT,
                LayoutParams.MATCH_PARENT));
        invalidatePageData();       
        if(getPageIndicator() != null)
            getPageIndicator().setSingleIndicatorVisible(false);
        return layout;
    }

    @Override
    public void syncPages() {
        Debug.saveFolerLog("syncPages:"+mNumAppsPages+","+mInfo.contents.size());
        // Every existing page view is discarded and mNumAppsPages fresh, empty pages are created.
        // With no items, the view ends up with no pages.
        removeAllViews();

        Context context = getContext();
        for (int i = 0; i < mNumAppsPages; ++i) {
            CellLayout layout = new AppsCustomizeCellLayout(context);
            layout.setOnClickListener(mFolder);
            setupPage(layout);
            addView(layout, new PagedView.LayoutParams(LayoutParams.MATCH_PARENT,
                    LayoutParams.MATCH_PARENT));
        }
       
        if(getPageIndicator() != null)
            getPageIndicator().setSingleIndicatorVisible(false);
    }
   
    @Override
    public void syncPageItems(int page, boolean immediate) {
        Debug.saveFolerLog("syncPageItems:"+page+","+mInfo.contents.size());
        int cellCount = getCellCountX() * getCellCountY();      
        AppsCustomizeCellLayout layout = (AppsCustomizeCellLayout) getPageAt(page);
        int count = 0;
        // The page is cleared first so that syncing it again does not add duplicate views.
        if(layout != null)
            layout.removeAllViews();
        else{
            Debug.saveFolerLog("syncPageItems can not get layout for page "+page);
            return;
        }
        ArrayList<ShortcutInfo> items = new ArrayList<ShortcutInfo>();   
        //add by priority: this page > pages out of range
        //======add the items of this page
        for(int i=0;i<mInfo.contents.size();i++){
            ShortcutInfo item = mInfo.contents.get(i);
            long screen = item.screenId;
            if(screen != page)continue;
            if(count < cellCount){  
                items.add(item);//add when have space on this page for this item.
                count++;
            }else{                    
                // The new screen is only set on the item here. It is written to the database only
                // if the item is also relocated in the placement loop below.
                item.screenId = page + 1;//page overflow for this screen.mark as next screen
            }
        }

        //======add the items whose screen is out of range
        if(count < cellCount){
            // This pass runs only when the first pass left free cells, so overflow from the first
            // pass never leads here.
            for(int i=0;i<mInfo.contents.size();i++){
                ShortcutInfo item = mInfo.contents.get(i);
                long screen = item.screenId;
                if(screen >= 0 && screen < mNumAppsPages)continue;
                if(count < cellCount){
                    // An item with an invalid screen is claimed by this page once it gets a cell.
                    item.screenId = page;
                    items.add(item);//add when have space on this page for this item.
                    count++;
                }else{                   
                    item.screenId = page + 1;//page overflow for this screen.mark as next screen
                }
            }
        }       
        //======add items by list
        for(int i=0;i<items.size();i++){        
            ShortcutInfo item = items.get(i);
            View v = mFolder.createShortcut(item);
            if (v instanceof BubbleTextView) {
                // BubbleTextView shortcuts get their icon through the launcher's image helper.
                mFolder.getLauncher().fetchIconByImageHelper(item, (BubbleTextView) v);
            }           

            int x,y;
            x = item.cellX;
            y = item.cellY;             
            // The default of true means that an exception from isOccupied, such as a cell outside
            // the grid, sends the item down the relocation path.
            boolean isOccupied = true;
            try{
                isOccupied = layout.isOccupied(x, y);
            }catch(Exception e){
                Debug.saveFolerLog("isOccupied fail.e:"+e.getMessage()+",x:"+x+",y:"+y);
            }
            if (!isOccupied) {
                layout.addViewToCellLayout(v, -1, i, new CellLayout.LayoutParams(x, y,
                        item.spanX, item.spanY), true);
            }else{
                //the cell has been occupied by others.return an new one.
                int newPosition[] = new int[2];
                // findCellForSpan writes a free origin cell for the item's span into newPosition.
                // The new cell is stored in the database under the folder's id and current screen
                // before the view is added.
                boolean ret = layout.findCellForSpan(newPosition, item.spanX, item.spanY);
                if(ret){
                    item.cellX = newPosition[0];
                    item.cellY = newPosition[1];
                    LauncherModel.addOrMoveItemInDatabase(
                            mFolder.getLauncher(), item, mInfo.id, item.screenId, item.cellX, item.cellY);
                    ret = layout.addViewToCellLayout(v, -1, i, new CellLayout.LayoutParams(item.cellX, item.cellY,
                            item.spanX, item.spanY), true);
                    if(!ret)
                        Debug.saveFolerLog("addViewToCellLayout fail in page "+page+" for item:"+item); 
                }else
                    Debug.saveFolerLog("can not find cell in page "+page+" for item:"+item);
            }
        }
    }

    @Override
    public boolean onKey(View v, int keyCode, KeyEvent event) {
        return FocusHelper.handleAppsCustomizeKeyEvent(v, keyCode, event);
    }

    @Override
    public void initSphereDrawAdapter() {

    }
    
    @Override
    public void initPageIndicator(ViewGroup group){
        super.initPageIndicator(group);
        // The indicator is linked back to this view so it can follow its pages.
        getPageIndicator().setPagedView(this);
    }
    
    @Override
	protected void onDetachedFromWindow() {
		viewOnDetachedFromWindow();
	}

	@Override
	protected int getAssociatedLowerPageBound(int page) {
		return 0;
	}

	@Override
	protected int getAssociatedUpperPageBound(int page) {
		int count = getChildCount();
        return count-1;
	}
    
    /**
     * Turns a flat index into a page, column and row and returns the view in that cell, or null.
     * For example, in a 3x3 grid index 13 gives page 1, column 13 % 3 = 1 and row (13 % 9) / 3 =
     * 1.
     */
    public View findItemAt(int index){
        int cellCount = getCellCountX() * getCellCountY();      
        int page = index / cellCount;
        CellLayout layout = (CellLayout) getChildAt(page);
        if(layout==null)return null;
        
        int x = index % getCellCountX();
        int y = (index % cellCount) / getCellCountX();      
        View v = layout.getChildAt(x, y);
        if(v != null)
            return v;
        else
            return null;
    }
    
    /**
     * Reuses the caller's array when it has at least 3 slots and fills it as {column, row, page}.
     * For example, index 13 in a 3x3 grid gives {1, 1, 1}. The column uses index % countX
     * directly, which matches index % cellCount % countX because cellCount is a multiple of
     * countX.
     */
    public int[] getInfoFromIndex(int index,int[] info){        
        if(info == null || info.length < 3)info = new int[3];
        
        int cellCount = getCellCountX() * getCellCountY();  
        info[0] = index % getCellCountX();
        info[1] = (index % cellCount) / getCellCountX();
        info[2] = index / cellCount;
        return info;
    }
    
    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        // consume touches while the folder is animating
        if(mFolder.getState() == BaseFolder.STATE_ANIMATING){
            return true;
        }
        
        // With an empty folder the touch is left unhandled, so it goes back to the parent.
        if(mFolder.getItemCount() == 0){
            return false;
        }else{
            return super.onTouchEvent(ev);
        }
    }

    /**
     * Returns true only when there is at least one page and the scroll position matches none of
     * the pages' rest positions, that is, the view is between pages.
     */
    public boolean isPageScrolled(){
        boolean isPageScrolled = true;
        
        if(getChildCount() == 0){
            isPageScrolled = false;
        }
        for (int i=0;i<getChildCount();i++){            
            if(getScrollX() == getScrollForPage(i)){
                isPageScrolled = false;
                break;
            }
        }
        return isPageScrolled;
    }
    
    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // With fewer than two pages there is nothing to swipe to, so touches are never intercepted
        // and go to the cells.
        if(getChildCount() < 2){
            return false;
        }else
            return super.onInterceptTouchEvent(ev);
    }    
}
