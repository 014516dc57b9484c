/*
 * Samples the scaled wallpaper behind every desktop cell, hotseat slot and the status bar strip,
 * marks each area bright or dark by average luma, and from the counts picks black or white
 * workspace label text. Requests go through mHandler, which starts DesktopAndHotseatTask; its
 * background pass fills desktopBrights, hotseatBrights and needChangeTextColor, and onPostExecute
 * applies the colour on the UI thread. isBright reads those shared fields per item, and reset
 * clears them under syncObj. FakeBitmap lets all sampling use screen coordinates by mapping them
 * onto the wallpaper bitmap through one scale factor.
 */
package com.lenovo.launcher;

import android.app.WallpaperInfo;
import android.app.WallpaperManager;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Rect;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.lenovo.launcher.customui.SettingsValue;
import com.lenovo.laweather.widget.theme_script1.AutoColorHelper;

public class TextShadowsHelper {
	private static final String TAG = TextShadowsHelper.class.getSimpleName();
	private static final boolean DEBUG = false;
	/**
	 * Threshold on the average luma from brightness(), which runs 0 to 255; an area averaging
	 * above 170 counts as bright.
	 */
	private static final int BRIGHT_VALUE = 170;
	/**
	 * Sampling strides: one pixel in every 4 columns and every 8 rows of each sampled rectangle.
	 */
	private int wallpaperOffsetX = 4;
	private int wallpaperOffsetY = 8;
	/**
	 * Eight pixels sampled by isWallPaperChanged, kept between calls to compare against the next
	 * wallpaper.
	 */
	private int[] colors = null;
	/**
	 * Indexed [page][cellX][cellY]; the page dimension has length 1 when wallpaper sliding is off.
	 */
	private boolean[][][] desktopBrights = null;
	private boolean[][] hotseatBrights = null;
	private Launcher mLauncher;
	private DesktopAndHotseatTask mDesktopAndHotseatTask;
	/**
	 * Static, so it is shared by every instance; guards the full bright calculation against a
	 * concurrent reset.
	 */
	private static final Object syncObj = new Object();
	/**
	 * True when bright areas outnumber dark ones by more than 1.5 to 1; onPostExecute then picks
	 * black text.
	 */
	private boolean needChangeTextColor=false;
	private class DesktopAndHotseatTask extends AsyncTask<Void, Void, Void> {

		@Override
		protected Void doInBackground(Void... params) {
			// On the BU channel the user setting is overridden: brightness is calculated only when
			// the wallpaper is not themed.
			boolean doCalculateBright = SettingsValue
					.getAutoChangeTextColor(mLauncher);
			if (SettingsValue.isChannelBU()) {
				if (Launcher.getScaledWallpaper().isThemed()) {
					doCalculateBright = false;
				} else {
					doCalculateBright = true;
				}
			}
			DeviceProfile grid = LauncherAppState.getInstance().getDynamicGrid()
					.getDeviceProfile();
			FakeBitmap bitmap = resizeBitmap(grid);
			if (bitmap == null) {
				return null;
			}
			// Extra width of the scaled wallpaper beyond the screen, used to shift samples per
			// page; e.g. a 1440 px wide bitmap on a 1080 px screen gives 360.
			int wallpaperOffsetWidth = bitmap.getWidth() - grid.widthPx;
			if (wallpaperOffsetWidth < 0) {
				return null;
			}

			if (doCalculateBright) {
				synchronized (syncObj) {
					// Held across the whole calculation so reset cannot clear the arrays between
					// the desktop, hotseat and colour-decision steps.
					calculateBright(this, bitmap, grid, wallpaperOffsetWidth);
				}
			} else {
				// Clearing the results makes isBright return false and onPostExecute pick white
				// until the next calculation.
				reset();
			}

			// The status bar background is evaluated whether or not text brightness was
			// calculated.
			calculateStatusBackground(this, bitmap, grid, wallpaperOffsetWidth);
			return null;
		}

		@Override
		protected void onCancelled() {
			Log.w(TAG, "DesktopAndHotseatTask onCancelled");
			super.onCancelled();
		}

