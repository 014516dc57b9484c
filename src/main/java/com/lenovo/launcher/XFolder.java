/*
 * Shows a launcher folder as a panel of paged CellLayout grids held by an XFolderPagedView, bound
 * to one FolderInfo whose contents it lays out, saves through LauncherModel and dissolves when
 * empty. Every constructed instance joins the static sXFolderList registry, which the static
 * helpers search and which removeRecord and clearCache shrink. Inflation (onFinishInflate) must
 * come before bind, and bind before animateOpen; the XFolderAnim helper runs the open and close
 * animations, while doAfterOpenFolder and doAfterCloseFolder set the final open or closed state. A
 * drag flows through onLongClick or onDragEnter, then onDragOver, which arms a reorder alarm that
 * runs realTimeReorder, then onDrop and onDropCompleted, with updateLayout closing gaps and a
 * reordering alarm finishing each compaction. A recommend folder also keeps a button in a free
 * cell and lets a downloaded app take over its placeholder's cell.
 */
package com.lenovo.launcher;

import android.animation.Animator;
import android.animation.PropertyValuesHolder;
import android.animation.ValueAnimator;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PaintFlagsDrawFilter;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.SystemClock;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.util.Log;
import android.view.ActionMode;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.DecelerateInterpolator;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.lenovo.launcher.apprecommend.api.AppRecommendApi;
import com.lenovo.launcher.customui.Debug;
import com.lenovo.launcher.customui.SettingsValue;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class XFolder extends BaseFolder {
    /**
     * Rename dialog window; resizeRenameDialogPosition lays it over the name field, and
     * dismissDialog dismisses it and drops the reference, so both do nothing until another dialog
     * is assigned.
     */
    private Dialog mDialog;
	private ImageView mFolderBg;
    /**
     * Animation helper from XAnimFactory, created in onFinishInflate and replaced in
     * resetForSettingChanged; animateOpen and animateClosed delegate to it, and the static
     * isFolderAnimating and endFolderAnimating query it on every registered folder.
     */
    private XFolderAnim animUtil;
    private int mFolderNameMaxLen;
    /**
     * Show and hide animators for the recommend button; addRecommendButton cancels a running hide
     * before starting a show, and both removal methods cancel a running show, so the two never run
     * against each other.
     */
    private ValueAnimator mRecommendBtnHideAnim;
    private ValueAnimator mRecommendBtnShowAnim;

    /**
     * Registers the folder in sXFolderList before anything else, so the static lookups can find it
     * even before inflation finishes; the page indicator height comes from the device profile and
     * feeds getContentAreaHeight.
     */
    public XFolder(Context context, AttributeSet attrs) {
        super(context, attrs);
        sXFolderList.add(this);
        init();
        LauncherAppState app = LauncherAppState.getInstance();
        DeviceProfile grid = app.getDynamicGrid().getDeviceProfile();
        mIndicatorHeight = grid.pageIndicatorHeightPx;
        // Focusable in touch mode so key events still reach onKeyDown while the user is touching
        // the screen.
        setFocusableInTouchMode(true);
    }

    /**
     * Moves focus onto the first item of the current page before the normal key handling, so a
     * D-pad press acts on folder content rather than on whatever held focus before.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        this.setFocusOnFirstChild();
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Reads the grid and spacing configuration from resources; mMaxCountX times mMaxCountY is the
     * cells per page used by all the index arithmetic below, mMaxNumItems is the limit checked by
     * isFull, and mContentMargin is fixed at zero.
     */
    private void init() {
        Resources res = getResources();
        mFolderCellWidth = res.getDimensionPixelSize(R.dimen.folder_cell_width);
        mFolderCellHeight = res.getDimensionPixelSize(R.dimen.folder_cell_height);
        mContentMargin = 0;
        mFolderMarginLeft = res.getDimensionPixelSize(R.dimen.folder_margin_left);
        mFolderMarginTop = res.getDimensionPixelSize(R.dimen.folder_margin_top);
        mFolderKuangPaddingTop = res.getDimensionPixelSize(R.dimen.folder_kuang_padding_v);
        mFolderIndicatorMarginBottom = res.getDimensionPixelSize(R.dimen.folder_page_indicator_margin);
        mMaxCountX = res.getInteger(R.integer.folder_max_count_x);
        mMaxCountY = res.getInteger(R.integer.folder_max_count_y);
        mMaxNumItems = res.getInteger(R.integer.folder_max_num_items);
        mFolderTitleHeight = res.getDimensionPixelSize(R.dimen.folder_title_height);
        mExpandDuration = res.getInteger(R.integer.config_folderAnimDuration);
        mFolderNameMaxLen = res.getInteger(R.integer.folder_name_max_length);
    }
    
    /**
     * Linear scan of the registry returning the first folder whose FolderInfo id matches, or null;
     * until bind calls removeDuplicateInfoFromCache two instances may share an id, and the one
     * registered earlier wins.
     */
    public static BaseFolder getFolderById(long id) {
        for (XFolder folder : sXFolderList) {
            if (folder.getInfo().id == id) {
                return folder;
            }
        }
        return null;
    }
    
    /**
     * Rebuilds the animation helper and resets the transform and visibility state of every
     * registered folder after a settings change.
     */
    public static void onSettingsChanged(boolean highConfig) {
        for (XFolder f : sXFolderList) {
            f.resetForSettingChanged(highConfig);
        }
    }

    /**
     * True as soon as any registered folder reports a running animation; with no registered
     * folders it is false.
     */
    public static boolean isFolderAnimating() {
        for (XFolder f : sXFolderList) {
            XFolderAnim anim = f.getXFolderAnim();
            if (anim.isAnimating()) {
                return true;
            }
        }
        return false;
    }
    
    /**
     * Ends the running animation of each registered folder that has one, leaving idle folders
     * untouched.
     */
    public static void endFolderAnimating() {
        for (XFolder f : sXFolderList) {
            XFolderAnim anim = f.getXFolderAnim();
            if (anim.isAnimating()) {
                anim.endAnimation();
            }
        }
    }

    /**
     * Returns the first registered folder whose title matches exactly and that still has room
     * under isFull; a null title returns null without scanning. The comparison calls equals on
     * each folder's own title, so every registered folder's info needs a non-null title.
     */
    public static XFolder getHasEnoughSpaceFolderByTitle(String title) {
        if (title == null) {
            return null;
        }
        
        for (XFolder f : sXFolderList) {
            if (f.getInfo().title.equals(title) && !f.isFull()) {
                return f;
            }
        }
        return null;
    }
    
    /**
     * Builds a fresh list, so callers may change it freely, holding the folders that are neither
     * in the hidden container nor shown through an icon whose parent is the dock container.
     */
    public static List<XFolder> getFolderList() {
        List<XFolder> list = new ArrayList<XFolder>();
        for (XFolder f : sXFolderList) {
            boolean isNotHiddenFolder = f.getInfo().container != LauncherSettings.Favorites.CONTAINER_HIDDEN;
            boolean notInDock = !(f.getFolderIcon().getParent() instanceof XDockViewContainer);
            if (isNotHiddenFolder && notInDock) {
                list.add(f);
            }
        }
        return list;
    }

    /**
     * Replaces the animation helper, has the launcher reset its own helper, and undoes the scale,
     * translation, alpha and visibility that earlier animations left on the panel, its background
     * and the name region, so the next open starts from the neutral pose.
     */
    public void resetForSettingChanged(boolean highConfig) {
        animUtil = XAnimFactory.getInstance().getFolderAnim(this);
        mLauncher.resetXLauncherAnimUtil();
        
        mFolderBg.setVisibility(View.VISIBLE);
        this.setScaleX(1.0f);
        this.setScaleY(1.0f);
        this.setTranslationX(0);
        this.setTranslationY(0);
        this.getEditTextRegion().setAlpha(1.0f);
        this.setClickable(true);
        this.getEditTextRegion().setVisibility(View.VISIBLE);
    }
    
    /**
     * Matches by FolderInfo identity rather than by id, so a different FolderInfo object carrying
     * the same id is not found; returns null when no registered folder holds this exact instance.
     */
    public static BaseFolderIcon getFolderIconIfExist(FolderInfo info) {
        BaseFolderIcon folderIcon = null;
        for (XFolder f : sXFolderList) {
            FolderInfo folderInfo = f.getInfo();
            if (folderInfo == info) {
                folderIcon = f.getFolderIcon();
                break;
            }
        }
        return folderIcon;
    }
    
    /**
     * Empties the registry only; the folder views are not detached, but no static lookup can reach
     * them afterwards.
     */
    public static void clearCache() {
        sXFolderList.clear();
    }

    /**
     * Logs each registered folder's info, open flag and identity hash; animateOpen calls it first,
     * which makes duplicate registrations for one folder visible in the log.
     */
    public void dumpFolderList() {
        Log.i("XFolder","================start dumpFolderList=================");
        for (BaseFolder folder : sXFolderList) {
            Log.i("XFolder",folder.mInfo.toString() + ",opened :" + folder.mInfo.opened + ", hashCode:" + folder.hashCode());
        }
        Log.i("XFolder","================end dumpFolderList=================");
    }
	
    /**
     * Drops every other registered folder bound to the same FolderInfo id so lookups by id resolve
     * to this instance. Matches are collected first and removed afterwards, because removing from
     * sXFolderList while the for-each walks it would throw ConcurrentModificationException.
     */
    protected void removeDuplicateInfoFromCache() {
        List<BaseFolder> removeList = new ArrayList<BaseFolder>();
        for (XFolder f : sXFolderList) {
            if (f != this && f.mInfo.id == mInfo.id) {
                removeList.add(f);
            }
        }
        for (BaseFolder f : removeList) {
            sXFolderList.remove(f);
        }
        removeList.clear();
    }
    
    /**
     * Connects the child views declared in the layout. mContent gets its grid size through init
     * before setup hands it the launcher, drag controller and this folder; the name field is
     * measured once so getFolderHeight can use its natural height; the animation helper is
     * requested only after all views are in place.
     */
    @Override
    protected void onFinishInflate() {
        mContent = (XFolderPagedView) findViewById(R.id.folder_content);
		mFolderBg = (ImageView) findViewById(R.id.folder_bg);	
        mContent.init(mMaxCountX, mMaxCountY);
        mContent.setup(mLauncher, mDragController,this);
        mContent.setOnClickListener(this);
        mFolderName = (FolderEditText) findViewById(R.id.folder_name);
        mFolderName.setFolder(this);
        mFolderName.setOnFocusChangeListener(this);
        // The watcher caps the name at a weighted length of 12 in which ASCII characters count as
        // half; see CustomTextWatcher and calculateLength.
        mFolderName.addTextChangedListener(new CustomTextWatcher(mFolderName));

        // We find out how tall the text view wants to be (it is set to wrap_content), so that
        // we can allocate the appropriate amount of space for it.
        int measureSpec = MeasureSpec.UNSPECIFIED;
        mFolderName.measure(measureSpec, measureSpec);
        // Every callback method returns false, so onCreateActionMode refuses the text-selection
        // action mode and no copy or paste bar appears over the name.
        mFolderName.setCustomSelectionActionModeCallback(mActionModeCallback);
        mFolderName.setOnEditorActionListener(this);
        mFolderName.setSelectAllOnFocus(true);
        // Keeps the existing input type and adds two flags: no keyboard suggestions, and
        // capitalize the first letter of each word.
        mFolderName.setInputType(mFolderName.getInputType()
                | InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS
                | InputType.TYPE_TEXT_FLAG_CAP_WORDS);
        animUtil = XAnimFactory.getInstance().getFolderAnim(this);
    }
    
    @Override
    public XFolderAnim getXFolderAnim() {
        return animUtil;
    }

    /**
     * Ignores focus changes unless the folder is fully open, so focus moves made during the open
     * animation do nothing. When the name gains focus outside edit view mode, full-screen mode
     * sends focus back to the content, and a locked layout clears the focus and shows the lock
     * toast, the long variant when Utilities.isWhiteList is true; only otherwise are the name's
     * D-pad exits pointed at the first item.
     */
    @Override
    public void onFocusChange(View v, boolean hasFocus) {
    	super.onFocusChange(v, hasFocus);
    	if (mState != STATE_OPEN) {
    		Log.d("DropTarget", "folder not opened");
    		return;
    	}
        if (v == mFolderName && hasFocus) {

            if(!mLauncher.getWorkspace().isInEditViewMode() && mLauncher.isFullScreen()) {
                mContent.requestFocus();
                mContent.requestFocusFromTouch();
                return;
            }else if(!mLauncher.getWorkspace().isInEditViewMode() && SettingsValue.getLayoutLock(getContext())) {
                mFolderName.clearFocus();
                if (Utilities.isWhiteList()) {
                    mLauncher.showMessageToast(R.string.pref_desk_layout_lock_toast_long);
                } else {
                    mLauncher.showMessageToast(R.string.pref_desk_layout_lock_toast);
                }
                return;
            }
            
            updateTextViewFocus();
        }
    }
	
	/**
	 * Weighted length of the name: each char from 1 to 126 counts 0.5 and any other char counts 1,
	 * then Math.round rounds halves up. For example "abc" weighs 1.5 and becomes 2, "ab" plus one
	 * CJK char is 2, 24 ASCII letters give 12, and a 25th gives 12.5, which rounds to 13.
	 */
	private long calculateLength(CharSequence c) {
        double len = 0;
        for (int i = 0; i < c.length(); i++) {
            int tmp = c.charAt(i);
            if (tmp > 0 && tmp < 127) {
                len += 0.5;
            } else {
                len++;
            }
        }
        return Math.round(len);
    }

    @Override
    public void setDragController(DragController dragController) {
        mDragController = dragController;
    }
	
    /**
     * Does nothing without a dialog. Places the dialog window over the name field: x is the
     * field's left edge, y its drag-layer position less the visible frame top, and width and
     * height are the field's size times the drag-layer scale, so a 400 by 60 field at scale 0.9
     * gives a 360 by 54 window.
     */
    private void resizeRenameDialogPosition() {
        if (mDialog == null) {
            return;
        }
        Window window = mDialog.getWindow();
        WindowManager.LayoutParams lp = window.getAttributes();
        
        int[] folderNamePos = new int[2];
        float scale = mLauncher.getDragLayer().getLocationInDragLayer(mFolderName, folderNamePos);
        lp.x = mFolderName.getLeft();
        lp.y = folderNamePos[1] - getStatusBarHeight();
        lp.width = (int) (mFolderName.getWidth() * scale);
        lp.height = (int) (mFolderName.getHeight() * scale);
        
        mDialog.onWindowAttributesChanged(lp);
    }
    
    /**
     * Clicks are ignored while the pages are scrolling. Shortcut taps go to the launcher, and in a
     * recommend folder taps on game apps are also reported with their package name. Other views
     * act only when not reordering: the content itself only logs, any view other than an
     * AppsCustomizeCellLayout closes a non-recommend folder, and the recommend button opens the
     * game center.
     */
    @Override
    public void onClick(View v) {
    	if (!mContent.isPageMoving()) {
    		Object tag = v.getTag();
    		if (tag instanceof ShortcutInfo) {
    			mLauncher.onClick(v);
    			if (isRecommend()) {
    				ShortcutInfo info = (ShortcutInfo) tag;
    				if (AppRecommendApi.isGameApp(info.packageName)) {
    					LauncherRecommend.processReaper(getContext(), "GameFolderLaunchGame", info.packageName, 1);
    				}
    			}
    		} else if (!mReordering) {
    			if (v == this.getContent()) {
    				Log.v("DropTarget", "Click Content!!");
    			} else if (!(v instanceof AppsCustomizeCellLayout)) {
    				if (!isRecommend()) {
                        mLauncher.closeFolder();
                    }
    			}
    			if (v == mRecommendBtn) {
    				mLauncher.getRecommendServer().startGameCenter();
    			}
    		}
    	}
    }


    /**
     * Returns true in every path but one so the long press is consumed; only a shortcut touched
     * outside touch mode returns false. Disabled dragging, or a locked layout outside edit view
     * mode, stops here, the latter with the lock toast.
     */
    @Override
    public boolean onLongClick(View v) {
        if (!mLauncher.isDraggingEnabled()) {
            return true;
        }
        Debug.R2.echo("DropTarget onLongClick isInEditMode　"+mLauncher.getWorkspace().isInEditViewMode());
        if(!mLauncher.getWorkspace().isInEditViewMode() && SettingsValue.getLayoutLock(mLauncher)){
            if (Utilities.isWhiteList()) {
                mLauncher.showMessageToast(R.string.pref_desk_layout_lock_toast_long);
            } else {
                mLauncher.showMessageToast(R.string.pref_desk_layout_lock_toast);
            }
            return true;
        }
        
        Object tag = v.getTag();
        if (tag instanceof ShortcutInfo) {
            ShortcutInfo item = (ShortcutInfo) tag;

            if (!v.isInTouchMode()) {
                return false;
            }

            Debug.saveFolerLog("onLongClick:" + item);

            // Remove the item from the folder before starting drag, otherwise the view can't be
            // found in the reading order. We recalculate the reading order when the item is
            // dropped.
            
            // Don't start a drag while the bezier animation of the drag layer is running.
            if(mLauncher.getDragLayer()!=null && mLauncher.getDragLayer().isBezierViewAnimate()){
              return true; 
            }
            
            // The dragged item's own cell becomes the hole in mEmptyCell that realTimeReorder
            // later moves toward the pointer, and mReorderDataSet is set so onDragEnter keeps that
            // hole instead of choosing a fresh empty cell.
            mCurrentDragInfo = item;
            mEmptyCell[0] = item.cellX;
            mEmptyCell[1] = item.cellY;
            mEmptyCell[2] = (int) item.screenId;
            mCurrentDragView = v;
            
            mReorderDataSet = true;
            // The drag starts while the view is still attached; only then is the view removed from
            // its page and the item from mInfo. Because mCurrentDragInfo is set first, onRemove,
            // if told about this item, skips its layout work for it.
            mLauncher.getWorkspace().onDragStartedWithItem(v);
            mLauncher.getWorkspace().beginDragShared(v,this);
            
            CellLayout layout = (CellLayout) mContent.getChildAt((int) item.screenId);
            if (layout == null) {
                Log.e("DropTarget", "can not get parent for item:" + item );
            } else {
                layout.removeView(mCurrentDragView);
            }
            mInfo.remove(mCurrentDragInfo);
            // mDragInProgress keeps onCloseComplete from deleting the folder while its only item
            // is in flight, and lets notifyDrop record a return through the folder icon.
            mDragInProgress = true;
            mItemAddedBackToSelfViaIcon = false;
        }
        return true;
    }

    /**
     * Removes a shortcut view from the page named by its item's screenId and the item from mInfo;
     * a view whose tag is not a ShortcutInfo is left alone and gives false. The item leaves mInfo
     * even when that page no longer exists.
     */
    public boolean removeItem(View view) {
        Object tag = view.getTag();
        boolean removed = false;
        if (tag instanceof ShortcutInfo) {
            ShortcutInfo item = (ShortcutInfo) tag;
            CellLayout layout = (CellLayout) mContent.getChildAt((int) item.screenId);
            if (layout != null) {
                layout.removeView(view);
            }
            mInfo.remove(item);
            removed = true;
        }
        return removed;
    }

    /**
     * Consumes every touch that reaches the panel so it does not fall through to the workspace
     * behind it.
     */
    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        return true;
    }

    /**
     * Intercepts, and so withholds touches from the items, only while the open animation runs;
     * each call also resets the workspace's current event type.
     */
    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        mLauncher.getWorkspace().setCurrentEventType(0);
        return mIsOpenAnimating;
    }

    /**
     * Gives every item a compact position in reading order. Built-in folders keep their list
     * order; others are sorted by the folder history comparator when history exists, otherwise by
     * GridComparator's page, row, column order. Positions are then handed out in sequence: on a 4
     * by 4 grid the item at list index 21 lands on screen 1 at in-page index 5, so cellX 1 and
     * cellY 1.
     */
    private void placeInReadingOrder(ArrayList<ShortcutInfo> items) {
        int maxX = 0;
        int count = items.size();
        FolderHistory folderHistory = mLauncher.getFolderHistory();
        boolean hasHistory = folderHistory.hasHistory(mInfo.id);
        for (int i = 0; i < count; i++) {
            ShortcutInfo item = items.get(i);
            if (item.cellX > maxX) {
                maxX = item.cellX;
            }
        }
        if (!mInfo.isFolderBuildIn()) {

            if (hasHistory) {
                Collections.sort(items, folderHistory.getFolderComparator());
            } else {
                Collections.sort(items, new GridComparator());
            }
        }
        // assign the positions in the sorted order
        int countPerPage = mMaxCountX * mMaxCountY;
        for (int i = 0; i < count; i++) {
            int screen = i / countPerPage;
            int index = i % countPerPage;
            int x = index % mMaxCountX;
            int y = index / mMaxCountX;
            ShortcutInfo item = items.get(i);
            item.screenId = screen;
            item.cellX = x;
            item.cellY = y;
        }
    }



    /**
     * Binds the folder to its info. Positions are compacted before mContent.bind so the pages are
     * built from them, and the reading-order cache is invalidated again after the layout setup so
     * the next read sees the final views. An empty title shows sDefaultFolderName; compacted
     * positions are written back to the database and duplicate registrations for this id are
     * dropped.
     */
    @Override
    void bind(FolderInfo info) {
        mInfo = info;
        ArrayList<ShortcutInfo> children = info.contents;
        placeInReadingOrder(children);
        mItemsInvalidated = true;
        mContent.bind(info);
        setupContentForNumItems(children.size());
        mItemsInvalidated = true;
        updateTextViewFocus();
        mInfo.addListener(this);

        if ("".equals(mInfo.title)) {
            mFolderName.setText(sDefaultFolderName);
        } else {
            mFolderName.setText(mInfo.title);
        }
        // Update the locations in the database (in case children have been
        // added/removed)
        updateItemLocationsInDatabase();
        removeDuplicateInfoFromCache();
    }

    /**
     * Resets the transformation matrix of each occupied cell on the current page only; the counter
     * runs over one page's worth of cells and splits into column i % countX and row i / countX, so
     * with 4 columns index 6 is cell (2, 1).
     */
    public void resetContentExtraEffect() {
        int count = mContent.getCellCountX() * mContent.getCellCountY();
        for (int i = 0; i < count; i++) {
            CellLayout layout = (CellLayout)mContent.getChildAt(mContent.getCurrentPage());
            if (layout != null) {
                View cell = layout.getChildAt(i % mContent.getCellCountX(),  i / mContent.getCellCountX());
                if (cell != null) {
                    cell.getMatrix().reset();
                }
            }
        }
    }
	
    /**
     * Fills mIconRect with the folder icon's visible bounds, moved to the origin and mapped
     * through the matrix built below from the icon's inverse matrix, its position and the
     * workspace matrix; nothing is applied to any view. Without a workspace mIconRect keeps its
     * previous value.
     */
    protected void updatePositionAndSizeAsIcon() {
        Matrix globalMatrix = new Matrix();
        Workspace workspace = mLauncher.getWorkspace();
        if (workspace == null) {
            return;
        }
        Rect rect = new Rect();
        mFolderIcon.getLocalVisibleRect(rect);
        mIconRect.set(rect);
        mIconRect.offsetTo(0, 0);
        // Just map the rect, but not its drawable. We need matrix only, not set matrix to view.
        Matrix inverse = new Matrix();
        mFolderIcon.getMatrix().invert(inverse);
        globalMatrix.set(inverse);
        globalMatrix.postTranslate(-mFolderIcon.getLeft(), -mFolderIcon.getTop());
        globalMatrix.preConcat(workspace.getMatrix());

        globalMatrix.invert(globalMatrix);

        // Fix the floating-point error
        float[] values = new float[9];
        // Java's == treats -0.0f and 0.0f as equal, so this test rewrites both signed zeros as
        // positive zero, removing the negative zeros that the matrix inversion can leave.
        globalMatrix.getValues(values);
        for (int i = 0; i < values.length; i++) {
            if (values[i] == -0.0f) {
                values[i] = 0.0f;
            }
        }
        globalMatrix.setValues(values);

        globalMatrix.mapRect(mIconRect);
    }

    /**
     * Opening needs a parent, a workspace and the name field; if any is absent it returns without
     * changing state. Otherwise the launcher is marked animating, page motion stops, every
     * registered folder's mFolderClosed is cleared, the icon rect is measured and the state
     * becomes STATE_ANIMATING before the helper's preOpen runs.
     */
    @Override
    public void animateOpen(final Runnable orig) {
        dumpFolderList();
        mFolderIcon.checkFolderRingStatus();
        final View folderBg = getFolderBg();
        if (getParent() == null) {
            Log.e("DropTarget", "animateOpen ignore, has not parent.");
            return;
        }
        if (mLauncher.getWorkspace() == null) {
            return;
        }
        if (mFolderName == null) {
            Log.e("DropTarget", "mFolderName is null");
            return;
        }
        getLauncher().setAnimating(true, "FolderAnimation");
        mContent.pageEndMoving();
        
        // 打开的时候要把其他的标志位改为false
        for (XFolder f : sXFolderList) {
            f.mFolderClosed = false;
        }

        updatePositionAndSizeAsIcon();
        mState = STATE_ANIMATING;
        mLauncher.getDragLayer().clearAnimatedView();
        
        animUtil.preOpen();
        
        mLauncher.getCardStackView().enableHardwareAccelerate();        
        // The positions of the icon, its preview background and the folder background are read in
        // a message posted to the launcher handler, after this method returns, and only then does
        // the open animation start; its wrapped callback clears mIsOpenAnimating before running
        // orig.
        mLauncher.getHandler().post(new Runnable() {
            @Override
            public void run() {
                mLauncher.getDragLayer().getLocationInDragLayer(mFolderIcon, mFolderIconXY);
                mLauncher.getDragLayer().getLocationInDragLayer(mFolderIcon.getPreviewBackground(), mFolderIconPreviewBgXY);
                mLauncher.getDragLayer().getLocationInDragLayer(folderBg, mFolderBgXY);
                mIsOpenAnimating = true;
    			animUtil.animateOpen(attachOpenFinishCallback(orig));
            }
        });
    }
    
    /**
     * Pages the current items need, rounded up: 17 items on a 4 by 4 grid give ceil(17 / 16) = 2,
     * and an empty folder gives 0.
     */
    public int getPageCounts(){
        return (int) Math.ceil((float)(getItemCount()) /
                (mContent.getCellCountX() * mContent.getCellCountY()));
    }

    /**
     * Final state of an open folder: current-page matrices reset, STATE_OPEN, no hardware layer,
     * focus on the first item, clickable, and the launcher's animating flag released; a recommend
     * folder outside edit view mode gets its button back.
     */
    public void doAfterOpenFolder() {
        resetContentExtraEffect();
        setState(STATE_OPEN);
        setLayerType(LAYER_TYPE_NONE, null);
        setFocusOnFirstChild();
        setClickable(true);
        getLauncher().setAnimating(false, "FolderAnimation");
        
        if (isRecommend() && !getLauncher().getWorkspace().isInEditViewMode()) {
            addRecommendButton();
        }

    }

    /**
     * Wraps the caller's runnable so mIsOpenAnimating is cleared first, which stops
     * onInterceptTouchEvent from taking touches even when orig is null.
     */
    private Runnable attachOpenFinishCallback(final Runnable orig) {
        return new Runnable() {
            @Override
            public void run() {
                mIsOpenAnimating = false;
                if (orig != null) {
                    orig.run();
                }
            }
        };
    }

    /**
     * Makes every occupied cell visible on every page, undoing views hidden for an animation or a
     * drag.
     */
    public void restoreChildVisiblity() {
        for (int k = 0; k < mContent.getChildCount(); k++) {
            CellLayout layout = (CellLayout) mContent.getChildAt(k);
            int countX = layout.getCountX();
            int countY = layout.getCountY();
            for (int i = 0; i < countY; i++) {
                for (int j = 0; j < countX; j++) {
                    View v = layout.getChildAt(j, i);
                    if (v != null) {
                        v.setVisibility(View.VISIBLE);
                    }
                }
            }
        }
    }

    /**
     * Focuses the first child of the current page: the index is page times cells per page, and
     * getItemAt maps it back to child 0 of that page's child container, the earliest-added view
     * rather than necessarily the top-left cell. Does nothing for an empty folder.
     */
    public void setFocusOnFirstChild() {
        if (getItemCount() > 0) {
            final int index = mContent.getCurrentPage() * mMaxCountX * mMaxCountY;
            View firstChild = getItemAt(index);
            if (firstChild != null) {
                firstChild.requestFocus();
            }
        }
    }
    
    // Clear the launcher's current focus first, otherwise it keeps the focus
    // instead of the folder's first child.
    @Override
    public boolean requestFocus(int direction, Rect previouslyFocusedRect) {
        // Returns true without taking focus itself; putting focus on an item is left to
        // setFocusOnFirstChild.
        final Launcher launcher = mLauncher;
        final View currentFocus = launcher.getCurrentFocus();       
        if (currentFocus!= null) {           
            currentFocus.clearFocus();
        }
        return true;
    }

    /**
     * Mirrors animateOpen for closing; without a parent or workspace nothing happens.
     * mFolderClosed makes onDropCompleted give a failed drop to the folder icon, mSuppressOnAdd is
     * cleared so a later add is laid out normally, and hardware acceleration of the card stack is
     * switched off before the close.
     */
    @Override
    public void animateClosed(final Runnable callback) {
        if (getParent() == null) {
            return;
        }
        if (mLauncher.getWorkspace() == null) {
            return;
        }        
        mFolderClosed = true;
        mSuppressOnAdd = false;
        mState = STATE_ANIMATING;
        mLauncher.setAnimating(true, "FolderAnimationClosed");
        mLauncher.getCardStackView().disableHardwareAccelerate();        
        // In the posted message, running cross-page layout animations are cancelled and the icon
        // positions re-read before the helper animates the close; if the drag layer is gone by
        // then, the message returns without closing.
        mLauncher.getHandler().post(new Runnable() {
            @Override
            public void run() {
                DragLayer dragLayer = mLauncher.getDragLayer();
                if (dragLayer == null) {
                    return;
                }
                cancelUpdateLayoutAnim();
                dragLayer.clearAnimatedView();
                dragLayer.getLocationInDragLayer(mFolderIcon, mFolderIconXY);
                dragLayer.getLocationInDragLayer(mFolderIcon.getPreviewBackground(), mFolderIconPreviewBgXY);
                animUtil.animateClosed(callback);
            }
            
        });
    }
    
    /**
     * Cancelling a started ValueAnimator also delivers onAnimationEnd, and the end listener in
     * updateLayout removes the animator from mUpdateLayoutAnimatorList, so the loop walks a copy
     * rather than the list being changed.
     */
    private void cancelUpdateLayoutAnim() {
        for (Animator anim : new ArrayList<Animator>(mUpdateLayoutAnimatorList)) {
            anim.cancel();
        }
        mUpdateLayoutAnimatorList.clear();
    }
    
    /**
     * Final state of a closed folder: STATE_SMALL, then onCloseComplete detaches the panel and may
     * dissolve an empty folder, after which the animating flag is released and the icon shows its
     * preview item again; a recommend folder outside edit view mode drops its button at once.
     */
    public void doAfterCloseFolder() {
        setState(STATE_SMALL);
        onCloseComplete();
        setLayerType(LAYER_TYPE_NONE, null);

        getLauncher().setAnimating(false, "FolderAnimationClosed");
        getFolderIcon().showPreviewItem();
        
        if (isRecommend() && !getLauncher().getWorkspace().isInEditViewMode()) {
            removeRecommendButtonNow();
        }

    }
	
	
    /**
     * A full folder refuses the drop and says why: a drag from the dock uses the dock's own
     * message, any other source posts the reused ShowToast runnable with the out-of-space text.
     * Otherwise only multi-item LayoutInfo drags and application, shortcut and recommend-shortcut
     * items are accepted.
     */
    @Override
    public boolean acceptDrop(DragObject d) {
        final ItemInfo item = (ItemInfo) d.dragInfo;
        final int itemType = item.itemType;
        boolean accept = false;
        if (d.dragSource instanceof XDockView) {
            if (isFull()) {
                XDockView dock = (XDockView)d.dragSource;
                dock.showOutOfFolderMessage();
                return accept;
            }
        } else {
            if (isFull()) {
                if (mShowToast == null) {
                    mShowToast = new ShowToast(R.string.folder_out_of_space);
                } else {
                    mShowToast.setMessageId(R.string.folder_out_of_space);
                }
                post(mShowToast);
                return accept;
            }
        }

        // item type 8 is a dummy item
        accept = ((d.dragInfo instanceof LayoutInfo) || itemType == LauncherSettings.Favorites.ITEM_TYPE_APPLICATION
                || itemType == LauncherSettings.Favorites.ITEM_TYPE_SHORTCUT
                || itemType == LauncherSettings.Favorites.ITEM_TYPE_RECOMMEND_SHORTCUT);
        return accept;
    }

    /**
     * Find the given item as a position in the grid and set the item information position.
     * If the item's more than current page, add a new page for the item.
     */
    protected boolean findAndSetEmptyCells(ItemInfo item) {
        int[] emptyCell = new int[2];
        boolean insertFinish = false;
        // Outside reordering, pages are scanned in order and the first free area of the item's
        // span wins; if there is none the item is left untouched and false returned. During
        // reordering the slot after the last item comes from the contents count: on a 4 by 4 grid
        // with 18 items, cellX = 18 % 4 = 2, cellY = (18 % 16) / 4 = 0 and screen = 18 / 16 = 1,
        // and a page is added when that screen does not exist yet.
        if (!mReordering) {
            for (int i = 0; i < mContent.getPageCount(); i++) {
                CellLayout layout = (CellLayout) mContent.getChildAt(i);
                if (layout.findCellForSpan(emptyCell, item.spanX, item.spanY)) {
                    item.cellX = emptyCell[0];
                    item.cellY = emptyCell[1];
                    item.screenId = i;
                    insertFinish = true;
                    break;
                }
            }
        } else {
            // find empty cell from reorderindex
            int count = mInfo.contents.size();
            int sum = mContent.getCellCountX() * mContent.getCellCountY();
            item.cellX = count % mContent.getCellCountX();
            item.cellY = (count % sum) / mContent.getCellCountX();
            item.screenId = count / sum;
            insertFinish = true;
            if (item.screenId >= mContent.getPageCount()) {
                mContent.addNewPage();
            }
        }
        return insertFinish;
    }

    /**
     * Returns false only for a full folder. Otherwise a free cell is looked up, and when every
     * page is occupied the item goes to (0, 0) of a newly appended page, which becomes current
     * when srollToNewPage is true.
     */
    protected boolean findAndSetEmptyCellsOrNewPage(ItemInfo item,boolean srollToNewPage) {
        boolean insertFinish = false;
        if (!isFull()) {
            insertFinish = findAndSetEmptyCells(item);
            if (!insertFinish) {
              item.cellX = 0;
              item.cellY = 0;
              item.screenId = mContent.getPageCount();
              mContent.addNewPage();
              if (srollToNewPage) {
                  mContent.setCurrentPage((int) item.screenId);
              }
              insertFinish = true;
            }
        }
        return insertFinish;
    }

    /**
     * Builds the item's view and places it at the item's stored cell.
     */
    protected boolean createAndAddShortcut(ShortcutInfo item) {
        View view = createShortcut(item);
        return addShortcutInLayout(view,item);
    }

    private boolean addShortcutInLayout(View view,ShortcutInfo item) {
        return addShortcutInLayout(view, item, null);
    }

    /**
     * Takes the target page from screenId unless a layout is passed, failing when no such page
     * exists. The stored cell is used only if it lies inside the grid and is empty, in which case
     * the view gets the folder's key listener and is added there; otherwise the stored position is
     * treated as out of date, the occupant is logged, and the result of finding a fresh empty cell
     * for the item is returned.
     */
    private boolean addShortcutInLayout(View view,ShortcutInfo item,CellLayout parent) {
        boolean insertFinish = false;
        CellLayout layout;        
        if (parent == null) {
            layout = (CellLayout)mContent.getChildAt((int) item.screenId);
            if (layout == null) {
                Log.e("DropTarget", "addShortcutInLayout: can not get layout for screenId:" + item.screenId);
                return insertFinish;
            }
        } else {
            layout = parent;
        }
        View v = layout.getChildAt(item.cellX, item.cellY);
        if (v == null && item.cellX >= 0 && item.cellY >= 0 && item.cellX < mMaxCountX && item.cellY < mMaxCountY) {
            CellLayout.LayoutParams lp = new CellLayout.LayoutParams(item.cellX, item.cellY, item.spanX, item.spanY);
            insertFinish = true;
            boolean found = false;
            view.setOnKeyListener(new FolderKeyEventListener());
            layout.addViewToCellLayout(view, found ? 0 : -1, (int) item.id, lp, true);
        } else {
            Log.e("DropTarget","Folder order not properly persisted during bind," +
                  "screen:" + item.screenId + ",cellX:" + item.cellX + ",cellY:" + item.cellY);
            v = layout.getChildAt(item.cellX, item.cellY);
            if (v != null) {
                Log.e("DropTarget","Folder has item:" + v.getTag());
            }
            insertFinish = findAndSetEmptyCells(item);
        }
        return insertFinish;
    }


    @Override
    public void onDragEnter(DragObject d) {
        // Raises the drag view, and for a multi-item drag every view in dragViewList from last to
        // first, so the first one ends on top. A pending close message and the exit alarm are
        // cancelled, and the previous target cell is reset so the first onDragOver always arms the
        // reorder alarm.
        mLauncher.getDragLayer().bringChildToFront(d.dragView);
        if (d.dragViewList != null) {
            int size = d.dragViewList.size();
            for (int i = (size - 1); i >= 0; i--) {
                mLauncher.getDragLayer().bringChildToFront(d.dragViewList.get(i));
            }
        }
        // A fresh visit has dropped nothing yet; onExitScrollArea reads this flag to decide
        // whether to schedule a close.
        dropInFolder = false;
    	if (mLauncher.getHandler().hasMessages(MSG_CLOSE_FOLDER)) {
    		mLauncher.getHandler().removeMessages(MSG_CLOSE_FOLDER);
    	}
        mPreviousTargetCell[0] = -1;
        mPreviousTargetCell[1] = -1;
        mOnExitAlarm.cancelAlarm();
        // The empty cell is only set up once per drag into the folder.
        if (mReorderDataSet) {
            Log.d("DropTarget", "onDragEnter mReorderDataSet true");
            return;
        } else {
            mReorderDataSet = true;
        }

        ItemInfo item = null;
        // An app from all apps becomes a new 1 by 1 shortcut; a multi-item layout drag and unknown
        // kinds stop here, after the flag is set, so no hole is made for them.
        if (d.dragInfo instanceof AppInfo) {
            // Came from all apps -- make a copy
            item = ((AppInfo) d.dragInfo).makeShortcut();
            item.spanX = 1;
            item.spanY = 1;
        } else if (d.dragInfo instanceof LayoutInfo) {
        	return;
        } else if (d.dragInfo instanceof ShortcutInfo) {
            item = (ShortcutInfo) d.dragInfo;
        } else if (d.dragInfo instanceof PendingAddShortcutInfo) {
            item = (PendingAddShortcutInfo) d.dragInfo;
        } else {
            return;

        }
        final ItemInfo info = item;
        // Runs in a later message on the launcher handler: an item not yet in this folder gets a
        // free cell, or a new page without scrolling, and that cell becomes the hole; an item
        // already in the folder keeps the hole recorded by onLongClick.
        mLauncher.getHandler().post(new Runnable(){
            @Override
            public void run() {
                if (!mInfo.contents.contains(info)) {
                    findAndSetEmptyCellsOrNewPage(info,false);
                    mEmptyCell[0] = info.cellX;
                    mEmptyCell[1] = info.cellY;
                    mEmptyCell[2] = (int)info.screenId;
                }
            }
        });
    }

    /**
     * Compares [x, y, page] triples in reading order: page first, then row, then column. For v1 =
     * (0, 1, 0) and v2 = (3, 0, 0) the pages tie and row 1 beats row 0, so v1 is greater.
     */
    boolean readingOrderGreaterThan(int[] v1, int[] v2) {
        return (v1[2] > v2[2] || (v1[2] == v2[2] && (v1[1] > v2[1] || (v1[1] == v2[1] && v1[0] > v2[0]))));
    }

    /**
     * True only if a view sits in the hole's cell; a page that does not exist is logged and counts
     * as empty.
     */
    private boolean checkCellNotEmpty(int[] empty) {
        boolean cellNotEmpty = false;
        CellLayout layout = (CellLayout) mContent.getChildAt(empty[2]);
        if (layout == null) {
            Log.e("DropTarget", "realTimeReorder can not get layout for page " + empty[2]);
        } else {
            View v = layout.getChildAt(empty[0], empty[1]);
            if (v != null) {
                Log.e("DropTarget", "empty cell[" + empty[0] + "," + empty[1] + "," + empty[2] + "]" + "  not empty:" + v.getTag());
                cellNotEmpty = true;
            }
        }
        return cellNotEmpty;
    }
    
    /**
     * Shifts items one cell each so the hole in empty travels to target, updating empty in place
     * as it goes; nothing happens if the hole is occupied. A move inside the hole's page animates
     * with staggered delays of 0, 30, 57, 81 ms and so on, each step 0.9 times the last and
     * truncated into the int; a move between pages detaches the view and adds it to the hole's
     * page at once.
     */
    private void realTimeReorder(int[] empty,int[] target,boolean animate) {
        int delay = 0;
        float delayAmount = 30;
        Debug.saveFolerLog("realTimeReorder: empty:" + empty[0] + "," + empty[1] + "," + empty[2] + ",target:"  + target[0] + "," + target[1] + "," + target[2]);

        if (checkCellNotEmpty(empty)) {
            return;
        }

        // Forward case: the target lies later in reading order, so the items after the hole up to
        // the target each move back one cell. A hole in the last cell of a page starts the walk on
        // the next page, and a hole in the last column starts it on the next row. On a 4 by 4
        // page, hole (3, 1) and target (2, 3) walk rows 2 and 3, each item from (0, 2) to (2, 3)
        // filling the previous hole, which ends at (2, 3).
        if (readingOrderGreaterThan(target, empty)) {
            boolean isLastOne = (empty[0] >= (mContent.getCellCountX() - 1))
                && (empty[1] >= (mContent.getCellCountY() - 1));
            int startScreen = isLastOne ? (empty[2] + 1) : empty[2];
            for (int i = startScreen; i <= target[2]; i++) {
                CellLayout layout = (CellLayout) mContent.getChildAt(i);
                if (layout == null) {
                    Log.e("DropTarget", "realTimeReorder can not get layout for page " + i);
                    continue;
                }
                boolean lastOneLine = (empty[0] >= (mContent.getCellCountX() - 1));

                int startLine = (i == empty[2]) ? (lastOneLine ? (empty[1] + 1) : empty[1]) : 0;
                int endLine = (i < target[2]) ? (mContent.getCellCountY() - 1) : target[1];
                for (int y = startLine; y <= endLine; y++) {
                    int startItem = (i == empty[2] && y == empty[1]) ? (empty[0] + 1) : 0;
                    int endItem = (i == target[2] && y == target[1]) ? target[0] : (mContent.getCellCountX() - 1);
                    for (int x = startItem; x <= endItem; x++) {
                        View v = layout.getChildAt(x, y);
                        if (v != null) {
                            ShortcutInfo item = (ShortcutInfo) v.getTag();
                            if (item == null) {
                                continue;
                            }
                            // The hole is on this page: the view slides there with
                            // animateChildToPosition, and only if that succeeds does the hole move
                            // to the cell it left.
                            if (empty[2] == i) {
                                if (layout.animateChildToPosition(v , empty[0], empty[1],
                                        REORDER_ANIMATION_DURATION, animate ? delay : 0, true, true)) {
                                    empty[0] = x;
                                    empty[1] = y;
                                    empty[2] = i;
                                    delay += delayAmount;
                                    delayAmount *= 0.9;
                                }                    
                            } else {
                                // The hole is on an earlier page: the view is detached and added
                                // at the hole's cell there without animation, and the hole moves
                                // to the cell it left when the add succeeds.
                                CellLayout targetLayout = (CellLayout) mContent.getChildAt(empty[2]);
                                if (targetLayout == null) {
                                    Log.e("DropTarget", "realTimeReorder can not get layout for page " + empty[2]);
                                    continue;
                                }
                                CellLayout.LayoutParams lp = new CellLayout.LayoutParams(empty[0],empty[1],item.spanX,item.spanY);
                                layout.removeView(v);
                                if (targetLayout.addViewToCellLayout(v, -1, (int) item.id, lp, true)) {
                                    empty[0] = x;
                                    empty[1] = y;
                                    empty[2] = i;
                                    delay += delayAmount;
                                    delayAmount *= 0.9;
                                }
                            }
                        }
                    }
                }
            }
        } else {
            // Backward case, mirroring the forward one: items from just before the hole back to
            // the target each move forward one cell. A hole at (0, 0) starts on the previous page
            // and a hole in column 0 on the row above. Hole (0, 2) and target (1, 1) walk row 1
            // from column 3 down to 1: (3, 1) goes to (0, 2), (2, 1) to (3, 1), (1, 1) to (2, 1),
            // leaving the hole at (1, 1).
            boolean isFirstOne = (empty[0] == 0) && (empty[1] == 0);
            int startScreen = isFirstOne ? (empty[2] - 1) : empty[2];
            for (int i = startScreen; i >= (target[2]); i--) {
                CellLayout layout = (CellLayout) mContent.getChildAt(i);
                if (layout == null) {
                    Log.e("DropTarget", "realTimeReorder can not get layout for page " + i);
                    continue;
                }
                boolean firstOneLine = (empty[0] == 0);
                int startLine = (i == empty[2]) ? (firstOneLine ? (empty[1] - 1) : empty[1])
                    : (mContent.getCellCountY() - 1);
                int endLine = (i > target[2]) ? 0 : target[1];
                for (int y = startLine; y >= endLine; y--) {
                    int startItem = (i == empty[2] && y == empty[1]) ? (empty[0] - 1)
                        : (mContent.getCellCountX() - 1);
                    int endItem = (i == target[2] && y == target[1]) ? target[0] : 0;
                    for (int x = startItem; x >= endItem; x--) {
                        View v = layout.getChildAt(x, y);
                        if (v != null) {
                            ShortcutInfo item = (ShortcutInfo) v.getTag();
                            if (item == null) {
                                continue;
                            }
                            if (empty[2] == i) {
                                if (layout.animateChildToPosition(v, empty[0], empty[1],
                                        REORDER_ANIMATION_DURATION, animate ? delay : 0, true, true)) {
                                    empty[0] = x;
                                    empty[1] = y;
                                    empty[2] = i;
                                    delay += delayAmount;
                                    delayAmount *= 0.9;
                                }
                            } else {
                                CellLayout targetLayout = (CellLayout) mContent.getChildAt(empty[2]);
                                if (targetLayout == null) {
                                    Log.e("DropTarget", "realTimeReorder can not get layout for page " + empty[2]);
                                    continue;
                                }
                                CellLayout.LayoutParams lp = new CellLayout.LayoutParams(
                                        empty[0], empty[1], item.spanX, item.spanY);
                                layout.removeView(v);
                                if (targetLayout.addViewToCellLayout(v, -1, (int) item.id, lp, true)) {
                                    empty[0] = x;
                                    empty[1] = y;
                                    empty[2] = i;
                                    delay += delayAmount;
                                    delayAmount *= 0.9;
                                }
                            }
                        }
                    }
                }
            }
        }
    }
 
    /**
     * Always left to right, so the column mirroring in onDragOver never applies.
     */
    @Override
    public boolean isLayoutRtl() {
        return false;
    }
    
    @Override
    public void onDragOver(DragObject d) {
    	// Hovering cancels any pending close. Multi-view drags, dragged folders and a full folder
    	// are not reordered.
    	if (mLauncher.getHandler().hasMessages(MSG_CLOSE_FOLDER)) {
    		mLauncher.getHandler().removeMessages(MSG_CLOSE_FOLDER);
    	}
        if (d.dragViewList != null && d.dragViewList.size() != 0) {
            return;
        }
        // don't handle the case: a folder is dragged
        if (d.dragInfo instanceof FolderInfo || isFull()){
        	return;
        }        	

        DragView dragView = d.dragView;
        // The reference point is the drag view's top-left corner raised by half the height of its
        // drag region, and findNearestArea turns it into the nearest 1 by 1 cell on the current
        // page.
        float[] r = new float[] { d.x - d.xOffset, d.y - d.yOffset - (dragView.getDragRegion().height() / 2) };

        long uptime = SystemClock.uptimeMillis();
        MotionEvent translatedEv = MotionEvent.obtain(uptime, uptime, MotionEvent.ACTION_MOVE, d.x, d.y, 0);
        translatedEv.recycle();

        CellLayout layout = (CellLayout) mContent.getChildAt(mContent.getCurrentPage());
        if (layout == null) {
            Log.e("DropTarget", "onDragOver: can not get layout for page :" + mContent.getCurrentPage());
            return;
        }
        mTargetCell = layout.findNearestArea((int) r[0], (int) r[1], 1, 1, mTargetCell);
        mTargetCell[2] = mContent.getCurrentPage();
        if (isLayoutRtl()) {
            mTargetCell[0] = layout.getCountX() - mTargetCell[0] - 1;
        }

        // Only a change of cell re-arms the reorder alarm, so realTimeReorder runs once the
        // pointer has rested on one cell for REORDER_DELAY (250 ms); moving within the cell keeps
        // the pending alarm. Only x and y are remembered, so a page change landing on the same x
        // and y does not re-arm it.
        if (mTargetCell[0] != mPreviousTargetCell[0]
                || mTargetCell[1] != mPreviousTargetCell[1]) {
            mReorderAlarm.cancelAlarm();
            mReorderAlarm.setOnAlarmListener(mReorderAlarmListener);
            mReorderAlarm.setAlarm(REORDER_DELAY);
            mPreviousTargetCell[0] = mTargetCell[0];
            mPreviousTargetCell[1] = mTargetCell[1];
        }
    }

    /**
     * Closes the folder, forgets the drag view and item, and sets mRearrangeOnClose so
     * onCloseComplete compacts the items left behind.
     */
    @Override
    public void completeDragExit() {
        mLauncher.closeFolder();
        
        mCurrentDragInfo = null;
        mCurrentDragView = null;
        mSuppressOnAdd = false;
        mRearrangeOnClose = true;    
    }

    @Override
    public void onDragExit(DragObject d) {
        // While the drag is still going, leaving the folder schedules MSG_CLOSE_FOLDER after 600
        // ms with the dock showing or 1200 ms otherwise, and refreshLocation closes the gap the
        // item left.
        if (!d.dragComplete) {
        	if (mLauncher.getHandler().hasMessages(MSG_CLOSE_FOLDER)) {
        		mLauncher.getHandler().removeMessages(MSG_CLOSE_FOLDER);
        	}
        	if (mLauncher.isDockViewShowing()) {
        		mLauncher.getHandler().sendEmptyMessageDelayed(MSG_CLOSE_FOLDER, ON_EXIT_CLOSE_DELAY_DOCKVIEW);
        	} else {
        		mLauncher.getHandler().sendEmptyMessageDelayed(MSG_CLOSE_FOLDER, TIMEOUT_CLOSE_FOLDER);
        	}
        	
            refreshLocation();
        }

        // A pending reorder is always cancelled and mReorderDataSet cleared, so the next
        // onDragEnter chooses a new hole.
        mReorderAlarm.cancelAlarm();
        mReorderDataSet = false;
        // Outside the scroll area an exit alarm also ends the visit through completeDragExit: 2000
        // ms when SettingsValue.mHighConfigValue is false on Jelly Bean or later, otherwise 600 ms
        // with the dock showing or 300 ms.
        if (!mInScrollArea && !d.dragComplete) {
            mOnExitAlarm.setOnAlarmListener(mOnExitAlarmListener);
            
            if (!SettingsValue.mHighConfigValue && Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                mOnExitAlarm.setAlarm(2000L);
            } else if (mLauncher.isDockViewShowing()) {
                mOnExitAlarm.setAlarm(ON_EXIT_CLOSE_DELAY_DOCKVIEW);
            } else {
                mOnExitAlarm.setAlarm(ON_EXIT_CLOSE_DELAY);
            }
            
        }
    }

    /**
     * Called on this folder as the drag source when a drag ends. A failed drop counts as having
     * landed in the folder and cancels any pending exit.
     */
    @Override
    public void onDropCompleted(final View target, final DragObject d, final boolean isFlingToDelete, final boolean success) {
        Debug.saveFolerLog("onDropCompleted, success:" + success);
        if (!success) {
            dropInFolder = true;
        	cancelExitFolder();
        }
        
        // Defer the drop until the uninstall activity has returned.
        if (mDeferDropAfterUninstall) {

            Log.d("DropTarget", "Deferred handling drop because waiting for uninstall.");
            // While the uninstall screen is up, the whole call is captured and replayed by
            // onUninstallActivityReturned; mDeferredAction is cleared only after the replay,
            // because the replay recognises itself by finding mDeferredAction non-null.
            mDeferredAction = new Runnable() {

                @Override
                public void run() {
                    onDropCompleted(target, d, isFlingToDelete, success);
                    mDeferredAction = null;
                }
            };
            return;
        }

        boolean beingCalledAfterUninstall = mDeferredAction != null;
        // A drop counts as successful when it succeeded and either this is not a replay or the
        // uninstall went through; a successful drop followed by a cancelled uninstall is handled
        // as failed.
        boolean successfulDrop = success && ((!beingCalledAfterUninstall || mUninstallSuccessful)
                ? true : false);

        if (successfulDrop) {
            // A drop elsewhere that took the last item dissolves the folder, unless the folder is
            // open or the item came back through notifyDrop.
            if (getItemCount() == 0 && mState != STATE_OPEN && !mItemAddedBackToSelfViaIcon) {
                replaceFolderWithFinalItem();
            }
        } else {
            // The drop was unsuccessful

            BaseFolder hosting = mLauncher.getWorkspace().getOpenFolder();
            // Another folder is open: hand the drop over to it.
            if (hosting != null && hosting != this) {
                // When another folder is open, this folder may dissolve first and the drop is
                // passed on to the open folder's onDrop.
                if (getItemCount() == 0 && mState != STATE_OPEN && !mItemAddedBackToSelfViaIcon) {
                    replaceFolderWithFinalItem();
                }
                hosting.onDrop(d);
            } else {
                // Otherwise a folder that is not closing takes the item back through
                // arrangeDragObject and gives it to the icon if that fails; a closed folder
                // re-packs its layout and the icon takes the drop. A drop on the delete target
                // then asks to dissolve the folder, which happens only when it is empty and
                // closed.
                if (!mFolderClosed) {
                    // put the item back into the folder, or let the folder icon take the drop
                    if (!arrangeDragObject(d)) {
                        mFolderIcon.onDrop(d);
                    }
                } else {
                    setupContentForNumItems(getItemCount());
                    mFolderIcon.onDrop(d);
                }
                if (target instanceof XDeleteDropTarget) {
                    replaceFolderWithFinalItem();
                }
            }
        }

        // Dropped elsewhere while the exit alarm was still pending: the alarm is cancelled by
        // hand, a failed drop blocks folder deletion on the next close, and the drag state is
        // reset, closing the folder unless the target is the delete target.
        if ((target != this)) {
            if (mOnExitAlarm.alarmPending()) {
                mOnExitAlarm.cancelAlarm();
                if (!successfulDrop) {
                    mSuppressFolderDeletion = true;
                }
                /* Remove folder content when drag to uninstall or delete */
                if (target instanceof XDeleteDropTarget) {
                	mLauncher.getHandler().removeMessages(MSG_CLOSE_FOLDER);
                	mCurrentDragInfo = null;
                    mCurrentDragView = null;
                    mSuppressOnAdd = false;
                    mRearrangeOnClose = true;
                } else {
                	completeDragExit();
                }
            }
        }

        // Final steps for every outcome: drag fields reset, positions saved, gaps compacted,
        // folder history updated, a dragged recommend placeholder's download resumed, the page
        // indicator refreshed, and the dock's counters finished when the drag came from the
        // workspace.
        mDragInProgress = false;
        mItemAddedBackToSelfViaIcon = false;
        mCurrentDragInfo = null;
        mCurrentDragView = null;
        mSuppressOnAdd = false;
        updateItemLocationsInDatabaseBatch();
        updateLayout();
        mLauncher.getFolderHistory().updateFolder(mInfo);
        if (d.dragInfo instanceof ShortcutInfo) {
        	ShortcutInfo shortcut = (ShortcutInfo) d.dragInfo;
            if (shortcut.isRecommend()) {
            	Debug.saveLauncherRecommendLog("____after drag in folder____, resume current download dummy task>>" + shortcut);
            	mLauncher.getDownloadHandler().resumeTaskDragOrEditMode(shortcut.packageName, true);
            }
        }
        mLauncher.getWorkspace().getPageIndicator().processIndicatorAfterDrop(mLauncher.getWorkspace().isInEditViewMode());
        mLauncher.getWorkspace().onDropCompleteOutside();
        XDockView dockview = mLauncher.getDockView();
        if (dockview.isDragFromWorkSpace) {
        	dockview.updateSelectCount();
            dockview.dragDeleteIsCompleted = true;
            dockview.isDragFromWorkSpace = false;
        }
    }
    
	/**
	 * Drops both close paths, the handler message and the exit alarm, before the base class work.
	 */
	@Override
	public void cancelExitFolder() {
		if (mLauncher.getHandler().hasMessages(MSG_CLOSE_FOLDER)) {
			mLauncher.getHandler().removeMessages(MSG_CLOSE_FOLDER);
		}
		if (mOnExitAlarm.alarmPending()) {
			mOnExitAlarm.cancelAlarm();
		}
		super.cancelExitFolder();
	}
	
    /**
     * Makes the next onDropCompleted wait for onUninstallActivityReturned.
     */
    @Override
    public void deferCompleteDropAfterUninstallActivity() {
        mDeferDropAfterUninstall = true;
    }

    /**
     * The flag is cleared before the replay so the replayed onDropCompleted runs instead of
     * deferring again, and mUninstallSuccessful decides whether it counts as a successful drop.
     */
    @Override
    public void onUninstallActivityReturned(boolean success) {
        mDeferDropAfterUninstall = false;
        mUninstallSuccessful = success;
        if (mDeferredAction != null) {
            mDeferredAction.run();
        }
    }
	
	/**
	 * Writes each view's item position to the database with this folder as container, in the order
	 * of the cached reading list, which is rebuilt only when mItemsInvalidated is set.
	 */
	private void updateItemLocationsInDatabase() {
		ArrayList<View> list = getItemsInReadingOrder();
		for (int i = 0; i < list.size(); i++) {
			View v = list.get(i);
			ItemInfo info = (ItemInfo) v.getTag();
			// Skip views without an item info
			if (info != null) {
				LauncherModel.moveItemInDatabase(mLauncher, info, mInfo.id,
                        info.screenId, info.cellX, info.cellY);
			}
		}
    }
	
    /**
     * Same database writes as updateItemLocationsInDatabase, one per view in reading order.
     */
    private void updateItemLocationsInDatabaseBatch() {
        ArrayList<View> list = getItemsInReadingOrder();
        ArrayList<ItemInfo> items = new ArrayList<ItemInfo>();
        for (int i = 0; i < list.size(); i++) {
            View v = list.get(i);
            ItemInfo info = (ItemInfo) v.getTag();
            // Skip views without an item info
            if (info != null) {
                items.add(info);
                LauncherModel.moveItemInDatabase(mLauncher, info, mInfo.id, info.screenId, info.cellX, info.cellY);
            }
        }
    }

    /**
     * Records that a drag started here ended back on this folder through its icon, which stops
     * onDropCompleted from dissolving the folder as if it were empty.
     */
    @Override
    public void notifyDrop() {
        if (mDragInProgress) {
            mItemAddedBackToSelfViaIcon = true;
        }
    }

    @Override
    public boolean isDropEnabled() {
        return true;
    }  

    /**
     * The count argument is not read; outside reordering all views are re-packed in reading order
     * by arrangeChildren.
     */
    private void setupContentDimensions(int count) {
        if (!mReordering) {
            ArrayList<View> list = getItemsInReadingOrder();
            arrangeChildren(list);
        }
    }

    /**
     * Counts views on the pages, not mInfo.contents: with a limit of 16, a folder holding 16 views
     * is full.
     */
    @Override
    public boolean isFull() {
        return getItemCount() >= mMaxNumItems;
    }

    /**
     * mMaxNumItems minus the current view count.
     */
    public int getRemainingSpaceOfFolder() {

        return mMaxNumItems - getItemCount();
    }

    /**
     * On phones the panel is centered in the visible display frame as (bottom / 2) - (height / 2),
     * e.g. 960 - 500 = 460 for a 1920 bottom and a 1000 tall panel, with the frame top also
     * subtracted on API 15; on other devices it sits the status bar height plus mFolderMarginTop
     * below the top.
     */
    public int getFolderTopDistance() {
        int height = getFolderHeight();
        Rect rect = new Rect();
        mLauncher.getWindow().getDecorView().getWindowVisibleDisplayFrame(rect);

        LauncherAppState app = LauncherAppState.getInstance();
        DeviceProfile grid = app.getDynamicGrid().getDeviceProfile();

        int top = 0;

        if (grid.isPhone()) {
            if (Build.VERSION.SDK_INT == Build.VERSION_CODES.ICE_CREAM_SANDWICH_MR1) {
                top = (rect.bottom / 2) - (height / 2) - rect.top;
            } else {
                top = (rect.bottom / 2) - (height / 2);
            }
        } else {
            top = getStatusBarHeight() + mFolderMarginTop;
        }

        return top;
    }

    @Override
    float getPivotXForIconAnimation() {
        return mFolderIconPivotX;
    }

    @Override
    float getPivotYForIconAnimation() {
        return mFolderIconPivotY;
    }

    private void setupContentForNumItems(int count) {
        setupContentDimensions(count);
    }

    @Override
    public int getCountX() {
        return mMaxCountX;
    }

    @Override
    public int getCountY() {
        return mMaxCountY;
    }
    
    /**
     * Available width from the device profile.
     */
    private int getScreenWidth() {
        LauncherAppState app = LauncherAppState.getInstance();
        DeviceProfile grid = app.getDynamicGrid().getDeviceProfile();
        return grid.availableWidthPx;
    }
    
    /**
     * Content height is cells plus indicator, but never less than the folder width. With 4 rows of
     * 300, an indicator of 40 and zero margin that is 1240; 3 rows give 940, which a 1080 screen
     * with 40 side margins raises to 1000.
     */
    private int getContentAreaHeight() {
        int height = mContentMargin + mFolderCellHeight * mMaxCountY + mIndicatorHeight;
        int width = getScreenWidth();
        if (height < (width - mFolderMarginLeft * 2)) {
            height = width - mFolderMarginLeft * 2;
        }
        return height;
    }

    public int getFolderMarginLeft() {
        return mFolderMarginLeft;
    }

    /**
     * Top margin of the content within the panel, which getFolderBgXY subtracts from the content's
     * reported top.
     */
    public int getFolderPaddingTop() {
        RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) mContent.getLayoutParams();
        return lp.topMargin;
    }
    
    /**
     * Half the horizontal space the first page leaves beside its cells: a 1000 wide page with 20
     * padding each side and 4 cells of 230 gives (1000 - 40 - 920) / 2 = 20. Needs page 0 to
     * exist.
     */
    public int getFolderPaddingLeft() {
        CellLayout layout = (CellLayout) mContent.getChildAt(0);
        int offset = layout.getMeasuredWidth() - layout.getPaddingLeft() - layout.getPaddingRight()
          - mContent.getCellCountX() * mContent.getFolderCellWidth();
        return offset / 2;
    }

    /**
     * True when the content has no first page at all.
     */
    public boolean isEmptyFolder() {
        return mContent.getChildAt(0) == null;
    }

    public int getFolderCellWidth() {
        return mFolderCellWidth;
    }

    public int getFolderCellHeight() {
        return mFolderCellHeight;
    }

    /**
     * Screen width minus the margin on both sides.
     */
    @Override
    public int getFolderWidth() {
        return getScreenWidth() - mFolderMarginLeft * 2;
    }

    /**
     * Content area plus the name field's measured height, the top padding and the indicator
     * margin; the name's height comes from the measure in onFinishInflate.
     */
    @Override
    public int getFolderHeight() {
        return getContentAreaHeight() + mFolderName.getMeasuredHeight()+mFolderKuangPaddingTop+mFolderIndicatorMarginBottom;
    }

    /**
     * Top of the visible display frame, which is the status bar height when a status bar is shown.
     */
    private int getStatusBarHeight() {
        Rect rect = new Rect();
        mLauncher.getWindow().getDecorView().getWindowVisibleDisplayFrame(rect);
        return rect.top;
    }

    /**
     * The base measure runs first; then the content is measured as a square of the folder width,
     * with the same exact spec for both axes, and the panel takes the folder width and
     * getFolderHeight regardless of the incoming specs.
     */
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

        int width = getScreenWidth();
        int tempWidth = width - mFolderMarginLeft * 2;
        int height = getFolderHeight();
        final int contentWidthSpec = MeasureSpec.makeMeasureSpec(tempWidth, MeasureSpec.EXACTLY);
        mContent.measure(contentWidthSpec, contentWidthSpec);
        setMeasuredDimension(tempWidth, height);
    }

    /**
     * Drawing through a filter that turns on bitmap filtering keeps icons smooth while the panel
     * is scaled.
     */
    @Override
    protected void onDraw(Canvas canvas) {
        canvas.setDrawFilter(mFilter);
        super.onDraw(canvas);
    }
	
    /**
     * Re-packs the views: every page is cleared, then each view in list order goes into the first
     * vacant 1 by 1 cell across the pages. Item coordinates and the database change only when the
     * cell moved, and mItemsInvalidated is set only at the end, so the cached reading list passed
     * in is not rebuilt while it is being walked.
     */
    private void arrangeChildren(ArrayList<View> list) {
        int[] vacant = new int[2];
        if (list == null) {
            list = getItemsInReadingOrder();
        }
        for (int j = 0; j < mContent.getPageCount(); j++) {
            CellLayout layout = (CellLayout) mContent.getChildAt(j);
            layout.removeAllViews();
        }
        for (int i = 0; i < list.size(); i++) {
            View v = list.get(i);
            for (int j = 0; j < mContent.getPageCount(); j++) {
                CellLayout layout = (CellLayout) mContent.getChildAt(j);
                if (layout.getVacantCell(vacant, 1, 1)) {
                    CellLayout.LayoutParams lp = (CellLayout.LayoutParams) v.getLayoutParams();
                    lp.cellX = vacant[0];
                    lp.cellY = vacant[1];
                    ItemInfo info = (ItemInfo) v.getTag();
                    
                    // Items launching one specific search activity get their title from the
                    // search_widget string, saved to the database and shown on the view.
                    if (info.getIntent() != null && info.getIntent().getComponent() != null ){
                        if("com.lenovo.launcher.lenovosearch.LenovoSearchActivity".equals(info.getIntent().getComponent().getClassName())){
                            info.title = mLauncher.getString(R.string.search_widget);
                            LauncherModel.updateItemInDatabase(mLauncher, info);
                            if(v instanceof BubbleTextView){
                                ((BubbleTextView)v).setTextString(info.title);
                            }
                        }
                    }
                   
                    if (info.cellX != vacant[0] || info.cellY != vacant[1]) {
                        info.cellX = vacant[0];
                        info.cellY = vacant[1];
                        info.screenId = j;
                        LauncherModel.addOrMoveItemInDatabase(mLauncher, info, mInfo.id, info.screenId, info.cellX, info.cellY);
                    }
                    boolean found = false;
                    if (v.getParent() != null) {
                        ((ViewGroup) v.getParent()).removeView(v);
                    }
                    layout.addViewToCellLayout(v, found ?0 : -1, (int) info.id, lp,true);
                    break;
                }
            }
        }
        mItemsInvalidated = true;
    }

    /**
     * Detaches the panel, unregisters it as a drop target, returns focus to the icon, runs a
     * postponed compaction if flagged, and dissolves an empty folder unless a drag runs or
     * deletion is suppressed. mSuppressFolderDeletion lasts for one close only, and the state
     * listener hears about the close in a posted message.
     */
    public void onCloseComplete() {
        ViewGroup parent = (ViewGroup) getParent();
        if (parent != null) {
            parent.removeView(this);
        }
        mDragController.removeDropTarget(this);
        clearFocus();
        mFolderIcon.requestFocus();
        if (mRearrangeOnClose) {	    
            setupContentForNumItems(getItemCount());
            mRearrangeOnClose = false;  
        }        
        if (getItemCount() == 0 && !mDragInProgress && !mSuppressFolderDeletion) {
            replaceFolderWithFinalItem();
        }
        mSuppressFolderDeletion = false;
        
        if (mStateLinstener != null) {
            mLauncher.getHandler().post(new Runnable() {
                
                @Override
                public void run() {
                    mStateLinstener.onFolderClose();
                    
                }
            });
             
        }
    }

    /**
     * Removes the item from contents, clears every page and then removes the pages themselves.
     */
    private void removeFinalView(ShortcutInfo finalItem) {
        mInfo.contents.remove(finalItem);
        for (int i = 0; i < mContent.getPageCount(); i++) {
            ((CellLayout) mContent.getPageAt(i)).removeAllViews();
        }
        mContent.removeAllViews();
    }

    /**
     * Dissolves the folder only when it has no views.
     */
    public void dismissIfEmpty() {
        if (getItemCount() == 0) {
            replaceFolderWithFinalItem();
        }
    }

    /**
     * Set once removal is under way; isDestroyed reports it.
     */
    private boolean mDestroyed;
    /**
     * One-shot veto on replaceFolderWithFinalItem: a call while it is false is refused and sets it
     * back to true, so only the next replacement is skipped.
     */
    private boolean canDestroyFolder = true;
    /**
     * Removes the folder from the launcher once it is closed and has no views, retrying later
     * while that cannot be done yet.
     */
    private void replaceFolderWithFinalItem() {
        if (!canDestroyFolder) {
            Debug.saveFolerLog("replaceFolderWithFinalItem cannot destory folder");
            canDestroyFolder = true;
            return;
        }
        
        final Runnable task = new Runnable() {
            
            @Override
            public void run() {
                replaceFolderWithFinalItem();
            }
        };
        // Retry later while bind callbacks are pending or a drag is in progress.
        if (mLauncher != null && mLauncher.getDragController() != null &&
            (!mLauncher.isBindOnResumeCallbacksEmpty() || mLauncher.getDragController().isDragging())) {
            // The delete drop target is told to defer hiding, and the whole method is retried
            // every 250 ms until bind callbacks are done and no drag is running.
            mLauncher.getDeleteDropTarget().deferHide();
            Debug.saveFolerLog("replaceFolderWithFinalItem run end.");
            mLauncher.getHandler().postDelayed(task, 250);
            return;
        }
        // Only a closed folder with no views is removed, in a posted message that re-checks the
        // count because an item may arrive before it runs. The database row goes first; with no
        // cell layout for the folder's container a dock in folder mode frees its stack icon and
        // nothing else is removed, otherwise the record, the icon view, its drop target and the
        // launcher's folder entry go.
        if (mState != STATE_OPEN && getItemCount() == 0) {
            Debug.saveFolerLog("replaceFolderWithFinalItem run.");

            final Runnable onCompleteRunnable = new Runnable() {

                @Override
                public void run() {
            	CellLayout cellLayout = mLauncher.getCellLayout(mInfo.container, mInfo.screenId);
                    if (getItemCount() == 0) {
                        if (cellLayout instanceof HotseatLayout) {
                            ((HotseatLayout) cellLayout).setFolderReplaced(false);
                        }
                        LauncherModel.deleteItemFromDatabase(mLauncher, mInfo);
                        if (cellLayout == null) {
                            XDockView dock = mLauncher.getDockView();
                            if (dock != null && dock.isFolderMode()) {
                                dock.freeStackFolderIcon();
                            }
                            return;
                        }
                        removeRecord();
                        cellLayout.removeView(mFolderIcon);
                        if (mFolderIcon instanceof DropTarget) {
                            mDragController.removeDropTarget((DropTarget) mFolderIcon);
                        }
                        mLauncher.removeFolder(mInfo);
                    }
                    mLauncher.refreshScreenEditStatus();
                    mLauncher.getDeleteDropTarget().showStatusBarAndHideMe();
                }
            };
            // Marked destroyed, and the icon's first-item animation cancelled, before the removal
            // message runs.
            mDestroyed = true;
            mFolderIcon.cancelFirstItemAnim();
            if (mLauncher != null) {
                mLauncher.getHandler().post(onCompleteRunnable);
            }
             
        } else {
            // Not removable now: only the delete target's status bar handling runs.
            Debug.saveFolerLog("replaceFolderWithFinalItem not empty. run pass.mState:" + mState + ",getItemCount:" + getItemCount());
            mLauncher.getDeleteDropTarget().showStatusBarAndHideMe();
        }
        
    }


    /**
     * Deletes this folder at once, without the retries of replaceFolderWithFinalItem, and only
     * while contents are empty: the database row, the icon view, its drop target and the
     * launcher's folder entry go, then the record.
     */
    public void deleteMyshelf() {
        int childcount = mInfo.contents.size();
        if (childcount > 0) {
        	Log.d("DropTarget","[XFolder] deleteMyshelf method: childCount > 0 so return");
            return;
        }
        CellLayout cellLayout = mLauncher.getCellLayout(mInfo.container, mInfo.screenId);
        for (int i = 0; i < childcount; i++) {
            ShortcutInfo item = mInfo.contents.get(0);
            mInfo.remove(item);
            LauncherModel.addOrMoveItemInDatabase(mLauncher, item,
                    mInfo.container, mInfo.screenId, mInfo.cellX, mInfo.cellY);
        }
        LauncherModel.deleteItemFromDatabase(mLauncher, mInfo);
        if (cellLayout instanceof HotseatLayout) {
            ((HotseatLayout) cellLayout).setFolderReplaced(false);
        }
        cellLayout.removeView(mFolderIcon);
        cellLayout.requestLayout();
        if (mFolderIcon instanceof DropTarget) {
            mDragController.removeDropTarget((DropTarget) mFolderIcon);
        }
        mLauncher.removeFolder(mInfo);
        mLauncher.refreshScreenEditStatus();
        mDestroyed = true;
        removeRecord();

    }

    /**
     * Unregisters from sXFolderList, detaches the panel and deletes this folder's history row.
     */
    @Override
    protected void removeRecord() {
        sXFolderList.remove(this);
        ViewGroup parent = (ViewGroup) getParent();
        if (parent != null) {
            parent.removeView(this);
        }
        LauncherModel.deleteFolderHistory(mLauncher, mInfo.id);		
    }

    /**
     * Dock-hosted variant: with empty contents only the database row and the record are removed,
     * and no cell layout is touched.
     */
    public void deleteFolderFormDockView() {
        int childcount = mInfo.contents.size();
        if (childcount > 0) {
            Log.d("DropTarget", "[XFolder] deleteFolderFormDockView: childCount > 0 so return");
            return;
        }

        LauncherModel.deleteItemFromDatabase(mLauncher, mInfo);
        mDestroyed = true;
        removeRecord();
    }

    @Override
    boolean isDestroyed() {
        return mDestroyed;
    }

    /**
     * Prepares the view for an item returning to this folder: a drag from elsewhere gets a new
     * view, copying an AppInfo into a 1 by 1 shortcut, while a drag that started here reuses its
     * view. The item then gets a free cell or a new page, which is scrolled to, and the view is
     * attached there; null means that page could not be found.
     */
    private ShortcutInfo arrangeCurrentDragView(DragObject d) {
        ShortcutInfo item = null;
        CellLayout.LayoutParams lp;
        if (mCurrentDragView == null) {
            if (d.dragInfo instanceof AppInfo) {
                item = ((AppInfo) d.dragInfo).makeShortcut();
                item.spanX = 1;
                item.spanY = 1;
            } else {
                item = (ShortcutInfo) d.dragInfo;
            }
            mCurrentDragView = createShortcut(item);
            lp = new CellLayout.LayoutParams(item.cellX, item.cellY, item.spanX, item.spanY);
        } else {
            item = (ShortcutInfo) mCurrentDragView.getTag();
            lp = (CellLayout.LayoutParams) mCurrentDragView.getLayoutParams();
        }
        findAndSetEmptyCellsOrNewPage(item,true);

        lp.cellX = item.cellX;
        lp.cellY = item.cellY;
        CellLayout layout = (CellLayout) mContent.getChildAt((int)item.screenId);
        if (layout == null) {
            Log.e("DropTarget", "arrangeCurrentDragView can not get layout for screen " + item.screenId);
            item = null;
        } else {
            if (mCurrentDragView.getParent() != null) {
                ((ViewGroup) mCurrentDragView.getParent()).removeView(mCurrentDragView);
            }
            layout.addViewToCellLayout(mCurrentDragView, -1, (int) item.id, lp, true);
        }
        return item;
    }
    
    /**
     * Puts the dragged item back: if the drag view has been drawn, blockViewShow keeps the real
     * view hidden while the drag view animates into its place, else the view appears at once.
     * mSuppressOnAdd is set before mInfo.add so onAdd does not place a second view, and history
     * changes only for items from other sources.
     */
    private boolean arrangeDragObject(DragObject d) {
        boolean insertFinish = false;
        ShortcutInfo item = arrangeCurrentDragView(d);
        if (item != null) {
            if (d.dragView != null && d.dragView.hasDrawn()) {
                blockViewShow(mCurrentDragView);
                mLauncher.getDragLayer().animateViewIntoPosition(d.dragView, mCurrentDragView);
            } else {
                mCurrentDragView.setVisibility(View.VISIBLE);
            }

            mItemsInvalidated = true;
            mSuppressOnAdd = true;
            mInfo.add(item);
            LauncherModel.addOrMoveItemInDatabase(mLauncher, item, mInfo.id, item.screenId, item.cellX,
                    item.cellY);
            if (d.dragSource != this) {
                mLauncher.getFolderHistory().updateFolder(mInfo);
            }
            insertFinish = true;
        }
        return insertFinish;
    }

    /**
     * Any drop into the folder cancels both close paths.
     */
    @Override
    public void onDrop(final DragObject d) {
        Debug.saveFolerLog("onDrop:" + d.dragInfo);
        dropInFolder = true;
    	cancelExitFolder();
    	if (mLauncher.getHandler().hasMessages(MSG_CLOSE_FOLDER)) {
    		mLauncher.getHandler().removeMessages(MSG_CLOSE_FOLDER);
    	}
        // Multi-item layout drag from the dock: each item is offered to the current screen through
        // the dock; accepted items animate from the first drag view's rectangle to their new views
        // and leave the dock, the rest animate back, and the dock then hides.
        if (d.dragInfo instanceof LayoutInfo) {
            XDockView dockview = mLauncher.getDockView();
            LayoutInfo layoutInfo = (LayoutInfo) d.dragInfo;
            Rect r = new Rect();
            ArrayList<DragView> sourceItems = new ArrayList<DragView>();
            ArrayList<ShortcutInfo> sourceInfos = new ArrayList<ShortcutInfo>();
            ArrayList<View> targetItems = new ArrayList<View>();

            ArrayList<DragView> backItems = new ArrayList<DragView>();
            ArrayList<ShortcutInfo> backInfos = new ArrayList<ShortcutInfo>();

            for (int i = 0; i < layoutInfo.getCount(); i++) {
                ShortcutInfo shortcut = layoutInfo.getInfoAt(i);
                DragView view = d.dragViewList.get(i);
                if (i == 0) {
                    mLauncher.getDragLayer().getViewRectRelativeToSelf(view, r);
                }
                View targetView = dockview.dropToCurrentScreen(view, shortcut, null);
                if (targetView != null) {
                    targetView.setVisibility(View.INVISIBLE);
                    sourceItems.add(view);
                    sourceInfos.add(shortcut);
                    targetItems.add(targetView);

                } else {
                    backItems.add(view);
                    backInfos.add(shortcut);
                }

            }
            for (int i = 0; i < sourceItems.size(); i++ ) {
                dockview.animDropToCurrentScreen(sourceItems.get(i), targetItems.get(i), r);
                dockview.removeDockItemByInfo(sourceInfos.get(i), true);
            }
            for (int i = 0; i < backItems.size(); i++ ) {
                dockview.setBackByDrag();
                dockview.animDragviewIntoPosition(backItems.get(i), backInfos.get(i), r);
            }
            dockview.hideDockView();
            dockview.startAnimatorSet(true, false);

        } else {
            ShortcutInfo item;
            // Single item: an app becomes a new 1 by 1 shortcut; a pending-add item ends the drag
            // and asks the launcher to create the shortcut inside this folder at mTargetCell; any
            // other kind is ignored.
            if (d.dragInfo instanceof AppInfo) {
                item = ((AppInfo) d.dragInfo).makeShortcut();
                item.spanX = 1;
                item.spanY = 1;
            } else if (d.dragInfo instanceof ShortcutInfo) {
                item = (ShortcutInfo) d.dragInfo;
            } else {
                if (d.dragInfo instanceof PendingAddItemInfo) {
                    PendingAddItemInfo pendingInfo = (PendingAddItemInfo) d.dragInfo;
                    mLauncher.getDragController().onDeferredEndDrag(d.dragView);
                    mLauncher.processShortcutFromDrop(pendingInfo.componentName,
                            mInfo.id, 0, mTargetCell, null);
                }
                return;
            }

            View v = null;
            // The item dragged out of this folder: its existing view is re-attached at the first
            // free cell; when none is found this is logged and the item's previous coordinates are
            // used.
            if (item == mCurrentDragInfo) {
                ShortcutInfo si = (ShortcutInfo) mCurrentDragView.getTag();
                CellLayout.LayoutParams lp = (CellLayout.LayoutParams) mCurrentDragView.getLayoutParams();
                if (!findAndSetEmptyCells(item)) {
                    Log.e("DropTarget", "onDrop, can not find empty cell for item:" + item);
                }
                si.cellX = lp.cellX = item.cellX;
                si.cellY = lp.cellY = item.cellY;
                si.screenId = item.screenId;
                CellLayout layout = (CellLayout)mContent.getChildAt((int)si.screenId);
                if (layout == null) {
                    Log.e("DropTarget", "onDrop can not get layout for screen " + item.screenId );
                    return;
                }
                if (mCurrentDragView.getParent() != null) {
                   ((ViewGroup) mCurrentDragView.getParent()).removeView(mCurrentDragView);
                }
                layout.addViewToCellLayout(mCurrentDragView, -1, (int) item.id, lp, true);
                // A drag view that was never drawn has nothing to animate, so its deferred removal
                // after animation is turned off and the view simply becomes visible.
                if (d.dragView.hasDrawn()) {
                    mLauncher.getDragLayer().animateViewIntoPosition(d.dragView, mCurrentDragView);
                } else {
                    d.deferDragViewCleanupPostAnimation = false;
                    mCurrentDragView.setVisibility(View.VISIBLE);
                }
                mItemsInvalidated = true;
                setupContentDimensions(getItemCount());
                // Set before the mInfo.add below so onAdd leaves the view already placed here
                // alone.
                mSuppressOnAdd = true;
            } else {
                // A new item: a view is built, given a free cell or a new page that becomes
                // current, and added; a drop without a drag view adds no view here.
                DragView dragView = d.dragView;
                if (dragView != null) {
                    v = createShortcut(item);
                    if (v != null) {
                        findAndSetEmptyCellsOrNewPage(item,true);
                        mSuppressOnAdd = true;
                        addShortcutInLayout(v,item,null);
                        mLauncher.getHotseat().dragViewOut(this);
                        if (dragView.hasDrawn()) {
                            try {
                                blockViewShow(v);
                                mLauncher.getDragLayer().animateViewIntoPosition(dragView, v);
                            } catch (Exception e) {
                                Log.e("DropTarget", "onDrop animateViewIntoPosition fail," + e.getMessage());
                            }
                        } else {
                            d.deferDragViewCleanupPostAnimation = false;
                            v.setVisibility(View.VISIBLE);
                        }
                        mItemsInvalidated = true;
                        setupContentDimensions(getItemCount());
                    }
                }
            }
            // Every accepted single item is added to mInfo and saved at its final cell; history
            // changes only for items from other sources.
            mInfo.add(item);
            mInfo.createByAdd = false;
            LauncherModel.addOrMoveItemInDatabase(mLauncher, item, mInfo.id, item.screenId, item.cellX,item.cellY);
            if (d.dragSource != this) {
                mLauncher.getFolderHistory().updateFolder(mInfo);
            }
        }
    }

    /**
     * Marks the view as not to be shown, for the two icon view types that carry such a flag; other
     * views are unaffected. unblockViewShow reverses it.
     */
    public static void blockViewShow(View view) {
        if (view instanceof BubbleTextView) {
            BubbleTextView tv = (BubbleTextView) view;
            tv.setVisibleFlag(false);
        }
        if (view instanceof ActiveIconView) {
            ActiveIconView aiv = (ActiveIconView) view;
            aiv.setVisibleFlag(false);
        }
    }

    public static void unblockViewShow(View view) {
        if (view instanceof BubbleTextView) {
            BubbleTextView tv = (BubbleTextView) view;
            tv.setVisibleFlag(true);
        }
        if (view instanceof ActiveIconView) {
            ActiveIconView aiv = (ActiveIconView) view;
            aiv.setVisibleFlag(true);
        }
    }

    /**
     * Hides the view bound to this exact info object; nothing happens when it has no view.
     */
    @Override
    public void hideItem(ShortcutInfo info) {
        View v = getViewForInfo(info);
        if (v != null) {
            v.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * Shows the view bound to this exact info object; nothing happens when it has no view.
     */
    @Override
    public void showItem(ShortcutInfo info) {
        View v = getViewForInfo(info);
        if (v != null) {
            v.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Reacts to an item added to mInfo. When mSuppressOnAdd is set the caller has placed the view
     * already, so the flag is consumed and only the icon's tip is refreshed.
     */
    @Override
    public void onAdd(ShortcutInfo item) {
        Debug.saveFolerLog("onAdd item:" + item + ",size:" + mInfo.contents.size());
        mItemsInvalidated = true;
        mContent.updatePageCounts();
        if (mSuppressOnAdd) {
            Log.d("DropTarget", "onAdd mSuppressOnAdd is true.");
            mSuppressOnAdd = false;
            ((XFolderIcon)mFolderIcon).refreshTipWhenAdd(item);
        } else {
            boolean showRecommendBtn = false;
            ShortcutInfo recommendInfo = null;
            // A real app arriving where a recommend placeholder of the same package sits takes
            // over its cell; the placeholder's view, launcher record and database row are removed.
            // Otherwise the recommend button is taken out so it does not hold a slot, and put back
            // at the end if it was there.
            if (!item.isRecommend()) {
                recommendInfo = findRecommendInfo(item);
                if (recommendInfo != null) {
                    item.screenId = recommendInfo.screenId;
                    item.cellX = recommendInfo.cellX;
                    item.cellY = recommendInfo.cellY;
                    CellLayout layout = (CellLayout) mContent.getChildAt((int) item.screenId);
                    if (layout.getChildAt(item.cellX, item.cellY) != null) {
                        layout.removeViewAt(item.cellX, item.cellY);
                    }
                    mLauncher.removeRecommendItem(recommendInfo.packageName);
                    LauncherModel.deleteItemFromDatabase(getContext(), recommendInfo);
                } else {
                    showRecommendBtn = removeRecommendButtonNow();
                }
            } else {
                showRecommendBtn = removeRecommendButtonNow();
            }
            // With no free cell the item opens a new page at (0, 0), which becomes current.
            if (!findAndSetEmptyCells(item)) {
                item.cellX = 0;
                item.cellY = 0;
                item.screenId = mContent.getPageCount();
                mContent.addNewPage();                
                mContent.setCurrentPage((int) item.screenId);
            
                setupContentForNumItems(getItemCount() + 1);
            }
            // A failed add takes the item out of contents again; a successful one shows its page,
            // saves the position, records it in folder history and refreshes the icon's tip.
            boolean ret = createAndAddShortcut(item);
            if (!ret) {
                Log.e("DropTarget", "onAdd item fail:" + item);
                mInfo.contents.remove(item);
            }    
            if (showRecommendBtn) {
                addRecommendButton();
            }
            mContent.updatePageCounts();
            if (ret) {        	
                if (mContent.getCurrentPage() != item.screenId) {
                    mContent.setCurrentPage((int) item.screenId);
                }
                mLauncher.getXAnimUtil().clearDragView(2 + getInfo().id);
                LauncherModel.addOrMoveItemInDatabase(mLauncher, item, mInfo.id, item.screenId, item.cellX, item.cellY);        
                mLauncher.getFolderHistory().insert(mInfo.id, item);
                ((XFolderIcon)mFolderIcon).refreshTipWhenAdd(item);
            }
        }
    }
    
    /**
     * Removal of a hidden app: the view goes at once, or is queued in mRemoveItemViews while a
     * compaction runs, with mLock guarding mReordering against the reordering alarm. No compaction
     * follows; a closed folder outside the hidden container, not shown as a stack icon and down to
     * one item, dissolves unless replaceApp skips it once.
     */
    @Override
    public void onRemoveHiddenApp(ShortcutInfo item) {
        Debug.saveFolerLog("onRemove item:" + item);
        mLauncher.getXAnimUtil().clearDragView(2 + getInfo().id);
        mItemsInvalidated = true;
        if (item != mCurrentDragInfo) {
            boolean showRecommendBtn = removeRecommendButtonNow();
            View v = getViewForInfo(item);
            CellLayout layout = (CellLayout)mContent.getChildAt((int)item.screenId);
            if (layout != null) {
                synchronized (mLock) {
                    if (!mReordering) {
                        layout.removeView(v);
                    } else {
                        mRemoveItemViews.add(v);
                    }
                }
            }
            if (getItemCount() <= 1) {
                mSuppressFolderDeletion = false;
            }
            if (mInfo.container != LauncherSettings.Favorites.CONTAINER_HIDDEN && !mFolderIcon.isStackFolderIcon && mState != STATE_OPEN && getItemCount() <= 1) {
                if (replaceApp) {
                    replaceApp = false;
                } else {
                    replaceFolderWithFinalItem();
                }
            } else if (showRecommendBtn) {
                addRecommendButton();
            }
        }       
    }
    
    /**
     * Removal of any item except the one being dragged, whose view onLongClick already took out.
     */
    @Override
    public void onRemove(ShortcutInfo item) {
        Debug.saveFolerLog("onRemove item:" + item);
        mLauncher.getXAnimUtil().clearDragView(2 + getInfo().id);
        mItemsInvalidated = true;
        ((XFolderIcon)mFolderIcon).refreshTipWhenRemove(item);
        if (item != mCurrentDragInfo) {
            boolean showRecommendBtn = removeRecommendButtonNow();
            // The view goes at once or is queued while a compaction runs. During an animation the
            // compaction waits for close; otherwise updateLayout closes the gap, animated only
            // when open in edit view mode, and if it moved nothing the compaction waits for close.
            View v = getViewForInfo(item);
            CellLayout layout = (CellLayout)mContent.getChildAt((int)item.screenId);
            if (layout != null) {
                synchronized (mLock) {
                    if (!mReordering) {
                        layout.removeView(v);
                    } else {
                        mRemoveItemViews.add(v);
                    }
                }
            }
            if (mState == STATE_ANIMATING) {
                mRearrangeOnClose = true;
            } else {
                boolean noAnim = !(mState == STATE_OPEN && mLauncher.getWorkspace().isInEditViewMode());
                if (updateLayout(!noAnim)) {
                    updateItemLocationsInDatabase();
                } else {
                    mRearrangeOnClose = true;
                }
            }
            if (getItemCount() <= 1) {
                mSuppressFolderDeletion = false;
            }
            // The folder stays while shown as a stack icon, open or not empty. An empty folder on
            // an SD-card phone whose last item was an unavailable external app is kept too;
            // otherwise it dissolves unless replaceApp skips it once.
            if (mFolderIcon.isStackFolderIcon || mState == STATE_OPEN || getItemCount() != 0) {
                if (showRecommendBtn) {
                    addRecommendButton();
                }
            } else if (SettingsValue.isSDPhone() && isLastItemExternalUnavailable(item)) {
                // Keep the folder: its last item is an unavailable app on external storage.
            } else {
                if (replaceApp) {
                    replaceApp = false;
                } else {
                    replaceFolderWithFinalItem();
                }
            }
        }
    }

    /**
     * Checks whether the removed item's package is in the list of unavailable
     * external-storage apps, and takes it out of that list if so.
     * @param item
     * @return true if the package was in the list
     */
    private boolean isLastItemExternalUnavailable(ShortcutInfo item) {
        // The list is changed inside the for-each, and the method returns right after, so the
        // iterator never advances past the change; only the first matching entry is removed.
        List<String> list = getLauncherModel().getExternalUnavailableTempList();
        for (String temp : list) {
            if (temp.equals(item.packageName)) {
                list.remove(temp);
                return true;
            }
        }
        return false;
    }

    private LauncherModel getLauncherModel() {
        LauncherAppState app = LauncherAppState.getInstance();
        return app.getModel();
    }

    @Override
    public void onRemoveAll() {
        Debug.saveFolerLog("onRemoveAll");
        mLauncher.getXAnimUtil().clearDragView(2 + getInfo().id);
        mItemsInvalidated = true;
        for (int i = 0; i < mContent.getPageCount(); i++) {
            CellLayout layout = ((CellLayout) mContent.getPageAt(i));
            layout.removeAllViews();
        }
        if (mState == STATE_ANIMATING) {
            mRearrangeOnClose = true;
        } else {
            setupContentForNumItems(getItemCount());
        }
    }

    /**
     * Finds the view whose tag is this exact object, scanning page by page and row by row.
     */
    @Override
    public View getViewForInfo(ShortcutInfo item) {
        for (int k = 0; k < mContent.getPageCount(); k++) {
            CellLayout layout = (CellLayout) mContent.getChildAt(k);
            for (int j = 0; j < mMaxCountY; j++) {
                for (int i = 0; i < mMaxCountX; i++) {
                    View childAt = layout.getChildAt(i, j);
                    if (childAt != null && childAt.getTag() == item) {
                        return childAt;
                    }
                }
            }
        }
        return null;
    }
    
    /**
     * Finds the first view whose item launches the same component, in page, row, column order;
     * null for a null item. The item and every scanned tag need an intent.
     */
    public View getViewForInfo(ItemInfo item) {
        if (item != null) {
            ComponentName cn = item.getIntent().getComponent();
            for (int k = 0; k < mContent.getPageCount(); k++) {
                CellLayout layout = (CellLayout) mContent.getChildAt(k);
                for (int j = 0; j < mMaxCountY; j++) {
                    for (int i = 0; i < mMaxCountX; i++) {
                        View childAt = layout.getChildAt(i, j);                      
                        if (childAt != null && childAt.getTag() != null && cn.equals(((ItemInfo) childAt.getTag()).getIntent().getComponent())) {                          
                            return childAt;
                        }
                    }
                }
            }
        } else {
            return null;
        }        
        
        return null;
    }

    @Override
    public void onItemsChanged() {
        if (mLauncher.getWorkspace() != null) {
            updateTextViewFocus();
        }
    }

    /**
     * An empty title shows sDefaultFolderName; a real title in a recommend folder is also reported
     * with the new name.
     */
    @Override
    public void onTitleChanged(CharSequence title) {
        if ("".equals(title)) {
            mFolderName.setText(sDefaultFolderName);
        } else {
            mFolderName.setText(title);
            if (isRecommend()) {
                LauncherRecommend.processReaper(getContext(), "GameFolderRenameFolder", title.toString(), 1);
            }
        }
    }
	
    /**
     * Points all four D-pad exits of the name field at the first child of the current page, so
     * keys leave the name into the items.
     */
    private void updateTextViewFocus() {
        if (getItemCount() > 0) {
            final int index = mContent.getCurrentPage() * mMaxCountX * mMaxCountY;
            if (index >= 0) {
                View firstChild = getItemAt(index);
                if (firstChild != null) {
                    mFolderName.setNextFocusDownId(firstChild.getId());
                    mFolderName.setNextFocusRightId(firstChild.getId());
                    mFolderName.setNextFocusLeftId(firstChild.getId());
                    mFolderName.setNextFocusUpId(firstChild.getId());
                }
            }
        }
    }

    /**
     * Sums the item child counts of all pages.
     */
    @Override
    public int getItemCount() {
        int count = 0;
        for (int i = 0; i < mContent.getPageCount(); i++) {
            count += ((CellLayout) mContent.getPageAt(i)).getItemChildCount();
        }
        return count;
    }


    // Rebuilt only when mItemsInvalidated is set; the recommend button is skipped.
    @Override
    public ArrayList<View> getItemsInReadingOrder() {
        // Order is page, then row, then column. The same list object is cleared and refilled, so a
        // caller holding it sees the rebuilt contents.
        if (mItemsInvalidated) {
            mItemsInReadingOrder.clear();
            for (int k = 0; k < mContent.getPageCount(); k++) {
                CellLayout layout = (CellLayout) mContent.getChildAt(k);
                for (int j = 0; j < layout.getCountY(); j++) {
                    for (int i = 0; i < layout.getCountX(); i++) {
                        View v = layout.getChildAt(i, j);
                        if (v != null && v != mRecommendBtn) {
                            mItemsInReadingOrder.add(v);
                        }
                    }
                }
                mItemsInvalidated = false;
            }
        }
        return mItemsInReadingOrder;
    }

    /**
     * index / (cells per page) picks the page, and the remainder indexes that page's child
     * container, which is insertion order rather than a grid cell: on a 4 by 4 grid index 18 is
     * child 2 of page 1. No such page gives null, and a negative index throws.
     */
    @Override
    public View getItemAt(int index) {
        if (index < 0) {
            throw new IllegalArgumentException("index can not negative");
        }
        int page = index / (mMaxCountX * mMaxCountY);
        CellLayout layout = (CellLayout) mContent.getChildAt(page);
        if (layout == null) {
            return null;
        } else {
            return layout.getShortcutsAndWidgets().getChildAt(index % (mMaxCountX * mMaxCountY));
        }
    }

    /**
     * Also dismisses the rename dialog.
     */
    @Override
    public void dismissEditingName() {
        super.dismissEditingName();
        dismissDialog();
    }

    private void dismissDialog() {
        if (mDialog!= null && mDialog.isShowing()) {
            mDialog.dismiss();
        }
        mDialog = null;
    }

    /**
     * Static flags shared by all folders, both starting true.
     */
    public static class FolderAnimState {
        public static boolean isFolderAnimFinish = true;
        public static boolean isWorkspaceAnimFinish = true;
    }
	
	
    private XFolderPagedView mContent;

	public XFolderPagedView getContent() {
        return mContent;
    }

    private float mFolderIconPivotX;
    private float mFolderIconPivotY;
    public int mLpX;
    public int mLpY;

    /**
     * Center of the content, offset from the folder background position measured in animateOpen;
     * the halves use integer division.
     */
    public float getCenterXfrom() {
        return mFolderBgXY[0] + mContent.getWidth() / 2;
    }

    public float getCenterYfrom() {
        return mFolderBgXY[1] + mContent.getHeight() / 2;
    }
    
    @Override
    public int[] getFolderBgXY() {
        int[] ret = new int[2];
        mLauncher.getDragLayer().getLocationInDragLayer(mContent, ret);
        //The mContent view's top contains a part of the folder's paddingTop, make an adjustment!
        ret[1] -= getFolderPaddingTop();
        return ret;
    }

    /**
     * Screen x of the icon center in the index-th cell of the current page, falling back to the
     * content center for a negative index, no current-page layout or an empty cell. An
     * ActiveIconView uses its first child as the icon, other views their top compound drawable;
     * the offset (width - iconWidth) / 2 + iconWidth / 2 is scaled by the drag-layer scale, so a
     * 200 wide view with a 120 wide icon gives 40 + 60 = 100.
     */
    public float getCenterXfrom(int index) {
        if (index < 0) {
            return getCenterXfrom();
        }
        int[] tempXY = new int[2];
        CellLayout layout = (CellLayout)mContent.getChildAt(mContent.getCurrentPage());
        if (layout == null) {
            Log.e("DropTarget", "getCenterXfrom: can not get layout from page " + mContent.getCurrentPage());
            return getCenterXfrom();
        }
        View v = layout.getChildAt(index % layout.getCountX(), index / layout.getCountX());
        int width = 0;
        if (v == null) {
            return getCenterXfrom();
        } else {
            width = v.getWidth();
        }
        int w = 0; // drawable
        Rect r = null;  //drawable rect

        if (v instanceof ActiveIconView) {
            View icon = ((ActiveIconView) v).getChildAt(0);
            w = icon.getWidth();
            r = new Rect(0, 0, w, icon.getHeight());
        } else {
            w = ((TextView) v).getCompoundDrawables()[1].getBounds().width();
            r = ((TextView) v).getCompoundDrawables()[1].getBounds();
        }

        float scale = mLauncher.getDragLayer().getLocationInDragLayer(v, tempXY);
        int centerX = ((width - (r.right - r.left)) / 2) + (w / 2);
        return tempXY[0] + centerX * scale;
    }

    /**
     * Same lookup for y: an ActiveIconView uses its icon's top plus half its height, a text view
     * its top padding plus half the drawable height, e.g. 16 + 60 = 76 for a 120 tall drawable.
     */
    public float getCenterYfrom(int index) {
        if (index < 0) {
            return getCenterYfrom();
        }
        int[] tempXY = new int[2];
        CellLayout layout = (CellLayout)mContent.getChildAt(mContent.getCurrentPage());
        if (layout == null) {
            Log.e("DropTarget", "getCenterYfrom: can not get layout from page " + mContent.getCurrentPage());
            return getCenterYfrom();
        }
        View v = layout.getChildAt(index % layout.getCountX(), index / layout.getCountX());
        int centerY = 0;
        if (v == null) {
            return getCenterYfrom();
        }
        if (v instanceof ActiveIconView) {
            View icon = ((ActiveIconView) v).getChildAt(0);
            centerY = icon.getTop() + icon.getHeight() / 2;
        } else {
            Rect r = ((TextView) v).getCompoundDrawables()[1].getBounds();
            centerY = v.getPaddingTop() + (r.bottom - r.top) / 2;
        }

        float scale = mLauncher.getDragLayer().getLocationInDragLayer(v, tempXY);
        return tempXY[1] + centerY * scale;
    }

    /**
     * In the hotseat the preview background position is read again here rather than taken from the
     * value cached by animateOpen or animateClosed.
     */
    public float getCenterXto() {
        if (getInfo() != null && (getInfo().container == LauncherSettings.Favorites.CONTAINER_HOTSEAT)) {
            mLauncher.getHotseat().requestLayout();
            mLauncher.getDragLayer().getLocationInDragLayer(mFolderIcon.getPreviewBackground(), mFolderIconPreviewBgXY);
        }
        return mFolderIconPreviewBgXY[0] + mFolderIcon.getPreviewBackground().getWidth() / 2;
    }

    public float getCenterYto() {
        return mFolderIconPreviewBgXY[1] + mFolderIcon.getPreviewBackground().getHeight() / 2;
    }

    /**
     * Screen x of preview slot index inside the folder icon, scaled by the icon's drag-layer
     * scale; a negative index falls back to the preview background's center.
     */
    public float getCenterXto(int index) {
        if (index < 0) {
            return getCenterXto();
        }
        int[] tempXY = new int[2];
        float scale = mLauncher.getDragLayer().getLocationInDragLayer(mFolderIcon, tempXY);
        if (getInfo() != null && (getInfo().container == LauncherSettings.Favorites.CONTAINER_HOTSEAT)) {
            mLauncher.getDragLayer().getLocationInDragLayer(mFolderIcon, mFolderIconXY);
        }
        return mFolderIconXY[0] + ((XFolderIcon)mFolderIcon).getPreviewItemCenterX(index) * scale;
    }

    /**
     * Same for y; mFolderIconXY is refreshed on every call.
     */
    public float getCenterYto(int index) {
        if (index < 0) {
            return getCenterYto();
        }
        float scale = mLauncher.getDragLayer().getLocationInDragLayer(mFolderIcon, mFolderIconXY);
        return mFolderIconXY[1] + ((XFolderIcon)mFolderIcon).getPreviewItemCenterY(index) * scale;
    }

    public ImageView getFolderBg() {
        return mFolderBg;
    }

    @Override
    public int getState() {
        return mState;
    }
    
    public void setState(int state) {
        mState = state;
    }

    /**
     * Blocks opening or closing while an animation runs or when there is no workspace.
     */
    @Override
    public boolean canOpenOrCloseFolder() {
        if (mLauncher.getWorkspace() == null) {
            Debug.R5.echo("canOpenOrCloseFolder, getWorkspace null");
            return false;
        } else {
            return (mState != STATE_ANIMATING);
        }
    }

    @Override
    public boolean isInScrollArea() {
        return mInScrollArea;
    }

    @Override
    public void scrollLeft() {
        mContent.scrollLeft();
    }

    @Override
    public void scrollRight() {
        mContent.scrollRight();
    }

    /**
     * Entering the edge area cancels any pending close; in portrait a point over the hotseat does
     * not scroll the folder. Otherwise the page beside the next page, left for direction 0 and
     * right for any other value, is highlighted as the overlapping layout, and true means such a
     * page exists.
     */
    @Override
    public boolean onEnterScrollArea(int x, int y, int direction) {
        mLauncher.getHandler().removeMessages(MSG_CLOSE_FOLDER);
        boolean result = false;
        boolean isPortrait = !LauncherAppState.isScreenLandscape(getContext());
        // In portrait the hotseat area does not scroll the folder
        if (mLauncher.getHotseat() != null && isPortrait) {
            Rect r = new Rect();
            mLauncher.getHotseat().getHitRect(r);
            if (r.contains(x, y)) {
                return false;
            }
        }
        mInScrollArea = true;
        int page = mContent.getNextPage() + (direction == 0 ? -1 : 1);
        setCurrentDropLayout(null);
        if (page >= 0 && page < mContent.getChildCount()) {
            CellLayout layout = (CellLayout) mContent.getChildAt(page);
            setCurrentDragOverlappingLayout(layout);
            mContent.invalidate();
            result = true;
        }
        return result;
    }

    /**
     * Leaving the edge area restarts the close message after 1200 ms unless something was dropped
     * into the folder; if the edge area was active, the page being scrolled to becomes both drop
     * layout and overlapping layout.
     */
    @Override
    public boolean onExitScrollArea() {
        mLauncher.getHandler().removeMessages(MSG_CLOSE_FOLDER);
        if (!dropInFolder) {
            mLauncher.getHandler().sendEmptyMessageDelayed(MSG_CLOSE_FOLDER, TIMEOUT_CLOSE_FOLDER);
        }
        boolean result = false;
        if (mInScrollArea) {
            invalidate();
            CellLayout layout = getCurrentDropLayout();
            setCurrentDropLayout(layout);
            setCurrentDragOverlappingLayout(layout);
            result = true;
            mInScrollArea = false;
        }
        return result;
    }

    /**
     * The old layout reverts its temporary state and hears the drag exit before the new one hears
     * the enter, so at most one layout is in drag state.
     */
    void setCurrentDropLayout(CellLayout layout) {
        if (mDragTargetLayout != null) {
            mDragTargetLayout.revertTempState();
            mDragTargetLayout.onDragExit();
        }
        mDragTargetLayout = layout;
        if (mDragTargetLayout != null) {
            mDragTargetLayout.onDragEnter();
        }
    }

    /**
     * Moves the drag-overlap highlight from the old layout to the new one.
     */
    void setCurrentDragOverlappingLayout(CellLayout layout) {
        if (mDragOverlappingLayout != null) {
            mDragOverlappingLayout.setIsDragOverlapping(false);
        }
        mDragOverlappingLayout = layout;
        if (mDragOverlappingLayout != null) {
            mDragOverlappingLayout.setIsDragOverlapping(true);
        }
        invalidate();
    }

    /**
     * The page the content is scrolling to, which can differ from the current page mid-scroll.
     */
    public CellLayout getCurrentDropLayout() {
        return (CellLayout) mContent.getChildAt(mContent.getNextPage());
    }

    private ShowToast mShowToast;
    private Toast mToast = null;
    public boolean mIsOpenAnimating;
    
    /**
     * Reuses one Toast so repeated refusals replace its text instead of stacking new toasts.
     */
    private class ShowToast implements Runnable {

        private int id = 0;
        public ShowToast(int resId) {
            this.id = resId;
        }
        private void setMessageId(int id) {
            this.id = id;
        }
        @Override public void run() {
            if (mToast == null) {
                mToast = Toast.makeText(mContext, this.id, Toast.LENGTH_SHORT);
            } else {
                mToast.setText(this.id);
            }
            mToast.show();
        }
    }
	
    // 0: closed, 1: animating, 2: open
    private int mState = STATE_SMALL;
    /**
     * Compaction postponed until the folder closes or the reordering alarm fires.
     */
    private boolean mRearrangeOnClose = false;
    /**
     * Guards mReordering between the removal paths, updateLayout and the reordering alarm
     * listener.
     */
    private Object mLock = new Object();

    /**
     * One-shot flag set before adding an item whose view is already placed; onAdd consumes it.
     */
    boolean mSuppressOnAdd = false;
    /**
     * Reorder target as [x, y, page].
     */
    private int[] mTargetCell = new int[3];
    /**
     * Last hovered cell as [x, y] only; see onDragOver.
     */
    private int[] mPreviousTargetCell = new int[2];
    /**
     * The hole being moved, as [x, y, page].
     */
    private int[] mEmptyCell = new int[3];
    /**
     * Runs realTimeReorder once the pointer rests on a cell.
     */
    private Alarm mReorderAlarm = new Alarm();
    /**
     * Ends the visit after the drag leaves the folder.
     */
    private Alarm mOnExitAlarm = new Alarm();
    /**
     * Finishes a compaction started by updateLayout.
     */
    private Alarm mUpdateReorderingAlarm = new Alarm();

    /**
     * True between onLongClick and onDropCompleted for a drag started here.
     */
    private boolean mDragInProgress = false;
    /**
     * Blocks deletion of an empty folder on the next onCloseComplete only.
     */
    private boolean mSuppressFolderDeletion = false;
    /**
     * Set by notifyDrop when the dragged item came back through the folder icon.
     */
    private boolean mItemAddedBackToSelfViaIcon = false;
    /**
     * Drag-layer positions cached for the open and close animations.
     */
    public int[] mFolderIconXY = new int[2];
    private int[] mFolderIconPreviewBgXY = new int[2];
    private int[] mFolderBgXY = new int[2];
    /**
     * Item and view of the drag started here.
     */
    private ShortcutInfo mCurrentDragInfo;
    private View mCurrentDragView;
    private MoreButton mRecommendBtn;

    // Cell ordering for the folder = ordered list of item info
    private ArrayList<View> mItemsInReadingOrder = new ArrayList<View>();

    /**
     * Views whose removal waits for a running compaction.
     */
    private ArrayList<View> mRemoveItemViews = new ArrayList<View>();
    // Folder name
    private String mRenameBuffer;

    // Cell width and height is read from the xml
    private int mFolderCellWidth = -1;
    private int mFolderCellHeight = -1;

    // mContentMargin is extra white space the should be subtracted from the content width/height
    private int mContentMargin = 0;
    private int mFolderMarginLeft = 0;
    private int mFolderMarginTop = 0;
    private int mFolderTitleHeight = 0;
    private int mFolderKuangPaddingTop = 0;
    private int mFolderIndicatorMarginBottom = 0;
    protected int mExpandDuration;

    /**
     * Icon bounds computed by updatePositionAndSizeAsIcon.
     */
    private RectF mIconRect = new RectF();

    // Folder scrolling
    private boolean mInScrollArea = false;

    /**
     * Set by animateClosed, and cleared on every folder by animateOpen.
     */
    private boolean mFolderClosed = false;

    /**
     * True while updateLayout's compaction is in progress; insertItem, setupContentDimensions and
     * findAndSetEmptyCells change behaviour while it is set.
     */
    private boolean mReordering = false;

    /**
     * Whether the hole for the current drag is already chosen; see onDragEnter.
     */
    private boolean mReorderDataSet = false;

    private CellLayout mDragTargetLayout = null;
    private CellLayout mDragOverlappingLayout = null;

    /**
     * Drop deferral state around the uninstall screen.
     */
    private boolean mDeferDropAfterUninstall;
    private boolean mUninstallSuccessful;
    private Runnable mDeferredAction;

    private static final boolean DEBUG_POSITION = false;
    /**
     * Delays in milliseconds.
     */
    private static final int REORDER_ANIMATION_DURATION = 230;
    private static final int REORDER_DELAY = 250;
    private static final int ON_EXIT_CLOSE_DELAY = 300;
    private static final int ON_EXIT_CLOSE_DELAY_DOCKVIEW = 600;
    /**
     * Message code posted to and removed from the launcher handler to close the folder.
     */
    private static final int MSG_CLOSE_FOLDER = 200;
    private static final int TIMEOUT_CLOSE_FOLDER = 1200;

    /**
     * Registry of every constructed folder; it holds strong references until removeRecord or
     * clearCache.
     */
    private static List<XFolder> sXFolderList = new ArrayList<XFolder>();

    /**
     * Refuses the text-selection action mode on the name field.
     */
    private ActionMode.Callback mActionModeCallback = new ActionMode.Callback() {

        @Override
        public boolean onActionItemClicked(ActionMode mode, MenuItem item) {
            return false;
        }

        @Override
        public boolean onCreateActionMode(ActionMode mode, Menu menu) {
            return false;
        }

        @Override
        public void onDestroyActionMode(ActionMode mode) {
        }

        @Override
        public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
            return false;
        }
    };
    private int mIndicatorHeight;

    /**
     * Moves the hole to the hovered cell, animated.
     */
    OnAlarmListener mReorderAlarmListener = new OnAlarmListener() {
        @Override
        public void onAlarm(Alarm alarm) {
            realTimeReorder(mEmptyCell, mTargetCell,true);
        }
    };

    /**
     * Gives up on the drag once the exit alarm fires.
     */
    OnAlarmListener mOnExitAlarmListener = new OnAlarmListener() {
        @Override
        public void onAlarm(Alarm alarm) {
            Log.d("XDockView", "mOnExitAlarmListener, completeDragExit");
            completeDragExit();
        }
    };

    /**
     * Finishes a compaction: mReordering is cleared and positions saved under the lock, then
     * queued views are removed from whichever page holds them, walking backwards so remove(i)
     * leaves the remaining indexes valid.
     */
    OnAlarmListener mUpdateReorderingAlarmListener = new OnAlarmListener() {
        @Override
        public void onAlarm(Alarm alarm) {
            synchronized (mLock) {
                mReordering = false;
                updateItemLocationsInDatabase();
            }
            if (mRemoveItemViews.size() > 0) {
                mItemsInvalidated = true;
                for (int i = mRemoveItemViews.size() - 1; i >= 0; i--) {
                    ShortcutInfo item = null;
                    View view = mRemoveItemViews.get(i);
                    if (view != null && view.getTag() instanceof ShortcutInfo) {
                        item = (ShortcutInfo)view.getTag();
                    } else if (view != null) {
                        Log.e("DropTarget","view tag not ShortcutInfo:" + view.getTag());
                    }
                    if (item != null) {
                        for (int j = 0; j < mContent.getPageCount(); j++) {
                            CellLayout layout = (CellLayout) mContent.getChildAt(j);
                            if (layout != null) {
                                layout.removeView(view);
                            }
                        }
                    }
                    mRemoveItemViews.remove(i);
                }
            }

            //now check the page
            int oldPageCount = mContent.getPageCount();
            // Surplus pages are trimmed, counting the recommend button as one item: 17 items plus
            // the button on a 4 by 4 grid need ceil(18 / 16) = 2 pages, so with 3 pages the last
            // is removed.
            int newPageCount = (int)Math.ceil((mInfo.contents.size()+getShownRecommendBtnCount())*1.0f 
                / (mContent.getCellCountX() * mContent.getCellCountY()));
            int delta = oldPageCount - newPageCount;
            Log.i("DropTarget","mUpdateReorderingAlarmListener: oldPageCount - newPageCount = " + delta);
            if ((delta>0) && (mContent.getPageCount() > 1)) {
                for (int deltaIndex = 0;deltaIndex < delta; deltaIndex++) {
                    removeLastPage();
                }
            }
            // A postponed compaction runs with the recommend button taken out and put back
            // afterwards, then positions are saved again.
            if (mRearrangeOnClose) {
                boolean showRecommendBtn = removeRecommendButtonNow();                
                setupContentForNumItems(getItemCount());
                if (showRecommendBtn) {
                    addRecommendButton();
                }
                mRearrangeOnClose = false;
                mFolderIcon.invalidate();
                updateItemLocationsInDatabase();
            }
            // A closed folder down to one item dissolves, unless replaceApp skips it once or it is
            // a recommend folder.
            if ((mState != STATE_OPEN) && getItemCount() <= 1) {
            	if (replaceApp) {
            		replaceApp = false;
            	} else if (!isRecommend()) {
            		replaceFolderWithFinalItem();
            	}
            }
        }
    };

    private PaintFlagsDrawFilter mFilter = new PaintFlagsDrawFilter(0,Paint.FILTER_BITMAP_FLAG);
    /**
     * Keeps the name within a weighted length of 12 by deleting the character before the cursor
     * until it fits; e.g. 24 ASCII letters weigh 12, and a 25th raises it to 13, so it is deleted.
     */
    private class CustomTextWatcher implements TextWatcher {
        private int editStart;
        private int editEnd;
        private EditText editText;
        public CustomTextWatcher(EditText et) {
            editText = et;
        }
        @Override
        public void afterTextChanged(Editable s) {
            editStart = editText.getSelectionStart();
            editEnd = editText.getSelectionEnd();
            // The watcher removes itself while editing so its own deletes do not call it again,
            // and adds itself back after the cursor is restored.
            editText.removeTextChangedListener(this);
            while (calculateLength(s.toString()) > 12) {
                // With the cursor at the very start there is nothing before it to delete, so the
                // loop stops.
                if (editStart != 0 || editEnd != 0) {
                    s.delete(editStart - 1, editEnd);
                    editStart--;
                    editEnd--;
                } else {
                    break;
                }
            }
            editText.setSelection(editStart);
            editText.addTextChangedListener(this);
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {}

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {}

    }
    /**
     * Orders items by linear index page * cellsPerPage + row * columns + column; on a 4 by 4 grid,
     * screen 1, row 0, column 2 gives 18.
     */
    private class GridComparator implements Comparator<ShortcutInfo> {
        int countPerPage = mMaxCountX * mMaxCountY;
        public GridComparator() {
        }
        @Override
        public int compare(ShortcutInfo lhs, ShortcutInfo rhs) {
            int lhIndex = (int)(lhs.screenId * countPerPage) + (lhs.cellY *mMaxCountX) + lhs.cellX;
            int rhIndex = (int)(rhs.screenId * countPerPage) + (rhs.cellY *mMaxCountX) + rhs.cellX;
            return lhIndex - rhIndex;
        }
    }

    /**
     * Set by onDrop and by failed drops, cleared in onDragEnter; onExitScrollArea schedules no
     * close while it is set.
     */
    private boolean dropInFolder = false;
    /**
     * Cross-page layout animators still running; animateClosed cancels them.
     */
    private List<Animator> mUpdateLayoutAnimatorList = new ArrayList<Animator>();
    /**
     * One-shot skip of the next dissolving of a near-empty folder, set by changeAppView.
     */
    boolean replaceApp = false;
    
    /**
     * Plain TextView subtype for the recommend button; it is recognised by identity, e.g. to leave
     * it out of the reading order.
     */
    public static class MoreButton extends TextView {

        public MoreButton(Context context) {
            super(context);            
        }
    }
    
    @Override
    public boolean insertItem(ShortcutInfo item, int screen, int cellX, int cellY) {
        // Inserts an item at its folder-history position; refused during a compaction or a drag.
        // The recommend button comes out first and a free slot or page is reserved, then the hole
        // is set just after the last item: for 10 items on a 4 by 4 grid that is (2, 2, 0).
        if (mReordering) {
        	Debug.saveFolerLog("insertItem fail: mReordering");
        	return false;
        }
        if (mLauncher.getDragController().isDragging()) {
            Debug.saveFolerLog("insertItem fail: isDragging");
            return false;
        }
        Debug.saveFolerLog("insertItem:" + item + "," + screen + "," + cellX + "," + cellY);
        boolean showRecommendBtn = removeRecommendButtonNow();
        if (!findAndSetEmptyCellsOrNewPage(item, false)) {
            Log.e("DropTarget", "insertItem findAndSetEmptyCellsOrNewPage fail. item:" + item);
            return false;
        }
        ArrayList<ShortcutInfo> children = mInfo.contents;
        int size = children.size();
        int sum = mContent.getCellCountX() * mContent.getCellCountY();
        mEmptyCell[0] = size % mContent.getCellCountX();
        mEmptyCell[1] = size % sum / mContent.getCellCountX();
        mEmptyCell[2] = size / sum;
        
        FolderHistory folderHistory = mLauncher.getFolderHistory();
        Comparator<ShortcutInfo> sorter = folderHistory.getFolderComparator();
        // Contents are sorted by the history comparator and binary-searched for the item, a
        // negative result becoming the insertion point. For index 3 the target is (3, 0, 0), and
        // realTimeReorder without animation shifts the items at 3 through 9 forward one cell so
        // the hole reaches the target; an index at the end appends at the hole.
        Collections.sort(children, sorter);
        int index = Collections.binarySearch(children, item, sorter);
        if (index <0) {
            index = -(index+1);
        }
        Debug.saveFolerLog("find index " + index);
        if (index < children.size() && index >= 0) {
            mTargetCell[0] = index % mContent.getCellCountX();
            mTargetCell[1] = index % sum / mContent.getCellCountX();
            mTargetCell[2] = index / sum;
        } else {
            mTargetCell[0] = mEmptyCell[0];
            mTargetCell[1] = mEmptyCell[1];
            mTargetCell[2] = mEmptyCell[2];
            index = size;
        }
        realTimeReorder(mEmptyCell, mTargetCell,false);
        item.cellX = mTargetCell[0] ;
        item.cellY = mTargetCell[1];
        item.screenId = mTargetCell[2];
        // The item takes the target cell and the matching list position before its view is
        // created.
        mInfo.contents.add(index, item);
        //now create view item and add it into the folder
        mContent.updatePageCounts();
        // On success the item and all positions are saved, the icon refreshed and the layout
        // re-packed; on failure the item leaves contents again. Either way the recommend button
        // returns if it was there.
        boolean ret = createAndAddShortcut(item);
        mItemsInvalidated = true;
        if (ret) {
            LauncherModel.addOrMoveItemInDatabase(mLauncher, item, mInfo.id, item.screenId, item.cellX, item.cellY);
            ((XFolderIcon)mFolderIcon).refreshTipWhenAdd(item);
            mFolderIcon.invalidate();
            updateItemLocationsInDatabaseBatch();
            setupContentForNumItems(getItemCount());
            if (showRecommendBtn) {
                addRecommendButton();
            }
            return true;
        } else {
            Log.e("DropTarget", "insertItem item createAndAddShortcut fail:" + item);
            mInfo.contents.remove(item);
            updateItemLocationsInDatabaseBatch();
            if (showRecommendBtn) {
                addRecommendButton();
            }
            return false;
        }
    }

    /**
     * Compacts and, when something moved, updates page counts and redraws the icon.
     */
    public void refreshLocation() {
        if (updateLayout()) {
            mContent.updatePageCounts();
            mFolderIcon.invalidate();
        }
    }
	
    public boolean updateLayout() {
        return updateLayout(true);
    }

    /**
     * Closes the first gap: emptyIndex is the first free 1 by 1 cell in page order, and compaction
     * runs only when it lies below the item count, so some item follows it; each later item then
     * moves back one slot in index order. On 4 by 4 with views at 0, 1, 3, 4, 5, emptyIndex 2 is
     * below 5, so 3, 4, 5 move to 2, 3, 4. Returns false when a compaction is already running or
     * there is no gap.
     */
    public boolean updateLayout(boolean animation) {
    	Debug.saveFolerLog("updateLayout animation:" + animation);
    	int[] emptyCell = new int[3];
        int count = mContent.getPageCount() * mContent.getCellCountX() * mContent.getCellCountY();
        int emptyIndex = -1;
        if (!mReordering) {
            for (int i = 0; i < mContent.getPageCount(); i++) {
                CellLayout layout = (CellLayout) mContent.getChildAt(i);
                if (layout.findCellForSpan(emptyCell, 1, 1)) {
                    emptyIndex = (i * mContent.getCellCountX() * mContent.getCellCountY())
                       + emptyCell[1] * mContent.getCellCountX() + emptyCell[0];
                    Debug.saveFolerLog("updateLayout find empty index:" + emptyIndex);
                    break;
                }
            }
        } else {
            Log.i("DropTarget", "updateLayout: mReordering return.");
            return false;
        }
        int[] pos = new int[3];
        int[] target = new int[3];
        int curPage = mContent.getCurrentPage();
        boolean reset = false;
        if (emptyIndex >= 0 && emptyIndex < getItemCount()) {
            reset = true;
            // mReordering is set under the lock and a pending finishing alarm cancelled, so
            // removals during the compaction are queued rather than applied.
            synchronized (mLock) {
                mReordering = true;
            }
            if (mUpdateReorderingAlarm.alarmPending()) {
                mUpdateReorderingAlarm.cancelAlarm();
            }
            if (animation) {
                int delay = 0;
                float delayAmount = 30;
                // Animated path: moves within the current page animate with staggered delays,
                // while moves on other pages are applied at once.
                mUpdateReorderingAlarm.setOnAlarmListener(mUpdateReorderingAlarmListener);
                boolean crossPage = false;
                for (int i = emptyIndex + 1; i < count; i++) {
                    View view = mContent.findItemAt(i);
                    if (view != null && i > emptyIndex) {
                        mContent.getInfoFromIndex(emptyIndex, pos);
                        mContent.getInfoFromIndex(i, target);
                        ShortcutInfo item = (ShortcutInfo) view.getTag();
                        if (item != null) {
                            CellLayout layout = (CellLayout) mContent.getChildAt(pos[2]);
                            if (target[2] == pos[2]) {
                                if (pos[2] == curPage) {
                                    layout.animateChildToPosition(view, pos[0],
                                        pos[1], REORDER_ANIMATION_DURATION,
                                        delay, true, true);
                                    delay += delayAmount;
                                    delayAmount *= 0.9;
                                } else {
                                    CellLayout.LayoutParams lp = new CellLayout.LayoutParams(
                                        pos[0], pos[1], item.spanX, item.spanY);
                                    layout.removeView(view);
                                    addViewToCellLayout(layout, view, item, lp, true);                                   
                                }
                            } else {
                                if (pos[2] != curPage) {
                                    CellLayout.LayoutParams lp = new CellLayout.LayoutParams(
                                        pos[0], pos[1], item.spanX, item.spanY);
                                    layout.removeView(view);
                                    addViewToCellLayout(layout, view, item, lp, true);
                                } else {
                                    // The item moves from the next page onto the current one:
                                    // animate a drag view into the new cell.
                                    CellLayout oldLayout = (CellLayout) mContent.getChildAt(target[2]);
                                    // An item moving from a later page onto the current one: a
                                    // drag-view copy starts at the old spot, the real view is
                                    // placed invisible at its new cell, and a posted message
                                    // measures the destination, adds the icon's centering offset
                                    // and starts a 230 ms animation.
                                    final DragView dragView = mLauncher.getXAnimUtil().getDragView(0,view,0);
                                    dragView.setVisibility(View.INVISIBLE);
                                    dragView.setPivotX(0);
                                    dragView.setPivotY(0);
                                    if (oldLayout != null) { 
                                        oldLayout.removeView(view);
                                    }                                        
                                    CellLayout.LayoutParams lp = new CellLayout.LayoutParams(
                                        pos[0], pos[1], item.spanX, item.spanY);
                                    final int delayTime = delay;
                                    final CellLayout.LayoutParams fLP = lp;
                                    final View fView = view;
                                    final ShortcutInfo fItem = item;
                                    final CellLayout fLayout = layout;
                                    // Start a delay Runnable
                                    view.setVisibility(View.INVISIBLE);
                                    layout.addViewToCellLayout(view, -1, (int) item.id, lp, true);
                                    crossPage = true;
                                    mLauncher.getHandler().post(new Runnable() {
                                        @Override
                                        public void run() {
                                            if (mLauncher.getDragLayer() != null) {
                                                int[] src = new int[]{(int)dragView.getX(),(int) dragView.getY()};
                                                int[] dst = new int[2];
                                                mLauncher.getDragLayer().getLocationInDragLayer(fView, dst);
                                                fLayout.removeView(fView);
                                                int leftOffset = (fView.getWidth() - mLauncher.getIconSize())/2;
                                                int topOffset = fView.getPaddingTop();
                                                boolean isInEditViewMode = mLauncher.getWorkspace().isInEditViewMode();
                                                dst[0] += isInEditViewMode ? (leftOffset * 0.9)
                                                        : leftOffset;
                                                dst[1] += isInEditViewMode ? (topOffset * 0.9)
                                                                : topOffset;
                                                int srcX = src[0];
                                                int srcY = src[1];
                                                int deltaX = dst[0] - src[0];
                                                int deltaY = dst[1] - src[1];     
                                                final ValueAnimator anim = ValueAnimator.ofFloat(0f, 1f);                                   
                                                mUpdateLayoutAnimatorList.add(anim);
                                                anim.setDuration(230);
                                                anim.setInterpolator(new DecelerateInterpolator(1.5f));
                                                anim.addListener(new Animator.AnimatorListener() {                                                    
                                                    @Override
                                                    public void onAnimationStart(Animator animation) {
                                                        dragView.setVisibility(View.INVISIBLE);
                                                    }
                                                    @Override
                                                    public void onAnimationRepeat(Animator animation) {} 
                                                    
                                                    @Override
                                                    public void onAnimationEnd(Animator animation) {                                                      
                                                        // When the animation ends, the drag view is freed,
                                                        // the real view becomes visible and is re-attached
                                                        // at its cell, and the finishing alarm fires 20 ms
                                                        // later; a cancel only removes and frees the drag
                                                        // view.
                                                        mLauncher.getDragLayer().removeView(dragView);
                                                        mLauncher.getDragLayer().invalidate();
                                                        fView.setVisibility(View.VISIBLE);
                                                        if (fView.getParent() != null) {
                                                            ((ViewGroup) fView.getParent()).removeView(fView);
                                                        }                                      
                                                        fLayout.addViewToCellLayout(fView, -1, (int) fItem.id, fLP, true);
                                                        dragView.free();
                                                        mUpdateReorderingAlarm.setAlarm(20);
                                                        mItemsInvalidated = true;
                                                        mUpdateLayoutAnimatorList.remove(anim);
                                                    }
                                                    
                                                    @Override
                                                    public void onAnimationCancel(Animator animation) {
                                                        mLauncher.getDragLayer().removeView(dragView);
                                                        dragView.free();
                                                    }
                                                });
                                                anim.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {

                                                    @Override
                                                    public void onAnimationUpdate(ValueAnimator animation) {
                                                    }
                                                });
                                                anim.setStartDelay(delayTime);
                                                anim.start();
                                            }
                                        }
                                    });
                                    delay += delayAmount;
                                    delayAmount *= 0.9;
                                }
                            }
                            item.cellX = pos[0];
                            item.cellY = pos[1];
                            item.screenId = pos[2];
                            emptyIndex++;
                        }
                    }
                }
                // Without a cross-page move the finishing alarm fires after the last staggered
                // delay plus one animation duration; with one, the animation's end arms it
                // instead.
                if(!crossPage){
                    mUpdateReorderingAlarm.setAlarm(delay + REORDER_ANIMATION_DURATION);
                }
            } else {
                // Unanimated path: the same moves with zero-length animations on the current page,
                // after which the finishing listener runs straight away.
                for (int i = emptyIndex + 1; i < count; i++) {
                    View view = mContent.findItemAt(i);
                    if (view != null && i > emptyIndex) {
                        mContent.getInfoFromIndex(emptyIndex, pos);
                        mContent.getInfoFromIndex(i, target);
                        ShortcutInfo item = (ShortcutInfo) view.getTag();
                        if (item != null) {
                            CellLayout layout = (CellLayout) mContent.getChildAt(pos[2]);
                            if (target[2] == pos[2]) {
                              if (pos[2] == curPage) {
                                  layout.animateChildToPosition(view, pos[0],
                                      pos[1], 0, 0, true, true);
                              } else {
                                  CellLayout.LayoutParams lp = new CellLayout.LayoutParams(
                                      pos[0], pos[1], item.spanX, item.spanY);
                                  layout.removeView(view);
                                  addViewToCellLayout(layout, view, item, lp, true);
                              }
                            } else {
                                if (pos[2] != curPage) {
                                    CellLayout.LayoutParams lp = new CellLayout.LayoutParams(
                                        pos[0], pos[1], item.spanX, item.spanY);
                                    layout.removeView(view);
                                    addViewToCellLayout(layout, view, item, lp, true);
                                } else {
                                    CellLayout oldLayout = (CellLayout) mContent.getChildAt(target[2]);
                                    if (oldLayout != null) { 
                                        oldLayout.removeView(view);
                                    }
                                    CellLayout.LayoutParams lp = new CellLayout.LayoutParams(
                                        pos[0], pos[1], item.spanX, item.spanY);
                                    layout.addViewToCellLayout(view, -1, (int) item.id, lp, true);
                                    view.setVisibility(View.VISIBLE);
                                    mItemsInvalidated = true;
                                }
                            } 
                            item.cellX = pos[0];
                            item.cellY = pos[1];
                            item.screenId = pos[2];
                            emptyIndex++;
                        }
                    }
                }
                mUpdateReorderingAlarmListener.onAlarm(null);
            }
        }
        //now check the page
        int oldPageCount = mContent.getPageCount();
        // Surplus pages are trimmed the same way as in the finishing listener.
        int newPageCount = (int)Math.ceil((mInfo.contents.size()+getShownRecommendBtnCount())*1.0f
            / (mContent.getCellCountX() * mContent.getCellCountY()));
        int delta = oldPageCount - newPageCount;
        Log.i("DropTarget","updateLayout: oldPageCount - newPageCount = " + delta);
        if ((delta>0) && (mContent.getPageCount() > 1)) {
            for (int deltaIndex = 0;deltaIndex < delta; deltaIndex++) {
                removeLastPage();
            }
        }
        return reset;
    }

    @Override
    public boolean isReordering() {
        return mReordering;
    }

    /**
     * Swaps a view for new info without the folder vanishing in between. canDestroyFolder vetoes
     * the replacement the removal would trigger, and replaceApp skips one more.
     */
    public void changeAppView(View child, ShortcutInfo info) {
    	replaceApp = true;
    	canDestroyFolder = false;
        removeItem(child);
        insertItem(info,(int)info.screenId, info.cellX, info.cellY);
        // After the swap the panel is attached to the drag layer if it had no parent, laid out,
        // and left invisible; the veto is lifted again in case no dissolving attempt consumed it.
        if (getParent() == null) {
            mLauncher.getDragLayer().addView(this);
        }
        setVisibility(View.VISIBLE);
        requestLayout();
        setVisibility(View.INVISIBLE);
        canDestroyFolder = true;
    }
    
    /**
     * Detaches the view and adds it at lp's cell, copying that cell into the item, and saves the
     * position on success. When the cell is refused, a free cell or new page is found and the add
     * retried there, logging and stopping on any further failure.
     */
    private void addViewToCellLayout(CellLayout layout, View view,ShortcutInfo item,CellLayout.LayoutParams lp,boolean markCells) {
        if (layout == null || view == null || item == null) {
            Log.e("DropTarget","addViewToCellLayout fail, invalid params");
            return;
        }
        if (view.getParent() != null) {
            ((ViewGroup) view.getParent()).removeView(view);
        }
        boolean ret = layout.addViewToCellLayout(view, -1, (int) item.id, lp, markCells);
        item.cellX = lp.cellX;
        item.cellY = lp.cellY;
        if (ret) {
            LauncherModel.addOrMoveItemInDatabase(mLauncher, item,
                    mInfo.id, item.screenId, item.cellX, item.cellY);
        } else {
            if (findAndSetEmptyCellsOrNewPage(item, false)) {
                CellLayout targetLayout = (CellLayout)mContent.getChildAt((int)item.screenId);
                if (targetLayout == null) {
                    Log.e("DropTarget", "addViewToCellLayout can not get page " + item.screenId + " for item:" + item);
                    return;
                }
                if (!targetLayout.addViewToCellLayout(view, -1, (int) item.id, new CellLayout.LayoutParams(item.cellX, item.cellY, item.spanX, item.spanY), true)) {
                    Log.e("DropTarget", "addViewToCellLayout fail in page "  + item.screenId + " for item:" + item);
                    return;
                }
                LauncherModel.addOrMoveItemInDatabase(mLauncher, item,
                        mInfo.id, item.screenId, item.cellX, item.cellY);
            } else {
                Log.e("DropTarget", "can not find cell in page "  + item.screenId + " for item:" + item);
            }
        }
    }
    
    /**
     * True when no application component appears twice among the views and the number of shortcut
     * views equals the size of contents.
     */
    @Override
    public boolean checkFolderContent() {
        boolean ret = true;
        ArrayList<ComponentName> component = new ArrayList<ComponentName>();
        int size = mContent.getChildCount();
        int childSize = 0;
        for (int i = 0; i < size; i++) {
            CellLayout layout = (CellLayout) mContent.getChildAt(i);
            int cellX = layout.getCountX();
            int cellY = layout.getCountY();
            for (int y = 0; y < cellY; y++) {
                for (int x = 0; x < cellX; x++) {
                    View child = layout.getChildAt(x,y);
                    if (child != null && (child.getTag() instanceof ShortcutInfo)) {
                        childSize++;
                        ShortcutInfo info = (ShortcutInfo)child.getTag();
                        if (info.itemType == LauncherSettings.Favorites.ITEM_TYPE_APPLICATION) {
                            if (info.intent != null) {
                                if (component.contains(info.intent.getComponent())) {
                                    ret = false;
                                } else {
                                    component.add(info.componentName);
                                }
                            }
                        }
                    }
                }
            }             
        }
        ret = (ret & (childSize == mInfo.contents.size()));
        return ret;
    }
    
    public boolean isRecommend() {
        return mInfo.isRecommend;
    }
    
    /**
     * Shows the recommend button only when no drag runs, this is a recommend folder,
     * recommendations are enabled and the folder has room. The button is built once; its setAlpha
     * clamps at 1 because the overshoot interpolator pushes values past the end. It is re-placed
     * at a free cell or new page at zero alpha and scale, and a 450 ms animation grows it, delayed
     * 200 ms when SettingsValue.getDeviceConfiguration is true.
     */
    protected void addRecommendButton() {
        if (!mLauncher.getDragController().isDragging() && isRecommend() && LauncherRecommend.isRecommendAppEnable(mContext)) {
        	if (isFull()) {
        		Debug.saveLauncherRecommendLog("addRecommendButton() isFull. return.");
        		return;
        	}
        	if (mRecommendBtn == null) {
        		mRecommendBtn = new MoreButton(getContext()) {
                    @Override
                    public void setAlpha(float alpha) {
                        if (alpha > 1.0f) {
                            super.setAlpha(1.0f);
                        } else {
                            super.setAlpha(alpha);
                        }
                    }
                };
                mRecommendBtn.setGravity(Gravity.CENTER_HORIZONTAL);
                Drawable drawable = getResources().getDrawable(R.drawable.ic_recommend_add);
                Utilities.resizeIconDrawable(drawable);
                mRecommendBtn.setCompoundDrawables(null, drawable, null, null);
                mRecommendBtn.setBackgroundResource(R.drawable.focusable_view_bg);
                mRecommendBtn.setFocusable(true);
                mRecommendBtn.setOnKeyListener(new FolderKeyEventListener());
                
                LauncherAppState app = LauncherAppState.getInstance();
                DeviceProfile grid = app.getDynamicGrid().getDeviceProfile();
                mRecommendBtn.setCompoundDrawablePadding(grid.iconDrawablePadding);
                mRecommendBtn.setOnClickListener(this);
        	}
            		
            if (mRecommendBtn.getParent() != null) {
                ((ViewGroup) mRecommendBtn.getParent()).removeView(mRecommendBtn);
            }
            if (mRecommendBtn.getParent() == null) {
                ShortcutInfo item = new ShortcutInfo();
                item.spanX = 1;
                item.spanY = 1;
                if (findAndSetEmptyCellsOrNewPage(item, false)) {
                    CellLayout layout = (CellLayout)mContent.getChildAt((int)item.screenId);
                    CellLayout.LayoutParams lp = new CellLayout.LayoutParams(
                        item.cellX, item.cellY, item.spanX, item.spanY);
                    layout.addViewToCellLayout(mRecommendBtn, -1, (int) item.id, lp, true);
                    Debug.saveLauncherRecommendLog("addRecommendButton() add success.");
                    mRecommendBtn.setAlpha(0.0f);
                    mRecommendBtn.setScaleX(0.0f);
                    mRecommendBtn.setScaleY(0.0f);
                }
            }

            if (mRecommendBtnHideAnim != null && mRecommendBtnHideAnim.isStarted()) {
                mRecommendBtnHideAnim.cancel();
            }
            if (mRecommendBtnShowAnim != null) {
                if (mRecommendBtnShowAnim.isStarted()) {
                    mRecommendBtnShowAnim.cancel();
                }
                mRecommendBtnShowAnim = null;
            }
            mRecommendBtn.setVisibility(View.VISIBLE);
            mRecommendBtnShowAnim = LauncherAnimUtils.ofPropertyValuesHolder(mRecommendBtn,
            		PropertyValuesHolder.ofFloat("alpha", 1f), 
            		PropertyValuesHolder.ofFloat("scaleX", 1f), 
            		PropertyValuesHolder.ofFloat("scaleY", 1f));
            mRecommendBtnShowAnim.setDuration(450);
            if (SettingsValue.getDeviceConfiguration(getContext())) {
                mRecommendBtnShowAnim.setStartDelay(200);
            }
            mRecommendBtnShowAnim.setInterpolator(new SmoothPagedView.OvershootInterpolator());
            mRecommendBtnShowAnim.start();
        }
    }
    
    /**
     * Looks for the button on the last page only and removes it at once, cancelling both
     * animations and trimming surplus pages; returning true lets callers put it back after
     * changing the layout.
     */
    protected boolean removeRecommendButtonNow() {
        Debug.saveLauncherRecommendLog("removeRecommendButton");
        if (isRecommend()) {
            CellLayout cl = (CellLayout) mContent.getChildAt(mContent.getPageCount() - 1);
            if (cl != null) {
                for (int cellY = 0; cellY < mContent.getCellCountY(); cellY++) {
                    for (int cellX = 0; cellX < mContent.getCellCountX(); cellX++) {
                        View v = cl.getChildAt(cellX, cellY);
                        if (v != null) {
                            if (v == mRecommendBtn) {
                                if (mRecommendBtnShowAnim != null && mRecommendBtnShowAnim.isStarted()) {
                                    mRecommendBtnShowAnim.cancel();
                                }
                                if (mRecommendBtnHideAnim != null && mRecommendBtnHideAnim.isStarted()) {                           
                                    mRecommendBtnHideAnim.cancel();
                                }
                                cl.removeViewAt(cellX, cellY);
            					int oldPageCount = mContent.getPageCount();
            					int newPageCount = (int) Math.ceil((mInfo.contents.size() + getShownRecommendBtnCount())*1.0f / (mContent.getCellCountX() * mContent.getCellCountY()));
            					int delta = oldPageCount - newPageCount;
            					Log.i("DropTarget", "removeRecommendButton: oldPageCount - newPageCount = " + delta);
            					if ((delta > 0) && (mContent.getPageCount() > 1)) {
            						for (int deltaIndex = 0; deltaIndex < delta; deltaIndex++) {
            							removeLastPage();
            						}
            					}
            					Debug.saveLauncherRecommendLog("removeRecommendButtonNow remove now success");
                                return true;
                            }
                        }
                    }
                }
            }
        }
        Debug.saveLauncherRecommendLog("removeRecommendButtonNow fail! not found.");
        return false;
    }
    
    /**
     * Animated removal: the button shrinks and fades over 300 ms and is removed, with page
     * trimming, only when that animation ends normally; a cancel clears the flag so the end
     * callback that follows skips removal.
     */
    protected void removeRecommendButton() {
    	Debug.saveLauncherRecommendLog("removeRecommendButton");
		if (isRecommend()) {
			CellLayout cl = (CellLayout) mContent.getChildAt(mContent.getPageCount() - 1);
			if (cl != null) {
				for (int cellY = 0; cellY < mContent.getCellCountY(); cellY++) {
					for (int cellX = 0; cellX < mContent.getCellCountX(); cellX++) {
						View v = cl.getChildAt(cellX, cellY);
						if (v != null) {
							if (v == mRecommendBtn) {
								if (mRecommendBtnShowAnim != null && mRecommendBtnShowAnim.isStarted()) {
									mRecommendBtnShowAnim.cancel();
								}
								if (mRecommendBtnHideAnim != null) {
									if (mRecommendBtnHideAnim.isStarted()) {
										mRecommendBtnHideAnim.cancel();
									}
									mRecommendBtnHideAnim = null;
								}
								mRecommendBtnHideAnim = LauncherAnimUtils
										.ofPropertyValuesHolder(
												mRecommendBtn,
												PropertyValuesHolder.ofFloat("alpha", 0f),
												PropertyValuesHolder.ofFloat("scaleX", 0f),
												PropertyValuesHolder.ofFloat("scaleY", 0f));
								mRecommendBtnHideAnim.setDuration(300);
								mRecommendBtnHideAnim.setInterpolator(new DecelerateInterpolator());
								mRecommendBtnHideAnim.addListener(new Animator.AnimatorListener() {
									boolean remove = true;

									@Override
									public void onAnimationStart(Animator animation) {
									}

									@Override
									public void onAnimationRepeat(Animator animation) {
									}

									@Override
									public void onAnimationEnd(Animator animation) {
										Debug.saveLauncherRecommendLog("removeRecommendButton onAnimationEnd");
										if (remove) {
											Debug.saveLauncherRecommendLog("removeRecommendButton remove success");
											CellLayout cl = (CellLayout) mContent
													.getChildAt(mContent.getPageCount() - 1);
											cl.removeView(mRecommendBtn);
											//now check the page
						                    int oldPageCount = mContent.getPageCount();
						                    int newPageCount = (int)Math.ceil((mInfo.contents.size()+getShownRecommendBtnCount())*1.0f 
						                        / (mContent.getCellCountX() * mContent.getCellCountY()));
						                    int delta = oldPageCount - newPageCount;
						                    Log.i("DropTarget","removeRecommendButton: oldPageCount - newPageCount = " + delta);
						                    if ((delta>0) && (mContent.getPageCount() > 1)) {
						                        for (int deltaIndex = 0;deltaIndex < delta; deltaIndex++) {
						                            removeLastPage();
						                        }
						                    }
										}										
										remove = true;
									}

									@Override
									public void onAnimationCancel(Animator animation) {
										remove = false;
									}
								});
								mRecommendBtnHideAnim.start();
								Log.d("recommend", "remove Recommend Button");
							}
						}
					}
				}
			}
		}
	}
    
    /**
     * 1 while the button is attached in a recommend folder, else 0; page counts treat it as one
     * occupied slot.
     */
    private int getShownRecommendBtnCount() {
    	return (isRecommend() && mRecommendBtn != null && (mRecommendBtn.getParent() != null)?1:0);
    }
    
    /*
     * find dummy icon which is used to bind the app when app has downloaded
     */
    private ShortcutInfo findRecommendInfo(ShortcutInfo info) {
        // Returns the first contents entry that is a placeholder for the same package.
        for (int i = 0; i < mInfo.contents.size(); i++) {
            ShortcutInfo si = mInfo.contents.get(i);
            if (si.isRecommend()) {
                if (si.packageName.equals(info.packageName)) {
                    return si;
                }
            }
        }
        return null;
    }
    
    @Override
    protected void clearView() {
    	mContent.removeAllViews();
    }
    
    @Override
    public void onRecommendStatusChanged() {
        // Not supported.
    }
	
    /**
     * Detaches the panel when hasActiveIconApp reports false for this folder.
     */
    public void checkDeleteFolder() {
        if ((getParent() != null) && !hasActiveIconApp(mLauncher,mInfo)) {
            ((ViewGroup)getParent()).removeView(this);
        }
    }
    
    /**
     * Removes the last page unless the folder is open, a drag started here and contents exactly
     * fill whole pages; e.g. 32 items on 16-cell pages during such a drag keep the page.
     */
    private void removeLastPage() {
        boolean isOpenState = (mState == STATE_OPEN) ;
        boolean isDragging = mCurrentDragView != null;
        boolean full = ((mInfo.contents.size() % (mMaxCountX * mMaxCountY)) == 0);
        if (!isOpenState || !isDragging || !full) {
            CellLayout layout = (CellLayout)mContent.getChildAt(mContent.getPageCount() - 1);
            if (layout != null) {
                mContent.removeView(layout);
            }
        } 
    }

    /**
     * Ignores a null info or a screenId outside the existing pages; the view at the item's cell,
     * possibly null, is passed to the launcher.
     */
    public void refreshDummyIcon(ShortcutInfo info) {
        if (info == null || (info.screenId < 0) || (info.screenId >= mContent.getChildCount())) {
            return;
        }
        CellLayout layout = (CellLayout)mContent.getChildAt((int) info.screenId);
        if (layout != null) {
            View view = layout.getChildAt(info.cellX, info.cellY);
            mLauncher.refreshDummyIcon(view,info);
        }
    }

    /**
     * Same as getContent.
     */
    public XFolderPagedView getmContent() {
        return mContent;
    }
}
