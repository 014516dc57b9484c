/*
 * Shows one city's weather in a pull-to-refresh scrolling page: today's summary, a five-day
 * forecast with a temperature chart, life indices, current conditions, an alert row and an
 * expandable 24-hour strip. Worker threads started by updateForcast and updateCondition read
 * stored data, precompute display strings into fields, and post MSG_UPDATE_VIEW or
 * MSG_UPDATE_CONDITIONS to mHandler. The handler then calls onlyUpdateForcast or
 * onlyUpdateCondition to write those fields into the views. A pull refresh runs ForceUpdateThread,
 * which syncs from the network, stores the results and posts MSG_REFRESHING then MSG_REFRESHED; a
 * successful refresh reruns both loaders. The per-day arrays and today fields are shared between
 * worker and handler, so the view methods read whatever the last loader wrote.
 */
package com.lenovo.laweather.widget;

import android.animation.ValueAnimator;
import android.app.Activity;
import android.content.Context;
import android.graphics.Typeface;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lenovo.laweather.R;
import com.lenovo.laweather.activity.WebWeatherActivity;
import com.lenovo.laweather.chart.CubicLineView;
import com.lenovo.laweather.util.CustomToast;
import com.lenovo.laweather.util.DateUtil;
import com.lenovo.laweather.util.WUtils;
import com.lenovo.laweather.util.WeatherIconUtil;
import com.lenovo.weather.api.WeatherApi;
import com.lenovo.weather.data.AddedCity;
import com.lenovo.weather.data.AirInfo;
import com.lenovo.weather.data.AlarmInfo;
import com.lenovo.weather.data.CurrentConditions;
import com.lenovo.weather.data.Forcast;
import com.lenovo.weather.net.HttpHelper;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

