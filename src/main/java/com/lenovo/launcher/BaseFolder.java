/*
 * Provides the shared base for a launcher folder view: it renames the folder, accepts application
 * and shortcut drops until the grid is full, builds item views, and can dismiss the folder by
 * moving every shortcut onto the workspace. Dismissal runs as one sequence. It saves each page's
 * cell occupancy, then finds a cell for each shortcut: first the current page, then the other
 * pages, then the last page or a new screen. If every shortcut fits, it snapshots active icons,
 * empties the folder, removes its icon and record, and animates snapshots from the icon to the new
 * cells. Otherwise it restores the saved occupancy and shows a toast. The fields
 * isNewScreenCreated, mActiveIconSnapList and the static sDismissAnimating carry state between
 * these steps.
 */
package com.lenovo.launcher;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ValueAnimator;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.PointF;
import android.graphics.Rect;
import android.graphics.RectF;
import android.text.Selection;
import android.util.AttributeSet;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.accessibility.AccessibilityEvent;
import android.view.accessibility.AccessibilityManager;
import android.view.animation.DecelerateInterpolator;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.lenovo.launcher.customui.Debug;

import java.util.ArrayList;
import java.util.List;

/**
 * Subclasses supply the layout, drag handling, open/close animation and item bookkeeping through
 * the abstract methods; this class holds the rename logic and the dismiss-to-workspace flow.
 */
