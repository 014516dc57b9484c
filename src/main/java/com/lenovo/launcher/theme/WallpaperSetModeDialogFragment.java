/*
 * Shows a frameless pop-up list at the bottom right of the screen for choosing how a wallpaper is
 * applied. The row labels come from a string array resource. Tapping a row stores its index in
 * private SharedPreferences, calls the host activity's listener and closes the dialog. The adapter
 * reads the stored index each time it draws a row so it can show a check mark. Because the row
 * position itself is stored, the array order must match the SHARE_PRE_VALUE constants: 0 desktop,
 * 1 lock screen, 2 both.
 */
package com.lenovo.launcher.theme;

import android.app.Activity;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.lenovo.launcher.R;

public class WallpaperSetModeDialogFragment extends DialogFragment {

	public static final String SHARE_PRE_NAME = "com.lenovo.launcher.theme";
	public static final String SHARE_PRE_KEY_WALLPAPER_MODE = "WallpaperApplyMode";
	/**
	 * These values double as list positions: tapping row 1 stores 1, which means lock screen.
	 */
	public static final int SHARE_PRE_VALUE_DESKTOP = 0;
	public static final int SHARE_PRE_VALUE_LOCK = 1;
	public static final int SHARE_PRE_VALUE_ALL = 2;
	public static final int SHARE_PRE_VALUE_DEFAULT = SHARE_PRE_VALUE_DESKTOP;

	private SharedPreferences mSharedPreferences = null;

	private OnWallpaperModeChangedListener mListener = null;

	private String[] mMenuItems = null;

	public static WallpaperSetModeDialogFragment newInstance() {
		return new WallpaperSetModeDialogFragment();
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setStyle(DialogFragment.STYLE_NO_FRAME,
				android.R.style.Theme_Holo_Light_Panel);
		mSharedPreferences = getActivity().getSharedPreferences(
				SHARE_PRE_NAME, Context.MODE_PRIVATE);
		mMenuItems = getResources().getStringArray(
				R.array.wallpaper_menu_dialog_items);
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		// The host activity must implement OnWallpaperModeChangedListener; if it does not, this
		// cast throws ClassCastException when the fragment attaches.
		mListener = (OnWallpaperModeChangedListener) activity;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.wallpaper_menu_dialog, container,
				false);

		ListView menuList = (ListView) v.findViewById(R.id.wallpaper_menu_items);

		menuList.setAdapter(new CustomMenuAdapter());
		menuList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// The mode is saved before the listener runs, so onModeChanged already reads the
				// new value.
				setWallpaperMode(position);
				mListener.onModeChanged();
				dismiss();
			}
		});

		return v;
	}

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		// The base dialog already carries the frameless panel style set in onCreate; only window
		// placement, animation and outside-touch dismissal are added here.
		Dialog dlg = super.onCreateDialog(savedInstanceState);
		Window window = dlg.getWindow();
		window.setGravity(Gravity.BOTTOM | Gravity.RIGHT);
		window.setWindowAnimations(R.style.MenuWindowAnimTest);
		dlg.setCanceledOnTouchOutside(true);
		return dlg;
	}

	private void setWallpaperMode(int mode) {
		SharedPreferences.Editor editor = mSharedPreferences.edit();
		editor.putInt(SHARE_PRE_KEY_WALLPAPER_MODE, mode);
		// commit writes synchronously, unlike apply, so the value is persisted by the time the
		// listener is notified.
		editor.commit();
	}

	private int getWallpaperMode() {
		// With nothing stored yet the mode is desktop (0), so the first row shows as checked.
		return mSharedPreferences.getInt(SHARE_PRE_KEY_WALLPAPER_MODE,
				SHARE_PRE_VALUE_DEFAULT);
	}

	public interface OnWallpaperModeChangedListener {
		void onModeChanged();
	}

	private class CustomMenuAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return mMenuItems.length;
		}

		@Override
		public Object getItem(int position) {
			return mMenuItems[position];
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// Recycled rows are reused and only re-bound, so every view state set below has to be
			// set again for each position.
			if (convertView == null) {
				convertView = LayoutInflater.from(getActivity()).inflate(
						R.layout.wallpaper_menu_dialog_item, parent, false);
			}
			TextView title = (TextView) convertView.findViewById(R.id.title);
			title.setText(mMenuItems[position]);

			// mark the currently selected mode
			TextView checked = (TextView) convertView
					.findViewById(R.id.item_checked);
			// The preferences are read once per row rather than once per list. A stored value
			// outside the array range leaves no row checked.
			int mode = getWallpaperMode();
			if (mode == position) {
				checked.setVisibility(View.VISIBLE);
			} else {
				// INVISIBLE keeps the row's layout width unchanged. The mark also has to be hidden
				// explicitly, because a recycled row may still show it from an earlier position.
				checked.setVisibility(View.INVISIBLE);
			}
			return convertView;
		}
	}
}
