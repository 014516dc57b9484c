/*
 * Shows one swipeable weather page per saved city, with page dots and a full-screen background
 * that follows the page on screen, after an optional data-usage notice at launch. onCreate either
 * builds the main layout or shows the notice, and the notice's positive choice relaunches the
 * activity. Each onResume calls fillOrRefreshView, which rebuilds the pages when mBCityListChange
 * is set. Pages are built either all at once in initCityView, after a result from another screen,
 * or one per handler message in fillCityWeatherInfoViewByIndex, chained through ASYNC_INIT_VIEW
 * messages. While paused, that chain switches to loadWeatherDate, which fetches and caches each
 * remaining city's data on a thread instead of building views. A broadcast receiver flags
 * city-list changes and pushes condition and forecast updates into pages already built.
 */
package com.lenovo.laweather.activity;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lenovo.laweather.R;
import com.lenovo.laweather.util.CustomToast;
import com.lenovo.laweather.util.StartAvtUtil;
import com.lenovo.laweather.util.WUtils;
import com.lenovo.laweather.widget.MainWeatherInfoView;
import com.lenovo.laweather.widget.ScrollLayout;
import com.lenovo.weather.api.BroadcastApi;
import com.lenovo.weather.api.WeatherApi;
import com.lenovo.weather.data.AddedCity;
import com.lenovo.weather.net.HttpHelper;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;

/**
 * Acts as listener for its pages' update status, which refreshes the background, and for their
 * scroll changes, and as click listener for the add-city and logo buttons.
 */
