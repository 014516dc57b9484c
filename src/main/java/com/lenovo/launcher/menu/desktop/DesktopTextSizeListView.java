/*
 * Shows three desktop text-size choices in a horizontal row and stores the tapped one as a string
 * preference. loadData() reads "pref_font_size" from the default shared preferences, builds one
 * item per size and records the matching one in chooseItem, which the adapter uses to place the
 * selection dot. A tap goes through modifyState(), which fades the dot from the old choice to the
 * new one, commits the new value, reports it to Reaper and sends a broadcast. loadData() has to
 * run before any tap because it sets both sharedPreferences and chooseItem.
 */
package com.lenovo.launcher.menu.desktop;

import android.animation.Animator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.lenovo.launcher.HorizontalListView;
import com.lenovo.launcher.R;
import com.lenovo.launcher.Reaper;
import com.lenovo.launcher.menu.DesktopContainer;

import java.util.ArrayList;

public class DesktopTextSizeListView extends HorizontalListView implements AdapterView.OnItemClickListener {

	/**
	 * Item keys used in modifyState() to pick the stored value: small is "0.8", normal "1.0",
	 * large "1.5".
	 */
	private static final int ITEM_SMALL = 0;
	private static final int ITEM_NORMAL = 1;
	private static final int ITEM_LARGE = 2;

	private ArrayList<DataItem> mDataList = new ArrayList<DataItem>();
	private Adapter adapter;
	/**
	 * Item currently holding the selection dot; set by loadData() only when the stored string
	 * equals one of the three values exactly, and replaced by anim() only when the dot animation
	 * ends.
	 */
	private DataItem chooseItem;
	
	private Context ctx;
	
	SharedPreferences sharedPreferences;

