/*
 * Shows every launchable app in a scrolling list grouped by the first letter of each app's pinyin,
 * with a letter bar for jumping between groups and a search box that filters the list. initData
 * and searchResult feed an app list into getData. getData groups it into mSections, mMap and
 * mPositions. It then builds one inflated view per section: loadAllView fills the cached allView
 * for the full list, and loadDataView builds a fresh set for search results. The view is swapped
 * into the Adapter through allAppViewHandler messages. Typing in the box calls
 * SearcherExtractor.extract, whose results return on mHandler; clearing it posts INIT_DATA for a
 * full reload.
 */
package com.lenovo.launcher;

import android.animation.Animator;
import android.animation.ValueAnimator;
import android.annotation.TargetApi;
import android.content.ActivityNotFoundException;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.TouchDelegate;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.view.animation.LayoutAnimationController;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SectionIndexer;
import android.widget.TextView;
import android.widget.Toast;

import com.lenovo.launcher.customui.LetterBarView;
import com.lenovo.launcher.customui.PinnedListView;
import com.lenovo.launcher.search2.SearcherExtractor;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Registers itself on the search box as a TextWatcher, so afterTextChanged decides between a
 * filtered search and a full reload.
 */
public class AllAppView extends RelativeLayout implements TextWatcher {

	private Launcher mXLauncher;
	/**
	 * Its statusBarPx is the top margin of the search area in setup, which keeps the box below the
	 * status bar.
	 */
	DeviceProfile grid;
	private EditText mSearchAppET;
	private ImageView mSearchDelIcon;
	private Context mContext;
	private InputMethodManager inputManager;
	/**
	 * The app list behind the current grouping; searchResult replaces it with the list carried by
	 * a search result message.
	 */
	List<AppInfo> list = new ArrayList<AppInfo>();
	private PinnedListView pinnedListView;
	private LetterBarView mLetterBar;
	private Adapter adapter;

	/**
	 * Section keys in display order: upper-case letters and "#" in sorted order, with "荐" put in
	 * front when the featured app is present.
	 */
	private List<String> mSections = new ArrayList<String>();
	/**
	 * Scratch copy used while getData moves "荐" to the front.
	 */
	private List<String> sectionTemps = new ArrayList<String>();
	/**
	 * Section key to the apps in that section, filled in input order.
	 */
	private Map<String, List<AppInfo>> mMap = new HashMap<String, List<AppInfo>>();
	/**
	 * List row of each section. Each section is one list row, so getData fills it with 0, 1, 2 …
	 * up to the section count.
	 */
	private List<Integer> mPositions = new ArrayList<Integer>();

	private LoadData mLoadData;
	/**
	 * Checked against the upper-cased first character of an app's pinyin; a match gets its own
	 * section, and anything else goes to "#".
	 */
	private static final String FORMAT = "^[a-z,A-Z].*$";
	/**
	 * Current search text; addAppInSpace passes it on to colour each title, and the DATA message
	 * uses it to choose a search or a full reload.
	 */
	public String input = "";
	/**
	 * Icons per row in each section's grid.
	 */
	private static final int COLUMN = 3;

	// 搜索
	private SearcherExtractor mSearchExtractor;
	private LayoutInflater inflater;

	public AllAppView(Context context) {
		super(context);
		init(context);
	}

