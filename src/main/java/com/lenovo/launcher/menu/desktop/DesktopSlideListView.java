/*
 * Lists the workspace page-slide effects as a horizontal row of previews and applies the one the
 * user taps. loadData takes the launcher, reads the current effect name from SettingsValue and
 * builds one DataItem per effect, marking the matching one as chooseItem. The inner Adapter draws
 * the items and stores each view in its DataItem. A click goes straight to modifyState, which
 * starts the dot cross-fade when the selection changes and passes the effect name to
 * DesktopSettingUtil.slide. loadData must run before any click, since it sets mLauncher and
 * desktopSettingUtil.
 */
package com.lenovo.launcher.menu.desktop;

import android.animation.Animator;
import android.animation.Animator.AnimatorListener;
import android.animation.ValueAnimator;
import android.animation.ValueAnimator.AnimatorUpdateListener;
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
import com.lenovo.launcher.R;
import com.lenovo.launcher.customui.SettingsValue;
import com.lenovo.launcher.menu.DesktopContainer;
import com.lenovo.launcher.settings.DesktopSettingUtil;

import java.util.ArrayList;

public class DesktopSlideListView extends HorizontalListView implements AdapterView.OnItemClickListener {
	/**
	 * Display order is RANDOM, WAVE, NONE, ROTATE, BULLDOZE, WINDMILL, CUBE, CYLINDER, which
	 * differs from the ITEM_ values: position 0 holds ITEM_RANDOM (7). Selection is therefore
	 * compared and switched on DataItem.index rather than on position.
	 */
	private ArrayList<DataItem> mDataList;
	private Adapter adapter;
	/**
	 * Item holding the filled dot; set by loadData and replaced when each anim ends.
	 */
	private DataItem chooseItem;
	private Launcher mLauncher;
	private DesktopSettingUtil desktopSettingUtil;
	private static final int ITEM_NONE = 0;
	private static final int ITEM_ROTATE = 1;
	private static final int ITEM_BULLDOZE = 2;
	private static final int ITEM_WINDMILL = 3;
	private static final int ITEM_CUBE = 4;
	private static final int ITEM_WAVE = 5;
	private static final int ITEM_CYLINDER = 6;
	private static final int ITEM_RANDOM = 7;
	/**
	 * Cross-fade length in milliseconds.
	 */
	private static final int durationTime = 1000;
	private Context context;
	
