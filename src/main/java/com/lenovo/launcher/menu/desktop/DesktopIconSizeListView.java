/*
 * Shows three icon-size choices as a horizontal list, marks with a dot the one matching the stored
 * "pref_icon_resize" value, and on a tap stores the new value and sends a broadcast. loadData
 * builds the items, records the selected one in chooseItem and installs the adapter. getView draws
 * each item and stores its view on the item. A tap goes through onItemClick to modifyState, which
 * calls anim to fade the dot from the old item's view to the new one. chooseItem changes only when
 * that fade ends, DesktopContainer.mIsAnimating stays true while it runs, and loadData must run
 * before any tap because modifyState writes through sharedPreferences, which loadData sets.
 */
package com.lenovo.launcher.menu.desktop;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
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

public class DesktopIconSizeListView extends HorizontalListView implements AdapterView.OnItemClickListener {
	
	/**
	 * Rebuilt from scratch by each loadData call; items are added in ITEM_SMALL, ITEM_NORMAL,
	 * ITEM_LARGE order, so list position and index are equal (0, 1, 2) in this class.
	 */
	private ArrayList<DataItem> mDataList =  new ArrayList<DataItem>();
	private Adapter adapter;
	/**
	 * The item whose value equals the stored preference; loadData assigns it only when the stored
	 * string exactly equals "0.9", "1.0" or "1.06", and anim replaces it when a fade ends.
	 */
	private DataItem chooseItem;
	private Context ctx;
	
	private static final int ITEM_SMALL = 0;
	private static final int ITEM_NORMAL = 1;
	private static final int ITEM_LARGE = 2;
	
	/**
	 * Length of the dot cross-fade in milliseconds.
	 */
	private static final int durationTime = 360;
	
	SharedPreferences sharedPreferences;
		
