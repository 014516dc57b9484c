/*
 * Backs an expandable list in which each group row shows up to two categories side by side and
 * each child row is a grid of app icons. constructChildData deals the category names, plus a
 * trailing "self" entry, alternately into left and right lists and splits each category's apps
 * into rows of ITEMS_COUNT; the list getters read those shared structures. A touch on a group's
 * left or right tile stores that side in onclickposition, and getChildrenCount, getChild and
 * getChildView use the stored side to pick which category's rows the group expands to. Tapping an
 * icon launches its app; tapping the placeholder image sends a recommendation request.
 */
package com.lenovo.launcher;

import android.annotation.TargetApi;
import android.app.ActivityOptions;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.util.SparseIntArray;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.GridLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lenovo.launcher.category.proto.CategorysProto;
import com.lenovo.launcher.category.proto.ConstProtoValue;
import com.lenovo.launcher.networksdk.LogUtil;

import java.util.ArrayList;
import java.util.HashMap;

public class CardExpandableAdapter extends BaseExpandableListAdapter {
    private static String TAG = CardExpandableAdapter.class.getSimpleName();
    private Context mContext = null;
    private LayoutInflater mInflater = null;
    /**
     * Names at even positions of the group list, with "self" included; its size is the group
     * count.
     */
    private ArrayList<String> groupLeftData = null;
    /**
     * Names at odd positions, so it holds as many entries as the left list or one fewer; group i
     * pairs left entry i with right entry i.
     */
    private ArrayList<String> groupRightData = null;
    /**
     * Category name to rows of at most ITEMS_COUNT items; a row holds AppInfo objects, or a single
     * placeholder ImageView for a name with no entry in the apps map.
     */
    private HashMap<String, ArrayList<ArrayList<Object>>> childData = null;
    private int ITEMS_COUNT = 4;
    /**
     * Appended as the last group entry on every rebuild; getGroupView draws its tile as the
     * add-one tile and getChildView treats the last item of its row as the placeholder image.
     */
    private String selfname = "self";
    /**
     * Group position to the side last touched: 0 left, 1 right, -1 for a group without a right
     * entry. SparseIntArray.get returns 0 for a missing key, so an untouched group expands to its
     * left category.
     */
    private SparseIntArray onclickposition = new SparseIntArray();
    private int mGridWidth;
    private int mCellWidth;
    private int mIconBottomMargin;
    private float iconTextSizePx;