	public AllAppView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	};

	public AllAppView(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		init(context);
	};

	/**
	 * Runs from every constructor, before the child views exist, so it only fetches services and
	 * singletons; setup finds the children in onFinishInflate.
	 */
	private void init(Context context) {
		mContext = context;
		LauncherAppState app = LauncherAppState.getInstance();
		grid = app.getDynamicGrid().getDeviceProfile();
		mLoadData = LoadData.getInstance(mContext);
		inputManager = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
		inflater=LayoutInflater.from(mContext);
	}

	/**
	 * Touches pinnedListView and mSearchAppET, so it must be called after onFinishInflate has run
	 * setup.
	 */
	public void setLauncher(Launcher xLauncher) {
		mXLauncher = xLauncher;
		mXLauncher.hideLayout();
		pinnedListView.scheduleLayoutAnimation();//刷新列表
		mSearchAppET.setCursorVisible(true);//设置光标显示
		
	}

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		// setup must come first: initData can post RESETALLVIEW, and resetAllView uses the
		// adapter, letter bar and delete icon that setup creates.
		setup();
		initData();

	}

	/**
	 * Replaces the adapter with a new one built from snapshots of the current sections and views,
	 * and restarts the list at the top with its layout animation. The enlarged touch area of the
	 * delete icon is set here because its hit rect needs a laid-out view.
	 */
	public void resetAllView() {
		expandViewTouchDelegate();
		if (adapter != null && mLetterBar != null) {
			adapter = new Adapter(mContext,showViews,mSections,mPositions,mMap);
			pinnedListView.scheduleLayoutAnimation();//刷新列表
			pinnedListView.setAdapter(adapter);

			mLetterBar.setData(mSections);
			pinnedListView.setSelection(0);
			
			// From now on a LOADALL reload reuses the cached allView instead of inflating again.
			isUpdateData=false;
		} 
	}

	/**
	 * Monitor for getData, so a regrouping and its view building are not interleaved with another.
	 */
	private final String lock="data";
	
	/**
	 * Full reload: the featured app goes first, then all items from LoadData, grouped with
	 * LOADALL.
	 */
	private void initData() {
		list.clear();
		List<AppInfo> items = mLoadData.getItems(true);
		if(mLoadData.findAppInfo!=null){
			list.add(mLoadData.findAppInfo);
		}
		list.addAll(items);
		getData(list,LOADALL);
	}

	/**
	 * Refreshes the app list and reruns the search for the current input. Pending full reloads and
	 * queued search results are dropped first, so the result of this search is the one applied.
	 */
	private void addAppAfterInputData() {
		list.clear();
		if(mLoadData.findAppInfo!=null){
			list.add(mLoadData.findAppInfo);
		}
		list.addAll(mLoadData.getItems(true));
		allAppViewHandler.removeMessages(INIT_DATA);
		mHandler.removeMessages(SearcherExtractor.MSG_RESULT);
		mSearchExtractor.extract(input, mHandler, 0);
	}

	/**
	 * Rebuilds mSections, mMap and mPositions from appList. An app is skipped when it is null,
	 * hidden by LoadData, titled like the featured app, or has no pinyin under key 1. Otherwise
	 * its pinyin strings are joined and the first character, upper-cased, picks the section. For
	 * example "weixin" goes under "W", while a name starting with "3" goes under "#".
	 */
	private void getData(List<AppInfo> appList) {
		mSections.clear();
		mMap.clear();
		mPositions.clear();

		// appsCopy集合用来存放已经过过滤搜索后存入list到集合
		List<AppInfo> appsCopy = new ArrayList<AppInfo>();
		// Iterates over a copy, so the grouping does not walk the caller's list directly.
		appsCopy.addAll(appList);

		for (AppInfo info : appsCopy) {

			if (info == null || mLoadData.isHideAppInfo(info))
			{
				continue;
			}
			
			CharSequence title = info.title;
			// Apps with the featured app's title are left out of the letter sections; the featured
			// app gets a section of its own below.
			if(mLoadData.findAppInfo != null){
				if(title.equals(mLoadData.findAppInfo.title)){
					continue;
				}
			}
			LinkedHashMap<Integer, Set<String>> map = info.pingYinSet;
			Set<String> set = map.get(1);
			Iterator<String> iterator = set.iterator();
			StringBuffer buf = new StringBuffer();
			while (iterator.hasNext()) {
				buf.append(iterator.next());
			}
			if (buf.length() == 0) {
				continue;
			}

			String firstName = buf.toString().substring(0, 1).toUpperCase();
			if (firstName.matches(FORMAT)) {
				if (mSections.contains(firstName)) {
					mMap.get(firstName).add(info);
				} else {
					mSections.add(firstName);
					List<AppInfo> apps = new ArrayList<AppInfo>();
					apps.add(info);
					mMap.put(firstName, apps);
				}
			} else {
				if (mSections.contains("#")) {
					mMap.get("#").add(info);
				} else {
					mSections.add("#");
					List<AppInfo> apps = new ArrayList<AppInfo>();
					apps.add(info);
					mMap.put("#", apps);
				}
			}

		}// for end
		// 加“荐”按键模式
		Collections.sort(mSections);
		// After the sort "#" comes before "A" by character code. When the featured app is in list,
		// "荐" is put in front and holds that one app, so ["#","A","W"] becomes ["荐","#","A","W"].
		if(mLoadData.findAppInfo!=null&&containsFind()){
			sectionTemps.clear();
			sectionTemps.addAll(mSections);
			mSections.clear();
			mSections.add("荐");
			mSections.addAll(sectionTemps);
			List<AppInfo> apps = new ArrayList<AppInfo>();
			apps.add(mLoadData.findAppInfo);
			mMap.put("荐", apps);
		}
		// One row per section, so the positions are just 0 … n-1, e.g. [0,1,2,3] for the four
		// sections above.
		for (int i = 0; i < mSections.size(); i++){
			mPositions.add(i);
		}
	}
	
	/**
	 * Regroups the apps, then builds section views according to action, either LOADALL or
	 * LOADAFTERINPUT. The adapter is swapped later through a handler message, and only while the
	 * panel is shown.
	 */
	private void getData(List<AppInfo> appList, Integer action){
		synchronized (lock) {
			
			getData(appList) ;
			switch (action) {
			case LOADALL:
							// After resetAllView clears isUpdateData, a full reload reuses the
							// cached allView instead of inflating every section again, unless the
							// "荐" app changed (the sections were regrouped around it).
							if (isUpdateData || allViewFind != mLoadData.findAppInfo) {
							   loadAllView();				
							}else {
								showViews.clear();
								showViews.putAll(allView);							
							}
							// The adapter swap is posted rather than run here, so it happens on a
							// later handler turn, outside the lock.
							if(isShown()){
								allAppViewHandler.sendEmptyMessage(RESETALLVIEW);								
							}
				break;
				
			case LOADAFTERINPUT:
				// Search results get freshly built views, and the allView cache of the full list
				// stays as it is for the next full reload.
				loadDataView();
				if(isShown()){
					allAppViewHandler.sendEmptyMessage(RESETPARTVIEW);
				}
				break;

			default:
				break;
			}								
		}
	}
	
	

	/**
	 * Looks for the featured app in list by title; callers check first that findAppInfo is not
	 * null.
	 */
	private boolean containsFind(){
		boolean isContain=false;
		for(AppInfo app:list){
			if(app.title.equals(mLoadData.findAppInfo.title)){
				isContain=true;
				break;
			}
			
		}
		return isContain;
	}

	/**
	 * Wires the letter bar, pinned list, search box, search area and delete icon found in the
	 * inflated layout. The adapter starts out empty, because showViews is empty before initData.
	 */
	private void setup() {

		mSearchExtractor = SearcherExtractor.getInstance(mContext);
		mLetterBar = (LetterBarView) findViewById(R.id.letterBar);
		mLetterBar.setLetterBarBackground(getResources().getColor(R.color.letter_bg));
		mLetterBar.setLetterBarTextColor(getResources().getColor(R.color.letter_text_level_5),getResources().getColor(R.color.letter_text_level_1));
		mLetterBar.setData(mSections);
		mLetterBar.setOnLetterSelectListener(new LetterBarView.OnLetterSelectListener() {

			@Override
			public void onLetterSelect(String s) {
				// "荐" is the first section whenever present, so it maps to row 0; any other
				// letter's section index is also its row number.
				if (s.equalsIgnoreCase("荐")) {
					pinnedListView.setSelection(0);
				} else
					pinnedListView.setSelection(mSections.indexOf(s));
				hideSoftInput();
			}
		});

	
		pinnedListView = (PinnedListView) findViewById(R.id.pinnedListView);
		pinnedListView.setLayoutAnimation(new LayoutAnimationController(AnimationUtils.loadAnimation(getContext(),R.anim.list_anim),1.0F));		
		
		adapter = new Adapter(mContext,showViews,mSections,mPositions,mMap);
		pinnedListView.setAdapter(adapter);
		pinnedListView.setOnScrollListener(adapter);
		// Pinned header drawn over the list; configurePinnedHeader later sets its letter or icon.
		RelativeLayout listViewHead =  (RelativeLayout)LayoutInflater.from(mContext).inflate(R.layout.listview_head, pinnedListView, false);
		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams((int)getResources().getDimension(R.dimen.head_width_and_height),(int)getResources().getDimension(R.dimen.head_width_and_height));
		params.setMargins((int)getResources().getDimension(R.dimen.all_app_layout_marginleft),(int)getResources().getDimension(R.dimen.all_app_head_margintop), 0, 0);
		listViewHead.setLayoutParams(params);
		pinnedListView.setPinnedHeaderView(listViewHead);
		pinnedListView.setVisibleItemListener(new PinnedListView.VisibleItemListener() {
			
			@Override
			public void getCurrentVisibleItem(int start, int count) {
				// Keeps the letter bar's highlighted range in step with the rows on screen.
				mLetterBar.setFocusArea(start, count);
			}
		});
		
		pinnedListView.setOnTouchListener(new View.OnTouchListener() {
			
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				hideSoftInput();
				// Returning false lets the list go on handling the touch, so scrolling still works
				// while the keyboard closes.
				return false;
			}
		});
	

		mSearchAppET = (EditText) findViewById(R.id.search_app_et);// 主界面搜索框
		mSearchAppET.addTextChangedListener(this);
		LauncherAppState.getInstance();
		
		mSearchAppET.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				mSearchAppET.setCursorVisible(true);
			}
		});
		
		LinearLayout searchSpace = (LinearLayout)findViewById(R.id.search_app_space);//主界面搜索框区域
		RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT, (int)getResources().getDimension(R.dimen.all_app_search_space_height));
		lp.setMargins((int)getResources().getDimension(R.dimen.all_app_layout_marginleft), grid.statusBarPx,
				(int)getResources().getDimension(R.dimen.all_app_layout_marginright), 0);
		searchSpace.setLayoutParams(lp);
		// A tap anywhere in the search area forces the soft keyboard up for the box.
		searchSpace.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				mSearchAppET.setCursorVisible(true);
				inputManager.showSoftInput(mSearchAppET, InputMethodManager.SHOW_FORCED);
			}
		});
		

		mSearchDelIcon = (ImageView) findViewById(R.id.search_del_icon);// 主界面删除搜索内容图标
		mSearchDelIcon.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (mSearchAppET.getText().toString().length() > 0) {
					// Emptying the box fires afterTextChanged, which posts a full reload.
					mSearchAppET.setText("");
				}

			}
		});
	}

	/**
	 * Grows the delete icon's touch area: the hit rect is extended up and down by
	 * all_app_search_del_padding and leftwards by search_edit_margin_left_right. With rect
	 * (100,10,140,50), padding 8 and margin 20 it becomes (80,2,140,58). Hit rects are in parent
	 * coordinates, so the delegate is installed on the parent.
	 */
	private void expandViewTouchDelegate() {
		final Rect bounds = new Rect();
		mSearchDelIcon.setEnabled(true);
		mSearchDelIcon.getHitRect(bounds);
		bounds.top = (int) (bounds.top - getResources().getDimension(R.dimen.all_app_search_del_padding));
		bounds.bottom = (int) (bounds.bottom + getResources().getDimension(R.dimen.all_app_search_del_padding));
		bounds.left = (int) (bounds.left - getResources().getDimension(R.dimen.search_edit_margin_left_right));

		final TouchDelegate td = new TouchDelegate(bounds, mSearchDelIcon);
		((View) mSearchDelIcon.getParent()).setTouchDelegate(td);
	}

	/**
	 * Installs a delegate with an empty rect on the parent, which replaces the enlarged area so no
	 * touch is forwarded to view.
	 */
	private void restoreViewTouch(View view){
		final Rect bounds = new Rect();
		bounds.setEmpty();
		final TouchDelegate td = new TouchDelegate(bounds, view);
		((View) view.getParent()).setTouchDelegate(td);
	}

	public boolean isShow;

	/**
	 * true brings the panel up with a fresh layout animation and an enabled search box. false
	 * clears any search, which triggers a full reload, removes the enlarged delete area, hides the
	 * panel and starts the launcher's exit animation.
	 */
	public void show(boolean b) {

		isShow = b;
		if (b) {
			mXLauncher.hideLayout();
			// A new controller so the rows animate in again on each showing.
			pinnedListView.setLayoutAnimation(new LayoutAnimationController(AnimationUtils.loadAnimation(getContext(),R.anim.list_anim),1.0F));
			pinnedListView.invalidate();
			pinnedListView.requestLayout();
			canInput();
			setVisibility(VISIBLE);
			
						
		} else {
			if (mSearchAppET.getText().length() > 0) {
				mSearchAppET.setText("");

			}
			restoreViewTouch(mSearchDelIcon);
			setVisibility(INVISIBLE);
			mXLauncher.refreshSystemBarsForLmp(true);
			mXLauncher.animAllAppOut();
			mSearchAppET.setCursorVisible(false);
		}
		
	}

	private ValueAnimator outAnim = null;

	/**
	 * Fades the panel from alpha 1 to 0 over 100 ms. Any running fade is cancelled first, so only
	 * one set of listeners acts.
	 */
	private void animDismissLayout() {
		if (outAnim != null && outAnim.isRunning())	outAnim.cancel();
		outAnim = LauncherAnimUtils.ofFloat(null, new float[] { 1.0f, 0.0f });

		outAnim.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
			public void onAnimationUpdate(ValueAnimator animation) {
				float value = (Float) animation.getAnimatedValue();
				setAlpha(value);
			}
		});

		outAnim.addListener(new Animator.AnimatorListener() {

			@Override
			public void onAnimationCancel(Animator animation) {
				// Alpha goes back to 1 as the panel becomes invisible, so the next showing starts
				// fully opaque.
				setAlpha(1.0f);
				setVisibility(View.INVISIBLE);
				setLayerType(View.LAYER_TYPE_NONE, null);
				
			}

			@Override
			public void onAnimationEnd(Animator animation) {
				setAlpha(1.0f);
				setVisibility(View.INVISIBLE);
				setLayerType(View.LAYER_TYPE_NONE, null);
			}

			@Override
			public void onAnimationRepeat(Animator animation) {
			}

			@Override
			public void onAnimationStart(Animator animation) {
			}

		});

		outAnim.setDuration(100);
		outAnim.start();
	}

	/**
	 * Hides the panel, clears the "new" badge when the app counts as newly added, then launches
	 * the app's main activity.
	 */
	public void startSearchApp(ComponentName componentName) {
		mXLauncher.mSearchRunFlag = false;
		show(false);
		if(mXLauncher.getModel()!=null&&mXLauncher.getModel().getAllAppsList().isNewAddApk(mXLauncher,componentName.flattenToString())){
			mXLauncher.clearNewBg(componentName.flattenToString());
		}
		try {
			 Intent intent = new Intent(Intent.ACTION_MAIN);
		        intent.addCategory(Intent.CATEGORY_LAUNCHER);
		        // Starting an activity from a non-Activity context requires a new task.
		        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		        intent.setComponent(componentName);
			mContext.startActivity(intent);
		} catch (ActivityNotFoundException e) {
			Toast.makeText(mContext, R.string.activity_not_found, Toast.LENGTH_SHORT).show();
		} catch (SecurityException e) {
			Toast.makeText(mContext, R.string.activity_not_found, Toast.LENGTH_SHORT).show();
		}
	}

	/** Takes the "new" mark of the component off the list's icons (its rows are kept between showings). */
	void clearNewTip(String componentName) {
		// Walks allView, the cached full list, not the views built for a search.
		for (View section : allView.values()) {
			clearNewTip(section, componentName);
		}
	}

	/** Takes the "new" mark of the component off the list's icons under v. */
	private static void clearNewTip(View v, String componentName) {
		// Depth-first walk that stops at an icon view; other view groups are searched child by
		// child.
		if (v instanceof BubbleTextView) {
			((BubbleTextView) v).showNewNum(componentName, 0, ShowStringInfo.TIP_NEW);
		} else if (v instanceof ActiveIconView) {
			((ActiveIconView) v).showNewNum(componentName, 0, ShowStringInfo.TIP_NEW);
		} else if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				clearNewTip(((ViewGroup) v).getChildAt(i), componentName);
			}
		}
	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count, int after) {

	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {

	}

	/**
	 * Non-empty text starts a search whose result arrives on mHandler; empty text posts INIT_DATA
	 * for the full list. Both paths first remove any queued INIT_DATA and search result, so a
	 * burst of edits leaves one pending action. A result posted after the removal is still
	 * handled.
	 */
	@Override
	public void afterTextChanged(Editable s) {
		input = s.toString();
		if (input.length() > 0) {
			allAppViewHandler.removeMessages(INIT_DATA);
			mHandler.removeMessages(SearcherExtractor.MSG_RESULT);
			mSearchExtractor.extract(input, mHandler, 0);
			mSearchDelIcon.setVisibility(VISIBLE);
		} else {
			allAppViewHandler.removeMessages(INIT_DATA);
			mHandler.removeMessages(SearcherExtractor.MSG_RESULT);
			allAppViewHandler.sendEmptyMessage(INIT_DATA);
			mSearchDelIcon.setVisibility(INVISIBLE);
		}
	}

	/**
	 * Takes the search result list from msg.obj and regroups it. An empty result leaves no
	 * sections, so the list and letter bar show nothing. containsFind then fails too, so no "荐"
	 * section appears.
	 */
	@SuppressWarnings("unchecked")
	private void searchResult(Message msg) {

		list = (ArrayList<AppInfo>) msg.obj;
		if (list.size() > 0) {

			getData(list,LOADAFTERINPUT);

		} else {
			list.clear();
			mSections.clear();
			mPositions.clear();
			mMap.clear();
			getData(list,LOADAFTERINPUT);
		}

	}

	/**
	 * What codes for allAppViewHandler. LOADALL and LOADAFTERINPUT are the action codes of
	 * getData, not handler messages.
	 */
	public static final int INIT_DATA=1;
	public static final int DATA=2;
	public static final int RESETALLVIEW=3;
	public static final int RESETPARTVIEW=4;
	public static final int WAITLOAD=5;
	public static final int LOADALL=6;
	public static final int LOADAFTERINPUT=7;
	/**
	 * Set by WAITLOAD before it posts DATA; loadAllView and loadDataView set it back to false when
	 * they finish.
	 */
	public boolean  isLoadingApp = false;
	/**
	 * true until resetAllView first runs; while true, a LOADALL reload inflates again instead of
	 * reusing allView.
	 */
	public boolean isUpdateData=true;
	/** The "荐" app that allView was built with. */
	private AppInfo allViewFind;
	/**
	 * Created with the constructing thread's looper, so the data and view work it starts runs on
	 * that thread in message order.
	 */
	public  Handler allAppViewHandler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case INIT_DATA:
				initData();
				break;
				
			case DATA:
				// DATA keeps a search active: with text in the box it reruns the search, otherwise
				// it reloads everything.
				if (input.length() > 0) {
					addAppAfterInputData();
	
				}else {
					initData();				
				}
				break;
				
			case RESETALLVIEW:
				resetAllView();
				break;
				
			case RESETPARTVIEW:
				showAPP();
				break;
				
			case WAITLOAD:
				// Waits in 50 ms steps while a load is marked running, then marks one running and
				// posts DATA 1000 ms later.
				if(isLoadingApp){
					allAppViewHandler.sendEmptyMessageDelayed(WAITLOAD, 50);
				}else {
					isLoadingApp = true;
					allAppViewHandler.sendEmptyMessageDelayed(DATA, 1000);					
				}
				break;
			}
		};
	};

	/**
	 * Search results arrive here with what == SearcherExtractor.MSG_RESULT.
	 */
	private Handler mHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {

			case SearcherExtractor.MSG_RESULT:
				searchResult(msg);
				break;

			default:
				break;
			}
		

		}
	};

	/**
	 * Section key to the view the adapter currently shows: the full-list views after LOADALL, or
	 * search views after LOADAFTERINPUT.
	 */
	private Map<String,View> showViews = new HashMap<String,View>();
	/**
	 * Cache of the full-list section views, built by loadAllView and reused by later LOADALL
	 * reloads.
	 */
	private Map<String,View> allView = new HashMap<String,View>();

	/**
	 * Unlike resetAllView, keeps the current adapter and hands it new copies through setData, then
	 * jumps to the top.
	 */
	private void showAPP() {
		
		
		mLetterBar.setData(mSections);
		
		adapter.setData(showViews,mSections,mPositions,mMap);
		
		pinnedListView.setSelection(0);
	}
	
	
	/**
	 * One list row per section, and each row is the prebuilt section view from the map. The
	 * constructor and setData copy the maps and lists given to them, so later clearing of the
	 * outer fields by getData does not change the rows until new data is handed over.
	 */
	public class Adapter extends BaseAdapter implements PinnedListView.PinnedAdapter,
			SectionIndexer, AbsListView.OnScrollListener {
		
		/**
		 * Row whose pinned header getPinnedState reports as gone; -1 means none, and only
		 * getPinnedState resets it.
		 */
		private int mLocationPosition = -1;
		private List<String> aSections = new ArrayList<String>();
		private List<Integer> aPositions = new ArrayList<Integer>();
		private Map<String, List<AppInfo>> aMap = new HashMap<String, List<AppInfo>>();
		private Map<String,View> aView = new HashMap<String,View>();
		private Context mContext;
		boolean isLastRow = false;
		

		public Adapter(Context context, Map<String,View> showViews,List<String> sections,List<Integer> positions,Map<String, List<AppInfo>>map) {
			mContext=context;
			aView.clear();
			aSections.clear();
			aPositions.clear();
			aMap.clear();
			
			
			aView.putAll(showViews);
			aSections.addAll(sections);
			aPositions.addAll(positions);
			aMap.putAll(map);
	        
		}

		
		/**
		 * Replaces all copies at once and notifies the list, which then asks for rows again.
		 */
		public void setData(Map<String,View> showViews,List<String> sections,List<Integer> positions,Map<String, List<AppInfo>>map){
			aView.clear();
			aSections.clear();
			aPositions.clear();
			aMap.clear();
			aView.putAll(showViews);
			aSections.addAll(sections);
			aPositions.addAll(positions);
			aMap.putAll(map);
			notifyDataSetChanged();
		}
		
		@Override
		public int getCount() {
			//获取记录条数，根据前面统计的区域数量决定
			return aView.size();
		}

		@Override
		public Object getItem(int position) {
			// Looks a row's view up through its section key.
			return aView.get(aSections.get(position));
		}

		@Override
		public long getItemId(int position) {
			return  position;
		}

		/**
		 * convertView is ignored; the section's own prebuilt view is returned. header_parent is
		 * shown when the row is the first row of its section, and with one row per section that is
		 * each row.
		 */
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			int section = getSectionForPosition(position);
			String aSection=aSections.get(section);
			LinearLayout headerParent = (LinearLayout)aView.get(aSection).findViewById(R.id.header_parent);	
			if(getPositionForSection(section) == position){	
			headerParent.setVisibility(View.VISIBLE);			
			}else {
				headerParent.setVisibility(View.INVISIBLE);
			}
			return aView.get(aSection);
		}

		/**
		 * Returns gone for a negative row or an empty adapter. A row just before the next
		 * section's first row is pushed up. With four sections at rows 0 to 3, row 1 is in section
		 * 1 and section 2 starts at row 2, so row 1 is pushed up. Row 3 has no next section (-1),
		 * so it is visible.
		 */
		@Override
		public int getPinnedState(int position) {
			int realPosition = position;
			if (aSections.size() <= 0) {
				realPosition = -1;
			}

			// 0: 隐藏, 1: 显示, 2: 被下一分组顶起
			if (realPosition < 0
					|| (mLocationPosition != -1 && mLocationPosition == realPosition)) {
				return PINNED_HEADER_GONE;
			}

			mLocationPosition = -1;

			int section = getSectionForPosition(realPosition);

			int nextSectionPosition = getPositionForSection(section + 1);
			if (nextSectionPosition != -1
					&& realPosition == nextSectionPosition - 1) {
				return PINNED_HEADER_PUSHED_UP;
			}

			return PINNED_HEADER_VISIBLE;

		}
		
		@TargetApi(Build.VERSION_CODES.JELLY_BEAN)
		@SuppressWarnings("deprecation")
		@Override
		public void configurePinnedHeader(View header, int position, int alpha) {
			// Checks the outer mSections, but the title comes from this adapter's own copy through
			// getSections.
			if (mSections.size() > 0) {
				int section = getSectionForPosition(position);
				String title = (String) getSections()[section];
				// The "荐" header shows the featured icon with its text hidden; any other header
				// shows its letter on the normal background.
				if (title.equals("荐")) {
					Drawable findDraw=getResources().getDrawable(R.drawable.allapp_head_find_icon);
					((TextView) header.findViewById(R.id.friends_list_header_text))
							.setVisibility(View.INVISIBLE);
					// setBackground exists from API 16 on; older versions use the deprecated
					// setBackgroundDrawable.
					if(Build.VERSION.SDK_INT>=Build.VERSION_CODES.JELLY_BEAN){
						header.setBackground(findDraw);
					}else{
						header.setBackgroundDrawable(findDraw);
					}									
				} else {
					Drawable normalDraw=getResources().getDrawable(R.drawable.allapp_head);
					((TextView) header.findViewById(R.id.friends_list_header_text)).setText(title);
					((TextView) header.findViewById(R.id.friends_list_header_text))
							.setVisibility(View.VISIBLE);
					if(Build.VERSION.SDK_INT>=Build.VERSION_CODES.JELLY_BEAN){
						header.setBackground(normalDraw);
					}else{
						header.setBackgroundDrawable(normalDraw);
					}										
				}
			}
		}

		@Override
		public Object[] getSections() {
			
			return aSections.toArray();
		}

		@Override
		public int getPositionForSection(int section) {
			// Out-of-range sections give -1, which getPinnedState reads as "no next section".
			if (section < 0 || section >= aSections.size() || section >= aPositions.size()) {
				return -1;
			}

			return aPositions.get(section);
		}

		@Override
		public int getSectionForPosition(int position) {
			// Rows outside 0 … getCount()-1 give -1.
			if (position < 0 || position >= getCount()) {
				return -1;
			}

			// Binary search over the ascending row list. On a miss, -index-2 is the insertion
			// point minus one, which is the section that starts before the row. For positions
			// [0,3,5] and row 4, the search returns -3 and the result is section 1.
			int index = Arrays.binarySearch(aPositions.toArray(), position);

			return index >= 0 ? index : -index - 2;
		}

		@Override
		public void onScrollStateChanged(AbsListView view, int scrollState) {
			// The letter bar is told a finger or fling is moving the list, and is released when
			// scrolling stops.
			if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {
				mLetterBar.setTouch(false);//未触屏

			} else if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL) {
				mLetterBar.setTouch(true);//手指在滑动

			} else if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_FLING) {
				mLetterBar.setTouch(true);//惯性滑动

			}

		}

		@Override
		public void onScroll(AbsListView view, int firstVisibleItem,
				int visibleItemCount, int totalItemCount) {

			// Lets the pinned header follow the first visible row and reports the visible range,
			// which setup forwards to the letter bar.
			if (view instanceof PinnedListView) {
				((PinnedListView) view).configureHeaderView(firstVisibleItem);
				((PinnedListView) view).getVisibleItemMessage(firstVisibleItem, visibleItemCount);//获得view的第一个展示的项目和view内包含的项目数量

			}

			// True once the last row is on screen.
			if (firstVisibleItem + visibleItemCount == totalItemCount
					&& totalItemCount > 0) {
				isLastRow = true;

			} else {
				isLastRow = false;
			}

		}

	}

	/**
	 * Time of the last ACTION_DOWN on any icon; all icons share it for tap detection.
	 */
	Long downTime = 0L;
	/**
	 * Lays infos out in rows of COLUMN icons inside space. Rows are the rounded-up quotient: 7
	 * apps give 7/3+1 = 3 rows, and the last row is padded with 2 invisible items so columns stay
	 * aligned. Nothing is added when infos is null or empty or space is null.
	 */
	private  void addAppInSpace(List<AppInfo> infos,LinearLayout space){
			if(infos == null || infos.isEmpty() || space == null){
				return ;
			}
			// Before space has been laid out its width is 0; the weight of 1 on each item still
			// shares the row equally.
			int itemWidth = space.getWidth()/COLUMN;
			int rowCount = 0;
			if(infos.size()%COLUMN>0){
				rowCount = (infos.size()/COLUMN)+1;
			}else{
				rowCount = infos.size()/COLUMN;
			}
			
			int preIndex = 0;
			for(int i = 0;i < rowCount;i++){
				LinearLayout rowLinear = new LinearLayout(mContext);
				rowLinear.setOrientation(LinearLayout.HORIZONTAL);
				LinearLayout.LayoutParams rowLp = new LinearLayout.LayoutParams(
						LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
				rowLp.setMargins(0, 0, 0, 0);
				rowLinear.setLayoutParams(rowLp);
				rowLinear.removeAllViews();
				for(int j = 0 ;j < COLUMN;j++){
					if(preIndex < infos.size()){
						final AppInfo info = infos.get(preIndex);
						LinearLayout itemLayout=null;
						// Animated icons are used only under the default theme; other apps get a
						// BubbleTextView.
						if(info.isActiveIconApp()&&LauncherContext.isCurrentThemeIsDefaultTheme(mContext)){
							itemLayout = (LinearLayout)LayoutInflater.from(mContext).inflate(R.layout.app_item_active, null);
							ShortcutInfo si=new ShortcutInfo(info);
							// The title goes through getAllAPPColorString with the current search
							// input before the icon is bound.
							si.title=LoadData.getInstance(getContext()).getAllAPPColorString(info, input, si.title.toString());
							View view = ActiveIconUtil.getActiveIconView(mContext, info.packageName, si,LauncherAppState.getInstance().getIconCache());
							ActiveIconView active=(ActiveIconView)itemLayout.findViewById(R.id.activeIcon);
						
							active.applyFromShortcutInfoForAllApp(si, view);
						}else {
							itemLayout = (LinearLayout)LayoutInflater.from(mContext).inflate(R.layout.app_item, null);
							BubbleTextView appTextView=(BubbleTextView)itemLayout.findViewById(R.id.bubleTextView);
							ShortcutInfo si=new ShortcutInfo(info);
							si.title=LoadData.getInstance(getContext()).getAllAPPColorString(info, input, si.title.toString());
							appTextView.applyFromShortcutInfoForAllApp(si,LauncherAppState.getInstance().getIconCache());
						}
						
						itemLayout.setClickable(true);
						itemLayout.setOnTouchListener(new OnTouchListener() {
				            @Override
				            public boolean onTouch(View v, MotionEvent event) {
				                switch(event.getAction()){
				                    case MotionEvent.ACTION_DOWN:
				                    	downTime = System.currentTimeMillis();
				                        v.setPressed(true);
				                        break;
				                    case MotionEvent.ACTION_MOVE:
				                        break;
				                    case MotionEvent.ACTION_UP:
				                        v.setPressed(false);
				                        Long upTime = System.currentTimeMillis();
				                        // A tap launches only when up comes within 150 ms of down.
				                        // Moves are not tracked, so a quick drag that ends on the
				                        // icon also launches.
				                        if (upTime - downTime < 150) {
				                        	startSearchApp(info.componentName);
										}
				                        break;
				                    case MotionEvent.ACTION_CANCEL:{
				                    	v.setPressed(false);
				                    }
				                        break;
				                }
				                // Returns true to consume all of the icon's touch events, so its
				                // press state and tap timing see the whole gesture.
				                return true;
				            }

				        });
						
						// Tag is the app's index within its section.
						itemLayout.setTag(preIndex);
						LinearLayout.LayoutParams itemLp = new LinearLayout.LayoutParams(itemWidth, LinearLayout.LayoutParams.WRAP_CONTENT);
						itemLp.weight = 1;
						itemLp.gravity = Gravity.CENTER;
						itemLayout.setLayoutParams(itemLp);
						rowLinear.addView(itemLayout);
						preIndex++;
					}else{
						
						// Placeholder from the same layout, invisible so it keeps the column width
						// without drawing.
						LinearLayout itemLayout = (LinearLayout)LayoutInflater.from(mContext).inflate(R.layout.app_item, null);
					
						LinearLayout.LayoutParams itemLp = new LinearLayout.LayoutParams(itemWidth, LinearLayout.LayoutParams.WRAP_CONTENT);
						itemLp.weight = 1;
						itemLp.gravity = Gravity.CENTER;
						itemLayout.setLayoutParams(itemLp);
						itemLayout.setVisibility(View.INVISIBLE);
						rowLinear.addView(itemLayout);
					}
				}
				space.addView(rowLinear);
				
			}
			
	}
	
	public void hideSoftInput(){
		// Guards calls made before setup has found the search box.
		if(mSearchAppET!=null){
			inputManager.hideSoftInputFromWindow(mSearchAppET.getWindowToken(), 0);			
		}
	}
	
	public void disableInput(){
		mSearchAppET.setEnabled(false);
		// TYPE_NULL keeps the soft keyboard from attaching; canInput restores plain text input.
		mSearchAppET.setInputType(InputType.TYPE_NULL);
		
	}
	
	public void canInput(){
		mSearchAppET.setEnabled(true);
		mSearchAppET.setInputType(InputType.TYPE_CLASS_TEXT);
	}
    
	/**
	 * Full synchronous reload. loadAllView runs even when getData has just reused the cache, so
	 * the section views are inflated fresh.
	 */
	public void loadAllViewModel() {
		initData();
		loadAllView();
		if(isShown()){
		resetAllView();
		}
	}	
	
	/**
	 * Inflates one pinner_item per section with its header and icon grid, and stores it in both
	 * allView and showViews. The featured app in use is recorded, so getData can tell when the
	 * cache must be rebuilt.
	 */
	private void loadAllView(){
		allViewFind = mLoadData.findAppInfo;
		showViews.clear();
		allView.clear();
		int i = 0;
		for(String aSection:mSections){
			View itemView =  inflater.inflate(R.layout.pinner_item, null);//布局文件生成为任意view对象
			LinearLayout headerParent = (LinearLayout)itemView.findViewById(R.id.header_parent);
			RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams((int)getResources().getDimension(R.dimen.head_width_and_height),(int)getResources().getDimension(R.dimen.head_width_and_height));
	        params.setMargins((int)getResources().getDimension(R.dimen.all_app_layout_marginleft),(int)getResources().getDimension(R.dimen.all_app_head_margintop), (int)getResources().getDimension(R.dimen.head_app_space_margin),0);
	        headerParent.setLayoutParams(params);
			TextView headerText = (TextView) itemView.findViewById(R.id.header_text);           
			LinearLayout appSpace = (LinearLayout) itemView.findViewById(R.id.app_grid);
			headerText.setText(aSection);
			List<AppInfo> infos = mMap.get(aSection);
			appSpace.removeAllViewsInLayout();
			addAppInSpace(infos, appSpace);			
			TextView headLine = (TextView)itemView.findViewById(R.id.head_line);
			// Vertical line joining headers: it starts at the top of app_grid_space, and reaches
			// its bottom in every section except the last.
			RelativeLayout.LayoutParams textParams = new RelativeLayout.LayoutParams((int)getResources().getDimension(R.dimen.all_app_head_line), RelativeLayout.LayoutParams.MATCH_PARENT);
			textParams.addRule(RelativeLayout.ALIGN_TOP, R.id.app_grid_space);
			if(i!=mSections.size()-1){
				textParams.addRule(RelativeLayout.ALIGN_BOTTOM,R.id.app_grid_space);
				
			}
			// Centres the line under the header circle: left margin + header size/2 - line
			// width/2, e.g. 16 + 40/2 - 2/2 = 35 px.
			int marginLeft=(int)getResources().getDimension(R.dimen.all_app_layout_marginleft)+(int)getResources().getDimension(R.dimen.head_width_and_height)/2-(int)getResources().getDimension(R.dimen.all_app_head_line)/2;
			// The first section's line gets the list's top margin as well.
			if(i==0){
				textParams.setMargins(marginLeft, (int)getResources().getDimension(R.dimen.list_item_margin_top_or_bottom), 0, 0);							
			}else {
				textParams.setMargins(marginLeft, 0, 0, 0);
			}
			headLine.setLayoutParams(textParams);
			allView.put(aSection, itemView);
			showViews.put(aSection, itemView);
			i++;
		}
		isLoadingApp = false;
		
	}
	
	
	/**
	 * Builds section views as loadAllView does, but into a fresh map that then replaces showViews,
	 * leaving the allView cache of the full list untouched.
	 */
	private void loadDataView(){
		Map<String,View> loadViews = new HashMap<String, View>();
		int i = 0;
		for(String aSection:mSections){
			View itemView =  inflater.inflate(R.layout.pinner_item, null);//布局文件生成为任意view对象
			LinearLayout headerParent = (LinearLayout)itemView.findViewById(R.id.header_parent);
			RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams((int)getResources().getDimension(R.dimen.head_width_and_height),(int)getResources().getDimension(R.dimen.head_width_and_height));
	        params.setMargins((int)getResources().getDimension(R.dimen.all_app_layout_marginleft),(int)getResources().getDimension(R.dimen.all_app_head_margintop), (int)getResources().getDimension(R.dimen.head_app_space_margin),0);
	        headerParent.setLayoutParams(params);
			TextView headerText = (TextView) itemView.findViewById(R.id.header_text);           
			LinearLayout appSpace = (LinearLayout) itemView.findViewById(R.id.app_grid);
			headerText.setText(aSection);
			List<AppInfo> infos = mMap.get(aSection);
			appSpace.removeAllViewsInLayout();
			addAppInSpace(infos, appSpace);
			TextView headLine = (TextView)itemView.findViewById(R.id.head_line);
			RelativeLayout.LayoutParams textParams = new RelativeLayout.LayoutParams((int)getResources().getDimension(R.dimen.all_app_head_line), RelativeLayout.LayoutParams.MATCH_PARENT);
			textParams.addRule(RelativeLayout.ALIGN_TOP, R.id.app_grid_space);
			if(i!=mSections.size()-1){
				textParams.addRule(RelativeLayout.ALIGN_BOTTOM,R.id.app_grid_space);
				
			}
			int marginLeft=(int)getResources().getDimension(R.dimen.all_app_layout_marginleft)+(int)getResources().getDimension(R.dimen.head_width_and_height)/2-(int)getResources().getDimension(R.dimen.all_app_head_line)/2;
			if(i==0){
				textParams.setMargins(marginLeft, (int)getResources().getDimension(R.dimen.list_item_margin_top_or_bottom), 0, 0);							
			}else {
				textParams.setMargins(marginLeft, 0, 0, 0);
			}
			headLine.setLayoutParams(textParams);
			loadViews.put(aSection, itemView);
			i++;
		}
		showViews.clear();
		showViews.putAll(loadViews);
		isLoadingApp = false;
	}	
}
