/*
 * Shows the three desktop grid sizes (4*5, 4*6, 5*6) as a horizontal list and switches the
 * launcher's row layout when one is picked. loadData builds one DataItem per size from the
 * "pref_row" preference and marks the stored one as chooseItem. The inner Adapter draws each item
 * and records its view, so anim can later reach the previously selected dot. A click passes the
 * guards in onItemClick, goes through the sureDo confirmation unless the user opted out, and ends
 * in modifyState, which writes preferences, broadcasts the change and starts the dot cross-fade.
 */
package com.lenovo.launcher.menu.desktop;

import android.animation.Animator;
import android.animation.Animator.AnimatorListener;
import android.animation.ValueAnimator;
import android.animation.ValueAnimator.AnimatorUpdateListener;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.util.AttributeSet;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import com.lenovo.launcher.BaseFolder;
import com.lenovo.launcher.HorizontalListView;
import com.lenovo.launcher.Launcher;
import com.lenovo.launcher.LauncherAppState;
import com.lenovo.launcher.R;
import com.lenovo.launcher.Reaper;
import com.lenovo.launcher.menu.DesktopContainer;

import java.util.ArrayList;

public class DesktopRowListView extends HorizontalListView implements AdapterView.OnItemClickListener {
	/**
	 * Holds three items in ITEM_4_5, ITEM_4_6, ITEM_5_6 order, so here list position equals
	 * DataItem.index.
	 */
	private ArrayList<DataItem> mDataList;
	private Adapter adapter;
	/**
	 * Confirmation dialog from sureDo; kept so a new one replaces an open one and dismissDialog
	 * can close it.
	 */
	private AlertDialog dlg=null;
	/**
	 * Currently selected item; set by loadData from the stored preference and replaced only at the
	 * end of each anim.
	 */
	private DataItem chooseItem;
	private Context ctx;
	private static final int ITEM_4_5 = 0;
	private static final int ITEM_4_6 = 1;
	private static final int ITEM_5_6 = 2;
	/**
	 * Cross-fade length in milliseconds.
	 */
	private static final int durationTime = 360;
	/**
	 * Assigned in loadData and reused by modifyState, so loadData must run before any click
	 * reaches modifyState.
	 */
	SharedPreferences sharedPreferences;
	