    public CardExpandableAdapter(Context context, ArrayList<String> gdata, HashMap<String, ArrayList<AppInfo>> cdata, int gridWidth, int cellWidth,
            int iconBottomMargin, float iconTextSizePx) {
        this.mContext = context;
        this.mGridWidth = gridWidth;
        this.mCellWidth = cellWidth;
        this.mIconBottomMargin = iconBottomMargin;
        this.iconTextSizePx = iconTextSizePx;
        // Columns that fit, by integer division: a 1000 px grid with 240 px cells gives 4. cellWidth must
        // be non-zero and no larger than gridWidth, or the modulo in constructChildData divides by zero.
        ITEMS_COUNT = mGridWidth / mCellWidth;
        // Row data is built before the inflater is fetched; constructChildData needs only
        // mContext, which must already be set because placeholder ImageViews are created from it.
        this.constructChildData(gdata, cdata, ITEMS_COUNT);
        this.mInflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    /**
     * Rebuilds every list from the new data with the column count fixed at construction, then
     * forgets stored sides for group positions at or past the new right-hand count: with 2 right
     * entries, sides stored for groups 2 and 3 are dropped.
     */
    public void cardNotifyDataSetChanged(ArrayList<String> gdata, HashMap<String, ArrayList<AppInfo>> cdata) {
        constructChildData(gdata, cdata, ITEMS_COUNT);
        // Walks the keys from the end because delete shifts the later keyAt indices; a forward
        // walk would skip the entry after each removal.
        for (int i = onclickposition.size() - 1; i >= 0; i--) {
            int g = onclickposition.keyAt(i);
            if (g >= groupRightData.size()) {
                onclickposition.delete(g);
            }
        }
        notifyDataSetChanged();
    }

    /**
     * Clears and refills the shared collections in place. selfname is appended to the caller's
     * list for the duration of the call and removed at the end, so the caller sees its list
     * unchanged afterwards. Names A, B, C give left [A, C] and right [B, self]; names A, B give
     * left [A, self] and right [B].
     */
    private void constructChildData(ArrayList<String> gdata, HashMap<String, ArrayList<AppInfo>> cdata, int columns) {
        ArrayList<AppInfo> childtotaldata = null;
        ArrayList<Object> childsplidedata = null;
        if (childData == null) {
            childData = new HashMap<String, ArrayList<ArrayList<Object>>>();
        }
        childData.clear();
        if (groupLeftData == null) {
            groupLeftData = new ArrayList<String>();
        }
        groupLeftData.clear();
        if (groupRightData == null) {
            groupRightData = new ArrayList<String>();
        }
        groupRightData.clear();
        LogUtil.d(TAG, LogUtil.getLineInfo() + "glen=" + gdata.size());
        gdata.add(selfname);
        int glen = gdata.size();
        for (int i = 0; i < glen; i++) {
            String k = gdata.get(i);
            if ((i % 2) == 0) {
                groupLeftData.add(k);
            } else {
                groupRightData.add(k);
            }
            ArrayList<ArrayList<Object>> childitemdata = new ArrayList<ArrayList<Object>>();
            childData.put(k, childitemdata);
            childtotaldata = cdata.get(k);
            if (null != childtotaldata) {
                int childtotal = childtotaldata.size();
                for (int index = 0; index < childtotal; index++) {
                    AppInfo ainfo = childtotaldata.get(index);
                    // Splits apps into rows of columns items: 10 apps in 4 columns give rows of 4,
                    // 4 and 2. Index 0 always starts a row, so childsplidedata is set before its
                    // first add.
                    if ((index % columns) == 0) {
                        childsplidedata = new ArrayList<Object>();
                        childitemdata.add(childsplidedata);
                    }
                    childsplidedata.add(ainfo);
                }
            } else {
                // The placeholder ImageView is created anew on every rebuild, so getChildView must
                // detach it from any grid it was added to earlier.
                childsplidedata = new ArrayList<Object>();
                childitemdata.add(childsplidedata);
                ImageView v = new ImageView(mContext);
                v.setBackgroundResource(R.drawable.category_addone);
                childsplidedata.add(v);
            }
        }
        LogUtil.d(TAG, LogUtil.getLineInfo() + "lsize=" + groupLeftData.size() + ";rsize=" + groupRightData.size());
        gdata.remove(selfname);
    }

    /**
     * Chooses the left or right name list from the stored side, then returns the row at
     * childPosition of that group's category.
     */
    @Override
    public Object getChild(int groupPosition, int childPosition) {
        ArrayList<String> gdata = null;
        String key = null;
        int p = 0;
        Integer cp = onclickposition.get(groupPosition);
        if (cp != null) {
            p = cp;
        }
        if (p == -1) {
            if (childPosition < groupLeftData.size()) {
                gdata = groupLeftData;
            } else {
                gdata = groupRightData;
            }
        }
        if (p == 0) {
            gdata = groupLeftData;
        }
        if (p == 1) {
            gdata = groupRightData;
        }
        if (null != gdata) {
            key = gdata.get(groupPosition);
        }
        ArrayList<ArrayList<Object>> cdatalist = childData.get(key);
        return cdatalist.get(childPosition);
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        // Ids are plain positions; hasStableIds reports false, so the list does not keep them
        // across data changes.
        return childPosition;
    }

    /**
     * Inflates with the grid as layout parent so the icon gets GridLayout.LayoutParams, sizes it
     * to one cell and inserts it at currentp. Columns after the first get a left margin spreading
     * the spare width over the ITEMS_COUNT - 1 gaps: a 1000 px grid, 240 px cells and 4 columns
     * give (1000 - 960) / 3 = 13 px. With one column every index is a multiple of 1, so that
     * division is never reached.
     */
    private PagedViewIcon createIcon(ChildViewHolder cholder, int currentp) {
        PagedViewIcon icon = (PagedViewIcon) mInflater.inflate(R.layout.apps_list_single_app, cholder.grid, false);
        icon.setTextSize(TypedValue.COMPLEX_UNIT_PX, iconTextSizePx);
        GridLayout.LayoutParams lp = (GridLayout.LayoutParams) icon.getLayoutParams();
        lp.width = mCellWidth;
        lp.bottomMargin = mIconBottomMargin;
        if ((currentp % ITEMS_COUNT) == 0) {
            lp.leftMargin = 0;
        } else {
            lp.leftMargin = (mGridWidth - mCellWidth * ITEMS_COUNT) / (ITEMS_COUNT - 1);
        }
        cholder.grid.addView(icon, currentp);
        return icon;
    }

    /**
     * Fills one grid row by reusing the recycled grid's children: existing PagedViewIcons are
     * rebound, other views at icon slots are replaced, and children past the row's length are
     * hidden rather than removed.
     */
    @Override
    public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
        String key = null;
        int p = 0;
        LogUtil.d(TAG, LogUtil.getLineInfo() + "getChildView groupPosition=" + groupPosition + ";childPosition=" + childPosition
                + ";isLastChild=" + isLastChild);
        ChildViewHolder cholder;
        if (convertView == null) {
            convertView = mInflater.inflate(R.layout.apps_list_item, null);
            convertView.findViewById(R.id.alpha).setVisibility(View.GONE);
            cholder = new ChildViewHolder();
            cholder.grid = (GridLayout) convertView.findViewById(R.id.grid);
            cholder.grid.setColumnCount(ITEMS_COUNT);
            convertView.setTag(cholder);
        } else {
            cholder = (ChildViewHolder) convertView.getTag();
        }
        Integer cp = onclickposition.get(groupPosition);
        if (cp != null) {
            p = cp;
        }
        // With side -1 the group's children are the left category's rows followed by the right
        // one's: if the left has 3 rows, childPosition 4 becomes row 1 of the right category.
        if (p == -1) {
            ArrayList<ArrayList<Object>> clistdata = null;
            key = groupLeftData.get(groupPosition);
            clistdata = childData.get(key);
            LogUtil.d(TAG, LogUtil.getLineInfo() + "key=" + key + ";clistdatasize=" + clistdata.size());
            if (clistdata.size() <= childPosition) {
                key = groupRightData.get(groupPosition);
                childPosition -= clistdata.size();
            }
        }
        if (p == 0)
            key = groupLeftData.get(groupPosition);
        if (p == 1)
            key = groupRightData.get(groupPosition);
        ArrayList<ArrayList<Object>> clistdata = null;
        clistdata = childData.get(key);
        LogUtil.d(TAG, LogUtil.getLineInfo() + "key=" + key + ";clistdatasize=" + clistdata.size() + ";childPosition=" + childPosition);
        ArrayList<Object> cdata = clistdata.get(childPosition);
        if (null != cdata) {
            View v = null;
            int size = cdata.size();
            int pagecounts = cholder.grid.getChildCount();
            int loopcounts = size;
            ImageView imagev = null;
            // For the self category the row's last item is the placeholder ImageView, placed at
            // grid index size - 1; size is then reduced so the icon loop binds only the items
            // before it.
            if (null != key && key.equalsIgnoreCase(selfname)) {
                v = cholder.grid.getChildAt(size - 1);
                imagev = (ImageView) cdata.get(size - 1);
                if (null == v) {
                    // A View can have only one parent and addView throws if it already has one,
                    // and the placeholder may still sit in another recycled grid.
                    if (null != imagev.getParent()) {
                        ((ViewGroup) imagev.getParent()).removeView(imagev);
                    }
                    cholder.grid.addView(imagev, size - 1);
                } else if (!(v instanceof ImageView)) {
                    cholder.grid.removeView(v);
                    int imageIndex = cholder.grid.indexOfChild(imagev);
                    if (imageIndex != -1) {
                        cholder.grid.removeViewAt(imageIndex);
                    } else if (null != imagev.getParent()) {
                        ((ViewGroup) imagev.getParent()).removeView(imagev);
                    }
                    cholder.grid.addView(imagev, size - 1);
                } else {
                    // An ImageView already at that slot is reused as the placeholder.
                    imagev = (ImageView) v;
                }
                --size;
            }
            // Loops over the larger of the item count and the grid's child count, so leftover
            // children from a longer recycled row get hidden.
            if (pagecounts > size) {
                loopcounts = pagecounts;
            }
            for (int i = 0; i < loopcounts; i++) {
                v = cholder.grid.getChildAt(i);
                // A non-icon view at an icon slot, such as an earlier placeholder, is removed so
                // createIcon can insert a fresh icon at that same index.
                if ((null != v) && (!(v instanceof PagedViewIcon)) && (i < size)) {
                    cholder.grid.removeViewAt(i);
                    v = null;
                }
                if (i < size) {
                    PagedViewIcon cv;
                    cv = (PagedViewIcon) v;
                    if (v == null) {
                        cv = createIcon(cholder, i);
                    }
                    PagedViewIcon pvi = cv;
                    pvi.setOnClickListener(cardchildOnclick);
                    pvi.setDrawingCacheEnabled(true);
                    AppInfo appInfo = (AppInfo) cdata.get(i);
                    pvi.setVisibility(View.VISIBLE);
                    pvi.applyFromApplicationInfo(appInfo, true, null);
                    pvi.destroyDrawingCache();
                    pvi.setDrawingCacheEnabled(false);
                    // cardchildOnclick reads this tag to find the app to launch.
                    pvi.setTag(appInfo);
                } else {
                    // GONE keeps the child for later reuse; this also hides the placeholder when
                    // its index is at or past the reduced size, which is why it is made visible
                    // again after the loop.
                    if (null != v) {
                        v.setVisibility(View.GONE);
                    }
                }
            }
            if (null != imagev) {
                imagev.setVisibility(View.VISIBLE);
                // imagev is only set in the self branch, so this listener always carries the self
                // name.
                imagev.setOnClickListener(new RecommendOnClickListener(key));
            }
        }
        return convertView;
    }

