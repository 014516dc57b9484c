/*
 * Shows an about screen whose list has three rows: a website link, a contact row and the app's
 * version, built from the installed package info. onCreate sets up the window, builds a swipe
 * detector and attaches ListViewAdapter, which fills each row and gives it a click handler.
 * dispatchTouchEvent feeds every touch to that detector before normal dispatch, so a rightward
 * swipe anywhere acts like the back key. The gesture listener keeps the touch-down point and a
 * scrolled flag across callbacks.
 */
package com.lenovo.launcher.settings;

import android.app.ActionBar;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.lenovo.launcher.R;
import com.lenovo.launcher.customui.SettingsValue;

public class AboutLenovoDesktop extends Activity implements View.OnClickListener {

	private ImageView launcher_flag;

	private ListView deskListView;

	private ActionBar mActionBar;

	private final String CHANNEL_NUM1 = "ZM38001"; // Channel num of the default version.
	private final String CHANNEL_NUM2 = "ZM38002"; // Channel num of the Beta version.
	private final String CHANNEL_NUM3 = "BU";

	/**
	 * One string resource per row; its length sets the adapter's row count, and the index decides
	 * each row's content and click action.
	 */
	private int[] titleItems = { R.string.lenovo_desktop_website_title,
			R.string.lenovo_desktop_qq_title, R.string.lenovo_desktop_verion_title, };

