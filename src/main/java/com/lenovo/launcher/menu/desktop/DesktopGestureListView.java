/*
 * Lets the user pick which action a desktop gesture triggers, shown as a horizontal list of tiles
 * with a selection dot. The flag picks the gesture: swipe up, swipe down or double tap. loadData
 * reads the saved option string for that gesture, builds the DataItem list, marks the matching
 * item as chooseItem and sets a fresh Adapter. A tap writes the tapped item's option string back
 * through SettingsValue and, for a different item, animates the dot from the old tile to the new
 * one. chooseItem moves only when that animation ends, and DesktopContainer.mIsAnimating is raised
 * and cleared around it.
 */
package com.lenovo.launcher.menu.desktop;

import android.animation.Animator;
import android.animation.ValueAnimator;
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
import com.lenovo.launcher.R;
import com.lenovo.launcher.customui.SettingsValue;
import com.lenovo.launcher.menu.DesktopContainer;
import com.lenovo.senior.utilities.Utilities;

import java.util.ArrayList;

public class DesktopGestureListView extends HorizontalListView
        implements AdapterView.OnItemClickListener {

	/**
	 * Passed to loadData and kept in mFlag; each picks one SettingsValue getter and setter pair.
	 */
	public final static int FLAG_UP = 1001;
	public final static int FLAG_DOWN = 1002;
	public final static int FLAG_DOUBLE = 1003;

	/**
	 * Kept in DataItem.index. The find item is not always listed, so these ids can differ from
	 * list positions, and every check compares index values.
	 */
	private static final int ITEM_NONE = 0;
	private static final int ITEM_MENU = 1;
	private static final int ITEM_NOTIFICATION = 2;
	private static final int ITEM_LOCKSCREEN = 3;
	private static final int ITEM_FINDICON=4;
	private static final int ITEM_FIND = 5;
	private static final int ITEM_SCREENMNG = 6;
	private static final int ITEM_RECENT = 7;

	private ArrayList<DataItem> mDatalist = new ArrayList<DataItem>();
	private Adapter adapter;

	/**
	 * The selected item. initData sets it when the stored option matches, and anim's end callback
	 * moves it. getView and modifyState read its index, so they rely on it being set.
	 */
	private DataItem chooseItem;
	/**
	 * -1 until loadData runs. With any value other than the three flags, initData reads an empty
	 * option and modifyState saves nothing.
	 */
	private int mFlag = -1;
	private Context context;

	public DesktopGestureListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
	}

	/**
	 * Must run before the list is used: it sets mFlag, which both initData and the click handler
	 * read.
	 */
	public void loadData(int flag) {
		mDatalist.clear();
		mFlag = flag;

		initData(mFlag);

		adapter = new Adapter();
		this.setAdapter(adapter);
	}

	private void initData(int flag) {
		// Stays empty for an unknown flag, so no key matches and chooseItem keeps whatever it
		// held.
		String onOption = "";
		switch (flag) {
		case FLAG_UP:
			onOption = SettingsValue.getScrollUpGuestureArray(context);
			break;
		case FLAG_DOWN:
			onOption = SettingsValue.getScrollDownGuestureArray(context);
			break;
		case FLAG_DOUBLE:
			onOption = SettingsValue.getDoubleClickGuestureArray(context);
			break;
		}
		DataItem item0 = new DataItem();
		item0.index = ITEM_NONE;
		item0.mTitle =R.string.gesture_none;
		item0.mPicOff = R.drawable.gesture_none_n;
		item0.mPicOn=R.drawable.gesture_none_n;
		item0.isSwitch=true;
		// Each item compares its own key with the stored option. modifyState writes the same
		// strings back: tapping the menu tile under FLAG_UP saves "menu", which marks item1 on the
		// next load.
		if ("none".equals(onOption)) {
			item0.isOn=true;
			chooseItem=item0;
		} else
			item0.isOn=false;
		mDatalist.add(item0);

		DataItem item1 = new DataItem();
		item1.index = ITEM_MENU;
		item1.mTitle =R.string.gesture_open_desktop_menu;
		item1.mPicOff = R.drawable.gesture_menu_n;
		item1.mPicOn=R.drawable.gesture_menu_n;
		item1.isSwitch=true;
		if ("menu".equals(onOption)) {
			item1.isOn=true;
			chooseItem=item1;
		} else
			item1.isOn=false;
		mDatalist.add(item1);

		DataItem item2 = new DataItem();
		item2.index = ITEM_NOTIFICATION;
		item2.mTitle =R.string.gesture_open_notification_bar;
		item2.mPicOff = R.drawable.gesture_notification_n;
		item2.mPicOn=R.drawable.gesture_notification_n;
		item2.isSwitch=true;
		if ("notification".equals(onOption)) {
			item2.isOn=true;
			chooseItem=item2;
		} else
			item2.isOn=false;
		mDatalist.add(item2);

		DataItem item3 = new DataItem();
		item3.index = ITEM_LOCKSCREEN;
		item3.mTitle =R.string.gesture_lock_screen;
		item3.mPicOff = R.drawable.gesture_lock_n;
		item3.mPicOn=R.drawable.gesture_lock_n;
		item3.isSwitch=true;
		if ("lockscreen".equals(onOption)) {
			item3.isOn=true;
			chooseItem=item3;
		} else
			item3.isOn=false;
		mDatalist.add(item3);


        DataItem findicon = new DataItem();
        findicon.index = ITEM_FINDICON;
        findicon.mTitle =R.string.gesture_find_icon;
        findicon.mPicOff = R.drawable.gesture_find_icon_n;
        findicon.mPicOn=R.drawable.gesture_find_icon_n;
        findicon.isSwitch=true;
        // equals is case-sensitive, so "Positioning" and "ScreenMng" must keep their exact
        // capitals to match what modifyState stores.
        if ("Positioning".equals(onOption)) {
            findicon.isOn=true;
            chooseItem=findicon;
        } else
            findicon.isOn=false;
        mDatalist.add(findicon);

        // item4 carries ITEM_SCREENMNG and item5 carries ITEM_FIND; the variable names follow list
        // order, not ids.
        DataItem item4 = new DataItem();
        item4.index = ITEM_SCREENMNG;
        item4.mTitle =R.string.gesture_screenmng;
        item4.mPicOff = R.drawable.gesture_screenmng_n;
        item4.mPicOn=R.drawable.gesture_screenmng_n;
        item4.isSwitch=true;
        if ("ScreenMng".equals(onOption)) {
            item4.isOn=true;
            chooseItem=item4;
        } else
            item4.isOn=false;
        mDatalist.add(item4);

        DataItem item5 = new DataItem();
        item5.index = ITEM_FIND;
        item5.mTitle =R.string.gesture_find;
        item5.mPicOff = R.drawable.gesture_find_n;
        item5.mPicOn=R.drawable.gesture_find_n;
        item5.isSwitch=true;
        // The match is checked even when the item is not listed afterwards. A stored "find" can
        // then make chooseItem an item that has no row, so no row shows the filled dot and its
        // itemView stays null.
        if ("find".equals(onOption)) {
            item5.isOn=true;
            chooseItem=item5;
        } else
            item5.isOn=false;
        // The find gesture is only listed for the zh_CN locale
        if (Utilities.isZh_CN(context)) {
            mDatalist.add(item5);
        }

		DataItem item6 = new DataItem();
		item6.index = ITEM_RECENT;
		item6.mTitle =R.string.gesture_recent;
		item6.mPicOff = R.drawable.gesture_recentapps_n;
		item6.mPicOn=R.drawable.gesture_recentapps_n;
		item6.isSwitch=true;
		if ("recentApp".equals(onOption)) {
			item6.isOn=true;
			chooseItem=item6;
		} else
			item6.isOn=false;
		mDatalist.add(item6);		

	}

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
			// Inflates a new row on every call rather than reusing convertView. The row is stored
			// in item.itemView so that anim can later reach the old tile's dot.
			View view = LayoutInflater.from(DesktopGestureListView.this.getContext())
					.inflate(R.layout.menu_desktop_select_item, parent,
							false);
			ImageView img = (ImageView) view
					.findViewById(R.id.desktop_select_preview);
			TextView txt = (TextView) view
					.findViewById(R.id.desktop_select_name);
			ImageView dot=(ImageView) view
					.findViewById(R.id.select_dot);
			DataItem item = mDatalist.get(position);
			item.itemView=view;

			// Only switch items get a dot: the chosen one gets the filled dot and the others the
			// empty one. Every item built in initData has isSwitch true.
			if(item.isSwitch&&chooseItem.index == item.index)
				dot.setImageResource(R.drawable.gesture_dot);
			else if(item.isSwitch)
				dot.setImageResource(R.drawable.gesture_dot_none);
			// Shows mPicOff; every item here sets mPicOn to the same drawable.
			img.setImageResource(item.mPicOff);
			txt.setText(item.mTitle);

			return view;
		}

	}
	/**
	 * Length of the dot cross-fade in milliseconds.
	 */
	private final static int durationTime = 360;
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		DataItem item = mDatalist.get(position);
		modifyState(view, item, position);
	}

	/**
	 * Saves the tapped item's key for the gesture in mFlag even when that item is already chosen.
	 * Only the dot animation is skipped in that case.
	 */
	private void modifyState(View view, DataItem item, int position) {
		final ImageView dotImage=(ImageView)view.findViewById(R.id.select_dot);
		// chooseItem changes only when the animation ends, so a second tap within the 360 ms still
		// compares against the old choice.
		if(chooseItem.index != item.index){
			anim(dotImage,item);
		}

		switch (item.index) {
		case ITEM_NONE:
			switch (mFlag) {
			case FLAG_UP:
				SettingsValue.setScrollUpGestureArray(context, "none");
				break;
			case FLAG_DOWN:
				SettingsValue.setScrollDownGestureArray(context, "none");
				break;
			case FLAG_DOUBLE:
				SettingsValue.setDoubleClickGestureArray(context, "none");
				break;
			}
			break;
		case ITEM_MENU:
			switch (mFlag) {
			case FLAG_UP:
				SettingsValue.setScrollUpGestureArray(context, "menu");
				break;
			case FLAG_DOWN:
				SettingsValue.setScrollDownGestureArray(context, "menu");
				break;
			case FLAG_DOUBLE:
				SettingsValue.setDoubleClickGestureArray(context, "menu");
				break;
			}
			break;
		case ITEM_NOTIFICATION:
			switch (mFlag) {
			case FLAG_UP:
				SettingsValue.setScrollUpGestureArray(context, "notification");
				break;
			case FLAG_DOWN:
				SettingsValue
						.setScrollDownGestureArray(context, "notification");
				break;
			case FLAG_DOUBLE:
				SettingsValue.setDoubleClickGestureArray(context,
						"notification");
				break;
			}
			break;
		case ITEM_LOCKSCREEN:
			switch (mFlag) {
			case FLAG_UP:
				SettingsValue.setScrollUpGestureArray(context, "lockscreen");
				break;
			case FLAG_DOWN:
				SettingsValue.setScrollDownGestureArray(context, "lockscreen");
				break;
			case FLAG_DOUBLE:
				SettingsValue
						.setDoubleClickGestureArray(context, "lockscreen");
				break;
			}
			break;
	  case ITEM_FINDICON:
                switch (mFlag) {
                case FLAG_UP:
                    SettingsValue.setScrollUpGestureArray(context, "Positioning");
                    break;
                case FLAG_DOWN:
                    SettingsValue.setScrollDownGestureArray(context, "Positioning");
                    break;
                case FLAG_DOUBLE:
                    SettingsValue
                            .setDoubleClickGestureArray(context, "Positioning");
                    break;
                }
                break;
		case ITEM_FIND:
			switch (mFlag) {
			case FLAG_UP:
				SettingsValue.setScrollUpGestureArray(context, "find");
				break;
			case FLAG_DOWN:
				SettingsValue.setScrollDownGestureArray(context, "find");
				break;
			case FLAG_DOUBLE:
				SettingsValue
						.setDoubleClickGestureArray(context, "find");
				break;
			}
			break;
		case ITEM_SCREENMNG:
                switch (mFlag) {
                case FLAG_UP:
                    SettingsValue.setScrollUpGestureArray(context, "ScreenMng");
                    break;
                case FLAG_DOWN:
                    SettingsValue.setScrollDownGestureArray(context, "ScreenMng");
                    break;
                case FLAG_DOUBLE:
                    SettingsValue
                            .setDoubleClickGestureArray(context, "ScreenMng");
                    break;
                }
                break;
			
		case ITEM_RECENT:
			switch (mFlag) {
			case FLAG_UP:
				SettingsValue.setScrollUpGestureArray(context, "recentApp");
				break;
			case FLAG_DOWN:
				SettingsValue.setScrollDownGestureArray(context, "recentApp");
				break;
			case FLAG_DOUBLE:
				SettingsValue
						.setDoubleClickGestureArray(context, "recentApp");
				break;
			}
			break;
		}

	}

	// Cross-fades the selection dot from the previously chosen item to the new one
	private void anim(final ImageView curView,final DataItem curItem){
		// Captured now because chooseItem is reassigned in onAnimationEnd. oldItem.itemView is the
		// row getView last bound for that item.
		final DataItem oldItem=chooseItem;
		final View oldView=oldItem.itemView;
		ValueAnimator anim = ValueAnimator.ofFloat(0f, 1.0f);
		anim.setDuration(durationTime);
		// oldView is null when the old item never got a row from getView, such as an unlisted find
		// item. In that case only the new dot fades in.
		if(oldView!=null){
			anim.addListener(new Animator.AnimatorListener() {

				@Override
				public void onAnimationStart(Animator animation) {
					// The new dot is set to the filled image at alpha 0, and the old dot is forced
					// to filled at full alpha, so the update listener can cross-fade the two.
					curView.setImageResource(R.drawable.gesture_dot);
					curView.setAlpha(0);
					((ImageView)oldView.findViewById(R.id.select_dot)).setImageResource(R.drawable.gesture_dot);
					((ImageView)oldView.findViewById(R.id.select_dot)).setAlpha(1.0f);
					DesktopContainer.mIsAnimating = true;
				}

				@Override
				public void onAnimationRepeat(Animator animation) {
				}

				@Override
				public void onAnimationEnd(Animator animation) {
					curView.setAlpha(1.0f);
					// State swaps only at the end: the new item is turned on, the old dot is
					// emptied and its item turned off, chooseItem moves, and the shared animating
					// flag is cleared.
					curItem.isOn=true;
					((ImageView)oldView.findViewById(R.id.select_dot)).setImageResource(R.drawable.gesture_dot_none);
					oldItem.isOn=false;
					chooseItem=curItem;
					DesktopContainer.mIsAnimating = false;
				}

				// Left empty; an Android Animator still calls onAnimationEnd after a cancel, which
				// completes the swap.
				@Override
				public void onAnimationCancel(Animator animation) {
				}
			});
			anim.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {

				@Override
				public void onAnimationUpdate(ValueAnimator animation) {
					// The value runs from 0 to 1. At 0.25, for example, the old dot is at 0.75
					// alpha and the new dot at 0.25.
					float value = (Float) animation.getAnimatedValue();
					((ImageView)oldView.findViewById(R.id.select_dot)).setAlpha(1.0f - value);
					curView.setAlpha(value);
				}
			});
		}else{
			anim.addListener(new Animator.AnimatorListener() {

				@Override
				public void onAnimationStart(Animator animation) {
					curView.setImageResource(R.drawable.gesture_dot);
					curView.setAlpha(0);
					DesktopContainer.mIsAnimating = true;
				}

				@Override
				public void onAnimationRepeat(Animator animation) {
				}

				@Override
				public void onAnimationEnd(Animator animation) {
					curView.setAlpha(1.0f);
					curItem.isOn=true;
					chooseItem=curItem;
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
					// No old dot exists here, so only the new one fades from 0 to full.
					curView.setAlpha(value);
				}
			});	
		}
		anim.start();
	}

}