    /**
     * Counts rows, not apps: side 0 or 1 gives that category's row count, side -1 the sum of both,
     * so 3 left rows and 2 right rows give 5.
     */
    @Override
    public int getChildrenCount(int groupPosition) {
        int p = 0;
        int lsize = 0;
        int rsize = 0;
        String key = null;
        ArrayList<ArrayList<Object>> clistdataleft = null;
        ArrayList<ArrayList<Object>> clistdataright = null;
        Integer cp = onclickposition.get(groupPosition);
        if (cp != null) {
            p = cp;
        }
        if ((p == 0) || (p == -1)) {
            key = groupLeftData.get(groupPosition);
            clistdataleft = childData.get(key);
            lsize = clistdataleft.size();
        }
        if ((p == 1) || (p == -1)) {
            key = groupRightData.get(groupPosition);
            clistdataright = childData.get(key);
            rsize = clistdataright.size();
        }
        return lsize + rsize;
    }

    /**
     * Returns "left:right", with a single space in place of the right name when the group has
     * none.
     */
    @Override
    public Object getGroup(int groupPosition) {
        String s1 = " ";
        if (groupRightData.size() > groupPosition) {
            s1 = groupRightData.get(groupPosition);
        }
        return groupLeftData.get(groupPosition) + ":" + s1;
    }

