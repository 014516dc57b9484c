/*
 * Shows every installed app as an alphabetical list, with a letter fast scroller at the side and a
 * floating letter overlay. The app list comes from the launcher model and is sorted by
 * pinyin-converted title tokens through a Collator. The adapter then packs the apps into rows of
 * four, opening a new row at each change of first letter, and records two maps: letter to row and
 * row to letter. The fast scroller uses the first map to jump the list, while touches use the
 * second map to show the overlay in its own window, which hides 600 ms after the last update.
 * onFinishInflate must run before attach, since it builds the overlay, its window parameters and
 * the window manager that onAttachedToWindow and onDetachedFromWindow use.
 */
package com.lenovo.launcher;

import android.annotation.TargetApi;
import android.app.ActivityOptions;
import android.content.Context;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.graphics.PixelFormat;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Handler;
import android.util.AttributeSet;
import android.util.SparseArray;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.GridLayout;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.lenovo.launcher.category.api.CategoryUtil;
import com.lenovo.launcher.networksdk.LogUtil;

import java.text.Collator;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.regex.Pattern;

/**
 * Serves as a left-screen content page: the screen drives it through onShow, onHide and
 * customLeftSetData, and it launches apps when their icons are tapped.
 */
public class AlphabetSortPage  extends LinearLayout implements View.OnClickListener, CategoryContentScreen.CustomLeftContentCallbacks{
    private static String TAG = AlphabetSortPage.class.getSimpleName();
    /**
     * Delay in milliseconds between the last overlay update and the moment OverlayHider runs.
     */
    private static final int TIME_OUT_DISMISS_OVERLAY = 600 ;
    private TextView mOverlay = null;
    private ListView mAppListView;
    private AlphabetFastScrollerView mLetterListView;
    private AppListAdapter mAdapter;
    /**
     * Maps a header letter (A to Z, or "#") to the index of the first row of that letter; it stays
     * null until the first adapter is created.
     */
    private HashMap<String,Integer> mAlphaIndexer;
    /**
     * Reverse map from row index to letter; it has entries only for rows that open a letter, not
     * for continuation rows of a full letter.
     */
    private SparseArray<String> mIndexAlpha = null;
    private LayoutInflater mInflater;
    private OverlayHider mOverlayHider ;
    private Handler mHandler;
    /**
     * Index of a row, not of an app: the scroll listener sets it to the first visible row, and
     * jumps set it to the target row before refreshList runs.
     */
    private int mPosition = 0;
    private ArrayList<AppInfo> mAllApps = null;
    private WindowManager mWM = null;
    private Context mContext = null;
    /**
     * Always this view; onShow and onHide toggle its visibility.
     */
    private View alphaView = null;
    private float iconTextSizePx = 0;
    /**
     * Window parameters for the overlay, filled in by initOverlay and used by addView on attach.
     */
    private WindowManager.LayoutParams wlp = null;
    private Drawable mAlphaBg;
    private ColorStateList mAlphaTextColor;
    private int mAlphaPaddingLeft;
    private int mAlphaPaddingTop;
    private int mAlphaPaddingBottom;
    /**
     * Horizontal space in pixels for one row of icons, computed once in onFinishInflate.
     */
    private int mGridWidth;
    private int mCellWidth;
    private int mIconBottomMargin;

    public AlphabetSortPage(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        mContext = context;
        alphaView = this;
        iconTextSizePx = CategoryUtil.LeftscreenIconTextSizePx;
    }

    public AlphabetSortPage(Context context, AttributeSet attrs) {
        super(context, attrs);
        mContext = context;
        alphaView = this;
        iconTextSizePx = CategoryUtil.LeftscreenIconTextSizePx;
    }

    public AlphabetSortPage(Context context) {
        super(context);
        mContext = context;
        alphaView = this;
        iconTextSizePx = CategoryUtil.LeftscreenIconTextSizePx;
    }

