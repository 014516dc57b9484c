/*
 * Shows and edits the user's list of weather cities: a list of added cities with today's forecast,
 * a search layout with a hot-city grid and a preset-city search, and a relocation flow that turns
 * a location fix into a city. onCreate sets mBCityListChange, so the first onResume calls
 * initView, which loads the cities, builds the WeatherAdapter and starts LoadWeatherAsyncTask to
 * fill mWeathercache. mCityList is shared by the adapter, the long-press dialog, the broadcast
 * receiver and the loader; mExistCity marks cities already added. Choosing or adding a city ends
 * in setResult, which returns the row id and server id and finishes the host activity.
 */
package com.lenovo.laweather.activity;

import android.app.ActionBar;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.lenovo.laweather.R;
import com.lenovo.laweather.util.CustomToast;
import com.lenovo.laweather.util.WUtils;
import com.lenovo.laweather.util.WeatherIconUtil;
import com.lenovo.laweather.widget.AlwaysMarqueeTextView;
import com.lenovo.weather.api.CityApi;
import com.lenovo.weather.api.WeatherApi;
import com.lenovo.weather.data.AddedCity;
import com.lenovo.weather.data.Forcast;
import com.lenovo.weather.data.HotCity;
import com.lenovo.weather.data.PresetCity;
import com.lenovo.weather.data.ServerCity;
import com.lenovo.weather.location.HabitLocationListener;
import com.lenovo.weather.location.Location;
import com.lenovo.weather.net.HttpHelper;
import com.lenovo.weather.source.Source;
import com.lenovo.weather.utlis.Logging;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/***
 * 城市列表
 */
public class CityListFragment extends Fragment implements AdapterView.OnItemClickListener,View.OnClickListener{

	private static final int REQUSET_CODE_ADD_CITY = 0;
	private static final int REQUSET_CODE_LOCATION = 2;//定位
	/**
	 * Screen states kept in mCurScreenState: STATE_SHOW_LIST shows the city list, STATE_ADD_CITY
	 * shows the search layout; onKeycodeBack reads the state to decide whether back is consumed.
	 */
	public static final int STATE_SHOW_LIST = 0;
	public static final int STATE_ADD_CITY = 1;
	private int mCurScreenState = STATE_SHOW_LIST;// 当前屏状态

	private InputMethodManager mImm;
	private ListView mListView;
	private ViewGroup mLlSearch;
	private EditText mEtCityInput;
	private ViewGroup mLlHotCity;
	private ListView mLvSearchCity;
	private GridView mGvHotCity;
	