	public DesktopRowListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		mDataList = new ArrayList<DataItem>();
		ctx=context;
		
	}
	
	/**
	 * Rebuilds the item list from the stored "pref_row" value, which defaults to "4*5" when none
	 * is saved, and installs a fresh Adapter. chooseItem is set only if the stored string equals
	 * one of the three sizes exactly.
	 */
	public void loadData(){
	
		mDataList.clear();
		sharedPreferences=PreferenceManager.getDefaultSharedPreferences(ctx);
		String rowValue = sharedPreferences.getString("pref_row", "4*5");
		Log.e("WH", "slideValue = " + rowValue);
		
		DataItem dataitem = new DataItem();
		// Each index is the matching ITEM_ constant, because modifyState switches on index
		// rather than list position.
		dataitem.index = ITEM_4_5;
		dataitem.mTitle = R.string.row_small;
		dataitem.mPicOn = R.drawable.row_small;
		dataitem.mPicOff = R.drawable.row_small;
		dataitem.isSwitch = true;
		if("4*5".equals(rowValue)){
			dataitem.isOn = true;
			chooseItem = dataitem;
		}else{
			dataitem.isOn = false;
		}
		mDataList.add(dataitem);
		
		dataitem = new DataItem();
		dataitem.index = ITEM_4_6;
		dataitem.mTitle = R.string.row_normal;
		dataitem.mPicOn = R.drawable.row_normal;
		dataitem.mPicOff = R.drawable.row_normal;
		dataitem.isSwitch = true;
		if("4*6".equals(rowValue)){
			dataitem.isOn = true;
			chooseItem = dataitem;
		}else{
			dataitem.isOn = false;
		}
		mDataList.add(dataitem);
		
		dataitem = new DataItem();
		dataitem.index = ITEM_5_6;
		dataitem.mTitle = R.string.row_large;
		dataitem.mPicOn = R.drawable.row_large;
		dataitem.mPicOff = R.drawable.row_large;
		dataitem.isSwitch = true;
		if("5*6".equals(rowValue)){
			dataitem.isOn = true;
			chooseItem = dataitem;
		}else{
			dataitem.isOn = false;
		}
		mDataList.add(dataitem);
		
		adapter = new Adapter();
	    setAdapter(adapter);
	}
	
	
	/**
	 * Ignores the click while the launcher resets the row layout, or while a launcher animation,
	 * folder dismissal, drag or delete drag is in progress, so the grid does not change
	 * mid-operation.
	 */
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		if(getLauncher().isResetRowLayout)
		{
			return;
		}
		if(!getLauncher().isAnimating()&&!BaseFolder.isInDismissAnimation() && !getLauncher().isFolderAnimating() && !getLauncher().getDragController().isDragging() && !getLauncher().getDeleteDropTarget().isXdeleteDrag){
			getLauncher().cancelDismissFolderAnimatorIfNeeded();
			LauncherAppState app = LauncherAppState.getInstance();
			Launcher launcher = app.getModel().getLauncherInstance();
			// An open folder is closed before the grid changes.
			if(launcher != null && launcher.isFolderOpened()) {
				launcher.closeFolder();
			}
			SharedPreferences sp  = PreferenceManager.getDefaultSharedPreferences(ctx);
			// True once the user ticked the check box in the sureDo dialog; then the change
			// applies without asking.
			boolean always = sp.getBoolean(KEY_ALWAYS_USE_MOBILE, false);
			if (!always) {
				sureDo(view,position,sp);
			}else {
				modifyState(view,position);
			}
		}
	}
	
	/**
	 * Applies the clicked size and does nothing when it equals the current chooseItem. chooseItem
	 * is replaced only when the fade ends, so a second click within the 360 ms is still compared
	 * with the earlier selection.
	 */
	private void modifyState(View view,int position){
		DataItem dataitem = mDataList.get(position);
		
		final ImageView dotImage = (ImageView)view.findViewById(R.id.select_dot);
		if(chooseItem.index != dataitem.index){
			anim(dotImage,dataitem);
			String rowValue="4*5";
			switch (dataitem.index) {
			case ITEM_4_5:
				// commit writes synchronously, so both values are stored before the broadcast
				// below is sent. 4*5 uses icon scale "1.0"; the two denser grids use "0.9".
				sharedPreferences.edit().putString("pref_icon_resize", "1.0").commit();
				sharedPreferences.edit().putString("pref_row", "4*5").commit();
				rowValue="4*5";
				break;
				
			case ITEM_4_6:
				sharedPreferences.edit().putString("pref_icon_resize", "0.9").commit();
				sharedPreferences.edit().putString("pref_row", "4*6").commit();
				rowValue="4*6";
				break;
			case ITEM_5_6:
				sharedPreferences.edit().putString("pref_icon_resize", "0.9").commit();
				sharedPreferences.edit().putString("pref_row", "5*6").commit();
				rowValue="5*6";
				break;
			default:
				break;
			}
			// rowValue always matches the "pref_row" value just written, for example "5*6" for
			// ITEM_5_6.
			Reaper.processReaper(ctx, "ROW_COLUMN", "ROW_COLUMN", rowValue, -1);
			// Notifies receivers of this action that the row preference has changed.
			Intent intent = new Intent("com.lenovo.launcherhdmarket.intent.ACTION_DO_ROW");
			ctx.sendBroadcast(intent);
		}
	}
	
	/**
	 * Cross-fades the selection dot from chooseItem's view to curView over durationTime: at an
	 * animated value of 0.25 the old dot has alpha 0.75 and the new one 0.25.
	 * DesktopContainer.mIsAnimating is true between start and end.
	 */
	private void anim(final ImageView curView,final DataItem curItem){
		final DataItem oldItem = chooseItem;
		final View oldView = oldItem.itemView;
		
		ValueAnimator anim = ValueAnimator.ofFloat(0.f, 1.f);
		anim.setDuration(durationTime);
		// oldView is null when the previous item's view was never drawn by getView; then only the
		// new dot fades in.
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
	
	private static final String KEY_ALWAYS_USE_MOBILE = "always_use_row";
	// Asks for confirmation before changing the grid layout; the check box stops further prompts.
	private void sureDo(final View  anchorView ,final int position,final SharedPreferences sp) {
		// Any dialog still showing is dismissed first, so at most one is open.
		if (dlg != null && dlg.isShowing()) {
			dlg.dismiss();
		}
		
		View view = LayoutInflater.from(ctx).inflate(R.layout.find_flow_notification, null);
		TextView text = (TextView) view.findViewById(R.id.mssage);
		TextView ptView = (TextView) view.findViewById(R.id.pt);
		final CheckBox displayOnceCheckBox = (CheckBox) view.findViewById(R.id.checkBox);
		text.setText(R.string.row_layout_problem);
		dlg = new AlertDialog.Builder(ctx, R.style.AlertTheme).setView(view)
		.setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		}).setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				// apply stores the flag asynchronously; the change proceeds whether or not the box
				// is ticked.
				if (displayOnceCheckBox.isChecked()) {
	                sp.edit().putBoolean(KEY_ALWAYS_USE_MOBILE, true).apply();
				}
				modifyState(anchorView,position);
			}
		})
		.setOnKeyListener(new DialogInterface.OnKeyListener() {			
			@Override
			public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
				// Back dismisses on key release; returning false also leaves the event to default
				// handling.
				if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_UP) {
					dialog.dismiss();
				}
				return false;
			}
		})
		.create();
		final Window window = dlg.getWindow();
		window.setLayout(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		window.setGravity(Gravity.CENTER);
		dlg.setTitle(R.string.row_layout);
		// Only the buttons or the Back key close it.
		dlg.setCanceledOnTouchOutside(false);
		dlg.show();
	}
	
	/**
	 * Looks the launcher up through the app model on each call instead of caching it.
	 */
	private Launcher getLauncher() {
		LauncherAppState app = LauncherAppState.getInstance();
		return app.getModel().getLauncherInstance();
	}

	/**
	 * Closes the confirmation dialog if it is showing, and does nothing when none exists.
	 */
	public void dismissDialog() {
		if (dlg != null && dlg.isShowing()) {
			dlg.dismiss();
		}
	}
	
	/**
	 * Serves mDataList to the list; getItemId is just the position.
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
			// A new view is inflated on every call and convertView is ignored, so itemView points
			// at the most recently drawn view for that item.
			View view = LayoutInflater.from(getContext()).inflate(R.layout.menu_desktop_select_item, parent, false);
			ImageView image = (ImageView) view.findViewById(R.id.desktop_select_preview);
			TextView name = (TextView) view.findViewById(R.id.desktop_select_name);
			ImageView dotImage = (ImageView)view.findViewById(R.id.select_dot);
			DataItem dataitem = mDataList.get(position);
			dataitem.itemView = view;
			if(dataitem.isSwitch){
				// Filled dot for the item matching chooseItem, empty dot for the others; the
				// preview uses mPicOff whatever the state.
				if(chooseItem.index == dataitem.index){
					dotImage.setImageResource(R.drawable.gesture_dot);
					}
				else{
					dotImage.setImageResource(R.drawable.gesture_dot_none);
				}
				}
			image.setImageResource(dataitem.mPicOff);
			name.setText(dataitem.mTitle);
			return view;
		}

    }


}