public abstract class BaseFolder extends RelativeLayout implements DragSource,
        View.OnClickListener, View.OnLongClickListener, DropTarget,
        DragScroller, FolderInfo.FolderListener, TextView.OnEditorActionListener,
        View.OnFocusChangeListener {
    /**
     * Length in milliseconds of each shortcut's flight during dismissal; the staggered starts in
     * animChildToWorkspace add to it.
     */
    private static final int FOLDER_DISMISS_ANIMATE_DURATION = 300;
    LayoutInflater mInflater;
    IconCache mIconCache;

    protected Launcher mLauncher;
    protected DragController mDragController;

    protected FolderInfo mInfo;

    /**
     * Column and row counts copied from the device grid in the constructor; their product caps how
     * many items the folder accepts.
     */
    int mMaxCountX;
    int mMaxCountY;
    /**
     * For example a 4 by 5 grid gives 20, so isFull turns true at the twentieth item.
     */
    int mMaxNumItems;

    /**
     * Loaded from resources in the constructor; a typed name equal to it is treated like an empty
     * name in doneEditingFolderName.
     */
    String sDefaultFolderName;
    String mHintText;

    /**
     * Set by bind so the subclass can tell that the item views no longer match the newly bound
     * FolderInfo.
     */
    boolean mItemsInvalidated = false;
    BaseFolderIcon mFolderIcon;

    private final RectF tmpHitRect = new RectF();

    FolderEditText mFolderName;
    OnFolderStateLinstener mStateLinstener;

    /**
     * True between startEditingFolderName and doneEditingFolderName.
     */
    boolean mIsEditingName = false;

    // List of active icon app snaps
    private List<ImageView> mActiveIconSnapList = new ArrayList<ImageView>();

    // Whether a new screen was created while looking for space for dismissed shortcuts.
    private boolean isNewScreenCreated = false;
    /**
     * Static, so one flag covers all folders; it is true from the first animator start to the end
     * of the whole dismiss set.
     */
    private static boolean sDismissAnimating = false;
    /**
     * Folder state values; getState in this class always reports STATE_SMALL.
     */
    public static final int STATE_NONE = -1;
    public static final int STATE_SMALL = 0;
    public static final int STATE_ANIMATING = 1;
    public static final int STATE_OPEN = 2;
    abstract boolean isDestroyed();

    abstract float getPivotXForIconAnimation();

    abstract float getPivotYForIconAnimation();

    /**
     * Field initializers run after the superclass constructor, so getContext already returns the
     * context here.
     */
    InputMethodManager mInputMethodManager = (InputMethodManager) getContext()
            .getSystemService(Context.INPUT_METHOD_SERVICE);

    public BaseFolder(Context context, AttributeSet attrs) {
        super(context, attrs);
        // The grid size comes from the shared app state, so every folder gets the same capacity.
        LauncherAppState app = LauncherAppState.getInstance();

        DeviceProfile grid = app.getDynamicGrid().getDeviceProfile();
        setAlwaysDrawnWithCacheEnabled(false);
        mInflater = LayoutInflater.from(context);
        mIconCache = app.getIconCache();

        mMaxCountX = grid.numColumns;
        mMaxCountY = grid.numRows;

        mMaxNumItems = mMaxCountX * mMaxCountY;

        // The inflating context must be the Launcher activity itself, or this cast throws
        // ClassCastException.
        mLauncher = (Launcher) context;
        Resources res = getResources();

        // Both fields are still null at this point, so both strings are always read from
        // resources.
        if (sDefaultFolderName == null) {
            sDefaultFolderName = res.getString(R.string.folder_name);
        }
        if (mHintText == null) {
            mHintText = res.getString(R.string.folder_hint_text);
        }

        // Lets the folder take focus on touch, which doneEditingFolderName uses to pull focus off
        // the name field.
        setFocusableInTouchMode(true);
    }

    public void setStateLinstener(OnFolderStateLinstener l) {
        mStateLinstener = l;
    }

    public OnFolderStateLinstener getStateListener() {
        return mStateLinstener;
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
    }

    @Override
    public void onClick(View v) {
        // Only views tagged with a ShortcutInfo are forwarded, so the launcher handles launching;
        // clicks on other views are ignored.
        Object tag = v.getTag();
        if (tag instanceof ShortcutInfo) {
            // Open shortcut
            mLauncher.onClick(v);
        }
    }


    public void onFocusChange(View v, boolean hasFocus) {
        // When the user taps on the folder's name EditText and we get focus, clear the hint
        if (v == mFolderName && hasFocus) {
            startEditingFolderName();
        }
    }

    /**
     * M: To judge folder whether in editing mode.
     */
    public boolean isEditingName() {
        return mIsEditingName;
    }

    public void startEditingFolderName() {
        // Clearing the hint leaves the field blank while the user types.
        mFolderName.setHint("");
        mIsEditingName = true;
    }

    public void changeFolderNameDirectly() {
        // The field is refreshed only when the stored title is non-empty; the database write
        // happens either way.
        if (!(mInfo.title == null || mInfo.title.toString().isEmpty())) {
            mFolderName.setText(mInfo.title);
        }
        // Write to db
        LauncherModel.updateItemInDatabase(mLauncher, mInfo);
    }

    public void dismissEditingName() {
        // The soft keyboard is hidden only if the input method is active, then the name is
        // committed.
        boolean isOpen = mInputMethodManager.isActive();
        if (isOpen) {
            mInputMethodManager.hideSoftInputFromWindow(getWindowToken(), 0);
        }
        doneEditingFolderName(true);
    }

    public void sendCustomAccessibilityEvent(int type, String text) {
        AccessibilityManager accessibilityManager = (AccessibilityManager) getContext()
                .getSystemService(Context.ACCESSIBILITY_SERVICE);

        // Nothing is built or sent while accessibility is off.
        if (accessibilityManager.isEnabled()) {
            AccessibilityEvent event = AccessibilityEvent.obtain(type);
            onInitializeAccessibilityEvent(event);
            event.getText().add(text);
            accessibilityManager.sendAccessibilityEvent(event);
        }
    }

    public void doneEditingFolderName(boolean commit) {
        // The hint is put back first because startEditingFolderName cleared it.
        mFolderName.setHint(mHintText);
        // Convert to a string here to ensure that no other state associated
        // with the text field gets saved.
        String newTitle = mFolderName.getText().toString();

        // A blank name or one equal to the default is not saved; the field shows the stored title
        // again, or the default if that is blank. Example: typing three spaces over a stored
        // "Games" puts "Games" back and writes nothing to the database.
        if (newTitle.trim().equals("") || newTitle.trim().equals(sDefaultFolderName)) {
            mFolderName.setText("".equals(mInfo.title.toString().trim()) ? sDefaultFolderName :
                    mInfo.title.toString());
        } else {
            mInfo.setTitle(newTitle);
            LauncherModel.updateItemInDatabase(mLauncher, mInfo);
        }
        // The announcement uses the typed text even when the branch above rejected it.
        if (commit) {
            sendCustomAccessibilityEvent(
                    AccessibilityEvent.TYPE_WINDOW_STATE_CHANGED,
                    String.format(getContext()
                            .getString(R.string.folder_renamed), newTitle));
        }
        // Moving focus to the folder ends editing, and the selection is collapsed to the start so
        // no highlighted text is left behind.
        requestFocus();
        Selection.setSelection(mFolderName.getText(), 0, 0);
        mIsEditingName = false;
    }

    public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
        // Only the Done key ends editing; other editor actions return false so the text view
        // handles them.
        if (actionId == EditorInfo.IME_ACTION_DONE) {
            dismissEditingName();
            return true;
        }
        return false;
    }

    public View getEditTextRegion() {
        return mFolderName;
    }

    public int getCountX() {
        return mMaxCountX;
    }

    public int getCountY() {
        return mMaxCountY;
    }

    /**
     * We need to handle touch events to prevent them from falling through to the workspace below.
     */
    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        return true;
    }

    public void setDragController(DragController dragController) {
        mDragController = dragController;
    }

    void setFolderIcon(BaseFolderIcon icon) {
        mFolderIcon = icon;
    }

    public BaseFolderIcon getFolderIcon() {
        return mFolderIcon;
    }

    @Override
    public boolean dispatchPopulateAccessibilityEvent(AccessibilityEvent event) {
        // Consume the event so that the folder's items don't populate it.
        return true;
    }

    public FolderInfo getInfo() {
        return mInfo;
    }

    void bind(FolderInfo info) {
        // The subclass rebuilds its views when it sees mItemsInvalidated.
        mInfo = info;
        mItemsInvalidated = true;
    }

    static BaseFolder fromXml(Context context) {
        // Inflated with no parent, so the caller must attach the view; the cast assumes the
        // layout's root is a BaseFolder subclass.
        return (BaseFolder) LayoutInflater.from(context).
        inflate(R.layout.user_xfolder, null);
    }

    @Override
    public boolean acceptDrop(DragObject d) {
        // dragInfo is cast to ItemInfo without a check, so every drag source must supply one.
        final Object dragInfo = d.dragInfo;
        final int itemType = ((ItemInfo) dragInfo).itemType;
        // Example: with 20 items in a 4 by 5 folder, even an application is refused because isFull
        // is true.
        return (itemType == LauncherSettings.Favorites.ITEM_TYPE_APPLICATION || itemType ==
                LauncherSettings.Favorites.ITEM_TYPE_SHORTCUT) && !isFull();
    }

    public boolean supportsFlingToDelete() {
        return true;
    }

    public void onFlingToDelete(DragObject d, int x, int y, PointF vec) {
        // Do nothing
    }

    public void onFlingToDeleteCompleted() {
        // Do nothing
    }

    public void addItemLocationsInDatabase() {
        // Each item is written with the folder id as container, screen 0 and its own cell, in
        // reading order.
        ArrayList<View> list = getItemsInReadingOrder();
        for (int i = 0; i < list.size(); i++) {
            View v = list.get(i);
            ItemInfo info = (ItemInfo) v.getTag();
            LauncherModel.addItemToDatabase(mLauncher, info, mInfo.id, 0,
                    info.cellX, info.cellY, false);
        }
    }

    public boolean isDropEnabled() {
        return true;
    }

    public boolean isFull() {
        // Uses >= so a count above the cap also counts as full.
        return getItemCount() >= mMaxNumItems;
    }

    public void onTitleChanged(CharSequence title) {
    }

    abstract public void onDragEnter(DragObject dragObject);

    abstract public void onDragOver(DragObject dragObject);

    abstract public void onDragExit(DragObject dragObject);

    abstract public void onDrop(DragObject dragObject);

    abstract public void onDropCompleted(View target, DragObject d, boolean success,
            boolean isFlingToDelete);

    @Override
    public void getLocationInDragLayer(int[] loc) {
        mLauncher.getDragLayer().getLocationInDragLayer(this, loc);
    }

    public void getHitRectRelativeToDragLayer(Rect outRect) {
        getLauncher().getDragLayer().getDescendantRectRelativeToSelf(this, outRect);
    }

    public Launcher getLauncher() {
        return mLauncher;
    }

    /**
     * The folder never scrolls while dragging, so it reports no scroll area and ignores scroll
     * requests.
     */
    public boolean isInScrollArea() {
        return false;
    }

    public void scrollLeft() {
        // Do nothing
    }

    public void scrollRight() {
        // Do nothing
    }

    public boolean onEnterScrollArea(int x, int y, int direction) {
        return false;
    }

    public boolean onExitScrollArea() {
        return false;
    }

    abstract public void onRemoveAll();

    abstract public void onRemove(ShortcutInfo item);

    abstract public void onRemoveHiddenApp(ShortcutInfo item);

    public View createShortcut(ShortcutInfo info) {
        View view = null;
        // The active-icon view is used only under the default theme; otherwise an active-icon app
        // gets the plain icon.
        if (info.isActiveIconApp() && LauncherContext.isCurrentThemeIsDefaultTheme(mLauncher)) {
            // Create active icon shortcut.
            Debug.saveFolerLog("isActiveIconApp");
            // First, get active icon view.
            View innerView = ActiveIconUtil.getActiveIconView(mLauncher,
                    info.packageName, info, mIconCache);

            // Second, create ActiveIconView with inner view .
            view = mInflater.inflate(R.layout.application_active_icon, this, false);
            ActiveIconView activeIconView = (ActiveIconView) view;
            // The inner live view is built first and then wrapped, so the wrapper owns the live
            // content.
            activeIconView.applyFromShortcutInfo(info, innerView);

            // Third, set listeners.
            view.setOnClickListener(this);
            view.setOnLongClickListener(this);
            // Each view gets its own key listener instance along with the click and long-click
            // listeners.
            view.setOnKeyListener(new FolderKeyEventListener());
            // Fourth, set tag.
            view.setTag(info);
        } else {
            // Inflated with this folder as parent for layout params but not attached; the caller
            // adds it.
            BubbleTextView textView = (BubbleTextView) mInflater.inflate(R.layout.application,
                    this, false);
            textView.applyFromShortcutInfo(info, mIconCache);
            textView.setTextString(info.title);
            textView.setTag(info);

            // Setup the click listener
            textView.setOnClickListener(this);
            textView.setOnLongClickListener(this);
            textView.setOnKeyListener(new FolderKeyEventListener());
            view = textView;
        }
        return view;
    }

    public boolean insertItem(ShortcutInfo item, int screen, int cellX, int cellY) {
        // The base folder refuses inserts at a given cell; subclasses may override this.
        return false;
    }

    abstract public void onItemsChanged();

    abstract public void onAdd(ShortcutInfo item);

    public void cancelExitFolder() {
    }

    abstract public void completeDragExit();

    public boolean canOpenOrCloseFolder() {
        return true;
    }

    public int getState() {
        return STATE_SMALL;
    }

    public boolean isReordering() {
        return false;
    }

    abstract public View getViewForInfo(ShortcutInfo item);

    abstract public void showItem(ShortcutInfo item);

    abstract public void hideItem(ShortcutInfo item);

    abstract public void deferCompleteDropAfterUninstallActivity();

    abstract public void onUninstallActivityReturned(boolean success);

    abstract public ArrayList<View> getItemsInReadingOrder();

    abstract public int getFolderWidth();

    abstract public int getFolderHeight();

    abstract public void animateOpen(Runnable onComplete);

    abstract public void animateClosed(Runnable onComplete);

    abstract public int getItemCount();

    abstract public View getItemAt(int index);

    abstract public void notifyDrop();

    protected void clearView() {
    }

    abstract public int[] getFolderBgXY();

    public XFolderAnim getXFolderAnim() {
        return null;
    }

    public boolean checkFolderContent() {
        return true;
    }

    public static boolean hasActiveIconApp(Launcher launcher,
            FolderInfo folderInfo) {
        // Returns false for a null launcher, a null folder or a non-default theme, and stops at
        // the first active-icon app it finds.
        if (launcher != null && folderInfo != null &&
                LauncherContext.isCurrentThemeIsDefaultTheme(launcher)) {
            for (int i = 0; i < folderInfo.contents.size(); i++) {
                ShortcutInfo info = folderInfo.contents.get(i);
                if (info.isActiveIconApp()) {
                    return true;
                }
            }
        }
        return false;
    }

    // M: Dismiss the folder and move its shortcuts to the workspace.
    public void dismissFolder(int[] animPos) {
        // Positions are copied before removeAll empties mInfo.contents, which this loop reads.
        List<ShortcutPositionInfo> addShortcutPositionList = new ArrayList<ShortcutPositionInfo>();
        for (ShortcutInfo info : mInfo.contents) {
            addShortcutPositionList.add(new ShortcutPositionInfo(info));
        }

        // Add shortcuts to workspace.
        saveCellLayoutStatus();
        boolean hasEnoughSpace = checkHasEnoughSpace(addShortcutPositionList);
        if (hasEnoughSpace) {
            // Active icons are snapshotted while their folder views still exist, before
            // removeAllViews drops them.
            saveActiveIconSnap();
            mInfo.removeAll();
            clearView();
            removeAllViews();
            // Must run after removeAll; dismissMyshelf does nothing while the folder still has
            // contents.
            dismissMyshelf();
            animChildToWorkspace(addShortcutPositionList, animPos);
        } else {
            Log.i("DropTarget", "dismissFolder has not enough space !");
            Toast.makeText(getContext(),
                    getContext().getString(R.string.dismiss_folder_failed), Toast.LENGTH_LONG)
                    .show();
            // Failure rolls back occupancy changes made during the search, including the cells
            // marked on a newly added screen.
            restoreCellLayoutStatus();
            mLauncher.hideDeleteDropTarget();
        }
        // The list is only local, so clearing it just drops the references once the animator holds
        // what it needs.
        addShortcutPositionList.clear();
    }

    private View createView(ShortcutInfo item) {

        View shortcut = null;
        Workspace workspace = mLauncher.getWorkspace();
        // The current drop page is passed to createAppView even when the item lands on another
        // screen.
        CellLayout currentCellLayout = workspace.getCurrentDropLayout();
        int spanX = item.spanX;
        int spanY = item.spanY;

        shortcut = mLauncher.createAppView(currentCellLayout, item);
        // The view stays hidden until its flight ends; animateToTarget's end listener makes it
        // visible.
        shortcut.setVisibility(View.INVISIBLE);
        workspace.addDockViewItemToWorkspace(shortcut, LauncherSettings.Favorites.CONTAINER_DESKTOP,
                item.screenId, item.cellX, item.cellY, spanX, spanY);
        // The database record moves to the desktop container at the cell chosen during the space
        // check.
        LauncherModel.moveItemInDatabase(mLauncher, item, LauncherSettings.Favorites.CONTAINER_DESKTOP,
                item.screenId, item.cellX, item.cellY);
        return shortcut;

    }

    /**
     * Hook called at the end of dismissMyshelf; it does nothing here.
     */
    protected void removeRecord() {
    }

    private View createSnapViewForDismissFolder(View view, int[] animPos) {
        ImageView iv = null;
        // Active-icon snapshots are found by tag identity; the tag is the same ShortcutInfo the
        // saved snapshot carries, because createView tags the new view with that object.
        if (view instanceof ActiveIconView) {
            for (ImageView item : mActiveIconSnapList) {
                if (item.getTag() == view.getTag()) {
                    iv = item;
                    break;
                }
            }
        } else {
            iv = (ImageView) mLauncher.createSnapshot(view);
        }
        // Returns null when no saved snapshot matches an active icon.
        if (iv == null) {
            return null;
        }

        // A top-left pivot keeps the scaled image anchored at animPos instead of shrinking around
        // its center.
        iv.setPivotX(0.0f);
        iv.setPivotY(0.0f);
        float scaleFactor = mLauncher.getItemScale();
        iv.setScaleX(scaleFactor);
        iv.setScaleY(scaleFactor);
        // Sized to the drawable's natural size and placed at the folder icon position given by the
        // caller.
        DragLayer.LayoutParams lp = new DragLayer.LayoutParams(iv.getDrawable()
                .getIntrinsicWidth(), iv.getDrawable().getIntrinsicHeight());
        lp.x = animPos[0];
        lp.y = animPos[1];
        lp.customPosition = true;
        iv.setLeft(lp.x);
        iv.setTop(lp.y);
        iv.setLayoutParams(lp);
        return iv;
    }

    /**
     * Whether the dismiss animation is in going.
     */
    public static boolean isInDismissAnimation() {
        return sDismissAnimating;
    }

    /**
     * M: Animation shortcut from folder icon location to workspace.
     */
    private void animChildToWorkspace(List<ShortcutPositionInfo> addShortcutPositionList,
            int[] animPos) {
        // All shortcut flights run in one set so a single listener can mark the start and end of
        // the whole dismissal.
        final AnimatorSet set = new AnimatorSet();
        DismissAnimatorHelper animatorHelper = new DismissAnimatorHelper();
        // Computed once, so the first snapshot is appended on top and each later one goes in at
        // the same index, below the ones added before it.
        int insertIndex = mLauncher.getDragLayer().getChildCount();
        for (int i = 0; i < addShortcutPositionList.size(); i++) {
            ShortcutPositionInfo positionInfo = addShortcutPositionList.get(i);
            // Copies the chosen screen and cell into the ShortcutInfo before createView reads
            // them.
            positionInfo.match();
            View view = createView(positionInfo.shortcutInfo);
            View sourceView = createSnapViewForDismissFolder(view, animPos);
            mLauncher.getDragLayer().addView(sourceView, insertIndex);
            int[] targetPos = mLauncher.getWorkspaceTargetPosition(view);
            ValueAnimator va = animateToTarget(animPos, targetPos, view, sourceView);
            animatorHelper.animatorlist.add(va);
            // Starts are staggered by 80 ms; with three shortcuts they start at 0, 80 and 160 ms,
            // and the last ends at 460 ms.
            set.play(va).after(i == 0 ? 0 : i * 80);
        }
        set.addListener(new AnimatorListenerAdapter() {
            public void onAnimationEnd(Animator animation) {
                // Runs once after every flight has ended: clears the flag and resets the delete
                // drop target and status bar.
                mLauncher.getWorkspace().showDeleteTag();
                sDismissAnimating = false;
                mLauncher.hideDeleteDropTarget();
                mLauncher.getDeleteDropTarget().showStatusBarAndHideMe();
            }

            public void onAnimationStart(Animator animation) {
                sDismissAnimating = true;
            }
        });
        set.start();
        animatorHelper.animatorSet = set;
        // The launcher is given the set and its animators through the helper.
        mLauncher.setDismissFolderAnimatorSet(animatorHelper);
    }

    public ValueAnimator animateToTarget(int[] posWorld, int[] targetXY,
            final View targetView, final View sourceView) {
        // The start point is captured once; only the progress value changes per frame.
        int sourceX = posWorld[0];
        int sourceY = posWorld[1];
        int deltaX = targetXY[0] - posWorld[0];
        int deltaY = targetXY[1] - posWorld[1];
        ValueAnimator anim = ValueAnimator.ofFloat(0f, 1f);
        anim.setDuration(FOLDER_DISMISS_ANIMATE_DURATION);
        // Progress runs 0 to 1 with a decelerating curve, so each shortcut slows as it nears its
        // cell.
        anim.setInterpolator(new DecelerateInterpolator(1.5f));
        anim.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                // The real workspace view appears and the snapshot is removed in the same step, so
                // the icon never shows twice.
                targetView.setVisibility(View.VISIBLE);
                mLauncher.getDragLayer().removeView(sourceView);
                mLauncher.getDragLayer().invalidate();
                mLauncher.getWorkspace().invalidate();
            }
        });
        anim.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                // Position is start plus delta times progress. Example: from (100, 200) to (300,
                // 260) at progress 0.5 gives (200, 230).
                float value = ((Float) animation.getAnimatedValue()).floatValue();
                sourceView.setX(sourceX + deltaX * value);
                sourceView.setY(sourceY + deltaY * value);
            }
        });
        return anim;
    }

    /**
     * M: Remove the folder icon and its record once the folder is empty.
     */
    private void dismissMyshelf() {
        // Guard: the folder icon is removed only once the folder holds no items.
        int childcount = mInfo.contents.size();
        if (childcount > 0) {
            Log.d("DropTarget", "[BaseFolder] deleteMyshelf method: childCount > 0 so return");
            return;
        }
        CellLayout cellLayout = mLauncher.getCellLayout(mInfo.container,
                mInfo.screenId);
        // The icon is removed from the cell layout that matches the folder's container and screen.
        cellLayout.removeView(mFolderIcon);
        cellLayout.requestLayout();

        // The icon is unregistered as a drop target so drags no longer report it.
        if (mFolderIcon instanceof DropTarget) {
            mDragController.removeDropTarget((DropTarget) mFolderIcon);
        }

        // Removes the folder from the launcher, then deletes its database record, then calls the
        // removeRecord hook.
        mLauncher.removeFolder(mInfo);
        LauncherModel.deleteItemFromDatabase(mLauncher, mInfo);
        removeRecord();
    }

    /**
     * M: Snapshot for all active icon apps.
     */
    private void saveActiveIconSnap() {
        // Cleared first so snapshots from an earlier dismissal cannot be matched.
        mActiveIconSnapList.clear();
        List<View> viewList = getItemsInReadingOrder();
        for (View view : viewList) {
            if (view instanceof ActiveIconView) {
                ImageView iv = (ImageView) mLauncher.createSnapshot(view);
                mActiveIconSnapList.add(iv);
                // The snapshot shares the view's tag, which createSnapViewForDismissFolder later
                // compares by identity.
                iv.setTag(view.getTag());
            }
        }
    }

    /**
     * Check whether there is Enough space for shortcuts being dismissed from
     * folder.
     */
    private boolean checkHasEnoughSpace(List<BaseFolder.ShortcutPositionInfo> addShortcutPositionList) {
        // Once one item does not fit on the current page, this stays true and every later item
        // skips the current page.
        boolean needToAddScreen = false;
        Workspace workspace = mLauncher.getWorkspace();
        // Reset at the start of each check so screens added in an earlier check are not reused.
        isNewScreenCreated = false;

        // Each success writes the chosen screen and cell into the item; the first item that fits
        // nowhere makes the whole check fail.
        for (ShortcutPositionInfo item : addShortcutPositionList) {
            boolean isSuccess = false;

            if (needToAddScreen) {
                isSuccess = findAnyCellForAdd(item);
                if (!(isSuccess)) {
                    isSuccess = isAddToCreatedScreen(item);
                }
                if (!isSuccess) {
                    return false;
                }
                continue;
            }

            CellLayout currentCellLayout = workspace.getCurrentDropLayout();
            // Fallback order: the current page, then other pages through findAnyCellForAdd, then
            // the last or a new screen through isAddToCreatedScreen.
            if (!tryAddToSecifyCell(currentCellLayout, item)) {
                needToAddScreen = true;
                isSuccess = findAnyCellForAdd(item);
                if (!(isSuccess)) {
                    isSuccess = isAddToCreatedScreen(item);
                }
                if (!isSuccess) {
                    return false;
                }
            }
        }

        return true;
    }

    /**
     * M: In order to find any cell for the item.
     */
    private boolean findAnyCellForAdd(BaseFolder.ShortcutPositionInfo item) {
        Workspace workspace = mLauncher.getWorkspace();
        // Pages to the right of the current one are searched first, outward, then pages to the
        // left, nearest first. Example: current index 2 of 5 pages gives 3, 4, 1, 0.
        int curPageIndex = workspace.getPageIndexForScreenId(workspace.getCurrentScreenId());
        int childcount = workspace.getChildCount();
        boolean addSuccess = false;
        int i;
        for (i = curPageIndex + 1; i < childcount; i++) {
            CellLayout cl = (CellLayout) workspace.getPageAt(i);
            boolean isAdd = tryAddToSecifyCell(cl, item);
            if (isAdd) {
                addSuccess = true;
                break;
            }
        }
        if (!(addSuccess)) {
            for (i = curPageIndex - 1; i >= 0; i--) {
                CellLayout cl = (CellLayout) workspace.getPageAt(i);
                boolean isAdd = tryAddToSecifyCell(cl, item);
                if (isAdd) {
                    addSuccess = true;
                    break;
                }
            }
        }
        return addSuccess;
    }

    /**
     * M: In order to judge whether the item can be add to the new created
     * screen.
     */
    private boolean isAddToCreatedScreen(BaseFolder.ShortcutPositionInfo item) {
        boolean isOK = false;
        Workspace workspace = mLauncher.getWorkspace();
        int spanX = item.spanX;
        int spanY = item.spanY;

        // Only the last page is considered, so added screens always go after the existing ones.
        CellLayout lastCl = (CellLayout) workspace.getPageAt(workspace.getChildCount() - 1);
        if (lastCl == null) {
            return isOK;
        }

        // The last page is reused if it has no items or was created earlier in this check.
        if (lastCl.getItemChildCount() == 0 || isNewScreenCreated) {
            int[] targetPoint = new int[] { -1, -1 };
            lastCl.findCellForSpanExtra(targetPoint, spanX, spanY);
            if (targetPoint != null && targetPoint[0] >= 0 && targetPoint[1] >= 0) {
                isOK = true;
                item.cellX = targetPoint[0];
                item.cellY = targetPoint[1];
                item.screenId = workspace.getScreenIdForPageIndex(workspace.getChildCount() - 1);
                // A page for which isAddLayout is true is marked as created, so later items in the
                // same check keep filling it.
                if (lastCl.isAddLayout()) {
                    isNewScreenCreated = true;
                }
                return isOK;
            }
            Log.e("DropTarget", "isAddToCreatedScreen : showOutOfSpaceMessage");
        }
        // No new screen is added once the workspace holds 18 screens.
        if (workspace.getChildCount() == Workspace.MAX_SCREEN_COUNT && !lastCl.isAddLayout()) {
            return isOK;
        }
        // A new screen gets the item at cell (0, 0), and its cells are marked occupied so the next
        // item is placed elsewhere.
        boolean isAddScreen = workspace.addEmptyScreen();
        if (isAddScreen) {
            isOK = true;
            isNewScreenCreated = true;
            item.cellX = 0;
            item.cellY = 0;
            item.screenId = workspace.getScreenIdForPageIndex(workspace.getChildCount() - 1);
            CellLayout cl = (CellLayout) workspace.getPageAt(workspace.getChildCount() - 1);
            cl.markCellsOccupied(0, 0, spanX, spanY);
        }
        return isOK;
    }

    /**
     * M: Judge whether the item can be added to the specify cell layout.
     */
    private boolean tryAddToSecifyCell(CellLayout cellLayout, BaseFolder.ShortcutPositionInfo item) {
        boolean isAddSuccess = false;
        // A null layout just returns false.
        if (cellLayout != null) {
            Workspace workspace = mLauncher.getWorkspace();
            int spanX = item.spanX;
            int spanY = item.spanY;
            int[] targetPoint = new int[] { -1, -1 };
            cellLayout.findCellForSpanExtra(targetPoint, spanX, spanY);
            // The item's screen and cell are written only on success; on failure it keeps its
            // earlier values.
            if (targetPoint != null && targetPoint[0] >= 0 && targetPoint[1] >= 0) {
                isAddSuccess = true;
                item.screenId = workspace.getIdForScreen(cellLayout);
                item.cellX = targetPoint[0];
                item.cellY = targetPoint[1];
            } else {
                Log.e("DropTarget", "tryAddToSecifyCell : cannot find space");
            }
        }
        return isAddSuccess;
    }

    /**
     * M: Save the occuppied contents of all cellLayouts.
     */
    private void saveCellLayoutStatus() {
        // Saves occupancy for every page; restoreCellLayoutStatus walks the pages in the same way.
        Workspace workspace = mLauncher.getWorkspace();
        int count = workspace.getChildCount();
        for (int i = 0; i < count; i++) {
            CellLayout cl = (CellLayout) workspace.getPageAt(i);
            cl.saveOccupiedArray();
        }
    }

    /**
     * M: Restore the occuppied contents of all cellLayouts.
     */
    private void restoreCellLayoutStatus() {
        Workspace workspace = mLauncher.getWorkspace();
        int count = workspace.getChildCount();
        for (int i = 0; i < count; i++) {
            CellLayout cl = (CellLayout) workspace.getPageAt(i);
            cl.restoreOccupiedArray();
        }
    }

    private void markFolderIconAsUnoccupied() {
        CellLayout cellLayout = mLauncher.getCellLayout(mInfo.container, mInfo.screenId);
        cellLayout.markCellsAsUnoccupiedForView(mFolderIcon);
    }

    private void markFolderIconAsOccupied() {
        CellLayout cellLayout = mLauncher.getCellLayout(mInfo.container, mInfo.screenId);
        cellLayout.markCellsAsOccupiedForView(mFolderIcon);
    }

    /**
     * M: For holding each shortcut infos.
     */
    class ShortcutPositionInfo {
        int spanX;
        int spanY;
        int cellX;
        int cellY;
        long screenId;
        ShortcutInfo shortcutInfo = null;

        public ShortcutPositionInfo(ShortcutInfo shortcutInfo) {
            // With a null shortcut every field keeps its default and match does nothing.
            if (shortcutInfo != null) {
                // A span of 0 or less is raised to 1, so an unsized shortcut still reserves one
                // cell.
                this.spanX = Math.max(1, shortcutInfo.spanX);
                this.spanY = Math.max(1, shortcutInfo.spanY);
                this.screenId = shortcutInfo.screenId;
                this.cellX = shortcutInfo.cellX;
                this.cellY = shortcutInfo.cellY;
                this.shortcutInfo = shortcutInfo;
            }
        }

        /**
         * Only screen and cell are copied back; spans stay as they were.
         */
        public void match() {
            if (shortcutInfo != null) {
                shortcutInfo.screenId = this.screenId;
                shortcutInfo.cellX = this.cellX;
                shortcutInfo.cellY = this.cellY;
            }
        }
    }

    // M: For holding animators of dismiss animation.
    public static class DismissAnimatorHelper {
        public List<ValueAnimator> animatorlist = new ArrayList<ValueAnimator>();
        public AnimatorSet animatorSet;
    }

    /**
     * Callbacks for a folder opening or closing.
     */
    public interface OnFolderStateLinstener {
        void onFolderOpen();

        void onFolderClose();
    }
}
