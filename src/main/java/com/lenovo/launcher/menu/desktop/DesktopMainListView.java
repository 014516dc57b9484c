/*
 * Builds the top level of the desktop settings menu as a horizontal list and sends each tap to a
 * second-level list. LoadData fills seven entries, plus ITEM_ABOUT only when
 * SettingsValue.isChannelBU() is false, and installs the adapter. onItemClick hands the tapped
 * item to modifyState, which switches on its index. In most branches it sets a hint text on the
 * launcher, loads the target list owned by DesktopContainer and asks the container to animate to
 * it. setup must run before any tap because modifyState uses both mContainer and mLauncher.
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

import com.lenovo.launcher.HorizontalListView;
import com.lenovo.launcher.Launcher;
import com.lenovo.launcher.LauncherAppState;
import com.lenovo.launcher.R;
import com.lenovo.launcher.customui.SettingsValue;
import com.lenovo.launcher.menu.DesktopContainer;

import java.util.ArrayList;

public class DesktopMainListView extends HorizontalListView implements AdapterView.OnItemClickListener {

	/**
	 * The order of adds in LoadData is display order: 8 entries when About is included, 7
	 * otherwise.
	 */
	private ArrayList<DataItem> mDatalist = new ArrayList<DataItem>();
	private Adapter adapter;
	private DesktopContainer mContainer;
	private Context context;
	private Launcher mLauncher;
	/**
	 * Set as the items' index in LoadData. modifyState switches on index because positions shift
	 * when the About item is left out.
	 */
	private static final int ITEM_SLIDE = 4;
	private static final int ITEM_GESTURE_UP = 5;
	private static final int ITEM_GESTURE_DOWN = 6;
	private static final int ITEM_GESTURE_DOUBLE = 7;
	private static final int ITEM_BACKUP_RESTORE = 8;
	private static final int ITEM_SWITCH = 14;
	private static final int ITEM_INDIVIDUALIZATION = 15;
	private static final int ITEM_ABOUT = 16;
	
	public DesktopMainListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
	}
    public void setup(DesktopContainer container, Launcher launcher){
    	this.mContainer = container;
    	this.mLauncher = launcher;
    }
    
	/**
	 * Clears first, so each call rebuilds the list instead of appending to it.
	 */
	public void LoadData(){
		mDatalist.clear();
		DataItem data = new DataItem();
		data.index = ITEM_SLIDE;
		data.mTitle = R.string.workspace_slide_settings_title;
		data.mPicOn = R.drawable.desktop_anim;
		data.mPicOff = R.drawable.desktop_anim;
		data.isNext = true;
		mDatalist.add(data);
		
		data = new DataItem();	
		data.index = ITEM_GESTURE_UP;
		data.mTitle = R.string.scroll_up_gesture_setting;
		data.mPicOn = R.drawable.gesture_up_n;
		data.mPicOff = R.drawable.gesture_up_n;
		data.isNext = true;
		mDatalist.add(data);
		
		data = new DataItem();	
		data.index = ITEM_GESTURE_DOWN;
		data.mTitle = R.string.scroll_down_gesture_setting;
		data.mPicOn = R.drawable.gesture_down_n;
		data.mPicOff = R.drawable.gesture_down_n;
		data.isNext = true;
		mDatalist.add(data);
		
		data = new DataItem();	
		data.index = ITEM_GESTURE_DOUBLE;
		data.mTitle = R.string.double_click_gesture_setting;
		data.mPicOn = R.drawable.gesture_double_n;
		data.mPicOff = R.drawable.gesture_double_n;
		data.isNext = true;
		mDatalist.add(data);
		
		data = new DataItem();	
		data.index = ITEM_BACKUP_RESTORE;
		data.mTitle = R.string.menu_sense_settings;
		data.mPicOn = R.drawable.desktop_backup_restore;
		data.mPicOff = R.drawable.desktop_backup_restore;
		data.isNext = true;
		mDatalist.add(data);
		
		data = new DataItem();	
		data.index = ITEM_SWITCH;
		data.mTitle = R.string.switch_layout;
		data.mPicOn = R.drawable.desktop_menu_switch;
		data.mPicOff = R.drawable.desktop_menu_switch;
		data.isNext = true;
		mDatalist.add(data);
		
		data = new DataItem();	
		data.index = ITEM_INDIVIDUALIZATION;
		data.mTitle = R.string.individuation_layout;
		data.mPicOn = R.drawable.desktop_menu_individualization;
		data.mPicOff = R.drawable.desktop_menu_individualization;
		data.isNext = true;
		mDatalist.add(data);
		// About is added last, so leaving it out only removes the final position and moves no
		// other entry.
		if (!SettingsValue.isChannelBU()) {
		data = new DataItem();	
		data.index = ITEM_ABOUT;
		data.mTitle = R.string.about_tip;
		data.mPicOn = R.drawable.desktop_menu_about;
		data.mPicOff = R.drawable.desktop_menu_about;
		data.isNext = true;
		mDatalist.add(data);
		}
		
		adapter = new Adapter();
		setAdapter(adapter);
	}
	private class Adapter extends BaseAdapter{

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
			View view = null; 
			if(convertView == null){
				view = LayoutInflater.from(getContext()).inflate(R.layout.menu_desktop_main_item,parent,false);
			}else{
				view = convertView;
			}
			ImageView iv = (ImageView) view.findViewById(R.id.desktop_main_preview);
			TextView tv = (TextView)view.findViewById(R.id.desktop_main_name);
			DataItem item = mDatalist.get(position);
			// Every item here is built with equal mPicOn and mPicOff, so whichever branch runs,
			// the same image is shown.
			if(item.isSwitch&&item.isOn){
				iv.setImageResource(item.mPicOn);
			}else if(item.isSwitch&&!item.isOn){
				iv.setImageResource(item.mPicOff);
			}else{
				iv.setImageResource(item.mPicOn);
			}
			tv.setText(item.mTitle);
			return view;
		}
		
	}
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		DataItem item = mDatalist.get(position);
		modifyState(view,item,position);
	}
	private void modifyState(final View view, DataItem item,int position) {
		ImageView iv = (ImageView) view.findViewById(R.id.desktop_main_preview);
		// Branches that open a submenu fill it first, then call animToSec with the tapped position
		// minus getLeftVisiableIndex(); position 5 with index 2 gives 3.
		switch (item.index) {
		case ITEM_SLIDE:
			mLauncher.updateDeleteInfoTextForSettings(R.string.editmode_settings_slide_animation);
			((DesktopSlideListView) mContainer.getSlideListView()).loadData(mLauncher);
			mContainer.animToSec(position-getLeftVisiableIndex(), mContainer.getSlideListView());
			break;
		case ITEM_GESTURE_UP:
			mLauncher.updateDeleteInfoTextForSettings(R.string.editmode_settings_up_gesture);
			((DesktopGestureListView) mContainer.getGestureListView()).loadData(DesktopGestureListView.FLAG_UP);
			mContainer.animToSec(position-getLeftVisiableIndex(), mContainer.getGestureListView());
			break;
		case ITEM_GESTURE_DOWN:
			mLauncher.updateDeleteInfoTextForSettings(R.string.editmode_settings_down_gesture);
			((DesktopGestureListView) mContainer.getGestureListView()).loadData(DesktopGestureListView.FLAG_DOWN);
			mContainer.animToSec(position-getLeftVisiableIndex(), mContainer.getGestureListView());
			break;
		case ITEM_GESTURE_DOUBLE:
			mLauncher.updateDeleteInfoTextForSettings(R.string.editmode_settings_double_click);
			((DesktopGestureListView) mContainer.getGestureListView()).loadData(DesktopGestureListView.FLAG_DOUBLE);
			mContainer.animToSec(position-getLeftVisiableIndex(), mContainer.getGestureListView());
			break;
		case ITEM_BACKUP_RESTORE:
			mLauncher.updateDeleteInfoTextForSettings(R.string.editmode_settings_backup_restore);
			// Unlike the other submenus, this one is not reloaded before the animation.
			mContainer.animToSec(position-getLeftVisiableIndex(), mContainer.getbackupAndRestoreListView());
			break;
		// The switch and individualization entries set no hint text on the launcher.
		case ITEM_SWITCH:
			((DesktopSwitchListView) mContainer.getSwitchListView()).LoadData();
			mContainer.animToSec(position-getLeftVisiableIndex(), mContainer.getSwitchListView());
			break;
		case ITEM_INDIVIDUALIZATION:
			((DesktopIndividualizationListView) mContainer.getIndividualizationListView()).setup(mContainer,mLauncher);
			((DesktopIndividualizationListView) mContainer.getIndividualizationListView()).LoadData();
			mContainer.animToSec(position-getLeftVisiableIndex(), mContainer.getIndividualizationListView());
			break;
		case ITEM_ABOUT:
			// About opens no submenu; it passes the launcher's private shared preferences, named
			// by LauncherAppState.getSharedPreferencesKey(), to ShowAboutTip.
			mLauncher.ShowAboutTip(context.getSharedPreferences(LauncherAppState.getSharedPreferencesKey(),Context.MODE_PRIVATE)); 
			break;
		default:
			break;
		}
	}
}
