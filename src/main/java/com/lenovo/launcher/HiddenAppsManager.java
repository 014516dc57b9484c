/*
 * Shows a dialog grid of shortcuts in which the user ticks the apps that belong in the hidden
 * folder, then applies the difference when Done is pressed. On creation it copies the hidden
 * folder's contents into a working selection and a fixed snapshot. It then loads workspace
 * shortcuts plus the hidden ones off the main thread, with hidden items sorted first. Taps toggle
 * the working selection and track which originally hidden items were unticked. Done hides the
 * newly ticked shortcuts and restores the unticked ones to the workspace before switching to
 * HiddenAppsMainFragment, while Cancel switches without changes.
 */
package com.lenovo.launcher;

import android.app.DialogFragment;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.lenovo.launcher.view.CardStackView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class HiddenAppsManager extends DialogFragment implements
		View.OnClickListener, AdapterView.OnItemClickListener {

	private static final String SYSTEM_DIALOG_REASON_KEY = "reason";
	private static final String SYSTEM_DIALOG_REASON_HOME_KEY = "homekey";

	/**
	 * Stays true unless the dialog hands over to HiddenAppsMainFragment. onDestroy calls
	 * mLauncher.showLayout only while it is true, so switching fragments skips that call.
	 */
	private boolean isQuit = true;

	public static HiddenAppsManager newInstance() {
		return new HiddenAppsManager();
	}

	
	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
	}


	@Override
	public void onCreate(Bundle savedInstanceState) {
		// setStyle has to run before the dialog is built, which happens after onCreate, so the
		// HiddenFolder theme reaches it.
		setStyle(DialogFragment.STYLE_NORMAL,R.style.HiddenFolder);
		super.onCreate(savedInstanceState);
		// The cast assumes the host activity is a Launcher; onCreateView reassigns this field from
		// the model.
		mLauncher = (Launcher) getActivity();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// requestFeature must be called before content is attached, so it runs here, before the
		// root view is returned. The transparent background and zero dim leave mBg's drawable as
		// the only backdrop.
		getDialog().getWindow().requestFeature(Window.FEATURE_NO_TITLE);
		getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(0x00000000));
		getDialog().setCanceledOnTouchOutside(true);
		getDialog().getWindow().setDimAmount(0f);
		// Re-enables item taps for a freshly created view after a previous Done press blocked
		// them.
		isPreparePause = false;
		View rootView = inflater.inflate(R.layout.manage_hidden_apps, null);
		mGridView = (GridView) rootView.findViewById(R.id.manage_apps_grid);
		mCancelView = (TextView) rootView.findViewById(R.id.manage_apps_cancel);
		mDoneView = (TextView) rootView.findViewById(R.id.manage_apps_done);
		mTitle = (TextView) rootView.findViewById(R.id.manage_apps_title);
		mBg = (ImageView) rootView.findViewById(R.id.hidden_apps_bg);

		LauncherAppState app = LauncherAppState.getInstance();
		mModel = app.getModel();
		mLauncher = mModel.getLauncherInstance();
		// init needs mModel and mTitle, so it runs after both are set. Its task calls
		// notifyDataSetChanged on mManageAppsAdapter later on the main thread, by which time the
		// adapter below has been assigned.
		init();
		mManageAppsAdapter = new ManageAppsAdapter();
		mGridView.setAdapter(mManageAppsAdapter);
		mCancelView.setOnClickListener(this);
		mDoneView.setOnClickListener(this);
		mGridView.setOnItemClickListener(this);
		return rootView;
	}
	
	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		// Centres the popup on the display and shifts it down by the bar height. With a 1080x1920
		// display, a 900x1200 popup and a 60 px bar: left = 90, top = 360 + 60 = 420, giving
		// Rect(90, 420, 990, 1620). That rect goes to CardStackView.getBlurBg.
		int top = mLauncher.getBarHeight(getResources());
		int width = mLauncher.getDisplayWidth();
		int height = mLauncher.getDisplayHeight();
		int popWidth = (int) getResources().getDimension(R.dimen.manage_apps_width);
		int popHeight = (int) getResources().getDimension(R.dimen.manage_apps_height);
		int left = (width - popWidth) / 2;
		top = (height - popHeight) / 2 + top;
		Rect bgRect = new Rect(left,top,left + popWidth,top + popHeight);
		Drawable drawable = CardStackView.getBlurBg(mLauncher,bgRect);
		mBg.setImageDrawable(drawable);
	}

	private TextView mTitle;
	private TextView mCancelView;
	private TextView mDoneView;
	private GridView mGridView;
	private ManageAppsAdapter mManageAppsAdapter;
	private Launcher mLauncher;
	private LauncherModel mModel;

	/**
	 * Every row the grid shows, filled once by the background task; until then getCount returns 0
	 * and the grid is empty.
	 */
	private ArrayList<ShortcutInfo> mApps = new ArrayList<ShortcutInfo>();

	/**
	 * The working selection: the ticked items, whose size is shown in the title.
	 */
	private ArrayList<ShortcutInfo> mAddedApps = new ArrayList<ShortcutInfo>();
	/**
	 * Snapshot of the hidden folder at open time. It is not changed afterwards and is used to tell
	 * newly ticked items from ones already hidden.
	 */
	private ArrayList<ShortcutInfo> mTempAddedApps = new ArrayList<ShortcutInfo>();
	/**
	 * Originally hidden items that are currently unticked; Done moves these back to the workspace.
	 */
	private ArrayList<ShortcutInfo> mRemoveApps = new ArrayList<ShortcutInfo>();
	private FolderInfo folderInfo;


	/**
	 * Static, so the flag is shared by every instance; this class only ever sets it to true, when
	 * Done changes the hidden set.
	 */
	public static void setChangedStatus(boolean isChanged ) {
		sHiddenAppsIsChanged = isChanged;
	}

	public static boolean getChangedStatus() {
		return sHiddenAppsIsChanged;
	}

	private void init() {
		folderInfo = mModel.getHiddenFolderInfo();
		mAddedApps.addAll(folderInfo.contents);
		mTempAddedApps.addAll(folderInfo.contents);
		mTitle.setText(getString(R.string.string_manage_apps_title,mAddedApps.size()));
		// The comparator reads mTempAddedApps from the background thread; nothing here modifies
		// that list after init fills it. Each contains call is a linear scan of the hidden list.
		new AsyncTask<Void, Void, List<ShortcutInfo>>(){
	           
            @Override
            protected List<ShortcutInfo> doInBackground(Void... params) {
                List<ShortcutInfo> apps = new ArrayList<ShortcutInfo>();
                apps.addAll(mLauncher.getWorkspace().loadAllShortcutInfo());
                apps.addAll(mTempAddedApps);
                // Hidden apps first, each group ordered by title
                Collections.sort(apps,new Comparator<ShortcutInfo>(){
                    public int compare(ShortcutInfo obj1, ShortcutInfo obj2) {
                        // Example: hidden "Maps" and "Clock", plus workspace "Camera", sort as
                        // Clock, Maps, Camera. Hidden titles are compared among themselves, and
                        // any hidden item precedes any non-hidden one.
                        if(mTempAddedApps.contains(obj1) &&mTempAddedApps.contains(obj2)){
                            return obj1.title.toString().compareTo(obj2.title.toString());
                        }else if(mTempAddedApps.contains(obj1) && !mTempAddedApps.contains(obj2)){
                            return -1;
                        }else if(!mTempAddedApps.contains(obj1) && mTempAddedApps.contains(obj2)){
                            return 1;
                        }else{
                            return obj1.title.toString().compareTo(obj2.title.toString());
                        }
                    }
                            
                });
                return apps;
            }
            
            @Override
            protected void onPostExecute(List<ShortcutInfo> list){
                // Runs on the main thread, so the grid list only changes here and never
                // concurrently with getView.
                mApps.addAll(list);
                mManageAppsAdapter.notifyDataSetChanged();
                
            }
            
        }.execute();
	}

	@Override
	public void onResume() {
		super.onResume();
		// Listens for ACTION_CLOSE_SYSTEM_DIALOGS only while resumed; onPause unregisters the same
		// receiver.
		if(mReceiver!=null){
			IntentFilter homeKeyFilter = new IntentFilter(Intent.ACTION_CLOSE_SYSTEM_DIALOGS);
			getActivity().registerReceiver(mReceiver, homeKeyFilter);
		}
	}

	private FragmentReceiver mReceiver = new FragmentReceiver();
	private class FragmentReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			if (intent.getAction().equals(Intent.ACTION_CLOSE_SYSTEM_DIALOGS)) {
				String reason = intent.getStringExtra(SYSTEM_DIALOG_REASON_KEY);
				// Only the "homekey" reason dismisses the dialog; other reasons for closing system
				// dialogs are ignored.
				if (SYSTEM_DIALOG_REASON_HOME_KEY.equals(reason)) {
					dismiss();
				}
			}
		}
	};
	@Override
	public void onPause(){
		super.onPause();
		if(mReceiver!=null){
			getActivity().unregisterReceiver(mReceiver);
		}
		// The dialog is dismissed whenever the fragment pauses, so it never stays open after the
		// activity leaves the foreground.
		dismiss();
	}
	/**
	 * Set true by Done so that taps arriving while changes are applied are ignored.
	 */
	private boolean isPreparePause=false;

	@Override
	public void onDestroy() {
		super.onDestroy();
		if(isQuit)
			mLauncher.showLayout();
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// Trace: unticking an originally hidden item X removes it from mAddedApps and adds it to
		// mRemoveApps; ticking X again re-adds it and drops it from mRemoveApps. Items that were
		// not hidden never enter mRemoveApps.
		if (!isPreparePause) {
			ShortcutInfo appInfo = mApps.get(position);
			Object object = view.getTag();
			ImageView imageView = null;
			// The checkbox is reached through the row's holder tag; both holder types carry
			// mCheckBox. A missing holder leaves the visuals untouched but still toggles the
			// selection.
			if (object != null && object instanceof BubbleViewHolder)
				imageView = ((BubbleViewHolder) object).mCheckBox;
			else if (object != null && object instanceof ActiveViewHolder)
				imageView = ((ActiveViewHolder) object).mCheckBox;
			if (mAddedApps.contains(appInfo)) {
				mAddedApps.remove(appInfo);
				if (imageView != null)
					imageView.setVisibility(View.INVISIBLE);
			} else {
				mAddedApps.add(appInfo);
				if (imageView != null) {
					imageView.setVisibility(View.VISIBLE);
				}
			}
			mTitle.setText(getString(R.string.string_manage_apps_title,
					mAddedApps.size()));
			if (mTempAddedApps.contains(appInfo)
					&& !mAddedApps.contains(appInfo))
				mRemoveApps.add(appInfo);
			else if (mTempAddedApps.contains(appInfo)
					&& mAddedApps.contains(appInfo)
					&& mRemoveApps.contains(appInfo)) {
				mRemoveApps.remove(appInfo);
			}
			
		}
	}

	private void stepToHiddenAppMainView(){
		isQuit = false;
		// Acts only while the dialog is showing, so a later call after dismissal does nothing.
		// isQuit is cleared first so onDestroy skips showLayout.
		if (getDialog() != null && getDialog().isShowing()) {
			HiddenAppsMainFragment mainFragment = HiddenAppsMainFragment
					.newInstance();
			mainFragment.show(mLauncher.getFragmentManager(),
					"HiddenAppsMainFragment");
			this.dismiss();
		}
	}
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.manage_apps_cancel:
			stepToHiddenAppMainView();
			break;
		case R.id.manage_apps_done:
			isPreparePause=true;
			HiddenAppsDB hiddenAppsDB = new HiddenAppsDB(getActivity());
			for(ShortcutInfo shortcutInfo:mAddedApps){
				// Only items absent from the snapshot are newly hidden; items that were hidden and
				// are still ticked are skipped.
				if(!mTempAddedApps.contains(shortcutInfo)){
                    // Removes the shortcut from its current place by container: a desktop cell on
                    // its screen, or a hotseat cell followed by reordering. Any other non-hidden
                    // container value is looked up as a folder id.
                    if(shortcutInfo.container==LauncherSettings.Favorites.CONTAINER_DESKTOP){
                        CellLayout cellLayout= mLauncher.getWorkspace().getScreenWithId(shortcutInfo.screenId);
                        if(cellLayout!=null)
                            cellLayout.removeViewAt(shortcutInfo.cellX, shortcutInfo.cellY);
                    }else if(shortcutInfo.container==LauncherSettings.Favorites.CONTAINER_HOTSEAT){
                        CellLayout cellLayout= mLauncher.getHotseat().getLayout();
                        cellLayout.removeViewAt(shortcutInfo.cellX, shortcutInfo.cellY);
                        if(cellLayout instanceof HotseatLayout){
                        	((HotseatLayout) cellLayout).reorderAllIcons();
                        }
                    }else if(shortcutInfo.container==LauncherSettings.Favorites.CONTAINER_HIDDEN){
                        
                        //do nothing
                    }else{
                        FolderInfo folderInfo=mLauncher.getFolderInfoById(shortcutInfo.container);
                        // A folder whose own container is the hidden one is left untouched.
                        if(folderInfo!=null&&folderInfo.container!=LauncherSettings.Favorites.CONTAINER_HIDDEN){
                            folderInfo.remove(shortcutInfo);
                        }
                    }
					// After removal, the title is passed to Reaper.processReaper, the item is
					// written to HiddenAppsDB and it is added to the hidden folder's contents.
					String title = shortcutInfo.title.toString();
					Reaper.processReaper(getActivity(), "HiddenApps","Hidden_Apps_Content", title, -1);
					hiddenAppsDB.dbInsertItem(shortcutInfo);
					this.folderInfo.add(shortcutInfo);
					this.sHiddenAppsIsChanged = true;
				}
			}
            // Reorders the launcher after the removals above.
            if(mLauncher!=null)
                mLauncher.autoReorder();
			// The hotseat child count, or -1 with no hotseat, is handed to the model before the
			// restore. The switch to the main fragment runs as the callback of
			// addHiddenItemsToWorkSpace, and runs directly when nothing was unticked.
			if(mRemoveApps.size()>0){
				if(mLauncher.getHotseat()!=null){
					mModel.setCountOfHotseat(mLauncher.getHotseat().getRealChildCount());
				}else{
					mModel.setCountOfHotseat(-1);
				}
				for(ShortcutInfo shortcutInfo:mRemoveApps){
					this.folderInfo.removeHiddenApp(shortcutInfo);
				}
				mModel.addHiddenItemsToWorkSpace(mLauncher, mRemoveApps,hiddenAppsDB,new Runnable(){

					@Override
					public void run() {
						stepToHiddenAppMainView();
					}

				});
				
				this.sHiddenAppsIsChanged = true;
			}else{
				stepToHiddenAppMainView();
			}
			break;
		}
	}

	private class ManageAppsAdapter extends BaseAdapter {
		private LayoutInflater inflater;

		public ManageAppsAdapter() {
			inflater = LayoutInflater.from(mLauncher);
		}

		@Override
		public int getCount() {
			return mApps.size();
		}

		@Override
		public Object getItem(int position) {
			return mApps.get(position);
		}

		@Override
		public long getItemId(int position) {
			// Row ids are plain positions, so they are stable only while mApps is unchanged.
			return position;
		}

		@Override
		public int getItemViewType(int position) {
			// Picks the layout per item: the active-icon layout when
			// ActiveIconUtil.isShowActiveIcon accepts it, otherwise the bubble layout.
			if (ActiveIconUtil.isShowActiveIcon(mApps.get(position), mLauncher))
				return ACTIVE_VIEW;
			else
				return BUBBLE_VIEW;
		}

		@Override
		public int getViewTypeCount() {
			// Must match the two type values returned by getItemViewType, 0 and 1.
			return 2;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ShortcutInfo info = mApps.get(position);
			BubbleViewHolder bubbleViewHolder = null;
			ActiveViewHolder activeViewHolder = null;
			int viewType = getItemViewType(position);
			// A recycled view is reused only if its tag holds the holder for this type; otherwise
			// a new row is inflated and tagged.
			if (convertView == null || !checkViewType(convertView, viewType)) {
				switch (viewType) {
				case BUBBLE_VIEW:
					bubbleViewHolder = new BubbleViewHolder();
					convertView = inflater
							.inflate(R.layout.app_bubble_item, null);
					bubbleViewHolder.mCheckBox = (ImageView) convertView
							.findViewById(R.id.iv_app_selected);
					bubbleViewHolder.mBubbleTextView = (BubbleTextView) convertView
							.findViewById(R.id.application);
					convertView.setTag(bubbleViewHolder);
					break;
				case ACTIVE_VIEW:
					activeViewHolder = new ActiveViewHolder();
					convertView = inflater
							.inflate(R.layout.app_active_item, null);
					activeViewHolder.mCheckBox = (ImageView) convertView
							.findViewById(R.id.iv_app_selected);
					activeViewHolder.mActiveIconView = (ActiveIconView) convertView
							.findViewById(R.id.application_active_icon);
					convertView.setTag(activeViewHolder);
					break;
				}
			} else {
				switch (viewType) {
				case BUBBLE_VIEW:
					bubbleViewHolder = (BubbleViewHolder) convertView.getTag();
					break;
				case ACTIVE_VIEW:
					activeViewHolder = (ActiveViewHolder) convertView.getTag();
					break;
				}
			}

			ImageView tempCheckBox = null;
			switch (viewType) {
			case BUBBLE_VIEW:
				bubbleViewHolder.mBubbleTextView.applyFromShortcutInfoForHiddenApps(
						info, LauncherAppState.getInstance().getIconCache());
				tempCheckBox = bubbleViewHolder.mCheckBox;
				break;
			case ACTIVE_VIEW:
				View view = ActiveIconUtil.getActiveIconView(mLauncher,
						info.packageName, info, LauncherAppState.getInstance()
								.getIconCache());
				activeViewHolder.mActiveIconView.applyFromShortcutInfo(info,
						view);
				tempCheckBox = activeViewHolder.mCheckBox;
				break;
			}
			// Set on every bind because a recycled row keeps the previous item's checkbox state.
			if (mAddedApps.contains(info)) {
				tempCheckBox.setVisibility(View.VISIBLE);
			} else
				tempCheckBox.setVisibility(View.INVISIBLE);
			return convertView;
		}

		private boolean checkViewType(View view, int type) {
			Object obj = view.getTag();
			return (((obj instanceof BubbleViewHolder) && type == BUBBLE_VIEW) || ((obj instanceof ActiveViewHolder) && type == ACTIVE_VIEW));
		}

	}

	private class BubbleViewHolder {
		BubbleTextView mBubbleTextView;
		ImageView mCheckBox;

	}

	private class ActiveViewHolder {
		ActiveIconView mActiveIconView;
		ImageView mCheckBox;
	}

	/**
	 * These values double as adapter view types, so they must stay within 0 to getViewTypeCount()
	 * - 1.
	 */
	private static final int BUBBLE_VIEW = 0;
	private static final int ACTIVE_VIEW = 1;
	private ImageView mBg;
	private static boolean sHiddenAppsIsChanged = false;

}
