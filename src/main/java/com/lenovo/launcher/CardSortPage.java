/*
 * Hosts the card-style category list in a custom left screen: when inflated it measures the icon
 * grid from the display and dimension resources, then builds or refreshes a CardExpandableAdapter
 * from CategoryAppInfos whenever the screen is shown or its data is set. onFinishInflate must run
 * before the first onShow or customLeftSetData, since the adapter takes its column count from the
 * widths computed there and is attached to the list view found there.
 */
package com.lenovo.launcher;

import android.content.Context;
import android.graphics.Point;
import android.util.AttributeSet;
import android.view.View;
import android.view.WindowManager;
import android.widget.ExpandableListView;
import android.widget.LinearLayout;

import com.lenovo.launcher.category.api.CategoryUtil;
import com.lenovo.launcher.networksdk.LogUtil;

import java.util.ArrayList;
import java.util.HashMap;

public class CardSortPage extends LinearLayout implements CategoryContentScreen.CustomLeftContentCallbacks {
    private static String TAG = CardSortPage.class.getSimpleName();
    private Context mContext = null;
    private CardSortPage cardpage = null;
    private ExpandableListView mAppListView = null;
    private CardExpandableAdapter mAppAdapter = null;
    private ArrayList<String> groupData = null;
    private HashMap<String, ArrayList<AppInfo>> childData = null;
    private int mGridWidth;
    private int mCellWidth;
    private int mIconBottomMargin;
    float iconTextSizePx;

    public CardSortPage(Context context) {
        super(context);
        this.mContext = context;
        cardpage = this;
        iconTextSizePx = CategoryUtil.LeftscreenIconTextSizePx;
    }

    public CardSortPage(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.mContext = context;
        cardpage = this;
        iconTextSizePx = CategoryUtil.LeftscreenIconTextSizePx;
    }

    public CardSortPage(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        this.mContext = context;
        cardpage = this;
        iconTextSizePx = CategoryUtil.LeftscreenIconTextSizePx;
    }

    @Override
    protected void onFinishInflate() {
        cardpage = this;
        this.mAppListView = (ExpandableListView) findViewById(R.id.cardpagelist_view_id);
        Point displaySize = new Point();
        WindowManager windowManager = (WindowManager) mContext.getSystemService(Context.WINDOW_SERVICE);
        windowManager.getDefaultDisplay().getSize(displaySize);
        // Usable grid width is the screen width less the letter list and the grid's left and right
        // padding; the adapter divides it by mCellWidth to get its column count.
        mGridWidth = displaySize.x - getResources().getDimensionPixelOffset(R.dimen.letter_list_view_width)
                - getResources().getDimensionPixelOffset(R.dimen.grid_layout_padding_left)
                - getResources().getDimensionPixelOffset(R.dimen.grid_layout_padding_right);

        mCellWidth = getResources().getDimensionPixelOffset(R.dimen.app_icon_size)
                + getResources().getDimensionPixelOffset(R.dimen.grid_layout_item_width);
        mIconBottomMargin = getResources().getDimensionPixelOffset(R.dimen.grid_layout_bottom_gap);
    }

    /**
     * The group list is rebuilt only when forced or on first use, keeping the collection order but
     * only names that have an entry in the category map; without force it keeps the earlier names
     * even if the refreshed map no longer holds them.
     */
    private void cardSetAdapter(boolean force) {
        ArrayList<String> gData = (ArrayList<String>) CategoryAppInfos.getcollectionNames();
        childData = CategoryAppInfos.getMapCategorys(false);
        if (groupData == null) {
            groupData = new ArrayList<String>();
            force = true;
        }
        if (force) {
            groupData.clear();
            int len = gData.size();
            for (int i = 0; i < len; i++) {
                String key = gData.get(i);
                if (childData.containsKey(key)) {
                    groupData.add(key);
                }
            }
        }
        // The first call creates and attaches the adapter; later calls rebuild that same adapter,
        // so its stored touched sides and column count carry over.
        if (null == mAppAdapter) {
            mAppAdapter = new CardExpandableAdapter(mContext, groupData, childData, mGridWidth, mCellWidth, mIconBottomMargin,
                    iconTextSizePx);
            mAppListView.setAdapter(mAppAdapter);
            mAppAdapter.notifyDataSetChanged();
        } else {
            mAppAdapter.cardNotifyDataSetChanged(groupData, childData);
        }
    }

    @Override
    public void onShow() {
        if (null != cardpage) {
            LogUtil.d(TAG, LogUtil.getLineInfo() + "onShow ");
            cardpage.setVisibility(View.VISIBLE);
            // Showing refreshes the app map but keeps the current group list.
            cardSetAdapter(false);
        }
    }

    @Override
    public void onHide() {
        if (null != cardpage)
            cardpage.setVisibility(View.GONE);
    }

    @Override
    public void onScrollProgressChanged(float progress) {
    }

    @Override
    public void customLeftSetData(Object obj, int changetype) {
        // Any data change forces a full rebuild; both arguments are ignored.
        cardSetAdapter(true);
    }
}