	private ProgressDialog mProDialog;// 定位对话框
	private WeatherAdapter mWeatherAdapter;// city list adapter
	TextView tv_add_city_btn;// 添加城市
	TextView tv_location_btn;// 定位按钮
	private List<AddedCity> mCityList = new ArrayList<AddedCity>();// 城市列表
	/**
	 * Database row id of a city to scroll to; set from an add-city result in onActivityResult,
	 * then used and reset to -1 by the next initView.
	 */
	private long mShowCityDbId = -1;
	private List<ServerCity> mServerCityList;
	/**
	 * Cities already added, keyed by server id and loaded in initView; it tints hot cities, ticks
	 * search results and rejects duplicates in addCityFinsh, and stays null until initView has
	 * run.
	 */
	private Map<String, String> mExistCity = null;
	private Location mLocation;
	/**
	 * Results of the latest search; the search list's click handler indexes into this list, so it
	 * must always match the adapter set on mLvSearchCity, which is why updateSearchPresetCityView
	 * replaces both together.
	 */
	private List<PresetCity> mPresetCityItems = new ArrayList<PresetCity>();
	private ActionBar mActionBar;
	private ViewGroup mLyCity;
	/**
	 * True when the activity was started with the AddCity action; the search layout then stays up
	 * and back does not return to the list.
	 */
	private boolean mIsActionAddCity = false;
	/**
	 * Coordinates saved to preferences before the reverse lookup and cleared to "" once a location
	 * city is saved; when both are non-empty, initView reruns the lookup with them instead of
	 * asking for a new fix.
	 */
	private String locatedLong = "";
	private String locatedLati = "";
	/**
	 * Separator placed between the maximum and minimum temperature in each row; onCreate replaces
	 * it with the R.string.to text.
	 */
	private String to_str ="/";
	private HotCityGridView hotCityAdapter;
	
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Forces the first onResume to run initView and build the list.
		mBCityListChange = true;
		mImm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
		locatedLong = "";
		locatedLati = "";
		mActionBar = getActivity().getActionBar();
		mActionBar.setDisplayHomeAsUpEnabled(true);
		mActionBar.setDisplayShowHomeEnabled(false);
		to_str = getString(R.string.to);
		String action = getActivity().getIntent().getAction();
		Log.e("_TW_", "CityListFragment onCreate action = " + action);
		// The AddCity action switches the title and sets mIsActionAddCity, which makes initView
		// open straight into the search layout.
		if (action != null && (action.equals("lenovo.weather.action.AddCity"))) {
			mIsActionAddCity = true;
			mActionBar.setTitle(R.string.choose_city);
		} else {
			mActionBar.setTitle(R.string.city_management);
		}
	}
	
	/**
	 * The context argument is not used; the fragment is created with no arguments.
	 */
	public static CityListFragment newInstance(Context context){
		return new CityListFragment();
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View root = inflater.inflate(R.layout.city_list_fragment, container,
				false);
		setupViews(root);
		// init broadcast receiver
		mMyReceiver = new MyReceiver(getActivity());
		mMyReceiver.registerAction();
		return root;
	}
	
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Rereads the stored coordinates from preferences, then reapplies the same column count
        // and row layout as setupViews and redraws the rows and grid.
        getLocatedLongLati(getActivity());
        mGvHotCity.setNumColumns(4);
        fragementItemLayoutId = R.layout.city_list_fragment_land_item;
        refreshCityListView();
        if(hotCityAdapter!=null){
        	hotCityAdapter.notifyDataSetChanged();
        }
    }
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (requestCode == REQUSET_CODE_ADD_CITY) {
			// -1 is Activity.RESULT_OK; only a positive row id is kept, and it takes effect the
			// next time initView runs.
			if (-1 == resultCode) {
				long rowId = data.getLongExtra("_id", -1);
				if (rowId > 0) {
					mShowCityDbId = rowId;
				}
			}
		}
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		// Teardown mirrors onCreateView: the receiver is removed, a running reverse lookup is
		// cancelled and any location request is stopped.
		getActivity().unregisterReceiver(mMyReceiver);
		if (mSearchTask != null) {
			mSearchTask.cancel(true);
			mSearchTask = null;
		}
		stopRepositionCurCity();
	}
	
	/**
	 * Set by onCreate and by MyReceiver; onResume clears it and reloads through initView, so the
	 * list is rebuilt only after a change.
	 */
	private boolean mBCityListChange;
	
	@Override
	public void onResume() {
		super.onResume();
		if(mBCityListChange){
			mBCityListChange=false;
			initView();
		}
	}
	
	@Override
	public void onPause() {
		super.onPause();
		// The location confirmation dialog is closed when the screen pauses; onResume does not
		// reopen it.
		if(cityDlg!=null && cityDlg.isShowing()){
			cityDlg.dismiss();
		}
	}

	/**
	 * Confirmation dialog shown by SearchTask for a user-requested relocation; kept so it can be
	 * closed on pause or before another one is shown.
	 */
	AlertDialog cityDlg;

	private void setupViews(View root) {
		mLyCity = (ViewGroup) root.findViewById(R.id.lyCityLayout);

		mListView = (ListView) root.findViewById(R.id.lvCityListview);
		mListView.setOnItemClickListener(this);
		Log.e("_TW_", "mListView id = " + mListView.getId());
		mListView.setOnItemLongClickListener(mOnItemLongClickListener);

		mLlSearch = (ViewGroup) root.findViewById(R.id.llSearch);
		mEtCityInput = (EditText) root.findViewById(R.id.etCityInput);
		// setCompoundDrawables draws with the drawable's own bounds, so the bounds must be set to
		// its size first or the search icon would not appear.
		Drawable left = getResources().getDrawable(R.drawable.icon_search_left);
		left.setBounds(0, 0, left.getMinimumWidth(), left.getMinimumHeight());
		mEtCityInput.setCompoundDrawables(left, null, null, null);

		mLvSearchCity = (ListView) root.findViewById(R.id.lvSearchCity);
		Log.e("_TW_", "mLvSearchCity id = " + mLvSearchCity.getId());
		
		mGvHotCity = (GridView) root.findViewById(R.id.gvHotCity);
		mLlHotCity = (ViewGroup) root.findViewById(R.id.llHotCity);
		// Needs the search list, hot grid, hot layout and input field found above, since it wires
		// listeners onto all four.
		initHotCityView();
		mGvHotCity.setNumColumns(4);
		fragementItemLayoutId = R.layout.city_list_fragment_land_item;

		// 初始化定位
		mLocation = Source.getLocationInstance(getActivity());
		mProDialog = new ProgressDialog(getActivity());
		mProDialog.setCanceledOnTouchOutside(true);
		// Cancelling the progress dialog, also by touching outside it, stops the location request
		// and resets isAutoLocation.
		mProDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {

			public void onCancel(DialogInterface dialog) {
				stopRepositionCurCity();
			}
		});

		tv_add_city_btn = (TextView) root.findViewById(R.id.tv_add_city_btn);
		tv_add_city_btn.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// Up to nine cities are allowed; at nine the toast is shown and the search layout
				// stays hidden.
				if (mCityList!=null&&mCityList.size()>=9) {
					CustomToast.shows(getActivity(), R.string.city_num_full);
				} else {//show the add layout
				showSearchLayout();
				}
			}
		});

		tv_location_btn = (TextView) root.findViewById(R.id.tv_location_btn);
		tv_location_btn.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// A press on the locate button clears isAutoLocation, so SearchTask asks for
				// confirmation before saving the found city.
				isAutoLocation = false;
				requestRepositionCurCity();
			}
		});
	}
	
	/**
	 * Posts notifyDataSetChanged to the UI thread, so it may be called from the receiver or a task
	 * callback; it does nothing once detached and needs mWeatherAdapter, which initView creates.
	 */
	private void refreshCityListView() {
		final Activity activity = getActivity();
		if (activity != null) {
			activity.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					mWeatherAdapter.notifyDataSetChanged();
				}
			});
		}
	}
	
	private ArrayList<HotCity> mHotCityList;
	/**
	 * Starts with the hot grid visible; the text watcher swaps to the search list when the trimmed
	 * input is non-empty, so typing "  " keeps the grid and typing "a" runs a search on every
	 * change.
	 */
	private void initHotCityView() {
		mLlHotCity.setVisibility(View.VISIBLE);
		mLvSearchCity.setVisibility(View.GONE);
		mLvSearchCity.setOnItemClickListener(new AdapterView.OnItemClickListener() {// 搜索框item选择事件
					@Override
					public void onItemClick(AdapterView<?> arg0, View arg1,
							int position, long arg3) {
						// position indexes mPresetCityItems, the list given to the adapter
						// currently on mLvSearchCity.
						PresetCity city = mPresetCityItems.get(position);
						String cityId = city.getmCityServerId();
						String cityName = city.getmCityName();
						int timeZone = city.getmTimeZone();
						addCityFinsh(cityId, cityName, timeZone);
					}
				});
		// The grid adapter and the click handler below read the same list object, so a position
		// means the same city in both.
		mHotCityList = CityApi.getHotCityList(getActivity());
		hotCityAdapter = new HotCityGridView(getActivity(), mHotCityList);
		mGvHotCity.setAdapter(hotCityAdapter);
		mGvHotCity.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1,
					int position, long arg3) {
				HotCity hotCity = mHotCityList.get(position);
				String cityId = hotCity.getmCityServerId();
				String cityName = hotCity.getmCityName();
				int timeZone = hotCity.getmTimeZone();
				addCityFinsh(cityId, cityName, timeZone);
			}
		});
		mEtCityInput.addTextChangedListener(new TextWatcher() {// 搜索框监听

					@Override
					public void onTextChanged(CharSequence s, int start,
							int before, int count) {
						int searchTextLen = mEtCityInput.getText().toString()
								.trim().length();
						if (searchTextLen <= 0) {
							mLvSearchCity.setVisibility(View.GONE);
							mLlHotCity.setVisibility(View.VISIBLE);
						} else {
							mLvSearchCity.setVisibility(View.VISIBLE);
							mLlHotCity.setVisibility(View.GONE);

							updateSearchPresetCityView();
						}
					}

					@Override
					public void beforeTextChanged(CharSequence s, int start,
							int count, int after) {
					}

					@Override
					public void afterTextChanged(Editable s) {
					}
				});
	}

	/**
	 * On the home button the soft keyboard is hidden; any exception, such as when no view has
	 * focus and getCurrentFocus returns null, is ignored.
	 */
	public void onMenuClick(int id) {
		switch (id) {
		case android.R.id.home:
			try {
				mImm.hideSoftInputFromWindow(getActivity().getCurrentFocus()
						.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
			} catch (Exception e) {
			}
			break;
		}
	}
	
	/**
	 * Inflates a new row on every call and shows the tick when the city's server id is in
	 * mExistCity; it needs mExistCity non-null, and getItemId returns 0 for every row.
	 */
	private class PresetCityAdapter extends BaseAdapter {
		private LayoutInflater mLayoutInflater;
		private List<PresetCity> listData;

		public PresetCityAdapter(Activity context, List<PresetCity> listData) {
			mLayoutInflater = context.getLayoutInflater();
			this.listData = listData;
		}

		@Override
		public int getCount() {
			return listData.size();
		}

		public Object getItem(int position) {
			return listData.get(position);
		}

		public long getItemId(int arg0) {
			return 0;
		}

		public View getView(int position, View view, ViewGroup arg2) {
			view = mLayoutInflater.inflate(
					R.layout.simple_list_item_1, null);

			ImageView isAddedIv = (ImageView) view
					.findViewById(R.id.isAdded);
			TextView textTv = (TextView) view.findViewById(R.id.text);
			isAddedIv.setImageResource(R.drawable.selected_city);
			textTv.setVisibility(View.VISIBLE);
			PresetCity item = listData.get(position);
			boolean isAdded = mExistCity.containsKey(item.getmCityServerId());
			if (isAdded) {
				isAddedIv.setVisibility(View.VISIBLE);
			}
			textTv.setText(item.getmCityName());
			return view;
		}
	}
	
	/**
	 * Each cell is tagged with its position and uses the fragment as click listener, so onClick
	 * can map a tap back to mHotCityList; cities already added are drawn in blue.
	 */
	private class HotCityGridView extends BaseAdapter{
		ArrayList<HotCity> mHotCityList;
		private LayoutInflater mInflater;
		
		public HotCityGridView(Context context,ArrayList<HotCity> hotCityList) {
			mInflater = LayoutInflater.from(context);
			mHotCityList = hotCityList;
		}

		@Override
		public int getCount() {
			return mHotCityList.size();
		}

		@Override
		public Object getItem(int position) {
			return mHotCityList.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup par) {
			View view = mInflater.inflate(
					R.layout.hot_city_item, null);
			HotCity hotCity = mHotCityList.get(position);
			AlwaysMarqueeTextView nameTextView = (AlwaysMarqueeTextView)view.findViewById(R.id.hotCityName);
			nameTextView.setText(hotCity.getmCityName());
			view.setTag(position);
			view.setOnClickListener(CityListFragment.this);
			if(mExistCity!=null&&mExistCity.containsKey(hotCity.getmCityServerId())){
				nameTextView.setTextColor(getResources().getColor(R.color.kind_of_blue));
			}else{
				nameTextView.setTextColor(getResources().getColor(R.color.kind_of_black));
			}
			return view;
		}
	}
	
	/**
	 * Only views tagged with an Integer are handled, which are the hot-city cells set up in
	 * HotCityGridView.getView.
	 */
	@Override
	public void onClick(View v) {
		if(v.getTag() instanceof Integer){
			int position = (Integer)v.getTag();
			HotCity hotCity = mHotCityList.get(position);
			String cityId = hotCity.getmCityServerId();
			String cityName = hotCity.getmCityName();
			int timeZone = hotCity.getmTimeZone();
			addCityFinsh(cityId, cityName, timeZone);
		}
	}

	/**
	 * Acts on a long-press menu choice; the meaning of which depends on mIsDef: for a normal city
	 * 0 sets it as default and 1 deletes it, for the default city 0 deletes it and 1 toggles the
	 * alert tip, matching the items built in mOnItemLongClickListener.
	 */
	private class CityDialogClickListener implements
			DialogInterface.OnClickListener {
		private Context mContext;
		private String mCityServerId;
		private int mPosition;
		private boolean mIsDef;

		public CityDialogClickListener(Context context, String cityServerId,
				int position, boolean isDef) {
			this.mContext = context;
			this.mCityServerId = cityServerId;
			this.mPosition = position;
			this.mIsDef = isDef;
		}

		@Override
		public void onClick(DialogInterface dialog, int which) {
			if (!mIsDef && which == 0) {// 设置为默认城市
				// Demotes the old default to type 2, marks the chosen city as type 1 and stores
				// the new default through CityApi.
				mCityList.get(mDefCityIndex).setmType(2);
				mDefCityIndex = mPosition;
				mCityList.get(mDefCityIndex).setmType(1);
				long id = mCityList.get(mPosition).getmId();
				CityApi.setDefCity(getActivity(), id);
				mDefCityIndex = 0;
			} else if ((!mIsDef && which == 1) || (mIsDef && which == 0)) {// 删除城市
				// Guards against a position past the adapter's list, which can be replaced by the
				// receiver while the dialog is open.
				if (mPosition < mWeatherAdapter.mCityList.size()) {
					long id = mWeatherAdapter.mCityList.get(mPosition).getmId();
					String cityServerId = mWeatherAdapter.mCityList
							.get(mPosition).getmCityServerId();
					// Only a confirmed delete clears the city's cache and removes it from
					// mExistCity, which lets the hot grid show it as addable again.
					boolean isDelete = CityApi.delCity(getActivity(), id);
					if (isDelete) {
						WUtils.clearCacheForDeleteCity(mWeatherAdapter.mCityList.get(mPosition)
								.getmCityServerId());
						mExistCity.remove(cityServerId);
						hotCityAdapter.notifyDataSetChanged();
						// With no cities left, the search layout opens and a new location fix is
						// requested.
						if(mCityList == null||mCityList.size() == 0){
							showSearchLayoutNoAnim();
							requestRepositionCurCity();
						}
					}
				}
			} else if (mIsDef && which == 1) {
				Log.e("test", "设置预警");
				// Flips the stored alert-tip setting, the same value the menu text was chosen
				// from.
				boolean isAlertShow = WUtils.isDisplayAlertTip(getActivity());
				WUtils.setAlertTip(getActivity(), !isAlertShow);
			}
		}
	}

	private AdapterView.OnItemLongClickListener mOnItemLongClickListener = new AdapterView.OnItemLongClickListener() {
		@Override
		public boolean onItemLongClick(AdapterView<?> arg0, View arg1,
				int position, long arg3) {
			// Returns false, leaving the press unhandled, when there are no cities or the press
			// falls outside them after subtracting the header count.
			if (mCityList == null || mCityList.size() == 0) {
				return false;
			}

			if (mCityList.size() <= position - mListView.getHeaderViewsCount()) {
				return false;
			}

			AddedCity cityInfo = mCityList.get(position
					- mListView.getHeaderViewsCount());
			boolean isDef = false;
			String[] items;
			// The default city has no "set default" entry. operItems[1] reuses the delete label, and
			// the second item switches the alert tip to its opposite state.
			if (cityInfo.getmType() == 1) {
				isDef = true;
				boolean isAlertShow = WUtils.isDisplayAlertTip(getActivity());
				String[] operItems = getResources().getStringArray(
						R.array.city_oper_items);
				if (isAlertShow) {
					items = new String[] {
							operItems[1],
							getResources().getString(
									R.string.alert_switcher_off) };
				} else {
					items = new String[] {
							operItems[1],
							getResources().getString(
									R.string.alert_switcher_on) };
				}
			} else {
				items = getResources().getStringArray(R.array.city_oper_items);
			}
			AlertDialog.Builder malertdialog = null;
			// API levels below 21 use the app's dialog theme, newer ones the platform light dialog
			// theme.
			if (Build.VERSION.SDK_INT < 21) {
				malertdialog = new AlertDialog.Builder(getActivity(),
						R.style.Theme_LeLauncher_Dialog_Weather);
			} else {
				malertdialog = new AlertDialog.Builder(getActivity(),
						android.R.style.Theme_DeviceDefault_Light_Dialog);
			}

			CityDialogClickListener malertdialoglistener = new CityDialogClickListener(
					getActivity(), cityInfo.getmCityServerId(), position
							- mListView.getHeaderViewsCount(), isDef);
			malertdialog.setTitle(cityInfo.getmCityName());
			malertdialog.setItems(items, malertdialoglistener);
			malertdialog.show();
			return true;
		}
	};

	/**
	 * True means a found location city is saved straight away; false, set by the locate button,
	 * shows a confirmation dialog first. It is set back to true by stopRepositionCurCity, a
	 * missing network, a dropped fix and the dialog path.
	 */
	private boolean isAutoLocation = true;
	private HabitLocationListener mLocationListener = new HabitLocationListener() {
		@Override
		public void onLocationChanged(double latitude, double longitude) {
			// A fix is used only while the progress dialog is showing; once it is dismissed or
			// cancelled the fix is dropped and the flag reset.
			if (true == mProDialog.isShowing()) {
				mLocation.cancleRequest();
				if (getActivity() != null) {
					// The coordinates are saved before the lookup starts, so initView can retry
					// them if the lookup does not end in a saved city.
					setLocatedLongLati(getActivity(), String.valueOf(longitude),
							String.valueOf(latitude));
					mSearchTask = new SearchTask();
					mSearchTask.execute(String.valueOf(latitude),
							String.valueOf(longitude));
				} else {
					isAutoLocation = true;
				}
			} else {
				isAutoLocation = true;
			}
		}

		@Override
		public void onLocationFail() {
			stopRepositionCurCity();
			CustomToast.shows(getActivity(), R.string.repositionFail);
		}
	};

	private SearchTask mSearchTask;

	/**
	 * Reverse lookup of a fix: params[0] is latitude and params[1] longitude as strings; any
	 * exception during the lookup makes the result false, which shows the search-failure toast.
	 */
	private class SearchTask extends AsyncTask<String, Integer, Boolean> {
		private ArrayList<ServerCity> mCityList;

		@Override
		protected Boolean doInBackground(String... params) {
			double latitude = Double.parseDouble(params[0]);
			double longitude = Double.parseDouble(params[1]);
			try {
				mCityList = Source.getSourceInstance(
						getActivity()).getLocateInfoByLongLati(getActivity(),
						latitude, longitude);
			} catch (Exception e) {
				Logging.d("OnlineSearchActivity SearchTask error", e);
				return false;
			}
			return true;
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

		@Override
		protected void onPostExecute(Boolean result) {
			// The progress dialog is closed whatever the result, ending the "repositioning" state.
			mProDialog.dismiss();
			if (result && mCityList != null && mCityList.size() != 0) {
				// Only the first returned city is used.
				final ServerCity city = mCityList.get(0);
				AddedCity locationCity = CityApi.getLocationCity(getActivity());
				// If the found city has the same server id as the stored location city, only the
				// "unchanged" toast is shown and nothing is saved.
				if (locationCity != null
						&& city.getmCityServerId().equals(
								locationCity.getmCityServerId())) {
					CustomToast.shows(getActivity(), R.string.city_locate_unchange);
				} else {
					if (!isAutoLocation) {
						isAutoLocation = true;
						try {
							// A dialog left from an earlier lookup is closed so only one
							// confirmation is on screen.
							if (cityDlg != null && cityDlg.isShowing()) {
								cityDlg.dismiss();
							}
						} catch (Exception e) {

						}

						AlertDialog.Builder builder = null;
						if (Build.VERSION.SDK_INT < 21) {
							builder = new AlertDialog.Builder(getActivity(),
									R.style.Theme_LeLauncher_Dialog_Weather);
						} else {
							builder = new AlertDialog.Builder(getActivity(),
									android.R.style.Theme_DeviceDefault_Light_Dialog);
						}
						cityDlg = builder
								.setMessage(
										String.format(
												getResources()
														.getString(
																R.string.dialog_locate_content),
												city.getmCityName()))
								.setNegativeButton(android.R.string.cancel,
										new DialogInterface.OnClickListener() {
											@Override
											public void onClick(
													DialogInterface dialog,
													int which) {
												cityDlg.dismiss();
											}
										})
								.setPositiveButton(
										R.string.add_city_ok,
										new DialogInterface.OnClickListener() {
											@Override
											public void onClick(
													DialogInterface dialog,
													int which) {
												// The nine-city cap is checked again at confirm
												// time, against the visible cities stored by
												// CityApi.
												if (CityApi
														.getAllVisibleCity(
																getActivity())
														.size() >= 9) {
													CustomToast
															.shows(
																	getActivity(),
																	R.string.city_num_full);
													cityDlg.dismiss();
												} else {
													cityDlg.dismiss();
													if (getActivity()!=null) {
														// Clearing the stored coordinates stops initView
														// from rerunning this lookup once the location city
														// is saved.
														setLocatedLongLati(
																getActivity(),
																"", "");
														long rowId = CityApi
																.addUpdateLocationCity(
																		getActivity(),
																		city.getmCityServerId(),
																		city.getmCityName(),
																		null,
																		city.getmTimeZone());
														// Returns the saved location city and finishes the
														// activity.
														setResult(rowId, city.getmCityServerId());
													}
												}
											}
										}).create();
						cityDlg.setTitle(R.string.dialog_locate_title);
						cityDlg.setCanceledOnTouchOutside(false);
						cityDlg.show();
					} else {
						if (getActivity() != null) {
							setLocatedLongLati(getActivity(), "", "");
							long rowId = CityApi
									.addUpdateLocationCity(getActivity(),
											city.getmCityServerId(),
											city.getmCityName(), null,
											city.getmTimeZone());
							setResult(rowId, city.getmCityServerId());
						}
					}
					super.onPostExecute(result);
				}
			} else {
				CustomToast.shows(getActivity(), R.string.citySearchFail);
			}
		}
	}

	/**
	 * Without a network a toast is shown and isAutoLocation reset; otherwise the location request
	 * starts.
	 */
	private void requestRepositionCurCity() {
		if (!HttpHelper.netable(getActivity())) {
			CustomToast.shows(getActivity(), R.string.netErrorMsg);
			isAutoLocation = true;
		} else {
			startRepositionCurCity();
		}
	}

	/**
	 * The progress dialog is shown before requesting updates because mLocationListener acts on a
	 * fix only while that dialog is showing.
	 */
	private void startRepositionCurCity() {
		mProDialog.setMessage(getResources().getString(R.string.repositioning));
		mProDialog.setCanceledOnTouchOutside(true);
		mProDialog.show();
		mLocation.requestLocationUpdates(mLocationListener);
	}

	private void stopRepositionCurCity() {
		isAutoLocation = true;
		mLocation.cancleRequest();
		// The dialog is dismissed only while the activity is attached and not finishing.
		if (getActivity()!= null && !getActivity().isFinishing()) {
			mProDialog.dismiss();
		}
	}

	private MyReceiver mMyReceiver;

	/**
	 * Listens for city, default-city and location-city change broadcasts; each one reloads the
	 * ordered list into the adapter and sets mBCityListChange so the next onResume runs initView
	 * again.
	 */
	private class MyReceiver extends BroadcastReceiver {
		Context context;

		public MyReceiver(Context context) {
			this.context = context;
		}

		public void registerAction() {
			IntentFilter filter = new IntentFilter();
			filter.addAction("com.lenovo.weather.action.CITY_CHANGE");
			filter.addAction("com.lenovo.weather.action.DEF_CITY_CHANGE");
			filter.addAction("com.lenovo.weather.action.LOCATION_CITY_CHANGE");
			context.registerReceiver(this, filter);
		}

		@Override
		public void onReceive(Context context, Intent intent) {
			mBCityListChange = true;
			mCityList = WUtils.getOrderedCityFromSDK(context);
			// An empty list switches to the search layout and requests a location fix before the
			// adapter is given the list.
			if(mCityList == null||mCityList.size() == 0){
				showSearchLayoutNoAnim();
				requestRepositionCurCity();
			}
			mWeatherAdapter.updateCityList(mCityList);
			refreshCityListView();
			
		}
	}

	/**
	 * Loads the city list, decides whether to open the search layout or relocate, creates or
	 * updates the list adapter, starts the forecast loader and scrolls to a city just added.
	 */
	private void initView() {
		mExistCity = CityApi.getUnLocationCity(getActivity());
		mCityList = WUtils.readCityCache();
		// Only the weather screen fills the cache; opened on its own, the list reads the cities.
		if (mCityList.size() == 0) {
			mCityList = WUtils.getOrderedCityFromSDK(getActivity());
		}
		mDefCityIndex = 0;
		// The search layout opens when there are no cities or in AddCity mode; stored coordinates
		// rerun the lookup, otherwise a fix is requested only if no cities exist.
		if (mCityList.size() == 0 || mIsActionAddCity) {
			showSearchLayoutNoAnim();
			if (!"".equals(locatedLong) && !"".equals(locatedLati)) {
				mSearchTask = new SearchTask();
				mSearchTask.execute(locatedLati, locatedLong);
			} else {
				if(mCityList.size() == 0){
					requestRepositionCurCity();
				}
			}
		}

		// Example: with mShowCityDbId 42 and the city with id 42 at index 3, the list scrolls to
		// header count + 3; a match at index 0 leaves scollPos 0 and no scroll happens.
		int scollPos = 0;
		if (mShowCityDbId > 0) {
			for (int i = 0; i < mCityList.size(); i++) {
				AddedCity cityInfo = mCityList.get(i);
				if (cityInfo.getmId() == mShowCityDbId) {
					scollPos = i;
					break;
				}
			}
			mShowCityDbId = -1;
		}
		// The adapter is made once; its constructor clears mWeathercache, and later calls only
		// swap in the new list.
		if (mWeatherAdapter == null) {
			mWeatherAdapter = new WeatherAdapter(getActivity(), mCityList);
			mListView.setAdapter(mWeatherAdapter);
		} else {
			mWeatherAdapter.updateCityList(mCityList);
			refreshCityListView();
		}
		// Forecasts are loaded only when there is at least one city.
		if (mCityList.size() != 0) {
			new LoadWeatherAsyncTask().execute();
		}
		if (scollPos != 0) {
			mListView.smoothScrollToPosition(mListView.getHeaderViewsCount()
					+ scollPos);
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// An index equal to the adapter's count selects nothing; an index inside mCityList returns
		// that city and finishes.
		int i = position - mListView.getHeaderViewsCount();
		if (i == mWeatherAdapter.getCount()) {
		} else if (i >= 0 && i < mCityList.size()) {// 选择城市返回天气信息
			setResult(mCityList.get(i).getmId(), mCityList.get(i).getmCityServerId());
		}
	}

	/**
	 * Holds a row's views and is stored as the row's tag, so reused rows skip the findViewById
	 * lookups.
	 */
	private class ViewHold {
		ViewHold(ImageView ivDefCity, ImageView ivLocate, TextView tvCityName,ImageView iconWeather,TextView tvMaxMinTemp) {
			this.mIvDefCity = ivDefCity;
			this.mIvLocate = ivLocate;
			this.mTvCityName = tvCityName;
			this.mIconWeather = iconWeather;
			this.mTvMaxMinTemp = tvMaxMinTemp;
		}

		ImageView mIvDefCity;
		ImageView mIvLocate;
		TextView mTvCityName;
		ImageView mIconWeather;
		TextView mTvMaxMinTemp;
	}

	/**
	 * Returns true when back was consumed: only in the search state, with at least one city, and
	 * outside AddCity mode, where it fades back to the list.
	 */
	public boolean onKeycodeBack() {
		if (mCurScreenState == STATE_ADD_CITY && mCityList.size() > 0 && !mIsActionAddCity) {
			hideSearchLayout();
			return true;
		}
		return false;
	}

	private Animation.AnimationListener mShowSearchLayoutAnimationListener = new Animation.AnimationListener() {
		@Override
		public void onAnimationStart(Animation animation) {

		}

		@Override
		public void onAnimationRepeat(Animation animation) {

		}

		@Override
		public void onAnimationEnd(Animation animation) {
			// After the fade-in the city list is hidden and the input field takes focus.
			mLyCity.setVisibility(View.INVISIBLE);
			mEtCityInput.requestFocus();
		}
	};

	private Animation.AnimationListener mHideSearchLayoutAnimationListener = new Animation.AnimationListener() {
		@Override
		public void onAnimationStart(Animation animation) {
		}

		@Override
		public void onAnimationRepeat(Animation animation) {
		}

		@Override
		public void onAnimationEnd(Animation animation) {
			// After the fade-out the search layout is removed from the layout.
			mLlSearch.setVisibility(View.GONE);
		}
	};

	/** 隐藏搜索 **/
	private void hideSearchLayout() {
		((CityListActivity)getActivity()).setWhichActionShow(0);
		getActivity().invalidateOptionsMenu();
		mActionBar.setTitle(R.string.city_management);
		mLyCity.setVisibility(View.VISIBLE);
		mCurScreenState = STATE_SHOW_LIST;
		Animation alphaOut = new AlphaAnimation(0, 1);
		alphaOut.setDuration(300);
		alphaOut.initialize(-1, -1, -1, -1);
		mLyCity.startAnimation(alphaOut);
		Animation alphaIn = new AlphaAnimation(1, 0);
		alphaIn.setDuration(300);
		alphaIn.initialize(-1, -1, -1, -1);
		alphaIn.setAnimationListener(mHideSearchLayoutAnimationListener);
		mLlSearch.startAnimation(alphaIn);
	}

	/**
	 * Same state change as showSearchLayout without animation, used when the screen must start in
	 * the search layout.
	 */
	private void showSearchLayoutNoAnim() {
		Log.e("TimeWeather", "showSearchLayoutNoAnim");
		((CityListActivity)getActivity()).setWhichActionShow(1);
		getActivity().invalidateOptionsMenu();
		mActionBar.setTitle(R.string.choose_city);
		mCurScreenState = STATE_ADD_CITY;
		mLlSearch.setVisibility(View.VISIBLE);
		mLyCity.setVisibility(View.INVISIBLE);
		mEtCityInput.requestFocus();
	}

	/***
	 * 显示搜索视图
	 */
	private void showSearchLayout() {
		((CityListActivity)getActivity()).setWhichActionShow(1);
		getActivity().invalidateOptionsMenu();
		mActionBar.setTitle(R.string.choose_city);
		mCurScreenState = STATE_ADD_CITY;
		mLlSearch.setVisibility(View.VISIBLE);

		Animation alphaOut = new AlphaAnimation(1, 0);
		alphaOut.setDuration(100);
		alphaOut.initialize(-1, -1, -1, -1);
		mLyCity.startAnimation(alphaOut);
		Animation alphaIn = new AlphaAnimation(0, 1);
		alphaIn.setDuration(100);
		alphaIn.initialize(-1, -1, -1, -1);
		alphaIn.setAnimationListener(mShowSearchLayoutAnimationListener);
		mLlSearch.startAnimation(alphaIn);
	}

	/** 把选择的城市添加到favourit 并返回天气信息 **/
	private void addCityFinsh(String cityId, String cityName ,int timeZone) {
		if (mExistCity.containsKey(cityId)) {
			CustomToast.shows(getActivity(), R.string.cityFailHasAdd);
			return;
		} else {
			try{
				if (WUtils.getUnrepeatCityCount(getActivity()) >= 9) {
					CustomToast.shows(getActivity(), R.string.city_num_full);
					return;
				}
			}catch(Exception e){
				e.printStackTrace();
			}
			long rowId = CityApi.addNormalCity(getActivity(), cityId, cityName, null, timeZone);
			if (rowId > 0) {
				CustomToast.shows(getActivity(), String.format(
						getResources().getString(R.string.cityHasAdd), cityName));
				setResult(rowId, cityId);
			} else {
				CustomToast.shows(getActivity(), R.string.cityFailHasAdd);
			}
		}
	}

	private void updateSearchPresetCityView() {// 更新搜索
		mPresetCityItems.clear();
		String searchInput = mEtCityInput.getText().toString().trim();
		// Each single quote is doubled, so input a'b is passed to CityApi.searchPresetCity as
		// a''b.
		searchInput = searchInput.replace("'", "''");
		mPresetCityItems = CityApi.searchPresetCity(getActivity(), searchInput);
		PresetCityAdapter adapter = new PresetCityAdapter(getActivity(),
				mPresetCityItems);
		mLvSearchCity.setAdapter(adapter);
	}

	/**
	 * Returns RESULT_OK with the row id under "_id" and the server id under "serverId", then
	 * finishes the host activity.
	 */
	void setResult(long rowId,String mServerId) {
		Intent intent = new Intent();
		intent.putExtra("_id", rowId);
		intent.putExtra("serverId", mServerId);
		getActivity().setResult(Activity.RESULT_OK, intent);
		getActivity().finish();
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
	}

	@Override
	public void onDetach() {
		super.onDetach();
	}

	/**
	 * Index in mCityList of the default city, used when another city is made default; initView
	 * resets it to 0.
	 */
	private int mDefCityIndex;// 默认城市的索引

	/** adapter start **/

	private class WeatherAdapter extends BaseAdapter {
		List<AddedCity> mCityList;
		Activity mActivity;

		public WeatherAdapter(Activity activity, List<AddedCity> cityList) {
			mActivity = activity;
			mCityList = cityList;
			mWeathercache.clear();
		}

		public void updateCityList(List<AddedCity> cityList) {
			mCityList = cityList;
		}

		@Override
		public int getCount() {
			if (mCityList == null || mCityList.size() <= 0) {
				return 0;
			}
			return mCityList.size();
		}

		@Override
		public Object getItem(int position) {
			return mCityList.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@SuppressWarnings({ "resource", "unused" })
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// New rows use fragementItemLayoutId; reused rows keep their ViewHold tag.
			if (convertView == null) {
				convertView = mActivity.getLayoutInflater().inflate(
						fragementItemLayoutId, null);
			}
			ViewHold viewHold = (ViewHold) convertView.getTag();
			if (viewHold == null) {
				ImageView ivDefCity = (ImageView) convertView
						.findViewById(R.id.ivDefCity);
				ImageView ivLocate = (ImageView) convertView
						.findViewById(R.id.ivLocate);
				TextView tvCityName = (TextView) convertView
						.findViewById(R.id.tvCityName);
				ImageView iconWeather = (ImageView) convertView
						.findViewById(R.id.iconWeather);
				TextView tvMaxMinTemp = (TextView) convertView
						.findViewById(R.id.maxMinTemp);
				viewHold = new ViewHold(ivDefCity, ivLocate, tvCityName,iconWeather,tvMaxMinTemp);
				convertView.setTag(viewHold);
			}
			
			// add background drawable
			convertView.findViewById(R.id.zItemBg).setBackgroundResource(R.drawable.half_tran_sel_bg);
			
			// Both badges are hidden first because a reused row keeps the visibility from the city
			// it last showed.
			viewHold.mIvLocate.setVisibility(View.GONE);
			viewHold.mIvDefCity.setVisibility(View.GONE);
			AddedCity city = mCityList.get(position);
			if (city.getmType() == 1) {
				viewHold.mIvDefCity.setVisibility(View.VISIBLE);
			}
			if (city.ismIsLocation()) {
				viewHold.mIvLocate.setVisibility(View.VISIBLE);
			}
			viewHold.mTvCityName.setText(city.getmCityName());
			Forcast forcast = null;
			WeatherTemAndConditions mWeatherTemAndConditions = mWeathercache.get(city.getmCityName());
			if(mWeatherTemAndConditions!=null){
				forcast = mWeatherTemAndConditions.mForcast;
			}
			int backRes = R.drawable.citybg_color_sunny1;
			if (forcast != null) {
				int weatherIdDay = forcast.getmWeatherIdDay();
				int weatherIdNight = forcast.getmWeatherIdNight();
				// Icon and background come from the worse of the day and night weather ids; for
				// example, with a separator of "/", a maximum of 25 and a minimum of 18 show as
				// "25/18℃".
				int weatherId = WeatherIconUtil.getWorstWeatherId(weatherIdDay, weatherIdNight);
				viewHold.mIconWeather.setImageResource(WUtils.getWeatherIconResForNewDetail(mActivity, weatherId));
				backRes = WeatherIconUtil.getCityBgRes(mActivity,weatherId);
				viewHold.mTvMaxMinTemp.setText(forcast.getmMaxTemperature() + to_str + forcast.getmMinTemperature()+"℃");
			} else {
				viewHold.mIconWeather.setImageResource(R.drawable.n_weather_icon_na);
				viewHold.mTvMaxMinTemp.setText("--"+to_str+"--℃");
			}
			convertView.setBackgroundResource(backRes);
			return convertView;
		}
	}

	/** adapter end **/

	private HashMap<String,WeatherTemAndConditions> mWeathercache = new HashMap<String,WeatherTemAndConditions>(9);
	/**
	 * For each city, reuses a cached forecast, else takes the cached today forecast from WUtils,
	 * else asks WeatherApi; only a non-null forecast is stored, so cities without one are retried
	 * next run. A NullPointerException ends the loop early; the list is redrawn afterwards.
	 */
	public class LoadWeatherAsyncTask extends AsyncTask<Void, Integer, Void> {
		@Override
		protected Void doInBackground(Void... params) {
			Log.e("zsp", "LoadWeatherAsyncTask start");
			try {
				for (final AddedCity city : mCityList) {
					WeatherTemAndConditions mWeatherTemAndConditions = mWeathercache.get(city.getmCityName());
					if(mWeatherTemAndConditions == null){
						mWeatherTemAndConditions = new WeatherTemAndConditions();
					}
					Forcast forcast = mWeatherTemAndConditions.mForcast;
					if (forcast == null) {
						forcast = WUtils.getCachedTodayForcast(city);
						if(forcast == null){
							forcast = WeatherApi.getTodayForcasts(getActivity(),city.getmCityServerId(),city.getmTimeZone());
						}
						mWeatherTemAndConditions.mForcast = forcast;
					}
					if(forcast!=null){
						mWeathercache.put(city.getmCityName(), mWeatherTemAndConditions);
					}
				}
			} catch (NullPointerException e) {
				Log.e("zsp", "LoadWeatherAsyncTask NullPointerException");
			}
			Log.e("zsp", "LoadWeatherAsyncTask end");
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			if (mWeatherAdapter != null) {
				refreshCityListView();
			
			}
			Log.e("zsp","LoadWeatherAsyncTask onPostExecute");
			super.onPostExecute(result);
		}
	}
	
	/**
	 * Cache entry holding one city's forecast; null means not loaded yet.
	 */
	private class WeatherTemAndConditions {
		public Forcast mForcast = null;
	}

	/**
	 * Row layout inflated for new list rows; setupViews and onConfigurationChanged set it to the
	 * same layout.
	 */
	int fragementItemLayoutId = R.layout.city_list_fragment_land_item;

	/**
	 * Fetches the city's forecast through WeatherApi on the calling thread and maps the worse
	 * day/night weather id to a background; a position out of range or a missing forecast gives
	 * the sunny background.
	 */
	int getResIdByPosition(int position) {
		if (mCityList != null && position < mCityList.size()) {
			AddedCity cityInfo = mCityList.get(position);
			Forcast forcast = WeatherApi.getTodayForcasts(getActivity(),
					cityInfo.getmCityServerId(), cityInfo.getmTimeZone());
			int result = R.drawable.citybg_color_sunny1;
			if (forcast != null) {
				int weatherIdDay = forcast.getmWeatherIdDay();
				int weatherIdNight = forcast.getmWeatherIdNight();
				int weatherId = WeatherIconUtil.getWorstWeatherId(
						weatherIdDay, weatherIdNight);
				result = WeatherIconUtil.getCityBgRes(getActivity(), weatherId);
			}
			return result;
		} else {
			return R.drawable.citybg_color_sunny1;
		}
	}

	/**
	 * Reads the stored coordinates from the "data_tip_display" preferences, opened in
	 * multi-process mode; a missing value reads as "".
	 */
	private void getLocatedLongLati(Context context) {
		SharedPreferences settings = context.getSharedPreferences(
				"data_tip_display", Context.MODE_MULTI_PROCESS);
		locatedLong = settings.getString("locatedLong", "");
		locatedLati = settings.getString("locatedLati", "");
	}

	/**
	 * A null context skips the write; commit writes the preferences synchronously, so the values
	 * are stored before the caller goes on.
	 */
	private void setLocatedLongLati(Context context, String locatedLong,
			String locatedLati) {
		if (context != null) {
			SharedPreferences settings = context.getSharedPreferences(
					"data_tip_display", Context.MODE_MULTI_PROCESS);
			SharedPreferences.Editor editor = settings.edit();
			editor.putString("locatedLong", locatedLong);
			editor.putString("locatedLati", locatedLati);
			editor.commit();
		}
	}

	/**
	 * Asks whether to locate; OK starts the network check and relocation, Cancel only closes the
	 * dialog.
	 */
	private void showLocationCityHintHint() {
		AlertDialog.Builder builder = null;
		if (Build.VERSION.SDK_INT < 21) {
			builder = new AlertDialog.Builder(getActivity(),
					R.style.Theme_LeLauncher_Dialog_Weather);
		} else {
			builder = new AlertDialog.Builder(getActivity(),
					android.R.style.Theme_DeviceDefault_Light_Dialog);
		}
		AlertDialog dlg = builder
				.setMessage(R.string.locationCityHint)
				.setNegativeButton(android.R.string.cancel,
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog,
									int which) {
							}
						})
				.setPositiveButton(android.R.string.ok,
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								requestRepositionCurCity();
							}
						}).create();
		dlg.setTitle(R.string.location_prompt);
		dlg.setCanceledOnTouchOutside(true);
		dlg.show();
	}
}