	@Override
	protected void onCreate(Bundle icicle) {
		// Window features must be requested before setContentView, and the theme must be set
		// before super.onCreate to take effect.
		requestWindowFeature(Window.FEATURE_ACTION_BAR);
		setTheme(R.style.Theme_LeLauncher_DeviceDefaultLight);
		super.onCreate(icicle);
		// Must run before any touch arrives, since dispatchTouchEvent calls the detector without a
		// null check.
		setGuest();
		
		mActionBar = getActionBar();
		mActionBar.setDisplayOptions(ActionBar.DISPLAY_HOME_AS_UP | ActionBar.DISPLAY_SHOW_TITLE);
		setContentView(R.layout.about_lenovo_desktop_settings);
		launcher_flag = (ImageView) findViewById(R.id.launcher_flag);
		deskListView = (ListView) findViewById(R.id.about_lenovo_listview);

		ListViewAdapter itemList = new ListViewAdapter(this);
		deskListView.setAdapter(itemList);
		
		if (!SettingsValue.isRotationEnabled(this)) {
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	/**
	 * Reads versionName from the package manager, falling back to "0.1" when it is null or the
	 * package is not found.
	 */
	private String getFormattedPackageVersion() {
		String verionName;
		String packageName = this.getPackageName();
		PackageManager pm = this.getPackageManager();
		PackageInfo pi;
		try {
			pi = pm.getPackageInfo(packageName, 0);
			if (pi.versionName != null)
				verionName = pi.versionName;
			else
				verionName = "0.1";
		} catch (PackageManager.NameNotFoundException e) {
			verionName = "0.1";
			e.printStackTrace();
		}
		String[] versionParts = verionName.split("\\.");
		if (versionParts.length >= 4) {
			verionName = versionParts[0] + "." + versionParts[1] + "." + versionParts[2] + "." + versionParts[3];
		}

		String channelNum = "360Market";
		if (channelNum != null) {
			if (channelNum.equals(CHANNEL_NUM1)) {
				verionName = verionName + "-" + getString(R.string.launcher_default_verion);
			} else if (channelNum.equals(CHANNEL_NUM2)) {
				verionName = verionName + "-" + getString(R.string.launcher_beta_verion);
			} else if (channelNum.equals(CHANNEL_NUM3)) {
			}
		}

		return verionName;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case android.R.id.home:
			finish();
			break;
		default:
			break;
		}
		// Returns true for every item, so no menu item is passed on to other handlers.
		return true;
	}

	public class ListViewAdapter extends BaseAdapter {
		private Context mContext;

		public ListViewAdapter(Context cx) {
			mContext = cx;
		}

		@Override
		public int getCount() {
			return titleItems.length;
		}

		@Override
		public Object getItem(int position) {
			return null;
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			if (convertView == null) {
				convertView = LayoutInflater.from(mContext).inflate(
						R.layout.about_lenovo_desktop_settings_item, null);
				ItemViewCache viewCache = new ItemViewCache();
				viewCache.mImageView = (ImageView) convertView
						.findViewById(R.id.itemimage);
				viewCache.mTitleTextView = (TextView) convertView
						.findViewById(R.id.textview01);
				viewCache.mContentTextView = (TextView) convertView
						.findViewById(R.id.textview02);
				convertView.setTag(R.id.about_item, viewCache);
				// The position goes in the plain tag, read back by the click handler, while the
				// holder uses a keyed tag so both fit on one view.
				convertView.setTag(position);
			}
			ItemViewCache cache = (ItemViewCache) convertView.getTag(R.id.about_item);

			// Rows are recycled, so each call resets the arrow and title before the
			// position-specific changes below.
			cache.mImageView.setImageResource(R.drawable.pref_arrow_right);
			cache.mTitleTextView.setText(titleItems[position]);
			if (position == 0) {
				cache.mContentTextView.setText("http://launcher.example");
			}
			if (position == 1) {
				cache.mTitleTextView.setText("乐桌面官方内测群");
				cache.mContentTextView.setText("QQ:100000000");
				
				cache.mImageView.setVisibility(View.GONE);
			} else if (position == 2) {
				String versionUpdateSummary = "v" + getFormattedPackageVersion();
				cache.mContentTextView.setText(versionUpdateSummary);
				cache.mImageView.setVisibility(View.GONE);
			}

			convertView.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View view) {

					// The row index comes from the view's plain tag, set when the row view was
					// inflated.
					int pos = Integer.parseInt(view.getTag().toString());

					if (pos == 0) {
						Intent intent = new Intent(Intent.ACTION_VIEW);
						intent.setData(Uri.parse("http://launcher.example"));
						// With no activity able to open the link, startActivity throws and a toast
						// is shown instead of crashing.
						try {
							startActivity(intent);
						} catch (Exception ex) {
							Toast.makeText(mContext, R.string.activity_not_found,
									Toast.LENGTH_SHORT).show();
						}
					} else if (pos == 1) {
						final String Channel = "360Market";

						if (!(Channel.equals("BU_ROW"))) {

						}

					}

				}
			});
			return convertView;
		}
	}

	/**
	 * Holds a row's child views so getView skips repeated findViewById lookups on recycled rows.
	 */
	private static class ItemViewCache {

		public TextView mTitleTextView;

		public TextView mContentTextView;

		public ImageView mImageView;
	}

	@Override
	public void onClick(View view) {
	}

	GestureDetector mGestureDetector;

	// Builds a detector that goes back on a rightward swipe within a narrow angle.
	private void setGuest() {
		GestureDetector.OnGestureListener listener = new GestureDetector.OnGestureListener() {
			// The first touch point from onDown, used by onScroll to measure the drag from where
			// the finger went down.
			private float firstPointX = 0.0f;
			private float firstPointY = 0.0f;
			// Set when onScroll has already gone back, so a fling ending the same drag does not go
			// back a second time; reset only in onSingleTapUp.
			private boolean scrolled = false;
			private boolean isDowned = false;

			@Override
			public boolean onDown(MotionEvent e) {
				isDowned = true;
				firstPointX = e.getX();
				firstPointY = e.getY();
				return false;
			}

			@Override
			public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX,
					float velocityY) {
				boolean result = false;
				if (scrolled == false) {
					float x1 = e1.getX();
					float y1 = e1.getY();

					float x2 = e2.getX();
					float y2 = e2.getY();
					float disx = x2 - x1;
					float disy = y2 - y1;
					Log.i("AboutGesture", "onFling-in");
					// tan(PI/18) is about 0.176, so with disx = 300 the swipe counts only if disy
					// is under about 52.9 pixels.
					if (disx > 200 && (disx * Math.tan(Math.PI / 18) - disy > 0)) {
						Log.i("AboutGesture", "onFling-in ok-----");
						result = true;
						onBackPressed();
					}
				}
				return result;
			}

			@Override
			public void onLongPress(MotionEvent e) {
			}

			private int distance(int Sx, int Sy) {
				return (int) Math.sqrt(Sx * Sx + Sy * Sy);
			}

			@Override
			public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX,
					float distanceY) {
				boolean result = false;
				if (isDowned) {
					float x2 = e2.getX();
					float y2 = e2.getY();
					float disx = x2 - firstPointX;
					float disy = y2 - firstPointY;
					Log.i("AboutGesture", "onScroll-in");
					// Same test as onFling, but measured from the touch-down point, so a slow drag
					// can trigger back before the finger lifts.
					if (disx > 200 && (disx * Math.tan(Math.PI / 18) - disy > 0)) {
						Log.i("AboutGesture", "onFling-in ok-----");
						scrolled = true;
						result = true;

						onBackPressed();
					}

				}
				return result;
			}

			public void onShowPress(MotionEvent e) {
			}

			public boolean onSingleTapUp(MotionEvent e) {
				Log.i("AboutGesture", "onSingleTapUp");
				isDowned = false;
				scrolled = false;
				return false;
			}

		};
		mGestureDetector = new GestureDetector(this, listener);
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		// The detector's return value is ignored and the event still goes to super, so list rows
		// keep getting their clicks and scrolls.
		mGestureDetector.onTouchEvent(ev);
		return super.dispatchTouchEvent(ev);
	}
}
