/*
 * Shows desktop settings as a horizontal row of on/off tiles and flips the matching stored setting
 * when a tile is tapped. setup() supplies the launcher and container. LoadData() rebuilds the tile
 * list from current SettingsValue reads and installs the inner Adapter. onItemClick() passes the
 * tapped tile to modifyState(), which writes the new value through the DesktopSettingUtil created
 * in LoadData(). The tile list and each tile's isOn flag are shared by the adapter's rendering and
 * the click path, so setup() must run before LoadData() for the layout-lock tile to be offered,
 * and LoadData() before any click.
 */
package com.lenovo.launcher.menu.desktop;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.lenovo.launcher.BaseFolder;
import com.lenovo.launcher.DynamicGrid;
import com.lenovo.launcher.HorizontalListView;
import com.lenovo.launcher.Launcher;
import com.lenovo.launcher.R;
import com.lenovo.launcher.customui.SettingsValue;
import com.lenovo.launcher.menu.DesktopContainer;
import com.lenovo.launcher.settings.DesktopSettingUtil;

import java.util.ArrayList;

public class DesktopSwitchListView extends HorizontalListView implements AdapterView.OnItemClickListener {

	/**
	 * Setting identifiers stored in DataItem.index and used as modifyState() switch keys; they are
	 * not list positions, which shift because some tiles are conditional. For example, on the BU
	 * channel with soft keys present the list is loop, auto, double lockscreen, so position 2
	 * carries index 16.
	 */
	private static final int ITEM_LOOP = 0;
	private static final int ITEM_AUTO = 1;
	private static final int ITEM_WALLPAPER = 2;
	private static final int ITEM_LOCK = 3;
	private static final int ITEM_AUTO_CHANGE_TEXT_COLOR = 12;
	private static final int ITEM_FOLDER = 9;
	private static final int ITEM_RECOMMEND_APPS = 13;
	private static final int ITEM_FOLDER_AUTO_SORT = 14;
	private static final int ITEM_APP_CARAGEEN = 15;
	private static final int ITEM_DOUBLE_LOCKSCREEN = 16;
	/**
	 * Tiles in display order; cleared and refilled by each LoadData() call and read by both the
	 * adapter and the click handler.
	 */
	private ArrayList<DataItem> mDatalist = new ArrayList<DataItem>();
	private Adapter adapter;
	private Launcher mLauncher;
	private DesktopContainer mContainer;
	
	/**
	 * Created in LoadData(); modifyState() writes every toggle through it, so a click before
	 * LoadData() has nothing to write with.
	 */
	private DesktopSettingUtil desktopSettingUtil;
	private Context context; 