	public DesktopSlideListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		mDataList = new ArrayList<DataItem>();
		this.context = context;
	}
	
	/**
	 * Rebuilds the list and installs a fresh Adapter. chooseItem changes only if the stored name
	 * equals one of the eight effect names exactly; otherwise it keeps whatever it held before.
	 */
	public void loadData(Launcher launcher){
		mLauncher = launcher;
		mDataList.clear();
		
		String slideValue = SettingsValue.getWorkspaceSlideValue(context);
				
		DataItem dataitem = new DataItem();
		dataitem.index = ITEM_RANDOM;
		dataitem.mTitle = R.string.slide_effect_random;
		dataitem.mPicOff = R.drawable.slide_anim_random_n;
		dataitem.mPicOn = R.drawable.slide_anim_random_n;
		dataitem.isSwitch = true;
		if("RANDOM".equals(slideValue)){
			dataitem.isOn = true;
			chooseItem = dataitem;
		}else{
			dataitem.isOn = false;
		}
		mDataList.add(dataitem);
		
		dataitem = new DataItem();
		dataitem.index = ITEM_WAVE;
		dataitem.mTitle = R.string.slide_effect_wave;
		dataitem.mPicOff = R.drawable.slide_anim_wave_n;
		dataitem.mPicOn = R.drawable.slide_anim_wave_n;
		dataitem.isSwitch = true;
		if("WAVE".equals(slideValue)){
			dataitem.isOn = true;
			chooseItem = dataitem;
		}else{
			dataitem.isOn = false;
		}
		mDataList.add(dataitem);
		
		dataitem = new DataItem();
		dataitem.index = ITEM_NONE;
		dataitem.mTitle = R.string.slide_effect_default;
		dataitem.mPicOff = R.drawable.slide_anim_none_n;
		dataitem.mPicOn = R.drawable.slide_anim_none_n;
		dataitem.isSwitch = true;
		if("NONE".equals(slideValue)){
			dataitem.isOn = true;
			chooseItem = dataitem;
		}else{
			dataitem.isOn = false;
		}
		mDataList.add(dataitem);
		
		dataitem = new DataItem();
		dataitem.index = ITEM_ROTATE;
		dataitem.mTitle = R.string.slide_effect_rotate;
		dataitem.mPicOff = R.drawable.slide_anim_rotate_n;
		dataitem.mPicOn = R.drawable.slide_anim_rotate_n;
		dataitem.isSwitch = true;
		if("ROTATE".equals(slideValue)){
			dataitem.isOn = true;
			chooseItem = dataitem;
		}else{
			dataitem.isOn = false;
		}
		mDataList.add(dataitem);
		
		dataitem = new DataItem();
		dataitem.index = ITEM_BULLDOZE;
		dataitem.mTitle = R.string.slide_effect_bulldoze;
		dataitem.mPicOff = R.drawable.slide_anim_bulldoze_n;
		dataitem.mPicOn = R.drawable.slide_anim_bulldoze_n;
		dataitem.isSwitch = true;
		if("BULLDOZE".equals(slideValue)){
			dataitem.isOn = true;
			chooseItem = dataitem;
		}else{
			dataitem.isOn = false;
		}
		mDataList.add(dataitem);
		
		dataitem = new DataItem();
		dataitem.index = ITEM_WINDMILL;
		dataitem.mTitle = R.string.slide_effect_windmill;
		dataitem.mPicOff = R.drawable.slide_anim_windmill_n;
		dataitem.mPicOn = R.drawable.slide_anim_windmill_n;
		dataitem.isSwitch = true;
		if("WINDMILL".equals(slideValue)){
			dataitem.isOn = true;
			chooseItem = dataitem;
		}else{
			dataitem.isOn = false;
		}
		mDataList.add(dataitem);
		
		dataitem = new DataItem();
		dataitem.index = ITEM_CUBE;
		dataitem.mTitle = R.string.slide_effect_cube;
		dataitem.mPicOff = R.drawable.slide_anim_cube_n;
		dataitem.mPicOn = R.drawable.slide_anim_cube_n;
		dataitem.isSwitch = true;
		if("CUBE".equals(slideValue)){
			dataitem.isOn = true;
			chooseItem = dataitem;
		}else{
			dataitem.isOn = false;
		}
		mDataList.add(dataitem);
		
		dataitem = new DataItem();
		dataitem.index = ITEM_CYLINDER;
		dataitem.mTitle = R.string.slide_effect_cylinder;
		dataitem.mPicOff = R.drawable.slide_anim_cylinder_n;
		dataitem.mPicOn = R.drawable.slide_anim_cylinder_n;
		dataitem.isSwitch = true;
		if("CYLINDER".equals(slideValue)){
			dataitem.isOn = true;
			chooseItem = dataitem;
		}else{
			dataitem.isOn = false;
		}
		mDataList.add(dataitem);
		
		// Created here, after the list is built, and used by modifyState on every click.
		desktopSettingUtil = new DesktopSettingUtil(context);
		adapter = new Adapter();
	    setAdapter(adapter);
	}

	/**
	 * No launcher state checks or confirmation here; every tap is applied at once.
	 */
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		DataItem dataitem = mDataList.get(position);
		modifyState(view,dataitem,position);
	}
	
	/**
	 * The dot animates only for a different item, but slide is called on every click, so tapping
	 * the already selected WAVE item still calls slide with "WAVE". chooseItem moves at the end of
	 * the 1000 ms fade, so clicks during it are compared with the earlier selection.
	 */
	private void modifyState(View view,DataItem dataitem, int position) {
		final ImageView dotImage = (ImageView)view.findViewById(R.id.select_dot);
		if(chooseItem.index != dataitem.index){
			anim(dotImage,dataitem);
		}
		
		// Each case passes the same name that loadData compares against, for example ITEM_CUBE
		// gives "CUBE".
		switch (dataitem.index) {
			case ITEM_NONE:
				desktopSettingUtil.slide(mLauncher,"NONE");
				break;
			case ITEM_ROTATE:
				desktopSettingUtil.slide(mLauncher,"ROTATE");
				break;
			case ITEM_BULLDOZE:
				desktopSettingUtil.slide(mLauncher,"BULLDOZE");
				break;
			case ITEM_WINDMILL:
				desktopSettingUtil.slide(mLauncher,"WINDMILL");
				break;
			case ITEM_CUBE:
				desktopSettingUtil.slide(mLauncher,"CUBE");
				break;
			case ITEM_WAVE:
				desktopSettingUtil.slide(mLauncher,"WAVE");
				break;
			case ITEM_CYLINDER:
				desktopSettingUtil.slide(mLauncher,"CYLINDER");
				break;
			case ITEM_RANDOM:
				desktopSettingUtil.slide(mLauncher,"RANDOM");
				break;
			}

	}
	
	/**
	 * Fades the old item's dot out as curView's fades in: at an animated value of 0.4 the old dot
	 * is at alpha 0.6 and the new one at 0.4. DesktopContainer.mIsAnimating is set at start and
	 * cleared at end.
	 */
	private void anim(final ImageView curView,final DataItem curItem){
		final DataItem oldItem = chooseItem;
		final View oldView = oldItem.itemView;
		
		ValueAnimator anim = ValueAnimator.ofFloat(0.f, 1.f);
		anim.setDuration(durationTime);
		// When the old item has no drawn view, only the new dot fades in and nothing touches the
		// old item's dot.
		if(oldView != null){
			anim.addListener(new AnimatorListener() {
			    @Override
			    public void onAnimationStart(Animator animation) {
					curView.setImageResource(R.drawable.gesture_dot);
					curView.setAlpha(0.0f);
					((ImageView)oldView.findViewById(R.id.select_dot)).setImageResource(R.drawable.gesture_dot);
					((ImageView)oldView.findViewById(R.id.select_dot)).setAlpha(1.0f);
			    	DesktopContainer.mIsAnimating = true;
			    }
			    @Override
			    public void onAnimationRepeat(Animator animation) { }
			    @Override
			    public void onAnimationEnd(Animator animation) {
					curView.setAlpha(1.0f);
					curItem.isOn = true;
					((ImageView)oldView.findViewById(R.id.select_dot)).setImageResource(R.drawable.gesture_dot_none);
					oldItem.isOn = false;
					chooseItem = curItem;
				    DesktopContainer.mIsAnimating = false;
			    }

			    @Override
			    public void onAnimationCancel(Animator animation) {
			    }
			});
			
			anim.addUpdateListener(new AnimatorUpdateListener() {
				@Override
				public void onAnimationUpdate(ValueAnimator animation) {
					float value = (Float) animation.getAnimatedValue();
					((ImageView)oldView.findViewById(R.id.select_dot)).setAlpha(1.0f - value);
					curView.setAlpha(value);
				}
			});
		}else{
			anim.addListener(new AnimatorListener() {
				@Override
				public void onAnimationStart(Animator animation) {
					curView.setImageResource(R.drawable.gesture_dot);
					curView.setAlpha(0.0f);
			    	DesktopContainer.mIsAnimating = true;
				}
				@Override
				public void onAnimationRepeat(Animator animation) { }
				@Override
				public void onAnimationEnd(Animator animation) {
					curView.setAlpha(1.0f);
					curItem.isOn = true;
					chooseItem = curItem;
				    DesktopContainer.mIsAnimating = false;
				}

				@Override
				public void onAnimationCancel(Animator animation) {
				}
			});
			
			anim.addUpdateListener(new AnimatorUpdateListener() {
				@Override
				public void onAnimationUpdate(ValueAnimator animation) {
					float value = (Float) animation.getAnimatedValue();
					curView.setAlpha(value);
				}
			});
		}
		anim.start();
		}
	
	/**
	 * Serves mDataList in its stored order; item ids are positions.
	 */
	private class Adapter extends BaseAdapter{

		public int getCount() {
			return mDataList.size();
		}

		public Object getItem(int position) {
			return mDataList.get(position);
		}

		public long getItemId(int position) {
			return position;
		}

		public View getView(int position, View convertView, ViewGroup parent) {
			// Inflates a new view on every call, ignoring convertView, and records it in itemView
			// so anim can find the previous dot.
			View view = LayoutInflater.from(getContext()).inflate(R.layout.menu_desktop_select_item, parent, false);
			ImageView image = (ImageView) view.findViewById(R.id.desktop_select_preview);
			TextView name = (TextView) view.findViewById(R.id.desktop_select_name);
			ImageView dotImage = (ImageView)view.findViewById(R.id.select_dot);
			DataItem dataitem = mDataList.get(position);
			dataitem.itemView = view;
			if(dataitem.isSwitch){
				// The dot is filled only for the item whose index matches chooseItem.
				if(chooseItem.index == dataitem.index){
					dotImage.setImageResource(R.drawable.gesture_dot);
					}
				else{
					dotImage.setImageResource(R.drawable.gesture_dot_none);
				}
				}
			// The preview uses mPicOff; mPicOn holds the same drawable for every effect.
			image.setImageResource(dataitem.mPicOff);
			name.setText(dataitem.mTitle);
			return view;
		}

    }


}