		@Override
		protected void onPostExecute(Void result) {
			// Recomputes the same auto-colour decision as doInBackground, since the setting or
			// theme may have changed meanwhile.
			boolean needUpdateColor = false;
		        LauncherContext launcherContext = LauncherAppState.getInstance().getLauncherContext();
			boolean autoChangeTextColor;
			int textColor;

			if (SettingsValue.isChannelBU()) {
				if (Launcher.getScaledWallpaper().isThemed()) {
					autoChangeTextColor = false;
				} else {
					autoChangeTextColor = true;
				}
			} else {
				autoChangeTextColor = SettingsValue
						.getAutoChangeTextColor(mLauncher);
			}
			if (autoChangeTextColor) {
				needUpdateColor = needChangeTextColor;
			}
			Log.d(TAG, "Sandi - Change text color - isChannelBU="
					+ SettingsValue.isChannelBU() + "|isThemed="
					+ Launcher.getScaledWallpaper().isThemed()
					+ "|autoChangeTextColor=" + autoChangeTextColor
					+ "|needChangeTextColor=" + needChangeTextColor
					+ "|needUpdateColor=" + needUpdateColor);
			AutoColorHelper.setNeedUpdateColor(needUpdateColor);
			
			// Auto mode maps the majority-bright result to black and otherwise white; without auto
			// mode the theme's colour is used.
			if (autoChangeTextColor) {
				if (needChangeTextColor) {
						textColor = Color.BLACK;
				} else {
						textColor = Color.WHITE;
				}
				
			} else {
				textColor = launcherContext.getTextColorFromTheme();
			    }

			// Views are invalidated and the colour stored only when it actually changes.
			if (launcherContext.getTextColor() != textColor) {
				Log.d(TAG, "TextShadowsHelper onPostExecute setTextColor");
				if(mLauncher.getWorkspace() != null){
					mLauncher.getWorkspace().invalidateAllViews("com.lenovo.launcher.action_title_color",textColor);				
				}				
				launcherContext.setTextColor(textColor, true);

				Log.d(TAG, "Sandi - Change text color to " + textColor);
			}
			// The hotseat and workspace are redrawn unconditionally so per-cell isBright results
			// from this pass take effect.
			if (mLauncher.getWorkspace() != null) {
				mLauncher.getWorkspace().hotseatLayoutInvalidate();
				mLauncher.getWorkspace().workspaceInvalidate();
			}
			if (mLauncher.getDeleteDropTarget() != null)
				mLauncher.getDeleteDropTarget().updateTextColor(needUpdateColor);
		}
	}

	private class HotseatTask extends AsyncTask<Void, Void, Void> {

		@Override
		protected Void doInBackground(Void... params) {
			onlyCalculateHotSeatBright(this);
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			if (mLauncher.getWorkspace() != null)
				mLauncher.getWorkspace().hotseatLayoutInvalidate();
		}
	}

	private HotseatTask mHotseatTask;
	public TextShadowsHelper(Launcher launcher) {
		mLauncher = launcher;
	}

	public void autoFitTextShadows() {
		// Debounces: each call drops the pending message and reschedules it 500 ms out, so a burst
		// of calls starts one task.
		mHandler.removeMessages(0);
		mHandler.sendEmptyMessageDelayed(0, 500);
	}

	public void autoFitTextShadowsNow() {
		Log.d(TAG, "autoFitTextShadows Now");
		mHandler.removeMessages(0);
		// Same path as autoFitTextShadows but without the delay.
		mHandler.sendEmptyMessage(0);
	}
	
	public void doDeskTopAndHotseatTask(){
		// Each call starts a new task; a task already running is not cancelled here.
		mDesktopAndHotseatTask  = new DesktopAndHotseatTask();
		mDesktopAndHotseatTask.execute();
	}

