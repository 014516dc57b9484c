/*
 * Shows the launcher's workspace screens as a grid of preview cells, three by three per page, and
 * lets the user reorder, add and delete screens and move between them with the keys. loadData,
 * syncPages and syncPageItems read the screen count, previews and add-screen state from the
 * workspace and build one ScreenMngCellView per screen. A drag starts in onLongClick, which lifts
 * the cell and records the hole it leaves in mEmptyCell. onDragOver sets a delayed alarm whose
 * realTimeReorder shifts the other cells so the hole follows the pointer. onDrop puts the cell in
 * the hole, then updatePageIndex and screenReorder rewrite the workspace order and save it through
 * the model. Key presses update mCurrentIdx at once and post messages to mHandler, which does the
 * visible change later, and startEnteringAnimation and startExitAnimation zoom between a workspace
 * page and its preview cell.
 */
package com.lenovo.launcher;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.graphics.PointF;
import android.graphics.Rect;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;

import com.lenovo.launcher.customui.Debug;

import java.util.ArrayList;
import java.util.List;

/**
 * Acts as both the drag source and the drop target for its own cells, so one instance owns the
 * whole drag from long-click to drop.
 */
public class ScreenMngPagedView extends PagedViewWithDraggableItems implements
		DragSource, View.OnLongClickListener, DropTarget, DragScroller {

	private Launcher mLauncher;
	private DragController mDragController;

	/**
	 * Item index used to pick the page on the next rebuild; -1 means none yet, and
	 * getSaveInstanceStateIndex fills it in lazily.
	 */
	private int mSaveInstanceStateItemIndex = -1;
	/**
	 * Number of workspace screens, one preview cell each, refreshed from the workspace by
	 * updatePageCounts.
	 */
	private int mCellCount = 0;
	/**
	 * Number of grid pages, the cell count divided by nine and rounded up: 10 screens give 2
	 * pages.
	 */
	private int mNumPages;

	/**
	 * Set by onEnterScrollArea and cleared by onExitScrollArea, so onExitScrollArea only acts
	 * after an enter.
	 */
	private boolean mInScrollArea = false;
	private CellLayout mDragTargetLayout = null;
	private CellLayout mDragOverlappingLayout = null;
	private final int[] mTempXY = new int[2];

	/**
	 * True while a cell is being dragged and while the enter or exit zoom runs; onLongClick starts
	 * no new drag while it is set. After a drop it is cleared by a message 350 ms later.
	 */
	private boolean mDragInProgress = false;
	private View mCurrentDragView;
	private ScreenMngCellView mCurrentDragInfo;

	/**
	 * Cell triples here are {column, row, page}; mTargetCell is the slot under the drag view's
	 * centre as found in onDragOver.
	 */
	private int[] mTargetCell = new int[3];
	/**
	 * Last target seen, so the reorder alarm is set again only when the pointer moves to a
	 * different slot.
	 */
	private int[] mPreviousTargetCell = new int[3];
	/**
	 * The hole left by the dragged cell; realTimeReorder moves it step by step toward the target,
	 * and onDrop places the cell wherever it ends.
	 */
	private int[] mEmptyCell = new int[3];

	/**
	 * Waits REORDER_DELAY ms after the target slot changes before running the reorder, so passing
	 * quickly over cells moves nothing.
	 */
	private Alarm mReorderAlarm = new Alarm();
	private Alarm mOnExitAlarm = new Alarm();
	private static final int REORDER_DELAY = 250;
	/**
	 * Workspace screen index to return to on exit when neither the default nor the current page is
	 * requested; -1 means unset, and screenReorder remaps it to the new order.
	 */
	private int mSnapIndex = -1;
	/**
	 * After a drop, entry i holds the old workspace index of the screen now at position i; lookups
	 * cast to float so indexOf compares equal Float values.
	 */
	private ArrayList<Float> screenOrder = new ArrayList<Float>();

	public static final int MAX_CELLX = 3;
	public static final int MAX_CELLY = 3;
	/**
	 * Nine cells per grid page; index-to-slot math below uses page = idx / 9, row = (idx % 9) / 3,
	 * column = (idx % 9) % 3.
	 */
	public static final int MAX_CELL = MAX_CELLX * MAX_CELLY;
	/**
	 * Column and row of the cell the exit zoom targets, computed by onExit and read by
	 * getEnteringAnimation(false).
	 */
	private int mCol = 0;
	private int mRow = 0;
	/**
	 * Set true by onExit and false when the entering animation starts.
	 */
	public boolean exitScreenMange = false;

	/**
	 * Views handed to mHandler for a delayed animation; each slot holds one view, so a second
	 * assignment before the message runs replaces the first.
	 */
	private ScreenMngCellView mMoveRightScreenMngCellView = null;
	private ScreenMngCellView mShowScreenMngCellView = null;
	private ScreenMngCellView mMoveLeftScreenMngCellView = null;
	private static final int MSG_MOVERIGHT_ANIMATION = 100;
	private static final int MSG_SHOW_ANIMATION = 200;
	private static final int MSG_MOVELEFT_ANIMATION = 300;
	private static final int MSG_ADD_ADDPAGE = 500;
	private static final int MSG_UPDATE_PREVIEW = 600;
	private static final int MSG_RESET_DRAGINPROGRESS = 700;
	private static final int MSG_DEFAULT_VIEW_CHANGED = 900;
	private static final int MSG_CURRENT_PAGE_CHANGED = 901;
	private static final int MSG_EXIT_SCREEN_MANAGEMENT = 902;
	private static final int MSG_DELETE_CELL_VIEW = 903;
	private static final int MSG_ADD_CELL_VIEW = 904;

	private static final int REORDER_ANIMATION_DURATION = 230;
	public static final int DRAG_BITMAP_PADDING = 2;
	/**
	 * Delay in ms before a single preview is refreshed from its workspace page.
	 */
	private static final int UPDATE_PREVIEW_DELAY = 2000;
	/**
	 * Width comes from a dimension resource in setupPage; height is a third of this view's height,
	 * set in setupPage and onSizeChanged.
	 */
	private int mCellWidth, mCellHeight;
	private int mNeedUpdatePreviewIdx = -1;

	private static final String TAG = "ScreenMngPagedView";

	/**
	 * Workspace screen index the keys act on; sendKeyCodeMessage changes it at once, before the
	 * posted message runs.
	 */
	private int mCurrentIdx;
	/**
	 * No-argument Handler, so messages run on the looper of the thread that creates the view; it
	 * runs the delayed cell animations, preview refreshes and the key actions queued by
	 * handleKeyEvent.
	 */
	private Handler mHandler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case MSG_MOVERIGHT_ANIMATION:
				if (mMoveRightScreenMngCellView != null) {
					mMoveRightScreenMngCellView.setVisibility(View.VISIBLE);
					// Slides the new cell in from one cell width to the left: with X 300 and width
					// 200, X goes from 100 to 300.
					int oriX = (int) mMoveRightScreenMngCellView.getX();
					ObjectAnimator moverightAnim = ObjectAnimator.ofFloat(
							mMoveRightScreenMngCellView, "X", oriX
									- mCellWidth, oriX);
					moverightAnim.setDuration(REORDER_ANIMATION_DURATION);
					moverightAnim.start();
				}
				break;
			case MSG_SHOW_ANIMATION:
				if (mShowScreenMngCellView != null) {
					mShowScreenMngCellView.setVisibility(View.VISIBLE);
					// Grows the cell vertically from nothing to full height.
					ObjectAnimator scaleAnim = ObjectAnimator.ofFloat(
							mShowScreenMngCellView, "scaleY", 0f, 1f);
					scaleAnim.setDuration(REORDER_ANIMATION_DURATION);
					scaleAnim.start();
				}
				break;
			case MSG_MOVELEFT_ANIMATION:
				if (mMoveLeftScreenMngCellView != null) {
					mMoveLeftScreenMngCellView.setVisibility(View.VISIBLE);
					// Used when a cell moves back to the previous page; it starts one cell width
					// to the right and two cell heights above its final slot, so a cell landing in
					// row 2 seems to come from the top row of the next page.
					float oriX = mMoveLeftScreenMngCellView.getX();
					float oriY = mMoveLeftScreenMngCellView.getY();
					ObjectAnimator moveleftAnim = ObjectAnimator.ofFloat(
							mMoveLeftScreenMngCellView, "X", oriX + mCellWidth,
							oriX);
					ObjectAnimator moveDownAnim = ObjectAnimator.ofFloat(
							mMoveLeftScreenMngCellView, "Y", oriY - mCellHeight * 2.0f,
							oriY);
					AnimatorSet set = new AnimatorSet();
					set.setDuration(REORDER_ANIMATION_DURATION);
					set.play(moveleftAnim).with(moveDownAnim);
					set.start();
				}
				break;
			case MSG_ADD_ADDPAGE:
				addAddPage();
				break;
			case MSG_UPDATE_PREVIEW:
				// Maps the workspace index to a grid slot: index 11 gives page 1, offset 2, column
				// 2, row 0; the column is not mirrored here for right-to-left layouts.
				CellLayout cl = (CellLayout) mLauncher.getWorkspace()
						.getPageAt(mNeedUpdatePreviewIdx);
				if (cl != null) {
					Bitmap pre = cl.getPreview();
					int page = mNeedUpdatePreviewIdx / MAX_CELL;
					int tmp = mNeedUpdatePreviewIdx % MAX_CELL;
					int c = tmp % MAX_CELLX;
					int r = tmp / MAX_CELLX;
					ScreenMngCellView cellView = (ScreenMngCellView) ((CellLayout) getPageAt(page))
							.getChildAt(c, r);
					if (cellView != null) {
						// A missing or recycled bitmap clears the preview instead of drawing a
						// recycled bitmap.
						if (pre == null || pre.isRecycled()) {
							cellView.setPreviewBitmap(null);
						} else {
							cellView.setPreviewBitmap(pre);
						}
					}
				}
				break;
			case MSG_RESET_DRAGINPROGRESS:
				mDragInProgress = false;
				break;
			case MSG_EXIT_SCREEN_MANAGEMENT:
				Log.d("dqm.key", "***********  MSG_EXIT_SCREEN_MANAGEMENT"
						+ " mCurrentIdx: " + mCurrentIdx);
				// Stores the focused index as the snap index, which onExit uses when neither
				// back-to-default nor back-to-current is requested.
				setSnapCellLayoutIndex(mCurrentIdx);
				mLauncher.exitScreenManagementMode(false, false);
				break;
			case MSG_DEFAULT_VIEW_CHANGED:
				// The bundle comes from sendKeyCodeMessage; mCurrentIdx has already moved to
				// next_index even if this case returns early.
				Bundle data = msg.getData();
				int current_index = data.getInt("current");
				int next_index = data.getInt("next");
				ScreenMngCellView current_v = getScreenMngCellView(current_index);
				ScreenMngCellView next_v = getScreenMngCellView(next_index);
				if (current_v == null || next_v == null) {
					return;
				}
				Log.d("dqm.key",
						"***********  MSG_DEFAULT_VIEW_CHANGED current_index: "
								+ current_index + "  next_index: " + next_index
								+ "  mCurrentPage: " + mCurrentPage);
				// Moves the highlight, turns the grid at most one page toward the new index, and
				// makes that screen the workspace's current page.
				current_v.setDefault(false);
				snapToCurrentPage(next_index);
				next_v.setDefault(true);
				mLauncher.getWorkspace().setCurrentPage(next_index);
				break;
			case MSG_CURRENT_PAGE_CHANGED:
				Log.d("dqm.key",
						"***********  MSG_CURRENT_PAGE_CHANGED mCurrentPage: "
								+ mCurrentPage);
				// Only snaps the grid page; the highlighted cell stays the same.
				data = msg.getData();
				next_index = data.getInt("current");
				snapToCurrentPage(next_index);
				break;
			case MSG_DELETE_CELL_VIEW:
				Log.d("dqm.key", "***********  MSG_DELETE_CELL_VIEW"
						+ " mCurrentIdx: " + mCurrentIdx);
				ScreenMngCellView del_v = getScreenMngCellView(mCurrentIdx);
				// The delete only runs if the cell still allows it when the message is handled,
				// not just when the key was pressed.
				if (del_v != null && del_v.isEnableDelelte()) {
					del_v.deleteCell();
				}
				break;
			case MSG_ADD_CELL_VIEW:
				Log.d("dqm.key", "***********  MSG_ADD_CELL_VIEW"
						+ " mCurrentIdx: " + mCurrentIdx);
				ScreenMngCellView add_v = getScreenMngCellView(mCurrentIdx);
				if (add_v != null && add_v.isEnableAdd()) {
					add_v.addNewEmptyCell();
				}
				break;
			default:
				break;
			}
		}
	};

	/**
	 * Runs the reorder with mEmptyCell and mTargetCell as they stand when the alarm fires, not
	 * when it was set.
	 */
	private OnAlarmListener mReorderAlarmListener = new OnAlarmListener() {
		public void onAlarm(Alarm alarm) {
			realTimeReorder(mEmptyCell, mTargetCell);
		}
	};

	public ScreenMngPagedView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public int getCellCountX() {
		return mCellCountX;
	}

	public int getCellCountY() {
		return mCellCountY;
	}

	/**
	 * Must run before any method that uses mLauncher or mDragController; it also fixes the
	 * inherited grid size at 3 by 3.
	 */
	public void setup(Launcher launcher, DragController dragController) {
		mLauncher = launcher;
		mDragController = dragController;

		mCellCountX = MAX_CELLX;
		mCellCountY = MAX_CELLY;
		setPageIndicator((StretchPageIndicator) launcher.findViewById(R.id.screen_mng_indicator));
	}

	public void setSnapCellLayoutIndex(int idx) {
		mSnapIndex = idx;
	}

	/**
	 * The first call builds every page through onDataReady. Later calls rebuild only if the
	 * workspace screen count changed, and otherwise refresh previews in place. mCurrentIdx is
	 * reset to the workspace's current screen each time.
	 */
	public void loadData() {
		Debug.R2.echo(TAG + ".loadData isDataReady : " + isDataReady());

		mCurrentIdx = mLauncher.getCurrentWorkspaceScreen();

		if (!isDataReady()) {
			setDataIsReady();
			onDataReady();
		} else {
			int oldPageCnt = mCellCount;
			updatePageCounts();
			Debug.R2.echo(TAG + ".loadData oldPageCnt : " + oldPageCnt
					+ ", mCellCount : " + mCellCount);
			if (oldPageCnt != mCellCount) {
				recycleData();
				onDataReady();
			} else {
				updatePreviews();
			}
		}

	}

	/**
	 * Clears the ready flag first, so if the view is hidden or animating now, the end of the
	 * entering animation calls loadData again. The add screen is removed and added again so its
	 * cell is rebuilt before the pages are counted.
	 */
	public void reloadData() {
		mIsDataReady = false;
		if (getVisibility() == View.VISIBLE && !isAnimating()) {
			Debug.saveScreenMngLog("screenmng >> reload Data");
			removeAddPage();
			addAddPage();
			loadData();
		}
	}

	public void recycleData() {
		removeAllViews();
	}

	/**
	 * Cell height follows the new height (900 px gives 300 px cells); the width keeps the value
	 * from setupPage.
	 */
	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		for (int i = 0; i < getPageCount(); i++) {
			CellLayout layout = (CellLayout) getPageAt(i);
			if (layout != null) {
				mCellHeight = (h / MAX_CELLY);
				layout.setCellDimensions(mCellWidth, mCellHeight);
				layout.measure(MeasureSpec.makeMeasureSpec(w,
						MeasureSpec.UNSPECIFIED), MeasureSpec.makeMeasureSpec(h,
						MeasureSpec.UNSPECIFIED));
			}
		}
	}

	/**
	 * Only the latest index is kept, so every message still pending when it runs refreshes that
	 * one index; -1 schedules nothing.
	 */
	public void updatePreviewAt(int idx) {
		mNeedUpdatePreviewIdx = idx;
		if (mNeedUpdatePreviewIdx != -1) {
			mHandler.sendEmptyMessageDelayed(MSG_UPDATE_PREVIEW,
					UPDATE_PREVIEW_DELAY);
		}
	}

	/**
	 * Walks cells in page, row, column order and gives each found cell the next workspace index in
	 * count, so the n-th cell shows workspace page n. Preview, add-screen flag, current-screen
	 * flag and index are all set from that page.
	 */
	public void updatePreviews() {
		int currentIdx = mLauncher.getCurrentWorkspaceScreen();
		Debug.R2.echo(TAG + ".loadData currentIdx : " + currentIdx);
		int count = 0;
		for (int i = 0; i < mNumPages; i++) {
			CellLayout cl = (CellLayout) getPageAt(i);
			if (cl == null) {
				continue;
			}
			for (int r = 0; r < MAX_CELLY; r++) {
				for (int c = 0; c < MAX_CELLX; c++) {
					ScreenMngCellView cellView = (ScreenMngCellView) cl
							.getChildAt(c, r);
					if (cellView != null) {
						CellLayout pg = (CellLayout) mLauncher.getWorkspace()
								.getPageAt(count);
						// A missing workspace page skips this cell without advancing count.
						if (pg == null) {
							continue;
						}

						Bitmap pre = pg.getPreview();

						if (pre != null) {
							Debug.R2.echo(TAG + ".loadData isRecycled : "
									+ pre.isRecycled());
						}

						if (pre == null || pre.isRecycled()) {
							cellView.setPreviewBitmap(null);
						} else {
							cellView.setPreviewBitmap(pre);
						}

						if (pg.getAddImage() != null
								&& pg.getAddImage().getVisibility() == View.VISIBLE) {
							cellView.setAddPage(true);
						} else {
							cellView.setAddPage(false);
						}

						// setDefault marks the cell of the workspace's current screen, the same
						// cell key navigation starts from.
						if (currentIdx == count) {
							cellView.setDefault(true);
						} else {
							cellView.setDefault(false);
						}

						cellView.setup(count);
						count++;
					}
				}
			}
		}
	}

	/**
	 * Returns before any flag is set while another animation is running. Otherwise onExit picks
	 * the page to return to; then it removes the dim, clears the workspace page backgrounds and
	 * removes the add screen before the zoom starts.
	 */
	public void startExitAnimation(final boolean backToDefaultPage,
			final boolean backToCurrentPage) {
		if (isAnimating()) {
			return;
		}
		onExit(backToDefaultPage, backToCurrentPage);
		// onExit has just set mCol and mRow, which the exit zoom reads, so it must run first; on a
		// null set onExit's changes stay but no animation flags are set.
		final AnimatorSet set = getEnteringAnimation(false);
		if (set == null) {
			return;
		}

		setAnimating(true);
		Debug.saveScreenMngLog("exitScreenManagementMode");
		mLauncher.setAnimating(true, "ScreenManagement Exit Animation");

		// dim effects
		Window window = mLauncher.getWindow();
		WindowManager.LayoutParams lp = window.getAttributes();
		// Reverses the 0.6 dim that startEnteringAnimation added behind the window.
		lp.dimAmount = 0.0f;
		window.setAttributes(lp);
		window.clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);

		final Workspace workspace = mLauncher.getWorkspace();

		// disappear effects
		int count=workspace.getChildCount();
		// Page backgrounds are hidden before the zoom shows the workspace again.
		for(int i=0;i<count;i++){
			CellLayout cell=(CellLayout)workspace.getPageAt(i);
			cell.setBackgroundAlpha(0);
		}

		// remove the add screen
		workspace.removeEmptyAddScreen();

		set.addListener(new AnimatorListenerAdapter() {
			@Override
			public void onAnimationCancel(Animator animation) {
				mLauncher.unlockScreenOrientation(false);
				mLauncher.setAnimating(false,
						"ScreenManagement Exit Animation");
				setAnimating(false);
			}

			@Override
			public void onAnimationEnd(Animator animation) {
				mLauncher.unlockScreenOrientation(false);
				if (mLauncher.mIndicator != null) {
					mLauncher.mIndicator.setVisibility(View.VISIBLE);
					workspace.getPageIndicator().setAlpha(1);
				}
				mDragInProgress = false;
				mLauncher.setWillOpenScreenMngMode(false);
				setVisibility(View.INVISIBLE);
				pageEndMoving();

				clearPreviewBitmap();

				setAnimating(false);
				mLauncher.setAnimating(false,
						"ScreenManagement Exit Animation");

				LauncherAppState.getInstance().getIconCache().cleanScreenMngDrawables();
				
				
				mMoveRightScreenMngCellView = null;
				mShowScreenMngCellView = null;
				mMoveLeftScreenMngCellView = null;
				mDragOverlappingLayout = null;
				mDragTargetLayout = null;
				mDragView = null;
			}

			@Override
			public void onAnimationStart(Animator animation) {
				// Orientation is locked for the zoom, and mDragInProgress blocks long-click drags.
				// The workspace and hotseat are shown first so they are visible while the zoom
				// plays.
				mLauncher.lockScreenOrientation();
				mDragInProgress = true;
				workspace.setVisibility(View.VISIBLE);
				mLauncher.getHotseat().setVisibility(View.VISIBLE);
				getPageIndicator().setVisibility(View.INVISIBLE);				
			}
		});
		set.start();
	}

	public void startEnteringAnimation() {
		Debug.R2.echo(TAG + ".startEnteringAnimation");
		// Skips while another animation runs or a folder is open.
		if (isAnimating() || mLauncher.isFolderOpened()) {
			return;
		}
		exitScreenMange = false;

		setAnimating(true);

		mLauncher.setAnimating(true, "ScreenManagement Entering Animation");

		Debug.saveScreenMngLog("enterScreenManagementMode");
		final Workspace workspace = mLauncher.getWorkspace();
		// The workspace add screen is added before loadData so its cell is counted and built.
		workspace.addEmptyAddScreen();
		loadData();

		int currentIndex = workspace.getCurrentPage();
		// Only two grid pages are chosen between: workspace screen 10 opens grid page 1, screen 4
		// opens page 0.
		if (currentIndex >= MAX_CELL) {
			setCurrentPage(1);
		} else {
			setCurrentPage(0);
		}

		// The zoom is built on a later message, after the cells added by loadData have been
		// attached; a null set clears the animating flags set above.
		mHandler.post(new Runnable() {
			public void run() {
				AnimatorSet set = getEnteringAnimation(true);
				if (set == null) {
					setAnimating(false);
					mLauncher.setAnimating(false,
							"ScreenManagement Entering Animation");
					return;
				}

				// dim the background
				Window window = mLauncher.getWindow();
				WindowManager.LayoutParams lp = window.getAttributes();
				// Dims what is behind the window to 0.6 while the grid is shown; the exit
				// animation sets it back to 0.
				lp.dimAmount = 0.6f;
				window.setAttributes(lp);
				window.addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);

				mLauncher.mIndicator.setVisibility(View.INVISIBLE);

				set.addListener(new AnimatorListenerAdapter() {
					@Override
					public void onAnimationCancel(Animator animation) {
						mLauncher.unlockScreenOrientation(false);
						mLauncher.setAnimating(false,
								"ScreenManagement Entering Animation");
						setAnimating(false);
					}

					@Override
					public void onAnimationEnd(Animator animation) {
						mLauncher.unlockScreenOrientation(false);
						mDragInProgress = false;
						Debug.R2.echo(TAG + ".startEnteringAnimation mIsDataReady : "
								+ mIsDataReady);

						if (!mIsDataReady) {
							loadData();
						}

						if (getPageCount() > 1) {
							getPageIndicator().setVisibility(View.VISIBLE);
						}
						mLauncher.getHotseat().setVisibility(View.INVISIBLE);
						workspace.setVisibility(View.INVISIBLE);
						workspace.getPageIndicator().setAlpha(0);

						pageEndMoving();

						setAnimating(false);
						mLauncher.setAnimating(false,
								"ScreenManagement Entering Animation");
					}

					@Override
					public void onAnimationStart(Animator animation) {
						mLauncher.lockScreenOrientation();
						mDragInProgress = true;
						setVisibility(View.VISIBLE);
					}
				});

				set.start();
			}
		});
	}

	/**
	 * Builds a 400 ms zoom between a workspace page and its preview cell. The page is the
	 * workspace's next page, or the current page if that child is missing. On entry the cell comes
	 * from that index; on exit it comes from mCol and mRow. Returns null when the page, grid page
	 * or cell is missing.
	 */
	public AnimatorSet getEnteringAnimation(boolean isEntering) {
		final Workspace workspace = mLauncher.getWorkspace();
		int pageIdx = workspace.getNextPage();
		final View targetPage;
		View nextPage = workspace.getChildAt(pageIdx);
		if (nextPage == null) {
			nextPage = workspace.getChildAt(workspace.getCurrentPage());
		}
		if (nextPage == null) {
			return null;
		}
		targetPage = nextPage;

		int[] cr = getRowAndCol(pageIdx);
		int c = cr[0];
		int r = cr[1];
		if (!isEntering) {
			c = mCol;
			r = mRow;
		}
		int p = pageIdx / MAX_CELL;
		CellLayout cellLayout = (CellLayout) getPageAt(p);
		if (cellLayout == null) {
			return null;
		}
		final ScreenMngCellView cellView = (ScreenMngCellView) cellLayout
				.getChildAt(c, r);
		if (cellView == null) {
			return null;
		}
		ImageView pagePreview = cellView.getPreviewBitmap();

		final float scaleX;
		final float scaleY;
		int previewW = pagePreview.getWidth();
		int previewH = pagePreview.getHeight();
		int pageW = targetPage.getWidth();
		int pageH = targetPage.getHeight();
		// Scale is preview size over page size, kept above zero because 1/scale is used below: a
		// 240x400 preview of a 1080x1800 page gives about 0.222 and an inverse of 4.5.
		scaleX = Math.max(1e-06f, ((float) previewW) / pageW);
		scaleY = Math.max(1e-06f, ((float) previewH) / pageH);

		final int currPageIdx = workspace.getCurrentPage();
		final View currPage = workspace.getChildAt(currPageIdx);
		int[] locScreenMng = new int[2];
		int[] locPage = new int[2];
		int[] locPreview = new int[2];

		// This view and the current page are located in drag-layer coordinates, and the preview
		// inside its grid page; subtracting scrollX puts the preview into this view's visible
		// area.
		Utilities.getDescendantCoordRelativeToParent(this,
				mLauncher.getDragLayer(), locScreenMng, false);
		Utilities.getDescendantCoordRelativeToParent(currPage,
				mLauncher.getDragLayer(), locPage, false);

		Utilities.getDescendantCoordRelativeToParent(pagePreview, cellLayout,
				locPreview, false);

		locPreview[0] -= getScrollX();

		float screenMngScalePivotX = 0f;
		float pageScalePivotX = 0f;
		float translationX = 0f;
		// The pivot is chosen by column so the preview and page stay anchored on the same edge
		// while scaling: left edges for column 0, centres for 1, right edges for 2. translationX
		// then moves this view so that, scaled by 1/scale about that pivot, the preview covers the
		// page. For column 1 with previewW 240 and scale 0.222 the extra term is 120 * 3.5 = 420
		// px.
		switch (c) {
		case 0:
			screenMngScalePivotX = locPreview[0];
			pageScalePivotX = 0.01f;
			translationX = (locPage[0] - locScreenMng[0]) - locPreview[0];
			break;
		case 1:
			screenMngScalePivotX = locPreview[0] + previewW / 2;
			pageScalePivotX = pageW / 2.0f;
			translationX = (locPage[0] - locScreenMng[0]) - locPreview[0]
					+ previewW / 2.0f * (1.0f / scaleX - 1.0f);
			break;
		case 2:
			screenMngScalePivotX = locPreview[0] + previewW;
			pageScalePivotX = pageW;
			translationX = (locPage[0] - locScreenMng[0]) - locPreview[0]
					+ previewW * (1.0f / scaleX - 1.0f);
			break;
		}
		setPivotX(screenMngScalePivotX);
		targetPage.setPivotX(pageScalePivotX);

		int screenMngScalePivotY = 0;
		float pageScalePivotY = 0f;
		float translationY = 0f;
		// Same pivot and translation rule as the columns, applied to rows and heights.
		switch (r) {
		case 0:
			screenMngScalePivotY = locPreview[1];
			pageScalePivotY = 0.01f;
			translationY = (locPage[1] - locScreenMng[1]) - locPreview[1];
			break;
		case 1:
			screenMngScalePivotY = locPreview[1] + previewH / 2;
			pageScalePivotY = pageH / 2.0f;
			translationY = (locPage[1] - locScreenMng[1]) - locPreview[1]
					+ previewH / 2.0f * (1.0f / scaleY - 1.0f);
			break;
		case 2:
			screenMngScalePivotY = locPreview[1] + previewH;
			pageScalePivotY = pageH;
			translationY = (locPage[1] - locScreenMng[1]) - locPreview[1]
					+ previewH * (1.0f / scaleY - 1.0f);
			break;
		}
		setPivotY(screenMngScalePivotY);
		targetPage.setPivotY(pageScalePivotY);

		List<Animator> animList = new ArrayList<Animator>();

		// Entering: this view starts enlarged and offset so the preview covers the page, then
		// settles to identity, while the page shrinks to the preview's size and moves the opposite
		// way. Exiting runs the same values in reverse.
		if (isEntering) {
			animList.add(ObjectAnimator.ofFloat(this, "scaleX", 1.0f / scaleX,
					1f));
			animList.add(ObjectAnimator.ofFloat(this, "scaleY", 1.0f / scaleY,
					1f));
			animList.add(ObjectAnimator.ofFloat(this, "translationX",
					translationX, 0f));
			animList.add(ObjectAnimator.ofFloat(this, "translationY",
					translationY, 0f));
			animList.add(ObjectAnimator.ofFloat(targetPage, "scaleX", 1f,
					scaleX));
			animList.add(ObjectAnimator.ofFloat(targetPage, "scaleY", 1f,
					scaleY));
			animList.add(ObjectAnimator.ofFloat(targetPage, "translationX", 0f,
					-translationX));
			animList.add(ObjectAnimator.ofFloat(targetPage, "translationY", 0f,
					-translationY));
		} else {
			animList.add(ObjectAnimator.ofFloat(this, "scaleX", 1f,
					1.0f / scaleX));
			animList.add(ObjectAnimator.ofFloat(this, "scaleY", 1f,
					1.0f / scaleY));
			animList.add(ObjectAnimator.ofFloat(this, "translationX", 0f,
					translationX));
			animList.add(ObjectAnimator.ofFloat(this, "translationY", 0f,
					translationY));
			animList.add(ObjectAnimator.ofFloat(targetPage, "scaleX", scaleX,
					1.0f));
			animList.add(ObjectAnimator.ofFloat(targetPage, "scaleY", scaleY,
					1.0f));
			animList.add(ObjectAnimator.ofFloat(targetPage, "translationX",
					-translationX, 0f));
			animList.add(ObjectAnimator.ofFloat(targetPage, "translationY",
					-translationY, 0f));
		}

		// Hotseat buttons
		Animator hotSeatAnim = getHotSeatAnim(isEntering);
		animList.add(hotSeatAnim);

		// zoom animation for pages of workspace
		AnimatorSet set = new AnimatorSet();
		set.playTogether(animList);
		set.setDuration(400);
		set.addListener(new AnimatorListenerAdapter() {
			// Resets every transform so later layout sees unscaled views and the page pivot is
			// centred again. The target cell is hidden during the zoom because the scaled page
			// stands in for it.
			@Override
			public void onAnimationEnd(Animator animation) {
				ScreenMngPagedView.this.setScaleX(1.0f);
				ScreenMngPagedView.this.setScaleY(1.0f);
				ScreenMngPagedView.this.setTranslationX(0f);
				ScreenMngPagedView.this.setTranslationY(0f);

				targetPage.setScaleX(1.0f);
				targetPage.setScaleY(1.0f);
				targetPage.setTranslationX(0f);
				targetPage.setTranslationY(0f);

				targetPage.setPivotX(pageW / 2.0f);
				targetPage.setPivotY(pageH / 2.0f);

				cellView.setVisibility(View.VISIBLE);

			}

			@Override
			public void onAnimationStart(Animator animation) {
				cellView.setVisibility(View.INVISIBLE);

			}
		});

		return set;
	}

	/**
	 * Slides the hotseat down by its own height on entry and back to 0 on exit; after entry it
	 * also resets this view's translationY.
	 */
	private Animator getHotSeatAnim(final boolean isEntering) {
		final Hotseat hotseat = mLauncher.getHotseat();

		int translationY = hotseat.getHeight();
		ObjectAnimator animator;

		if (isEntering) {
			animator = ObjectAnimator.ofFloat(hotseat, "translationY", 0f,
					translationY);
		} else {
			animator = ObjectAnimator.ofFloat(hotseat, "translationY",
					translationY, 0f);
		}

		animator.addListener(new AnimatorListenerAdapter() {
			@Override
			public void onAnimationEnd(Animator animation) {
				if (isEntering) {
					ScreenMngPagedView.this.setTranslationY(0f);
				}
			}
		});

		return animator;
	}

	/**
	 * Returns {column, row} within a grid page: index 13 gives offset 4, column 1, row 1. In
	 * right-to-left layouts the column is mirrored, so 2 becomes 0.
	 */
	private int[] getRowAndCol(int pageIdx) {
		int[] cr = new int[2];
		boolean isRtl = isLayoutRtl();
		int tmp = pageIdx % MAX_CELL;
		cr[0] = tmp % MAX_CELLX;
		cr[1] = tmp / MAX_CELLX;
		if (isRtl) {
			cr[0] = MAX_CELLX - cr[0] - 1;
		}
		return cr;
	}

	/**
	 * Called after the workspace gained a screen. The previous last cell, index mCellCount-2,
	 * stops being an add cell and can grow in with an animation. A new add cell for index
	 * mCellCount-1 is placed after it, on a new grid page if the chosen page is full.
	 */
	public void addEmptyDelItem(boolean needAnim) {
		updatePageCounts();
		int page;
		boolean isRtl = isLayoutRtl();
		// Above 10 screens the new cell goes on page 1. With exactly 10, page 0 is chosen but is
		// already full, so the else branch below makes a new page.
		if (mCellCount > 10) {
			page = 1;
		} else
			page = 0;
		CellLayout cl = (CellLayout) getPageAt(page);
		if (cl == null) {
			return;
		}
		// Slot of the previous last cell: mCellCount 5 gives index 3, column 0, row 1.
		int tmp = (mCellCount - 2) % MAX_CELL;
		int c = tmp % MAX_CELLX;
		int r = tmp / MAX_CELLX;
		if (isRtl) {
			c = mCellCountX - c - 1;
		}
		if (needAnim) {
			ScreenMngCellView cellView = (ScreenMngCellView) cl
					.getChildAt(c, r);
			if (cellView != null) {
				cellView.setAddPage(false);
				cellView.setVisibility(View.INVISIBLE);
				mShowScreenMngCellView = cellView;
				mHandler.sendEmptyMessageDelayed(MSG_SHOW_ANIMATION, 10);
			}
		}
		// The page has room: the new cell goes in the next slot in reading order, for example
		// index 10 at column 1, row 0 of page 1.
		if (cl.getItemChildCount() < MAX_CELL) {
			ScreenMngCellView newCellView = (ScreenMngCellView) mLauncher
					.getLayoutInflater().inflate(R.layout.screenmng_item, null);
			newCellView.init();
			newCellView.setup(mCellCount - 1);

			newCellView.setAddPage(true);
			newCellView.setDefault((mCurrentIdx == (mCellCount - 1)));
			tmp = (mCellCount - 1) % MAX_CELL;
			c = tmp % MAX_CELLX;
			r = tmp / MAX_CELLX;
			if(isRtl){
				c = mCellCountX - c - 1;
			}
			CellLayout.LayoutParams cllp = new CellLayout.LayoutParams(c,r, 1, 1);
			cl.addViewToCellLayout(newCellView, -1, mCellCount - 1,
					cllp, false);

			if (needAnim) {
				newCellView.setVisibility(View.INVISIBLE);
				mMoveRightScreenMngCellView = newCellView;
				mHandler.sendEmptyMessageDelayed(MSG_MOVERIGHT_ANIMATION,
						REORDER_DELAY);
			}

			// screenOrder is filled only after a drop and cleared by onExit, so a new index is
			// appended only while it holds an order.
			if (screenOrder != null && screenOrder.size() > 0) {
				screenOrder.add((float) (newCellView.getIndex()));
			}
		} else {
			// The page is full: a new grid page is created and the add cell goes in its first
			// slot, column 0 or its mirror.
			CellLayout newcl = new AppsCustomizeCellLayout(getContext());
			setupPage(newcl);
			addView(newcl, new PagedView.LayoutParams(LayoutParams.MATCH_PARENT,
					LayoutParams.MATCH_PARENT));
			ScreenMngCellView newCellView = (ScreenMngCellView) mLauncher
					.getLayoutInflater().inflate(R.layout.screenmng_item, null);
			newCellView.init();
			newCellView.setup(mCellCount - 1);

			newCellView.setAddPage(true);
			newCellView.setDefault((mCurrentIdx == (mCellCount - 1)));
			c = 0;
			if(isRtl){
				c = mCellCountX - c - 1;
			}
			CellLayout.LayoutParams cllp = new CellLayout.LayoutParams(c,0, 1, 1);
			newcl.addViewToCellLayout(newCellView, -1, mCellCount - 1,
					cllp, false);

			if (screenOrder != null && screenOrder.size() > 0) {
				screenOrder.add((float) (newCellView.getIndex()));
			}
			// A second grid page now exists, so the page indicator is shown.
			getPageIndicator().setVisibility(View.VISIBLE);
		}
	}

	/**
	 * Entries above the removed index are shifted down by one afterwards. The cast to Float selects
	 * remove(Object), so the first entry equal to screenIndex is removed rather than that
	 * position. An empty list is left alone, but mCurrentIdx is still refreshed.
	 */
	public void removeItemInScreenOrder(float screenIndex) {
		if (screenOrder != null && screenOrder.size() > 0) {
			screenOrder.remove((Float)screenIndex);
			// With [0,2,1,3] and screenIndex 1, removal leaves [0,2,3], then the shift gives
			// [0,1,2].
			for (int i = 0; i < screenOrder.size(); i++) {
				if (screenOrder.get(i) > screenIndex) {
					screenOrder.set(i, screenOrder.get(i) - 1);
				}
			}
		}
		mCurrentIdx = mLauncher.getCurrentWorkspaceScreen();
	}

	// move previews from index idx to the end to left
	public void movewPreviewsFrom(int idx) {
		// Uses the count after updatePageCounts: each cell at index i+1 moves to slot i. Within
		// one page it animates in place. Across pages it is moved to the other layout and slid in
		// by MSG_MOVELEFT_ANIMATION, as when index 9 (page 1, column 0) becomes index 8 (page 0,
		// column 2, row 2).
		int oldNumPages = mNumPages;
		updatePageCounts();
		boolean isRtl = isLayoutRtl();
		for (int i = idx; i < mCellCount; i++) {
			int page = (i + 1) / MAX_CELL;
			int tmp = (i + 1) % MAX_CELL;
			int c = tmp % MAX_CELLX;
			int r = tmp / MAX_CELLX;
			if(isRtl){
				c = mCellCountX - c - 1;
			}
			CellLayout cl = (CellLayout) getPageAt(page);
			if (cl == null) {
				continue;
			}
			ScreenMngCellView child = (ScreenMngCellView) cl.getChildAt(c, r);
			if (child != null) {
				int newPage = i / MAX_CELL;
				tmp = i % MAX_CELL;
				int newC = tmp % MAX_CELLX;
				int newR = tmp / MAX_CELLX;
				if(isRtl){
					newC = mCellCountX - newC - 1;
				}
				if (newPage == page) {
					cl.animateChildToPosition(child, newC, newR,
							REORDER_ANIMATION_DURATION, 100, true, true);
				} else {
					CellLayout newCl = (CellLayout) getPageAt(newPage);
					cl.removeViewAt(c, r);
					CellLayout.LayoutParams lp = new CellLayout.LayoutParams(
							newC, newR, 1, 1);
					newCl.addViewToCellLayout(child, -1, i, lp, false);
					child.setVisibility(View.INVISIBLE);
					mMoveLeftScreenMngCellView = child;
					mHandler.sendEmptyMessageDelayed(MSG_MOVELEFT_ANIMATION, 0);
				}
			}
		}
		// If the grid lost a page, for example 10 screens becoming 9, the now empty last page view
		// is removed.
		if (oldNumPages != mNumPages) {
			removeView(getPageAt(oldNumPages - 1));
		}
		// Clears the flag that stops the DEL key from queuing a second delete while one is in
		// progress.
		mDelFlag = false;
	}

	/**
	 * Removes the workspace add screen, then every add cell on the last grid page. The call below
	 * runs after updatePageCounts sees the smaller count, so with 6 screens becoming 5 it moves no
	 * cells and only drops a grid page that has become empty. At least one grid page must exist.
	 */
	public void removeAddPage() {
		mLauncher.getWorkspace().removeEmptyAddScreen();
		mLauncher.getWorkspace().getPageIndicator().setVisibility(View.INVISIBLE);
		CellLayout cl = (CellLayout) getPageAt(mNumPages - 1);
		int count = 0;
		for (int r = 0; r < MAX_CELLY; r++) {
			for (int c = 0; c < MAX_CELLX; c++) {
				ScreenMngCellView cell = (ScreenMngCellView) cl.getChildAt(c, r);
				if (cell != null) {
					if (cell.isAddPage()) {
						cl.removeView(cell);
					} else {
						count++;
					}
				}
			}
		}
		if (count != MAX_CELLX * MAX_CELLY * 2) {
			movewPreviewsFrom(mCellCount - 1);
		}
	}

	/**
	 * The pending message is removed by cancelDrag, so a cancelled drag does not add the add
	 * screen back.
	 */
	public void addAddPageDelayed(long mills) {
		mHandler.sendEmptyMessageDelayed(MSG_ADD_ADDPAGE, mills);
	}

	public void addAddPage() {
		// Adds an add screen only while the workspace has fewer than 18 pages, two full grid
		// pages, then adds its cell without animation.
		if (mLauncher.getWorkspace().getPageCount() < 18) {
			mLauncher.getWorkspace().addEmptyAddScreen();
			mLauncher.getWorkspace().getPageIndicator().setVisibility(View.INVISIBLE);
			addEmptyDelItem(false);
		}
	}
	
	/**
	 * Recounts, then rebuilds the pages starting from the page of the saved item index, or page 0
	 * if it is out of range.
	 */
	protected void onDataReady() {
		updatePageCounts();
		int page = getPageForComponent(mSaveInstanceStateItemIndex);
		Debug.saveScreenMngLog("invalidatePageData, currpage="+page+", cellcount="+mCellCount+", pagenum="+mNumPages);
		invalidatePageData(page, false);
	}

	/**
	 * Returns the index of the middle item on the current page.
	 */
	private int getMiddleComponentIndexOnCurrentPage() {
		int i = -1;
		if (getPageCount() > 0) {
			int currentPage = getCurrentPage();
			AppsCustomizeCellLayout layout = (AppsCustomizeCellLayout) getPageAt(currentPage);
			ShortcutAndWidgetContainer childrenLayout = layout
					.getShortcutsAndWidgets();
			int numItemsPerPage = mCellCountX * mCellCountY;
			int childCount = childrenLayout.getChildCount();
			if (childCount > 0) {
				// Page 1 with 5 cells gives 9 + 2 = 11.
				i = (currentPage * numItemsPerPage) + (childCount / 2);
			}
		}
		return i;
	}

	/**
	 * Get the index of the item to restore to if we need to restore the current
	 * page.
	 */
	int getSaveInstanceStateIndex() {
		if (mSaveInstanceStateItemIndex == -1) {
			mSaveInstanceStateItemIndex = getMiddleComponentIndexOnCurrentPage();
		}
		return mSaveInstanceStateItemIndex;
	}

	/**
	 * Returns the page in the current orientation which is expected to contain
	 * the specified item.
	 */
	int getPageForComponent(int index) {
		if (index < 0 || index >= mCellCount) {
			// The current configuration does not define any pages for this
			// index
			return 0;
		} else {
			int numItemsPerPage = mCellCountX * mCellCountY;
			return index / numItemsPerPage;
		}
	}

	/**
	 * Restores the page for an item at the specified index
	 */
	void restorePageForIndex(int index) {
		if (index >= 0) {
			mSaveInstanceStateItemIndex = index;
		}
	}
	
    /**
     * Divides by nine and rounds up: 10 screens give 1 and a remainder of 1, so 2 pages; 0 screens
     * give 0 pages.
     */
    public void updatePageCounts() {
        mCellCount = mLauncher.getWorkspace().getPageCount();
        int page = mCellCount / MAX_CELL;
        if (mCellCount % MAX_CELL != 0) {
            page++;
        }
        
        mNumPages = page;
        Debug.saveScreenMngLog("updatePageCounts"+" mCurrentIdx: " + mCurrentIdx+"  mNumPages: "+mNumPages);
    }

	private void setVisibilityOnChildren(ViewGroup layout, int visibility) {
		int childCount = layout.getChildCount();
		for (int i = 0; i < childCount; ++i) {
			layout.getChildAt(i).setVisibility(visibility);
		}
	}

	/**
	 * Before the first layout getHeight() is 0, so cells start 0 px tall until onSizeChanged sets
	 * the real height.
	 */
	private void setupPage(CellLayout layout) {
		layout.setGridSize(MAX_CELLX, MAX_CELLY);
		mCellWidth = getResources().getDimensionPixelSize(R.dimen.screenmng_cell_width);
		mCellHeight = getHeight() / MAX_CELLY;
		layout.setCellDimensions(mCellWidth, mCellHeight);
		layout.getShortcutsAndWidgets().setMotionEventSplittingEnabled(false);
		layout.setInvertIfRtl(true);

		setVisibilityOnChildren(layout, View.VISIBLE);
	}

	public void addNewPage() {
		AppsCustomizeCellLayout layout = new AppsCustomizeCellLayout(
				getContext());
		if (isHardwareAccelerated()) {
			layout.enableHardwareLayer(true, -1);
		} else {
			layout.setChildrenDrawnWithCacheEnabled(true);
			layout.setChildrenDrawingCacheEnabled(true);
		}
		setupPage(layout);
		addView(layout, new PagedView.LayoutParams(LayoutParams.MATCH_PARENT,
				LayoutParams.MATCH_PARENT));

		invalidatePageData();
	}

	/**
	 * Replaces all grid pages with mNumPages empty ones; syncPageItems fills them.
	 */
	@Override
	public void syncPages() {
		// Remove all existing pages.
		removeAllViews();
		Context context = getContext();
		for (int i = 0; i < mNumPages; ++i) {
			AppsCustomizeCellLayout layout = new AppsCustomizeCellLayout(
					context);
			if (isHardwareAccelerated()) {
				layout.enableHardwareLayer(true, i);
			} else {
				layout.setChildrenDrawnWithCacheEnabled(true);
				layout.setChildrenDrawingCacheEnabled(true);
			}
			setupPage(layout);
			addView(layout, new PagedView.LayoutParams(LayoutParams.MATCH_PARENT,
					LayoutParams.MATCH_PARENT));
		}
	}

	/**
	 * Fills one page with the indices from page*9 up to the screen count: page 1 with 13 screens
	 * holds indices 9 to 12 at slots 0 to 3. Each cell gets its workspace page's preview, add flag
	 * and current-screen flag, and right-to-left layouts mirror the column. A failed inflation
	 * stops filling this page.
	 */
	@Override
	public void syncPageItems(int page, boolean immediate) {
		boolean isRtl = isLayoutRtl();
		int numCells = mCellCountX * mCellCountY;
		int startIndex = page * numCells;
		int endIndex = Math.min(startIndex + numCells, mCellCount);
		CellLayout layout = (AppsCustomizeCellLayout) getPageAt(page);

		layout.removeAllViews();

		int currentIdx = mLauncher.getCurrentWorkspaceScreen();
		for (int i = startIndex; i < endIndex; ++i) {
			CellLayout cl = (CellLayout) mLauncher.getWorkspace().getPageAt(i);
			ScreenMngCellView cellView = (ScreenMngCellView) mLauncher
					.getLayoutInflater().inflate(R.layout.screenmng_item, null);
			if (cellView == null) {
				Debug.saveScreenMngLog("create ScreenMngCellView fail.");
				break;
			}
			cellView.init();

			if (cl.getAddImage() != null
					&& cl.getAddImage().getVisibility() == View.VISIBLE) {
				cellView.setAddPage(true);
			} else {
				cellView.setAddPage(false);
			}

			Bitmap pre = cl.getPreview();

			if (pre == null || pre.isRecycled()) {
				cellView.setPreviewBitmap(null);
			} else {
				cellView.setPreviewBitmap(pre);
			}

			if (currentIdx == i) {
				cellView.setDefault(true);
			} else {
				cellView.setDefault(false);
			}

			cellView.setup(i);

			int index = i - startIndex;
			int x = index % mCellCountX;
			int y = index / mCellCountX;

			if(isRtl){
				x = mCellCountX - x - 1;
			}

			layout.addViewToCellLayout(cellView, -1, i,
					new CellLayout.LayoutParams(x, y, 1, 1), false);
		}
	}

	@Override
	public void initSphereDrawAdapter() {

	}
	
	@Override
	public void initDrawPageAdaper(){
		
	}

	/**
	 * The old layout's temporary state is reverted and it gets its exit callback before the new
	 * one gets its enter callback; null just leaves the old one.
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
	 * Direction 0 looks at the page before the next page, any other value at the page after it.
	 * The drop layout is cleared either way, and true comes back only when that neighbouring page
	 * exists, which it then marks as overlapped.
	 */
	@Override
	public boolean onEnterScrollArea(int x, int y, int direction) {
		boolean result = false;
		mInScrollArea = true;
		// direction 0 scrolls towards the previous page
		final int page = getNextPage()
				+ (direction == 0 ? -1 : 1);
		Debug.saveScreenMngLog("onEnterScrollArea page = " + page);

		setCurrentDropLayout(null);

		if (page >= 0 && page < getPageCount()) {
			CellLayout layout = (CellLayout) getPageAt(page);
			setCurrentDragOverlappingLayout(layout);
			invalidate();
			result = true;
		}
		return result;
	}

	public CellLayout getCurrentDropLayout() {
		return (CellLayout) getPageAt(getNextPage());
	}

	/**
	 * Makes the page being scrolled to both the drop layout and the overlapped layout.
	 */
	@Override
	public boolean onExitScrollArea() {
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

	@Override
	public boolean isDropEnabled() {
		return true;
	}

	/**
	 * Walks the cells in page, row, column order, records each old index and renumbers the cell by
	 * its position. Dragging index 0 to the third slot gives [1,2,0,...]. onDrop calls this before
	 * screenReorder, which reads the list.
	 */
	private void updatePageIndex() {
		screenOrder.clear();
		for (int i = 0; i < mNumPages; i++) {
			CellLayout cl = (CellLayout) getPageAt(i);
			for (int r = 0; r < MAX_CELLY; r++) {
				for (int c = 0; c < MAX_CELLX; c++) {
					ScreenMngCellView cellView = (ScreenMngCellView) cl
							.getChildAt(c, r);
					if (cellView != null) {
						screenOrder.add((float) (cellView.getIndex()));
						cellView.setIndex(screenOrder.size() - 1);
					}
				}
			}
		}
	}

	/**
	 * Picks the workspace screen to show after exit: the default page, the current page, or
	 * mSnapIndex. It stores that screen's column and row, mirrored for right-to-left, for the exit
	 * zoom. screenOrder is cleared here, so later add cells are not appended to it.
	 */
	public void onExit(final boolean backToDefaultPage,
			final boolean backToCurrentPage) {
		final Workspace workspace = mLauncher.getWorkspace();

		exitScreenMange = true;
		int num;
		if (backToDefaultPage) {
			// return to default page
			num = workspace.getDefaultPageIndex();
		} else if (backToCurrentPage) {
			num = workspace.getCurrentPage();
		} else {
			num = mSnapIndex;
		}
		int tmp = num % MAX_CELL;
		mCol = tmp % MAX_CELLX;
		mRow = tmp / MAX_CELLX;
		boolean isRtl = isLayoutRtl();
		if(isRtl){
			mCol = MAX_CELLX - mCol - 1; 
		}

		screenOrder.clear();

		CellLayout cellLayout = (CellLayout) workspace.getPageAt(num);
		// With no workspace page at that index, the workspace page and its container are left as
		// they are.
		if (cellLayout == null) {
			return;
		}
		cellLayout.updateViewContainerForScreenManageView();
		
		workspace.setCurrentPage(num);
	}

	/**
	 * Rebuilds the workspace in screenOrder's order: pages are looked up by old index, their
	 * screen ids recorded, all pages removed and added again, and the order saved through the
	 * model. Default, snap and current indices map from old index to new position: with [1,2,0]
	 * the old default 0 becomes 2. indexOf gives -1 for an index not found, which the clamps below
	 * partly handle.
	 */
	private void screenReorder() {
		ArrayList<CellLayout> cellLayoutList = new ArrayList<CellLayout>();
		ArrayList<Long> screenOrderList = new ArrayList<Long>();
		final Workspace workspace = mLauncher.getWorkspace();
		for (int i = 0; i < screenOrder.size(); i++) {

			CellLayout page = (CellLayout)workspace.getPageAt(screenOrder.get(i).intValue());
			cellLayoutList.add(page);
			screenOrderList.add(workspace.getIdForScreen(page));
		}

		workspace.removeAllViews();

		for (int i = 0; i < screenOrder.size(); i++) {
			CellLayout page = cellLayoutList.get(i);
			if (page != null) {
				// Adds a page only if it has no parent, so the same page is never added twice.
				if(page.getParent() == null)
					workspace.addView(page);
			}
		}

		int homeIdx = workspace.getDefaultPageIndex();
		if (homeIdx != -1) {
			int num = screenOrder.indexOf((float) homeIdx);
			workspace.setDefaultPage(num);
		}

		if (mSnapIndex != -1) {
			int num = screenOrder.indexOf((float) mSnapIndex);
			setSnapCellLayoutIndex(num);
		}
		
		int currCellIdx = workspace.getCurrentPage();
		if(currCellIdx != -1){
			int num = screenOrder.indexOf((float) currCellIdx);
			workspace.setCurrentPage(num);
		}

		workspace.updateScreenOrder(screenOrderList);
		mLauncher.getModel().updateWorkspaceScreenOrder(getContext(),
				screenOrderList);
		
		// A default index past the last page is set to the second-to-last page, or 0 with a single
		// page.
		if (workspace.getDefaultPageIndex() > workspace.getPageCount() - 1) {
			workspace.setDefaultPage(Math.max(0, workspace.getPageCount() - 2));
		}
		
		if (workspace.getDefaultPageIndex() < 0) {
			workspace.setDefaultPage(0);
		}
	}

	/**
	 * Handles only the cell lifted by onLongClick, dropping it into the hole that realTimeReorder
	 * left in mEmptyCell. The list is renumbered before screenReorder uses it. The add screen
	 * removed at drag start comes back after 300 ms, and the drag flag clears at 350 ms, after it.
	 */
	public void onDrop(DropTarget.DragObject dragObject) {
		final ScreenMngCellView item = (ScreenMngCellView) dragObject.dragInfo;
		if (item == mCurrentDragInfo) {
			int cellX = mEmptyCell[0], cellY = mEmptyCell[1];
			CellLayout.LayoutParams lp = (CellLayout.LayoutParams) mCurrentDragView
					.getLayoutParams();
			lp.cellX = cellX;
			lp.cellY = cellY;
			CellLayout layout = (CellLayout) getPageAt(mEmptyCell[2]);
			if (mCurrentDragView.getParent() != null) {
				((ViewGroup) mCurrentDragView.getParent())
						.removeView(mCurrentDragView);
			}

			layout.addViewToCellLayout(mCurrentDragView, -1,
					item.getIndex(), lp, true);

			// If the drag view was drawn it flies into place; otherwise the cell is shown at once
			// and the drag view is not kept for a post-animation cleanup.
			if (dragObject.dragView.hasDrawn()) {
				mLauncher.getDragLayer().animateViewIntoPosition(
						dragObject.dragView, mCurrentDragView);
			} else {
				dragObject.deferDragViewCleanupPostAnimation = false;
				mCurrentDragView.setVisibility(View.VISIBLE);
			}

			updatePageIndex();
			addAddPageDelayed(300);
			screenReorder();
			int newCurrentIdx = screenOrder.indexOf((float) (mCurrentIdx));
			if(newCurrentIdx >= 0){
				mCurrentIdx = newCurrentIdx;
			}
			mHandler.sendEmptyMessageDelayed(MSG_RESET_DRAGINPROGRESS, 350);
		} else {
			mDragInProgress = false;
		}
	}

	/**
	 * Centre of the drag region: x 500, xOffset 100 and a region 200 wide give 400 + 100 = 500.
	 */
	private float[] getDragViewVisualCenter(int x, int y, int xOffset,
			int yOffset, DragView dragView, float[] recycle) {
		float res[];
		if (recycle == null) {
			res = new float[2];
		} else {
			res = recycle;
		}

		// These represent the visual top and left of drag view if a dragRect
		// was provided.
		// If a dragRect was not provided, then they correspond to the actual
		// view left and
		// top, as the dragRect is in that case taken to be the entire dragView.
		int left = x - xOffset;
		int top = y - yOffset;

		// In order to find the visual center, we shift by half the dragRect
		res[0] = left + dragView.getDragRegion().width() / 2;
		res[1] = top + dragView.getDragRegion().height() / 2;

		return res;
	}

	/**
	 * Compares {column, row, page} in reading order, page first, then row, then column: {0,1,0} is
	 * after {2,0,0} because row 1 comes after row 0.
	 */
	private boolean readingOrderGreaterThan(int[] v1, int[] v2) {
		if (v1[2] > v2[2] || (v1[2] == v2[2] && v1[1] > v2[1])
				|| (v1[2] == v2[2] && v1[1] == v2[1] && v1[0] > v2[0])) {
			return true;
		} else {
			return false;
		}
	}

	/**
	 * Returns true only if the hole's slot already holds a view, so realTimeReorder never moves a
	 * cell onto another; a missing page counts as empty.
	 */
	private boolean checkCellNotEmpty(int[] empty) {
		boolean notEmpty = false;
		CellLayout layout = (CellLayout) getPageAt(empty[2]);
		if (layout == null) {
			Log.e(TAG, "realTimeReorder can not get layout for page "
					+ empty[2]);
		} else {
			if (layout.getChildAt(empty[0], empty[1]) != null) {
				Log.e(TAG, "empty cell[" + empty[0] + "," + empty[1] + ","
						+ empty[2] + "]  not empty.");
				notEmpty = true;
			}
		}
		return notEmpty;
	}

	/**
	 * Shifts the cells between the hole and the target one slot toward the hole until the hole
	 * reaches the target. Each occupied slot passed moves into the hole, and the hole becomes that
	 * slot. Moves within a page animate; moves across pages remove and re-add the view. Start
	 * delays add 30, 27, 24.3 ms and so on.
	 */
	private void realTimeReorder(int[] empty, int[] target) {
		boolean wrap;
		int startX;
		int endX;
		int startY;
		int endY;
		int delay = 0;
		float delayAmount = 30f;
		if (checkCellNotEmpty(empty)) {
			return;
		}

		// Records the move as hole slot and target slot, each row*3+column, joined by a dash: hole
		// (2,0) and target (1,1) give "2-4".
		Reaper.processReaper(mContext, "SCREENMANAGER_DRAG",
				"SCREENMANAGER_DRAG", empty[1] * MAX_CELLX + empty[0]
						+ "-" + (target[1] * MAX_CELLX + target[0]), -1);

		// reorder so that empty is at target
		if (readingOrderGreaterThan(target, empty)) {
			// Forward case: with the hole at {0,0,0} and the target at {2,0,0}, the cell at column
			// 1 moves to 0, then the cell at 2 moves to 1, and the hole ends at 2. A hole in the
			// last slot of a page starts the walk on the next page.
			boolean screenWrap = false;
			if (empty[0] >= getCellCountX() - 1
					&& empty[1] >= getCellCountY() - 1) {
				screenWrap = true;
			}
			int startScreen;
			if (screenWrap) {
				startScreen = empty[2] + 1;
			} else {
				startScreen = empty[2];
			}
			for (int i = startScreen; i <= target[2]; ++i) {
				CellLayout layout = (CellLayout) getPageAt(i);
				if (layout == null) {
					Log.e(TAG, "realTimeReorder can not get layout for page "
							+ i);
				} else {
					wrap = false;
					// A hole in the last column starts on the next row of the hole's page.
					if (empty[0] >= getCellCountX() - 1) {
						wrap = true;
					}
					if (i == empty[2]) {
						if (wrap) {
							startY = empty[1] + 1;
						} else {
							startY = empty[1];
						}
					} else {
						startY = 0;
					}
					if (i < target[2]) {
						endY = getCellCountY() - 1;
					} else {
						endY = target[1];
					}
					for (int y = startY; y <= endY; ++y) {
						if (i == empty[2] && y == empty[1]) {
							startX = empty[0] + 1;
						} else {
							startX = 0;
						}
						if (i == target[2] && y == target[1]) {
							endX = target[0];
						} else {
							endX = getCellCountX() - 1;
						}
						for (int x = startX; x <= endX; ++x) {
							ScreenMngCellView v = (ScreenMngCellView) layout
									.getChildAt(x, y);
							if (v != null) {
								if (empty[2] == i) {
									if (layout.animateChildToPosition(v,
											empty[0], empty[1],
											REORDER_ANIMATION_DURATION, delay,
											true, true)) {
										empty[0] = x;
										empty[1] = y;
										empty[2] = i;
										delay += delayAmount;
										delayAmount *= 0.90;
									}
								} else {
									CellLayout layout2 = (CellLayout) getPageAt(empty[2]);
									if (layout2 == null) {
										Log.e(TAG,
												"realTimeReorder can not get layout for page "
														+ empty[2]);
									} else {
										CellLayout.LayoutParams lp = new CellLayout.LayoutParams(
												empty[0], empty[1], 1, 1);
										layout.removeView(v);
										if (layout2.addViewToCellLayout(v, -1,
												v.getIndex(), lp, true)) {
											empty[0] = x;
											empty[1] = y;
											empty[2] = i;
											delay += delayAmount;
											delayAmount *= 0.90;
										}
									}
								}
							}
						}
					}
				}
			}
		} else {
			// Backward case, the mirror of the forward walk: a hole at column 0, row 0 starts on
			// the previous page, and a hole in column 0 starts one row up.
			boolean screenWrap = false;
			if (empty[0] == 0 && empty[1] == 0) {
				screenWrap = true;
			}
			int startScreen;
			int endScreen;
			if (screenWrap) {
				startScreen = empty[2] - 1;
			} else {
				startScreen = empty[2];
			}
			endScreen = target[2];
			for (int i = startScreen; i >= endScreen; --i) {
				CellLayout layout = (CellLayout) getPageAt(i);
				if (layout == null) {
					Log.e(TAG, "realTimeReorder can not get layout for page "
							+ i);
				} else {
					wrap = false;
					if (empty[0] == 0) {
						wrap = true;
					}
					if (i == empty[2]) {
						if (wrap) {
							startY = empty[1] - 1;
						} else {
							startY = empty[1];
						}
					} else {
						startY = getCellCountY() - 1;
					}
					if (i > target[2]) {
						endY = 0;
					} else {
						endY = target[1];
					}
					for (int y = startY; y >= endY; --y) {
						if (i == empty[2] && y == empty[1]) {
							startX = empty[0] - 1;
						} else {
							startX = getCellCountX() - 1;
						}
						if (i == target[2] && y == target[1]) {
							endX = target[0];
						} else {
							endX = 0;
						}
						for (int x = startX; x >= endX; --x) {
							ScreenMngCellView v = (ScreenMngCellView) layout
									.getChildAt(x, y);
							if (v != null) {
								if (empty[2] == i) {
									if (layout.animateChildToPosition(v,
											empty[0], empty[1],
											REORDER_ANIMATION_DURATION, delay,
											true, true)) {
										empty[0] = x;
										empty[1] = y;
										empty[2] = i;
										delay += delayAmount;
										delayAmount *= 0.90;
									}
								} else {
									CellLayout layout2 = (CellLayout) getPageAt(empty[2]);
									if (layout2 == null) {
										Log.e(TAG,
												"realTimeReorder can not get layout for page "
														+ empty[2]);
									} else {
										CellLayout.LayoutParams lp = new CellLayout.LayoutParams(
												empty[0], empty[1], 1, 1);
										layout.removeView(v);
										if (layout2.addViewToCellLayout(v, -1,
												v.getId(), lp, true)) {
											empty[0] = x;
											empty[1] = y;
											empty[2] = i;
											delay += delayAmount;
											delayAmount *= 0.90;
										}
									}
								}
							}
						}
					}
				}
			}
		}
	}

	@Override
	public void onDragEnter(final DragObject dragObject) {
		// Resetting the previous target makes the first onDragOver always set the reorder alarm.
		mPreviousTargetCell[0] = -1;
		mPreviousTargetCell[1] = -1;
		mPreviousTargetCell[2] = -1;
		mOnExitAlarm.cancelAlarm();
		if (dragObject.dragInfo instanceof ScreenMngCellView) {
			final ScreenMngCellView item = (ScreenMngCellView) dragObject.dragInfo;
			// The hole is read from the dragged cell's layout params after a post rather than at
			// once.
			post(new Runnable() {
				@Override
				public void run() {
					CellLayout.LayoutParams lp = (CellLayout.LayoutParams) item
							.getLayoutParams();
					mEmptyCell[0] = lp.cellX;
					mEmptyCell[1] = lp.cellY;
					mEmptyCell[2] = getCurrentPage();
				}
			});
		}
	}

	@Override
	public void onDragOver(DragObject dragObject) {
		DragView dragView = dragObject.dragView;
		final float[] visualCenter = getDragViewVisualCenter(dragObject.x,
				dragObject.y, dragObject.xOffset, dragObject.yOffset, dragView,
				null);
		// Converts the drag centre to this view's coordinates; for any page after the first, one
		// viewport width is subtracted.
		visualCenter[0] -= getLeft();
		visualCenter[1] -= getTop();
		if (getCurrentPage() > 0) {
			visualCenter[0] -= getViewportWidth();
		}
		long downTime = SystemClock.uptimeMillis();
		final MotionEvent translatedEv = MotionEvent.obtain(downTime, downTime,
				MotionEvent.ACTION_MOVE, dragObject.x, dragObject.y, 0);
		translatedEv.recycle();

		CellLayout layout = (CellLayout) getPageAt(getCurrentPage());
		if (layout == null) {
			return;
		}
		mTargetCell = layout.findNearestArea((int) visualCenter[0],
				(int) visualCenter[1], 1, 1, mTargetCell);
		mTargetCell[2] = getCurrentPage();
		boolean isRtl = isLayoutRtl();
		// findNearestArea's column is mirrored in right-to-left layouts to match the cell columns
		// used elsewhere.
		if (isRtl) {
			mTargetCell[0] = layout.getCountX() - mTargetCell[0] - 1;
		}
		if (mTargetCell[0] != mPreviousTargetCell[0]
				|| mTargetCell[1] != mPreviousTargetCell[1]
				|| mTargetCell[2] != mPreviousTargetCell[2]) {
			// The reorder is set only when the target slot changes, so hovering over one slot for
			// 250 ms triggers one reorder.
			mReorderAlarm.cancelAlarm();
			mReorderAlarm.setOnAlarmListener(mReorderAlarmListener);
			mReorderAlarm.setAlarm(REORDER_DELAY);
			mPreviousTargetCell[0] = mTargetCell[0];
			mPreviousTargetCell[1] = mTargetCell[1];
			mPreviousTargetCell[2] = mTargetCell[2];
		}
	}

	@Override
	public void onDragExit(DragObject dragObject) {
		// Leaving the view drops any reorder that has not run yet.
		mReorderAlarm.cancelAlarm();
		if (mInScrollArea) {
		}
	}

	@Override
	public void onFlingToDelete(final DragObject dragObject, int x, int y,
			PointF vec) {
	}

	@Override
	public boolean acceptDrop(DragObject dragObject) {
		return true;
	}

	@Override
	public void getHitRectRelativeToDragLayer(Rect outRect) {
		// The hit area reaches one cell width and one cell height past the viewport.
		int cellWidth = getResources().getDimensionPixelSize(
				R.dimen.screenmng_cell_width);
		int cellHeight = getHeight() / MAX_CELLY;
		outRect.left = 0;
		outRect.top = 0;
		outRect.right = getViewportWidth() + cellWidth;
		outRect.bottom = getViewportHeight() + cellHeight;
	}

	@Override
	public void getLocationInDragLayer(int[] loc) {

	}

	@Override
	public boolean supportsFlingToDelete() {
		return false;
	}

	@Override
	public void onFlingToDeleteCompleted() {

	}

	/**
	 * Also removes a pending add-screen message, so a cancelled drag does not add the add screen
	 * back.
	 */
	public void cancelDrag() {
		if (mDragController != null) {
			mDragController.cancelDrag();
		}
		if (mHandler != null) {
			mHandler.removeMessages(MSG_ADD_ADDPAGE);
		}
	}

	public void onDropCompleted(View target, DragObject d,
			boolean isFlingToDelete, boolean success) {
		// When the drop fails, onDrop still puts the cell into the current hole so it is not left
		// detached.
		if (!success) {
			onDrop(d);
		}
		mLauncher.getWorkspace().getPageIndicator().processIndicatorAfterDrop(
				mLauncher.getWorkspace().isInEditViewMode());
	}

	public void beginDragShared(View child, DragSource source) {
		child.buildDrawingCache(true);
		Bitmap b = child.getDrawingCache(true);
		if (b != null) {
			int bmpWidth = b.getWidth();
			int bmpHeight = b.getHeight();

			// The drag layer position is shifted so the bitmap's centre stays over the view when
			// the drag layer scales it; the padding top is added to move the drag region down.
			float scale = mLauncher.getDragLayer().getLocationInDragLayer(
					child, mTempXY);
			int dragLayerX = Math.round(mTempXY[0]
					- (bmpWidth - scale * child.getWidth()) / 2);
			int dragLayerY = Math.round(mTempXY[1]
					- (bmpHeight - scale * bmpHeight) / 2 - 1);

			int top = child.getPaddingTop();
			int left = 0;
			int right = bmpWidth;
			int bottom = top + bmpHeight;

			dragLayerY += top;
			// Note: The drag region is used to calculate drag layer offsets,
			// but the
			// dragX and dragY offset
			// calculate relative to the unscaled bitmap.
			Point dragVisualizeOffset = new Point(-DRAG_BITMAP_PADDING / 2,
					DRAG_BITMAP_PADDING / 2);
			Rect dragRect = new Rect(left, top, right, bottom);

			// The drag starts only when the controller's drag scroller is this view; either way
			// the drawing cache is freed.
			if (mDragController.getDragScoller() == this) {
				mDragController.startDrag(b, dragLayerX, dragLayerY, source,
						child, DragController.DRAG_ACTION_MOVE,
						dragVisualizeOffset, dragRect, scale);
			}
			child.destroyDrawingCache();
		}
	}

	@Override
	public boolean onLongClick(View v) {
		// The long-clicked view's parent must be a cell. Add cells and long clicks during page
		// moves or another drag are consumed without starting a drag.
		if (mLauncher.isDraggingEnabled() && !isPageMoving()
				&& !getDragProgress()
				&& v.getParent() instanceof ScreenMngCellView) {
			snapToDestination();
			ScreenMngCellView item = (ScreenMngCellView) v.getParent();
			if(item.isAddPage()){
				return true;
			}
			// The add cell is removed before dragging so it takes no part in the reorder.
			removeAddPage();
			beginDragShared(item, this);
			mCurrentDragInfo = item;
			CellLayout.LayoutParams lp = (CellLayout.LayoutParams) item
					.getLayoutParams();
			// The cell's slot becomes the hole, and the cell leaves its layout so realTimeReorder
			// can move other cells into that slot.
			mEmptyCell[0] = lp.cellX;
			mEmptyCell[1] = lp.cellY;
			mEmptyCell[2] = getCurrentPage();
			mCurrentDragView = item;
			CellLayout layout = (CellLayout) getPageAt(mEmptyCell[2]);
			if (layout == null) {
				Log.e(TAG, "can not get parent for item:" + item);
			} else {
				layout.removeView(mCurrentDragView);
			}

			mDragInProgress = true;
		}
		return true;
	}

	public boolean getDragProgress() {
		return mDragInProgress;
	}

	/**
	 * Set when a delete is queued from the DEL key and cleared by movewPreviewsFrom, so a repeated
	 * key press cannot queue a second delete.
	 */
	private boolean mDelFlag = false;

	/**
	 * Left and right step the index by one, up and down by a row of three. At an edge the grid
	 * only snaps to the focused cell's page. Returns false for other keys so the caller can handle
	 * them.
	 */
	public boolean handleKeyEvent(int keyCode, KeyEvent event) {
		boolean handled = true;
		Log.d("dqm.key", "screenMngPagedView handleKeyEvent" + " keycode: "
				+ keyCode + "  mCellCount: " + mCellCount + "  mCurrentIdx: "
				+ mCurrentIdx+ "  mDelFlag: "
				+ mDelFlag);
		switch (keyCode) {
		case KeyEvent.KEYCODE_DPAD_LEFT:
			if (mCurrentIdx > 0) {
				sendKeyCodeMessage(MSG_DEFAULT_VIEW_CHANGED, mCurrentIdx - 1);
			} else {
				if (mCurrentPage != mCurrentIdx / MAX_CELL) {
					sendKeyCodeMessage(MSG_CURRENT_PAGE_CHANGED, mCurrentIdx);
				}
			}

			break;
		case KeyEvent.KEYCODE_DPAD_RIGHT:
			if (mCurrentIdx < mCellCount - 1) {
				sendKeyCodeMessage(MSG_DEFAULT_VIEW_CHANGED, mCurrentIdx + 1);
			} else {
				if (mCurrentPage != mCurrentIdx / MAX_CELL) {
					sendKeyCodeMessage(MSG_CURRENT_PAGE_CHANGED, mCurrentIdx);
				}
			}
			break;
		case KeyEvent.KEYCODE_DPAD_UP:
			if ((mCurrentIdx % MAX_CELL) >= MAX_CELLX) {
				sendKeyCodeMessage(MSG_DEFAULT_VIEW_CHANGED, mCurrentIdx
						- MAX_CELLX);
			} else {
				if (mCurrentPage != mCurrentIdx / MAX_CELL) {
					sendKeyCodeMessage(MSG_CURRENT_PAGE_CHANGED, mCurrentIdx);
				}
			}
			break;
		case KeyEvent.KEYCODE_DPAD_DOWN:
			// Down is allowed above the last row of all screens on the last page, or in rows 0 and
			// 1 elsewhere. With 7 screens on one page and index 4, row 1 < 2, so the move goes to
			// 7, clamped to 6.
			boolean flag = false;
			if (mCurrentIdx / MAX_CELL == mNumPages - 1) {
				if (mCurrentIdx / MAX_CELLX < (int) Math
						.ceil(mCellCount * 1.0f / MAX_CELLX) - 1) {
					flag = true;
				}
			} else {
				if (mCurrentIdx / MAX_CELLX < MAX_CELLX - 1) {
					flag = true;
				}
			}
			if (flag) {
				int next_index = mCurrentIdx + MAX_CELLX;
				if (next_index >= mCellCount) {
					next_index = mCellCount - 1;
				}
				sendKeyCodeMessage(MSG_DEFAULT_VIEW_CHANGED, next_index);
			} else {
				if (mCurrentPage != mCurrentIdx / MAX_CELL) {
					sendKeyCodeMessage(MSG_CURRENT_PAGE_CHANGED, mCurrentIdx);
				}
			}
			break;
		case KeyEvent.KEYCODE_DPAD_CENTER:
			ScreenMngCellView add_v = getScreenMngCellView(mCurrentIdx);
			// Centre adds a screen if the focused cell allows it; otherwise pending key messages
			// are dropped and screen management is left.
			if (add_v != null && add_v.isEnableAdd()) {
				mHandler.sendEmptyMessage(MSG_ADD_CELL_VIEW);
			}else{
				mHandler.removeMessages(MSG_DEFAULT_VIEW_CHANGED);
				mHandler.removeMessages(MSG_CURRENT_PAGE_CHANGED);
				mHandler.removeMessages(MSG_DELETE_CELL_VIEW);
				mHandler.removeMessages(MSG_ADD_CELL_VIEW);
				mHandler.sendEmptyMessage(MSG_EXIT_SCREEN_MANAGEMENT);
			}
			break;
		case KeyEvent.KEYCODE_DEL:
			ScreenMngCellView del_v = getScreenMngCellView(mCurrentIdx);
			if (del_v != null && del_v.isEnableDelelte() && !mDelFlag) {
				mDelFlag = true;
				mHandler.sendEmptyMessage(MSG_DELETE_CELL_VIEW);
			}
			break;
		default:
			handled = false;
			break;
		}

		return handled;
	}

	/**
	 * Index 10 gives page 1, column 1, row 0, with the column mirrored for right-to-left layouts.
	 * There is no check for a missing page.
	 */
	private ScreenMngCellView getScreenMngCellView(int index) {
		int page = index / MAX_CELL;
		int tmp = index % MAX_CELL;
		int c = tmp % MAX_CELLX;
		int r = tmp / MAX_CELLX;
		if (isLayoutRtl()) {
			c = MAX_CELLX - c - 1;
		}
		return (ScreenMngCellView) ((CellLayout) getPageAt(page))
				.getChildAt(c, r);
	}

	/**
	 * The message carries the old and new index, while mCurrentIdx moves at once so quick repeated
	 * keys build on the new value.
	 */
	private void sendKeyCodeMessage(int what, int next_index) {
		Message msg = mHandler.obtainMessage(what);
		Bundle data = new Bundle();
		data.putInt("current", mCurrentIdx);
		data.putInt("next", next_index);
		msg.setData(data);
		mHandler.sendMessage(msg);
		mCurrentIdx = next_index;
	}

	/**
	 * Turns at most one page toward the target page: from page 0 to index 12, the target page is
	 * 1, so it snaps to 1; the same page snaps nowhere.
	 */
	private void snapToCurrentPage(int index) {
		int next_page = index / MAX_CELL;
		int snap_page = -1;
		if (mCurrentPage > next_page) {
			snap_page = mCurrentPage - 1;
		} else if (mCurrentPage < next_page) {
			snap_page = mCurrentPage + 1;
		}
		if (snap_page >= 0) {
			snapToPage(snap_page);
		}
	}
	
	/**
	 * Clears the preview bitmaps of all cells and recycles the
	 * drawing caches of the workspace pages.
	 */
	public void clearPreviewBitmap() {
        for (int i = 0; i < mNumPages; i++) {
            CellLayout cl = (CellLayout) getPageAt(i);
            if (cl == null) {
                continue;
            }
    	for (int r = 0; r < MAX_CELLY; r++) {
    		for (int c = 0; c < MAX_CELLX; c++) {
		ScreenMngCellView screenMngCellView = (ScreenMngCellView) cl.getChildAt(c, r);
		if (screenMngCellView != null) {
			// recycle the bitmap containers
			screenMngCellView.setPreviewBitmap(null);
		}
	    }
    	}
      }
        
        //recycle the workspace cache
        recycleWorkspaceCache();
   }
	
	/**
	 * Lets every workspace page free its drawing cache, skipping null pages.
	 */
	public void recycleWorkspaceCache(){
		if (mLauncher.getWorkspace() != null) {
            int count = mLauncher.getWorkspace().getPageCount();
            for (int i = 0; i < count; i++) {
                CellLayout pg = (CellLayout) mLauncher.getWorkspace().getPageAt(i);
                if (pg != null) {
                	pg.recycleDrawingCache();
                }
            }
        }
	}
}
