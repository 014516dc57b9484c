package com.lenovo.launcher;

import android.content.Context;
import android.content.res.Resources;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.WindowManager;

/**
 * Holds the DeviceProfile built for the current display: sizes come in as pixels and the profile
 * gets its smallest width and height in dp.
 */
public class DynamicGrid {
	private static final String TAG = "DynamicGrid";

	private DeviceProfile mProfile;
	private float mMinWidth;
	private float mMinHeight;

	public DynamicGrid(Context context, Resources resources, int minWidthPx, int minHeightPx,
			int widthPx, int heightPx, int availableWidthPx, int availableHeightPx) {
		DisplayMetrics dm = resources.getDisplayMetrics();
		mMinWidth = dpiFromPx(minWidthPx, dm);
		mMinHeight = dpiFromPx(minHeightPx, dm);
		mProfile = new DeviceProfile(context, mMinWidth, mMinHeight, widthPx, heightPx,
				availableWidthPx, availableHeightPx, resources);
	}

	public DeviceProfile getDeviceProfile() {
		return mProfile;
	}

	public static float dpiFromPx(int size, DisplayMetrics metrics) {
		float densityRatio = (float) metrics.densityDpi / DisplayMetrics.DENSITY_DEFAULT;
		return size / densityRatio;
	}

	public static int pxFromDp(float size, DisplayMetrics metrics) {
		return Math.round(size * metrics.density);
	}

	/** Status bar height of the profile's display, in pixels. */
	public int getStatusBarPx() {
		return mProfile.statusBarPx;
	}

	/**
	 * True when the display has on-screen navigation keys: the real display is larger than the
	 * area handed to applications.
	 */
	public static boolean hasSoftKeys(WindowManager windowManager) {
		if (windowManager == null) {
			return false;
		}
		Display d = windowManager.getDefaultDisplay();
		DisplayMetrics realDisplayMetrics = new DisplayMetrics();
		d.getRealMetrics(realDisplayMetrics);
		DisplayMetrics displayMetrics = new DisplayMetrics();
		d.getMetrics(displayMetrics);
		return (realDisplayMetrics.widthPixels - displayMetrics.widthPixels) > 0
				|| (realDisplayMetrics.heightPixels - displayMetrics.heightPixels) > 0;
	}

	public String toString() {
		return "-------- DYNAMIC GRID ------- \n" + "Wd: " + mMinWidth + ", Hd: " + mMinHeight
				+ ", W: " + mProfile.widthPx + ", H: " + mProfile.heightPx + " [r: "
				+ mProfile.numRows + ", c: " + mProfile.numColumns + ", is: "
				+ mProfile.iconSizePx + ", its: " + mProfile.iconTextSizePx + ", cw: "
				+ mProfile.cellWidthPx + ", ch: " + mProfile.cellHeightPx + ", hc: "
				+ mProfile.numHotseatIcons + ", his: " + mProfile.hotseatIconSizePx + "]";
	}
}
