/*
 * Stacks five PanelItemView rows, inflated from panel_view, into a vertical keypad and numbers
 * them so that together they cover key indices 0 to 14. The constructor only finds the rows.
 * initView must run before any key exists; it gives each row its starting index and the
 * SearchAppView that receives key presses.
 */
package com.lenovo.launcher.search2;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

import com.lenovo.launcher.R;
import com.lenovo.launcher.SearchAppView;

public class PanelView extends LinearLayout {
    public PanelView(Context context) {
        this(context, null);
    }

    public PanelView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    private PanelItemView panelItemView1;
    private PanelItemView panelItemView2;
    private PanelItemView panelItemView3;
    private PanelItemView panelItemView4;
    private PanelItemView panelItemView5;

    public PanelView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        setOrientation(LinearLayout.VERTICAL);
        inflate(context, R.layout.panel_view, this);

        panelItemView1 = (PanelItemView) findViewById(R.id.panel_view_1);
        panelItemView2 = (PanelItemView) findViewById(R.id.panel_view_2);
        panelItemView3 = (PanelItemView) findViewById(R.id.panel_view_3);
        panelItemView4 = (PanelItemView) findViewById(R.id.panel_view_4);
        panelItemView5 = (PanelItemView) findViewById(R.id.panel_view_5);
    }

    /**
     * Starting indices step by three, one per key in a row: 0 selects the spacer row, 3, 6 and 9
     * the digit rows, and 12 the row with search, zero and delete.
     */
    public void initView(SearchAppView searchAppView, boolean whetherMain) {
        // init the number keyboard
        panelItemView1.initView(0, searchAppView, whetherMain);
        // numbers
        panelItemView2.initView(3, searchAppView, whetherMain);
        panelItemView3.initView(6, searchAppView, whetherMain);
        panelItemView4.initView(9, searchAppView, whetherMain);
        panelItemView5.initView(12, searchAppView, whetherMain);
    }
}
