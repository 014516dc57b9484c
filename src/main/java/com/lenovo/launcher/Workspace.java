package com.lenovo.launcher;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Point;
import android.graphics.PointF;
import android.graphics.Rect;
import android.preference.PreferenceManager;
import android.util.AttributeSet;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.lenovo.launcher.effect.SphereDrawAdapter;
import com.lenovo.launcher.reorder.ReoderInterface;
import com.lenovo.launcher.reorder.Reorder;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Map;
import java.util.Random;

/**
 * The home screen pages. Every page is a CellLayout kept under its screen id (the id of its
 * row in the workspaceScreens table); the page order is the screen order. Items are added
 * into a page (or into the dock for CONTAINER_HOTSEAT) with addInScreen. The workspace is a
 * drag source for its items and the dock's, a drop target for items dropped on a page or on
 * the dock, and the drag scroller that turns pages while an item rests at a screen edge.
 */
public class Workspace extends SmoothPagedView
		implements DropTarget, DragSource, DragScroller, ReoderInterface {
	private static final String TAG = "Workspace";

	/** The most pages the screen manager allows. */
	static final int MAX_SCREEN_COUNT = 18;

	private static final String PREF_DEFAULT_PAGE = "workspace_default_page";
	private static final String PREF_SLIDE_EFFECT = "pref_workspace_slide_effect";
	private static final String ACTION_TITLE_COLOR = "com.lenovo.launcher.action_title_color";
	private static final String[] RANDOM_EFFECTS = {
			"WAVE", "ROTATE", "BULLDOZE", "WINDMILL", "CUBE" };
	private static final int DRAG_BITMAP_PADDING = 2;

	private Launcher mLauncher;
	private DragController mDragController;
	private View.OnLongClickListener mLongClickListener;

	private final HashMap<Long, CellLayout> mWorkspaceScreens = new HashMap<Long, CellLayout>();
	private final ArrayList<Long> mScreenOrder = new ArrayList<Long>();
	private int mDefaultPage;

	private boolean mInEditViewMode = false;
	private float mNewScale = 1f;
	private float mFinalWorkspaceTranslationY = 0f;

	/** The item being dragged from a page or the dock, null when none. */
	private CellLayout.CellInfo mDragInfo;
	private CellLayout mDragSourceLayout;
	private int mDragItemSpanX = 1;
	private int mDragItemSpanY = 1;
	private final int[] mTargetCell = new int[2];
	private final int[] mTempXY = new int[2];
	private final Rect mTempRect = new Rect();
	private CellLayout mDragOverLayout;
	private boolean mInScrollArea = false;
	/** The drag view is already flying back to the dragged item's cell. */
	private boolean mAnimatingBack = false;

	/** Set by setDropToFirstNotOccupied: the next drop goes to this cell. */
	private boolean mDropToFirstNotOccupied = false;
	private final int[] mFirstNotOccupiedCell = new int[2];

	private boolean mDeferDropAfterUninstall = false;
	private boolean mUninstallSuccessful = false;
	private Runnable mDeferredAction;

	/** True while a dock item is taken out of the dock, so the dock closes the gap. */
	private boolean mRefreshHotseatLayout = false;
	/** True when the current gesture began on a widget: page scrolling needs a longer move. */
	private boolean mWidgetDown = false;
	private int mCurrentEventType = 0;
	/** Screen point of the last touch-down, to tell a long press on the page indicator. */
	private float mDownRawX;
	private float mDownRawY;
	/** The current gesture belongs to the page indicator (after a long press on it). */
	private boolean mIndicatorTouch = false;

	private String mSlideEffect = "NONE";
	private final Random mRandom = new Random();
	private ScrollTextView mPageTextView;

	public Workspace(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public Workspace(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		if (context instanceof Launcher) {
			mLauncher = (Launcher) context;
		}
		mDefaultPage = context.getSharedPreferences(LauncherAppState.getSharedPreferencesKey(),
				Context.MODE_PRIVATE).getInt(PREF_DEFAULT_PAGE, 0);
		mCurrentPage = mDefaultPage;
		DeviceProfile grid = getDeviceProfile();
		if (grid != null) {
			mCellCountX = grid.numColumns;
			mCellCountY = grid.numRows;
		}
		setMotionEventSplittingEnabled(true);
		setClipChildren(false);
		setClipToPadding(false);
	}

	/**
	 * The pages draw into the top padding (a first-row icon's unread number). At rest only the current page draws, into
	 * the side padding too (a last-column icon's number); moving, the sides keep the neighbouring pages out.
	 */
	@Override
	protected void dispatchDraw(Canvas canvas) {
		int save = canvas.save();
		int sides = isAtRest() ? 0 : 1;
		canvas.clipRect(getScrollX() + getPaddingLeft() * sides, getScrollY(), getScrollX() + getWidth() - getPaddingRight() * sides,
				getScrollY() + getHeight() - getPaddingBottom());
		super.dispatchDraw(canvas);
		canvas.restoreToCount(save);
	}

	@Override
	protected boolean drawChild(Canvas canvas, View child, long drawingTime) {
		return (!isAtRest() || child == getPageAt(getCurrentPage())) && super.drawChild(canvas, child, drawingTime);
	}

	private boolean isAtRest() {
		return !mIsPageMoving && getScrollX() == getScrollForPage(getCurrentPage());
	}

	private static DeviceProfile getDeviceProfile() {
		LauncherAppState app = LauncherAppState.getInstance();
		if (app == null || app.getDynamicGrid() == null) {
			return null;
		}
		return app.getDynamicGrid().getDeviceProfile();
	}

	/**
	 * Joins the workspace to the drag controller (as drop target and drag scroller) and to the
	 * page indicator of the launcher's layout, and reads the slide effect setting.
	 */
	public void setup(DragController dragController) {
		mDragController = dragController;
		if (mDragController != null) {
			mDragController.addDropTarget(this);
			mDragController.setDragScoller(this);
		}
		if (mLauncher != null) {
			View indicator = mLauncher.findViewById(R.id.page_indicator);
			if (indicator instanceof StretchPageIndicator) {
				setPageIndicator((StretchPageIndicator) indicator);
				attachPageTextView((StretchPageIndicator) indicator);
				// Registered after the workspace, so a drag over the indicator goes to it.
				if (mDragController != null) {
					mDragController.addDropTarget((StretchPageIndicator) indicator);
				}
			}
		}
		syncWorkspaceSlide();
	}

	/**
	 * The page number shown above the indicator while it is dragged: put in the indicator's
	 * parent, just above the indicator.
	 */
	private void attachPageTextView(StretchPageIndicator indicator) {
		ViewParent parent = indicator.getParent();
		if (!(parent instanceof FrameLayout)) {
			return;
		}
		mPageTextView = new ScrollTextView(getContext());
		mPageTextView.setVisibility(View.INVISIBLE);
		FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT,
				getResources().getDimensionPixelSize(R.dimen.core_pages_page_text_height),
				Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL);
		lp.bottomMargin = getResources().getDimensionPixelSize(
				R.dimen.core_pages_page_text_margin_bottom);
		((FrameLayout) parent).addView(mPageTextView, lp);
		indicator.setTextView(mPageTextView);
		// With its page number view in place, the indicator can stretch while touched or
		// dragged over, and scroll the pages to the page under the finger.
		indicator.setEnterEnabel();
	}

	@Override
	public void setOnLongClickListener(View.OnLongClickListener l) {
		mLongClickListener = l;
		super.setOnLongClickListener(l);
	}

	// ---- screens -----------------------------------------------------------------------

	/** Pages are added by insertNewWorkspaceScreen, not built from a data set. */
	@Override
	public void syncPages() {
	}

	/** Items are added to the pages by addInScreen as they are bound. */
	@Override
	public void syncPageItems(int page, boolean immediate) {
	}

	/**
	 * Adds a page for the screen id at the end.
	 */
	public CellLayout insertNewWorkspaceScreen(long screenId) {
		return insertNewWorkspaceScreen(screenId, getChildCount());
	}

	public CellLayout insertNewWorkspaceScreen(long screenId, int insertIndex) {
		CellLayout existing = mWorkspaceScreens.get(screenId);
		if (existing != null) {
			Log.w(TAG, "screen id " + screenId + " already exists");
			return existing;
		}
		CellLayout newScreen = (CellLayout) LayoutInflater.from(getContext()).inflate(
				R.layout.workspace_screen, this, false);
		DeviceProfile grid = getDeviceProfile();
		if (grid != null && grid.numColumns > 0 && grid.numRows > 0) {
			newScreen.setGridSize(grid.numColumns, grid.numRows);
		}
		newScreen.setOnLongClickListener(mLongClickListener);
		newScreen.setSoundEffectsEnabled(false);
		insertIndex = Math.max(0, Math.min(insertIndex, getChildCount()));
		mWorkspaceScreens.put(screenId, newScreen);
		mScreenOrder.add(Math.min(insertIndex, mScreenOrder.size()), screenId);
		addView(newScreen, insertIndex);
		if (mCellCountX <= 0) {
			mCellCountX = newScreen.getCountX();
			mCellCountY = newScreen.getCountY();
		}
		return newScreen;
	}

	public void removeAllWorkspaceScreens() {
		removeAllViews();
		mWorkspaceScreens.clear();
		mScreenOrder.clear();
		mCurrentPage = 0;
		mNextPage = INVALID_PAGE;
	}

	public CellLayout getScreenWithId(long screenId) {
		return mWorkspaceScreens.get(screenId);
	}

	public long getIdForScreen(CellLayout layout) {
		for (Map.Entry<Long, CellLayout> e : mWorkspaceScreens.entrySet()) {
			if (e.getValue() == layout) {
				return e.getKey();
			}
		}
		return -1;
	}

	public ArrayList<Long> getScreenOrder() {
		return mScreenOrder;
	}

	public int getPageIndexForScreenId(long screenId) {
		return indexOfChild(mWorkspaceScreens.get(screenId));
	}

	public long getScreenIdForPageIndex(int index) {
		View page = getPageAt(index);
		if (page instanceof CellLayout) {
			return getIdForScreen((CellLayout) page);
		}
		return -1;
	}

	public long getCurrentScreenId() {
		return getScreenIdForPageIndex(getCurrentPage());
	}

	/**
	 * Takes a new page order (screen ids, as the screen manager left the pages) as the screen
	 * order.
	 */
	public void updateScreenOrder(ArrayList<Long> screenOrder) {
		mScreenOrder.clear();
		for (Long id : screenOrder) {
			if (id != null && mWorkspaceScreens.containsKey(id)) {
				mScreenOrder.add(id);
			}
		}
		// Pages whose id the list missed keep their place at the end.
		for (int i = 0; i < getChildCount(); i++) {
			long id = getScreenIdForPageIndex(i);
			if (id != -1 && !mScreenOrder.contains(id)) {
				mScreenOrder.add(id);
			}
		}
	}

	/** The screen order of the real pages (no "+" page), as it is saved. */
	private ArrayList<Long> getSavedScreenOrder() {
		ArrayList<Long> order = new ArrayList<Long>();
		for (int i = 0; i < getChildCount(); i++) {
			View page = getChildAt(i);
			if (page instanceof CellLayout && !((CellLayout) page).isAddLayout()) {
				long id = getIdForScreen((CellLayout) page);
				if (id != -1) {
					order.add(id);
				}
			}
		}
		return order;
	}

	private void saveScreenOrder() {
		mScreenOrder.clear();
		for (int i = 0; i < getChildCount(); i++) {
			long id = getScreenIdForPageIndex(i);
			if (id != -1) {
				mScreenOrder.add(id);
			}
		}
		LauncherModel.updateWorkspaceScreenOrder(getContext(), getSavedScreenOrder());
	}

	private long generateNewScreenId() {
		long max = -1;
		for (Long id : mWorkspaceScreens.keySet()) {
			max = Math.max(max, id);
		}
		return max + 1;
	}

	private CellLayout getLastAddLayout() {
		for (int i = getChildCount() - 1; i >= 0; i--) {
			View page = getChildAt(i);
			if (page instanceof CellLayout && ((CellLayout) page).isAddLayout()) {
				return (CellLayout) page;
			}
		}
		return null;
	}

	/**
	 * Makes sure the last page is an empty page to put an item on: the "+" page becomes a real
	 * one, otherwise a new page is added. False when the workspace is full.
	 */
	public boolean addEmptyScreen() {
		CellLayout addLayout = getLastAddLayout();
		if (addLayout != null && indexOfChild(addLayout) == getChildCount() - 1) {
			addLayout.setAddLayout(false);
			saveScreenOrder();
			return true;
		}
		if (getChildCount() >= MAX_SCREEN_COUNT) {
			return false;
		}
		insertNewWorkspaceScreen(generateNewScreenId());
		saveScreenOrder();
		return true;
	}

	/** Adds the "+" page at the end (screen management), when there is room for it. */
	public void addEmptyAddScreen() {
		if (getLastAddLayout() != null || getChildCount() >= MAX_SCREEN_COUNT) {
			return;
		}
		CellLayout layout = insertNewWorkspaceScreen(generateNewScreenId());
		layout.setAddLayout(true);
	}

	/** Puts an empty real page in front of the "+" page. */
	public void addEmptyScreenBeforeAddPage() {
		CellLayout addLayout = getLastAddLayout();
		int index = addLayout != null ? indexOfChild(addLayout) : getChildCount();
		if (getChildCount() >= MAX_SCREEN_COUNT + (addLayout != null ? 1 : 0)) {
			return;
		}
		insertNewWorkspaceScreen(generateNewScreenId(), index);
		saveScreenOrder();
	}

	/** Drops the "+" pages that hold nothing. */
	public void removeEmptyAddScreen() {
		boolean removed = false;
		for (int i = getChildCount() - 1; i >= 0; i--) {
			View page = getChildAt(i);
			if (page instanceof CellLayout && ((CellLayout) page).isAddLayout()
					&& ((CellLayout) page).getItemChildCount() == 0) {
				removeScreen((CellLayout) page);
				removed = true;
			}
		}
		if (removed) {
			mScreenOrder.clear();
			for (int i = 0; i < getChildCount(); i++) {
				mScreenOrder.add(getScreenIdForPageIndex(i));
			}
		}
	}

	/** Removes the page at the index when it holds no item, and saves the new order. */
	public void removeEmptyScreenAt(int index) {
		View page = getPageAt(index);
		if (!(page instanceof CellLayout)) {
			return;
		}
		CellLayout layout = (CellLayout) page;
		if (layout.getItemChildCount() > 0) {
			Log.w(TAG, "page " + index + " is not empty, kept");
			return;
		}
		removeScreen(layout);
		if (index < mDefaultPage) {
			setDefaultPage(mDefaultPage - 1);
		}
		if (mDefaultPage >= getChildCount()) {
			setDefaultPage(Math.max(0, getChildCount() - 1));
		}
		saveScreenOrder();
	}

	private void removeScreen(CellLayout layout) {
		long id = getIdForScreen(layout);
		mWorkspaceScreens.remove(id);
		mScreenOrder.remove(id);
		removeView(layout);
	}

	public int getDefaultPageIndex() {
		return mDefaultPage;
	}

	/** Sets the home page (kept across starts). */
	public void setDefaultPage(int page) {
		if (page < 0) {
			return;
		}
		mDefaultPage = page;
		getContext().getSharedPreferences(LauncherAppState.getSharedPreferencesKey(),
				Context.MODE_PRIVATE).edit().putInt(PREF_DEFAULT_PAGE, page).apply();
	}

	// ---- items -------------------------------------------------------------------------

	/**
	 * Puts an item view into a page, or into the dock for CONTAINER_HOTSEAT (where x is the
	 * rank in the dock).
	 */
	public void addInScreen(View child, long container, long screenId, int x, int y,
			int spanX, int spanY) {
		CellLayout layout;
		if (container == LauncherSettings.Favorites.CONTAINER_HOTSEAT) {
			Hotseat hotseat = mLauncher != null ? mLauncher.getHotseat() : null;
			layout = hotseat != null ? hotseat.getLayout() : null;
			if (hotseat != null) {
				int rank = x;
				x = hotseat.getCellXFromOrder(rank);
				y = hotseat.getCellYFromOrder(rank);
			}
		} else {
			layout = getScreenWithId(screenId);
		}
		if (layout == null) {
			Log.e(TAG, "no layout for container " + container + " screen " + screenId);
			return;
		}
		ViewGroup.LayoutParams genericLp = child.getLayoutParams();
		CellLayout.LayoutParams lp;
		if (genericLp instanceof CellLayout.LayoutParams) {
			lp = (CellLayout.LayoutParams) genericLp;
			lp.cellX = x;
			lp.cellY = y;
			lp.cellHSpan = spanX;
			lp.cellVSpan = spanY;
		} else {
			lp = new CellLayout.LayoutParams(x, y, spanX, spanY);
		}
		Object tag = child.getTag();
		int childId = tag instanceof ItemInfo ? (int) ((ItemInfo) tag).id : -1;
		if (tag instanceof ItemInfo && mLongClickListener != null) {
			child.setOnLongClickListener(mLongClickListener);
		}
		if (!layout.addViewToCellLayout(child, -1, childId, lp, true)) {
			Log.w(TAG, "could not add " + tag + " at " + x + "," + y);
		}
	}

	/** An item taken out of the dock's multi-selection lands on a page. */
	public void addDockViewItemToWorkspace(View child, int container, long screenId, int x, int y,
			int spanX, int spanY) {
		addInScreen(child, container, screenId, x, y, spanX, spanY);
	}

	/** The containers of all pages and of the dock. */
	public ArrayList<ShortcutAndWidgetContainer> getAllShortcutAndWidgetContainers() {
		ArrayList<ShortcutAndWidgetContainer> containers = new ArrayList<ShortcutAndWidgetContainer>();
		for (CellLayout layout : getAllLayouts()) {
			containers.add(layout.getShortcutsAndWidgets());
		}
		return containers;
	}

	private ArrayList<CellLayout> getAllLayouts() {
		ArrayList<CellLayout> layouts = new ArrayList<CellLayout>();
		for (int i = 0; i < getChildCount(); i++) {
			View page = getChildAt(i);
			if (page instanceof CellLayout) {
				layouts.add((CellLayout) page);
			}
		}
		CellLayout hotseatLayout = getHotseatLayout();
		if (hotseatLayout != null) {
			layouts.add(hotseatLayout);
		}
		return layouts;
	}

	private CellLayout getHotseatLayout() {
		if (mLauncher == null || mLauncher.getHotseat() == null) {
			return null;
		}
		return mLauncher.getHotseat().getLayout();
	}

	public CellLayout getParentCellLayoutForView(View v) {
		for (CellLayout layout : getAllLayouts()) {
			if (layout.getShortcutsAndWidgets().indexOfChild(v) > -1) {
				return layout;
			}
		}
		return null;
	}

	public View getViewForTag(Object tag) {
		for (CellLayout layout : getAllLayouts()) {
			ShortcutAndWidgetContainer container = layout.getShortcutsAndWidgets();
			for (int i = 0; i < container.getChildCount(); i++) {
				View child = container.getChildAt(i);
				if (child.getTag() == tag) {
					return child;
				}
			}
		}
		return null;
	}

	public View getFolderViewById(long folderId) {
		for (CellLayout layout : getAllLayouts()) {
			ShortcutAndWidgetContainer container = layout.getShortcutsAndWidgets();
			for (int i = 0; i < container.getChildCount(); i++) {
				View child = container.getChildAt(i);
				if (child.getTag() instanceof FolderInfo && ((FolderInfo) child.getTag()).id == folderId) {
					return child;
				}
			}
		}
		return null;
	}

	/**
	 * Every shortcut shown on the pages and in the dock, with the contents of their folders.
	 */
	public ArrayList<ShortcutInfo> loadAllShortcutInfo() {
		ArrayList<ShortcutInfo> result = new ArrayList<ShortcutInfo>();
		for (CellLayout layout : getAllLayouts()) {
			ShortcutAndWidgetContainer container = layout.getShortcutsAndWidgets();
			for (int i = 0; i < container.getChildCount(); i++) {
				Object tag = container.getChildAt(i).getTag();
				if (tag instanceof ShortcutInfo) {
					result.add((ShortcutInfo) tag);
				} else if (tag instanceof FolderInfo) {
					result.addAll(((FolderInfo) tag).contents);
				}
			}
		}
		return result;
	}

	/** The open folder: a folder in the drag layer that is shown. */
	public BaseFolder getOpenFolder() {
		if (mLauncher == null || mLauncher.getDragLayer() == null) {
			return null;
		}
		DragLayer dragLayer = mLauncher.getDragLayer();
		for (int i = 0; i < dragLayer.getChildCount(); i++) {
			View child = dragLayer.getChildAt(i);
			if (child instanceof BaseFolder && child.getVisibility() == View.VISIBLE) {
				BaseFolder folder = (BaseFolder) child;
				if (folder.getInfo() == null || folder.getInfo().opened) {
					return folder;
				}
			}
		}
		return null;
	}

	/**
	 * Writes the cells of the layout's items to the database (after a reorder).
	 */
	public void updateItemLocationsInDatabase(CellLayout layout) {
		if (layout == null) {
			return;
		}
		boolean isHotseat = mLauncher != null && mLauncher.isHotseatLayout(layout);
		long container = isHotseat ? LauncherSettings.Favorites.CONTAINER_HOTSEAT
				: LauncherSettings.Favorites.CONTAINER_DESKTOP;
		long screenId = isHotseat ? -1 : getIdForScreen(layout);
		ShortcutAndWidgetContainer children = layout.getShortcutsAndWidgets();
		for (int i = 0; i < children.getChildCount(); i++) {
			View v = children.getChildAt(i);
			if (!(v.getTag() instanceof ItemInfo)) {
				continue;
			}
			ItemInfo info = (ItemInfo) v.getTag();
			CellLayout.LayoutParams lp = (CellLayout.LayoutParams) v.getLayoutParams();
			long itemScreen = isHotseat ? lp.cellX : screenId;
			LauncherModel.moveItemInDatabase(getContext(), info, container, itemScreen,
					lp.cellX, lp.cellY);
		}
	}

	/**
	 * Packs the items of a page toward the top-left in reading order and saves their cells.
	 */
	public void reorderItemsManualPositive(int pageIndex) {
		View page = getPageAt(pageIndex);
		if (!(page instanceof CellLayout) || ((CellLayout) page).isAddLayout()) {
			return;
		}
		new Reorder(this).reorder(buildSwapGrid((CellLayout) page, null));
	}

	/**
	 * The items of a layout as a reorder grid: each view at the cell of its top-left corner.
	 * The view left out (the one being dragged) is not in it.
	 */
	private static Reorder.SwapItem[][] buildSwapGrid(CellLayout layout, View leaveOut) {
		Reorder.SwapItem[][] grid = new Reorder.SwapItem[layout.getCountX()][layout.getCountY()];
		ShortcutAndWidgetContainer container = layout.getShortcutsAndWidgets();
		for (int i = 0; i < container.getChildCount(); i++) {
			View v = container.getChildAt(i);
			CellLayout.LayoutParams lp = (CellLayout.LayoutParams) v.getLayoutParams();
			if (v == leaveOut || lp.cellX < 0 || lp.cellY < 0 || lp.cellX >= grid.length
					|| lp.cellY >= grid[0].length) {
				continue;
			}
			grid[lp.cellX][lp.cellY] = new Reorder.SwapItem(v, lp.cellX, lp.cellY,
					lp.cellHSpan, lp.cellVSpan);
		}
		return grid;
	}

	/** Moves the views of a reorder plan of one page to their new cells and saves them. */
	private boolean applySwapGrid(Reorder.SwapItem[][] grid, boolean isDraw) {
		ArrayList<Reorder.SwapItem> moved = new ArrayList<Reorder.SwapItem>();
		for (Reorder.SwapItem item : Reorder.itemsInOrder(grid)) {
			if (item.isMoved() && item.item instanceof View) {
				moved.add(item);
			}
		}
		if (moved.isEmpty()) {
			return false;
		}
		CellLayout layout = getParentCellLayoutForView((View) moved.get(0).item);
		if (layout == null) {
			return false;
		}
		// All moved views leave their cells first, so that a chain of moves frees its cells.
		for (Reorder.SwapItem item : moved) {
			layout.markCellsAsUnoccupiedForView((View) item.item);
		}
		long screenId = getIdForScreen(layout);
		for (Reorder.SwapItem item : moved) {
			View v = (View) item.item;
			CellLayout.LayoutParams lp = (CellLayout.LayoutParams) v.getLayoutParams();
			lp.cellX = lp.tmpCellX = item.toX;
			lp.cellY = lp.tmpCellY = item.toY;
			layout.markCellsAsOccupiedForView(v);
			if (v.getTag() instanceof ItemInfo) {
				LauncherModel.moveItemInDatabase(getContext(), (ItemInfo) v.getTag(),
						LauncherSettings.Favorites.CONTAINER_DESKTOP, screenId, item.toX, item.toY);
			}
			if (isDraw) {
				v.requestLayout();
			}
		}
		layout.getShortcutsAndWidgets().requestLayout();
		return true;
	}

	@Override
	public boolean reorder(Reorder.SwapItem[][] swapItems) {
		return applySwapGrid(swapItems, true);
	}

	@Override
	public boolean reorderReverse(Reorder.SwapItem[][] swapItems) {
		return applySwapGrid(swapItems, true);
	}

	@Override
	public boolean reorderAll(Reorder.SwapItem[][][] swapItems, boolean isDraw) {
		boolean changed = false;
		for (Reorder.SwapItem[][] grid : swapItems) {
			changed |= applySwapGrid(grid, isDraw);
		}
		if (isDraw) {
			workspaceInvalidate();
		}
		return changed;
	}

	/** Packs the items of every page toward the top-left (the auto reorder setting). */
	public void reorderAllPages() {
		ArrayList<Reorder.SwapItem[][]> grids = new ArrayList<Reorder.SwapItem[][]>();
		for (int i = 0; i < getChildCount(); i++) {
			View page = getChildAt(i);
			if (page instanceof CellLayout && !((CellLayout) page).isAddLayout()) {
				grids.add(buildSwapGrid((CellLayout) page, null));
			}
		}
		new Reorder(this).reorderAll(grids.toArray(new Reorder.SwapItem[grids.size()][][]), true);
	}

	public int[] estimateItemSize(int hSpan, int vSpan, ItemInfo itemInfo, boolean springLoaded) {
		int[] size = new int[2];
		View page = getChildCount() > 0 ? getPageAt(Math.max(0, getCurrentPage())) : null;
		if (page instanceof CellLayout) {
			CellLayout layout = (CellLayout) page;
			size[0] = hSpan * layout.getCellWidth() + Math.max(0, hSpan - 1) * layout.getWidthGap();
			size[1] = vSpan * layout.getCellHeight() + Math.max(0, vSpan - 1) * layout.getHeightGap();
		} else {
			DeviceProfile grid = getDeviceProfile();
			if (grid != null) {
				size[0] = hSpan * grid.cellWidthPx;
				size[1] = vSpan * grid.cellHeightPx;
			}
		}
		if (springLoaded) {
			size[0] = (int) (size[0] * mNewScale);
			size[1] = (int) (size[1] * mNewScale);
		}
		return size;
	}

	@Override
	public int getCellCountX() {
		return mCellCountX;
	}

	@Override
	public int getCellCountY() {
		return mCellCountY;
	}

	public CellLayout getCurrentDropLayout() {
		View page = getPageAt(getNextPage());
		return page instanceof CellLayout ? (CellLayout) page : null;
	}

	// ---- modes and appearance ----------------------------------------------------------

	public boolean isInEditViewMode() {
		return mInEditViewMode;
	}

	public float getNewScale() {
		return mNewScale;
	}

	public float getFinalWorkspaceTranslationY() {
		return mFinalWorkspaceTranslationY;
	}

	/** A widget took the touch-down: the pages need a longer move before they scroll. */
	public void setWidgetDown() {
		mWidgetDown = true;
	}

	public void setCurrentEventType(int type) {
		mCurrentEventType = type;
	}

	public boolean isRefreshHotseatLayout() {
		return mRefreshHotseatLayout;
	}

	public void workspaceInvalidate() {
		for (int i = 0; i < getChildCount(); i++) {
			View page = getChildAt(i);
			page.invalidate();
			if (page instanceof CellLayout) {
				invalidateChildren(((CellLayout) page).getShortcutsAndWidgets());
			}
		}
		invalidate();
	}

	public void hotseatLayoutInvalidate() {
		CellLayout hotseatLayout = getHotseatLayout();
		if (hotseatLayout != null) {
			hotseatLayout.invalidate();
			invalidateChildren(hotseatLayout.getShortcutsAndWidgets());
		}
	}

	private static void invalidateChildren(ViewGroup group) {
		for (int i = 0; i < group.getChildCount(); i++) {
			group.getChildAt(i).invalidate();
		}
	}

	/** Icons redraw their delete tag (edit mode) after a folder went away. */
	public void showDeleteTag() {
		workspaceInvalidate();
		hotseatLayoutInvalidate();
	}

	/**
	 * Applies a change to every item view; for the title colour action, value is the new
	 * text colour of the titles.
	 */
	public void invalidateAllViews(String action, int value) {
		for (CellLayout layout : getAllLayouts()) {
			ShortcutAndWidgetContainer container = layout.getShortcutsAndWidgets();
			for (int i = 0; i < container.getChildCount(); i++) {
				View child = container.getChildAt(i);
				if (ACTION_TITLE_COLOR.equals(action)) {
					applyTitleColor(child, value);
				}
				child.invalidate();
			}
		}
	}

	private static void applyTitleColor(View v, int color) {
		if (v instanceof ActiveIconView) {
			((ActiveIconView) v).setTextColor(color);
		} else if (v instanceof TextView) {
			((TextView) v).setTextColor(color);
		} else if (v instanceof ViewGroup) {
			ViewGroup group = (ViewGroup) v;
			for (int i = 0; i < group.getChildCount(); i++) {
				applyTitleColor(group.getChildAt(i), color);
			}
		}
	}

	/**
	 * Reads the slide effect setting and sets the matching page drawing: none, a transform
	 * effect, the sphere or cylinder, or a random transform each time the pages start moving.
	 */
	public void syncWorkspaceSlide() {
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getContext());
		mSlideEffect = prefs.getString(PREF_SLIDE_EFFECT, "NONE");
		if (mDrawAdapter != null) {
			mDrawAdapter.reset();
		}
		if (mSlideEffect == null || "NONE".equals(mSlideEffect)) {
			mDrawAdapter = null;
		} else if ("SPHERE".equals(mSlideEffect) || "CYLINDER".equals(mSlideEffect)) {
			initSphereDrawAdapter();
		} else {
			initDrawPageAdaper();
		}
		invalidate();
	}

	@Override
	public void initSphereDrawAdapter() {
		mDrawAdapter = new SphereDrawAdapter("SPHERE".equals(mSlideEffect), this);
		mDrawAdapterDrawsPage = true;
	}

	@Override
	public void initDrawPageAdaper() {
		NormalDrawAdapter adapter = new NormalDrawAdapter(this);
		adapter.setSlideValue(pickEffect());
		mDrawAdapter = adapter;
		mDrawAdapterDrawsPage = false;
	}

	private String pickEffect() {
		if ("RANDOM".equals(mSlideEffect)) {
			return RANDOM_EFFECTS[mRandom.nextInt(RANDOM_EFFECTS.length)];
		}
		return mSlideEffect;
	}

	/**
	 * A swipe to the right past the first page (the pages pulled beyond their left end) opens
	 * the left category screen.
	 */
	@Override
	protected void onScrollInteractionEnd() {
		super.onScrollInteractionEnd();
		if (mLauncher != null && !isLoop() && getCurrentPage() == 0 && !isInEditViewMode()
				&& getScrollX() < getScrollForPage(0) - getWidth() / 12) {
			mLauncher.showLeftScreen();
		}
	}

	@Override
	protected void onPageBeginMoving() {
		super.onPageBeginMoving();
		if ("RANDOM".equals(mSlideEffect) && mDrawAdapter instanceof NormalDrawAdapter) {
			((NormalDrawAdapter) mDrawAdapter).setSlideValue(pickEffect());
		}
	}

	@Override
	protected void onPageEndMoving() {
		super.onPageEndMoving();
		if (mDrawAdapter instanceof NormalDrawAdapter && getChildCount() > 0) {
			((NormalDrawAdapter) mDrawAdapter).onPageEndMoving();
		}
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		if (ev.getActionMasked() == MotionEvent.ACTION_DOWN) {
			mWidgetDown = false;
			mIndicatorTouch = false;
			mDownRawX = ev.getRawX();
			mDownRawY = ev.getRawY();
		}
		if (mIndicatorTouch) {
			return true;
		}
		if (getOpenFolder() != null) {
			return false;
		}
		return super.onInterceptTouchEvent(ev);
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		final int action = ev.getActionMasked();
		if (action == MotionEvent.ACTION_DOWN) {
			mIndicatorTouch = false;
			mDownRawX = ev.getRawX();
			mDownRawY = ev.getRawY();
		}
		if (mIndicatorTouch && mPageIndicator != null) {
			// The indicator works with the screen coordinates of the event.
			mPageIndicator.onTouchEvent(ev);
			if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
				mIndicatorTouch = false;
			}
			return true;
		}
		return super.onTouchEvent(ev);
	}

	/**
	 * The indicator in its rest state lets touches through to the pages; a long press there
	 * opens it (page numbers under the finger) and the rest of the gesture is passed to it.
	 */
	@Override
	public boolean performLongClick() {
		if (isTouchInPageIndicator(mDownRawX, mDownRawY)) {
			mIndicatorTouch = true;
			setPressed(false);
			mPageIndicator.mOldX = (int) mDownRawX;
			return mPageIndicator.processLongClick();
		}
		return super.performLongClick();
	}

	private boolean isTouchInPageIndicator(float rawX, float rawY) {
		StretchPageIndicator indicator = mPageIndicator;
		if (indicator == null || !indicator.isShown() || !indicator.isEnterEnabel()
				|| getOpenFolder() != null) {
			return false;
		}
		int[] loc = new int[2];
		indicator.getLocationOnScreen(loc);
		return rawX >= loc[0] && rawX < loc[0] + indicator.getWidth()
				&& rawY >= loc[1] && rawY < loc[1] + indicator.getHeight();
	}

	@Override
	protected void determineScrollingStart(MotionEvent ev) {
		super.determineScrollingStart(ev, mWidgetDown ? 2.0f : 1.0f);
	}

	// ---- drag source -------------------------------------------------------------------

	/**
	 * Starts dragging a view. For a view of a page or of the dock the cell it leaves is
	 * remembered (getDraggingInfo) and the view hidden until the drop.
	 */
	public void beginDragShared(View child, DragSource source) {
		if (mDragController == null || mLauncher == null) {
			return;
		}
		if (source == this && child.getTag() instanceof ItemInfo) {
			CellLayout layout = getParentCellLayoutForView(child);
			if (layout == null) {
				return;
			}
			ItemInfo info = (ItemInfo) child.getTag();
			mDragInfo = new CellLayout.CellInfo(child, info);
			CellLayout.LayoutParams lp = (CellLayout.LayoutParams) child.getLayoutParams();
			mDragInfo.cellX = lp.cellX;
			mDragInfo.cellY = lp.cellY;
			mDragSourceLayout = layout;
			if (child instanceof BaseFolderIcon) {
				// A folder dropped on the delete bar is dismissed through its folder view.
				((BaseFolderIcon) child).getFolder();
			}
			onDragStartedWithItem(child);
			layout.prepareChildForDrag(child);
		}
		Bitmap b = createDragBitmap(child);
		if (b == null) {
			return;
		}
		float scale = mLauncher.getDragLayer().getLocationInDragLayer(child, mTempXY);
		int dragLayerX = Math.round(mTempXY[0] - (b.getWidth() - scale * child.getWidth()) / 2);
		int dragLayerY = Math.round(mTempXY[1] - (b.getHeight() - scale * child.getHeight()) / 2);
		Point dragVisualizeOffset = new Point(-DRAG_BITMAP_PADDING / 2, DRAG_BITMAP_PADDING / 2);
		Rect dragRect = new Rect(0, 0, b.getWidth(), b.getHeight());
		if (source == this) {
			child.setVisibility(View.INVISIBLE);
		}
		mDragController.startDrag(b, dragLayerX, dragLayerY, source, child.getTag(),
				DragController.DRAG_ACTION_MOVE, dragVisualizeOffset, dragRect, scale);
		if (mPageIndicator != null) {
			mPageIndicator.startEnterAnimation(true);
		}
	}

	private Bitmap createDragBitmap(View v) {
		int w = v.getWidth();
		int h = v.getHeight();
		if (w <= 0 || h <= 0) {
			w = Math.max(1, v.getMeasuredWidth());
			h = Math.max(1, v.getMeasuredHeight());
		}
		Bitmap b = Bitmap.createBitmap(w + DRAG_BITMAP_PADDING, h + DRAG_BITMAP_PADDING,
				Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(b);
		canvas.translate(DRAG_BITMAP_PADDING / 2 - v.getScrollX(), DRAG_BITMAP_PADDING / 2 - v.getScrollY());
		v.draw(canvas);
		return b;
	}

	/** A drag of this view begins (from a folder or the workspace): its span is used for drops. */
	public void onDragStartedWithItem(View v) {
		Object tag = v.getTag();
		if (tag instanceof ItemInfo) {
			mDragItemSpanX = Math.max(1, ((ItemInfo) tag).spanX);
			mDragItemSpanY = Math.max(1, ((ItemInfo) tag).spanY);
		} else {
			mDragItemSpanX = mDragItemSpanY = 1;
		}
	}

	/** A drag of a new item (widget or shortcut from the strip) begins. */
	public void onDragStartedWithItem(ItemInfo info, Bitmap b, boolean clipAlpha) {
		mDragItemSpanX = info != null ? Math.max(1, info.spanX) : 1;
		mDragItemSpanY = info != null ? Math.max(1, info.spanY) : 1;
	}

	public CellLayout.CellInfo getDraggingInfo() {
		return mDragInfo;
	}

	public CellLayout.CellInfo getDragInfo() {
		return mDragInfo;
	}

	/** A drag that began elsewhere ended outside the workspace: drop the drag state. */
	public void onDropCompleteOutside() {
		clearDragState();
	}

	private void clearDragState() {
		CellLayout hotseatLayout = getHotseatLayout();
		if (hotseatLayout instanceof HotseatLayout && mDragSourceLayout == hotseatLayout) {
			((HotseatLayout) hotseatLayout).onDragEnd();
			((HotseatLayout) hotseatLayout).resetDragSourceTag();
		}
		if (mDragOverLayout != null) {
			mDragOverLayout.setIsDragOverlapping(false);
			mDragOverLayout = null;
		}
		mDragInfo = null;
		mDragSourceLayout = null;
		mAnimatingBack = false;
		mDragItemSpanX = mDragItemSpanY = 1;
		mDropToFirstNotOccupied = false;
		mRefreshHotseatLayout = false;
		if (mPageIndicator != null && !mInEditViewMode) {
			mPageIndicator.startNormalAnimation();
		}
	}

	@Override
	public boolean supportsFlingToDelete() {
		return true;
	}

	@Override
	public void onFlingToDeleteCompleted() {
		// The delete target removed the item; the drop completion clears the state.
	}

	/** The delete bar started an uninstall: the end of the drop waits for its result. */
	public void deferCompleteDropAfterUninstallActivity() {
		mDeferDropAfterUninstall = true;
	}

	public void onUninstallActivityReturned(boolean success) {
		mDeferDropAfterUninstall = false;
		mUninstallSuccessful = success;
		if (mDeferredAction != null) {
			Runnable action = mDeferredAction;
			mDeferredAction = null;
			action.run();
		}
	}

	@Override
	public void onDropCompleted(final View target, final DragObject d,
			final boolean isFlingToDelete, final boolean success) {
		if (mDeferDropAfterUninstall) {
			mDeferredAction = new Runnable() {
				public void run() {
					onDropCompletedInternal(target, d, isFlingToDelete, success, true);
				}
			};
			return;
		}
		onDropCompletedInternal(target, d, isFlingToDelete, success, false);
	}

	private void onDropCompletedInternal(View target, DragObject d, boolean isFlingToDelete,
			boolean success, boolean afterUninstall) {
		// An uninstall that was cancelled leaves the item where it was.
		boolean removed = (success || isFlingToDelete) && !(afterUninstall && !mUninstallSuccessful);
		if (mDragInfo != null && mDragInfo.cell != null) {
			View cell = mDragInfo.cell;
			if (removed && target != this) {
				// The item went to another place (a folder, the delete bar): its view leaves.
				CellLayout parent = getParentCellLayoutForView(cell);
				if (parent != null && parent == mDragSourceLayout) {
					if (mLauncher != null && mLauncher.isHotseatLayout(parent)) {
						mRefreshHotseatLayout = true;
					}
					parent.removeView(cell);
					mRefreshHotseatLayout = false;
				}
				if (cell instanceof DropTarget && mDragController != null) {
					mDragController.removeDropTarget((DropTarget) cell);
				}
			} else if (!removed) {
				if (d != null && d.dragView != null && d.deferDragViewCleanupPostAnimation
						&& !d.cancelled && !mAnimatingBack && mLauncher != null) {
					// The drag view flies back to the item, which shows again at the end.
					mLauncher.getDragLayer().animateViewIntoPosition(d.dragView, cell);
				} else if (!mAnimatingBack) {
					cell.setVisibility(View.VISIBLE);
				}
				CellLayout parent = getParentCellLayoutForView(cell);
				if (parent != null) {
					// Its cells were freed for the drag (prepareChildForDrag): taken again.
					parent.markCellsAsOccupiedForView(cell);
					parent.onDropChild(cell);
				}
			}
		}
		clearDragState();
	}

	// ---- drop target -------------------------------------------------------------------

	@Override
	public boolean isDropEnabled() {
		return getVisibility() == View.VISIBLE;
	}

	/** The next drop lands in this cell of the current page. */
	public void setDropToFirstNotOccupied(int cellX, int cellY) {
		mDropToFirstNotOccupied = true;
		mFirstNotOccupiedCell[0] = cellX;
		mFirstNotOccupiedCell[1] = cellY;
	}

	@Override
	public boolean acceptDrop(DragObject d) {
		if (mDropToFirstNotOccupied) {
			return true;
		}
		Object info = d.dragInfo;
		if (!(info instanceof ShortcutInfo || info instanceof FolderInfo || info instanceof PendingAddItemInfo
				|| (mDragInfo != null && d.dragSource == this))) {
			return false;
		}
		CellLayout layout = getDropLayoutFor(d);
		if (layout == null) {
			return false;
		}
		if (findMergeTarget(layout, d) != null) {
			return true;
		}
		int[] cell = findDropPlace(layout, d, false);
		if (cell == null) {
			if (mLauncher != null) {
				mLauncher.showOutOfSpaceMessage(mLauncher.isHotseatLayout(layout));
			}
			return false;
		}
		return true;
	}

	@Override
	public void onDrop(DragObject d) {
		CellLayout layout;
		int[] cell;
		if (mDropToFirstNotOccupied) {
			layout = getCurrentDropLayout();
			cell = new int[] { mFirstNotOccupiedCell[0], mFirstNotOccupiedCell[1] };
			mDropToFirstNotOccupied = false;
		} else {
			layout = getDropLayoutFor(d);
			View mergeTarget = layout == null ? null : findMergeTarget(layout, d);
			if (mergeTarget != null) {
				dropOntoIcon(layout, mergeTarget, d);
				return;
			}
			cell = layout == null ? null : findDropPlace(layout, d, true);
		}
		if (layout == null || cell == null || !(d.dragInfo instanceof ItemInfo)) {
			Log.w(TAG, "drop without a place: " + d.dragInfo);
			return;
		}
		boolean toHotseat = mLauncher != null && mLauncher.isHotseatLayout(layout);
		long container = toHotseat ? LauncherSettings.Favorites.CONTAINER_HOTSEAT
				: LauncherSettings.Favorites.CONTAINER_DESKTOP;
		long screenId = toHotseat ? cell[0] : getIdForScreen(layout);
		ItemInfo info = (ItemInfo) d.dragInfo;
		if (info instanceof PendingAddItemInfo) {
			// An entry of the Add tools strip: added at the cell as a tap on it adds it.
			mLauncher.getDragController().onDeferredEndDrag(d.dragView);
			if (info instanceof PendingAddWidgetInfo) {
				mLauncher.animateAddWidget((PendingAddWidgetInfo) info, container, screenId, cell,
						Launcher.getSpanForWidget(mLauncher, ((PendingAddWidgetInfo) info).info), null, null, null);
			} else if (info instanceof LenovoWidgetViewInfo) {
				mLauncher.animateAddWidget((LenovoWidgetViewInfo) info, container, screenId, cell, null, null, null, null);
			} else {
				mLauncher.processShortcutFromDrop(((PendingAddItemInfo) info).componentName, container, screenId, cell, null);
			}
			return;
		}
		int spanX = Math.max(1, info.spanX);
		int spanY = Math.max(1, info.spanY);

		View view;
		if (mDragInfo != null && d.dragSource == this && mDragInfo.cell != null) {
			// A move within the pages and the dock.
			view = mDragInfo.cell;
			CellLayout parent = getParentCellLayoutForView(view);
			if (parent != null) {
				boolean fromHotseat = mLauncher != null && mLauncher.isHotseatLayout(parent);
				if (fromHotseat) {
					mRefreshHotseatLayout = true;
				}
				parent.removeView(view);
				mRefreshHotseatLayout = false;
				if (fromHotseat && parent instanceof HotseatLayout) {
					// The dock closes the gap the item left and keeps the new order.
					((HotseatLayout) parent).reorderAllIconsJustUI();
					if (!toHotseat) {
						updateItemLocationsInDatabase(parent);
						mLauncher.getHotseat().updateHistory();
					}
				}
			}
			if (toHotseat) {
				cell[0] = makeDockRoom(layout, cell[0]);
				screenId = cell[0];
			}
			addInScreenAt(view, layout, cell[0], cell[1], spanX, spanY);
		} else if (info instanceof ShortcutInfo) {
			view = mLauncher.createShortcut(R.layout.application, layout, (ShortcutInfo) info);
			if (toHotseat) {
				cell[0] = makeDockRoom(layout, cell[0]);
				screenId = cell[0];
			}
			addInScreenAt(view, layout, cell[0], cell[1], spanX, spanY);
		} else if (info instanceof FolderInfo) {
			view = XFolderIcon.fromXml(R.layout.folder_icon, mLauncher, layout, (FolderInfo) info,
					LauncherAppState.getInstance().getIconCache());
			if (toHotseat) {
				cell[0] = makeDockRoom(layout, cell[0]);
				screenId = cell[0];
			}
			addInScreenAt(view, layout, cell[0], cell[1], spanX, spanY);
		} else {
			Log.w(TAG, "item type not dropped on the workspace: " + info);
			return;
		}
		LauncherModel.addOrMoveItemInDatabase(getContext(), info, container, screenId,
				cell[0], cell[1]);
		view.setVisibility(View.VISIBLE);
		if (d.dragView != null && mLauncher != null && d.deferDragViewCleanupPostAnimation) {
			mLauncher.getDragLayer().animateViewIntoPosition(d.dragView, view);
		}
		if (toHotseat) {
			// The dock saves its order (FolderHistory) as a child is dropped on it.
			layout.onDropChild(view);
			hotseatLayoutInvalidate();
		}
	}

	/**
	 * The icon a shortcut is dropped onto, when the centre of the drag view lies on the middle of
	 * its picture (within a third of an icon of its cell's centre): a folder icon with room takes
	 * it in, another shortcut makes a folder with it. Null otherwise (the drop then takes a cell).
	 */
	private View findMergeTarget(CellLayout layout, DragObject d) {
		if (!(d.dragInfo instanceof ShortcutInfo) || mLauncher == null) {
			return null;
		}
		float[] center = getDragViewVisualCenter(d, layout);
		int[] cell = new int[2];
		layout.pointToCellExact((int) center[0], (int) center[1], cell);
		if (cell[0] < 0 || cell[1] < 0 || cell[0] >= layout.getCountX() || cell[1] >= layout.getCountY()) {
			return null;
		}
		View target = layout.getChildAt(cell[0], cell[1]);
		if (target == null || (mDragInfo != null && target == mDragInfo.cell)) {
			return null;
		}
		int[] middle = new int[2];
		layout.cellToCenterPoint(cell[0], cell[1], middle);
		int radius = LauncherAppState.getInstance().getDynamicGrid().getDeviceProfile().iconSizePx / 3;
		if (Math.hypot(center[0] - middle[0], center[1] - middle[1]) > radius) {
			return null;
		}
		if (target instanceof BaseFolderIcon) {
			BaseFolder folder = ((BaseFolderIcon) target).getFolder();
			return folder != null && !folder.isFull() ? target : null;
		}
		return target.getTag() instanceof ShortcutInfo ? target : null;
	}

	/**
	 * Drops the dragged shortcut onto a folder icon (it joins the folder) or onto a shortcut (the
	 * two make a new folder in that shortcut's cell, the one under first). The dragged view leaves
	 * its page; the folder saves its items.
	 */
	private void dropOntoIcon(CellLayout layout, View target, DragObject d) {
		ShortcutInfo dragged = (ShortcutInfo) d.dragInfo;
		if (mDragInfo != null && d.dragSource == this && mDragInfo.cell != null) {
			CellLayout parent = getParentCellLayoutForView(mDragInfo.cell);
			if (parent != null) {
				parent.removeView(mDragInfo.cell);
			}
		}
		if (d.dragView != null && d.deferDragViewCleanupPostAnimation) {
			d.deferDragViewCleanupPostAnimation = false;
		}
		if (target instanceof BaseFolderIcon) {
			((BaseFolderIcon) target).onDrop(d);
			return;
		}
		ShortcutInfo under = (ShortcutInfo) target.getTag();
		boolean toHotseat = mLauncher.isHotseatLayout(layout);
		long container = toHotseat ? LauncherSettings.Favorites.CONTAINER_HOTSEAT
				: LauncherSettings.Favorites.CONTAINER_DESKTOP;
		long screenId = toHotseat ? under.cellX : getIdForScreen(layout);
		int cellX = under.cellX;
		int cellY = under.cellY;
		layout.removeView(target);
		BaseFolderIcon folder = mLauncher.addFolder(layout, container, screenId, cellX, cellY);
		folder.addItem(under);
		folder.onDrop(d);
		folder.setVisibility(View.VISIBLE);
	}

	/**
	 * Opens the dock slot at the rank: the dock's icons from that rank on move one place right
	 * (HotseatLayout.makeAnEmptyCell). Returns the rank, at most the number of dock icons.
	 */
	private int makeDockRoom(CellLayout dock, int rank) {
		rank = Math.max(0, Math.min(rank, dock.getShortcutsAndWidgets().getChildCount()));
		if (dock instanceof HotseatLayout) {
			((HotseatLayout) dock).makeAnEmptyCell(rank);
		}
		return rank;
	}

	/**
	 * Where a drop lands. In the dock: { rank, 0 }, the rank being the number of the other dock
	 * icons left of the drag view's centre (null when the dock is full). On a page: the cell under
	 * the drag view when it is free; when a 1x1 item is there, the items from that cell on move one
	 * place on to make room (Reorder.planMakeRoom, carried out only when apply is set); otherwise
	 * the nearest free cell (null when the page is full).
	 */
	private int[] findDropPlace(CellLayout layout, DragObject d, boolean apply) {
		View dragged = mDragInfo != null && d.dragSource == this ? mDragInfo.cell : null;
		if (mLauncher != null && mLauncher.isHotseatLayout(layout)) {
			ShortcutAndWidgetContainer icons = layout.getShortcutsAndWidgets();
			float[] center = getDragViewVisualCenter(d, layout);
			int others = 0;
			int rank = 0;
			for (int i = 0; i < icons.getChildCount(); i++) {
				View v = icons.getChildAt(i);
				if (v == dragged) {
					continue;
				}
				others++;
				if (v.getLeft() + v.getTranslationX() + v.getWidth() / 2f < center[0]) {
					rank++;
				}
			}
			return others < layout.getCountX() ? new int[] { rank, 0 } : null;
		}
		int spanX = d.dragInfo instanceof ItemInfo ? Math.max(1, ((ItemInfo) d.dragInfo).spanX) : 1;
		int spanY = d.dragInfo instanceof ItemInfo ? Math.max(1, ((ItemInfo) d.dragInfo).spanY) : 1;
		float[] center = getDragViewVisualCenter(d, layout);
		int[] target = layout.findNearestArea((int) center[0], (int) center[1], spanX, spanY, null);
		if (target[0] >= 0 && isVacant(layout, target[0], target[1], spanX, spanY, dragged)) {
			return target;
		}
		if (target[0] >= 0 && spanX == 1 && spanY == 1) {
			Reorder.SwapItem[][] grid = buildSwapGrid(layout, dragged);
			if (Reorder.planMakeRoom(grid, target[0], target[1])) {
				if (apply) {
					applySwapGrid(grid, true);
				}
				return target;
			}
		}
		return findDropCell(layout, d);
	}

	private void addInScreenAt(View view, CellLayout layout, int x, int y, int spanX, int spanY) {
		CellLayout.LayoutParams lp = new CellLayout.LayoutParams(x, y, spanX, spanY);
		Object tag = view.getTag();
		if (tag instanceof ItemInfo && mLongClickListener != null) {
			view.setOnLongClickListener(mLongClickListener);
		}
		int childId = tag instanceof ItemInfo ? (int) ((ItemInfo) tag).id : -1;
		layout.addViewToCellLayout(view, -1, childId, lp, true);
	}

	/** An item the indicator could not take goes back where it came from. */
	public void animateToOldPlace(DragObject d) {
		mDropToFirstNotOccupied = false;
		if (mDragInfo != null && mDragInfo.cell != null && d.dragSource == this) {
			View cell = mDragInfo.cell;
			if (d.dragView != null && mLauncher != null && d.deferDragViewCleanupPostAnimation) {
				mAnimatingBack = true;
				mLauncher.getDragLayer().animateViewIntoPosition(d.dragView, cell);
			} else {
				cell.setVisibility(View.VISIBLE);
			}
		}
	}

	/**
	 * The dock when the drag point is over it, otherwise the current page.
	 */
	private CellLayout getDropLayoutFor(DragObject d) {
		CellLayout hotseatLayout = getHotseatLayout();
		if (hotseatLayout != null && hotseatLayout.isShown() && mLauncher != null) {
			int[] p = dragLayerPoint(d);
			mLauncher.getDragLayer().getDescendantRectRelativeToSelf(hotseatLayout, mTempRect);
			if (mTempRect.contains(p[0], p[1])) {
				return hotseatLayout;
			}
		}
		return getCurrentDropLayout();
	}

	/** The drag point (d.x, d.y are relative to this view) in drag layer coordinates. */
	private int[] dragLayerPoint(DragObject d) {
		int[] loc = new int[2];
		getLocationInDragLayer(loc);
		return new int[] { d.x + loc[0], d.y + loc[1] };
	}

	/**
	 * The free cell (for the dragged item's span) nearest to the centre of the drag view, or
	 * null when the layout is full. The dragged item's own cell counts as free.
	 */
	private int[] findDropCell(CellLayout layout, DragObject d) {
		int spanX = mDragItemSpanX;
		int spanY = mDragItemSpanY;
		if (d.dragInfo instanceof ItemInfo) {
			spanX = Math.max(1, ((ItemInfo) d.dragInfo).spanX);
			spanY = Math.max(1, ((ItemInfo) d.dragInfo).spanY);
		}
		float[] center = getDragViewVisualCenter(d, layout);
		View ignore = mDragInfo != null ? mDragInfo.cell : null;
		int[] best = null;
		double bestDistance = Double.MAX_VALUE;
		int[] point = new int[2];
		int spanWidth = spanX * layout.getCellWidth() + (spanX - 1) * layout.getWidthGap();
		int spanHeight = spanY * layout.getCellHeight() + (spanY - 1) * layout.getHeightGap();
		for (int y = 0; y + spanY <= layout.getCountY(); y++) {
			for (int x = 0; x + spanX <= layout.getCountX(); x++) {
				if (!isVacant(layout, x, y, spanX, spanY, ignore)) {
					continue;
				}
				layout.cellToPoint(x, y, point);
				double distance = Math.hypot(point[0] + spanWidth / 2.0 - center[0],
						point[1] + spanHeight / 2.0 - center[1]);
				if (distance < bestDistance) {
					bestDistance = distance;
					best = new int[] { x, y };
				}
			}
		}
		return best;
	}

	private static boolean isVacant(CellLayout layout, int x, int y, int spanX, int spanY,
			View ignore) {
		for (int i = x; i < x + spanX; i++) {
			for (int j = y; j < y + spanY; j++) {
				if (layout.isOccupied(i, j) && (ignore == null || layout.getChildAt(i, j) != ignore)) {
					return false;
				}
			}
		}
		return true;
	}

	/** Centre of the drag view in the layout's coordinates. */
	private float[] getDragViewVisualCenter(DragObject d, CellLayout layout) {
		int[] p = dragLayerPoint(d);
		float x = p[0] - d.xOffset;
		float y = p[1] - d.yOffset;
		if (d.dragView != null) {
			x += d.dragView.getDragRegionWidth() / 2f;
			y += d.dragView.getDragRegionHeight() / 2f;
		}
		int[] layoutLoc = new int[2];
		float scale = mLauncher.getDragLayer().getLocationInDragLayer(layout, layoutLoc);
		if (scale <= 0) {
			scale = 1f;
		}
		return new float[] { (x - layoutLoc[0]) / scale, (y - layoutLoc[1]) / scale };
	}

	@Override
	public void onDragEnter(DragObject d) {
		setDragOverLayout(getCurrentDropLayout());
	}

	@Override
	public void onDragOver(DragObject d) {
		if (!mInScrollArea) {
			setDragOverLayout(getDropLayoutFor(d));
		}
	}

	@Override
	public void onDragExit(DragObject d) {
		setDragOverLayout(null);
	}

	private void setDragOverLayout(CellLayout layout) {
		if (mDragOverLayout == layout) {
			return;
		}
		CellLayout hotseatLayout = getHotseatLayout();
		if (mDragOverLayout != null) {
			mDragOverLayout.setIsDragOverlapping(false);
			if (mDragOverLayout == hotseatLayout) {
				// A dock icon dragged out: the dock closes its slot after its reorder delay.
				mDragOverLayout.onDragExit();
			}
		}
		mDragOverLayout = layout;
		if (mDragOverLayout != null) {
			mDragOverLayout.setIsDragOverlapping(true);
			if (mDragOverLayout == hotseatLayout) {
				mDragOverLayout.onDragEnter();
				if (hotseatLayout instanceof HotseatLayout && mDragSourceLayout == hotseatLayout
						&& mDragController != null && mDragController.isDragging()) {
					// Back over the dock: its slot opens again.
					((HotseatLayout) hotseatLayout).retrieveCellCount(false);
				}
			}
		}
	}

	@Override
	public void onFlingToDelete(DragObject d, int x, int y, PointF vec) {
		// The workspace is never the fling-to-delete target.
	}

	@Override
	public void getHitRectRelativeToDragLayer(Rect outRect) {
		if (mLauncher != null) {
			mLauncher.getDragLayer().getDescendantRectRelativeToSelf(this, outRect);
		} else {
			getHitRect(outRect);
		}
	}

	@Override
	public void getLocationInDragLayer(int[] loc) {
		if (mLauncher != null) {
			mLauncher.getDragLayer().getLocationInDragLayer(this, loc);
		} else {
			loc[0] = getLeft();
			loc[1] = getTop();
		}
	}

	// ---- drag scroller -----------------------------------------------------------------

	@Override
	public boolean onEnterScrollArea(int x, int y, int direction) {
		if (getOpenFolder() != null) {
			return false;
		}
		mInScrollArea = true;
		final int page = getNextPage() + (direction == DragController.SCROLL_LEFT ? -1 : 1);
		if (page >= 0 && page < getPageCount()) {
			setDragOverLayout((CellLayout) getPageAt(page));
			return true;
		}
		return false;
	}

	@Override
	public boolean onExitScrollArea() {
		if (mInScrollArea) {
			mInScrollArea = false;
			setDragOverLayout(getCurrentDropLayout());
			return true;
		}
		return false;
	}
	// ---- edit menu area: edit mode flag, page loop, wallpaper scroll -------------------------

	/** Edit mode (the edit menu replaces the dock); set by Launcher.enterEditMode/exitEditMode. */
	public void setEditViewMode(boolean inEditViewMode) {
		mInEditViewMode = inEditViewMode;
		invalidate();
	}

	/** Whether the pages wrap around: past the last page comes the first, and back. */
	public void setWorkspaceLoop(boolean loop) {
		mLoop = loop;
	}

	/**
	 * With the loop on, the pages can be dragged past either end; let go there far enough, they
	 * wrap to the page at the other end.
	 */
	@Override
	public void snapToDestination() {
		int count = getPageCount();
		int pageWidth = getPageWidth();
		if (mLoop && count > 1 && pageWidth > 0) {
			int scrollX = getScrollX();
			int maxScroll = getScrollForPage(count - 1);
			int threshold = pageWidth / 3;
			if (scrollX > maxScroll + threshold) {
				setCurrentPage(0);
				return;
			} else if (scrollX < getScrollForPage(0) - threshold) {
				setCurrentPage(count - 1);
				return;
			}
		}
		super.snapToDestination();
	}

	/** The wallpaper follows the pages when the wallpaper scroll setting is on, else stays centred. */
	@Override
	protected void onScrollChanged(int l, int t, int oldl, int oldt) {
		super.onScrollChanged(l, t, oldl, oldt);
		updateWallpaperOffset();
	}

	void updateWallpaperOffset() {
		if (getWindowToken() == null) {
			return;
		}
		float offset = 0.5f;
		int count = getPageCount();
		if (count > 1 && com.lenovo.launcher.customui.SettingsValue.isWallpaperSlideEnabled(getContext())) {
			int maxScroll = getScrollForPage(count - 1) - getScrollForPage(0);
			if (maxScroll > 0) {
				offset = Math.max(0f, Math.min(1f, (getScrollX() - getScrollForPage(0)) / (float) maxScroll));
			}
		}
		android.app.WallpaperManager wm = android.app.WallpaperManager.getInstance(getContext());
		wm.setWallpaperOffsetSteps(count > 1 ? 1f / (count - 1) : 1f, 1f);
		wm.setWallpaperOffsets(getWindowToken(), offset, 0.5f);
	}
}