    @Override
    public int getGroupCount() {
        // One group per left entry; a group without a right entry shows only its left tile.
        return groupLeftData.size();
    }

    @Override
    public long getGroupId(int groupPosition) {
        return groupPosition;
    }

    /**
     * Turns a tile into the add-one tile: placeholder background plus blank name and count on the
     * chosen side.
     */
    private void setGroupImageview(LinearLayout l, GroupViewHolder gholder, boolean isleft) {
        l.setBackgroundResource(R.drawable.category_addone);
        if (isleft) {
            gholder.categoryname.setText(" ");
            gholder.appscounts.setText(" ");
        } else {
            gholder.categoryrname.setText(" ");
            gholder.appsrcounts.setText(" ");
        }
    }

    /**
     * Draws both tiles of a group and gives each a touch listener recording which side was
     * touched. A tile's count is the total apps across that category's rows: rows of 4, 4 and 2
     * show 10.
     */
    @Override
    public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
        GroupViewHolder gholder = null;
        int size = 0;
        String key = null;
        if (convertView == null) {
            convertView = mInflater.inflate(R.layout.category_cardgitem_layout, null);
            gholder = new GroupViewHolder();
            convertView.setTag(gholder);
        } else {
            gholder = (GroupViewHolder) convertView.getTag();
        }
        key = groupLeftData.get(groupPosition);
        LinearLayout llinear = (LinearLayout) convertView.findViewById(R.id.categorys_card_glitem_id);
        // The holder's TextViews are looked up again on every call, so the holder carries nothing
        // between bindings.
        gholder.categoryname = (TextView) convertView.findViewById(R.id.card_item1_id);
        gholder.appscounts = (TextView) convertView.findViewById(R.id.card_item2_id);
        llinear.setOnTouchListener(new GcOnTouchListener(groupPosition, 0));
        if (!key.equalsIgnoreCase(selfname)) {
            gholder.categoryname.setText(key);
            ArrayList<ArrayList<Object>> clistdata = childData.get(key);
            int clistdatalen = clistdata.size();
            for (int i = 0; i < clistdatalen; i++) {
                ArrayList<Object> cdata = clistdata.get(i);
                size += cdata.size();
            }
            gholder.appscounts.setText("" + size);
            llinear.setBackgroundResource(R.drawable.message);
        }
        gholder.categoryrname = (TextView) convertView.findViewById(R.id.card_itemr1_id);
        gholder.appsrcounts = (TextView) convertView.findViewById(R.id.card_itemr2_id);
        LinearLayout rlinear = (LinearLayout) convertView.findViewById(R.id.categorys_card_gritem_id);
        // Only the last group can lack a right entry, and then its left entry is self because the
        // names plus self make an odd total; the left tile becomes the add-one tile and the right
        // tile is hidden.
        if (groupRightData.size() <= groupPosition) {
            rlinear.setOnTouchListener(new GcOnTouchListener(groupPosition, -1));
            rlinear.setVisibility(View.INVISIBLE);
            gholder.categoryrname.setVisibility(View.INVISIBLE);
            gholder.appsrcounts.setVisibility(View.INVISIBLE);
            setGroupImageview(llinear, gholder, true);
        } else {
            String key1 = groupRightData.get(groupPosition);
            rlinear.setOnTouchListener(new GcOnTouchListener(groupPosition, 1));
            if (!key1.equalsIgnoreCase(selfname)) {
                gholder.categoryrname.setText(key1);
                rlinear.setBackgroundResource(R.drawable.system);
                ArrayList<ArrayList<Object>> clistdata = childData.get(key1);
                size = 0;
                int clistdatalen = clistdata.size();
                for (int i = 0; i < clistdatalen; i++) {
                    ArrayList<Object> cdata = clistdata.get(i);
                    size += cdata.size();
                }
                gholder.appsrcounts.setText("" + size);
                // Visibility is reset because a recycled view may have had its right tile hidden.
                rlinear.setVisibility(View.VISIBLE);
                gholder.categoryrname.setVisibility(View.VISIBLE);
                gholder.appsrcounts.setVisibility(View.VISIBLE);
            } else {
                // With an even total, self lands as the right entry of the last group.
                setGroupImageview(rlinear, gholder, false);
                rlinear.setVisibility(View.VISIBLE);
                gholder.categoryrname.setVisibility(View.VISIBLE);
                gholder.appsrcounts.setVisibility(View.VISIBLE);
            }
        }
        return convertView;
    }

    @Override
    public boolean hasStableIds() {
        return false;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        // Taps on children are handled by the listeners set on each icon and on the placeholder,
        // not by list selection.
        return false;
    }

    private class GroupViewHolder {
        TextView categoryname;
        TextView appscounts;
        TextView categoryrname;
        TextView appsrcounts;
    }

    private class ChildViewHolder {
        private GridLayout grid;
    }

    /**
     * Records the touched side for its group on every touch event and returns false, so the touch
     * is not consumed and the list still handles the tap as a group click.
     */
    private class GcOnTouchListener implements View.OnTouchListener {
        private int groupPosition = -1;
        private int side = -1;

        public GcOnTouchListener(int groupPosition, int side) {
            this.groupPosition = groupPosition;
            this.side = side;
        }

        @Override
        public boolean onTouch(android.view.View v, MotionEvent event) {
            LogUtil.d(TAG, LogUtil.getLineInfo() + "GcOnTouchListener");
            onclickposition.delete(groupPosition);
            onclickposition.put(groupPosition, side);
            return false;
        }
    }

    /**
     * Sends a recommendation request for the category name given at construction; of the
     * callbacks, only onSuccess does anything, logging the response.
     */
    private class RecommendOnClickListener implements View.OnClickListener {
        private String categoryname = null;

        public RecommendOnClickListener(String key) {
            this.categoryname = key;
        }

        @Override
        public void onClick(android.view.View v) {
            LogUtil.d(TAG, LogUtil.getLineInfo() + "onClick ");
            CategorysProto.appsRecommend(new ConstProtoValue.CategoryHttpRequestCallback() {

                @Override
                public void onFinish() {

                }

                @Override
                public void onSuccess(String jsonOrstring) {
                    LogUtil.d(TAG, LogUtil.getLineInfo() + "jsonOrstring=" + jsonOrstring);

                }

                @Override
                public void onFailure(String json) {

                }

                @Override
                public HashMap<String, String> getRequestData() {
                    HashMap<String, String> data = new HashMap<String, String>();
                    data.put(ConstProtoValue.protomcategory, categoryname);
                    return data;
                }
            });
        }
    }

    /**
     * Launches the app whose AppInfo sits in the icon's tag. FLAG_ACTIVITY_NEW_TASK is added to
     * the AppInfo's own intent object, so the flag stays set on it; the flag lets the start work
     * from a context that is not an Activity.
     */
    private View.OnClickListener cardchildOnclick = new View.OnClickListener() {
        @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
        @Override
        public void onClick(View v) {
            if (v instanceof PagedViewIcon) {
                LogUtil.d(LogUtil.getLineInfo() + "cardexpandable onClick");
                AppInfo appInfo = (AppInfo) v.getTag();
                if (appInfo == null) {
                    LogUtil.d(LogUtil.getLineInfo() + "onClick appInfo==null");
                    return;
                }
                Intent intent = appInfo.intent;
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                // From API 16 the launch scales up from the icon's full measured bounds.
                if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.JELLY_BEAN) {
                    ActivityOptions opts = ActivityOptions.makeScaleUpAnimation(v, 0, 0, v.getMeasuredWidth(), v.getMeasuredHeight());
                    mContext.startActivity(intent, opts.toBundle());
                } else {
                    mContext.startActivity(intent);
                }
            }
        }
    };
}