    @Override
    protected void onFinishInflate() {
        // The layout must be inflated into this view before any of the findViewById calls below
        // can find their children.
        mInflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        mInflater.inflate(R.layout.apps_list_page, this, true);
        mAppListView = (ListView) findViewById(R.id.list_view);
        mAppListView.setOverScrollMode(OVER_SCROLL_NEVER);
        mAppListView.setLayerType(View.LAYER_TYPE_NONE, null);
        mLetterListView= (AlphabetFastScrollerView) findViewById(R.id.MyLetterListView01);
        mLetterListView.setVisibility(View.VISIBLE);
        // use OnTouchingLetterChangedListener interface
        mLetterListView.setOnTouchingLetterChangedListener(new LetterListViewListener());
        mLetterListView.setLayerType(View.LAYER_TYPE_SOFTWARE, null);

        mAlphaBg = getResources().getDrawable(R.drawable.apps_list_alpha_bg);
        mAlphaTextColor = getResources().getColorStateList(R.color.apps_list_alpha_text_color);
        mAlphaPaddingLeft = getResources().getDimensionPixelOffset(R.dimen.apps_list_alpha_padding_left);
        mAlphaPaddingTop = getResources().getDimensionPixelOffset(R.dimen.apps_list_alpha_padding_top);
        mAlphaPaddingBottom = getResources().getDimensionPixelOffset(R.dimen.apps_list_alpha_padding_bottom);


        mHandler = new Handler();
        mOverlayHider = new OverlayHider();
        // initOverlay inflates with mInflater, so it has to come after the inflater is obtained
        // above.
        initOverlay();
        Point displaySize = new Point();
        mWM = (WindowManager)mContext.getSystemService(Context.WINDOW_SERVICE);
        mWM.getDefaultDisplay().getSize(displaySize);
        // Uses the full display width, not this view's measured width; for example 1080 - 60
        // (scroller) - 20 - 20 (paddings) = 980 px.
        mGridWidth = displaySize.x - getResources().getDimensionPixelOffset(R.dimen.letter_list_view_width)
                - getResources().getDimensionPixelOffset(R.dimen.grid_layout_padding_left)
                - getResources().getDimensionPixelOffset(R.dimen.grid_layout_padding_right);
        // Fixed width given to each icon cell; getView spreads any space left over into the gaps
        // between cells.
        mCellWidth = getResources().getDimensionPixelOffset(R.dimen.app_icon_size)
                + getResources().getDimensionPixelOffset(R.dimen.grid_layout_item_width);
        mIconBottomMargin = getResources().getDimensionPixelOffset(R.dimen.grid_layout_bottom_gap);
        LogUtil.d(TAG,"onFinishInflate mGridWidth="+mGridWidth);
        mAppListView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {

            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount,
                                 int totalItemCount) {
                // Storing the first visible row lets dispatchTouchEvent look up which letter
                // section is at the top.
                mPosition = firstVisibleItem;
            }
        });
    }
    /**
     * Builds one string per HanziToPinyin token: the pinyin target for Han tokens, or else the
     * first character of the token source. It returns null for a null key or when no tokens come
     * back, and callers treat null as an empty key.
     */
    private String [] getSortkey(String key) {
        String [] sortKeyString = null;
        if (key != null) {
            ArrayList<HanziToPinyin.Token> tokens = HanziToPinyin.getInstance().get(key);
            int size= tokens.size();

            if (size > 0) {
                sortKeyString = new String[size];
            }

            for (int j=0;j<size;j++) {

                HanziToPinyin.Token token = tokens.get(j);
                if (HanziToPinyin.Token.PINYIN == token.type) {
                    sortKeyString[j] = token.target;

                } else {
                    sortKeyString[j] = token.source.substring(0,1);
                }
            }
        }
        return  sortKeyString;
    }
    /**
     * Compares the sort keys element by element with the Collator on uppercase strings, and the
     * first difference decides. For example, keys {"WEI","XIN"} and {"WEI","BO"} tie at index 0
     * and then B sorts before X. If every shared position ties, the whole trimmed uppercase titles
     * are compared, and then the component names.
     */
    Comparator<AppInfo> getAppNameComparator() {
        return new Comparator<AppInfo>() {
            public final int compare(AppInfo a, AppInfo b) {

                // A Collator for the default locale is fetched on every comparison, so the order
                // follows the device locale.
                Collator collator = Collator.getInstance();

                String []  asortkey = null;
                String []  bsortkey = null;
                int alen = 0;
                int blen = 0;
                if (a.title != null) {
                    asortkey = getSortkey(a.title.toString());
                    if (asortkey!= null) {
                        alen = asortkey.length;
                    }
                }
                if (b.title != null) {
                    bsortkey = getSortkey(b.title.toString());
                    if (bsortkey != null) {
                        blen= bsortkey.length;
                    }
                }

                // Only the shared length is compared, so a key that is a prefix of the other one
                // falls through to the full-title comparison.
                int min_size = Math.min(alen,blen);
                int result = 0;
                if (min_size > 0) {
                    for (int j = 0;j < min_size;j++) {

                        result = collator.compare(asortkey[j].toUpperCase(),bsortkey[j].toUpperCase());
                        if (0 != result) {
                            return result;
                        }
                    }
                }
                result = collator.compare(a.title.toString().toUpperCase().trim(),b.title.toString().toUpperCase().trim());

                if (result == 0) {
                    // The component name breaks ties between identical titles, so two apps with
                    // the same label still get a definite order.
                    result = a.componentName.compareTo(b.componentName);
                }
                return result;
            }


        };
    }
    private void sortAlphabetData(){
        LogUtil.d(TAG,"sortAlphabetData mAllApps.size()="+mAllApps.size());
        // Sorts mAllApps in place; the grouping in the adapter depends on this order, since it
        // only opens a section when the letter changes.
        Collections.sort(mAllApps, getAppNameComparator() );
    }

    /**
     * The list is loaded and sorted only on the first call. Later calls just regroup the current
     * list; customLeftSetData is the path that reloads it from the model.
     */
    public void initView() {
        if (mAllApps == null){
            mAllApps = LauncherAppState.getInstance().getModel().getAllAppsDataList();
            sortAlphabetData();
        }

        setAppAdapter();
    }

    /**
     * A new adapter groups the apps in its constructor. On later calls the overridden
     * notifyDataSetChanged regroups them before the list refreshes.
     */
    private void setAppAdapter() {
        LogUtil.d(TAG,"setAppAdapter");
        if (mAdapter == null) {
            mAdapter = new AppListAdapter();
            mAppListView.setAdapter(mAdapter);
        } else {
            mAdapter.notifyDataSetChanged();
        }
    }
    /**
     * Runs on every touch that reaches the page. If the top visible row opens a letter section,
     * that letter is shown; otherwise an overlay that is already visible has its hide timer
     * restarted, so it stays up while touches keep coming. mIndexAlpha must be built by the
     * adapter before the first touch.
     */
    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {

        String s = mIndexAlpha.get(mPosition);
        if (s != null) {

            showOverlay(s);
        } else if (mOverlay.getVisibility() == View.VISIBLE) {
            mHandler.removeCallbacks(mOverlayHider);
            mHandler.postDelayed(mOverlayHider, TIME_OUT_DISMISS_OVERLAY);
        }

        return super.dispatchTouchEvent(ev);
    }
    @Override
    protected void onAttachedToWindow() {
        LogUtil.d(TAG,LogUtil.getLineInfo()+"onAttachedToWindow");
        // The overlay lives in its own application window, and this add is paired with the removal
        // in onDetachedFromWindow.
        mWM.addView(mOverlay,wlp);
        super.onAttachedToWindow();
    }


    @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
    private void initOverlay() {
        LogUtil.d(TAG,LogUtil.getLineInfo()+"initOverlay");
        // Inflated with no parent because it is added straight to the window manager and not to
        // this view tree.
        mOverlay = (TextView) mInflater.inflate(R.layout.apps_list_overlay, null);
        mOverlay.setVisibility(View.INVISIBLE);
        mOverlay.setLayerType(LAYER_TYPE_NONE, null);
        // The not-focusable and not-touchable flags let focus and touches pass through the overlay
        // window to the page below it.
        wlp = new WindowManager.LayoutParams(
                WindowManager.LayoutParams.WRAP_CONTENT,
                WindowManager.LayoutParams.WRAP_CONTENT,
                WindowManager.LayoutParams.TYPE_APPLICATION,
                WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE|WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE,
                PixelFormat.TRANSLUCENT);

        mWM = (WindowManager)mContext.getSystemService(Context.WINDOW_SERVICE);
        Drawable background = mContext.getResources().getDrawable(R.drawable.apps_list_overlay_bg);
        // setBackground exists only from API 16; earlier versions use the deprecated
        // setBackgroundDrawable.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            mOverlay.setBackground(background);
        } else {
            mOverlay.setBackgroundDrawable(background);
        }
        ColorStateList stateList = mContext.getResources().getColorStateList(R.color.apps_list_overlay_text_color);

        // Only the default color of the state list is applied, so the overlay text does not change
        // with view state.
        mOverlay.setTextColor(stateList.getDefaultColor());
    }
    /**
     * Used both as a post delay and as a top offset: the jump runs on the next pass of the message
     * loop, and the target row is aligned to the top edge.
     */
    private static final long DELAY_SELECTION_TOP = 0;
    private Runnable refreshList = new Runnable() {

        @Override
        public void run() {
            // Reads mPosition when it runs, so if several jumps are posted, the latest position
            // set wins.
            mAppListView.setSelectionFromTop(mPosition,(int)DELAY_SELECTION_TOP);
        }

    };
    /**
     * Takes a row index in the grouped list, not an index into the app list.
     */
    public void setSelectionFromTop(int position) {
        LogUtil.d(TAG,"setSelectionFromTop position="+position);
        mPosition = position;
        mAppListView.postDelayed(refreshList, DELAY_SELECTION_TOP);
    }

    /**
     * Each call restarts the hide timer, so the overlay disappears 600 ms after the most recent
     * letter.
     */
    private void showOverlay(String s) {

        mOverlay.setText(s);

        mOverlay.setVisibility(View.VISIBLE);
        mHandler.removeCallbacks(mOverlayHider);
        mHandler.postDelayed(mOverlayHider, TIME_OUT_DISMISS_OVERLAY);
    }

    @Override
    @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
    public void onClick(View v) {
        Object tag = v.getTag();
        // Only app icons react to clicks; their tag is read as the AppInfo they were bound to.
        if (v instanceof PagedViewIcon) {
            AppInfo appInfo =(AppInfo) tag;

            if (appInfo != null && appInfo.intent!=null) {
                Intent intent = appInfo.intent;
                // The flag is added to the intent held by the AppInfo itself; NEW_TASK is required
                // when an activity is started from a context that may not be an Activity.
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                    // The launch animation scales up from the tapped icon's bounds.
                    ActivityOptions opts = ActivityOptions.makeScaleUpAnimation(v, 0, 0,
                            v.getMeasuredWidth(), v.getMeasuredHeight());
                    mContext.startActivity(intent,opts.toBundle());
                } else {
                    mContext.startActivity(intent);
                }
            } else {
                LogUtil.d(TAG,"onClick appInfo==null");
            }
        }
    }
    /**
     * Letters that have no apps are ignored. Otherwise the list jumps to the first row of that
     * letter and the overlay shows the letter.
     */
    private class LetterListViewListener implements AlphabetFastScrollerView.OnTouchingLetterChangedListener {

        @Override
        public void onTouchingLetterChanged(String s) {
            if (mAlphaIndexer != null && (mAlphaIndexer.get(s)) != null) {
                int position = mAlphaIndexer.get(s);
                mPosition = position;
                mAppListView.postDelayed(refreshList, DELAY_SELECTION_TOP);
                showOverlay(s);
                LogUtil.d(TAG, "onTouchingLetterChanged position=" + position+";s="+s);
            }
        }

    }
    @Override
    protected void onDetachedFromWindow() {
        LogUtil.d(TAG,LogUtil.getLineInfo()+"onDetachedFromWindow");
        // Removes the overlay window added in onAttachedToWindow, so the overlay does not outlive
        // the page.
        mWM.removeView(mOverlay);
        super.onDetachedFromWindow();
    }

    /**
     * Hides the overlay with GONE; showOverlay makes it VISIBLE again.
     */
    private class OverlayHider implements Runnable {
        @Override
        public void run() {
            mOverlay.setVisibility(View.GONE);
        }
    }
    /**
     * Returns the uppercased first character when it is an ASCII letter, and "#" otherwise:
     * "zhang" gives "Z", "3D" gives "#", and null or blank input gives "#". It never returns an
     * empty string.
     */
    private String getAlpha(String str) {
        String s = "";
        if (str == null) {
            s = "#";
        } else if (str.trim().length() == 0) {
            s = "#";
        } else {
            char c = str.trim().substring(0,1).charAt(0);
            Pattern pattern = Pattern.compile("^[A-Za-z]{1}$");
            if (pattern.matcher(c + "").matches()) {

                s = (c + "").toUpperCase();
            } else {
                s = "#";
            }
        }
        return s;
    }

    /**
     * Each list item is one row of up to four apps; groups holds those rows in sorted order.
     */
    private class AppListAdapter extends BaseAdapter {
        private List<List<AppInfo>> groups;
        /**
         * Both shared maps are recreated here, so they always describe this adapter's grouping.
         */
        public AppListAdapter() {
            mAlphaIndexer = new HashMap<String,Integer>();
             mIndexAlpha = new SparseArray<String>();
            groups = new ArrayList<List<AppInfo>>();
            groupAppsByAlphabet();
        }

        // Splits the sorted apps into rows of at most COLUMN_COUNT; each letter starts a new row
        private void groupAppsByAlphabet() {
            mIndexAlpha.clear();
            mAlphaIndexer.clear();
            groups.clear();
            ArrayList<AppInfo> listData = mAllApps;
            int count = listData.size();
            String previousAlpha = "";
            for (int i = 0; i < count; i++) {
                AppInfo currInfo = listData.get(i);
                String[] sortkey = getSortkey(currInfo.title.toString());
                String firstKey = (sortkey==null)?null:sortkey[0];
                String currentStr = getAlpha(firstKey);
                // A new letter always opens a new row, even when the previous row has room.
                // Because previousAlpha starts as "" and getAlpha never returns "", the first app
                // always opens a row, so groupSize is at least 1 below. The letter-to-row map
                // feeds the fast scroller and the row-to-letter map feeds the overlay.
                if (!previousAlpha.equals(currentStr)) {
                    String name = currentStr;
                    List<AppInfo> data = new ArrayList<AppInfo>();
                    groups.add(data);
                    mAlphaIndexer.put(name, groups.size() - 1);
                    mIndexAlpha.put(groups.size() - 1,name);
                }
                // If the last row already holds four apps, a continuation row opens without a map
                // entry. For example, six A apps fill row 0 (A1 to A4, with the header) and row 1
                // (A5 and A6), and B then starts at row 2.
                int groupSize = groups.size();
                if (groupSize > 0) {
                    if (groups.get(groupSize - 1).size() == COLUMN_COUNT) {
                        List<AppInfo> data = new ArrayList<AppInfo>();
                        groups.add(data);
                        groupSize++;
                    }
                    groups.get(groupSize - 1).add(currInfo);
                }
                previousAlpha = currentStr;
            }
            LogUtil.d(TAG,"groups size="+groups.size());
            // Hands the letter-to-row map to the fast scroller and redraws it, so it reflects the
            // current grouping.
            mLetterListView.setAlphabetIndexer(mAlphaIndexer);
            mLetterListView.invalidate();

        }

        private static final int COLUMN_COUNT = 4;

        /**
         * Regrouping happens before the base notify, so getCount and getView already see the new
         * rows when the list refreshes.
         */
        @Override
        public void notifyDataSetChanged() {
            groupAppsByAlphabet();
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
            // The row index doubles as the item id.
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {

            View retView = null;
            ViewHolder holder;

            // A new row view is built with four icon views once; recycled rows keep those icons
            // and only rebind their content.
            if (convertView == null) {
                retView =  mInflater.inflate(R.layout.apps_list_item, null);
                holder = new ViewHolder();
                holder.alpha = (TextView)retView.findViewById(R.id.alpha);
                holder.grid = (GridLayout) retView.findViewById(R.id.grid);
                retView.setTag(holder);
                for (int i = 0; i < COLUMN_COUNT; i++) {
                    final PagedViewIcon icon = (PagedViewIcon)mInflater.inflate(R.layout.apps_list_single_app,holder.grid, false);
                    icon.setOnClickListener(AlphabetSortPage.this);
                    icon.setTextSize(TypedValue.COMPLEX_UNIT_PX,iconTextSizePx);
                    GridLayout.LayoutParams lp = (GridLayout.LayoutParams) icon.getLayoutParams();
                    lp.width = mCellWidth;
                    lp.bottomMargin = mIconBottomMargin;
                    if (i % COLUMN_COUNT == 0) {
                        lp.leftMargin = 0;
                    } else {
                        // The space left after the cells is split into three equal gaps: a 980 px
                        // grid with 200 px cells gives (980 - 800) / 3 = 60 px. The remainder is
                        // dropped by integer division.
                        lp.leftMargin = (mGridWidth - COLUMN_COUNT*mCellWidth)/(COLUMN_COUNT - 1);
                    }
                    holder.grid.addView(icon);
                }
            } else {
                retView =  convertView;
                holder = (ViewHolder)retView.getTag();
            }
            List<AppInfo> tmpList = groups.get(position);
            int size = tmpList.size();
            // The header letter is derived from the title of the row's first app, and the check
            // below compares it with the row recorded during grouping.
            String sortkey = HanziToPinyin.getInstance().getSortKey(tmpList.get(0).title.toString());
             String  alpha = getAlpha(sortkey);

            holder.alpha.setText(alpha);
            holder.alpha.setTextColor(mAlphaTextColor);

            // Each side of the padding is the larger of the configured dimension and the padding
            // of the background drawable.
            setBackgroundAndPadding(holder.alpha,mAlphaBg,mAlphaPaddingLeft,mAlphaPaddingTop,0,mAlphaPaddingBottom);

            // Only the first row of each letter shows its header
            if (position == mAlphaIndexer.get(alpha)) {
                holder.alpha.setVisibility(View.VISIBLE);
            } else {
                holder.alpha.setVisibility(View.GONE);
            }
            // Slot i shows the i-th app of the row; unused slots are set to GONE, so a short last
            // row takes no space for them.
            for (int i = 0; i < COLUMN_COUNT ; i++) {
                PagedViewIcon pvi = ((PagedViewIcon)holder.grid.getChildAt(i));
                if (i < size) {
                    // The drawing cache is turned on and then destroyed around the rebind, so no
                    // stale bitmap is kept for recycled icons.
                    pvi.setDrawingCacheEnabled(true);
                    AppInfo appInfo = tmpList.get(i);
                    pvi.setVisibility(View.VISIBLE);
                    pvi.applyFromApplicationInfo(appInfo, true, null);
                    pvi.destroyDrawingCache();
                    pvi.setDrawingCacheEnabled(false);
                } else {
                    pvi.setVisibility(View.GONE);
                }
            }

            return retView;
        }

        /**
         * Caches the header and grid of a row view so recycled rows skip findViewById.
         */
        private class ViewHolder {
            private TextView alpha;
            private GridLayout grid;
        }

    }

    @Override
    public void onShow() {
        if (alphaView != null){
            alphaView.setVisibility(View.VISIBLE);
            LogUtil.d(TAG,"onShow alphaView");
            initView();
        } else {
            LogUtil.d(TAG,"onShow alphaView is null");
        }
    }

    @Override
    public void onHide() {
        if (alphaView != null){
            LogUtil.d(TAG,LogUtil.getLineInfo()+"onHide alphaView");
            alphaView.setVisibility(View.GONE);
        } else {
            LogUtil.d(TAG, LogUtil.getLineInfo() + "onHide alphaView is null");
        }
    }

    @Override
    public void onScrollProgressChanged(float progress) {

    }

    @Override
    public void customLeftSetData(Object data, int action) {
        if (mAllApps != null) {
            mAllApps.clear();
            mAllApps = null;
        }
        mAllApps = LauncherAppState.getInstance().getModel().getAllAppsDataList();
        sortAlphabetData();
        setAppAdapter();
        LogUtil.d(TAG, LogUtil.getLineInfo() + "customLeftSetData");

    }
    /**
     * Sets the drawable as the background and returns its padding, or null when the view or
     * drawable is null. The padding is applied to the view only when setPaddingJustByBg is true.
     */
    @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
    private Rect setBackgroundDrawable(View view,Drawable drawable,boolean setPaddingJustByBg) {
        Rect padding = null;
        if (view != null && drawable != null) {
            padding = new Rect();
            drawable.getPadding(padding);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                view.setBackground(drawable);
            } else {
                view.setBackgroundDrawable(drawable);
            }
            if (setPaddingJustByBg) {
                view.setPadding(padding.left,padding.top,padding.right,padding.bottom);
            }
        }
        return padding;
    }

    /**
     * Gives each side the larger of the requested and the drawable padding: a requested left of 12
     * with a drawable left of 8 gives 12, and a requested right of 0 with a drawable right of 4
     * gives 4.
     */
    private void setBackgroundAndPadding(View view,Drawable drawable,int left,int top,int right,int bottom) {
        if (view != null && drawable != null) {
            Rect rect = setBackgroundDrawable(view,drawable,false);

            left = Math.max(left,rect.left);
            top = Math.max(top,rect.top);
            right = Math.max(right,rect.right);
            bottom = Math.max(bottom,rect.bottom);

            view.setPadding(left,top,right,bottom);
        }
    }
}
