/*
 * Hosts the desktop settings menu as a stack of horizontal list views: a main list, second-level
 * lists and third-level lists, of which only the main one starts visible. animToSec and
 * animToThird ask the shared MenuAnimationController to expand or collapse between levels,
 * remembering the position and target list so that onBackPressed can replay the collapse. The
 * controller reports back through startAnimationFromMap and endAnimationFromMap, which set
 * mIsAnimating and advance the two level flags; while that flag is set, touches and back presses
 * are swallowed. loadData must run before any animation, because it binds the lists and puts the
 * flags at the main level.
 */
package com.lenovo.launcher.menu;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.lenovo.launcher.HorizontalListView;
import com.lenovo.launcher.R;
import com.lenovo.launcher.menu.animation.MenuAnimatCallback;
import com.lenovo.launcher.menu.animation.MenuAnimationController;
import com.lenovo.launcher.menu.desktop.DesktopBackupAndRestoreListView;
import com.lenovo.launcher.menu.desktop.DesktopFolderSortListView;
import com.lenovo.launcher.menu.desktop.DesktopGestureListView;
import com.lenovo.launcher.menu.desktop.DesktopIconSizeListView;
import com.lenovo.launcher.menu.desktop.DesktopIndividualizationListView;
import com.lenovo.launcher.menu.desktop.DesktopMainListView;
import com.lenovo.launcher.menu.desktop.DesktopRowListView;
import com.lenovo.launcher.menu.desktop.DesktopSlideListView;
import com.lenovo.launcher.menu.desktop.DesktopSwitchListView;
import com.lenovo.launcher.menu.desktop.DesktopTextSizeListView;

public class DesktopContainer extends MenuItemContainer implements MenuAnimatCallback {

	/**
	 * Taken from the launcher in loadData; its dialogs are dismissed when Home is pressed.
	 */
	private BackupAndRestore backupAndRestore;
	/**
	 * Together with mSecondMainListView this encodes the shown level: main is (true, false),
	 * second is (false, true) and third is (false, false).
	 */
	private boolean mCurrentMainListView = true;
	private boolean mSecondMainListView = false;
	private DesktopMainListView mainListView;
	private DesktopSlideListView slideListview;
	private DesktopBackupAndRestoreListView backupAndRestoreListView;
	private DesktopGestureListView gestureListView;
	private DesktopIconSizeListView iconSizeListView;
	private DesktopTextSizeListView textSizeListView;
	private DesktopRowListView rowListView;
	private DesktopSwitchListView mSwitchListView;
	private DesktopFolderSortListView folderSortList; // folder sort
	private DesktopIndividualizationListView individualizationListView;
	private Context context;

	public DesktopContainer(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
	}

	/**
	 * Static, so every instance shares it; it is set when the controller starts an animation and
	 * cleared when it ends, and it blocks touches and back presses in between.
	 */
	public static boolean mIsAnimating = false;
	/**
	 * Position and target list of the last main-to-second expand, which onBackPressed replays to
	 * collapse; the collapse resets them to 0 and null.
	 */
	int mainPosition = 0;
	HorizontalListView childListView = null;

	/**
	 * Position and target list of the last second-to-third expand, used the same way for the third
	 * level.
	 */
	int secondPosition = 0;
	HorizontalListView thirdChildListView = null;

	@Override
	protected void loadData() {

		// 取出backupAndRestore的功能实例
		backupAndRestore = mLauncher.getBackupAndRestore();
		// The isRegister guard keeps a reload of the menu from registering the broadcast a second
		// time.
		if (!backupAndRestore.isRegister()) {
			backupAndRestore.registerBroadCast();
		}

		mainListView = (DesktopMainListView) findViewById(R.id.desktop_list);
		mainListView.setup(this, mLauncher);
		mainListView.LoadData();
		mainListView.setOnItemClickListener(mainListView);

		mSwitchListView = (DesktopSwitchListView) findViewById(R.id.desktop_switch);
		mSwitchListView.setup(this, mLauncher);
		mSwitchListView.setOnItemClickListener(mSwitchListView);

		individualizationListView = (DesktopIndividualizationListView) findViewById(R.id.desktop_individualization);
		individualizationListView.setOnItemClickListener(individualizationListView);

		slideListview = (DesktopSlideListView) findViewById(R.id.desktop_slide_list);
		slideListview.setOnItemClickListener(slideListview);
		
		backupAndRestoreListView = (DesktopBackupAndRestoreListView) findViewById(R.id.desktop_backup_restore_list);
		// The backup list needs the backupAndRestore instance fetched above before its loadData
		// can run.
		backupAndRestoreListView.setup(backupAndRestore);
		backupAndRestoreListView.loadData();
		backupAndRestoreListView.setOnItemClickListener(backupAndRestoreListView);

		gestureListView = (DesktopGestureListView) findViewById(R.id.desktop_gesture_list);
		gestureListView.setOnItemClickListener(gestureListView);

		iconSizeListView = (DesktopIconSizeListView) findViewById(R.id.desktop_icon_size);
		iconSizeListView.setOnItemClickListener(iconSizeListView);

		textSizeListView = (DesktopTextSizeListView) findViewById(R.id.desktop_text_size);
		textSizeListView.setOnItemClickListener(textSizeListView);

		rowListView = (DesktopRowListView) findViewById(R.id.desktop_row);
		rowListView.setOnItemClickListener(rowListView);

		folderSortList = (DesktopFolderSortListView) findViewById(R.id.desktop_folder_sort);
		folderSortList.setOnItemClickListener(folderSortList);
		folderSortList.setup(mLauncher);

		// Resets to the main level: only the main list shows, fully opaque, and both flags match
		// that level.
		mainListView.setVisibility(View.VISIBLE);
		mainListView.setAlpha(1.0f);
		slideListview.setVisibility(View.INVISIBLE);
		backupAndRestoreListView.setVisibility(View.INVISIBLE);
		gestureListView.setVisibility(View.INVISIBLE);
		iconSizeListView.setVisibility(View.INVISIBLE);
		textSizeListView.setVisibility(View.INVISIBLE);
		rowListView.setVisibility(View.INVISIBLE);
		mSwitchListView.setVisibility(View.INVISIBLE);
		individualizationListView.setVisibility(View.INVISIBLE);
		folderSortList.setVisibility(View.INVISIBLE);
		mCurrentMainListView = true;

		mSecondMainListView = false;
	}

