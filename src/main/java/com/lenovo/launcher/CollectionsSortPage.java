/*
 * Shows the launcher's apps grouped by collection in a list whose rows each hold up to four icons,
 * with a title above the first row of each collection. When the page is shown, initData groups
 * every app by its package's collection name into the shared mAllApps map and posts a delayed
 * REFRESH_VIEW message. The handler then has constructionData split each group into rows and binds
 * them through AppListAdapter. customLeftSetData posts RESET_VIEW_DATA, which forces the grouping
 * to be rebuilt. Tapping an icon starts that app's intent.
 */
package com.lenovo.launcher;

import android.annotation.TargetApi;
import android.app.ActivityOptions;
import android.content.Context;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.BaseAdapter;
import android.widget.GridLayout;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.lenovo.launcher.category.api.CategoryUtil;
import com.lenovo.launcher.networksdk.LogUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class CollectionsSortPage extends LinearLayout implements  View.OnClickListener,
CategoryContentScreen.CustomLeftContentCallbacks{
	private  static String TAG=CollectionsSortPage.class.getSimpleName();
	  /**
	   * COLUMN_COUNT sets how many icon views each row inflates, and ITEMS_COUNT sets how many
	   * apps constructionData puts in a row. Since getView fills only COLUMN_COUNT icons, any apps
	   * beyond that in a row would not be shown.
	   */
	  public static final int COLUMN_COUNT = 4;

	    public static final int ITEMS_COUNT = 4;
	    /**
	     * The map is static, so every instance shares it. It maps a collection name to its apps in
	     * the order they appear in CategoryAppInfos.getAllAppInfos().
	     */
	    public static HashMap<String, ArrayList<AppInfo>> mAllApps = new HashMap<String, ArrayList<AppInfo>>();
	    
	    private View collectionsview=null;

	    private ListView mAppListView = null;
	    private Context mContext = null;
	    private AppListAdapter mAdapter = null;
	    /**
	     * Maps a collection title to the list position of its first row. getView uses it to decide
	     * which row shows the header.
	     */
	    private HashMap<String,Integer> mCategorysIndex=new HashMap<String,Integer>();
	    private ArrayList<ArrayList<AppInfo>> groups = new ArrayList<ArrayList<AppInfo>>();
	    /**
	     * Holds the collection title for each row position and stays parallel to groups.
	     */
	    private ArrayList<String> mCategorysNameByGroupsIndex=new ArrayList<String>();
	    private LayoutInflater mInflater;
	    private final int REFRESH_VIEW=1;
	    private final int RESET_VIEW_DATA=2;

	    /**
	     * The usable grid width in pixels, set in onFinishInflate. getView spreads the space left
	     * after four cells across the column gaps.
	     */
	    private int mGridWidth;
	    private int mCellWidth;
	    private int mIconBottomMargin;
	    private Drawable mAlphaBg;
	    private ColorStateList mAlphaTextColor;
	    private int mAlphaPaddingLeft;
	    private int mAlphaPaddingTop;
	    private int mAlphaPaddingBottom;
	    /**
	     * Built with the no-argument constructor, so it runs on the looper of the thread that
	     * created the view. Both message types are posted with a short delay.
	     */
	    private Handler mHandler= new Handler(){
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				switch (msg.what) {   
				case REFRESH_VIEW:
					List<String> collectionNames=CategoryUtil.getcollectionNames();
				    int size=collectionNames.size();
				    // With no collection names, constructionData would produce no rows, so the
				    // refresh is skipped.
				    if(size<=0){
				    	LogUtil.d(TAG, LogUtil.getLineInfo()+"RESHVIEW collectionsRequestCategorys");
				    	break;
				    }
				    size=mAllApps.size();
				    if(size<=0){
				    	LogUtil.d(TAG, LogUtil.getLineInfo()+"RESHVIEW collectionsRequestAllAppsByPackgeName");
				    	break;
				    }
					// A refresh that arrives after onHide has set the view to GONE does nothing.
					if(collectionsview!=null&&collectionsview.getVisibility()==View.VISIBLE){
						setAppAdapter();
					}
					break;

				case RESET_VIEW_DATA:
					// Resetting the flag makes initData regroup mAllApps from fresh data instead
					// of only scheduling a redraw.
					firstvision=true;
					initData();
					break;
				default:
					break;
				}
			}
	    	
	    };
	    private float iconTextSizePx;

	/**
	 * The context is cast to Launcher, so creating this view with any other context throws
	 * ClassCastException.
	 */
	public CollectionsSortPage(Context context) {
		super(context);
		mContext=context;
		mLauncher=(Launcher)context;
		collectionsview=this;
		iconTextSizePx=CategoryUtil.
				LeftscreenIconTextSizePx;
	}
	public CollectionsSortPage(Context context,AttributeSet attrs) {
		super(context,attrs);
		mContext=context;
		mLauncher=(Launcher)context;
		collectionsview=this;
		iconTextSizePx=CategoryUtil.
				LeftscreenIconTextSizePx;
	}
	 public CollectionsSortPage(Context context, AttributeSet attrs, int defStyle) {
			super(context, attrs, defStyle);
			mContext=context;
			mLauncher=(Launcher)context;
			collectionsview=this;
			iconTextSizePx=CategoryUtil.
					LeftscreenIconTextSizePx;
		}

	@TargetApi(Build.VERSION_CODES.JELLY_BEAN)
	@Override
	public void onClick(View v) {
		
		// Only the app icons built in getView carry an AppInfo tag, and getView sets that tag on
		// each icon it shows.
		if (v instanceof PagedViewIcon) {
			 AppInfo appInfo=(AppInfo) v.getTag();
			 if(appInfo==null){
				 LogUtil.d(TAG, "onClick appInfo==null");
			 } else {
		            Intent intent = appInfo.intent;//显示activity的intent
		            // addFlags changes the AppInfo's own intent object, so the flag stays on it
		            // for later launches.
		            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

		            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
		                // The scale-up animation starts from the tapped icon's whole measured
		                // area, offset 0,0.
		                ActivityOptions opts = ActivityOptions.makeScaleUpAnimation(v, 0, 0, v.getMeasuredWidth(), 
		                        v.getMeasuredHeight());
		                mLauncher.startActivity(intent,opts.toBundle());
		            } else {
		            	mLauncher.startActivity(intent);
		            }
			 }
		}
		
		}
	/**
	 * Builds mAllApps from the collection map (package name to collection name) and the full app
	 * list. It then posts REFRESH_VIEW after 100 ms so binding happens through the handler.
	 */
	private void initData(){
	   	HashMap<String, String>collections=CategoryUtil.getCollectionsCategorysMap();
    	ArrayList<AppInfo> lsCollectionAppInfos =CategoryAppInfos.getAllAppInfos();
    	ArrayList<AppInfo> appinfoslist;
  
		// If either source is null or empty, it returns before touching firstvision or mAllApps,
		// so the earlier grouping stays in place.
		if(collections==null||collections.size()<=0||lsCollectionAppInfos==null||lsCollectionAppInfos.size()<=0){
			LogUtil.d(TAG, LogUtil.getLineInfo()+"initData mCollections is null");
			return;
		}
		// Later calls keep the existing grouping and only schedule a redraw. RESET_VIEW_DATA sets
		// firstvision back to true to force regrouping when new data arrives.
		if(!firstvision){
			int lensize=mAllApps.size();
			LogUtil.d(TAG, LogUtil.getLineInfo()+"initData size="+lensize);
			if(lensize>0){
				Message msg=mHandler.obtainMessage();
				msg.what=REFRESH_VIEW;
				mHandler.sendMessageDelayed(msg, 100);
			}
			return;
		}
		
		// The flag is cleared before grouping, so later onShow calls skip straight to the redraw
		// branch.
		firstvision=false;
		mAllApps.clear();
		int len=lsCollectionAppInfos.size();
		for(int i=0;i<len;i++){
			 AppInfo categoryinfo= lsCollectionAppInfos.get(i);
			 String packageName=categoryinfo.componentName.getPackageName();
			
			 // A package missing from collections yields a null key. HashMap accepts it, but
			 // constructionData looks groups up by collection name, so those apps are never
			 // listed.
			 String currentfoldername=collections.get(packageName);
			// Apps are appended to their collection's list in input order. For example, three apps
			// from packages mapped to "A", "B", "A" give A=[1st,3rd] and B=[2nd].
			if(!mAllApps.containsKey(currentfoldername)){
				appinfoslist=new ArrayList<AppInfo>();		
				mAllApps.put(currentfoldername,appinfoslist);
			} else {
				appinfoslist=mAllApps.get(currentfoldername);
			}
			appinfoslist.add(categoryinfo);
		}
		int lensize=mAllApps.size();
		LogUtil.d(TAG, LogUtil.getLineInfo()+"mAllApps size="+lensize);
		if(lensize>0){
			Message msg=mHandler.obtainMessage();
			msg.what=REFRESH_VIEW;
			
			mHandler.sendMessageDelayed(msg, 100);
		}
	}
	
		@Override
	    protected void onFinishInflate() {
	        mInflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	        mInflater.inflate(R.layout.apps_list_page, this, true);
	        mAppListView = (ListView) findViewById(R.id.list_view);
	        mAppListView.setOverScrollMode(View.OVER_SCROLL_NEVER);
	        mAppListView.setLayerType(View.LAYER_TYPE_NONE, null);
	        mAlphaBg = getResources().getDrawable(R.drawable.apps_list_alpha_bg);
	        mAlphaTextColor = getResources().getColorStateList(R.color.apps_list_alpha_text_color);
	        mAlphaPaddingLeft = getResources().getDimensionPixelOffset(R.dimen.apps_list_alpha_padding_left);
	        mAlphaPaddingTop= getResources().getDimensionPixelOffset(R.dimen.apps_list_alpha_padding_top);
	        mAlphaPaddingBottom= getResources().getDimensionPixelOffset(R.dimen.apps_list_alpha_padding_bottom);
	        
	        // Clears the static map on inflate, so a new instance never binds groups that another
	        // instance built.
	        mAllApps.clear();
			Point displaySize = new Point();
			WindowManager windowManager=(WindowManager)mContext.getSystemService(Context.WINDOW_SERVICE);
			windowManager.getDefaultDisplay().getSize(displaySize);
	        // Example: a 1080 px wide display minus a 60 px letter list and 20 px padding on each
	        // side gives mGridWidth 980.
	        mGridWidth = displaySize.x - getResources().getDimensionPixelOffset(R.dimen.letter_list_view_width) 
	        		- getResources().getDimensionPixelOffset(R.dimen.grid_layout_padding_left) 
	        		- getResources().getDimensionPixelOffset(R.dimen.grid_layout_padding_right);
	        // One cell is the icon size plus the item width dimension.
	        mCellWidth = getResources().getDimensionPixelOffset(R.dimen.app_icon_size) 
	        		+ getResources().getDimensionPixelOffset(R.dimen.grid_layout_item_width);
	        mIconBottomMargin = getResources().getDimensionPixelOffset(R.dimen.grid_layout_bottom_gap);
	        
	        LogUtil.d(TAG, LogUtil.getLineInfo() + "onFinishInflate mGridWidth=" + mGridWidth);

		}
	 /**
	  * The first call builds rows and attaches a new adapter. Later calls go through the
	  * overridden notifyDataSetChanged, which also rebuilds rows from mAllApps.
	  */
	 private void setAppAdapter(){

	      if(mAdapter == null) {
	    	  constructionData();
	            mAdapter = new AppListAdapter();
	            LogUtil.d(TAG, LogUtil.getLineInfo() + "setAppAdapter mAdapter=" + (mAdapter == null));
	            mAppListView.setAdapter(mAdapter);
	        }else{
	            mAdapter.notifyDataSetChanged();
	        }

	   }
	 private void initView(){
		 LogUtil.d(TAG, LogUtil.getLineInfo()+"initView");
		 initData();
	 }
	   
	
	// Splits each collection's apps into rows of ITEMS_COUNT; the first row of a collection carries its title.
	private void constructionData(){
		int i = 0,j=0,position=0;
		// All three structures are cleared together so that row positions, titles and first-row
		// indexes stay in step.
		mCategorysIndex.clear();
		groups.clear();
		mCategorysNameByGroupsIndex.clear();
		ArrayList<AppInfo> data=null;
		List<String> collectionNames=CategoryUtil.getcollectionNames();
		  int size=collectionNames.size();
		  for(i=0;i<size;i++){
			String title=collectionNames.get(i);
			ArrayList<AppInfo> categoryApps=mAllApps.get(title);
			if(categoryApps!=null&&categoryApps.size()>0){	
				int categoryAppCount=categoryApps.size();
				data=new ArrayList<AppInfo>();	
				data.clear();
				groups.add(position,data);
				// The collection's first app always opens its header row, so j starts from 1
				// below.
				data.add(categoryApps.get(0));
				mCategorysIndex.put(title, position);
				mCategorysNameByGroupsIndex.add(position, title);
				position++;
				// A new row starts whenever j is a multiple of ITEMS_COUNT. For 9 apps: j=0..3
				// fill row 0, j=4..7 fill row 1, and j=8 starts row 2, giving rows of 4, 4 and 1.
				for(j=1;j<categoryAppCount;j++){
					if(j%ITEMS_COUNT!=0){
						data.add(categoryApps.get(j));
					} else {
						data = new ArrayList<AppInfo>();
						data.clear();
						groups.add(position, data);
						mCategorysNameByGroupsIndex.add(position, title);
						position++;
						data.add(categoryApps.get(j));
					}
				}
				
			}else{
				// A collection with no apps still gets one empty row and a header index. getView
				// then hides that row while ispermmitdismiss is true.
				data=new ArrayList<AppInfo>();	
				data.clear();
				groups.add(position,data);
				mCategorysIndex.put(title, position);
				mCategorysNameByGroupsIndex.add(position, title);
				position++;
			}
		
    	  }
		LogUtil.d(TAG, LogUtil.getLineInfo()+"groups size="+groups.size()+";indexsize="+mCategorysNameByGroupsIndex.size());
	   }
		/**
		 * Each list item is one row from groups. Its header and icons are chosen by position
		 * through the two index structures.
		 */
		private class AppListAdapter extends BaseAdapter {
			private  class ViewHolder{
				 private TextView alpha;
					private GridLayout grid;
				}
			@Override
			public void notifyDataSetChanged() {
				LogUtil.e(TAG, LogUtil.getLineInfo()+"notifyDataSetChanged");
				// Rows are rebuilt before the base notification, so getCount and getView see the
				// new groups at once.
				constructionData();
				super.notifyDataSetChanged();
			}
			
			@Override
			public int getCount() {
			
				return groups.size();
			}
	
			@Override
			public Object getItem(int position) {
				return groups.get(position);
			}
	
			@Override
			public long getItemId(int position) {
				return position;
			}
	
			@Override
			public View getView(int position, View convertView, ViewGroup parent) {
				View retView = null;
				ViewHolder holder = null;
				// A new row view inflates COLUMN_COUNT icons once and wires their click and text
				// size. Recycled rows reuse those icons through the ViewHolder.
				if (convertView == null) {
					retView = mInflater.inflate(R.layout.apps_list_item, null);
					holder = new ViewHolder();
					holder.alpha = (TextView) retView.findViewById(R.id.alpha);
					holder.grid = (GridLayout) retView.findViewById(R.id.grid);
					retView.setTag(holder);
					for (int j = 0; j < COLUMN_COUNT; j++) {
					    PagedViewIcon icon = (PagedViewIcon) mInflater.inflate(R.layout.apps_list_single_app, holder.grid, false);
					    icon.setOnClickListener(CollectionsSortPage.this);
					    icon.setTextSize(TypedValue.COMPLEX_UNIT_PX,iconTextSizePx);
					    GridLayout.LayoutParams lp = (GridLayout.LayoutParams) icon.getLayoutParams();
					    lp.width = mCellWidth;
					    lp.bottomMargin = mIconBottomMargin;
					    if (j % COLUMN_COUNT == 0) {
					        lp.leftMargin = 0;
					    } else {
					        // Every column except the first gets an equal left gap. With
					        // mGridWidth 980 and mCellWidth 220 that is (980 - 880) / 3 = 33 px,
					        // and the leftover pixel from integer division is dropped.
					        lp.leftMargin = (mGridWidth - mCellWidth * COLUMN_COUNT) / (COLUMN_COUNT-1);
					    }
					    holder.grid.addView(icon);
					}
				} else {
					retView = convertView;
					holder = (ViewHolder) retView.getTag();
				}
		
		
				String title = mCategorysNameByGroupsIndex.get(position);
				
				// Each title in mCategorysNameByGroupsIndex also has an entry in mCategorysIndex,
				// because constructionData writes both for a collection's first row. So the
				// unboxing here gets a value.
				if (position == mCategorysIndex.get(title)) {
					holder.alpha.setVisibility(View.VISIBLE);
					holder.alpha.setText(title);
					holder.alpha.setTextColor(mAlphaTextColor);
					setBackgroundAndPadding(holder.alpha, mAlphaBg, mAlphaPaddingLeft, mAlphaPaddingTop, 0, mAlphaPaddingBottom);
				} else {
					holder.alpha.setVisibility(View.GONE);
				}
				
				ArrayList<AppInfo> tmpList = groups.get(position);
				final int size = tmpList.size();
				// This check runs after the header is set, so it can hide the header of an empty
				// collection. Its else branch restores the grid on recycled views that an empty
				// row had hidden.
				if (size == 0&&ispermmitdismiss) {
				   holder.grid.setVisibility(View.GONE);
				   holder.alpha.setVisibility(View.GONE);
				} else {
				   holder.grid.setVisibility(View.VISIBLE);
				}
				// Icons beyond the row's app count are set to GONE, so a recycled view never shows
				// apps from an earlier position.
				for (int i = 0; i < COLUMN_COUNT; i++) {
				    PagedViewIcon pvi= (PagedViewIcon) holder.grid.getChildAt(i);
				    if (i < size) {
				    	pvi.setDrawingCacheEnabled(true);
						AppInfo cv = tmpList.get(i);
						pvi.setVisibility(View.VISIBLE);
				        pvi.applyFromApplicationInfo(cv, true, null);
				        pvi.destroyDrawingCache();
				        pvi.setDrawingCacheEnabled(false);
				        pvi.setTag(cv);
				    } else {
				        pvi.setVisibility(View.GONE);
				    }
				}
				return retView;
			}
	
			}

		/**
		 * In the shown code it is only ever true, so empty collection rows are always hidden.
		 */
		private static boolean ispermmitdismiss=true;
		private Launcher mLauncher;
		/**
		 * True until the first grouping in initData, and set again by RESET_VIEW_DATA.
		 */
		private  boolean firstvision=true;


		@Override
		public void onShow() {
			LogUtil.d(TAG, LogUtil.getLineInfo() + "onShow "+LogUtil.getdateAndtime());
			if(collectionsview!=null){
				collectionsview.setVisibility(View.VISIBLE);
				initView();
			
		 	}
		}
	 

		@Override
		public void onHide() {
			// Drops pending refreshes so no rebinding happens while the page is hidden. Pending
			// RESET_VIEW_DATA messages stay queued.
			if(mHandler.hasMessages(REFRESH_VIEW))
			mHandler.removeMessages(REFRESH_VIEW);
			if(collectionsview!=null){
								
				collectionsview.setVisibility(View.GONE);	
		 	}
			
		}


		@Override
		public void onScrollProgressChanged(float progress) {
			
		}


		@Override
		public void customLeftSetData(Object msg, int type) {
			LogUtil.d(TAG, "customLeftSetData type="+type);
			Message msgs=mHandler.obtainMessage();
			msgs.what=RESET_VIEW_DATA;
			mHandler.sendMessageDelayed(msgs, 50);
		}
		 @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
		 private Rect setBackgroundDrawable(View view, Drawable drawable, boolean setPaddingJustByBg) {
		        Rect rect = null;
		        if(view != null && drawable != null) {
		            rect = new Rect();
		            drawable.getPadding(rect);
		            if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
		                view.setBackground(drawable);
		            } else {
		                view.setBackgroundDrawable(drawable);
		            }
		            
		            if(setPaddingJustByBg) {
		                view.setPadding(rect.left, rect.top, rect.right, rect.bottom);
		            }
		        }
		        return rect;
		    }
		 
		 private void setBackgroundAndPadding(View view, Drawable drawable, int paddingLeft, int paddingTop, 
		            int paddingRight, int paddingBottom) {
		        if(view != null && drawable != null) {
		            Rect rect = setBackgroundDrawable(view, drawable, false);
		            // Each side uses the larger of the requested padding and the background's
		            // padding. For example, a requested left of 12 with a drawable left of 8 gives
		            // 12, and a requested right of 0 takes the drawable's right.
		            int left = Math.max(paddingLeft, rect.left);
		            int top = Math.max(paddingTop, rect.top);
		            int right = Math.max(paddingRight, rect.right);
		            int bottom = Math.max(paddingBottom, rect.bottom);
		            view.setPadding(left, top, right, bottom);
		        }
		    }
		}