public class MainActivity extends Activity implements View.OnClickListener,
        MainWeatherInfoView.OnUpdateStatusChangeListener, MainWeatherInfoView.ScrollViewListener {

    /**
     * Pairs a built page with its position in mAllCityList; pages are appended in list order, so
     * cityIndex also equals the entry's position in mSubViewInfos.
     */
    public class SubViewInfo {
        public MainWeatherInfoView subView;
        public int cityIndex;

        public SubViewInfo(MainWeatherInfoView subViewTmp, int cityIndexTmp) {
            this.subView = subViewTmp;
            this.cityIndex = cityIndexTmp;
        }
    }

    /**
     * Intent extra that skips the data notice for this one launch without saving the choice.
     */
    private static final String EXTRA_ONCE = "once";
    public static final String KEY_IS_FROM_WIDGET = "KEY_IS_FROM_WIDGET";
    public static final String KEY_IS_CITY_NAME_CLICK = "KEY_IS_CITY_NAME_CLICK";
    private ScrollLayout mScrollLayout;
    private LinearLayout mLlPageIndicator;
    /**
     * Full-screen background that shows the current page's drawable; its image alpha and its
     * background resource drive the cross-fade in the handler.
     */
    private ImageView mIvWeatherBg2;
    /**
     * Pages built so far, in city order; during an asynchronous build it holds fewer entries than
     * mAllCityList, and its size is the index of the next page to build.
     */
    private ArrayList<SubViewInfo> mSubViewInfos = new ArrayList<MainActivity.SubViewInfo>();
    /**
     * Index of the page on screen; saved across recreation and reset to 0 when it is not below the
     * number of built pages.
     */
    private int mCurGuidePageIndex = 0;
    private static final int MAX_ALPHA_VALUE = 255;
    private ArrayList<AddedCity> mAllCityList = new ArrayList<AddedCity>();
    public final static int CODE_CITY_LIST = 0;
    private static final int CODE_WELCOME_TO_MAIN = 1002;
    public static final String EXTRA_FROM_WEATHER_MAIN_PAGE = "fromWeatherMainPage";
    /**
     * Set when the pages must be rebuilt on the next fillOrRefreshView: at first view setup and by
     * city-change broadcasts; cleared when a rebuild starts.
     */
    private boolean mBCityListChange;
    /**
     * True until the first fillOrRefreshView finishes; while true, an empty city list opens the
     * add-city screen instead of closing the activity.
     */
    private boolean mBFistLaunchActivity;
    private MyReceiver mMyReceiver;
    /**
     * When true, the next rebuild runs synchronously through initCityView; set by onActivityResult
     * and cleared by initCityView.
     */
    private boolean asyncinit = false;
    private boolean mDestroyed = false;
    /**
     * Set in onPause and cleared on refresh; while set, ASYNC_INIT_VIEW steps fetch data through
     * loadWeatherDate instead of building views.
     */
    private boolean flagLoadWeatherDate = false;
    /**
     * Screen height in pixels, read once in initThisView for scroll calculations.
     */
    private int mScreenHeight;
    boolean mDisplayDataTip = false;
    private CheckBox mDisplayOnceCheckBox;
    private TextView mMessage;
    private static final String PREF_DATA_TIP_DISPLAY_ONCE = "PREF_DATA_TIP_DISPLAY_ONCE";
    /**
     * True once the main layout is in use; it gates refreshing in onResume and unregistering the
     * receiver in onDestroy.
     */
    private boolean isMainActivityInited = false;
    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The notice shows unless it was turned off in preferences or this launch carries
        // EXTRA_ONCE from an earlier notice.
        mDisplayDataTip = isDisplayDataTip(this)
                && !getIntent().getBooleanExtra(EXTRA_ONCE, false);

        if (mDisplayDataTip) {
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED,
                    WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED);
        } else {
            // The theme is applied before super.onCreate so it takes effect for the views; the
            // notice path keeps the default theme.
            setTheme(R.style.OneActionbar);
        }

        Log.e("WeatherDbg", "debug MainActivity onCreate");
        super.onCreate(savedInstanceState);

        if (!mDisplayDataTip) {
            setContentView(R.layout.main_activity);
            setStatusBarTransparent();
            WUtils.initTempratureType(MainActivity.this);
            isMainActivityInited = true;
            // The activity carries on without network; the toast only warns.
            if(!HttpHelper.netable(this))
            {
                CustomToast.show(this, R.string.netErrorMsg);
            }
            initThisView();
        } else {
            WeatherNotificationDialogBuilder builder = new WeatherNotificationDialogBuilder();
            builder.setListener(new WeatherNotificationDialogBuilder.OnPositiveClickListener() {

                @Override
                public void onClick(boolean isChecked) {

                    // Relaunches this activity with CLEAR_TOP and SINGLE_TOP; ticking the box
                    // saves the choice for good, otherwise EXTRA_ONCE skips the notice only for
                    // the relaunched instance.
                    Intent intent = new Intent(MainActivity.this, MainActivity.class);

                    if (isChecked) {

                        setDisplayDataTip(false);
                    } else {
                        intent.putExtra(EXTRA_ONCE, true);
                    }
                    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
                    // When opened from the weather main page, this instance stays and waits for
                    // the result, which onActivityResult uses to close a WelcomActivity2;
                    // otherwise it finishes right after the relaunch. Passing 0, 0 to
                    // overridePendingTransition suppresses the transition animation.
                    if (MainActivity.this.getIntent().getBooleanExtra(
                            EXTRA_FROM_WEATHER_MAIN_PAGE, false)) {
                        MainActivity.this.startActivityForResult(intent, CODE_WELCOME_TO_MAIN);
                        MainActivity.this.overridePendingTransition(0, 0);
                    } else {
                        MainActivity.this.startActivity(intent);
                        MainActivity.this.overridePendingTransition(0, 0);
                        MainActivity.this.finish();
                    }

                }
            });
            builder.setNegativeClickListener(new WeatherNotificationDialogBuilder.OnNegativeClickListener() {

                @Override
                public void onClick() {
                    // Declining the notice closes the activity without building any page.
                    MainActivity.this.finish();
                }
            });
            String title = getString(R.string.time_weather_dialog_name);

            builder.setupView(title, this);

        }
        Log.e("WeatherDbg", "debug MainActivity onCreate END");
    }

    /**
     * Starts from the framework's config_showNavigationBar boolean, then lets the qemu.hw.mainkeys
     * system property override it: "1" means hardware keys and no bar, "0" forces a bar.
     * SystemProperties is hidden from apps, so it is reached by reflection, and any failure keeps
     * the resource value.
     */
    private static boolean checkDeviceHasNavigationBar(Context context) {
        boolean hasNavigationBar = false;
        Resources rs = context.getResources();
        int id = rs.getIdentifier("config_showNavigationBar", "bool", "android");
        if (id > 0) {
            hasNavigationBar = rs.getBoolean(id);
        }
        try {
            Class systemPropertiesClass = Class.forName("android.os.SystemProperties");
            Method m = systemPropertiesClass.getMethod("get", String.class);
            String navBarOverride = (String) m.invoke(systemPropertiesClass, "qemu.hw.mainkeys");
            if ("1".equals(navBarOverride)) {
                hasNavigationBar = false;
            } else if ("0".equals(navBarOverride)) {
                hasNavigationBar = true;
            }
        } catch (Exception e) {
        }
        return hasNavigationBar;
    }

    @TargetApi(Build.VERSION_CODES.KITKAT)
    private void setStatusBarTransparent() {
        // On KitKat and later the status bar always becomes translucent; the navigation bar does
        // so only when the device shows none on screen.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) { // 4.4
            Window window = getWindow();
            window.setFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS,
                    WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            if (!checkDeviceHasNavigationBar(this)) {
                window.setFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION,
                        WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);
            }
            // Also calls a ROM-specific Window method by reflection when it exists; on other
            // systems getMethod throws NoSuchMethodException, which is only logged.
            try {
                Method method = window.getClass().getMethod("romUI_setStatusBarTransparent",
                        boolean.class);
                method.invoke(window, true);
            } catch (IllegalAccessException e) {
                e.printStackTrace();
            } catch (IllegalArgumentException e) {
                e.printStackTrace();
            } catch (InvocationTargetException e) {
                e.printStackTrace();
            } catch (NoSuchMethodException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Builds the notice as an AlertDialog: Exit and the back key finish the activity, while
     * Continue optionally saves the choice, marks the activity initialised and fills the pages.
     * Touches outside the dialog do not dismiss it.
     */
    private void showDataTip() {
        View view = LayoutInflater.from(this).inflate(R.layout.welcome_dialog, null);
        mDisplayOnceCheckBox = (CheckBox) view.findViewById(R.id.checkBox);
        String title = getString(R.string.time_weather_dialog_name);
        mMessage = (TextView) view.findViewById(R.id.mssage);
        mMessage.setText(String.format(
                getString(R.string.tw_network_check_dialog_message), title));
        AlertDialog dlg = new AlertDialog.Builder(this, R.style.AlertTheme).setView(view)
                .setNegativeButton(R.string.exit, new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        finish();
                    }
                }).setPositiveButton(R.string.continue_str, new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if (mDisplayOnceCheckBox.isChecked()) {
                            setDisplayDataTip(false);
                        }
                        // Marks the main layout as in use before filling, so later onResume calls
                        // refresh the pages too.
                        isMainActivityInited = true;
                        if (!HttpHelper.netable(MainActivity.this)) {
                            CustomToast.show(MainActivity.this, R.string.netErrorMsg);
                        }
                        fillOrRefreshView();
                    }
                }).setOnKeyListener(new DialogInterface.OnKeyListener() {
                    @Override
                    public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                        // Back is acted on at key-up only, so one press finishes once; returning
                        // false leaves the event to the dialog's default handling.
                        if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_UP)
                        {
                            finish();
                            return false;
                        } else {
                        return false; // 默认返回 false
                        }
                    }
        }).create();
        dlg.setTitle(String.format(
                getString(R.string.data_usage_reminder
        ), title));
        dlg.setCanceledOnTouchOutside(false);
        dlg.show();
    }

    /**
     * Stores whether the notice should show again. commit writes synchronously, and
     * MODE_MULTI_PROCESS makes other processes reading the same file reload the new value. A
     * broadcast of type 2 through BroadcastApi follows each write.
     */
    public void setDisplayDataTip(boolean isDisplay) {
        @SuppressWarnings("deprecation")
        SharedPreferences settings = getSharedPreferences("data_tip_display",
                Context.MODE_MULTI_PROCESS);
        SharedPreferences.Editor editor = settings.edit();
        editor.putBoolean(PREF_DATA_TIP_DISPLAY_ONCE, isDisplay);
        editor.commit();

        BroadcastApi.sendBroadcast(this, 2, null);

    }

    /**
     * Wires the main layout: page changes move the dots and background, the handler is shared with
     * ScrollLayout, and the receiver is registered here and unregistered in onDestroy. The screen
     * height is cached for onScrollChanged.
     */
    private void initThisView() {
        mScrollLayout = (ScrollLayout) findViewById(R.id.scrollLayout);
        mScrollLayout.setOnViewChangeListener(new ScrollLayout.OnViewChangeListener() {

            @Override
            public void OnViewChange(int position) {
                setcurrentPoint(position);
            }
        });
        mScrollLayout.setHandler(mHandler);
        mLlPageIndicator = (LinearLayout) findViewById(R.id.llPageIndicator);
        // Forces a full rebuild on the first fillOrRefreshView.
        mBCityListChange = true;
        mBFistLaunchActivity = true;
        mIvWeatherBg2 = (ImageView)findViewById(R.id.ivWeatherBg2);
        mMyReceiver = new MyReceiver(this);
        mMyReceiver.registerAction();
        View btn_logo = findViewById(R.id.btn_logo);
        btn_logo.setOnClickListener(this);
        View view = findViewById(R.id.btn_addCity);
        view.setOnClickListener(this);
        view.setContentDescription(getString(R.string.cvaa_main_addcity_btn));
        DisplayMetrics dm = new DisplayMetrics();
        this.getWindowManager().getDefaultDisplay().getMetrics(dm);
        mScreenHeight = dm.heightPixels;
        mScrollLayout.setToScreen(mCurGuidePageIndex);
    }

    /**
     * Defaults to true, so a fresh install shows the notice until the user turns it off.
     */
    public static boolean isDisplayDataTip(Context context) {

        boolean isDisplay = true;

        @SuppressWarnings("deprecation")
        SharedPreferences settings = context.getSharedPreferences("data_tip_display",
                Context.MODE_MULTI_PROCESS);
        isDisplay = settings.getBoolean(PREF_DATA_TIP_DISPLAY_ONCE, isDisplay);

        return isDisplay;
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // 保存当前页，用于屏幕切换时候能够正确的显示切换之前的页面
        outState.putInt("currentIndex", mCurGuidePageIndex);
        // Saved so that a recreated activity which already passed its first refresh does not
        // reopen the add-city screen on an empty list; restore falls back to true when the key is
        // absent.
        outState.putBoolean("mBFistLaunchActivity", mBFistLaunchActivity);
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        mCurGuidePageIndex = savedInstanceState.getInt("currentIndex");
        mBFistLaunchActivity = savedInstanceState.getBoolean("mBFistLaunchActivity", true);
    }

    /**
     * Pages are filled only once the main layout is active; while the notice is up, nothing is
     * built.
     */
    public void onResume() {
        super.onResume();
        Log.e("WeatherDbg", "debug MainActivity onResume");
        if (isMainActivityInited) {
            fillOrRefreshView();
        }
        Log.e("WeatherDbg", "debug MainActivity onResume END");
    }

    private void fillOrRefreshView() {

        // Back in the foreground, the remaining async steps build views again rather than prefetch
        // data.
        flagLoadWeatherDate = false;
        if (mHandler != null) {
            // 异步加载天气数据时销毁消息
            mHandler.removeMessages(ASYNC_INIT_VIEW);

        }
        if (mBCityListChange) {
            // A result from another screen asks for a synchronous rebuild, so mAllCityList and
            // every page exist before onActivityResult looks up the returned city.
            if (asyncinit) {
                initCityView();
            } else {
                initCityViewAsyn();
            }
        } else {
           // Continues an asynchronous build whose pending step was dropped above.
           if (mAllCityList != null && mSubViewInfos.size() < mAllCityList.size()) {
               fillCityWeatherInfoViewByIndex(mSubViewInfos.size());
           }
           mScrollLayout.setToScreen(mCurGuidePageIndex);
        }
        // After the first refresh, an empty city list closes the activity instead of opening the
        // add-city screen.
        mBFistLaunchActivity = false;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The handler ignores, through this flag, any step that loader threads post after
        // destruction.
        mDestroyed = true;
        mHandler.removeMessages(ASYNC_INIT_VIEW);
        if (mScrollLayout != null) {
            mScrollLayout.removeAllViews();
        }
        // The receiver is registered only in initThisView.
        if(isMainActivityInited){
            unregisterReceiver(mMyReceiver);
        }

    }

    /**
     * Runs only for configuration changes the manifest lets the activity handle itself; the
     * activity then closes instead of re-laying out.
     */
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        finish();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // While paused, pending ASYNC_INIT_VIEW steps prefetch data instead of adding views.
        flagLoadWeatherDate = true;
    }

    /**
     * Handler message code for one build or prefetch step, with arg1 carrying the next city index;
     * it is kept apart from codes 0 and 1, which the handler uses for background fades.
     */
    public static final int ASYNC_INIT_VIEW = 1590;

    @Override
    public void onClick(View view) {
        int itemId = view.getId();

        if (itemId == R.id.mainCityNameText) {
            return;
        }
        // Opens the city list for a result, which onActivityResult handles under CODE_CITY_LIST.
        if (itemId == R.id.btn_addCity) {
            Intent intent = new Intent();
            intent.setClass(this, CityListActivity.class);
            startActivityForResult(intent, CODE_CITY_LIST);
        } else if (itemId == R.id.btn_logo) {
            // Ignored until the page at the current index has been built.
            if (mCurGuidePageIndex < mSubViewInfos.size()) {
                WebWeatherActivity.actionShow(this, mSubViewInfos.get(mCurGuidePageIndex).subView.getLinkUri());
            }
        }
    }

    /**
     * Prefetch step used while paused. On a new thread it fetches forecast, current conditions and
     * 24-hour data for city next, caches them through WUtils, then posts ASYNC_INIT_VIEW with next
     * + 1. The chain stops when next equals the list size. For example, with 3 cities and page 0
     * built, steps 1 and 2 fetch and step 3 does nothing.
     */
    protected void loadWeatherDate(final int next) {
        Log.e("WeatherDbg", "loadWeatherDate " + next);
        if (next != mAllCityList.size()) {
            new Thread("Update") {

                public void run() {
                    AddedCity cityitem = mAllCityList.get(next);
                    WUtils.cacheForcastList(cityitem, WeatherApi.getForcasts(getBaseContext(),
                            cityitem.getmCityServerId()));
                    WUtils.cacheCondition(cityitem, WeatherApi.getCurrentConditions(
                            getBaseContext(), cityitem.getmCityServerId()));
                    WUtils.cacheConditionList(cityitem,
                            WeatherApi.get24Hours(getBaseContext(), cityitem.getmCityServerId()));
                    Message msg = Message.obtain();
                    msg.what = ASYNC_INIT_VIEW;
                    msg.arg1 = next + 1;
                    if (mHandler != null) {
                        mHandler.sendMessage(msg);
                    }

                }
            }.start();
        }
    }

    /**
     * Synchronous rebuild: clears pages and dots, reloads the ordered city list and adds a page
     * per city in one pass. A page cached by WUtils for that city is reused after rebinding its
     * listeners and activity; if that throws, a fresh page replaces it in the cache.
     */
    private void initCityView() {
        Log.e("WeatherDbg", "initCityView");
        asyncinit = false;
        mBCityListChange = false;

        mScrollLayout.removeAllViews();
        mSubViewInfos.clear();
        mLlPageIndicator.removeAllViews();

        // 从sdk获取城市列表
        mAllCityList = WUtils.getOrderedCityFromSDK(this);

        if (mAllCityList != null && mAllCityList.size() > 0) {
            int i = 0;
            for (i = 0; i < mAllCityList.size(); i++) {
                AddedCity cityItem = mAllCityList.get(i);

                MainWeatherInfoView subView = WUtils.getCachedView(cityItem);
                if (subView == null) {
                    subView = new MainWeatherInfoView(this, cityItem, i);
                    subView.setOnUpdateStatusChangeListener(this);
                    subView.addScrollViewListener(this);
                    WUtils.cacheView(cityItem, subView);
                    mScrollLayout.addView(subView);
                } else {
                    try {
                        subView.setOnUpdateStatusChangeListener(this);
                        subView.addScrollViewListener(this);
                        subView.bindActivity(this);
                        mScrollLayout.addView(subView);

                    } catch (Exception e) {
                        subView = new MainWeatherInfoView(this, cityItem, i);
                        subView.setOnUpdateStatusChangeListener(this);
                        subView.addScrollViewListener(this);
                        WUtils.cacheView(cityItem, subView);
                        mScrollLayout.addView(subView);
                    }

                }
                mSubViewInfos.add(new SubViewInfo(subView, i));
            }
            // Keeps the saved page valid when cities were removed; for example, index 3 with 2
            // pages falls back to 0.
            if (mCurGuidePageIndex >= mSubViewInfos.size()) {
                mCurGuidePageIndex = 0;
            }

            if (mSubViewInfos.size() > 0) {
                mIvWeatherBg2.setImageResource(mSubViewInfos.get(mCurGuidePageIndex).subView
                        .getBackGroundDrawableId());
                mIvWeatherBg2.setAlpha(MAX_ALPHA_VALUE);
            }

            // Dots appear only with two or more pages. The disabled dot marks the current page,
            // and location cities get their own dot image.
            if (mSubViewInfos.size() > 1) {
                mLlPageIndicator.setVisibility(View.VISIBLE);
                for (i = 0; i < mSubViewInfos.size(); i++) {
                    // 添加指示器到LinearLayout
                    ImageView view = (ImageView) getLayoutInflater().inflate(
                            R.layout.page_weather_indicator, null);
                    AddedCity cityItem = mAllCityList.get(i);
                    if (cityItem.ismIsLocation()) {
                        view.setImageResource(R.drawable.page_indicator_locate_bg);
                    } else {
                        view.setImageResource(R.drawable.page_indicator_bg);
                    }
                    if (i == mCurGuidePageIndex) {
                        view.setEnabled(false);
                    } else {
                        view.setEnabled(true);
                    }
                    mLlPageIndicator.addView(view);
                }
            } else {
                mLlPageIndicator.setVisibility(View.INVISIBLE);
            }
            mScrollLayout.setToScreen(mCurGuidePageIndex);
        } else {
            // With no cities, the first refresh sends the user to add one, and later refreshes
            // close the activity.
            if (mBFistLaunchActivity) {

                StartAvtUtil.startAddCityActivity(this, CODE_CITY_LIST);
            } else {
                finish();
            }
        }
    }

    /**
     * Asynchronous rebuild: clears the same state as initCityView, then builds only page 0. Each
     * later page is added by one ASYNC_INIT_VIEW message, so the UI thread returns to its message
     * loop between pages.
     */
    private void initCityViewAsyn() {
        Log.e("WeatherDbg", "initCityViewAsyn   1");
        mBCityListChange = false;
        mScrollLayout.removeAllViews();
        mSubViewInfos.clear();
        mLlPageIndicator.removeAllViews();

        // 从sdk获取城市列表
        mAllCityList = WUtils.getOrderedCityFromSDK(this);

        if (mAllCityList != null && mAllCityList.size() > 0) {
            fillCityWeatherInfoViewByIndex(0);
        } else {
            if (mBFistLaunchActivity) {
                StartAvtUtil.startAddCityActivity(this, CODE_CITY_LIST);
            } else {
                finish();
            }

        }

    }

    /**
     * One build step for city i. When i equals the list size, the build is done: the page index is
     * clamped, the background is set and ScrollLayout moves to the current page. Otherwise it adds
     * page i, reused from cache or new, hooks the listeners, requests a fresh update when online,
     * adds its dot and posts ASYNC_INIT_VIEW for i + 1. For example, with 2 cities, steps 0 and 1
     * add pages and step 2 finishes.
     */
    public void fillCityWeatherInfoViewByIndex(final int i) {
        Log.e("WeatherDbg", "fillCityWeatherInfoViewByIndex " + i);
        int citysize = mAllCityList.size();
        if (i == citysize) {
            if (mCurGuidePageIndex >= mSubViewInfos.size()) {
                mCurGuidePageIndex = 0;
            }
            if (mSubViewInfos.size() > 0) {
                mIvWeatherBg2.setImageResource(mSubViewInfos.get(mCurGuidePageIndex).subView
                        .getBackGroundDrawableId());
                mIvWeatherBg2.setAlpha(MAX_ALPHA_VALUE);
            }
            mScrollLayout.setToScreen(mCurGuidePageIndex);
        } else {

            AddedCity cityItem = mAllCityList.get(i);
            MainWeatherInfoView subView = WUtils.getCachedView(cityItem);
            if (subView == null) {
                subView = new MainWeatherInfoView(this, cityItem, i);
                WUtils.cacheView(cityItem, subView);
                mScrollLayout.addView(subView);
            } else {
                // Reusing a cached page also pushes its stored forecast and conditions into it. If
                // any call fails, the page is removed from ScrollLayout, in case addView had
                // already succeeded, and a fresh one is built and cached.
                try {
                    mScrollLayout.addView(subView);
                    subView.bindActivity(this);
                    subView.updateForcast();
                    subView.updateCondition();
                } catch (Exception e) {
                    Log.e("_TW_", "  addView  MainWeatherInfoView exception");
                    mScrollLayout.removeView(subView);
                    subView = new MainWeatherInfoView(this, cityItem, i);
                    WUtils.cacheView(cityItem, subView);
                    mScrollLayout.addView(subView);
                }
            }
            // The listeners are hooked after both branches, so reused and new pages are wired the
            // same way.
            subView.setOnUpdateStatusChangeListener(this);
            subView.addScrollViewListener(this);
            if (HttpHelper.netable(this)) {
                subView.forceUpdate();
            }

            mSubViewInfos.add(new SubViewInfo(subView, i));

            // 添加指示器到LinearLayout
            ImageView view = (ImageView) getLayoutInflater().inflate(R.layout.page_weather_indicator,
                    null);
            if (cityItem.ismIsLocation()) {
                view.setImageResource(R.drawable.page_indicator_locate_bg);
            } else {
                view.setImageResource(R.drawable.page_indicator_bg);
            }
            if (i == mCurGuidePageIndex) {
                view.setEnabled(false);
            } else {
                view.setEnabled(true);
            }
            mLlPageIndicator.addView(view);

            // The dots stay hidden while only one page exists and appear once the second is added.
            if (mSubViewInfos.size() == 1) {
                mLlPageIndicator.setVisibility(View.INVISIBLE);
            } else {
                mLlPageIndicator.setVisibility(View.VISIBLE);
            }

            // The next step goes through the handler instead of a direct call. When not paused,
            // the handler takes the index to build from mSubViewInfos.size() rather than from
            // arg1.
            int next = i + 1;
            Message msg = Message.obtain();
            msg.what = ASYNC_INIT_VIEW;
            msg.arg1 = next;
            if (mHandler != null) {
                mHandler.sendMessage(msg);
            }

        }
    }

    /**
     * Only the page on screen affects the shared background. Status code 4 reloads its background
     * drawable, and any exception there is only logged.
     */
    @Override
    public void OnUpdateStatusChange(int cityIndex, int msg, boolean isUpdateSuccess) {
        if (cityIndex == mCurGuidePageIndex) {
            switch (msg) {
                case 4:
                    try {
                        mIvWeatherBg2.setImageResource(mSubViewInfos.get(mCurGuidePageIndex).subView
                                .getBackGroundDrawableId());
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    break;

                default:
                    break;
            }
        }

    }

    /**
     * Called on page change: ignores positions outside the dots and repeats of the current page,
     * moves the disabled dot to the new page, then shows that page's background fully opaque.
     */
    private void setcurrentPoint(int position) {
        if (position < 0 || position > mLlPageIndicator.getChildCount() - 1
                || mCurGuidePageIndex == position) {
            return;
        }
        // Cancels a queued fade step (code 0) before the page index changes.
        mHandler.removeMessages(0);
        // Dot views are looked up by page index; a failure there does not stop the index and
        // background update below.
        try {
            ((ImageView) mLlPageIndicator.getChildAt(mCurGuidePageIndex)).setEnabled(true);
            ((ImageView) mLlPageIndicator.getChildAt(position)).setEnabled(false);
        } catch (Exception e) {
            e.printStackTrace();
        }
        mCurGuidePageIndex = position;
        mIvWeatherBg2.setImageResource(mSubViewInfos.get(mCurGuidePageIndex).subView.getBackGroundDrawableId());
        mIvWeatherBg2.setAlpha(MAX_ALPHA_VALUE);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {

        Log.e("WeatherDbg", "MainActivity onActivityResult");
        // A WelcomActivity2 instance only relaunches the main page and closes on any result.
        if (this instanceof WelcomActivity2) {

            super.onActivityResult(requestCode, resultCode, data);
            finish();
        } else {
            // Calling onResume directly with asyncinit set makes a pending rebuild synchronous, so
            // mAllCityList is complete before the lookup below.
            asyncinit = true;
            onResume();

            if (requestCode == CODE_CITY_LIST) {
                Log.e("WeatherDbg", "MainActivity onActivityResult  1");
                if (RESULT_OK == resultCode) {
                    Log.e("WeatherDbg", "MainActivity onActivityResult  2  1");
                    // Finds the page of the city chosen in the list: first by database id, then by
                    // server id, else page 0. For example, if no id matches and the entry at
                    // position 2 has the returned server id, page 2 is shown.
                    long id = data.getLongExtra("_id", 0);
                    String serverId = data.getStringExtra("serverId");
                    boolean bfind = false;
                    int settoscreen = 0;
                    for (int i = 0; i < mAllCityList.size(); i++) {
                        if (id == mAllCityList.get(i).getmId()) {
                            settoscreen = i;
                            bfind = true;
                            break;
                        }
                    }
                    if (!bfind) {
                        if (serverId != null && serverId.length() > 0) {
                            for (int i = 0; i < mAllCityList.size(); i++) {
                                if (serverId.equals(mAllCityList.get(i).getmCityServerId())) {
                                    settoscreen = i;
                                    break;
                                }
                            }
                        }
                    }
                    mScrollLayout.setToScreen(settoscreen);

                } else {
                    Log.e("WeatherDbg", "MainActivity onActivityResult  2  2");
                    // Leaving the city list without a result while no city exists closes the
                    // activity.
                    if (mAllCityList == null || mAllCityList.size() == 0) {
                        finish();
                    }

                }
            }
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    /**
     * Broadcast listener bound to this activity's pages; it registers on the context given to it,
     * which initThisView passes as the activity.
     */
    class MyReceiver extends BroadcastReceiver {
        Context context;

        public MyReceiver(Context context) {
            this.context = context;
        }

        public void registerAction() {
            IntentFilter filter = new IntentFilter();
            filter.addAction("com.lenovo.weather.action.CITY_CHANGE");
            filter.addAction("com.lenovo.weather.action.DEF_CITY_CHANGE");
            filter.addAction("com.lenovo.weather.action.FORCAST_UPDATE");
            filter.addAction("com.lenovo.weather.action.LOCATION_CITY_CHANGE");
            filter.addAction("com.lenovo.weather.action.TEMPERATURE_UNIT_CHANGE");
            filter.addAction("com.lenovo.weather.action.CURRENT_CONDITIONS_UPDATE");
            filter.addAction(Intent.ACTION_CONFIGURATION_CHANGED);
            context.registerReceiver((BroadcastReceiver)this, filter);
        }

        @Override
        public void onReceive(Context context, Intent intent) {

            String action = intent.getAction();

            // City list changes only set the flag; the rebuild happens in the next
            // fillOrRefreshView, that is, on the next onResume.
            if ("com.lenovo.weather.action.CITY_CHANGE".equals(action)
                    || "com.lenovo.weather.action.DEF_CITY_CHANGE".equals(action)
                    || "com.lenovo.weather.action.LOCATION_CITY_CHANGE".equals(action)) {
                mBCityListChange = true;
            } else if ("com.lenovo.weather.action.CURRENT_CONDITIONS_UPDATE".equals(action)) {
                String serverCityId = intent.getStringExtra("cityServerId");
                Log.e("WeatherDbg", "CURRENT_CONDITIONS_UPDATE for [" + serverCityId + "]");
                // Both bounds are checked because during an asynchronous build fewer pages exist
                // than cities; matching pages reload their current conditions.
                for (int i = 0; i < mAllCityList.size() && i < mSubViewInfos.size(); i++) {
                    AddedCity cityItem = mAllCityList.get(i);
                    if (cityItem.getmCityServerId().equals(serverCityId)) {
                        mSubViewInfos.get(i).subView.updateCondition();
                    }
                }
            } else if ("com.lenovo.weather.action.FORCAST_UPDATE".equals(action)) {
                String serverCityId = intent.getStringExtra("cityServerId");
                Log.e("WeatherDbg", "FORCAST_UPDATE for [" + serverCityId + "]");
                for (int i = 0; i < mAllCityList.size() && i < mSubViewInfos.size(); i++) {
                    AddedCity cityItem = mAllCityList.get(i);
                    if (cityItem.getmCityServerId().equals(serverCityId)) {
                        mSubViewInfos.get(i).subView.updateForcast();
                        // The shared background follows only the page on screen.
                        if (i == mCurGuidePageIndex) {
                            mIvWeatherBg2.setImageResource(mSubViewInfos.get(i).subView
                                    .getBackGroundDrawableId());
                        }
                    }
                }
            } else if (action.equals(Intent.ACTION_CONFIGURATION_CHANGED)) {
                boolean fontChanged = intent.getBooleanExtra(
                        "android.intent.extra.configuration.font_changed", false);
                // A font change closes the activity; other configuration broadcasts are ignored
                // here.
                if (fontChanged) {
                    finish();
                }
            }
        }
    }

    @Override
    public void onScrollChanged(MainWeatherInfoView scrollView, int x, int y, int oldx, int oldy) {

        int defAlphaPrecent = y * 255 * 2 / mScreenHeight;
        if (defAlphaPrecent > 255) {

        }

    }

    /**
     * The launch target depends on the notice preference: WelcomActivity2 while the notice is
     * still on, otherwise MainActivity. CLEAR_TOP with SINGLE_TOP brings an existing instance to
     * the front instead of stacking another.
     */
    public static Intent getLaunchIntent(Context context) {
        Intent intent = new Intent();
        intent.setComponent(new ComponentName(context, isDisplayDataTip(context) ? WelcomActivity2.class : MainActivity.class));
        intent.setAction(Intent.ACTION_MAIN);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        return intent;
    }

    /**
     * Handler created with the activity and shared with ScrollLayout. Codes 0 and 1 fade the
     * background between pages, and ASYNC_INIT_VIEW drives the page build or prefetch chain.
     */
    private Handler mHandler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 0: {
                    mHandler.removeMessages(0);
                    if (mSubViewInfos.size() > 1) {
                        // Cross-fade during a drag: the neighbour's drawable is set as the view's
                        // background under the current page's image, and ImageView.setAlpha(int)
                        // fades only the image. For example, with width 1000, page 2 and scrollX
                        // 1700, screenX is 2000 and 300 * 255 / 1000 gives 76, so page 1 shows
                        // through an image at alpha 179.
                        int currentX = mScrollLayout.getScrollX();
                        int screenX = mScrollLayout.getLayoutWidth() * mCurGuidePageIndex;

                        if (currentX < screenX) {
                            // currentX > 0 also rules out page 0, where screenX is 0, so index - 1
                            // is never negative here.
                            if (currentX > 0) {
                                int alphaPrecent = (screenX - currentX) * MAX_ALPHA_VALUE
                                        / mScrollLayout.getLayoutWidth();
                                mIvWeatherBg2.setBackgroundResource(mSubViewInfos
                                        .get(mCurGuidePageIndex - 1).subView.getBackGroundDrawableId());
                                mIvWeatherBg2.setAlpha(MAX_ALPHA_VALUE - alphaPrecent);
                            }
                        } else {
                            // Scrolling right fades toward the next page, if there is one; scrollX
                            // 2300 gives the same alpha of 179.
                            if (mCurGuidePageIndex + 1 < mSubViewInfos.size()) {
                                int alphaPrecent = (currentX - screenX) * MAX_ALPHA_VALUE
                                        / mScrollLayout.getLayoutWidth();
                                mIvWeatherBg2.setBackgroundResource(mSubViewInfos
                                        .get(mCurGuidePageIndex + 1).subView.getBackGroundDrawableId());
                                mIvWeatherBg2.setAlpha(MAX_ALPHA_VALUE - alphaPrecent);
                            }
                        }
                    }
                }
                    break;
                case 1:
                    // Restores the current image to full opacity.
                    if (mSubViewInfos.size() > 1) {
                    mIvWeatherBg2.setAlpha(MAX_ALPHA_VALUE);

                    }
                    break;
                case ASYNC_INIT_VIEW: {
                    int next = msg.arg1;
                    // Steps posted after onDestroy, including those from loader threads, are
                    // dropped.
                    if (mDestroyed) {
                        break;
                    }
                    // While paused, arg1 picks the city to prefetch; otherwise the next page to
                    // build comes from the number of pages already built.
                    if (flagLoadWeatherDate) {
                        loadWeatherDate(next);
                    } else {
                        fillCityWeatherInfoViewByIndex(mSubViewInfos.size());
                    }
                }
                    break;
            }
        }
    };

}
