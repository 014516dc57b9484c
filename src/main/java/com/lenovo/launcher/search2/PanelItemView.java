/*
 * Builds one row of a three-key numeric keypad that types into a SearchAppView. initView clears
 * the row, then creates three PanelSingleItemView keys whose index is the row's start plus 0, 1 or
 * 2. That index picks the drawable from mStringNumberId, becomes the view's tag, and is passed to
 * SearchAppView.updateEdit on click. Indices 0 to 2 form a spacer row with a cleared background, a
 * small or zero height and no click handling. Key sizing differs below API 21 and from API 21 on.
 */
package com.lenovo.launcher.search2;

import android.content.Context;
import android.os.Build;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;

import com.lenovo.launcher.R;
import com.lenovo.launcher.SearchAppView;
import com.lenovo.senior.utilities.Utilities;

public class PanelItemView extends LinearLayout {
    private int mImeItemHeight;
    /**
     * Indexed by key position 0 to 14, five rows of three: 0 to 2 are spacer slots, 3 to 11 the
     * digits 1 to 9, 12 the search key, 13 zero and 14 delete. The search-key drawable is chosen
     * once, when the view is created, by Utilities.isNotCn.
     */
    private int[] mStringNumberId = { R.drawable.ime_number_1_selector,
            R.drawable.ime_number_1_selector,
            R.drawable.ime_number_1_selector,
            R.drawable.ime_number_1_selector,
            R.drawable.ime_number_2_selector,
            R.drawable.ime_number_3_selector,
            R.drawable.ime_number_4_selector,
            R.drawable.ime_number_5_selector,
            R.drawable.ime_number_6_selector,
            R.drawable.ime_number_7_selector,
            R.drawable.ime_number_8_selector,
            R.drawable.ime_number_9_selector,
            Utilities.isNotCn(getContext()) ? R.drawable.ime_lenovo_search_eng
                    : R.drawable.ime_lenovo_search,
            R.drawable.ime_number_0_selector,
            R.drawable.ime_number_del_selector };

    public PanelItemView(Context context) {
        this(context, null);

    }

    public PanelItemView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public PanelItemView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        setOrientation(LinearLayout.HORIZONTAL);
        setGravity(Gravity.CENTER);
    }

    /**
     * init the item view
     * 
     * @param row
     *            index of the first key in this row
     * @param searchAppView
     *            SearchAppView
     * @param whetherMain
     *            unused
     */
    public void initView(final int row, final SearchAppView searchAppView,
            boolean whetherMain) {
        // Removing the old children lets initView run again without stacking extra keys.
        removeAllViews();
        int itemSum = 3;
        // 3times
        for (int i = 0; i < itemSum; i++) {
            // numbers on the main key board have an offset
            final int rowTemp = row + i;
            LayoutParams layoutParams = null;
            mImeItemHeight = (int) getResources().getDimension(
                    R.dimen.ime_item_height);
            PanelSingleItemView panelSingleItem = new PanelSingleItemView(
                    getContext());
            // Before API 21 each key takes an equal weighted share of the row, with a 1-pixel
            // margin and a selection background; spacer keys get zero height.
            if (Build.VERSION.SDK_INT < 21) {
                layoutParams = new LayoutParams(
                        LayoutParams.MATCH_PARENT, rowTemp < 3 ? 0
                                : mImeItemHeight);
                layoutParams.weight = 1;
                layoutParams.setMargins(1, 1, 1, 1);
                panelSingleItem
                        .setBackgroundResource(R.drawable.menu_selected_bg);
            } else {
                // From API 21 keys wrap their content and are centred; a spacer key is a fifth of
                // the key height, for example 12 px when ime_item_height resolves to 60 px.
                layoutParams = new LayoutParams(
                        LayoutParams.WRAP_CONTENT, rowTemp < 3 ? mImeItemHeight / 5
                                : mImeItemHeight);
                layoutParams.gravity = Gravity.CENTER;
                layoutParams.weight = 1;
            }

            panelSingleItem.setLayoutParams(layoutParams);
            // Passing true for spacer keys clears their background, so only the digit and control
            // keys show an image.
            panelSingleItem.setImageView(mStringNumberId[rowTemp],
                    rowTemp < 3);
            // set tag
            panelSingleItem.setTag(rowTemp);
            panelSingleItem.setGravity(Gravity.CENTER);
            if (rowTemp < 3) {
                panelSingleItem.setClickable(false);
            } else {
                panelSingleItem.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        searchAppView.updateEdit((Integer) v.getTag());
                    }
                });
            }
            // Index 14 is the delete key. Returning false leaves the long press unconsumed, so
            // lifting the finger still delivers a normal click with tag 14 after resetEdit.
            if (rowTemp == 14) {
                // long press on the delete key clears the input
                panelSingleItem
                        .setOnLongClickListener(new OnLongClickListener() {
                            @Override
                            public boolean onLongClick(View v) {
                                searchAppView.resetEdit();
                                return false;
                            }

                        });
            }
            // add item
            addView(panelSingleItem);
        }
    }
}