	public DesktopIconSizeListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		ctx = context;
	}
		
	public void loadData(){
		mDataList.clear();
		// Kept in a field because modifyState writes the new choice through it later.
		sharedPreferences = PreferenceManager.getDefaultSharedPreferences(ctx);
		// A missing preference counts as "1.0", so the normal item is selected by default;
		// matching is by exact string, so "1.00" would select none of the three.
		String iconSizeValue = sharedPreferences.getString("pref_icon_resize", "1.0");
		Log.e("WH", "slideValue = " + iconSizeValue);
		DataItem dataS = new DataItem();
		dataS.index = ITEM_SMALL;
		dataS.mTitle = R.string.icon_small;
		dataS.mPicOn = R.drawable.desktop_icon_size_s;
		dataS.mPicOff = R.drawable.desktop_icon_size_s;
		dataS.isSwitch = true;
		if ("0.9".equals(iconSizeValue)) {
			dataS.isOn = true;
			chooseItem = dataS;
		} else {
			dataS.isOn = false;
		}
		mDataList.add(dataS);
		
		DataItem dataN = new DataItem();
		dataN.index = ITEM_NORMAL;
		dataN.mTitle = R.string.icon_normal;
		dataN.mPicOn = R.drawable.desktop_icon_size_n;
		dataN.mPicOff = R.drawable.desktop_icon_size_n;
		dataN.isSwitch = true;
		/* pref_icon_resize values:
		 * 0.9 small
		 * 1.0 normal
		 * 1.06 large
		 */
		if ("1.0".equals(iconSizeValue)) {
			dataN.isOn = true;
			chooseItem = dataN;
		} else {
			dataN.isOn = false;
		}
		mDataList.add(dataN);
		
		
		DataItem dataL = new DataItem();
		dataL.index = ITEM_LARGE;
		dataL.mTitle = R.string.icon_large;
		dataL.mPicOn = R.drawable.desktop_icon_size_l;
		dataL.mPicOff = R.drawable.desktop_icon_size_l;
		dataL.isSwitch = true;
		if ("1.06".equals(iconSizeValue)) {
			dataL.isOn = true;
			chooseItem = dataL;
		} else {
			dataL.isOn = false;
		}
		mDataList.add(dataL);
		// A new adapter is installed on each load, built over the freshly filled mDataList.
		adapter = new Adapter();
		setAdapter(adapter);
	}
		
	private class Adapter extends BaseAdapter{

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
		    // convertView is ignored and a fresh view is inflated on every call, so item.itemView
		    // always holds the most recently built view for that position, which anim later fades.
		    View view = LayoutInflater.from(getContext()).inflate(R.layout.menu_desktop_select_item, parent,false);
		    ImageView iv = (ImageView) view.findViewById(R.id.desktop_select_preview);
		    TextView tv = (TextView)view.findViewById(R.id.desktop_select_name);
		    ImageView iv_select = (ImageView)view.findViewById(R.id.select_dot);
		    DataItem item = mDataList.get(position);
		    item.itemView = view;
		    
		    // Only the item whose index equals chooseItem's gets the filled dot; every item here
		    // has isSwitch set, so the rest get the empty dot.
		    if(item.isSwitch&&chooseItem.index == item.index){ 
			    iv_select.setImageResource(R.drawable.gesture_dot);
		    }else if(item.isSwitch){
			    iv_select.setImageResource(R.drawable.gesture_dot_none);
		    }
		    
		    // mPicOn and mPicOff are the same drawable for every item here, so showing mPicOff
		    // loses nothing.
		    iv.setImageResource(item.mPicOff);
		    tv.setText(item.mTitle);
		    return view;
	    }
    }

	public void onItemClick(AdapterView< ? > parent, View view, int position, long id) {
		modifyState(view, position);
	}
	
	/**
	 * Runs on every tap, including a tap on the already selected item: the fade is skipped then,
	 * but the preference is written again and the broadcast sent again.
	 */
	private void modifyState(View view, int position) {
		DataItem curItem = mDataList.get(position);
		ImageView curView = (ImageView) view.findViewById(R.id.select_dot);
	
	   	if (chooseItem.index != curItem.index) {
			anim(curView, curItem);
		}	 

		Intent doIconIntent;	
		// The switch below covers all three indices, so this starting value is always replaced
		// before use.
		String iconSizeValue = "1.06";
		switch (curItem.index) {
		   case ITEM_SMALL: 
			  // commit() writes synchronously, so the new value is stored before the broadcast
			  // below goes out.
			  sharedPreferences.edit().putString("pref_icon_resize", "0.9").commit();
                          iconSizeValue = "0.9";
			  break;
		   case ITEM_NORMAL:
			  sharedPreferences.edit().putString("pref_icon_resize", "1.0").commit();
                          iconSizeValue = "1.0";
                          break;
		   case ITEM_LARGE:
			  sharedPreferences.edit().putString("pref_icon_resize", "1.06").commit();
                          iconSizeValue = "1.06";
                          break;
		}
                Reaper.processReaper(ctx, "ICON_SIZE", "ICON_SIZE", iconSizeValue, -1);
        
		// The intent carries no extras; a receiver learns the new size only from the preference
		// written above.
		doIconIntent = new Intent("com.lenovo.launcherhdmarket.intent.ACTION_DO_ICON_SIZE");
        ctx.sendBroadcast(doIconIntent);
	}
	
	/**
	 * Cross-fades the selection dot from the previously chosen item to curItem; oldItem and
	 * oldView are captured up front because chooseItem itself is only replaced in onAnimationEnd.
	 */
	private void anim(final ImageView curView, final DataItem curItem) {
		final DataItem oldItem = chooseItem;
		final View oldView = oldItem.itemView;
		ValueAnimator anim = ValueAnimator.ofFloat(0.0f, 1.0f);
        anim.setDuration(durationTime);
        
        // oldView is null when getView never built a view for the old item; then only the new dot
        // fades in.
        if(oldView != null) {
            anim.addListener(new AnimatorListenerAdapter(){
                @Override
                public void onAnimationStart(Animator animation){
                	// The new dot gets the filled image at alpha 0 and the old dot is reset to
                	// full alpha, so the fade starts from a known state.
                	curView.setImageResource(R.drawable.gesture_dot);
                	curView.setAlpha(0f);
                	((ImageView)oldView.findViewById(R.id.select_dot)).setImageResource(R.drawable.gesture_dot);
                	((ImageView)oldView.findViewById(R.id.select_dot)).setAlpha(1f);              
                	DesktopContainer.mIsAnimating = true;
                }
                
                @Override
                public void onAnimationEnd(Animator animation){
                	curView.setAlpha(1.0f);
                	curItem.isOn = true;
                	
                	((ImageView)oldView.findViewById(R.id.select_dot)).setImageResource(R.drawable.gesture_dot_none);
                	oldItem.isOn = false;
                	
                	// chooseItem moves to curItem only here, so a tap during the 360 ms fade is
                	// still compared against the old item in modifyState.
                	chooseItem = curItem;
                	DesktopContainer.mIsAnimating = false;
                }
            });
            
            anim.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
    			public void onAnimationUpdate(ValueAnimator animation) {
    	    		// The animated value runs from 0 to 1; the old dot gets 1 minus it and the new
    	    		// dot gets it, so at 0.25 the old dot is at 0.75 alpha and the new one at
    	    		// 0.25.
    	    		final float alpha = (Float) animation.getAnimatedValue();
    	    		((ImageView)oldView.findViewById(R.id.select_dot)).setAlpha(1-alpha);    						
    	    		curView.setAlpha(alpha);
    			}
            });
        } else {
            anim.addListener(new AnimatorListenerAdapter(){
                @Override
                public void onAnimationStart(Animator animation){
                	curView.setImageResource(R.drawable.gesture_dot);
                	curView.setAlpha(0f);
                	DesktopContainer.mIsAnimating = true;
                }
                
                @Override
                public void onAnimationEnd(Animator animation){
                	curView.setAlpha(1.0f);
                	curItem.isOn = true;
                	
                	chooseItem = curItem;
                	DesktopContainer.mIsAnimating = false;
                }
            });
            
            anim.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
    			public void onAnimationUpdate(ValueAnimator animation) {
    	    		final float alpha = (Float) animation.getAnimatedValue();					
    	    		curView.setAlpha(alpha);
    			}
            });
        }
        
		anim.start();   
	} 
}
