/*
 * Each tile in the screen-management grid stands for one workspace page, identified by mIndex, and
 * shows that page's preview with home, delete and add buttons over it. init wires the child views
 * and must run before setup or any visibility method, since they all use those views. A click does
 * one of four things: adds an empty page, makes this page the home page, deletes the page, or
 * snaps to the page and leaves management mode. Deleting shrinks the tile with an animation and
 * renumbers every other tile. The static animator is shared by all tiles, and while it is set,
 * clicks on any tile are ignored.
 */
package com.lenovo.launcher;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.lenovo.launcher.customui.Debug;
import com.lenovo.launcher.customui.SettingsValue;

public class ScreenMngCellView extends RelativeLayout implements View.OnClickListener, View.OnLongClickListener {
	private Launcher mLauncher;
	private ImageView mPreviewImgView;
	private ImageView mHomeImgView;
	private ImageView mBgImgView;
	private ImageView mDelImgView;
	private ImageView mAddImgView;
	/**
	 * Read from preferences in init and true by default; when false, tapping the home icon does
	 * nothing.
	 */
	private boolean mEnableClickHomePage = true;
	/**
	 * Workspace page index this tile shows; deleteCell lowers it on tiles that come after a
	 * removed page.
	 */
	private int mIndex;
	private static final int DISMISS_ANIMATION_DURATION = 230;
	/**
	 * Page limit that includes the add page; at exactly this count, tapping add turns the add page
	 * into an ordinary page instead of inserting one.
	 */
	private static final int MAX_SCREEN_COUNT = 18;
	/**
	 * Non-null only while a delete animation runs; onClick checks it so that no tile reacts until
	 * the removal finishes.
	 */
	static ObjectAnimator animation;

