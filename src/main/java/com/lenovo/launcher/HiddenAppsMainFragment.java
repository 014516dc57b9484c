/*
 * Shows a dialog listing the apps held in the launcher model's hidden folder. The apps appear as a
 * grid of icons, newest entry first, followed by one final manage cell; when the folder is empty,
 * an empty layout with an add button appears instead. The app list is copied from the model once,
 * in onCreateView, and both the adapter and onItemClick map grid position p to list index
 * size-1-p. Tapping an app takes it out of the hidden folder, adds it back, and broadcasts a start
 * request to the launcher's own package. Tapping the manage cell or the add button opens
 * HiddenAppsManager. A home-key broadcast or any pause dismisses the dialog.
 */
package com.lenovo.launcher;

import android.annotation.TargetApi;
import android.app.ActivityOptions;
import android.app.DialogFragment;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.lenovo.launcher.view.CardStackView;

import java.io.File;
import java.util.ArrayList;

public class HiddenAppsMainFragment extends DialogFragment implements
		View.OnClickListener, AdapterView.OnItemClickListener {
	/**
	 * View type ids returned by getItemViewType; they must stay in 0..2, below the count of 3 from
	 * getViewTypeCount, as the adapter framework requires.
	 */
	private static final int BUBBLE_VIEW = 0;
	private static final int ACTIVE_VIEW = 1;
	private static final int ADD_VIEW = 2;
	/**
	 * Compared against the "reason" extra of a close-system-dialogs broadcast; only this value
	 * closes the dialog.
	 */
	private static final String SYSTEM_DIALOG_REASON_HOME_KEY = "homekey";
	private static final String SYSTEM_DIALOG_REASON_KEY = "reason";
	/**
	 * Cleared only by stepToManageHiddenAppView, so onDestroy skips restoring the launcher layout
	 * when the manager dialog takes over.
	 */
	private boolean isQuit = true;
	private HiddenAppsAdapter mHiddenAppsAdapter;
	/**
	 * Snapshot of the hidden folder contents; it is filled in init and is not refreshed while the
	 * dialog is open.
	 */
	private ArrayList<ShortcutInfo> mAddedApps = new ArrayList<ShortcutInfo>();
	private LauncherModel mModel;
	private Launcher mLauncher;
	/**
	 * Registered in onResume and unregistered in onPause, so it listens only while the dialog is
	 * resumed.
	 */
	private FragmentReceiver mReceiver = new FragmentReceiver();
	private FolderInfo folderInfo;
	private ImageView mBg;
	private View mEmptyLayoutView;
	private ImageView mEmptyAdd;
	private GridView mGridView;

	public static HiddenAppsMainFragment newInstance() {
		return new HiddenAppsMainFragment();
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		// The style is set before super.onCreate so the dialog, which is built later, picks up the
		// HiddenFolder theme.
		setStyle(STYLE_NORMAL, R.style.HiddenFolder);
		super.onCreate(savedInstanceState);
		// Replaced in onCreateView by the launcher instance held by the model.
		mLauncher = (Launcher) getActivity();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// requestFeature only takes effect before content is attached to the window, which is why
		// it comes first here.
		getDialog().getWindow().requestFeature(Window.FEATURE_NO_TITLE);
		getDialog().getWindow().setBackgroundDrawable(
				new ColorDrawable(Color.TRANSPARENT));
		// With no dim, the launcher behind stays undarkened; the blurred image set in
		// onViewCreated provides the backdrop.
		getDialog().getWindow().setDimAmount(0.0f);
		getDialog().setCanceledOnTouchOutside(true);
		final View rootView = inflater.inflate(R.layout.hidden_apps_main, null);

		mBg = (ImageView) rootView.findViewById(R.id.hidden_apps_bg);
		mEmptyLayoutView = rootView.findViewById(R.id.hidden_apps_empty);
		mEmptyAdd = (ImageView) rootView.findViewById(R.id.hidden_apps_empty_add);
		mGridView = (GridView) rootView.findViewById(R.id.hidden_apps_gridview);
		LauncherAppState app = LauncherAppState.getInstance();
		mModel = app.getModel();
		mLauncher = mModel.getLauncherInstance();
		// Must run before the size check below, because it is what fills mAddedApps.
		init();

		// With at least one app the grid is shown; otherwise the empty layout is shown and only
		// its add button is wired to onClick. The grid's item listener is set in both cases.
		if (mAddedApps.size() > 0) {
			mGridView.setVisibility(View.VISIBLE);
			mEmptyLayoutView.setVisibility(View.GONE);
			mHiddenAppsAdapter = new HiddenAppsAdapter();
			mGridView.setAdapter(mHiddenAppsAdapter);
		} else {
			mGridView.setVisibility(View.GONE);
			mEmptyLayoutView.setVisibility(View.VISIBLE);			
			mEmptyAdd.setOnClickListener(this);
		}
		

		mGridView.setOnItemClickListener(this);
		return rootView;
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		final int statusBarHeight = mLauncher.getBarHeight(getResources());
		final int displayWidth = mLauncher.getDisplayWidth();
		final int displayHeight = mLauncher.getDisplayHeight();
		int dialogWidth = (int) getResources().getDimension(
				R.dimen.hidden_apps_mainview_width);
		int dialogHeight = (int) getResources().getDimension(
				R.dimen.hidden_apps_mainview_height);
		// Centres the dialog and shifts it down by the status bar. For example, a 1080x1920
		// display, an 800x1000 dialog and a 60 px bar give x=140 and y=520, so the rect is
		// (140,520,940,1520); the blurred launcher region under that rect becomes the background.
		final int x = (displayWidth - dialogWidth) / 2;
		final int y = (displayHeight - dialogHeight) / 2 + statusBarHeight;

		Rect dialogRect = new Rect(x, y, x + dialogWidth, y + dialogHeight);

		Drawable dialogBg = CardStackView.getBlurBg(mLauncher, dialogRect);
		mBg.setImageDrawable(dialogBg);
	}

	/**
	 * Returns the external storage root as a string when its state is mounted, and null otherwise.
	 */
	public String getSDPath() {
		File sdDir = null;
		boolean sdCardExist = Environment.getExternalStorageState().equals(
				Environment.MEDIA_MOUNTED);
		if (sdCardExist) {
			sdDir = Environment.getExternalStorageDirectory();
			return sdDir.toString();
		}
		return null;
	}

	/**
	 * Appends the folder contents to whatever mAddedApps already holds rather than replacing it.
	 */
	private void init() {
		folderInfo = mModel.getHiddenFolderInfo();
		mAddedApps.addAll(folderInfo.contents);
	}

	@Override
	public void onResume() {
		super.onResume();
		// mReceiver is assigned at construction and never reassigned in this class, so this check
		// passes.
		if (mReceiver != null) {
			IntentFilter homeKeyFilter = new IntentFilter(
					Intent.ACTION_CLOSE_SYSTEM_DIALOGS);
			getActivity().registerReceiver(mReceiver, homeKeyFilter);
		}
	}

	@Override
	public void onPause() {
		super.onPause();
		if (mReceiver != null) {
			getActivity().unregisterReceiver(mReceiver);
		}
		// Any pause, such as leaving for a launched app, closes the dialog.
		this.dismiss();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// isQuit stays true unless the manager was opened, so a normal close brings the launcher
		// layout back while a hand-over to the manager does not.
		if (isQuit) {
			mLauncher.showLayout();
		}
	}

	/**
	 * Reacts only to ACTION_CLOSE_SYSTEM_DIALOGS with reason "homekey"; broadcasts with any other
	 * reason leave the dialog open.
	 */
	private class FragmentReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			if (action.equals(Intent.ACTION_CLOSE_SYSTEM_DIALOGS)) {
				String reason = intent.getStringExtra(SYSTEM_DIALOG_REASON_KEY);
				if (SYSTEM_DIALOG_REASON_HOME_KEY.equals(reason)) {
					HiddenAppsMainFragment.this.dismiss();
				}
			}
		}
	}

	/**
	 * Opens the hidden apps manager and closes this dialog.
	 */
	private void stepToManageHiddenAppView() {
		// Cleared before dismiss so the resulting onDestroy does not show the launcher layout
		// under the manager.
		isQuit = false;
		HiddenAppsManager appsFragment = HiddenAppsManager.newInstance();
		// Shown through the launcher's fragment manager, so it is not tied to this dialog, which
		// is dismissed right after.
		appsFragment.show(mLauncher.getFragmentManager(), "HiddenAppsFragment");
		this.dismiss();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// Only the empty layout's add button is registered with this listener.
		case R.id.hidden_apps_empty_add:
			stepToManageHiddenAppView();
			break;
		default:
			break;
		}
	}

	/**
	 * Each holder class matches one view type and is stored as the row's tag, which is how
	 * checkViewType recognises a recycled row's layout.
	 */
	private class BubbleViewHolder {
		BubbleTextView mBubbleTextView;
	}

	private class ActiveViewHolder {
		ActiveIconView mActiveIconView;
	}

	private class ImageViewHolder {
		TextView mTextView;
	}

	/**
	 * Positions 0..size-1 show mAddedApps in reverse order, and position size is the manage cell.
	 */
	private class HiddenAppsAdapter extends BaseAdapter {
		private LayoutInflater inflater = LayoutInflater.from(mLauncher);

		public HiddenAppsAdapter() {

		}

		@Override
		public int getCount() {
			// For example, 3 apps give a count of 4: positions 0, 1 and 2 show indices 2, 1 and 0,
			// and position 3 is the manage cell.
			return mAddedApps == null ? 1 : mAddedApps.size() + 1;
		}

		@Override
		public Object getItem(int position) {
			// Returns null for the manage cell.
			return position < mAddedApps.size() ? mAddedApps.get(mAddedApps
					.size() - 1 - position) : null;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}
		
		@Override
		public int getItemViewType(int position){
		    // The last position is ADD_VIEW. Any other position is ACTIVE_VIEW when
		    // ActiveIconUtil.isShowActiveIcon accepts that app, and BUBBLE_VIEW otherwise.
		    return position == mAddedApps.size()? ADD_VIEW : 
		        ActiveIconUtil.isShowActiveIcon(mAddedApps.get(mAddedApps
                    .size() - 1 - position),mLauncher)? ACTIVE_VIEW : BUBBLE_VIEW;
		}
		
		@Override
		public int getViewTypeCount(){
		    return 3;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ShortcutInfo shortcutInfo = position < mAddedApps.size() ? mAddedApps
					.get(mAddedApps.size() - 1 - position) : null;
			BubbleViewHolder bubbleViewHolder = null;
			ActiveViewHolder activeViewHolder = null;
			ImageViewHolder addViewHolder = null;
			int type = getItemViewType(position);			
			// A recycled view is reused only when its tag holder matches the type; otherwise the
			// layout for that type is inflated and a new holder is attached.
			if (convertView != null  && checkViewType(convertView,type)) {
				switch (type) {
                case BUBBLE_VIEW:
                    bubbleViewHolder = (BubbleViewHolder) convertView.getTag();
                    break;
                case ACTIVE_VIEW:
                    activeViewHolder = (ActiveViewHolder) convertView.getTag();
	                break;
                case ADD_VIEW:
                    addViewHolder = (ImageViewHolder) convertView.getTag();
                    break;               
                }				
			}else{
				
				switch(type){
				case BUBBLE_VIEW:
					 bubbleViewHolder = new BubbleViewHolder();
					 convertView = inflater.inflate(R.layout.hidden_app_bubble_item, null);
					 bubbleViewHolder.mBubbleTextView = (BubbleTextView) convertView
		                        .findViewById(R.id.application);
					 convertView.setTag(bubbleViewHolder);
					break;
				case ACTIVE_VIEW:
                    activeViewHolder = new ActiveViewHolder();
                    convertView = inflater.inflate(R.layout.hidden_app_active_item, null);
                    activeViewHolder.mActiveIconView = (ActiveIconView) convertView
                            .findViewById(R.id.application_active_icon);
                    convertView.setTag(activeViewHolder);
                    break;
				case ADD_VIEW:
				    addViewHolder = new ImageViewHolder();
                    convertView = inflater.inflate(R.layout.hidden_app_add_item, null);
                    addViewHolder.mTextView = (TextView) convertView
                            .findViewById(R.id.hidden_apps_add);
                    convertView.setTag(addViewHolder);
                    break; 
				}				
				
			}
			// Binds the data for the chosen type; for ACTIVE_VIEW, a fresh inner view is requested
			// from ActiveIconUtil on every bind.
			switch(type){
			case BUBBLE_VIEW:
			    bubbleViewHolder.mBubbleTextView.applyFromShortcutInfoForHiddenApps(
	                        shortcutInfo, LauncherAppState.getInstance()
	                        .getIconCache());
				break;
			case ACTIVE_VIEW:				
				View v = ActiveIconUtil.getActiveIconView(mLauncher,
						shortcutInfo.packageName, shortcutInfo,
						LauncherAppState.getInstance().getIconCache());
				activeViewHolder.mActiveIconView.applyFromShortcutInfo(shortcutInfo, v);				
				break;
			case ADD_VIEW:
			    Drawable manageDrawable = mLauncher.getResources().getDrawable(
	        			R.drawable.hidden_apps_main_manage);
	        	// setCompoundDrawables draws with the drawable's existing bounds, unlike the
	        	// WithIntrinsicBounds variant.
	        	Utilities.resizeIconDrawable(manageDrawable);
	        	LauncherAppState app = LauncherAppState.getInstance();
				DeviceProfile grid = app.getDynamicGrid().getDeviceProfile();
					addViewHolder.mTextView.setCompoundDrawables(null,
							manageDrawable, null, null);
					addViewHolder.mTextView.setCompoundDrawablePadding(grid.iconDrawablePadding);
				
			break;
			}
			return convertView;
		}

		/**
		 * Checks whether the holder attached to convertView matches the given
		 * view type.
		 * 
		 * @param convertView
		 * @param type
		 */
		private boolean checkViewType(View convertView, int type) {
			// A null or unrelated tag matches no type, which forces a new inflation.
			Object object = convertView.getTag();
			return object instanceof BubbleViewHolder && type == BUBBLE_VIEW
			        ||object instanceof ActiveViewHolder && type == ACTIVE_VIEW 
			        || object instanceof ImageViewHolder && type == ADD_VIEW;
		}
	}

	@Override
	@TargetApi(Build.VERSION_CODES.JELLY_BEAN)
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		
		// Positions below size are apps; the only remaining position is the manage cell, which
		// opens the manager.
		if(position < mAddedApps.size()){
			final ShortcutInfo shortcut;
			// Uses the same reverse mapping as the adapter.
			shortcut = mAddedApps.get(mAddedApps.size() - 1 - position);
			if(shortcut == null) return;
			final Intent intent = shortcut.intent;
			if(intent == null ||intent.getComponent() == null)return;
			String shortcutClass = intent.getComponent().getClassName();
			boolean useLaunchAnimation;
			// When the model reports this component as newly added, showNewNum is called with its
			// flattened component name.
			if (mModel.getAllAppsList().isNewAddApk(mLauncher,
					intent.getComponent().flattenToString())) {
				shortcut.showNewNum(intent.getComponent().flattenToString(),
						0, 4,
						mLauncher);
			}
			// These two launcher activities are handled by direct calls instead of the start
			// broadcast.
			if (shortcutClass.equals(MemoryDumpActivity.class.getName())) {
				MemoryDumpActivity.startDump(mLauncher);
			} else if (shortcutClass.equals(ToggleWeightWatcher.class
					.getName())) {
				mLauncher.toggleShowWeightWatcher();
			} else {
				int[] pos = new int[2];
		        // Source bounds are the tapped cell's screen rectangle; for example, a 150x180
		        // cell at (200,300) gives Rect(200,300,350,480).
		        view.getLocationOnScreen(pos);
		        intent.setSourceBounds(new Rect(pos[0], pos[1],
		                pos[0] + view.getWidth(), pos[1] + view.getHeight()));
				intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				try {
					// On API 16 and later the animation flag is true unless the intent carries the
					// ignore extra; both branches below send the same broadcast.
					if (view != null && Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
			            useLaunchAnimation = !intent.hasExtra(
			                    "com.lenovo.launcher.intent.extra.shortcut.INGORE_LAUNCH_ANIMATION");
			        } else {
			            useLaunchAnimation = false;
			        }			        
			        // The folder is fetched again from the model before it is changed.
			        folderInfo = mModel.getHiddenFolderInfo();		
//					remove app from hidden folder
            		folderInfo.removeHiddenApp(shortcut);
            		folderInfo.add(shortcut);	
	        		// The app is not started here: its intent travels as the "intent" extra of a
	        		// broadcast that setPackage limits to the launcher's own package.
	        		Intent sentIntent = new Intent("com.lenovo.launcher.intent.action.START_HIDDEN_APP");
					sentIntent.putExtra("intent", intent);
					sentIntent.setPackage(mLauncher.getPackageName());
					if (useLaunchAnimation) {
					    ActivityOptions.makeScaleUpAnimation(view, 0, 0,
                                    view.getMeasuredWidth(), view.getMeasuredHeight());
				        getActivity().sendBroadcast(sentIntent);  				        
                    } else {
                    	getActivity().sendBroadcast(sentIntent);
                    }	                    
					// The dialog closes only after the broadcast. An exception anywhere in this
					// try block shows a toast and keeps the dialog open.
					dismiss();
				} catch (Exception e) {
					Toast.makeText(mLauncher, R.string.activity_not_found,
							Toast.LENGTH_SHORT).show();
				}
				
			}
		
		}else {
			stepToManageHiddenAppView();
		}
	}

}