	public DesktopSwitchListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
	}

	/**
	 * Stores the container and launcher; LoadData() checks the launcher to decide on the
	 * layout-lock tile, and the folder toggle uses it to reach the workspace.
	 */
	public void setup(DesktopContainer container, Launcher launcher) {
		mContainer = container;
		mLauncher = launcher;
	}

	/**
	 * Rebuilds the tiles from scratch: clears the list, reads each setting's current value to set
	 * isOn, then builds a new Adapter and attaches it so the row redraws with the fresh data. The
	 * channel check yields three or four tiles for BU builds and six or seven otherwise, depending
	 * on the layout-lock condition.
	 */
	public void LoadData() {
		mDatalist.clear();
		desktopSettingUtil = new DesktopSettingUtil(context);
		if (SettingsValue.isChannelBU()) {
			//BU版本

			final DataItem loop = new DataItem();
			loop.index = ITEM_LOOP;
			loop.mTitle = R.string.workspace_loop_settings_title2;
			loop.mPicOn = R.drawable.workspaceloop_check;
			loop.mPicOff = R.drawable.workspaceloop_n;
			loop.isSwitch = true;

			// isOn mirrors the stored setting at load time; the adapter chooses mPicOn or mPicOff
			// from it.
			if (SettingsValue.isWorkspaceLoop(context)) {
				loop.isOn = true;
			} else {
				loop.isOn = false;
			}

			loop.setOnItemClickListener(new DataItem.OnitemClick() {
				@Override
				public void OnItemClick(AdapterView<?> parent, View view, int position, long id) {
				}
			});
			mDatalist.add(loop);

			final DataItem auto = new DataItem();
			auto.index = ITEM_AUTO;
			auto.mTitle = R.string.auto_reorder_title2;
			auto.mPicOn = R.drawable.autorecorder_check;
			auto.mPicOff = R.drawable.autorecorder_n;
			auto.isSwitch = true;
			if (SettingsValue.isAutoReorderEnabled(context)) {
				auto.isOn = true;
			} else {
				auto.isOn = false;
			}
			mDatalist.add(auto);

			// The layout-lock tile is added only when a launcher was supplied through setup() and
			// the display reports no soft keys; otherwise it is left out and later tiles move up
			// one position.
			if (mLauncher != null && !DynamicGrid.hasSoftKeys(mLauncher.getWindowManager())) {
				final DataItem lock = new DataItem();
				lock.index = ITEM_LOCK;
				lock.mTitle = R.string.prf_desk_layout_lock_title;
				lock.mPicOn = R.drawable.lockscreen_check;
				lock.mPicOff = R.drawable.lockscreen_n;
				lock.isSwitch = true;
				if (SettingsValue.getLayoutLock(context)) {
					lock.isOn = true;
				} else {
					lock.isOn = false;
				}
				mDatalist.add(lock);
			}
			
			//双屏锁Item
			final DataItem doubleLockScreen = new DataItem();
			doubleLockScreen.index = ITEM_DOUBLE_LOCKSCREEN;
			doubleLockScreen.mTitle = R.string.double_lockscreen;
			doubleLockScreen.mPicOn = R.drawable.gesture_lock_n;
			doubleLockScreen.mPicOff = R.drawable.gesture_lock_close;
			doubleLockScreen.isSwitch = true;
			// On BU builds this tile takes the place of the wallpaper, folder, text colour and app
			// tiles offered in the other branch.
			if (SettingsValue.getOpenDoubleScreen(context)) {
				doubleLockScreen.isOn = true;
			} else {
				doubleLockScreen.isOn = false;
			}
			mDatalist.add(doubleLockScreen);
			
		} else {

			final DataItem loop = new DataItem();
			loop.index = ITEM_LOOP;
			loop.mTitle = R.string.workspace_loop_settings_title2;
			loop.mPicOn = R.drawable.workspaceloop_check;
			loop.mPicOff = R.drawable.workspaceloop_n;
			loop.isSwitch = true;

			if (SettingsValue.isWorkspaceLoop(context)) {
				loop.isOn = true;
			} else {
				loop.isOn = false;
			}

			loop.setOnItemClickListener(new DataItem.OnitemClick() {
				@Override
				public void OnItemClick(AdapterView<?> parent, View view, int position, long id) {
				}
			});
			mDatalist.add(loop);

			final DataItem auto = new DataItem();
			auto.index = ITEM_AUTO;
			auto.mTitle = R.string.auto_reorder_title2;
			auto.mPicOn = R.drawable.autorecorder_check;
			auto.mPicOff = R.drawable.autorecorder_n;
			auto.isSwitch = true;
			if (SettingsValue.isAutoReorderEnabled(context)) {
				auto.isOn = true;
			} else {
				auto.isOn = false;
			}
			mDatalist.add(auto);

			final DataItem wallpaper = new DataItem();
			wallpaper.index = ITEM_WALLPAPER;
			wallpaper.mTitle = R.string.wallpaper_slide_settings_title2;
			wallpaper.mPicOn = R.drawable.wallpaperslide_check;
			wallpaper.mPicOff = R.drawable.wallpaperslide_n;
			wallpaper.isSwitch = true;
			if (SettingsValue.isWallpaperSlideEnabled(context)) {
				wallpaper.isOn = true;
			} else {
				wallpaper.isOn = false;
			}
			mDatalist.add(wallpaper);

			// Same soft-key rule as the BU branch.
			if (mLauncher != null && !DynamicGrid.hasSoftKeys(mLauncher.getWindowManager())) {
				final DataItem lock = new DataItem();
				lock.index = ITEM_LOCK;
				lock.mTitle = R.string.prf_desk_layout_lock_title;
				lock.mPicOn = R.drawable.lockscreen_check;
				lock.mPicOff = R.drawable.lockscreen_n;
				lock.isSwitch = true;
				if (SettingsValue.getLayoutLock(context)) {
					lock.isOn = true;
				} else {
					lock.isOn = false;
				}
				mDatalist.add(lock);
			}
			
			final DataItem folder = new DataItem();
			folder.index = ITEM_FOLDER;
			folder.mTitle = R.string.menu_folder_anim;
			folder.mPicOn = R.drawable.menu_folder_check;
			folder.mPicOff = R.drawable.menu_folder_n;
			folder.isSwitch = true;
			// The folder-animation tile's state comes from getDeviceConfiguration(), the same read
			// modifyState() uses when it toggles this setting.
			if (SettingsValue.getDeviceConfiguration(context)) {
				folder.isOn = true;
			} else {
				folder.isOn = false;
			}
			mDatalist.add(folder);

			final DataItem autoChangeTextColor = new DataItem();
			autoChangeTextColor.index = ITEM_AUTO_CHANGE_TEXT_COLOR;
			autoChangeTextColor.mTitle = R.string.auto_change_textcolor_title;
			autoChangeTextColor.mPicOn = R.drawable.auto_change_text_color_check;
			autoChangeTextColor.mPicOff = R.drawable.auto_change_text_color_n;
			autoChangeTextColor.isSwitch = true;
			if (SettingsValue.getAutoChangeTextColor(context)) {
				autoChangeTextColor.isOn = true;
			} else {
				autoChangeTextColor.isOn = false;
			}
			mDatalist.add(autoChangeTextColor);
			
			final DataItem appCarageen = new DataItem();
			appCarageen.index = ITEM_APP_CARAGEEN;
			appCarageen.mTitle = R.string.app_carageen;
			appCarageen.mPicOn = R.drawable.app_carageen_check;
			appCarageen.mPicOff = R.drawable.app_carageen_n;
			appCarageen.isSwitch = true;
			if (SettingsValue.getAppCargeen(context)) {
				appCarageen.isOn = true;
			} else {
				appCarageen.isOn = false;
			}
			mDatalist.add(appCarageen);
		}

		// A new adapter is created on every load rather than notifying the old one, so the row's
		// views are rebuilt against the refilled list.
		adapter = new Adapter();
		setAdapter(adapter);
	}

	/**
	 * Adapter over mDatalist; item ids are simply positions, so they change when the conditional
	 * lock tile is present or absent.
	 */
	private class Adapter extends BaseAdapter {
		@Override
		public int getCount() {
			return mDatalist.size();
		}

		@Override
		public Object getItem(int position) {
			return mDatalist.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			View widget = null;
			// Recycled tile views are reused as they are; the image and title are both reset
			// below, so nothing from the previous tile remains visible.
			if (convertView == null) {
				widget = LayoutInflater.from(getContext()).inflate(R.layout.menu_desktop_main_item, parent, false);
			} else {
				widget = convertView;
			}

			ImageView image = (ImageView) widget.findViewById(R.id.desktop_main_preview);
			TextView name = (TextView) widget.findViewById(R.id.desktop_main_name);
			DataItem dataitem = mDatalist.get(position);

			// Switch tiles show mPicOn when on and mPicOff when off; a tile with isSwitch false
			// always shows mPicOn.
			if (dataitem.isSwitch && dataitem.isOn) {
				image.setImageResource(dataitem.mPicOn);
			} else if (dataitem.isSwitch && !dataitem.isOn) {
				image.setImageResource(dataitem.mPicOff);
			} else {
				image.setImageResource(dataitem.mPicOn);
			}
			name.setText(dataitem.mTitle);
			return widget;
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		DataItem item = mDatalist.get(position);
		modifyState(view, item, position);
	}

	/**
	 * Toggles the setting named by item.index. Each case decides the new value from the stored
	 * setting read through SettingsValue, not from item.isOn, then sets the tile image, updates
	 * isOn so later adapter redraws match, and writes the opposite value through
	 * desktopSettingUtil. An index with no case reaches default and changes nothing.
	 */
	private void modifyState(final View view, final DataItem item, int position) {
		ImageView image = (ImageView) view.findViewById(R.id.desktop_main_preview);
		switch (item.index) {
		case ITEM_LOOP:
			if (SettingsValue.isWorkspaceLoop(context)) {
				image.setImageResource(item.mPicOff);
				item.isOn = false;
				desktopSettingUtil.workSpaceLoop(false);
			} else {
				image.setImageResource(item.mPicOn);
				item.isOn = true;
				desktopSettingUtil.workSpaceLoop(true);
			}
			break;
		case ITEM_AUTO:
			if (SettingsValue.isAutoReorderEnabled(context)) {
				image.setImageResource(item.mPicOff);
				item.isOn = false;
				desktopSettingUtil.autoReorderEnabled(false);
			} else {
				image.setImageResource(item.mPicOn);
				item.isOn = true;
				desktopSettingUtil.autoReorderEnabled(true);
			}
			break;
		case ITEM_WALLPAPER:
			if (SettingsValue.isWallpaperSlideEnabled(context)) {
				image.setImageResource(item.mPicOff);
				item.isOn = false;
				desktopSettingUtil.wallpaperLoop(false);
			} else {
				image.setImageResource(item.mPicOn);
				item.isOn = true;
				desktopSettingUtil.wallpaperLoop(true);
			}
			break;
		case ITEM_LOCK:
			if (SettingsValue.getLayoutLock(mContext)) {
				image.setImageResource(item.mPicOff);
				item.isOn = false;
				desktopSettingUtil.setLayoutLock(false);
			} else {
				image.setImageResource(item.mPicOn);
				item.isOn = true;
				desktopSettingUtil.setLayoutLock(true);
			}
			break;
		case ITEM_FOLDER:
			BaseFolder folder = mLauncher.getWorkspace().getOpenFolder();
			// An open folder is closed first; the toggle runs once it has closed.
			Runnable r = new Runnable() {
				public void run() {
					// The stored value is read when the runnable runs, so the toggle reflects the
					// setting at that moment rather than at click time.
					if (SettingsValue.getDeviceConfiguration(context)) {
						image.setImageResource(item.mPicOff);
						item.isOn = false;
						desktopSettingUtil.setFolderAnim(false);
					} else {
						image.setImageResource(item.mPicOn);
						item.isOn = true;
						desktopSettingUtil.setFolderAnim(true);
					}
				}
			};
			// With no folder open the update runs immediately on this thread.
			if (folder != null) {
				mLauncher.closeFolder(false, r);
			} else {
				r.run();
			}
			break;
		case ITEM_AUTO_CHANGE_TEXT_COLOR:
			if (SettingsValue.getAutoChangeTextColor(mContext)) {
				image.setImageResource(item.mPicOff);
				item.isOn = false;
				desktopSettingUtil.setAutoChangeTextColor(false);
			} else {
				image.setImageResource(item.mPicOn);
				item.isOn = true;
				desktopSettingUtil.setAutoChangeTextColor(true);
			}
			break;
		case ITEM_FOLDER_AUTO_SORT:
			if (SettingsValue.getFolderAutoSort(mContext)) {
				image.setImageResource(item.mPicOff);
				item.isOn = false;
				desktopSettingUtil.setFolderAutoSort(false);
			} else {
				image.setImageResource(item.mPicOn);
				item.isOn = true;
				desktopSettingUtil.setFolderAutoSort(true);
			} 
			break;
		case ITEM_APP_CARAGEEN:
			if (SettingsValue.getAppCargeen(mContext)) {
				image.setImageResource(item.mPicOff);
				item.isOn = false;
				desktopSettingUtil.setCleanCarageen(false);
			} else {
				image.setImageResource(item.mPicOn);
				item.isOn = true;
				desktopSettingUtil.setCleanCarageen(true);
			}
			 break;
		case ITEM_DOUBLE_LOCKSCREEN:
			 // Same read-then-write-opposite pattern; for example, a stored true sets mPicOff,
			 // clears isOn and writes false.
			 if (SettingsValue.getOpenDoubleScreen(mContext)) {
					image.setImageResource(item.mPicOff);
					item.isOn = false;
					desktopSettingUtil.setDoubleLockScreen(false);
				} else {
					image.setImageResource(item.mPicOn);
					item.isOn = true;
					desktopSettingUtil.setDoubleLockScreen(true);
				}
			break;
		default:
			break;
		}
	}

}