	public DesktopTextSizeListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		ctx = context;
	}

	/**
	 * A missing preference defaults to "1.0", so a first run selects the normal item; any other
	 * unmatched string, such as "1", leaves chooseItem as it was.
	 */
	public void loadData() {
		mDataList.clear();
		sharedPreferences = PreferenceManager.getDefaultSharedPreferences(ctx);
		String fontSizeValue = sharedPreferences.getString("pref_font_size", "1.0");
		Log.e("WH", "slideValue = "+fontSizeValue);
		DataItem item = new DataItem();
		item.index = ITEM_SMALL;
		item.mTitle = R.string.text_small;
		// mPicOn and mPicOff are the same drawable for each size, so the preview never changes;
		// the selection is shown only by the dot.
		item.mPicOn = R.drawable.desktop_text_size_s;
		item.mPicOff = R.drawable.desktop_text_size_s;
		item.isSwitch = true;
		
		//0.8 1.0 1.5
		if ("0.8".equals(fontSizeValue)) {
			item.isOn = true;
			chooseItem = item;
		} else {
			item.isOn = false;
		}
		mDataList.add(item);

		item = new DataItem();
		item.index = ITEM_NORMAL;
		item.mTitle = R.string.text_normal;
		item.mPicOn = R.drawable.desktop_text_size_n;
		item.mPicOff = R.drawable.desktop_text_size_n;
		item.isSwitch = true;
		if ("1.0".equals(fontSizeValue)) {
			item.isOn = true;
			chooseItem = item;
		} else {
			item.isOn = false;
		}
		mDataList.add(item);

		item = new DataItem();
		item.index = ITEM_LARGE;
		item.mTitle = R.string.text_large;
		item.mPicOn = R.drawable.desktop_text_size_l;
		item.mPicOff = R.drawable.desktop_text_size_l;
		item.isSwitch = true;
		if ("1.5".equals(fontSizeValue)) {
			item.isOn = true;
			chooseItem = item;
		} else {
			item.isOn = false;
		}
		mDataList.add(item);

		adapter = new Adapter();
		setAdapter(adapter);
	}

	private class Adapter extends BaseAdapter {

		@Override
		public int getCount() {
			return mDataList.size();
		}

		@Override
		public Object getItem(int position) {
			return mDataList.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// A new view is inflated on every call instead of reusing convertView, and it is
			// stored in itemView so anim() can later find the previous choice's dot in the most
			// recently built view.
			View widget = LayoutInflater.from(getContext()).inflate(R.layout.menu_desktop_select_item, parent, false);

			ImageView image = (ImageView) widget.findViewById(R.id.desktop_select_preview);
			TextView name = (TextView) widget.findViewById(R.id.desktop_select_name);

			ImageView dotImage = (ImageView) widget.findViewById(R.id.select_dot);
			DataItem dataitem = mDataList.get(position);
			dataitem.itemView = widget;
			
			// Items are matched to chooseItem by index, not by identity.
			if (dataitem.isSwitch && chooseItem.index == dataitem.index) {
				dotImage.setImageResource(R.drawable.gesture_dot);
			} else if (dataitem.isSwitch){
				dotImage.setImageResource(R.drawable.gesture_dot_none);
			}

			// mPicOff is shown regardless of isOn; both pictures are the same drawable here.
			image.setImageResource(dataitem.mPicOff);
			name.setText(dataitem.mTitle);
			return widget;
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		modifyState(view, position);
	}

	/**
	 * The dot only animates when a different size is tapped, but the preference write, the Reaper
	 * report and the broadcast run on every tap, including a tap on the current choice.
	 */
	private void modifyState(final View view, int position) {

		DataItem item = mDataList.get(position);
		final ImageView dotImage = (ImageView) view.findViewById(R.id.select_dot);
		
		if (chooseItem.index != item.index) {
			anim(dotImage, item);
		}
		
		// Stays "1.0" only if item.index matched no case.
		String value = "1.0";
		switch (item.index) {
		case ITEM_SMALL:
			// commit() writes synchronously, so the new value is stored before the broadcast below
			// is sent.
			sharedPreferences.edit().putString("pref_font_size", "0.8").commit();
			value = "0.8";
			break;
		case ITEM_NORMAL:
			sharedPreferences.edit().putString("pref_font_size", "1.0").commit();
			value = "1.0";
			break;
		case ITEM_LARGE:
			sharedPreferences.edit().putString("pref_font_size", "1.5").commit();
			value = "1.5";
			break;
		default:
			break;
		}
		Reaper.processReaper(ctx, "TEXT_SIZE", "TEXT_SIZE", value, -1);
		Intent intent = new Intent("com.lenovo.launcherhdmarket.intent.ACTION_DO_FONT_SIZE");
		ctx.sendBroadcast(intent);
	}

	/**
	 * Length of the dot cross-fade, in milliseconds.
	 */
	private static final int durationTime = 360;

	/**
	 * Cross-fades the selection dot from the old item's view to the tapped view; when the old item
	 * has no stored view, only the new dot fades in. chooseItem and both isOn flags change only in
	 * onAnimationEnd, so a second tap while the fade runs is still compared against the old
	 * choice.
	 */
	private void anim(final ImageView curView, final DataItem curItem) {
		
		final DataItem oldItem = chooseItem;
		final View oldView = oldItem.itemView;
		
		// Animates from 0 to 1 over durationTime; the listeners below turn each value into dot
		// alpha.
		ValueAnimator anim = ValueAnimator.ofFloat(0, 1f);
		anim.setDuration(durationTime);
		if (oldView != null) {
			anim.addListener(new Animator.AnimatorListener() {
				@Override
				public void onAnimationStart(Animator animation) {
					curView.setImageResource(R.drawable.gesture_dot);
					curView.setAlpha(0f);
					
					((ImageView) oldView.findViewById(R.id.select_dot)).setImageResource(R.drawable.gesture_dot);
					((ImageView) oldView.findViewById(R.id.select_dot)).setAlpha(1f);
					
					// Static flag raised for the length of the fade and cleared in onAnimationEnd.
					DesktopContainer.mIsAnimating = true;
				}
				@Override
				public void onAnimationRepeat(Animator animation) {
				}
				@Override
				public void onAnimationEnd(Animator animation) {
					curView.setAlpha(1f);
					curItem.isOn = true;

					((ImageView) oldView.findViewById(R.id.select_dot)).setImageResource(R.drawable.gesture_dot_none);
					// The old dot is swapped to the empty drawable only at the end, after it has
					// already faded to alpha 0, so the swap is not visible.
					oldItem.isOn = false;
					
					chooseItem = curItem;
					DesktopContainer.mIsAnimating = false;
				}
				@Override
				public void onAnimationCancel(Animator animation) {
				}
			});
			anim.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
				@Override
				public void onAnimationUpdate(ValueAnimator animation) {
					// The two alphas always sum to 1: at an animated value of 0.25 the old dot is
					// at 0.75 and the new one at 0.25.
					float value = (Float) animation.getAnimatedValue();
					((ImageView) oldView.findViewById(R.id.select_dot)).setAlpha(1 - value);
					curView.setAlpha(value);
				}
			});
		} else {
			anim.addListener(new Animator.AnimatorListener() {
				@Override
				public void onAnimationStart(Animator animation) {
					curView.setImageResource(R.drawable.gesture_dot);
					curView.setAlpha(0f);
					
					DesktopContainer.mIsAnimating = true;
				}
				@Override
				public void onAnimationRepeat(Animator animation) {
				}
				@Override
				public void onAnimationEnd(Animator animation) {
					curView.setAlpha(1f);
					curItem.isOn = true;
					chooseItem = curItem;
					DesktopContainer.mIsAnimating = false;
				}
				@Override
				public void onAnimationCancel(Animator animation) {
				}
			});
			anim.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
				@Override
				public void onAnimationUpdate(ValueAnimator animation) {
					float value = (Float) animation.getAnimatedValue();
					curView.setAlpha(value);
				}
			});
		}
		anim.start();
	}
}
