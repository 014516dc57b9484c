package com.lenovo.launcher;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.animation.PropertyValuesHolder;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.Toast;

import java.util.ArrayList;

/**
 * The dock of the edit mode: a bar at the bottom of the home screen that holds the icons the user
 * picked up from the pages (each taken out of its page). An icon can be dragged out of the dock
 * onto a page, into a folder or onto the delete bar; back flies every icon onto the pages again.
 * The dock tells its {@link SelectCountListener} how many icons it holds.
 */
public class XDockView extends FrameLayout implements DragSource, View.OnLongClickListener,
		View.OnClickListener {
	private static final String TAG = "XDockView";

	/** How many icons the dock holds at most. */
	static final int MAX_ITEMS = 5;

	private static final int SLIDE_DURATION = 250;
	private static final int FLY_DURATION = 300;

	/** Set while a drag started on the pages goes on with the dock showing. */
	public boolean isDragFromWorkSpace = false;

	/** Set once such a drag was dropped (into a folder). */
	public boolean dragDeleteIsCompleted = false;

	/**
	 * Told how many icons the dock holds whenever that may have changed.
	 */
	public interface SelectCountListener {
		void onSelectCountChanged(int count);
	}

	private Launcher mLauncher;
	private XDockViewContainer mContainer;
	private SelectCountListener mSelectCountListener;

	/** The icons in the dock, in order, with their views. */
	private final ArrayList<ShortcutInfo> mItems = new ArrayList<ShortcutInfo>();
	private final ArrayList<View> mItemViews = new ArrayList<View>();

	/** Icons handed to the delete bar, waiting for the uninstall's result. */
	private final ArrayList<ShortcutInfo> mDeleteItems = new ArrayList<ShortcutInfo>();
	private boolean mDeferUninstall = false;

	/** The item being dragged out of the dock, if any. */
	private ShortcutInfo mDragItem;

	/** A folder icon standing in the dock for a folder being emptied ("folder mode"). */
	private View mStackFolderIcon;

	private boolean mShowing = false;
	private boolean mAnimating = false;
	private boolean mBackByDrag = false;
	private AnimatorSet mAnimatorSet;

	public XDockView(Context context) {
		this(context, null);
	}

	public XDockView(Context context, AttributeSet attrs) {
		super(context, attrs);
		if (context instanceof Launcher) {
			mLauncher = (Launcher) context;
		}
	}

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		getContainer();
		if (!mShowing) {
			setVisibility(View.GONE);
		}
	}

	/** The icon row: R.id.dock_layout of the layout, or one made here when the layout has none. */
	private XDockViewContainer getContainer() {
		if (mContainer == null) {
			View v = findViewById(R.id.dock_layout);
			if (v instanceof XDockViewContainer) {
				mContainer = (XDockViewContainer) v;
			} else {
				mContainer = new XDockViewContainer(getContext());
				mContainer.setId(R.id.dock_layout);
				addView(mContainer, new LayoutParams(LayoutParams.MATCH_PARENT,
						LayoutParams.MATCH_PARENT));
			}
		}
		return mContainer;
	}

	public void setSelectCountListener(SelectCountListener listener) {
		mSelectCountListener = listener;
	}

	/** Whether the dock is shown (or sliding in). */
	public boolean isShowing() {
		return mShowing;
	}

	/**
	 * Puts an icon into the dock (the caller has taken it out of its page) and shows the dock.
	 *
	 * @return false when the dock is full or already holds the item
	 */
	public boolean addDockItem(ShortcutInfo info) {
		if (info == null || mItems.contains(info) || mItems.size() >= MAX_ITEMS) {
			return false;
		}
		View v = createItemView(info);
		mItems.add(info);
		mItemViews.add(v);
		getContainer().addView(v);
		if (!mShowing) {
			startAnimatorSet(false, false);
		}
		updateSelectCount();
		return true;
	}

	private View createItemView(ShortcutInfo info) {
		View v = mLauncher.createShortcut(info);
		v.setTag(info);
		v.setOnClickListener(this);
		v.setOnLongClickListener(this);
		if (v.getParent() instanceof ViewGroup) {
			((ViewGroup) v.getParent()).removeView(v);
		}
		return v;
	}

	private int indexOf(ItemInfo info) {
		for (int i = 0; i < mItems.size(); i++) {
			ShortcutInfo item = mItems.get(i);
			if (item == info || (info != null && info.id != -1 && item.id == info.id)) {
				return i;
			}
		}
		return -1;
	}

	private View getItemView(ItemInfo info) {
		int index = indexOf(info);
		return index < 0 ? null : mItemViews.get(index);
	}

	/**
	 * Takes the item out of the dock; the dock hides once it is empty.
	 *
	 * @param updateCount whether the listener hears the new count
	 */
	public void removeDockItemByInfo(ItemInfo info, boolean updateCount) {
		int index = indexOf(info);
		if (index >= 0) {
			View v = mItemViews.remove(index);
			mItems.remove(index);
			getContainer().removeView(v);
		}
		mDeleteItems.remove(info);
		if (mDragItem == info) {
			mDragItem = null;
		}
		if (updateCount) {
			updateSelectCount();
		}
		if (mItems.isEmpty() && mStackFolderIcon == null && !mBackByDrag) {
			hideDockView();
			startAnimatorSet(true, false);
		}
	}

	/** Tells the listener how many icons the dock holds (not counting those being deleted). */
	public void updateSelectCount() {
		int count = 0;
		for (ShortcutInfo info : mItems) {
			if (!mDeleteItems.contains(info)) {
				count++;
			}
		}
		if (mSelectCountListener != null) {
			mSelectCountListener.onSelectCountChanged(count);
		}
	}

	/** An icon dragged from the dock onto the delete bar: it stays hidden until the result. */
	public void addDeleteItem(ShortcutInfo info) {
		if (!mDeleteItems.contains(info)) {
			mDeleteItems.add(info);
		}
		View v = getItemView(info);
		if (v != null) {
			v.setVisibility(View.INVISIBLE);
		}
		mDragItem = null;
	}

	/**
	 * An icon of a group dropped on the delete bar: it shows in the dock again while the delete is
	 * asked for, and goes when the delete is done.
	 */
	public void visibleDeleteItem(ShortcutInfo info) {
		if (!mDeleteItems.contains(info)) {
			mDeleteItems.add(info);
		}
		View v = getItemView(info);
		if (v != null) {
			v.setVisibility(View.VISIBLE);
		}
	}

	public void deferCompleteDropAfterUninstallActivity() {
		mDeferUninstall = true;
	}

	/**
	 * The uninstall asked for by the delete bar returned: removed icons leave the dock, the others
	 * show again.
	 */
	public void onUninstallActivityReturned(boolean success) {
		mDeferUninstall = false;
		ArrayList<ShortcutInfo> items = new ArrayList<ShortcutInfo>(mDeleteItems);
		mDeleteItems.clear();
		for (ShortcutInfo info : items) {
			if (success) {
				removeDockItemByInfo(info, false);
			} else {
				View v = getItemView(info);
				if (v != null) {
					v.setVisibility(View.VISIBLE);
				}
			}
		}
		updateSelectCount();
	}

	// ---- drag source ----

	@Override
	public boolean onLongClick(View v) {
		if (!(v.getTag() instanceof ShortcutInfo) || mAnimating
				|| mLauncher.getDragController().isDragging()) {
			return false;
		}
		ShortcutInfo info = (ShortcutInfo) v.getTag();
		if (mDeleteItems.contains(info)) {
			return false;
		}
		Bitmap b = createViewBitmap(v);
		if (b == null) {
			return false;
		}
		mDragItem = info;
		mLauncher.getDragController().startDrag(v, b, this, info,
				DragController.DRAG_ACTION_MOVE, null, 1f);
		b.recycle();
		return true;
	}

	private static Bitmap createViewBitmap(View v) {
		if (v.getWidth() <= 0 || v.getHeight() <= 0) {
			return null;
		}
		Bitmap b = Bitmap.createBitmap(v.getWidth(), v.getHeight(), Bitmap.Config.ARGB_8888);
		Canvas c = new Canvas(b);
		c.translate(-v.getScrollX(), -v.getScrollY());
		v.draw(c);
		c.setBitmap(null);
		return b;
	}

	/** A tap on a dock icon sends it back onto the current page. */
	@Override
	public void onClick(View v) {
		if (!(v.getTag() instanceof ShortcutInfo) || mAnimating) {
			return;
		}
		ShortcutInfo info = (ShortcutInfo) v.getTag();
		if (flyBack(info)) {
			removeDockItemByInfo(info, true);
		} else {
			showOutOfSpaceMessage();
		}
	}

	public boolean supportsFlingToDelete() {
		return false;
	}

	public void onFlingToDeleteCompleted() {
	}

	public void onDropCompleted(View target, DropTarget.DragObject d, boolean isFlingToDelete,
			boolean success) {
		ShortcutInfo info = d.dragInfo instanceof ShortcutInfo ? (ShortcutInfo) d.dragInfo : null;
		if (mDeferUninstall || target instanceof XDeleteDropTarget) {
			// The delete bar decides; the icon stays hidden until then.
			mDragItem = null;
			return;
		}
		if (success) {
			if (info != null) {
				removeDockItemByInfo(info, true);
			}
		} else if (info != null) {
			View v = getItemView(info);
			if (v != null) {
				if (d.dragView != null) {
					d.deferDragViewCleanupPostAnimation = true;
					Rect from = new Rect();
					mLauncher.getDragLayer().getViewRectRelativeToSelf(d.dragView, from);
					animDragviewIntoPosition(d.dragView, info, from);
				} else {
					v.setVisibility(View.VISIBLE);
				}
			}
		}
		mDragItem = null;
	}

	// ---- flights between the dock and the pages ----

	/** The next icon coming back is returned by a drag: the dock stays even if it empties. */
	public void setBackByDrag() {
		mBackByDrag = true;
	}

	/**
	 * Flies the drag view from the rect back onto the item's place in the dock (the item is put
	 * back into the dock when it is not there any more).
	 */
	public void animDragviewIntoPosition(final DragView dragView, final ShortcutInfo info, Rect from) {
		mBackByDrag = false;
		View target = getItemView(info);
		if (target == null) {
			if (!addDockItem(info)) {
				mLauncher.getDragController().onDeferredEndDrag(dragView);
				return;
			}
			target = getItemView(info);
		}
		final View itemView = target;
		itemView.setVisibility(View.INVISIBLE);
		if (!mShowing) {
			startAnimatorSet(false, false);
		}
		Rect to = new Rect();
		mLauncher.getDragLayer().getDescendantRectRelativeToSelf(itemView, to);
		mAnimating = true;
		mLauncher.getDragLayer().animateViewAlongBezier(dragView, from, to, FLY_DURATION,
				new Runnable() {
					public void run() {
						mAnimating = false;
						itemView.setVisibility(View.VISIBLE);
						mLauncher.getDragController().onDeferredEndDrag(dragView);
						updateSelectCount();
					}
				});
	}

	/**
	 * Places the item in the first free cell of the given page (the current page when null) and
	 * returns its new view, or null when the page is full. The item is saved at its new place.
	 */
	public View dropToCurrentScreen(DragView dragView, ShortcutInfo info, CellLayout layout) {
		Workspace workspace = mLauncher.getWorkspace();
		if (layout == null) {
			layout = workspace.getCurrentDropLayout();
		}
		if (layout == null) {
			return null;
		}
		int[] cell = new int[2];
		if (!layout.findCellForSpan(cell, 1, 1)) {
			return null;
		}
		long screenId = workspace.getIdForScreen(layout);
		View view = mLauncher.createAppView(layout, info);
		workspace.addInScreen(view, LauncherSettings.Favorites.CONTAINER_DESKTOP, screenId,
				cell[0], cell[1], 1, 1);
		LauncherModel.addOrMoveItemInDatabase(mLauncher, info,
				LauncherSettings.Favorites.CONTAINER_DESKTOP, screenId, cell[0], cell[1]);
		return view;
	}

	/** Flies a drag view from the rect onto a view just placed on a page, which shows at the end. */
	public void animDropToCurrentScreen(final DragView dragView, final View target, Rect from) {
		Rect to = new Rect();
		mLauncher.getDragLayer().getDescendantRectRelativeToSelf(target, to);
		target.setVisibility(View.INVISIBLE);
		mAnimating = true;
		mLauncher.getDragLayer().animateViewAlongBezier(dragView, from, to, FLY_DURATION,
				new Runnable() {
					public void run() {
						mAnimating = false;
						target.setVisibility(View.VISIBLE);
						mLauncher.getDragController().onDeferredEndDrag(dragView);
					}
				});
	}

	/**
	 * Puts the item back on the pages: at its old cell when that page still has it free, else in
	 * the first free cell of the current page.
	 */
	private boolean flyBack(ShortcutInfo info) {
		Workspace workspace = mLauncher.getWorkspace();
		CellLayout layout = null;
		if (info.container == LauncherSettings.Favorites.CONTAINER_DESKTOP) {
			layout = workspace.getScreenWithId(info.screenId);
		}
		if (layout != null && info.cellX >= 0 && info.cellY >= 0
				&& !layout.isOccupied(info.cellX, info.cellY)) {
			View view = mLauncher.createAppView(layout, info);
			workspace.addInScreen(view, LauncherSettings.Favorites.CONTAINER_DESKTOP,
					info.screenId, info.cellX, info.cellY, 1, 1);
			LauncherModel.addOrMoveItemInDatabase(mLauncher, info,
					LauncherSettings.Favorites.CONTAINER_DESKTOP, info.screenId, info.cellX,
					info.cellY);
			return true;
		}
		return dropToCurrentScreen(null, info, null) != null;
	}

	/** Back with the dock showing: every icon goes back onto the pages and the dock hides. */
	public void flyBackAllItems() {
		ArrayList<ShortcutInfo> items = new ArrayList<ShortcutInfo>(mItems);
		boolean allPlaced = true;
		for (ShortcutInfo info : items) {
			if (mDeleteItems.contains(info)) {
				continue;
			}
			if (flyBack(info)) {
				removeDockItemByInfo(info, false);
			} else {
				allPlaced = false;
			}
		}
		updateSelectCount();
		if (!allPlaced) {
			showOutOfSpaceMessage();
		}
	}

	// ---- folder mode ----

	/** Whether a folder icon stands in the dock for a folder being emptied. */
	public boolean isFolderMode() {
		return mStackFolderIcon != null;
	}

	/** Puts a folder icon into the dock (folder mode). */
	public void setStackFolderIcon(View folderIcon) {
		freeStackFolderIcon();
		mStackFolderIcon = folderIcon;
		if (folderIcon.getParent() instanceof ViewGroup) {
			((ViewGroup) folderIcon.getParent()).removeView(folderIcon);
		}
		getContainer().addView(folderIcon, 0);
		if (!mShowing) {
			startAnimatorSet(false, false);
		}
	}

	/** Leaves folder mode: the folder icon goes out of the dock. */
	public void freeStackFolderIcon() {
		if (mStackFolderIcon != null) {
			getContainer().removeView(mStackFolderIcon);
			mStackFolderIcon = null;
		}
		if (mItems.isEmpty() && mShowing) {
			hideDockView();
			startAnimatorSet(true, false);
		}
	}

	// ---- messages ----

	/** A dock icon was dropped on a full folder. */
	public void showOutOfFolderMessage() {
		Toast.makeText(getContext(), R.string.folder_out_of_space, Toast.LENGTH_SHORT).show();
	}

	private void showOutOfSpaceMessage() {
		Toast.makeText(getContext(), R.string.dock_no_room_on_page, Toast.LENGTH_SHORT).show();
	}

	// ---- showing and hiding ----

	/** Marks the dock as going away; startAnimatorSet(true, ..) then slides it out. */
	public void hideDockView() {
		mShowing = false;
		mBackByDrag = false;
	}

	/** Whether the dock is sliding in or out, or an icon is flying to or from it. */
	public boolean getAnimationStatus() {
		return mAnimating;
	}

	/**
	 * Slides the dock out (hide) or in, fading its icons with it.
	 *
	 * @param hide true to slide it down and out of sight, false to bring it up
	 * @param immediately true to skip the animation
	 */
	public void startAnimatorSet(final boolean hide, boolean immediately) {
		if (mAnimatorSet != null && mAnimatorSet.isRunning()) {
			mAnimatorSet.cancel();
		}
		mShowing = !hide;
		final float height = getHeight() > 0 ? getHeight()
				: getResources().getDisplayMetrics().density * 96;
		if (immediately) {
			setTranslationY(hide ? height : 0);
			getContainer().setAlpha(hide ? 0f : 1f);
			setVisibility(hide ? View.GONE : View.VISIBLE);
			return;
		}
		setVisibility(View.VISIBLE);
		PropertyValuesHolder ty = PropertyValuesHolder.ofFloat("translationY",
				hide ? 0f : height, hide ? height : 0f);
		PropertyValuesHolder alpha = PropertyValuesHolder.ofFloat("alpha",
				hide ? 1f : 0f, hide ? 0f : 1f);
		ObjectAnimator slide = LauncherAnimUtils.ofPropertyValuesHolder(this, ty);
		ObjectAnimator fade = LauncherAnimUtils.ofPropertyValuesHolder(getContainer(), alpha);
		mAnimatorSet = LauncherAnimUtils.createAnimatorSet();
		mAnimatorSet.playTogether(slide, fade);
		mAnimatorSet.setDuration(SLIDE_DURATION);
		mAnimatorSet.addListener(new AnimatorListenerAdapter() {
			private boolean mCancelled;

			@Override
			public void onAnimationStart(Animator animation) {
				mAnimating = true;
			}

			@Override
			public void onAnimationCancel(Animator animation) {
				mCancelled = true;
			}

			@Override
			public void onAnimationEnd(Animator animation) {
				mAnimating = false;
				if (hide && !mCancelled) {
					setVisibility(View.GONE);
				}
			}
		});
		mAnimatorSet.start();
		Log.d(TAG, "startAnimatorSet hide=" + hide + " items=" + mItems.size());
	}
}