	public void forceAutoFitHotseatShadows() {
		// Only the plain user setting is checked here, without the BU-channel override. Clearing
		// hotseatBrights makes hotseat items read as not bright until the new task fills it.
		if (SettingsValue.getAutoChangeTextColor(mLauncher)) {
			if (mHotseatTask != null
					&& mHotseatTask.getStatus() == AsyncTask.Status.RUNNING) {
				mHotseatTask.cancel(true);
			}
			hotseatBrights = null;
			mHotseatTask = new HotseatTask();
			mHotseatTask.execute();
		}
	}
	public void reset() {
		Log.e(TAG, "reset");
		synchronized (syncObj) {
			needChangeTextColor = false;
			desktopBrights = null;
			hotseatBrights = null;
			colors = null;
		}
	}
	/**
	 * Created with no Looper argument, so messages run on the thread that built this helper; every
	 * message, whatever its what, starts the full task.
	 */
	private Handler mHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			doDeskTopAndHotseatTask();
		}

	};

	/**
	 * Samples 8 points on the diagonal at i/9 of width and height and reports whether any differs
	 * from the previous call, updating colors in place. E.g. a 900x900 bitmap gives points
	 * (100,100) through (800,800). After reset the first call compares against zeros.
	 */
	public boolean isWallPaperChanged(Bitmap bitmap) {
		boolean hasChanged = false;
		if (bitmap != null) {
			if (colors == null) {
				colors = new int[8];
			}

			int offsetx = bitmap.getWidth() / (colors.length + 1);
			int offsety = bitmap.getHeight() / (colors.length + 1);
			int[] temp = new int[colors.length];
			for (int i = 0; i < colors.length; i++) {
				temp[i] = colors[i];
				int px = offsetx * (i + 1);
				if (px < 0) {
					px = 0;
				}
				colors[i] = bitmap.getPixel(px, (i + 1) * offsety);
				if (colors[i] != temp[i]) {
					hasChanged = true;
				}
			}
		}
		return hasChanged;
	}

	public boolean isBright(ItemInfo info) {
		boolean result = false;
		// Per-item brightness applies only while auto colour is on and text stays white; with
		// black text every item reports false.
		if(!needChangeTextColor && SettingsValue.getAutoChangeTextColor(mLauncher)){
			boolean isWallpaperSlid = SettingsValue
					.isWallpaperSlideEnabled(mLauncher);
			try {
				if (info.container == LauncherSettings.Favorites.CONTAINER_DESKTOP) {
					// The field is copied to a local so a concurrent reset that nulls it cannot
					// cause a null dereference mid-lookup.
					boolean[][][] tmpDesktopBrights = desktopBrights;
					if (tmpDesktopBrights != null) {
						if (isWallpaperSlid) {
							int index = mLauncher.getWorkspace()
									.getPageIndexForScreenId(info.screenId);
							// Desktop items map their screenId to a page index, while hotseat
							// items below use the workspace's current page.
							result = tmpDesktopBrights[index][info.cellX][info.cellY];
						} else {
							result = tmpDesktopBrights[0][info.cellX][info.cellY];
						}
					}
				} else if (info.container == LauncherSettings.Favorites.CONTAINER_HOTSEAT) {
					boolean[][] tmpHotseatBrights = hotseatBrights;
					if (tmpHotseatBrights != null) {
						if (isWallpaperSlid) {
							int current = mLauncher.getWorkspace()
									.getCurrentPage();
							result = tmpHotseatBrights[current][info.cellX];
						} else {
							result = tmpHotseatBrights[0][info.cellX];
						}
					}
				}
			} catch (ArrayIndexOutOfBoundsException e) {
				e.printStackTrace();
			}
		}
		return result;
	}

	public void calculateBright(AsyncTask<?, ?, ?> asyncTask, FakeBitmap bitmap,
			DeviceProfile grid, int wallpaperOffsetWidth) {
		Log.d(TAG,"Sandi - calculateBright");
		// Page counts come from the workspace children, so nothing can be computed before pages
		// exist.
		if (mLauncher.getWorkspace() == null || mLauncher.getWorkspace().getChildCount() == 0){
			return;
		}
		WallpaperManager wallpaperManager = WallpaperManager
				.getInstance(mLauncher);
		WallpaperInfo wallpaperInfo = wallpaperManager.getWallpaperInfo();
		// A non-null WallpaperInfo means a live wallpaper, which the static bitmap does not
		// represent, so results are cleared instead.
		if (wallpaperInfo != null) {
			reset();
			return;
		}
		try {
			// Cancellation is checked before each phase, and the colour decision runs only after
			// both grids are complete. Exceptions are logged and swallowed, possibly leaving
			// partially filled arrays.
			if ((asyncTask == null) || !asyncTask.isCancelled()) {
				calculateDesktopBright(asyncTask, bitmap, grid,
						wallpaperOffsetWidth);
				if ((asyncTask == null) || !asyncTask.isCancelled()) {
					calculateHotSeatBright(asyncTask, bitmap, grid,
							wallpaperOffsetWidth);
					isNeedChangeColor();
				}
			}
		} catch (Exception e) {
			Log.w(TAG,
					" TextShadowsHelper calculateBright error:" + e);
		}
	}

	/**
	 * Counts bright and dark areas across every desktop cell and hotseat slot, logging one row per
	 * grid line with '.' for bright and '#' for dark.
	 */
	private void isNeedChangeColor(){
		boolean[][][] tmpDesktopBrights = desktopBrights;
		int screenCount = tmpDesktopBrights != null ? tmpDesktopBrights.length : 0;
		int xCount = screenCount > 0 ? tmpDesktopBrights[0].length : 0;
		int yCount = xCount > 0 ? tmpDesktopBrights[0][0].length : 0;
		int lightCount = 0;
		int darkCount = 0;
		Log.d(TAG,"Sandi - screenCount="+screenCount+"|yCount="+yCount+"|xCount="+xCount);
		for (int y = 0; y < yCount; y++) {
			String line = "";
	        for (int screenid = 0; screenid < screenCount; screenid++) {
	        	line += " | ";
		        for (int cellX = 0; cellX < xCount; cellX++) {
					if (tmpDesktopBrights[screenid][cellX][y]) {
						lightCount++;
						line += ".";
					} else {
						darkCount++;
						line += "#";
					}
				}		        
			}
	        Log.d(TAG,"desktop line [ "+line+" ]");
		}
		
		boolean[][] tmpHotseatBrights = hotseatBrights;
		int hotseatScreenCount = tmpHotseatBrights != null ? tmpHotseatBrights.length : 0;
		int hotseatXCount = hotseatScreenCount > 0 ? tmpHotseatBrights[0].length : 0;
		Log.d(TAG,"Sandi - screenCount="+hotseatScreenCount+"|xCount="+hotseatXCount);
		String line = "";
		for (int screenid = 0; screenid < hotseatScreenCount; screenid++) {
        	line += " | ";
	        for (int cellX = 0; cellX < hotseatXCount; cellX++) {
				if (tmpHotseatBrights[screenid][cellX]) {
					lightCount++;
					line += ".";
				} else {
					darkCount++;
					line += "#";
				}
			}		        
		}
		Log.d(TAG,"hotseat line [ "+line+" ]");
		
		// E.g. 30 light and 20 dark gives 30 > 30.0, false, so text stays white; 31 light would
		// switch to black.
		needChangeTextColor = lightCount > darkCount * 1.5f;
		Log.i(TAG, "calculateBright - needChangeTextColor="
				+ needChangeTextColor + "|lightCount=" + lightCount
				+ "|darkCount=" + darkCount);
	}
	/**
	 * Recalculates only the hotseat row with the same wallpaper preparation as the full task;
	 * needChangeTextColor is left unchanged.
	 */
	private void onlyCalculateHotSeatBright(AsyncTask<?, ?, ?> asyncTask) {
		WallpaperManager wallpaperManager = WallpaperManager
				.getInstance(mLauncher);
		WallpaperInfo wallpaperInfo = wallpaperManager.getWallpaperInfo();
		if (wallpaperInfo != null) {
			reset();
			return;
		}
		try {
			LauncherAppState app = LauncherAppState.getInstance();
			DeviceProfile grid = app.getDynamicGrid().getDeviceProfile();
			FakeBitmap bitmap = resizeBitmap(grid);
			if (bitmap == null) {
				return;
			}
			int wallpaperOffsetWidth = bitmap.getWidth() - grid.widthPx;
			if (wallpaperOffsetWidth < 0) {
				return;
			}

			calculateHotSeatBright(asyncTask, bitmap, grid, wallpaperOffsetWidth);
			
			boolean[][] tmpHotseatBrights = hotseatBrights;
			int screenCount = tmpHotseatBrights != null ? tmpHotseatBrights.length : 0;
			int xCount = screenCount > 0 ? tmpHotseatBrights[0].length : 0;
			Log.d(TAG,"Sandi - screenCount="+screenCount+"|xCount="+xCount);
			String line = "";
			for (int screenid = 0; screenid < screenCount; screenid++) {
	        	line += " | ";
		        for (int cellX = 0; cellX < xCount; cellX++) {
					if (tmpHotseatBrights[screenid][cellX]) {
						line += ".";
					} else {
						line += "#";
					}
				}		        
			}
			Log.d(TAG,"hotseat line [ "+line+" ]");
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private void calculateHotSeatBright(AsyncTask<?, ?, ?> asyncTask,
			FakeBitmap bitmap, DeviceProfile grid, int wallpaperOffsetWidth)
			throws Exception {
		Workspace workspace = mLauncher.getWorkspace();
		HotseatLayout hotseatLayout = (HotseatLayout) mLauncher.getHotseat()
				.getLayout();
		int[] location = new int[2];
		hotseatLayout.getLocationInWindow(location);
		// The slot count is the number of child views currently in the hotseat; with none, the
		// previous array is left as is.
		int xCount = hotseatLayout.getShortcutsAndWidgets().getChildCount();
		if (xCount == 0) {
			return;
		}
		int realWidth = (hotseatLayout.getWidth()
				- hotseatLayout.getPaddingLeft() - hotseatLayout
				.getPaddingRight()) / xCount;
		// startX centres the icon within its slot, and startY points just below the icon, where
		// the label text sits.
		int startX = location[0] + (realWidth - grid.hotseatIconSizePx) / 2;
		int startY = location[1] + grid.hotseatIconSizePx
				+ grid.iconHotseatPaddingTop + grid.iconDrawablePadding;
		int calculateWidth = grid.hotseatIconSizePx;
		int calculateHeight = grid.iconTextSizePx;
		// E.g. a 144 px icon and 42 px text give 36 by 5, so 180 samples per slot.
		int lengthX = calculateWidth / wallpaperOffsetX;
		int lengthY = calculateHeight / wallpaperOffsetY;

		boolean isWallpaperSlid = SettingsValue
				.isWallpaperSlideEnabled(mLauncher);

		int pageCount = 0;
		// pageCount is the index of the last real page; edit mode adds one extra child that is
		// excluded.
		if (!workspace.isInEditViewMode()) {
			pageCount = workspace.getChildCount() - 1;
		} else {
			pageCount = workspace.getChildCount() - 2;
		}

		if (!isWallpaperSlid)
			pageCount = 0;

		
		// The existing array is reused only when both its page count and total slot count match;
		// otherwise it is reallocated.
		if (this.hotseatBrights != null) {
			int sum = 0;
			for (int i = 0; i < this.hotseatBrights.length; i++) {
				sum += this.hotseatBrights[i].length;
			}

			// Reallocated when the page count or total cell count changes; otherwise the old
			// array is overwritten in place.
			if (sum != xCount * (pageCount + 1)
					|| this.hotseatBrights.length != pageCount + 1) {
				this.hotseatBrights = new boolean[pageCount + 1][xCount];
			}
		}

		if (this.hotseatBrights == null) {
			this.hotseatBrights = new boolean[pageCount + 1][xCount];
		}
		
		for (int screenid = 0; screenid < pageCount + 1; screenid++) {
			int offsetWidth = 0;
			// Without sliding every page samples the centred crop. With sliding, page i shifts by
			// wallpaperOffsetWidth / pageCount * i, integer-divided first: an offset of 360 over
			// pageCount 3 gives 0, 120, 240, 360.
			offsetWidth = wallpaperOffsetWidth / 2;
			if (isWallpaperSlid && pageCount > 0) {
				offsetWidth = wallpaperOffsetWidth / pageCount * screenid;
			}
			for (int cellX = 0; cellX < xCount; cellX++) {
				int indexStartX = offsetWidth + startX + realWidth * cellX;
				int indexStartY = startY;
				double bright = 0;
				for (int x = 0; x < lengthX; x++) {
					for (int y = 0; y < lengthY; y++) {
						int color = bitmap.getPixel(indexStartX + x
								* wallpaperOffsetX, indexStartY + y
								* wallpaperOffsetY);
						bright += brightness(color);
					}
				}
				// Checked once per slot; returning here leaves the rest of the array with earlier
				// or default values.
				if (asyncTask.isCancelled()) {
    					return;
				}
				// When either sample count is 0, the double division gives NaN, which compares
				// false, so the slot counts as dark.
				hotseatBrights[screenid][cellX] = bright
						/ (lengthX * lengthY) > BRIGHT_VALUE;
				Log.d(TAG, "Sandi - " + screenid + "--x" + cellX + "--y "+0
					+ " --result : "
					+ hotseatBrights[screenid][cellX]);
			}
		}
	}

	private void calculateDesktopBright(AsyncTask<?, ?, ?> asyncTask,
			FakeBitmap bitmap, DeviceProfile grid, int wallpaperOffsetWidth)
			throws Exception {
		Workspace workspace = mLauncher.getWorkspace();
		// 0: landscape, 1: portrait
		Rect padding = grid.getWorkspacePadding(grid.isLandscape ? 0 : 1);
		int xCount = grid.numColumns;
		int yCount = grid.numRows;
		// Cell height excludes the status bar, and startY below adds it back because the grid
		// begins under it.
		int realWidth = (grid.widthPx - padding.left - padding.right) / xCount;
		int realHeight = (grid.heightPx - grid.statusBarPx - padding.top - padding.bottom)
				/ yCount;
		int startX = padding.left + (realWidth - grid.iconSizePx) / 2;
		int startY = grid.statusBarPx + grid.iconSizePx + grid.iconPaddingTop
				+ grid.iconDrawablePadding;
		int calculateWidth = grid.iconSizePx;
		int calculateHeight = grid.iconTextSizePx;
		int lengthX = calculateWidth / wallpaperOffsetX;
		int lengthY = calculateHeight / wallpaperOffsetY;

		boolean isWallpaperSlid = SettingsValue
				.isWallpaperSlideEnabled(mLauncher);

		int pageCount = 0;
		if (!workspace.isInEditViewMode()) {
			pageCount = workspace.getChildCount() - 1;
		} else {
			pageCount = workspace.getChildCount() - 2;
		}

		if (!isWallpaperSlid)
			pageCount = 0;

		// Unlike the hotseat array, the desktop array is always reallocated, so readers holding
		// the old reference keep consistent old data.
		this.desktopBrights = new boolean[pageCount + 1][xCount][yCount];
		
		Log.d(TAG,
				"Sandi - calculateDesktopBright - pageCount="
						+ pageCount);

		for (int screenid = 0; screenid < pageCount + 1; screenid++) {
			Log.d(TAG, "Sandi - calculateDesktopBright - page="
				+ screenid);
			int offsetWidth = 0;
			offsetWidth = wallpaperOffsetWidth / 2;
			if (isWallpaperSlid && pageCount > 0) {
				offsetWidth = wallpaperOffsetWidth / pageCount * screenid;
			}
			for (int cellX = 0; cellX < xCount; cellX++) {
				for (int cellY = 0; cellY < yCount; cellY++) {
					int indexStartX = offsetWidth + startX + realWidth * cellX;
					int indexStartY = startY + realHeight * cellY;
					double bright = 0;
					for (int x = 0; x < lengthX; x++) {
						for (int y = 0; y < lengthY; y++) {
							int color = bitmap.getPixel(indexStartX + x
									* wallpaperOffsetX, indexStartY + y
									* wallpaperOffsetY);
							bright += brightness(color);
						}
					}
					// Checked once per cell; an early return leaves remaining cells false.
					if (asyncTask.isCancelled()) {
						return;
					}
					if (bright / (lengthX * lengthY) > BRIGHT_VALUE) {
						desktopBrights[screenid][cellX][cellY] = true;
					} else {
						desktopBrights[screenid][cellX][cellY] = false;
					}
					Log.d(TAG, "Sandi - " + screenid + "--x" + cellX + "--y"
						+ cellY + "--result : "
						+ desktopBrights[screenid][cellX][cellY]);
				}
			}
		}
	}

	/**
	 * Averages the whole status bar strip at the centred crop, ignoring page sliding, and tells
	 * the model whether that background is bright. asyncTask must be non-null.
	 */
	private void calculateStatusBackground(AsyncTask<?, ?, ?> asyncTask,
			FakeBitmap bitmap, DeviceProfile grid, int wallpaperOffsetWidth) {
		int startX = 0;
		int startY = 0;
		int calculateWidth = grid.widthPx;
		int calculateHeight = grid.statusBarPx;
		int lengthX = calculateWidth / wallpaperOffsetX;
		int lengthY = calculateHeight / wallpaperOffsetY;

		int offsetWidth = wallpaperOffsetWidth / 2;
		int indexStartX = offsetWidth + startX;
		int indexStartY = startY;
		double bright = 0;
		for (int x = 0; x < lengthX; x++) {
			for (int y = 0; y < lengthY; y++) {
				int color = bitmap.getPixel(indexStartX + x * wallpaperOffsetX,
						indexStartY + y * wallpaperOffsetY);
				bright += brightness(color);
			}
		}
		if (asyncTask.isCancelled()) {
			return;
		}

		if (bright / (lengthX * lengthY) > BRIGHT_VALUE) {
			if (mLauncher != null && mLauncher.getModel() != null) {
				mLauncher.getModel().changeStatusBackground(true);
			}
		} else {
			if (mLauncher != null && mLauncher.getModel() != null) {
				mLauncher.getModel().changeStatusBackground(false);
			}
		}
	}

	/**
	 * Standard Rec. 601 luma weights, giving 0 to 255 for 8-bit channels.
	 */
	private double brightness(int color) {
		return Color.red(color) * 0.299 + Color.green(color) * 0.587
				+ Color.blue(color) * 0.114;
	}

	/**
	 * Scales the wallpaper by the larger of the width and height ratios so it covers the whole
	 * screen. E.g. a 1000x1000 wallpaper on a 1080x1920 screen gives wp 1.08 and hp 1.92, so a
	 * 1920x1920 view with scale 1.92. Any exception, such as a missing scaled wallpaper, yields
	 * null.
	 */
	private FakeBitmap resizeBitmap(DeviceProfile grid) {
		FakeBitmap fakeBitmap = null;
		try {
			Bitmap wallpaper = Launcher.getScaledWallpaper().getScaledBitmap();
			float wp = grid.widthPx * 1.0f / wallpaper.getWidth();
			float hp = grid.heightPx * 1.0f / wallpaper.getHeight();
			if (wp > hp) {
				fakeBitmap = new FakeBitmap(wallpaper, grid.widthPx,
						(int) (wallpaper.getHeight() * wp), wp);
			} else {
				fakeBitmap = new FakeBitmap(wallpaper,
						(int) (wallpaper.getWidth() * hp), grid.heightPx, hp);
			}
			Log.d(TAG, "Sandi - " + fakeBitmap);
		} catch (Exception e) {

		}
		return fakeBitmap;
	}
	
	/**
	 * Virtual scaled view of a bitmap: width and height describe the scaled size, while pixels are
	 * read from origin on demand.
	 */
	public static class FakeBitmap {
		private Bitmap origin;
		private int width;
		private int height;
		private float scale;

		public FakeBitmap(Bitmap origin, int width, int height, float scale) {
			this.origin = origin;
			this.width = width;
			this.height = height;
			this.scale = scale;
		}

		public int getPixel(int x, int y) {
			// Screen coordinates are divided by scale to reach origin pixels, e.g. x 960 at scale
			// 1.92 gives 500; results are clamped into the bitmap's bounds.
			int realX = (int) (x / this.scale);
			if (realX < 0) {
				realX = 0;
			}
			if (realX > this.origin.getWidth()) {
				realX = this.origin.getWidth();
			}
			int realY = (int) (y / this.scale);
			if (realY < 0) {
				realY = 0;
			}
			if (realY > this.origin.getHeight()) {
				realY = this.origin.getHeight();
			}
			// The earlier clamps allow the full width or height, so min with size minus one keeps
			// the last index in range.
			return this.origin.getPixel(Math.min(realX, this.origin.getWidth() - 1), Math.min(realY, this.origin.getHeight() - 1));
		}

		public Bitmap getOrigin() {
			return origin;
		}

		public int getWidth() {
			return width;
		}

		public int getHeight() {
			return height;
		}

		public float getScale() {
			return scale;
		}

		@Override
		public String toString() {
			return "FakeBitmap@" + hashCode() + " - width=" + getWidth()
					+ "|height=" + getHeight() + "|originWidth="
					+ origin.getWidth() + "|originHeight="
					+ origin.getHeight();
		}

	}
}