public class MainWeatherInfoView extends RefreshScrollView implements
		View.OnClickListener {
	public static final String TAG = "_TW_";
	public static final boolean d_1 = false;
	/**
	 * Set to true only when a user pull starts a refresh. MSG_REFRESHED then shows a success or
	 * failure toast and ends the refresh header, and resets the flag so refreshes started through
	 * forceUpdate from elsewhere stay silent.
	 */
	private boolean needShowToastForRefresh = false;

	private AddedCity mAddedCity;
	private int timeZone;

	Typeface mWeatherTypeface;

	private TextView mTvCityName;
	private String mUnitString;
	private int mTempType;
	private TextView todayWeaText;
	private TextView todayTempText;
	private TextView todayHumidnessTextValue;
	private TextView windDirection;
	private TextView windDesc;
	private TextView wind_1_text;
	private TextView wind_2_text;
	private TextView todayFeelingTextDesc;
	private TextView airQualityDesc;
	private TextView currentTempTextValue;
	private TextView sunrise;
	private TextView sunset;
	private TextView tv_sun;

	private TextView week_1;
	private TextView week_2;
	private TextView week_3;
	private TextView week_4;
	private TextView week_5;
	private TextView temprature_1;
	private TextView temprature_2;
	private TextView temprature_3;
	private TextView temprature_4;
	private TextView temprature_5;
	private TextView weather_text_1;
	private TextView weather_text_2;
	private TextView weather_text_3;
	private TextView weather_text_4;
	private TextView weather_text_5;
	private TextView param_text_wear;
	private TextView param_text_sport;
	private TextView param_text_car;
	private RelativeLayout para_4;
	private CubicLineView mLineView2;
	private ImageView weather_icon_1;
	private ImageView weather_icon_2;
	private ImageView weather_icon_3;
	private ImageView weather_icon_4;
	private ImageView weather_icon_5;
	private ImageView todayImg;
	
	private TextView todayAlertText;
	private TextView todayAlertDesc;
	private RelativeLayout today_alert_layout;

	private RotateAnimation animation;
	private RotateAnimation reverseAnimation;
	private ImageView handle;

	/**
	 * Starts as the sunny background and is replaced by the first forecast's weather id in
	 * updateForcast; read through getBackGroundDrawableId.
	 */
	private int mBackGroundDrawableId = R.drawable.appbg_sunny0;
	private Activity mActivity;
	/**
	 * True from MSG_REFRESHING until MSG_REFRESHED or MSG_INIT_SUCCESS is handled; exposed by
	 * isUpdating.
	 */
	private boolean mIsUpdating = false;
	/**
	 * Set to true at the start of every forecast load and cleared only when a fifth non-null
	 * forecast entry is processed.
	 */
	private boolean mIsOlderData = false;

	/**
	 * Handler message codes. MSG_REFRESHED and MSG_UPDATE_VIEW are also passed on to
	 * OnUpdateStatusChangeListener as its status argument.
	 */
	public static final int MSG_REFRESHING = 1;
	public static final int MSG_REFRESHED = 2;
	public static final int MSG_INIT_SUCCESS = 3;
	public static final int MSG_UPDATE_VIEW = 4;
	public static final int MSG_UPDATE_CONDITIONS = 5;

	/**
	 * Chart points, one per non-null forecast among the first five, rebuilt by the forecast worker
	 * and handed to mLineView2.
	 */
	List<WeatherChartInfo> mWeatherInfoList = new ArrayList<WeatherChartInfo>();
	/**
	 * is24Expended changes only when a handle rotation ends, while isExpended flips as soon as the
	 * handle is tapped, so the two differ during the 200 ms animation.
	 */
	private boolean is24Expended = false;
	private boolean isExpended = false;
	/**
	 * Both animators resize todayWeatherDetail between 0 and animHeight; which one runs depends on
	 * the handle rotation that starts it.
	 */
	private ValueAnimator expendAnim;
	private ValueAnimator unExpendAnim;
	private Today24HourForcastView weather_slide_list;
	/**
	 * 24-hour conditions written by the updateCondition worker and given to weather_slide_list
	 * when the conditions message is handled.
	 */
	List<CurrentConditions> conditionList;

	private String mLastUpdate;
	private CurrentConditions mCondition = null;
	protected Forcast todayForcast;
	private String mCityId = null;
	private String timeStr = "";
	private String sunDesc = "";
	private String sunriseStr = "";
	private String sunsetStr = "";
	private String windDirectStr = "";
	private String windPowerStr = "";
	private String todayWeaTextStr = "";// 今天天气描述
	private String todayTempTextStr = "";// 温度范围
	private ImageView todayAlert;
	/**
	 * Index 0 is today and 1 to 4 the following days; length 5 matches the loop bound in
	 * updateForcast. Filled on the worker thread and read in onlyUpdateForcast.
	 */
	private String[] statusStr = new String[5];
	private String[] dayStr = new String[5];
	private String[] tempStr = new String[5];
	private int[] weather_icon_id = new int[5];
	private String mShareStr;
	/**
	 * Link of today's forecast. Whether it contains "/101" decides isForeignCity and whether the
	 * 24-hour strip may open; it is also passed to WebWeatherActivity when para_4 is tapped.
	 */
	private String mLink = null;
	private boolean isForeignCity = false;
	
	private RelativeLayout todayWeatherDetail;
	
	/**
	 * Created during construction, so it is bound to the looper of the thread that builds the
	 * view; every view update below runs there, not on the worker threads.
	 */
	private Handler mHandler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case MSG_REFRESHING:
				mIsUpdating = true;
				break;
			case MSG_REFRESHED:
				mIsUpdating = false;
				// obj is the Boolean isSuccess posted by ForceUpdateThread, unboxed here.
				boolean success = (Boolean) msg.obj;
				if (success) {
					// The sync has already stored the new data, so both loaders rerun to read it
					// back and redraw.
					updateForcast();
					updateCondition();
					if (needShowToastForRefresh) {
						CustomToast.shows(
								mActivity,
								String.format(
										getResources().getString(
												R.string.toast_refresh_success),
										mAddedCity.getmCityName()));
					}
				} else {
					if (needShowToastForRefresh) {
						CustomToast.shows(
								mActivity,
								String.format(
										getResources().getString(
												R.string.toast_refresh_failure),
										mAddedCity.getmCityName()));
					}
				}
				// Only a user-started refresh shows the pull header, so only then is it closed
				// here.
				if (needShowToastForRefresh) {
					onRefreshComplete();
					needShowToastForRefresh = false;
				}
				break;
			// Reports the outcome to the listener under the MSG_REFRESHED code, with the Boolean
			// carried in obj.
			case MSG_INIT_SUCCESS:
				mIsUpdating = false;
				boolean succ = (Boolean) msg.obj;
				if (mOnUpdateStatusChangeListener != null) {
					mOnUpdateStatusChangeListener.OnUpdateStatusChange(mCityIndex,
							MSG_REFRESHED, succ);
				}
				break;
			// obj is the forecast list read by the updateForcast worker; the per-day strings it
			// needs were already written into the fields before the post.
			case MSG_UPDATE_VIEW:
				@SuppressWarnings("unchecked")
				ArrayList<Forcast> forcastList = (ArrayList<Forcast>) msg.obj;
				onlyUpdateForcast(forcastList);
				if (mOnUpdateStatusChangeListener != null) {
					mOnUpdateStatusChangeListener.OnUpdateStatusChange(mCityIndex,
							MSG_UPDATE_VIEW, true);
				}
				break;
			case MSG_UPDATE_CONDITIONS:
				Log.e(TAG, "MSG_UPDATE_CONDITIONS");
				onlyUpdateCondition();
				break;

			}
		}
	};
	/**
	 * animHeight is the full height of the 24-hour area: item height plus a margin on each side,
	 * e.g. 100 + 2 × 10 = 120 px.
	 */
	int viewHeight;
	int viewMargin;
	int animHeight;
	private int todayImgId;
	/**
	 * Identifies this page when status changes are reported to OnUpdateStatusChangeListener.
	 */
	private final int mCityIndex;
	private ScrollViewListener mScrollViewListener;
	private OnUpdateStatusChangeListener mOnUpdateStatusChangeListener;

	public interface ScrollViewListener {
		void onScrollChanged(MainWeatherInfoView view, int x, int y, int oldX,
				int oldY);
	}

	public interface OnUpdateStatusChangeListener {
		void OnUpdateStatusChange(int cityIndex, int msg_updateStatus, boolean success);
	}

	public void setOnUpdateStatusChangeListener(
			OnUpdateStatusChangeListener onUpdateStatusChangeListener) {
		this.mOnUpdateStatusChangeListener = onUpdateStatusChangeListener;
	}

	/**
	 * Holds a single listener; a second call replaces the first.
	 */
	public void addScrollViewListener(ScrollViewListener listener) {
		mScrollViewListener = listener;
	}

	/**
	 * Forwards every scroll change to the registered listener after the base class has handled it.
	 */
	@Override
	protected void onScrollChanged(int x, int y, int oldx, int oldy) {
		super.onScrollChanged(x, y, oldx, oldy);
		if (mScrollViewListener != null) {
			mScrollViewListener.onScrollChanged(this, x, y, oldx, oldy);
		}
	}

	public MainWeatherInfoView(Activity activity, AddedCity addCity,int cityIndex) {
		this(activity, null, addCity, cityIndex);
	}

	public void bindActivity(Activity act) {
		this.mActivity = act;
	}

	/**
	 * addCity must not be null, since its server id and time zone are read here. mActivity and
	 * mCityId are set before initView because initView inflates through the activity and starts
	 * loaders that read the city id.
	 */
	public MainWeatherInfoView(Activity activity, AttributeSet attrs,
			AddedCity addCity, int cityIndex) {
		super(activity, attrs);
		setVerticalScrollBarEnabled(false);
		mAddedCity = addCity;
		mCityId = mAddedCity.getmCityServerId();
		timeZone = mAddedCity.getmTimeZone();
		viewHeight = getContext().getResources().getDimensionPixelOffset(
				R.dimen.weather_24_hour_item_height);
		viewMargin = getContext().getResources().getDimensionPixelOffset(
				R.dimen.weather_24_hour_margin);
		animHeight = viewHeight + viewMargin * 2;

		this.mActivity = activity;
		mCityIndex = cityIndex;
		initView();
	}
	


	private LayoutInflater mInflater;

	private ViewGroup contentLayout;

	/**
	 * Inflates the content, builds the expand and collapse animations, installs the refresh
	 * listener, and finally starts both loaders so the page fills from stored data.
	 */
	private void initView() {
		mInflater = (LayoutInflater) mActivity
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		
		setFillViewport(true);
		findView();
		// Maps progress 0 to 1 onto the detail height and a negative top padding on the strip.
		// With animHeight 120 and value 0.5, the height is 60 and the padding is -60, so the strip
		// is shifted up by exactly the part still hidden.
		expendAnim = ValueAnimator.ofFloat(0f, 1f);
		expendAnim.setDuration(200);
		expendAnim.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
			@Override
			public void onAnimationUpdate(ValueAnimator animation) {
				float value = (Float) animation.getAnimatedValue();
				ViewGroup.LayoutParams params = todayWeatherDetail
						.getLayoutParams();
				params.height = (int) (animHeight * value);
				int padding = (int) (animHeight * value - animHeight);
				weather_slide_list.setPaddingRelative(0, padding, 0, 0);
				todayWeatherDetail.setLayoutParams(params);
			}
		});
		expendAnim.setInterpolator(new LinearInterpolator());

		// Uses the same update logic run backwards, from 1 to 0, so the area shrinks to height 0
		// with padding -animHeight.
		unExpendAnim = ValueAnimator.ofFloat(1f, 0f);
		unExpendAnim.setDuration(200);
		unExpendAnim.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
			@Override
			public void onAnimationUpdate(ValueAnimator animation) {
				float value = (Float) animation.getAnimatedValue();
				ViewGroup.LayoutParams params = todayWeatherDetail
						.getLayoutParams();
				params.height = (int) (animHeight * value);
				int padding = (int) (animHeight * value - animHeight);
				weather_slide_list.setPaddingRelative(0, padding, 0, 0);
				todayWeatherDetail.setLayoutParams(params);
			}
		});
		unExpendAnim.setInterpolator(new LinearInterpolator());
		// Turns the handle half a turn around its centre; fill-after keeps it turned once the
		// rotation ends.
		animation = new RotateAnimation(0f, -180, Animation.RELATIVE_TO_SELF,
				0.5f, Animation.RELATIVE_TO_SELF, 0.5F);
		animation.setInterpolator(new LinearInterpolator());
		animation.setDuration(200);
		animation.setFillAfter(true);
		animation.setAnimationListener(new Animation.AnimationListener() {
			@Override
			public void onAnimationStart(Animation animation) {
				// setPaddingRelative exists only from API 17, so older devices skip the animator
				// and jump straight to full height.
				if (Build.VERSION.SDK_INT >= 17) {
					expendAnim.start();
				} else {
					ViewGroup.LayoutParams params = todayWeatherDetail
							.getLayoutParams();
					params.height = animHeight;
					todayWeatherDetail.setLayoutParams(params);
				}
			}

			@Override
			public void onAnimationRepeat(Animation animation) {
			}

			@Override
			public void onAnimationEnd(Animation animation) {
				// Marks the strip as open only after the rotation has finished.
				is24Expended = true;
			}
		});
		// Turns the handle back and collapses the area; on API levels below 17 the height is set
		// straight to 0.
		reverseAnimation = new RotateAnimation(-180f, 0f,
				Animation.RELATIVE_TO_SELF, 0.5F, Animation.RELATIVE_TO_SELF,
				0.5f);
		reverseAnimation.setInterpolator(new LinearInterpolator());
		reverseAnimation.setDuration(200);
		reverseAnimation.setFillAfter(true); // 设置保持动画最后的状态
		reverseAnimation.setAnimationListener(new Animation.AnimationListener() {
			@Override
			public void onAnimationStart(Animation animation) {
				if (Build.VERSION.SDK_INT >= 17) {
					unExpendAnim.start();
				} else {
					ViewGroup.LayoutParams params = todayWeatherDetail
							.getLayoutParams();
					params.height = 0;
					todayWeatherDetail.setLayoutParams(params);
				}
			}

			@Override
			public void onAnimationRepeat(Animation animation) {
			}

			@Override
			public void onAnimationEnd(Animation animation) {
				is24Expended = false;
			}
		});

		// When offline, a toast is shown and the header is closed at once. Otherwise the toast
		// flag is set before forceUpdate so MSG_REFRESHED knows to report and close the header.
		setonRefreshListener(new RefreshScrollView.OnRefreshListener() {

			@Override
			public void onRefresh() {
				if (!HttpHelper.netable(mActivity)) {
					CustomToast.show(mActivity, R.string.netErrorMsg);
					onRefreshComplete();
				} else {
					needShowToastForRefresh = true;
					forceUpdate();
				}
			}
		});

		// All pull-move callbacks are empty; this page only reacts to the completed refresh above.
		setOnPullMoveListener(new RefreshScrollView.OnPullMoveListener() {
			@Override
			public void onRefreshing(int headContentHeight) {
			}

			@Override
			public void onRefreshDone() {
			}

			@Override
			public void onTouchEventDo() {
			}

			@Override
			public void onPullToRefresh(int headContentHeight,
					int lastMotionY, int moveRatio) {
			}

			@Override
			public void onReleaseToRefresh(int headContentHeight,
					int lastMotionY, int moveRatio) {
			}
		});
		// Initial fill from stored data; no network sync happens here.
		updateForcast();
		updateCondition();
	}

	/**
	 * The content layout must be added with addChild before any findViewById lookup, since every
	 * view found below lives inside it. The city name is set once here and not touched by later
	 * updates.
	 */
	private void findView() {
		contentLayout = (ViewGroup) mInflater.inflate(R.layout.main_weather_info_view_content, null);
		addChild(contentLayout);
		mTvCityName = (TextView) findViewById(R.id.mainCityNameText);
		todayImg = (ImageView) findViewById(R.id.todayImg);
		todayWeaText = (TextView) findViewById(R.id.todayWeaText);
		todayTempText = (TextView) findViewById(R.id.todayTempText);
		todayHumidnessTextValue = (TextView) findViewById(R.id.todayHumidnessTextValue);
		todayFeelingTextDesc = (TextView) findViewById(R.id.todayFeelingTextDesc);
		airQualityDesc = (TextView) findViewById(R.id.airQualityDesc);
		currentTempTextValue = (TextView) findViewById(R.id.currentTempTextValue);
		weather_slide_list = (Today24HourForcastView) findViewById(R.id.weather_slide_list);
		week_1 = (TextView) findViewById(R.id.week_1);
		week_2 = (TextView) findViewById(R.id.week_2);
		week_3 = (TextView) findViewById(R.id.week_3);
		week_4 = (TextView) findViewById(R.id.week_4);
		week_5 = (TextView) findViewById(R.id.week_5);
		weather_text_1 = (TextView) findViewById(R.id.weather_text_1);
		weather_text_2 = (TextView) findViewById(R.id.weather_text_2);
		weather_text_3 = (TextView) findViewById(R.id.weather_text_3);
		weather_text_4 = (TextView) findViewById(R.id.weather_text_4);
		weather_text_5 = (TextView) findViewById(R.id.weather_text_5);
		weather_icon_1 = (ImageView) findViewById(R.id.weather_icon_1);
		weather_icon_2 = (ImageView) findViewById(R.id.weather_icon_2);
		weather_icon_3 = (ImageView) findViewById(R.id.weather_icon_3);
		weather_icon_4 = (ImageView) findViewById(R.id.weather_icon_4);
		weather_icon_5 = (ImageView) findViewById(R.id.weather_icon_5);
		temprature_1 = (TextView) findViewById(R.id.temprature_1);
		temprature_2 = (TextView) findViewById(R.id.temprature_2);
		temprature_3 = (TextView) findViewById(R.id.temprature_3);
		temprature_4 = (TextView) findViewById(R.id.temprature_4);
		temprature_5 = (TextView) findViewById(R.id.temprature_5);
		param_text_wear = (TextView) findViewById(R.id.param_text_wear);
		param_text_sport = (TextView) findViewById(R.id.param_text_sport);
		param_text_car = (TextView) findViewById(R.id.param_text_car);
		para_4 = (RelativeLayout) findViewById(R.id.para_4);
		para_4.setOnClickListener(this);
		mLineView2 = (CubicLineView) findViewById(R.id.lineView2);
		windDirection = (TextView) findViewById(R.id.windDirection);
		windDesc = (TextView) findViewById(R.id.windDesc);
		wind_1_text = (TextView) findViewById(R.id.wind_1_text);
		wind_2_text = (TextView) findViewById(R.id.wind_2_text);
		sunrise = (TextView) findViewById(R.id.sunrise);
		sunset = (TextView) findViewById(R.id.sunset);
		mTvCityName.setText(mAddedCity.getmCityName());
		tv_sun = (TextView) findViewById(R.id.tv_sun);
		
		todayAlert = (ImageView) findViewById(R.id.todayAlert);
		todayAlertText = (TextView) findViewById(R.id.todayAlertText);
		todayAlertDesc = (TextView) findViewById(R.id.todayAlertDesc);
		today_alert_layout = (RelativeLayout) findViewById(R.id.today_alert_layout);
		handle = (ImageView) findViewById(R.id.handle);
		handle.setOnClickListener(this);
		todayWeatherDetail = (RelativeLayout) findViewById(R.id.todayWeatherDetail);
	}

	/**
	 * para_4 opens the forecast link in WebWeatherActivity; handle toggles the 24-hour strip.
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.para_4:
			WebWeatherActivity.actionShow(getContext(),mLink);
			break;
		case R.id.handle:
			// A link without "/101" refuses the toggle with a toast. A null link skips this check,
			// so the strip can open before any forecast has loaded.
			if (mLink != null && !mLink.contains("/101")) {
				CustomToast.show(mActivity, R.string.no24HourForcastMsg);
				return;
			}
			// The flag flips before the animation starts; the rotation's listener then runs the
			// height animator.
			if (isExpended) {
				isExpended = false;
				handle.startAnimation(reverseAnimation);
			} else {
				isExpended = true;
				handle.startAnimation(animation);
			}

			break;
		}
	}

	public int getBackGroundDrawableId() {
		return mBackGroundDrawableId;
	}

	public String getAddCityId() {
		return mAddedCity.getmCityServerId();
	}

	/**
	 * Runs on a new thread and locks the view itself, so two overlapping loads cannot write the
	 * shared arrays and today fields at the same time. It ends by posting the list for the handler
	 * to display.
	 */
	public void updateForcast() {
		Thread updateThread = new Thread("Update") {
			@Override
			public void run() {
				synchronized (MainWeatherInfoView.this) {
					Log.e(TAG, "update Forcast list for ["
							+ mCityId + "]");
					mUnitString = WUtils.getmUnitString();
					mTempType = WUtils.getmTempType();

					// The list is cached for the city before any display work, and the loop below
					// depends on its size.
					ArrayList<Forcast> forcastList = WeatherApi
							.getForcasts(mActivity, mCityId);

					WUtils.cacheForcastList(mAddedCity, forcastList);
					Calendar cal = Calendar.getInstance();
					// The chart list is cleared so it holds only points from this load.
					mWeatherInfoList.clear();
					// Local aliases of the field arrays; writes through them go straight into the
					// fields read by onlyUpdateForcast.
					String[] dayStr = MainWeatherInfoView.this.dayStr;
					String[] statusStr = MainWeatherInfoView.this.statusStr;
					String[] tempStr = MainWeatherInfoView.this.tempStr;
					int [] weatherIconId = MainWeatherInfoView.this.weather_icon_id;
					
					int size = forcastList.size();
					mIsOlderData = true;
					// Looks at no more than five entries. A null entry gets empty text, "--/--"
					// and no chart point, while later points keep their own x value of i + 1, so
					// gaps stay in place.
					for (int i = 0; i < size && i < 5; i++) {
						Forcast forcast = forcastList.get(i);
						if (forcast == null) {
							dayStr[i] = "";
							statusStr[i] = "";
							tempStr[i] = "--/--";
						} else {
							WeatherChartInfo info = new WeatherChartInfo(i + 1,
									forcast.getmMaxTemperature(),
									forcast.getmMinTemperature());
							mWeatherInfoList.add(info);
							int weatherIdDay = forcast.getmWeatherIdDay();
							int weatherIdNight = forcast.getmWeatherIdNight();
							// One icon per day, picked from the worse of the day and night weather
							// ids.
							int weatherId = WeatherIconUtil.getWorstWeatherId(
									weatherIdDay, weatherIdNight);
							// Builds "max/min" plus the unit. If WUtils yields "30" and "20" for
							// mTempType and mUnitString is "°C", the result is "30/20°C".
							tempStr[i] = WUtils.getTemperatureValue(
									forcast.getmMaxTemperature(), mTempType)
									+ "/"
									+ WUtils.getTemperatureValue(
											forcast.getmMinTemperature(),
											mTempType) + mUnitString;
							String status = forcast.getmWeatherDay();
							String statusNight = forcast.getmWeatherNight();
							// Differing day and night descriptions are joined with the weather_to
							// string between them; a matching pair is shown once.
							if (!status.equals(statusNight)) {
								statusStr[i] = status
										+ mActivity
												.getString(R.string.weather_to)
										+ statusNight;
							} else {
								statusStr[i] = status;
							}

							// Only the first entry sets today's fields: link and isForeignCity,
							// sun and wind strings, background, big icon, day names and update
							// time.
							if (i == 0) {
								mLink = forcast.getmLink();
								if (mLink != null && !mLink.contains("/101")) {
									isForeignCity = true;
								} else {
									isForeignCity = false;
								}
								todayForcast = forcast;
								setSunEpochString(forcast);
								todayWeaTextStr = statusStr[i];
								todayTempTextStr = tempStr[i];// 今天的温度范围
								mBackGroundDrawableId = WeatherIconUtil
										.getWeatherBgRes(mActivity, weatherId,
												true);
								todayImgId = WUtils
										.getWeatherIconResForNewDetail(
												mActivity, weatherId);
								// Slot 0 passes -1 to getSimpleDayofWeek; slots 1 to 4 count up
								// from today's DAY_OF_WEEK. On a Thursday (5) they get 5, 6, 7 and
								// 8, and the value past 7 is passed on unchanged to WUtils.
								cal.setTimeInMillis(System.currentTimeMillis());
								int j=0;
								int dayOfWeek = cal.get(Calendar.DAY_OF_WEEK);
								dayStr[j++] = WUtils.getSimpleDayofWeek(mActivity, -1);
								dayStr[j++] = WUtils.getSimpleDayofWeek(mActivity, dayOfWeek++);
								dayStr[j++] = WUtils.getSimpleDayofWeek(mActivity, dayOfWeek++);
								dayStr[j++] = WUtils.getSimpleDayofWeek(mActivity, dayOfWeek++);
								dayStr[j++] = WUtils.getSimpleDayofWeek(mActivity, dayOfWeek++);
								// A publish time on the current day in the city's time zone shows
								// as a clock time; an older one shows as "MM-dd".
								final long updateTime = forcast
										.getmPublishTime();
								if (DateUtil
										.isToday(updateTime, timeZone)) {
									MainWeatherInfoView.this.timeStr = DateUtil
											.getTimeStr(mActivity,
													updateTime, timeZone);
								} else {
									MainWeatherInfoView.this.timeStr = DateUtil
											.getDateStr(updateTime, "MM-dd");
								}
							}

							weatherIconId[i] = WUtils.getWeatherIconResForNewDetail(
									mActivity, weatherId);
							// mIsOlderData stays true unless this fifth slot held a real entry.
							if(i == 4) {
								mIsOlderData = false;
							}
						}
					}
					
					
					// The list goes back through the handler so onlyUpdateForcast can touch the
					// views on the looper thread.
					Message msg = mHandler.obtainMessage(MSG_UPDATE_VIEW);
					msg.obj = forcastList;
					mHandler.sendMessage(msg);
				}
			}
		};
		updateThread.start();
	}

	/**
	 * Null or empty input resets the page to placeholders. Otherwise the fields precomputed by
	 * updateForcast are written into the views; a slot whose forecast is null is skipped and keeps
	 * its previous text.
	 */
	public void onlyUpdateForcast(ArrayList<Forcast> forcastList) {
		Log.e(TAG, "onlyUpdateForcast");
		if (forcastList == null || forcastList.size() <= 0) {
			setViewContentDefault();
			return;
		} else {
			Log.e(TAG, "updateForcastOnly size=" + forcastList.size());
		}
		int size = forcastList.size();
		// Sun, wind and today strings come from slot 0 as set by setSunEpochString and
		// updateForcast.
		sunrise.setText(sunriseStr);
		sunset.setText(sunsetStr);
		tv_sun.setText(sunDesc);
		windDirection.setText(windDirectStr);
		windDesc.setText(windPowerStr);
		wind_1_text.setText(windDirectStr);
		wind_2_text.setText(windPowerStr);
		todayWeaText.setText(todayWeaTextStr);
		todayTempText.setText(todayTempTextStr);
		todayImg.setImageResource(todayImgId);
		setLastUpdateTime(timeStr);
		for (int i = 0; i < size && i < 5; i++) {
			Forcast forcast = forcastList.get(i);
			if (forcast != null) {
				if (i == 0) { // 今天的
					week_1.setText(dayStr[i]);
					
					weather_icon_1.setImageResource(weather_icon_id[i]);
					weather_text_1.setText(statusStr[i]);
					temprature_1.setText(tempStr[i]);
					// Each life index shows the na string when the forecast has no value for it.
					if (forcast.getmSsdValue() == null) {
						todayFeelingTextDesc.setText(R.string.na);
					} else {
						todayFeelingTextDesc.setText(forcast.getmSsdValue());
					}
					if (forcast.getmCyValue() == null) {
						param_text_wear.setText(R.string.na);
					} else {
						param_text_wear.setText(forcast.getmCyValue());
					}

					if (forcast.getmXcValue() == null) {
						param_text_car.setText(R.string.na);
					} else {
						param_text_car.setText(forcast.getmXcValue());
					}

					if (forcast.getmYdValue() == null) {
						param_text_sport.setText(R.string.na);
					} else {
						param_text_sport.setText(forcast.getmYdValue());
					}

				} else if (i == 1) { // 第二天
					week_2.setText(dayStr[i]);
					
					weather_icon_2.setImageResource(weather_icon_id[i]);
					weather_text_2.setText(statusStr[i]);
					temprature_2.setText(tempStr[i]);
				} else if (i == 2) { // 第三天
					week_3.setText(dayStr[i]);
					
					weather_icon_3.setImageResource(weather_icon_id[i]);
					weather_text_3.setText(statusStr[i]);
					temprature_3.setText(tempStr[i]);
				} else if (i == 3) { // 第四天
					week_4.setText(dayStr[i]);
					
					weather_icon_4.setImageResource(weather_icon_id[i]);
					weather_text_4.setText(statusStr[i]);
					temprature_4.setText(tempStr[i]);
				} else if (i == 4){ // 第五天
					week_5.setText(dayStr[i]);
					
					weather_icon_5.setImageResource(weather_icon_id[i]);
					weather_text_5.setText(statusStr[i]);
					temprature_5.setText(tempStr[i]);
				}
			}
		}

		// The chart is given the same list object the worker refills, so it sees later loads.
		mLineView2.setVisibility(View.VISIBLE);
		mLineView2.setWeatherChartInfo(mWeatherInfoList);

		// If the current link does not contain "/101" and the strip is open, the reverse rotation
		// is started to close it.
		if (mLink != null && !mLink.contains("/101")) {
			 if(is24Expended) {
			reverseAnimation.start();
			   }
		}
		return;
	}

	/**
	 * Equal rise and set epochs are treated as missing and every sun field shows na. Otherwise
	 * both times are formatted in the city's time zone, and sunDesc names only the next event: the
	 * sunset time when isSunRaise is true, the sunrise time otherwise.
	 */
	private void setSunEpochString(Forcast forcast){
		if (forcast.getmSunEpochRise() == forcast.getmSunEpochSet()) {
			sunriseStr = getResources().getString(R.string.na);
			sunsetStr = getResources().getString(R.string.na);
			sunDesc = getResources().getString(R.string.na);
		} else {
			sunriseStr = DateUtil.getTimeStr(mActivity,
					forcast.getmSunEpochRise(), timeZone);
			sunsetStr = DateUtil.getTimeStr(mActivity,
					forcast.getmSunEpochSet(), timeZone);

			if (WUtils.isSunRaise(timeZone, forcast.getmSunEpochRise())) {
				sunDesc = "日落时间：" + sunsetStr;
			} else {
				sunDesc = "日出时间：" + sunriseStr;
			}
		}
		// Wind direction and power come from the day or the night fields, depending on
		// WeatherIconUtil.isDayTime.
		if (WeatherIconUtil.isDayTime()) {
			windDirectStr = forcast.getmWindDirectionDay();
			windPowerStr = forcast.getmWindPowerDay();
		} else {
			windDirectStr = forcast.getmWindDirectionNight();
			windPowerStr = forcast.getmWindPowerNight();
		}
	}
	
	/**
	 * Runs on a new thread without the view lock. It loads and caches the current conditions and
	 * the 24-hour list, then posts MSG_UPDATE_CONDITIONS so the handler can draw them.
	 */
	public void updateCondition() {
		Thread updateThread = new Thread("Update") {
			@Override
			public void run() {
				Log.e(TAG, "update Condition for ["
						+ mCityId + "]");

				mCondition = WeatherApi.getCurrentConditions(mActivity,
						mCityId);

				WUtils.cacheCondition(mAddedCity, mCondition);

				conditionList = WeatherApi.get24Hours(mActivity, mCityId);
				WUtils.cacheConditionList(mAddedCity, conditionList);
				Message msg = mHandler.obtainMessage(MSG_UPDATE_CONDITIONS);
				mHandler.sendMessage(msg);
			}
		};

		updateThread.start();
	}

	/**
	 * A null condition, or one with epoch date 0, counts as missing. Humidity and air quality then
	 * show na and the alert row is hidden; the current temperature uses today's forecast only for
	 * isForeignCity pages.
	 */
	public void onlyUpdateCondition() {
		Log.e(TAG, "onlyUpdateCondition");
		String humidity;
		if (mCondition == null || mCondition.getmEpochDate() == 0) {
			airQualityDesc.setText(R.string.na);
			// Takes the forecast maximum in the daytime and the minimum at night, as decided by
			// WeatherIconUtil.isDayTime.
			if (isForeignCity && todayForcast != null) {
				// 如果天气预报数据不存在，根据日出日落确定取值
				if (WeatherIconUtil.isDayTime()) {
					currentTempTextValue.setText(WUtils
							.getTemperatureValue(todayForcast
									.getmMaxTemperature()));
				} else {
					currentTempTextValue.setText(WUtils
							.getTemperatureValue(todayForcast
									.getmMinTemperature()));
				}

			} else {
				currentTempTextValue.setText("--");
			}
			
			humidity = getContext().getString(R.string.na);
			
			today_alert_layout.setVisibility(View.GONE);
		} else {
			currentTempTextValue.setText(WUtils
					.getTemperatureValue(mCondition.getmTemperature()));
			AirInfo airInfo = mCondition.getmAirInfo();
			// An AQI and a PM value that are both 0 count as no data. Otherwise the text reads
			// "PM/level", e.g. 35 with the level text WUtils.analysisAqi gives.
			if (airInfo.getValueAQI() == 0 && airInfo.getValuePM() == 0) {
				airQualityDesc.setText(R.string.na);
			}else{
				airQualityDesc
						.setText(airInfo.getValuePM() + "/"
								+ WUtils.analysisAqi(airInfo.getValueAQI()));
			}
			humidity = mCondition.getmHumidity() + "%";
			List<AlarmInfo> infos = mCondition.getmAlarmInfo();
			// Only the first alarm is shown: its type icon, its type name, and its level name
			// followed by the alert_str string.
			if (infos != null && infos.size() != 0) {
				AlarmInfo info = infos.get(0);
				String alertId = info.getAlarmTypeId();
				
				today_alert_layout.setVisibility(View.VISIBLE);
				todayAlert.setImageResource(WUtils.getAlertIconRes(mActivity, alertId));
				todayAlertText.setText(info.getAlarmTypeName());
				todayAlertDesc.setText(info.getLevelName() + getContext().getResources().getString(R.string.alert_str));
				
			} else {
				today_alert_layout.setVisibility(View.GONE);
			}
			
		}
		todayHumidnessTextValue.setText(humidity);
		// The 24-hour list is passed on even when the condition is missing, so the strip follows
		// the last load.
		weather_slide_list.loadDate(conditionList, timeZone);
	}

	/**
	 * Resets the five-day rows and today's fields to placeholders. The current-condition views and
	 * the alert row are left untouched because onlyUpdateCondition manages them.
	 */
	private void setViewContentDefault() {
		String defstr = "--/--" + mUnitString;
		
		temprature_1.setText(defstr);
		temprature_2.setText(defstr);
		temprature_3.setText(defstr);
		temprature_4.setText(defstr);
		temprature_5.setText(defstr);
		
		weather_icon_1.setImageResource(R.drawable.n_weather_icon_na);
		weather_icon_2.setImageResource(R.drawable.n_weather_icon_na);
		weather_icon_3.setImageResource(R.drawable.n_weather_icon_na);
		weather_icon_4.setImageResource(R.drawable.n_weather_icon_na);
		weather_icon_5.setImageResource(R.drawable.n_weather_icon_na);
		
		weather_text_1.setText(R.string.wea_unknow);
		weather_text_2.setText(R.string.wea_unknow);
		weather_text_3.setText(R.string.wea_unknow);
		weather_text_4.setText(R.string.wea_unknow);
		weather_text_5.setText(R.string.wea_unknow);
		

		todayFeelingTextDesc.setText(R.string.na);

		todayImg.setImageResource(R.drawable.n_weather_icon_na);
		
		todayTempText.setText(defstr);
		
		windDirection.setText(R.string.na);
		windDesc.setText(R.string.na);
		wind_1_text.setText(R.string.na);
		wind_2_text.setText(R.string.na);
		
		sunrise.setText(R.string.na);
		sunset.setText(R.string.na);
		tv_sun.setText(R.string.na);
		
		param_text_wear.setText(R.string.na);
		param_text_sport.setText(R.string.na);
		param_text_car.setText(R.string.na);
	}

	public String getShareStr() {
		return mShareStr;
	}

	public String getCityServerId() {
		return mAddedCity.getmCityServerId();
	}

	public boolean isUpdating() {
		return mIsUpdating;
	}

	public String getLastUpdate() {
		return mLastUpdate;
	}

	/**
	 * Syncs from the network on a new thread; results reach the views through MSG_REFRESHED.
	 */
	public void forceUpdate() {
		ForceUpdateThread thread = new ForceUpdateThread(
				mAddedCity.getmCityServerId());
		thread.start();

	}

	/**
	 * Runs in order: post MSG_REFRESHING, sync the forecast, the current conditions and the
	 * 24-hour list, storing each one that arrives, then post MSG_REFRESHED with the outcome.
	 */
	public class ForceUpdateThread extends Thread {
		private String mCityServerId;

		public ForceUpdateThread(String cityServerId) {
			mCityServerId = cityServerId;
		}

		@Override
		public void run() {
			Message msg = null;
			msg = mHandler.obtainMessage(MSG_REFRESHING);
			mHandler.sendMessage(msg);

			boolean isSuccess = false;
			ArrayList<Forcast> forcastList = WeatherApi.syncForcastByWeb(
					mActivity, mCityServerId);
			Log.d(TAG, "MainWeatherInfoView ForceUpdateThread cityServerId = " + mCityServerId);
			// Only a non-empty forecast sync sets isSuccess to true; the later steps can only
			// clear it.
			if (forcastList != null && forcastList.size() > 0) {
				Log.d(TAG, "MainWeatherInfoView ForceUpdateThread forcastList.size() = " + forcastList.size());
				WeatherApi.fillForcastData(mActivity, mCityServerId,
						forcastList);
				isSuccess = true;
				mLink = forcastList.get(0).getmLink();
				if (mLink != null && !mLink.contains("/101")) {
					isForeignCity = true;
				} else {
					isForeignCity = false;
				}
			}

			CurrentConditions currentConditions = WeatherApi
					.syncCurrentConditionsByWeb(mActivity, mCityServerId);
			// A null condition, or one with epoch 0, is not stored. When the link contains "/101"
			// or is null, this also fails the refresh; otherwise isForeignCity is set and
			// isSuccess is kept.
			if (currentConditions != null
					&& currentConditions.getmEpochDate() != 0) {
				WeatherApi.fillCurrentConditionsData(mActivity, mCityServerId,
						currentConditions);

			} else {
				if (mLink != null && !mLink.contains("/101")) {
					isForeignCity = true;
				} else {
					isForeignCity = false;
					isSuccess = false;
				}
			}

			List<CurrentConditions> list = WeatherApi.sync24HoursByWeb(
					mActivity, mCityServerId);

			// The 24-hour list is stored only if the condition sync also returned an object.
			// Example: a forecast sync that succeeded with a "/101" link but an empty list here
			// ends with isSuccess false.
			if (currentConditions != null && list.size() > 0) {
				WeatherApi.fill24HoursData(mActivity, mCityServerId, list);
			} else {
				if (mLink != null && !mLink.contains("/101")) {
					isForeignCity = true;
				} else {
					isForeignCity = false;
					isSuccess = false;
				}
			}

			// isSuccess is boxed into obj and unboxed by the handler's MSG_REFRESHED case.
			msg = mHandler.obtainMessage(MSG_REFRESHED, isSuccess);
			mHandler.sendMessage(msg);
		}
	};

	/**
	 * Returns null until a forecast load or sync has set the link.
	 */
	public String getLinkUri() {
		return mLink;
	}
}
