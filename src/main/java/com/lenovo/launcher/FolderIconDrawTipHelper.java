/*
 * Draws a small tip bitmap over the top-right corner of a folder icon view and reports whether a
 * touch lands on it. showTip swaps in a new bitmap and invalidates the view so its draw can call
 * drawTip; drawTip and isTipRect both recompute the position from the view's current width and top
 * padding.
 */
package com.lenovo.launcher;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.view.View;

public class FolderIconDrawTipHelper implements ITipDrawHelper{
	
	/**
	 * Owned here: recycled whenever it is replaced or cleared, and null means no tip is shown.
	 */
	private Bitmap mTipBitmap = null;
	private TipsUtilities.TipPoint mTipPoint = new TipsUtilities.TipPoint();
	private Rect mTempRect = new Rect();
	private XFolderIcon mView;
	private DeviceProfile mGrid;
	
	public FolderIconDrawTipHelper(XFolderIcon view){
		mView = view;
		 LauncherAppState app = LauncherAppState.getInstance();
		 mGrid = app.getDynamicGrid().getDeviceProfile();
	}
	
	private void computeTipPoint(){
		 int bgEdgeLeft = (mView.getWidth()  - mGrid.folderIconSizePx) / 2;
		 int bgEdgeTop = mView.getPaddingTop();
		 int tweakWidth = mTipBitmap.getWidth() / 7;
		 int tweakHeight = mTipBitmap.getHeight() / 7;
		 // Example: view width 120, icon size 96 and a 28 by 28 tip give bgEdgeLeft 12, tweak 4
		 // and x = 96 + 12 - 14 - 4 = 90; y is paddingTop - 14 + 4, so the tip's centre sits just
		 // inside the icon's top-right corner.
		 mTipPoint.x = mGrid.folderIconSizePx + bgEdgeLeft - mTipBitmap.getWidth() / 2 - tweakWidth;
		 mTipPoint.y = bgEdgeTop - mTipBitmap.getHeight() / 2 + tweakHeight;
	}
	
	public void drawTip(Canvas canvas){
		if(mTipBitmap != null && !mTipBitmap.isRecycled()){
			computeTipPoint();
			canvas.drawBitmap(mTipBitmap, mTipPoint.x, mTipPoint.y, null);
		}
	}
	
	public void showTip(String message){
		if (mTipBitmap != null) {
			mTipBitmap.recycle();
             mTipBitmap = null;
        }
		mTipBitmap = TipsUtilities.getTipDrawable(message, mView.getContext());
		mView.invalidate();
	}

	@Override
	public Bitmap getTipBg() {
		return mTipBitmap;
	}

	@Override
	public TipsUtilities.TipPoint getTipPoint() {
		return mTipPoint;
	}

	public boolean isTipRect(View view, int x, int y) {
		boolean isRect = false;
		if(mTipBitmap != null){
			computeTipPoint();
			mTempRect.left = mTipPoint.x;
			mTempRect.right = mTipPoint.x + mTipBitmap.getWidth();
			mTempRect.top = mTipPoint.y;
			mTempRect.bottom = mTipPoint.y + mTipBitmap.getHeight();
			isRect = mTempRect.contains(x, y);
		}
		return isRect;
	}

	@Override
	public void clearNumberTip() {
		if (mTipBitmap != null) {
			mTipBitmap.recycle();
            mTipBitmap = null;
       }
		mView.invalidate();
	}	

}