	public ScreenMngCellView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		// The context must be the Launcher activity; any other context makes this cast throw.
		mLauncher = (Launcher) context;
	}

	public ScreenMngCellView(Context context) {
		this(context, null);
	}

	public ScreenMngCellView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public void init() {
		mBgImgView = (ImageView) findViewById(R.id.screenmng_bg);
		mPreviewImgView = (ImageView) findViewById(R.id.screenmng_preview);
		mHomeImgView = (ImageView) findViewById(R.id.screenmng_home);
		mDelImgView = (ImageView) findViewById(R.id.screenmng_delete);
		mDelImgView.setImageDrawable(mContext.getResources().getDrawable(
				R.drawable.ic_delete_cell_selector));
		mAddImgView = (ImageView) findViewById(R.id.screenmng_add);
		mAddImgView.setContentDescription(mLauncher.getResources().getString(
				R.string.preview_page_add_new_empty_page));
		mDelImgView.setContentDescription(mLauncher.getResources().getString(
				R.string.preview_page_delete_this_preview_page));
		mHomeImgView.setContentDescription(mLauncher.getResources().getString(
				R.string.preview_page_set_this_page_as_the_home_page));
		mHomeImgView.setOnClickListener(this);
		mAddImgView.setOnClickListener(this);
		mDelImgView.setOnClickListener(this);
		mPreviewImgView.setOnClickListener(this);
		mBgImgView.setOnClickListener(this);
		mHomeImgView.setOnLongClickListener(this);
		mAddImgView.setOnLongClickListener(this);
		mDelImgView.setOnLongClickListener(this);
		mPreviewImgView.setOnLongClickListener(this);
		mBgImgView.setOnLongClickListener(this);
		// The home-page toggle is stored in a named private preferences file under the
		// CHANGE_HOMEPAGE key.
		SharedPreferences preferences = mLauncher.getSharedPreferences(
				"com.lenovo.launcher2.PreviewScreenPagedView",
				Context.MODE_PRIVATE);
		mEnableClickHomePage = preferences.getBoolean("CHANGE_HOMEPAGE", true);
	}

	public int getIndex() {
		return mIndex;
	}

	public void setIndex(int idx) {
		mIndex = idx;
	}

	/**
	 * The delete button is shown only when the page holds no items. setHomeCell then runs and
	 * hides it again if this is the home page, so the home page can never be deleted from here.
	 */
	public void setup(int idx) {
		mIndex = idx;
		updateDescription();
		CellLayout l = (CellLayout) mLauncher.getWorkspace().getPageAt(mIndex);
		if (l != null && l.getItemChildCount() == 0) {
			mDelImgView.setVisibility(View.VISIBLE);
		} else {
			mDelImgView.setVisibility(View.INVISIBLE);
		}
		if (mIndex == mLauncher.getWorkspace().getDefaultPageIndex()) {
			setHomeCell(true);
		} else {
			setHomeCell(false);
		}
	}

	/**
	 * Background highlight; deleteCell switches it on for the tile whose index matches the
	 * workspace's current page.
	 */
	public void setDefault(boolean def) {
		if (def) {
			mBgImgView.setImageDrawable(mContext.getResources().getDrawable(
					R.drawable.curentbg));
		} else
			mBgImgView.setImageDrawable(null);
	}

	public void setPreviewBitmap(Bitmap bmp) {
		// When the bitmap is cleared, a relayout and redraw are forced so the old preview
		// disappears.
		if (bmp == null) {
			mPreviewImgView.setImageBitmap(null);
			mPreviewImgView.requestLayout();
			mPreviewImgView.invalidate();
		} else
			mPreviewImgView.setImageBitmap(bmp);

	}

	public ImageView getPreviewBitmap() {
		return mPreviewImgView;
	}

	public boolean isAddPage() {
		// The add button's visibility is what marks a tile as the add tile; the null check covers
		// calls made before init.
		return (mAddImgView != null && mAddImgView.getVisibility() == View.VISIBLE);
	}

	public void setAddPage(boolean add) {
		// An add tile shows only its add button and is drawn at half opacity; turning it back into
		// a page restores the other buttons and full opacity.
		if (add) {
			mAddImgView.setVisibility(View.VISIBLE);
			mDelImgView.setVisibility(View.INVISIBLE);
			mHomeImgView.setVisibility(View.INVISIBLE);
			mPreviewImgView.setVisibility(View.INVISIBLE);
			setAlpha(0.5f);
		} else {
			mAddImgView.setVisibility(View.INVISIBLE);
			CellLayout l = (CellLayout) mLauncher.getWorkspace().getPageAt(mIndex);
			if (l != null && l.getItemChildCount() == 0) {
				mDelImgView.setVisibility(View.VISIBLE);
			} else {
				mDelImgView.setVisibility(View.INVISIBLE);
			}
			mHomeImgView.setVisibility(View.VISIBLE);
			mPreviewImgView.setVisibility(View.VISIBLE);
			setAlpha(1f);
		}
	}

	public void setHomeCell(boolean home) {
		if (home) {
			mHomeImgView.setImageDrawable(LauncherAppState.getInstance()
					.getIconCache().getHomeDrawable());
			mDelImgView.setVisibility(View.INVISIBLE);
		} else {
			mHomeImgView.setImageDrawable(LauncherAppState.getInstance()
					.getIconCache().getNotHomeDrawable());
			// Here the delete button is only ever shown, never hidden: on a non-add tile whose
			// page is empty. A tile whose page has items keeps its current delete visibility.
			if (!isAddPage()) {
				CellLayout cl = (CellLayout) mLauncher.getWorkspace().getPageAt(mIndex);
				if (cl != null && cl.getItemChildCount() == 0) {
					mDelImgView.setVisibility(View.VISIBLE);
				}
			} else {
				mDelImgView.setVisibility(View.INVISIBLE);
			}
		}
	}

	public void updateDescription() {
		String s = null;
		// The last workspace page is the add page. Other tiles get a position out of the real page
		// count; for example, with 5 pages and index 2, the values 3 and 4 go into the format.
		if (mIndex != mLauncher.getWorkspace().getPageCount() - 1) {
			s = String.format(mLauncher.getResources().getString(
					R.string.preview_page_scroll_format), mIndex + 1, mLauncher
					.getWorkspace().getPageCount() - 1);
		} else {
			s = mLauncher.getResources().getString(
					R.string.preview_page_add_new_empty_page);
		}
		mPreviewImgView.setContentDescription(s);
		mBgImgView.setContentDescription(s);
	}

	@Override
	public void onClick(View v) {
		// Clicks are dropped while a delete animation runs, while a drag is in progress or
		// dragging is off, while the pager scrolls with more than one page, or once management
		// mode is exiting.
		if (animation != null && animation.isRunning()) {
			return;
		}
		if (mLauncher.getScreenMngPagedView().getDragProgress()
				|| !mLauncher.isDraggingEnabled()) {
			return;
		}
		if (mLauncher.getScreenMngPagedView().getPageCount() > 1
				&& mLauncher.getScreenMngPagedView().isPageMoving()) {
			return;
		}
		if (mLauncher.getScreenMngPagedView().exitScreenMange) {
			return;
		}

		if (v == mAddImgView) {
			addNewEmptyCell();
			return;
		}

		if (v == mHomeImgView) {
			setHomePage();
			return;
		}

		if (v == mDelImgView) {
			deleteCell();
			return;
		}

		// A tap on the preview or background of the add tile adds a page just as addNewEmptyCell
		// does; on any other tile it selects that page and leaves management mode.
		Workspace workspace = mLauncher.getWorkspace();
		if (mAddImgView.getVisibility() == View.VISIBLE
				&& workspace.getPageCount() <= MAX_SCREEN_COUNT) {
			if (workspace.getPageCount() < MAX_SCREEN_COUNT) {
				workspace.addEmptyScreenBeforeAddPage();
				workspace.getPageIndicator().setVisibility(View.INVISIBLE);
				mLauncher.getScreenMngPagedView().addEmptyDelItem(true);
			} else {
				workspace.removeEmptyAddScreen();
				workspace.addEmptyScreen();
				workspace.getPageIndicator().setVisibility(View.INVISIBLE);
				setAddPage(false);
			}
		} else {
			mLauncher.getScreenMngPagedView().setSnapCellLayoutIndex(mIndex);
			mLauncher.exitScreenManagementMode(false, false);
		}
	}

	public void deleteCell() {
		Workspace workspace = mLauncher.getWorkspace();
		// The home and current indexes are captured before the removal so that they can be shifted
		// afterwards.
		final int oldHomeIdx = workspace.getDefaultPageIndex();
		final int oldCurrentIdx = workspace.getCurrentPage();
		boolean fullScreen = false;
		// At the page limit, the bottom-right slot of the second pager page is checked. If that
		// slot holds a real page rather than the add tile, no add tile exists, so one is scheduled
		// again after the animation.
		if (workspace.getPageCount() == MAX_SCREEN_COUNT) {
			ScreenMngCellView cv = (ScreenMngCellView) ((CellLayout) mLauncher
					.getScreenMngPagedView().getPageAt(1)).getChildAt(2, 2);
			if (cv != null && !cv.isAddPage()) {
				fullScreen = true;
			}
		}
		workspace.removeEmptyScreenAt(mIndex);
		workspace.getPageIndicator().setVisibility(View.INVISIBLE);
		// Indexes after the removed page drop by one: with home at 3, deleting page 1 gives home
		// 2; with current at 2, deleting page 2 gives current 1.
		if (mIndex < oldHomeIdx) {
			workspace.setDefaultPage(oldHomeIdx - 1);
		}
		if (mIndex <= oldCurrentIdx) {
			workspace.setCurrentPage(oldCurrentIdx - 1);
		}
		// Walks each 3x3 pager page. It clears stuck pressed states and lowers the index of later
		// tiles, then highlights the new current page and refreshes descriptions. This tile is
		// skipped, so it keeps its old index for the animation end.
		for (int i = 0; i < mLauncher.getScreenMngPagedView().getPageCount(); i++) {
			CellLayout cl = (CellLayout) mLauncher.getScreenMngPagedView()
					.getPageAt(i);
			for (int r = 0; r < 3; r++) {
				for (int c = 0; c < 3; c++) {
					ScreenMngCellView cell = (ScreenMngCellView) cl.getChildAt(
							c, r);
					if (cell != null && cell.mDelImgView != null) {
						if (cell.mDelImgView.isPressed()) {
							cell.mDelImgView.setPressed(false);
						}
					}
					if (cell != null && cell != this) {
						if (cell.getIndex() > mIndex) {
							cell.setIndex(cell.getIndex() - 1);
						}
						if (cell.getIndex() == workspace.getCurrentPage()) {
							cell.setDefault(true);
						}
						cell.updateDescription();
					}

				}
			}
		}
		final boolean isFull = fullScreen;
		// The tile shrinks vertically for 230 ms. It is removed from its parent and from the
		// screen order only at the end, then later previews shift up, and clearing the shared
		// animator lets clicks through again.
		animation = ObjectAnimator.ofFloat(this, "scaleY", 1f, 0f);
		animation.setDuration(DISMISS_ANIMATION_DURATION);
		animation.addListener(new AnimatorListenerAdapter() {
			@Override
			public void onAnimationEnd(Animator animation) {
				animation.setTarget(null);
				animation.removeListener(this);
				((ViewGroup) getParent()).removeView(ScreenMngCellView.this);
				mLauncher.getScreenMngPagedView().removeItemInScreenOrder(
						getIndex());
				mLauncher.getScreenMngPagedView().movewPreviewsFrom(mIndex);
				if (isFull) {
					mLauncher.getScreenMngPagedView().addAddPageDelayed(300);
				}
				ScreenMngCellView.animation = null;
			}
		});
		animation.start();
	}

	private void setHomePage() {
		// Nothing happens when the preference turns this off or when the home icon is hidden, as
		// it is on the add tile.
		if (mEnableClickHomePage && mHomeImgView.getVisibility() == View.VISIBLE) {
			Reaper.processReaper(
					mContext,
					"SCREENMANAGER_HOME",
					"SCREENMANAGER_HOME",
					mIndex + "",
					-1);
			setHomeCell(true);
			Workspace workspace = mLauncher.getWorkspace();
			// The new default page is set before auto-reordering, which runs only when that
			// setting is on. The loop afterwards gives every other tile the non-home icon.
			workspace.setDefaultPage(mIndex);
			if (SettingsValue.isAutoReorderEnabled(mLauncher)) mLauncher.autoReorder();
			for (int i = 0; i < mLauncher.getScreenMngPagedView()
					.getPageCount(); i++) {
				CellLayout cl = (CellLayout) mLauncher
						.getScreenMngPagedView().getPageAt(i);
				for (int c = 0; c < 3; c++) {
					for (int r = 0; r < 3; r++) {
						ScreenMngCellView cell = (ScreenMngCellView) cl
								.getChildAt(c, r);
						if (cell != null && cell != this) {
							cell.setHomeCell(false);
						}
					}
				}
			}

		}
	}

	public void addNewEmptyCell() {
		Workspace workspace = mLauncher.getWorkspace();
		Debug.R2.echo("ScreenMngCellView.addNewEmptyCell getPageCount : "
				+ workspace.getPageCount());
		// The same logic as the add branch of onClick: below the limit a page is inserted before
		// the add page and a matching tile is added; at the limit the add page becomes a normal
		// page.
		if (mAddImgView.getVisibility() == View.VISIBLE
				&& workspace.getPageCount() <= MAX_SCREEN_COUNT) {
			if (workspace.getPageCount() < MAX_SCREEN_COUNT) {
				workspace.addEmptyScreenBeforeAddPage();
				workspace.getPageIndicator().setVisibility(View.INVISIBLE);
				mLauncher.getScreenMngPagedView().addEmptyDelItem(true);
			} else {
				workspace.removeEmptyAddScreen();
				workspace.addEmptyScreen();
				workspace.getPageIndicator().setVisibility(View.INVISIBLE);
				setAddPage(false);
			}
		}
	}

	@Override
	public boolean onLongClick(View v) {
		// Long clicks on any child go to the screen-management pager, which decides whether to
		// start a drag.
		return mLauncher.getScreenMngPagedView().onLongClick(v);
	}

	/**
	 * Whether delete or add is available is read straight from the visibility of the matching
	 * button.
	 */
	public boolean isEnableDelelte() {
		return mDelImgView.getVisibility() == View.VISIBLE;
	}

	public boolean isEnableAdd() {
		return mAddImgView.getVisibility() == View.VISIBLE;
	}

}