	@Override
	protected void onViewRemoved() {
		super.onViewRemoved();

	}

	public HorizontalListView getSlideListView() {
		return slideListview;
	}

	public HorizontalListView getbackupAndRestoreListView() {
		return backupAndRestoreListView;
	}


	public HorizontalListView getSwitchListView() {
		return mSwitchListView;
	}

	public HorizontalListView getIndividualizationListView() {
		return individualizationListView;
	}

	public HorizontalListView getGestureListView() {
		return gestureListView;
	}

	public HorizontalListView getIconSizeListView() {
		return iconSizeListView;
	}

	public HorizontalListView getTextSizeListView() {
		return textSizeListView;
	}

	public HorizontalListView getRowListView() {
		return rowListView;
	}

	public HorizontalListView getFolderSort() {
		return folderSortList;
	}

	public void animToSec(int position, HorizontalListView listview) {

		// Registers this container as the animation callback, so that the end of the animation
		// updates the level flags.
		MenuAnimationController.getInstanceSetting().setMapPoint(mainListView, "Destsetting", this);

		// At the main level this expands toward listview and remembers it; otherwise it collapses
		// back to main and forgets it. For example, animToSec(3, gestureListView) at the main
		// level stores mainPosition 3.
		if (mCurrentMainListView) {
			MenuAnimationController.getInstanceSetting().animationMenu(mainListView, listview, true, position);
			mainPosition = position;
			childListView = listview;
		} else {
			MenuAnimationController.getInstanceSetting().animationMenu(mainListView, listview, false, position);
			mainPosition = 0;
			childListView = null;
		}

	}

	public void animToThird(int position, HorizontalListView secondListView, HorizontalListView thirdListView) {
		MenuAnimationController.getInstanceSetting().setMapPoint(secondListView, "SecondListView", this);
		// At the second level this expands to thirdListView and stores it; otherwise it collapses
		// back to secondListView and clears the stored values.
		if (mSecondMainListView) {
			MenuAnimationController.getInstanceSetting().animationMenu(secondListView, thirdListView, true, position);
			secondPosition = position;
			thirdChildListView = thirdListView;
		} else {
			MenuAnimationController.getInstanceSetting().animationMenu(secondListView, thirdListView, false, position);
			secondPosition = 0;
			thirdChildListView = null;
		}

	}

	@Override
	protected boolean onBackPressed() {
		boolean ret = false;
		// A back press during an animation does nothing and returns false.
		if (!mIsAnimating) {

			// From the third level (mSecondMainListView false with a stored third list) this
			// collapses to the second level, using childListView as the second-level list. From
			// the second level it collapses to main, and at the main level it defers to the
			// superclass.
			if (!mSecondMainListView && thirdChildListView != null) {
				animToThird(secondPosition, childListView, thirdChildListView);
			}
			else if (!mCurrentMainListView && childListView != null) {
				mLauncher.updateDeleteInfoTextForSettings(R.string.editmode_edit_add_settings);
				animToSec(mainPosition, childListView);
			} else {
				ret =  super.onBackPressed();
			}
		}
		return ret;
	}

	@Override
	protected void onHomePressed() {
		if (backupAndRestore != null) {
			backupAndRestore.dismissAllDialog();
		}

		if (rowListView != null) {
			rowListView.dismissDialog();
		}
		// Clearing the stored lists makes the next back press fall through to the superclass; the
		// level flags are left unchanged.
		thirdChildListView = null;
		childListView = null;
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		// While animating, every touch is intercepted and consumed, so the lists cannot be tapped
		// mid-transition.
		return mIsAnimating ? true : super.onInterceptTouchEvent(ev);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		return mIsAnimating ? true : super.onTouchEvent(event);
	}



	@Override
	public void startAnimationFromMap(boolean isExpend, Object obj) {
		// Both directions mark the menu as animating.
		if (isExpend) {
			mIsAnimating = true;
		} else {
			mIsAnimating = true;
		}

	}

	@Override
	public void endAnimationFromMap(boolean isExpend, Object obj) {
		// At the end of an expand, the main level moves to the second level and the second level
		// moves to the third.
		if(isExpend){
			if (mCurrentMainListView) {
				mCurrentMainListView = false;
				mSecondMainListView = true;
			} else {
				mSecondMainListView = false;
			}
			mIsAnimating = false;	
		}else{
			// At the end of a collapse, the third level returns to the second and the second
			// returns to main. Trace: at the third level (false, false) a collapse sets
			// mSecondMainListView true, and a further collapse gives (true, false).
			if (!mSecondMainListView) {
				mSecondMainListView = true;
			} else {
				mCurrentMainListView = true;
				mSecondMainListView = false;
			}
			mIsAnimating = false;
		}
	}

}
