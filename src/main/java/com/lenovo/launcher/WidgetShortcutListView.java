/*
 * Shows a horizontal strip of widgets and shortcuts that the user can tap to add to the current
 * workspace page, or long-press to drag onto it. It also accepts items dragged out of an XFolder.
 * Data enters through the onPackagesUpdated variants, which call loadData on either a background
 * AsyncTask or the caller's thread. loadData sorts the entries into two source lists, and
 * setWidgetListAdapter copies one of them into mWidgetShows, which backs WidgetAdapter.
 * isShowWidgetThirdParties picks the list, and the toggle animations flip it between a collapse
 * and an expand. setup must run before any load, because loading reads mLauncher, canBindWidget
 * and the shared static preview loader that setup creates.
 */
package com.lenovo.launcher;

import android.animation.Animator;
import android.animation.ValueAnimator;
import android.appwidget.AppWidgetProviderInfo;
import android.content.ComponentName;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Point;
import android.graphics.PointF;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Looper;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.accessibility.AccessibilityEvent;
import android.view.accessibility.AccessibilityManager;
import android.view.animation.AnticipateOvershootInterpolator;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.OvershootInterpolator;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.lenovo.launcher.customui.SettingsValue;
import com.lenovo.launcher.menu.IWidgetUpdateCallback;
import com.lenovo.launcher.menu.WidgetShortcutContainer;
import com.lenovo.launcher.util.AsyncImageViewLoader;
import com.lenovo.launcher.util.LazyCache;

import java.util.ArrayList;
import java.util.regex.Pattern;

/**
 * Registers itself in the constructor as its own click, long-click and scroll listener. It is the
 * drag source for rows it starts dragging, and a drop target that only takes items whose drag
 * source is an XFolder.
 */
public class WidgetShortcutListView extends HorizontalListView implements
		AdapterView.OnItemClickListener, AdapterView.OnItemLongClickListener,
		DropTarget, DragSource,
		HorizontalListView.OnScrollStateChangedListener, IWidgetUpdateCallback {

	private static final String TAG = "WidgetListView";
	/**
	 * Values for mWidgetCleanupState; within this class the field is only initialised, to
	 * WIDGET_NO_CLEANUP_REQUIRED.
	 */
	static final int WIDGET_NO_CLEANUP_REQUIRED = -1;
	static final int WIDGET_PRELOAD_PENDING = 0;
	static final int WIDGET_BOUND = 1;
	static final int WIDGET_INFLATED = 2;
	/**
	 * Activity class names of the launcher's own shortcuts; loadData keeps, drops or inserts these
	 * at fixed positions depending on locale, configuration or installed packages.
	 */
	private static final String OWN_RECOMMEND = "com.lenovo.launcher.customizer.RecommendAppsShortCut";
	private static final String OWN_FIND = "com.lenovo.launcher.customizer.FindShortCut";
	private static final String OWN_SEARCH = "com.lenovo.launcher.customizer.SearchShortCut";
	private static final String OWN_ONEKEYLOCK = "com.lenovo.launcher.customizer.OneKeyLockShortCut";
	private final PackageManager mPackageManager;
	private String mDimensionsFormatString;
	private Launcher mLauncher;
	private DragController mDragController;
	private int mPreviewWidth = 0;
	private int mPreviewHeight = 0;
	private int mListItemWidth = 0;
	/**
	 * Static, so every instance shares one loader; the first setup creates it, and cleanCache and
	 * removeWeatherCache do nothing while it is still null.
	 */
	public static WidgetPreviewLoader mWidgetPreviewLoader;
	private WidgetAdapter mWidgetAdapter;
	int mWidgetCleanupState = WIDGET_NO_CLEANUP_REQUIRED;
	private WidgetShortcutContainer mContainer;
	/**
	 * True when BIND_APPWIDGET is granted or the SDK is Jelly Bean or later. When false, system
	 * widgets are left out and a WidgetOthers placeholder row is listed instead.
	 */
	private boolean canBindWidget = false;
	/**
	 * The three-argument and no-argument onPackagesUpdated load data only while this is true;
	 * later calls only rebuild the adapter from the lists already loaded.
	 */
	private boolean isFirst = true;
	/**
	 * Set by stopLoadPreview and cleared by startLoadPreview; read by the refresh runnable when it
	 * finally runs on the UI thread.
	 */
	private boolean mCancelLoadThread = false;
	/**
	 * Reused for every drag-preview composition; each use detaches its bitmap with setBitmap(null)
	 * when it finishes.
	 */
	private Canvas mCanvas;
	private boolean mSetFocusFlag = false;
	/**
	 * Cache key of the most recently bound weather row (label plus position); removeWeatherCache evicts
	 * whatever key this holds.
	 */
	public static String weatherCacheName = "";
	/**
	 * Collapse and expand duration in milliseconds; the fade-only toggle uses this plus 100, so
	 * 500 ms.
	 */
	private int durationTime = 400;
	/**
	 * Snapshot of each child's position, indexed like getChildAt, taken at the start of a collapse
	 * or expand. lastX is the x of the last visible child, which all children slide toward or out
	 * from.
	 */
	ArrayList<PointTemp> map = new ArrayList<WidgetShortcutListView.PointTemp>();
	int lastIndex = 0;
	float lastX = 0;
	float lastY = 0;
	/**
	 * Measured in setup and handed to the preview loader together with the preview size.
	 */
	private PagedViewCellLayout mWidgetSpacingLayout;

	class PointTemp {
		public float x = 0;
		public float y = 0;
	}

	/**
	 * Guards against overlapping list toggles. animateToWidget and animateToWidgetAlpha set it,
	 * and only the end of animateToWidgetExpand clears it.
	 */
	private boolean mIsAnimToWidget = false;
	/**
	 * True makes setWidgetListAdapter show mWidgetObject, the bindable system widgets. False makes
	 * it show mResolveObject, the shortcuts, custom widgets and placeholder rows.
	 */
	private boolean isShowWidgetThirdParties = false;

	public boolean isShowWidgetThirdParties() {
		return isShowWidgetThirdParties;
	}

	public void setShowWidgetThirdParties(boolean isShowWidgetThirdParties) {
		this.isShowWidgetThirdParties = isShowWidgetThirdParties;
	}

	// the list widget to show
	private ArrayList<Object> mWidgetShows = new ArrayList<Object>();
	// all widget list
	private ArrayList<Object> mWidgetObject = new ArrayList<Object>();
	// all resolve list
	private ArrayList<Object> mResolveObject = new ArrayList<Object>();

	/**
	 * Does nothing when accessibility is off. onInitializeAccessibilityEvent fills in this view's
	 * source details before the text is appended and the event is sent.
	 */
	public void sendCustomAccessibilityEvent(int type, String text) {
		AccessibilityManager accessibilityManager = (AccessibilityManager) getContext()
				.getSystemService(Context.ACCESSIBILITY_SERVICE);
		if (accessibilityManager.isEnabled()) {
			AccessibilityEvent event = AccessibilityEvent.obtain(type);
			onInitializeAccessibilityEvent(event);
			event.getText().add(text);
			accessibilityManager.sendAccessibilityEvent(event);
		}
	}

	public WidgetShortcutListView(Context context, AttributeSet attrs) {
		super(context, attrs);

		mPackageManager = context.getPackageManager();
		Resources r = context.getResources();
		mDimensionsFormatString = r.getString(R.string.widget_dims_format);
		mPreviewWidth = r
				.getDimensionPixelSize(R.dimen.widget_list_icon_width);
		mPreviewHeight = r
				.getDimensionPixelSize(R.dimen.widget_list_icon_height);
		mListItemWidth = r
				.getDimensionPixelSize(R.dimen.widget_list_item_width)
				+ r.getDimensionPixelSize(R.dimen.widget_list_divider_width);

		setOnItemClickListener(this);
		setOnItemLongClickListener(this);
		setOnScrollStateChangedListener(this);
		// Allocated once and kept for the view's lifetime, so drag starts do not create a Canvas
		// each time.
		mCanvas = new Canvas();
	}

	/**
	 * The container is only needed when the third-party row is tapped: onItemClick then calls
	 * animToSec on it.
	 */
	public void setup(Launcher launcher, DragController dragController,
			WidgetShortcutContainer container) {
		mContainer = container;
		setup(launcher, dragController);
	}

	public static void cleanCache() {
		if (mWidgetPreviewLoader != null)
			mWidgetPreviewLoader.cleanCache();
	}

	/**
	 * Evicts the loader's entry under a fixed key and the LazyCache entry named by
	 * weatherCacheName. The LazyCache part runs even when the loader is null.
	 */
	public static void removeWeatherCache() {
		if (mWidgetPreviewLoader != null)
			mWidgetPreviewLoader
					.cleanWeatherCache("LeosWidget:com.lenovo.launcher/com.lenovo.laweather.activity.WeatherWidgetDefaultView");
		LazyCache.cache().remove(weatherCacheName);
	}

	/**
	 * Must run before any data load, because loadData reads canBindWidget and the preview loader,
	 * and checkBindAppPermission uses the mLauncher assigned just below.
	 */
	public void setup(Launcher launcher, DragController dragController) {
		mLauncher = launcher;
		mDragController = dragController;
		//determines whether you can bind Widget
		canBindWidget = checkBindAppPermission();
		// From Jelly Bean on, binding is treated as allowed whatever the permission check
		// returned.
		if(checkSdkVersion())
			canBindWidget = true;
		// Only the first setup creates the loader; later calls only update its preview size and
		// handler.
		if (mWidgetPreviewLoader == null)
			mWidgetPreviewLoader = new WidgetPreviewLoader(mLauncher);
		// If setup runs before this view has been measured, both values are 0, so the spacing
		// layout is measured with an upper bound of 0.
		int msWidth = getMeasuredWidth() - getPaddingLeft() - getPaddingRight();
		int msHeight = getMeasuredHeight() - getPaddingTop() - getPaddingBottom();
		int widthSpec = MeasureSpec.makeMeasureSpec(msWidth, MeasureSpec.AT_MOST);
		int heightSpec = MeasureSpec.makeMeasureSpec(msHeight, MeasureSpec.AT_MOST);
		mWidgetSpacingLayout = new PagedViewCellLayout(getContext());
		mWidgetSpacingLayout.measure(widthSpec, heightSpec);
		mWidgetPreviewLoader.setPreviewSize(mPreviewWidth,
				mPreviewHeight, mWidgetSpacingLayout);
		mWidgetPreviewLoader.setHandler(launcher.getHandler());
	}

	private boolean checkBindAppPermission() {
		int checkResult = mLauncher.getPackageManager().checkPermission(
				android.Manifest.permission.BIND_APPWIDGET,
				mLauncher.getPackageName());
		if (checkResult != PackageManager.PERMISSION_GRANTED) {
			return false;
		}

		return true;
	}
	
	/**
	 * Compares the running SDK level with Jelly Bean.
	 */
	private boolean checkSdkVersion(){
		if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN)
				return true;
			else 
				return false;
	}

	/**
	 * Both paths flip which list is shown: true slides the children together before the swap,
	 * false only fades the strip out.
	 */
	public void ThirdPartiesWidgetShow(boolean animator) {
		if (animator) {
			animateToWidget();
		} else {
			animateToWidgetAlpha();
		}
	}

	/**
	 * With isUserThread true, loadData runs on an AsyncTask worker and the adapter is set in
	 * onPostExecute on the UI thread. Otherwise both steps run synchronously on the calling
	 * thread, which has to be the UI thread because setAdapter touches views.
	 */
	public void onPackagesUpdated(ArrayList<Object> widgetsAndShortcuts,
			boolean isUserThread) {
		if (isUserThread) {
			LoadDataTask loadTask = new LoadDataTask();
			loadTask.execute(widgetsAndShortcuts);
		} else {
			loadData(widgetsAndShortcuts);

			setWidgetListAdapter();
		}

	}

	/**
	 * Loads only on the first call. Every later call only rebuilds mWidgetShows from the lists the
	 * first load produced.
	 */
	public void onPackagesUpdated(ArrayList<Object> widgetsAndShortcuts,
			boolean isUserThread, boolean hasLoad) {

		if (isFirst) {
			if (isUserThread) {
				LoadDataTask loadTask = new LoadDataTask();
				loadTask.execute(widgetsAndShortcuts);
			} else {
				loadData(widgetsAndShortcuts);

				setWidgetListAdapter();
			}
			isFirst = false;
		} else {
			setWidgetListAdapter();
		}
	}

	/**
	 * Unlike the other variants, this fetches the sorted widget and shortcut list itself, inside
	 * the background task.
	 */
	public void onPackagesUpdated2() {
		// Get the list of widgets and shortcuts

		if (isFirst) {

			LoadDataTask2 loadTask = new LoadDataTask2();
			loadTask.execute();

			isFirst = false;
		} else {
			setWidgetListAdapter();
		}
	}

	/**
	 * Runs LauncherModel.getSortedWidgetsAndShortcuts and loadData off the UI thread, then sets
	 * the adapter back on the UI thread.
	 */
	private class LoadDataTask2 extends AsyncTask<Void, Void, Void> {

		@Override
		protected Void doInBackground(Void... widgetsAndShortcuts) {
			ArrayList<Object> list = LauncherModel
					.getSortedWidgetsAndShortcuts(mLauncher);
			loadData(list);

			return null;
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

		@Override
		protected void onPostExecute(Void result) {
			setWidgetListAdapter();
		}

	}

	/**
	 * Loads the list it is given off the UI thread; only the first argument of the varargs is
	 * read.
	 */
	private class LoadDataTask extends
			AsyncTask<ArrayList<Object>, Void, Void> {

		@Override
		protected Void doInBackground(
				ArrayList<Object>... widgetsAndShortcuts) {

			loadData(widgetsAndShortcuts[0]);

			return null;
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

		@Override
		protected void onPostExecute(Void result) {
			setWidgetListAdapter();
		}

	}

	/**
	 * Rebuilds both source lists from scratch. mWidgetShows is emptied here only on the UI thread;
	 * setWidgetListAdapter refills it.
	 */
	private void loadData(ArrayList<Object> widgetsAndShortcuts) {
		LauncherAppState app = LauncherAppState
				.getInstance();
		DeviceProfile grid = app.getDynamicGrid()
				.getDeviceProfile();

		// clear all ArrayList
		if (Looper.myLooper() == Looper.getMainLooper())
			mWidgetShows.clear();
		mWidgetObject.clear();
		mResolveObject.clear();

		// Process the widgets and shortcuts
		if (!canBindWidget) {
			WidgetOthers otherWidget = new WidgetOthers();
			mResolveObject.add(otherWidget);
		}
		for (Object o : widgetsAndShortcuts) {
			if (o instanceof AppWidgetProviderInfo) {
				if (canBindWidget) {
					AppWidgetProviderInfo widget = (AppWidgetProviderInfo) o;
					if (app.shouldShowAppOrWidgetProvider(widget.provider)) {
						// Trims the label in place on the provider info object that was passed in.
						widget.label = widget.label.trim();

						if (widget.minWidth > 0 && widget.minHeight > 0) {
							// Ensure that all widgets we show can be added on
							// a workspace of this size
							int[] spanXY = Launcher.getSpanForWidget(mLauncher,
									widget);
							int[] minSpanXY = Launcher.getMinSpanForWidget(
									mLauncher, widget);
							// Fit is judged on the smaller of default and minimum span. For
							// example, span 5x2 with minimum 3x1 gives 3x1, which is listed on a
							// 4-column, 4-row grid.
							int minSpanX = Math.min(spanXY[0], minSpanXY[0]);
							int minSpanY = Math.min(spanXY[1], minSpanXY[1]);
							if (minSpanX <= grid.numColumns
									&& minSpanY <= grid.numRows) {
								mWidgetObject.add(widget);
								Log.i("WidgetMa", "widget label:" + widget.label);
							} else {
								Log.e(TAG, "Widget " + widget.provider
										+ " can not fit on this device ("
										+ widget.minWidth + ", "
										+ widget.minHeight + ")");
							}
						} else {
							Log.e(TAG, "Widget " + widget.provider
									+ " has invalid dimensions ("
									+ widget.minWidth + ", "
									+ widget.minHeight + ")");
						}
					}
				}
			} else if (o instanceof LenovoWidgetsProviderInfo) {
				LenovoWidgetsProviderInfo leosWidget = (LenovoWidgetsProviderInfo) o;
				// Entries from this one package are dropped; all others are clamped to the grid.
				// For example, x = 6 on 4 columns becomes 4.
				if (!leosWidget.appPackageName.equals("com.lenovo.launcherhdmarket")) {
					leosWidget.x = Math.min(leosWidget.x, grid.numColumns);
					leosWidget.y = Math.min(leosWidget.y, grid.numRows);
					mResolveObject.add(leosWidget);
				}
			} else if (o instanceof ResolveInfo) {
				ResolveInfo info = (ResolveInfo) o;
				if(info.activityInfo.packageName.equals("com.lenovo.launcherhdmarket")){
					continue;
				}
				Log.i("ShortcutMartin", "info:" + info.activityInfo.name
						+ "---package:" + info.activityInfo.packageName);
				// Insert positions below depend on what has been added so far, so the order of the
				// input list affects where these shortcuts end up.
				if (OWN_ONEKEYLOCK.equals(info.activityInfo.name)) {
					if (!judgeOneKeyLock()) {
						// Listed only when the package is not installed. It goes first when
						// widgets are bindable, and otherwise right after the WidgetOthers
						// placeholder at index 0.
						mResolveObject.add(canBindWidget ? 0 : 1, o);
					}
				} else if (OWN_SEARCH.equals(info.activityInfo.name)) {
					// Kept only when getVerisonWWConfiguration returns false.
					if (!SettingsValue.getVerisonWWConfiguration(getContext()))
						mResolveObject.add(o);
				} else if (OWN_FIND.equals(info.activityInfo.name)) {
					// Only for a zh_CN locale; it goes to index 1 when the list already has
					// entries, and otherwise to index 0.
					if (com.lenovo.senior.utilities.Utilities.isZh_CN(mLauncher)) {

						mResolveObject.add(mResolveObject.size() > 0 ? 1 : 0,
								o);
					}
				} else if (OWN_RECOMMEND.equals(info.activityInfo.name)) {
					if (com.lenovo.senior.utilities.Utilities.isZh_CN(mLauncher)) {
						// Index is min(2, size): with 1 entry it goes to index 1, with 5 entries
						// to index 2.
						mResolveObject.add(Math.min(2, mResolveObject.size()),
								o);
					}
				} else {
					mResolveObject.add(o);
				}

			} else {
				mResolveObject.add(o);
			}

		}
		// The third-party row is appended last, only when widgets are bindable and the resolve
		// list is the one showing. Tapping it switches the container.
		if (canBindWidget && !isShowWidgetThirdParties) {
			WidgetThirdParties thirdParties = new WidgetThirdParties();
			mResolveObject.add(thirdParties);
		}
		// A new adapter for each load; it shows nothing new until setWidgetListAdapter copies a
		// source list into mWidgetShows.
		mWidgetAdapter = new WidgetAdapter();
		stopLoadPreview();
		startLoadPreview();

	}

	/**
	 * Rebuilds mWidgetShows from the source list selected by isShowWidgetThirdParties and sets the
	 * adapter again. Before the first loadData the adapter is null, so the strip shows nothing.
	 */
	public void setWidgetListAdapter() {

		mWidgetShows.clear();
		if (isShowWidgetThirdParties) {
			mWidgetShows.addAll(mWidgetObject);
		} else {
			mWidgetShows.addAll(mResolveObject);
		}
		if (mWidgetAdapter != null) {
			setAdapter(mWidgetAdapter);
			mWidgetAdapter.notifyDataSetChanged();
		}
		scollToLastPostion();

	}

	/**
	 * Any exception from the lookup, including a missing package, counts as not installed.
	 */
	private boolean judgeOneKeyLock() {
		boolean isInstalled = false;
		try {
			PackageInfo oneKeyLock = mPackageManager.getPackageInfo(
					"com.lenovo.onekeylock", 0);
			if (oneKeyLock != null)
				isInstalled = true;
		} catch (Exception e) {
		}
		return isInstalled;
	}

	/**
	 * Only sets the flag; a startLoadPreview run before the posted refresh executes clears it
	 * again.
	 */
	private void stopLoadPreview() {
		mCancelLoadThread = true;
	}

	/**
	 * The worker thread does no loading itself; it only posts a notifyDataSetChanged to the UI
	 * thread. That call is skipped if a stop arrived before it ran.
	 */
	private void startLoadPreview() {
		mCancelLoadThread = false;
		Thread loadPreview = new Thread(new Runnable() {
			public void run() {
				// No refresh is posted before the shared loader exists.
				if (mWidgetShows == null || mWidgetPreviewLoader == null) {
					return;
				}
				WidgetShortcutListView.this.post(new Runnable() {
					public void run() {
						if (!mCancelLoadThread)
							mWidgetAdapter.notifyDataSetChanged();
					}
				});
			}
		});
		loadPreview.start();
	}

	/**
	 * Rebinds the visible rows, which requests their previews again; does nothing before the first
	 * load.
	 */
	public void refresh() {
		if (mWidgetAdapter != null)
			mWidgetAdapter.notifyDataSetChanged();
	}

	public void updateWhenWidgetValid() {
		stopLoadPreview();
		startLoadPreview();
	}

	/**
	 * Adds the tapped entry to the first free cell of the current page, or into an open folder,
	 * through the launcher's add animations.
	 */
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// Ignored while an earlier add animation runs; each add path below sets isWidgetAnim
		// before it starts animating.
		if (mLauncher.isWidgetAnim) {
			Log.i("MartinClick", "isWidgetAnim");
			return;
		}
		if (mLauncher.getWorkspace().isPageMoving() || mLauncher.isAnimating()
				|| BaseFolder.isInDismissAnimation()
				|| mLauncher.isFolderAnimating()
				|| mLauncher.getDragController().isDragging()
				|| mLauncher.getDeleteDropTarget().isXdeleteDrag) {
			return;
		}
		boolean isFolderOpen = false;
		BaseFolder xfolder = mLauncher.getWorkspace().getOpenFolder();
		// An open folder only accepts shortcuts: a full folder shows a message, and isFolderOpen
		// later suppresses the out-of-space message, because the shortcut goes into the folder
		// rather than a cell.
		if (xfolder != null) {
			isFolderOpen = true;
			// widgets can not be added to an open folder
			if (view.getTag() instanceof PendingAddWidgetInfo
					|| view.getTag() instanceof LenovoWidgetViewInfo) {
				return;
			}
			if (xfolder.isFull()) {
				mLauncher.showOutOfFolderMessage();
				return;
			}
		}
		int currentScreen = mLauncher.getCurrentWorkspaceScreen();
		Workspace workspace = mLauncher.getWorkspace();
		CellLayout layout = (CellLayout) workspace.getPageAt(currentScreen);
		PendingAddItemInfo createItemInfo = null;
		// Placeholder and third-party rows are not PendingAddItemInfo, so for them createItemInfo
		// stays null.
		if (!(view.getTag() instanceof SpecialItemInfo)
				&& !(view.getTag() instanceof ThirdPartiesItemInfo)) {
			createItemInfo = (PendingAddItemInfo) view.getTag();
		}
		int[] targetCell = new int[2];
		// The third-party row only switches the container's page and needs no free cell.
		if (view.getTag() instanceof ThirdPartiesItemInfo) {
			mContainer.animToSec();
			return;
		}
		boolean showOutOfSpaceMessage = true;
		// Fills targetCell with a free cell of the item's span; rows without item info are checked
		// as 1x1.
		if (layout != null) {
			if (createItemInfo != null) {
				showOutOfSpaceMessage = !layout.findCellForSpan(targetCell,
						createItemInfo.spanX, createItemInfo.spanY);
			} else {
				showOutOfSpaceMessage = !layout.findCellForSpan(targetCell, 1, 1);
			}
		}
		if (showOutOfSpaceMessage && !isFolderOpen) {
			mLauncher.showOutOfSpaceMessage(false);
			return;
		}
		// The placeholder row opens the system widget picker, but only after a free 1x1 cell has
		// been confirmed.
		if (view.getTag() instanceof SpecialItemInfo) {
			mLauncher.pickupOtherWidgets();
			return;
		}
		int[] span = { createItemInfo.spanX, createItemInfo.spanY };
		// Drops a tap whose position lies past the current list, for example after mWidgetShows
		// was rebuilt.
		if (position > mWidgetShows.size() - 1) {
			return;
		}
		// -100 is the desktop container
		if (createItemInfo instanceof PendingAddWidgetInfo) {
			// If the preview cannot be fetched, the tap is abandoned before isWidgetAnim is set,
			// so no animation flag is left on.
			Bitmap preview;
			try {
				preview = mWidgetPreviewLoader.getPreview(mWidgetShows
						.get(position));
			} catch (Exception e) {
				return;
			}
			mLauncher.isWidgetAnim = true;
			mLauncher.animateAddWidget((PendingAddWidgetInfo) createItemInfo,
					-100L, workspace.getIdForScreen(layout), targetCell, span,
					null, view, preview);
		} else if (createItemInfo instanceof LenovoWidgetViewInfo) {
			Bitmap preview = mWidgetPreviewLoader.getPreview(mWidgetShows
					.get(position));
			mLauncher.isWidgetAnim = true;
			// A copy is animated, so the info object tagged on the row is not reused for the new
			// item.
			LenovoWidgetViewInfo newinfo = new LenovoWidgetViewInfo(
					(LenovoWidgetViewInfo) createItemInfo);
			mLauncher.animateAddWidget(newinfo, -100L,
					workspace.getIdForScreen(layout), targetCell, span, null,
					view, preview);
		} else {
			if (workspace.getOpenFolder() != null) {
				XFolder folder = (XFolder) workspace.getOpenFolder();
				if (folder.isEmptyFolder()) {
					return;
				}
			}
			PendingAddItemInfo pendingInfo = createItemInfo;
			Bitmap preview;
			// These two titled shortcuts use built-in folder icons instead of a loader preview;
			// WidgetAsyncPreviewLoader makes the same choice for their row images.
			if (pendingInfo.title != null
					&& pendingInfo.title.equals(getResources().getString(
							R.string.recommend_apps))) {
				preview = Utilities.getCustomFolderIconForWidget(
						R.drawable.recommend_apps, getContext());
			} else if (pendingInfo.title != null
					&& pendingInfo.title.equals(getResources().getString(
							R.string.all_app))) {
				preview = Utilities.getCustomFolderIconForWidget(
						R.drawable.allapp_icon, getContext());
			} else {
				preview = mWidgetPreviewLoader.getPreview(mWidgetShows
						.get(position));
			}
			mLauncher.isWidgetAnim = true;
			// title must be non-null here; getView sets it from the activity label for shortcut
			// rows.
			mLauncher.animateShortcut(pendingInfo.componentName, ""
					+ pendingInfo.title.toString(), -100L,
					workspace.getIdForScreen(layout), targetCell, null, view,
					preview);
		}
	}

	/**
	 * Positions map directly into mWidgetShows, and the item id is the position itself.
	 */
	class WidgetAdapter extends BaseAdapter {
		private WidgetAsyncPreviewLoader mPreviewLoader = new WidgetAsyncPreviewLoader();

		public int getCount() {
			return mWidgetShows.size();
		}

		public Object getItem(int position) {
			return mWidgetShows.get(position);
		}

		public long getItemId(int position) {
			return position;
		}

		public View getView(final int position, View convertView,
				ViewGroup parent) {
			View widget = convertView;
			if (widget == null) {
				widget = LayoutInflater.from(getContext()).inflate(
						R.layout.widget_shortcut_list_item, parent, false);
			}
			ImageView image = (ImageView) widget
					.findViewById(R.id.widget_preview);
			TextView name = (TextView) widget.findViewById(R.id.widget_name);
			TextView dims = (TextView) widget.findViewById(R.id.widget_dims);
			ItemInfo createItemInfo = null;
			// The span text is hidden by default and shown only for system widget rows.
			dims.setVisibility(View.GONE);

			Object rawInfo = mWidgetShows.get(position);
			if (rawInfo instanceof WidgetOthers) {
				name.setText(R.string.other_widgets);
				createItemInfo = new SpecialItemInfo();
				image.setContentDescription(getResources().getString(
						R.string.other_widgets));
			} else if (rawInfo instanceof WidgetThirdParties) {
				name.setText(R.string.other_widgets);
				createItemInfo = new ThirdPartiesItemInfo();
				image.setContentDescription(getResources().getString(
						R.string.other_widgets));
			} else if (rawInfo instanceof AppWidgetProviderInfo) {
				AppWidgetProviderInfo info = (AppWidgetProviderInfo) rawInfo;
				name.setText(info.label);
				createItemInfo = new PendingAddWidgetInfo(info, null, null);
				// Default and minimum spans are first set from the provider and then overwritten
				// with clamped values. For example, span 5x3 on a 4x4 grid sets spanX, spanY,
				// minSpanX and minSpanY to 4, 3, 4 and 3.
				int[] spanXY = Launcher.getSpanForWidget(mLauncher, info);
				createItemInfo.spanX = spanXY[0];
				createItemInfo.spanY = spanXY[1];
				int[] minSpanXY = Launcher.getMinSpanForWidget(mLauncher, info);
				createItemInfo.minSpanX = minSpanXY[0];
				createItemInfo.minSpanY = minSpanXY[1];
				
				LauncherAppState app = LauncherAppState
						.getInstance();
				DeviceProfile grid = app.getDynamicGrid()
						.getDeviceProfile();

				dims.setVisibility(View.VISIBLE);
				int hSpan= Math.min(spanXY[0], grid.numColumns);
				int vSpan= Math.min(spanXY[1], grid.numRows);
				dims.setText(String.format(mDimensionsFormatString, hSpan,vSpan));
				
				String widgetDescription = info.label
						+ String.format(mDimensionsFormatString,hSpan,vSpan);
				image.setContentDescription(widgetDescription);
				
				createItemInfo.spanX = hSpan;
				createItemInfo.spanY = vSpan;
				createItemInfo.minSpanX = hSpan;
				createItemInfo.minSpanY = vSpan;
				
			} else if (rawInfo instanceof ResolveInfo) {
				ResolveInfo info = (ResolveInfo) rawInfo;
				PendingAddShortcutInfo shortcutInfo = new PendingAddShortcutInfo(
						info.activityInfo);
				shortcutInfo.itemType = LauncherSettings.BaseLauncherColumns.ITEM_TYPE_SHORTCUT;
				shortcutInfo.componentName = new ComponentName(
						info.activityInfo.packageName, info.activityInfo.name);
				createItemInfo = shortcutInfo;
				CharSequence label = info.loadLabel(mPackageManager);
				name.setText(label);
				// The title is what onItemClick and beginDraggingWidget compare against the two
				// folder-icon strings.
				createItemInfo.title = label;
				String widgetDescription = "";
				image.setContentDescription(widgetDescription);

			} else if (rawInfo instanceof LenovoWidgetsProviderInfo) {
				LenovoWidgetsProviderInfo info = (LenovoWidgetsProviderInfo) rawInfo;
				name.setText(info.appName);

				// Spans come from x and y, which loadData already clamped to the grid.
				createItemInfo = getLenovoWidgetInfo(info);

				int hSpan = info.x;
				int vSpan = info.y;

				String widgetDescription = info.appName
						+ String.format(mDimensionsFormatString, hSpan, vSpan);
				image.setContentDescription(widgetDescription);
			}

			// The tag decides what a later tap or long-press does with this row.
			widget.setTag(createItemInfo);

			String labelText = ((TextView) widget.findViewById(R.id.widget_name))
					.getText().toString();

			// Only the row whose widgetView is the weather view class updates this. For example, a
			// label L at position 3 stores L3, the same form as the preview key built below.
			if (rawInfo instanceof LenovoWidgetsProviderInfo
					&& "com.lenovo.laweather.activity.WeatherWidgetDefaultView"
							.equals(((LenovoWidgetsProviderInfo) rawInfo).widgetView))
				weatherCacheName = labelText + position;

			// The cache key is the row label plus its position. Both dimensions receive
			// mPreviewWidth, so the requested preview is square.
			mPreviewLoader.loadDrawable(((TextView) widget
					.findViewById(R.id.widget_name)).getText().toString()
					+ position, new LoadItem(position, labelText), image,
					R.drawable.defalut_bitmap, mPreviewWidth, mPreviewWidth);

			if (mSetFocusFlag) {
				mSetFocusFlag = false;
				widget.requestFocus();
			}

			return widget;
		}

		/**
		 * Builds row images off the loading path. Any exception is printed and the method returns
		 * null.
		 */
		class WidgetAsyncPreviewLoader extends AsyncImageViewLoader<LoadItem> {

			protected Drawable loadDrawable(LoadItem data, int width, int height) {
				Drawable loadDrawable = null;
				try {
					if (data.name.equals(getResources().getString(
							R.string.recommend_apps))) {
						loadDrawable = new BitmapDrawable(
								mLauncher.getResources(),
								Utilities.getCustomFolderIconForWidget(
										R.drawable.recommend_apps,
										WidgetShortcutListView.this
												.getContext()));
					} else if( data.name.equals(getResources().getString(R.string.all_app))){
						loadDrawable = new BitmapDrawable(
								mLauncher.getResources(),
								Utilities.getCustomFolderIconForWidget(
										R.drawable.allapp_icon,
										WidgetShortcutListView.this
												.getContext()));
					} else {

						// data.index is resolved against mWidgetShows when the load runs, not when
						// the row was bound; an out-of-range index is caught below.
						loadDrawable = new BitmapDrawable(
								mLauncher.getResources(),
								mWidgetPreviewLoader
										.getPreview(mWidgetShows.get(data.index)));
					}
				} catch (Exception e) {

					e.printStackTrace();
				}

				return loadDrawable;
			}

		}
	}

	/**
	 * Carries the row position and label from getView to the asynchronous loader.
	 */
	class LoadItem {
		int index = 0;
		String name = "";

		LoadItem(int index, String name) {
			this.index = index;
			this.name = name;
		}
	}

	public boolean supportsFlingToDelete() {
		return true;
	}

	/**
	 * Spring-loaded mode is left unless a successful, non-fling drop landed on the Workspace. The
	 * orientation is always unlocked, pairing with the lock taken when the drag started.
	 */
	private void endDragging(View target, boolean isFlingToDelete, boolean success) {

		if (isFlingToDelete || !success || (target != mLauncher.getWorkspace())) {
			// Exit spring loaded mode if we have not successfully dropped or
			// have not
			// handled the drop in Workspace
			mLauncher.exitSpringLoadedDragMode();
		}
		mLauncher.unlockScreenOrientation(false);
	}

	public void onFlingToDeleteCompleted() {
		// We just dismiss the drag when we fling, so cleanup here
		endDragging(null, true, true);

	}
	/**
	 * Builds a drag bitmap for the row's kind and starts a copy drag. Returns false without
	 * starting one for the third-party row, when the row has no image yet, or when a source bitmap
	 * is missing.
	 */
	private boolean beginDraggingWidget(View v, final int position) {
		// Get the widget preview image
		boolean isVisible = true;
		Bitmap preview = null;
		float scale = 1f;
		Point previewPadding = null;
		ImageView image = (ImageView) v.findViewById(R.id.widget_preview);

		ItemInfo createItemInfo;
		if (v.getTag() instanceof SpecialItemInfo) {
			createItemInfo = (SpecialItemInfo) v.getTag();
		} else if (v.getTag() instanceof ThirdPartiesItemInfo) {
			// do not handle
			return false;

		} else {
			createItemInfo = (PendingAddItemInfo) v.getTag();
		}
		if (image.getDrawable() == null) {
			isVisible = false;
		} else {
			if (createItemInfo instanceof SpecialItemInfo) {
				// position % size equals position whenever position is inside the list.
				int i = position % mWidgetShows.size();
				Bitmap sourcePreview = mWidgetPreviewLoader
						.getPreview(mWidgetShows.get(i));
				if (sourcePreview == null) {
					return false;
				}
				// Draws into a new bitmap, so recycling the drag preview later does not recycle
				// the loader's bitmap.
				preview = Bitmap.createBitmap(sourcePreview.getWidth(),
						sourcePreview.getHeight(), Bitmap.Config.ARGB_8888);

				mCanvas.setBitmap(preview);
				mCanvas.drawBitmap(sourcePreview, 0, 0, null);
				mCanvas.setBitmap(null);
				createItemInfo.spanY = 1;
				createItemInfo.spanX = 1;
			} else if (createItemInfo instanceof PendingAddWidgetInfo) {
				PendingAddWidgetInfo createWidgetInfo = (PendingAddWidgetInfo) createItemInfo;
				int spanX = createItemInfo.spanX;
				int spanY = createItemInfo.spanY;
				// The preview is generated at the full span size on the workspace. Scale maps it
				// back to the tray width: with width before scale 300, a maximum of 200 and a
				// generated width of 400, the minimum is 200 and the scale is 0.5.
				int[] size = mLauncher.getWorkspace().estimateItemSize(spanX,
						spanY, createWidgetInfo, true);
				int[] previewSizeBeforeScale = new int[1];
				preview = mWidgetPreviewLoader.generateWidgetPreview(
						createWidgetInfo.componentName,
						createWidgetInfo.previewImage, createWidgetInfo.icon,
						spanX, spanY, size[0], size[1], null,
						previewSizeBeforeScale);
				// Compare the size of the drag preview to the preview in the
				// AppsCustomize tray
				int previewWidthInAppsCustomize = Math.min(
						previewSizeBeforeScale[0], mWidgetPreviewLoader
								.maxWidthForWidgetPreview(spanX));
				scale = (float) previewWidthInAppsCustomize / preview.getWidth();
							
				mLauncher.isWidgetAnim = true;
						
			} else if (createItemInfo instanceof LenovoWidgetViewInfo) {
				int i = position % mWidgetShows.size();
				Bitmap sourcePreview = mWidgetPreviewLoader.generateWidgetPreview3(
						getResources().getDrawable(R.drawable.weather_preview2), mPreviewWidth,
						mPreviewWidth, null);

				LenovoWidgetViewInfo createWidgetInfo = (LenovoWidgetViewInfo)createItemInfo;
				// The drag carries a copy; the size estimate still uses the row's original info,
				// which has the same spans.
				createItemInfo = new LenovoWidgetViewInfo(createWidgetInfo);
				int spanX = createItemInfo.spanX;
				int spanY = createItemInfo.spanY;
				int[] size = mLauncher.getWorkspace().estimateItemSize(spanX,
						spanY, createWidgetInfo, true);
				int w = size[0];
				int h = size[1];

				// The drawable is stretched over a bitmap the size of the estimated workspace
				// footprint.
				preview = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
				mCanvas.setBitmap(preview);
				mCanvas.save();
				if (sourcePreview == null) {
					return false;
				}
				Drawable drawable = getContext().getResources().getDrawable(R.drawable.weather_preview2);
				drawable.setBounds(0, 0, w, h);
				drawable.draw(mCanvas);
				mCanvas.restore();
				mCanvas.setBitmap(null);

				// sourcePreview is used only for its width and is recycled once the scale is known.
				scale = (float) sourcePreview.getWidth() / w;
				sourcePreview.recycle();
			} else {
				int i = position % mWidgetShows.size();
				Bitmap sourcePreview = null;
				if (createItemInfo.title != null
						&& createItemInfo.title.equals(getResources()
								.getString(R.string.recommend_apps))) {
					sourcePreview = Utilities.getCustomFolderIconForWidget(
							R.drawable.recommend_apps,
							WidgetShortcutListView.this.getContext());
				} else if( createItemInfo.title != null
						&& createItemInfo.title.equals(getResources().getString(R.string.all_app))){
					sourcePreview = Utilities.getCustomFolderIconForWidget(
							R.drawable.allapp_icon,
							WidgetShortcutListView.this.getContext());
				} else {

					sourcePreview = mWidgetPreviewLoader.getPreview(mWidgetShows.get(i));
				}
				float editModeScaleFactor = 0.9f;
				DeviceProfile dp = LauncherAppState.getInstance()
						.getDynamicGrid().getDeviceProfile();
				// A square with side (icon + text size) / 0.9. For example, icon 96 and text 24
				// give 133 px.
				final int w = (int) ((dp.iconSizePx + dp.iconTextSizePx) / editModeScaleFactor);
				final int h = (int) ((dp.iconSizePx + dp.iconTextSizePx) / editModeScaleFactor);
				preview = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);				
				mCanvas.setBitmap(preview);
				mCanvas.save();
				if(sourcePreview ==null){
					return false;
				}
				// Centres a 0.9-scaled source horizontally and lifts it by text size / 0.9. For a
				// 96 px source in 133 px: x offset (133 - 86.4) / 2 = 23.3, y offset 23.3 - 26.7 =
				// -3.4. The bitmap is then drawn at unscaled size, 10 px lower.
				mCanvas.translate((w - (float)sourcePreview.getWidth()
						* editModeScaleFactor) / 2,
						(h - (float)sourcePreview.getHeight()
						* editModeScaleFactor)
						/ 2 - (float)dp.iconTextSizePx
								/ editModeScaleFactor);
				mCanvas.drawBitmap(sourcePreview, 0, 10  , null );
				mCanvas.restore();
				mCanvas.setBitmap(null);
				createItemInfo.spanY = 1;
				createItemInfo.spanX = 1;
			}
		}
		if (isVisible) {
			// Start the drag
			mLauncher.lockScreenOrientation();

			// Tell the workspace that we're about to start a drag
			boolean noPreviewImage = false;
			// Widgets whose previewImage resource id is 0 are reported to the workspace as having
			// no preview image.
			if (createItemInfo instanceof PendingAddWidgetInfo) {
				noPreviewImage = ((PendingAddWidgetInfo) createItemInfo).previewImage == 0;
			}
			mLauncher.getWorkspace().onDragStartedWithItem(createItemInfo, preview, !noPreviewImage);
			mDragController.startDrag(image, preview, this, createItemInfo,
					DragController.DRAG_ACTION_COPY, previewPadding, scale);
			mLauncher.getWorkspace().getPageIndicator()
					.startEnterAnimation(true);
			if (preview != null)
				preview.recycle();
		}
		return isVisible;
	}
	
	/**
	 * Marks a drag as begun and returns true only if none was marked before.
	 */
	private boolean hasBeginDragging(View v) {
		boolean wasDragging = mIsDragging;
        mIsDragging = true;
        return !wasDragging;
	}
	
	protected boolean beginDragging(View v, int position) {
			return beginDraggingWidget(v, position);
	}
	
	protected void cancelDragging() {
        mIsDragging = false;
    }

	private boolean mIsDragging;
	/**
	 * Returns true only when a drag actually started.
	 */
	public boolean onItemLongClick(AdapterView<?> parent, View view,
			int position, long id) {
		if (mLauncher.isWidgetAnim) {
			Log.i("MartinClick", "isWidgetAnim");
			return false;
		}
		boolean result = false;
		// widgets can not be dragged while a folder is open
		if (view.isInTouchMode() && !mLauncher.isAnimating()
				&& !BaseFolder.isInDismissAnimation()
				&& !mLauncher.isFolderAnimating()
				&& !mLauncher.getDragController().isDragging()
				&& !mLauncher.getDeleteDropTarget().isXdeleteDrag
				&& (mLauncher.getWorkspace().getOpenFolder() == null
						|| !(view.getTag() instanceof PendingAddWidgetInfo)
						&& !(view.getTag() instanceof LenovoWidgetViewInfo))) {
			// Cleared before every drag that starts from this strip.
			mLauncher.setisWidgetShortcutAddfolder(false);
			hasBeginDragging(view);
			result = beginDragging(view, position);
		}
		return result;
	}
	
	 /**
	  * Fling drops are finished by onFlingToDeleteCompleted instead. For other drops, a failed
	  * drop also clears deferDragViewCleanupPostAnimation on the drag object.
	  */
	 public void onDropCompleted(View target, DragObject d,
				boolean isFlingToDelete, boolean success) {
	        


        // Exit spring loaded mode if necessary
        if (!isFlingToDelete) {
            endDragging(target, false, success);

            if (!success) {
                d.deferDragViewCleanupPostAnimation = false;
            }
            mLauncher.getWorkspace().getPageIndicator().processIndicatorAfterDrop(
                    mLauncher.getWorkspace().isInEditViewMode());
            mLauncher.getWorkspace().onDropCompleteOutside();
             
        }
    }

	@Override
	protected void onLayout(boolean changed, int left, int top, int right,
			int bottom) {
		super.onLayout(changed, left, top, right, bottom);

	}

	/**
	 * Reload the widget previews when the theme changed
	 */
	public void updateTheme(Context context, ArrayList<AppInfo> apps) {
		// A null or empty app list leaves all previews untouched.
		if (apps == null || apps.size() < 1) {
			return;
		}

		int widgetCount = mWidgetShows.size();
		PackageManager pm = context.getPackageManager();
		for (int index = 0; index < widgetCount; index++) {
			Object o = mWidgetShows.get(index);
			if (o instanceof WidgetOthers) {
				// nothing to reload
			} else if (o instanceof AppWidgetProviderInfo) {

				// A system widget is evicted only when reloading its preview image fails. Every
				// other entry except WidgetOthers is evicted unconditionally, and a refresh is
				// posted afterwards.
				if (!mWidgetPreviewLoader.loadPreviewImage(pm,
						(AppWidgetProviderInfo) o)) {
					Log.i("Launcher.Theme", "remove widget preview loader : "
							+ o);
					mWidgetPreviewLoader.updateWidget(o);
				}

			} else {
				Log.i("Launcher.Theme", "remove widget preview loader : "
						+ o);
				mWidgetPreviewLoader.updateWidget(o);

			}
		}

		stopLoadPreview();
		startLoadPreview();
	}

	@Override
	public void onScrollStateChanged(ScrollState scrollState) {
		if (isShown()) {
			if (mLauncher.isWidgetAnim) {

			}
		}

	}

	@Override
	public boolean isDropEnabled() {
		// Drops are offered only while the strip is visible.
		return getVisibility() == View.VISIBLE;
	}

	@Override
	public void onDrop(DragObject dragObject) {
		// Only folder items are handled: the first free 1x1 cell is chosen and the drop is passed
		// to the Workspace; any other source is ignored.
		if (dragObject.dragSource instanceof XFolder) {
			int[] loc = new int[2];
			mLauncher.getWorkspace().getCurrentDropLayout().findCellForSpan(loc, 1, 1);
			mLauncher.getWorkspace().setDropToFirstNotOccupied(loc[0], loc[1]);
			mLauncher.getWorkspace().onDrop(dragObject);
		}
	}

	@Override
	public void onDragEnter(DragObject dragObject) {
	}

	@Override
	public void onDragOver(DragObject dragObject) {

	}

	@Override
	public void onDragExit(DragObject dragObject) {

	}

	@Override
	public void onFlingToDelete(DragObject dragObject, int x, int y,
			PointF vec) {
		
	}

	@Override
	public boolean acceptDrop(DragObject dragObject) {
		// Folder items are accepted only when findPreviousUnOccupiedCell finds a 1x1 cell on the
		// current drop layout; everything else is refused.
		if (dragObject.dragSource instanceof XFolder) {
		    int[] dropCell = new int[2];
		    
		    return mLauncher.getWorkspace().getCurrentDropLayout().findPreviousUnOccupiedCell(dropCell, 1, 1);
		}
		return false;
	}

	@Override
	public void getHitRectRelativeToDragLayer(Rect outRect) {
		 // When the view is not visible, outRect is left as the caller passed it.
		 if (getVisibility() == View.VISIBLE) {
	            mLauncher.getDragLayer().getDescendantRectRelativeToSelf(this, outRect);
	        }
	}

	@Override
	public void getLocationInDragLayer(int[] loc) {
		
	}
	
	/**
	 * Builds a new view info from a custom provider entry. The component comes from the package
	 * and widgetView class, spans and minimum spans from x and y, and resetSpanView receives the
	 * result before it is returned.
	 */
	private LenovoWidgetViewInfo getLenovoWidgetInfo(LenovoWidgetsProviderInfo item){
		LenovoWidgetViewInfo lenovoWidget = new LenovoWidgetViewInfo();
		lenovoWidget.className = item.widgetView;
		lenovoWidget.packageName = item.appPackageName;
		ComponentName component = new ComponentName(lenovoWidget.packageName,
				lenovoWidget.className);
		lenovoWidget.componentName = component;

		lenovoWidget.spanX = lenovoWidget.minSpanX = item.x;
		lenovoWidget.spanY = lenovoWidget.minSpanY = item.y;
		lenovoWidget.previewImage = R.drawable.weather_preview;
		lenovoWidget.iconDrawable = item.icon;

		GadgetUtilities.resetSpanView(null, lenovoWidget);
		return lenovoWidget;

	}
		
	/**
	 * Takes the last character of strX and the first of strY. For example, "ab4" and "2cd" give
	 * {4, 2}, while a non-digit in either gives {-1, -1}. Empty strings make substring throw.
	 */
	public static int[] getSpanFL(String strX, String strY) {
		 int[] spans = {-1,-1};
		 String spanXText = strX.substring(strX.length()-1, strX.length());
		 String spanYText = strY.substring(0, 1);
		
		 if(isNumeric(spanXText) && isNumeric(spanYText)){
			 spans[0] = Integer.valueOf(spanXText.substring(0, spanXText.length()));
			 spans[1] = Integer.valueOf(spanYText);
		 }
		
		 return spans;
	 }
	
	
	/**
	 * The pattern also matches the empty string; with the one-character inputs from getSpanFL it
	 * means a single ASCII digit.
	 */
	public static boolean isNumeric(String str) {
		Pattern pattern = Pattern.compile("[0-9]*");
		return pattern.matcher(str).matches();
	}

	@Override
	public void updateWidgetList(ArrayList<Object> widgetsAndShortcuts) {
		// Always reloads through the background AsyncTask path.
		onPackagesUpdated(widgetsAndShortcuts, true);
	}

	public boolean isAnimToWidget() {
		return mIsAnimToWidget;
	}

	/**
	 * Collapse toggle: slides every child onto the last child's x while fading the strip, then
	 * flips the list and posts the expand. Returns at once if a toggle is already running.
	 */
	private void animateToWidget() {
		if (!mIsAnimToWidget) {
			mIsAnimToWidget = true;
		} else {
			return;
		}
		map.clear();
		lastIndex = 0;
		int count = getChildCount();
		for (int i = 0; i < count; i++) {
			PointTemp xy = new PointTemp();
			xy.x = getChildAt(i).getX();
			xy.y = getChildAt(i).getY();
			if (i == getChildCount() - 1) {
				lastIndex = i;
				lastX = xy.x;
				lastY = xy.y;
			}
			map.add(xy);
		}
		ValueAnimator anim = ValueAnimator.ofFloat(0, 1);
		anim.setDuration(durationTime);
		anim.setInterpolator(new DecelerateInterpolator(1.5f));
		anim.addListener(new Animator.AnimatorListener() {
			
			@Override
			public void onAnimationStart(Animator animation) {
				setAlpha(1);
			}
			
			@Override
			public void onAnimationRepeat(Animator animation) {
				
			}
			
			@Override
			public void onAnimationEnd(Animator animation) {
				setAlpha(0);
				for (int i = 0; i < map.size(); i++) {
					View v = getChildAt(i);
					if (v != null) {
						v.setX(lastX);
					}
				}
				// The flip and rebuild happen while the strip is fully transparent. The expand is
				// posted so that it runs on a later UI pass, after the adapter change.
				isShowWidgetThirdParties = !isShowWidgetThirdParties;
				setWidgetListAdapter();
				post(new Runnable() {
					
					@Override
					public void run() {
						animateToWidgetExpand();
					}
				});
			}
			
			@Override
			public void onAnimationCancel(Animator animation) {
				
			}
		});
		anim.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {

			@Override
			public void onAnimationUpdate(ValueAnimator animation) {
				float value = (float) animation.getAnimatedValue();
				setAlpha(1 - value);
				// Each child moves linearly toward lastX: a child at 0 with lastX 600 sits at 300
				// when value is 0.5, while alpha is 0.5.
				for (int i = 0; i < map.size(); i++) {
					View v = getChildAt(i);
					if (v != null) {
						PointTemp xy = map.get(i);

						float disX = lastX - xy.x;
						v.setX(xy.x + value * disX);
					}
				}
			}
		});
		anim.start();
	}

	/**
	 * Snapshots the children of the rebuilt list, stacks them all at the last child's x, then
	 * spreads them back to their recorded x with an overshoot while fading in.
	 */
	private void animateToWidgetExpand() {
		map.clear();
		lastIndex = 0;
		int count = getChildCount();
		for (int i = 0; i < count; i++) {
			PointTemp xy = new PointTemp();
			xy.x = getChildAt(i).getX();
			xy.y = getChildAt(i).getY();
			if (i == getChildCount() - 1) {
				lastIndex = i;
				lastX = xy.x;
				Log.i("MartinX", "---lastX:" + lastX);
				lastY = xy.y;
			}
			map.add(xy);
		}
		ValueAnimator anim = ValueAnimator.ofFloat(0, 1);
		anim.setDuration(durationTime);
		anim.setInterpolator(new OvershootInterpolator());
		anim.addListener(new Animator.AnimatorListener() {
			
			@Override
			public void onAnimationStart(Animator animation) {
				setAlpha(0);
				for (int i = 0; i < map.size(); i++) {
					View v = getChildAt(i);
					if (v != null) {
						v.setX(lastX);
					}
				}
			}
			
			@Override
			public void onAnimationRepeat(Animator animation) {
				
			}
			
			@Override
			public void onAnimationEnd(Animator animation) {
				setAlpha(1);
				for (int i = 0; i < map.size(); i++) {
					View v = getChildAt(i);
					if (v != null) {
						v.setX(map.get(i).x);
					}
				}
				// The only place the toggle guard is released.
				mIsAnimToWidget = false;
			}
			
			@Override
			public void onAnimationCancel(Animator animation) {
				
			}
		});
		anim.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {

			@Override
			public void onAnimationUpdate(ValueAnimator animation) {
				float value = (float) animation.getAnimatedValue();

				setAlpha(value);
				for (int i = 0; i < map.size(); i++) {
					View v = getChildAt(i);
					if (v != null) {
						
						PointTemp xy = map.get(i);

						float disX = xy.x - lastX;
						
						v.setX( lastX+value * disX);
					}
				}
			}
		});
		anim.start();
	}

	/**
	 * Fade-only toggle: fades out over 500 ms, stops any scroll with forceStop, flips and rebuilds
	 * the list, then posts the same expand animation.
	 */
	private void animateToWidgetAlpha() {
		if (!mIsAnimToWidget) {
			mIsAnimToWidget = true;
		} else {
			return;
		}
		ValueAnimator anim = ValueAnimator.ofFloat(0, 1);
		anim.setDuration(durationTime + 100);
		anim.setInterpolator(new AnticipateOvershootInterpolator(1f));
		anim.addListener(new Animator.AnimatorListener() {
			
			@Override
			public void onAnimationStart(Animator animation) {
				setAlpha(1);
			}
			
			@Override
			public void onAnimationRepeat(Animator animation) {
				
			}
			
			@Override
			public void onAnimationEnd(Animator animation) {
				setAlpha(0);
				forceStop();
				isShowWidgetThirdParties = !isShowWidgetThirdParties;
				setWidgetListAdapter();
				post(new Runnable() {
					
					@Override
					public void run() {
						animateToWidgetExpand();
					}
				});
			}
			
			@Override
			public void onAnimationCancel(Animator animation) {
				
			}
		});
		anim.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {

			@Override
			public void onAnimationUpdate(ValueAnimator animation) {
				float value = (float) animation.getAnimatedValue();
				setAlpha(1 - value);
			}
		});
		anim.start();
	}
}
