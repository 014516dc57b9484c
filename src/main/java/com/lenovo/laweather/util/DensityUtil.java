/*
 * Converts between density-independent pixels and physical pixels using the display density, read
 * from the first context passed in and cached for all later calls.
 */
package com.lenovo.laweather.util;

import android.content.Context;

public class DensityUtil {
    private DensityUtil() {
    }
    /**
     * A negative value marks the density as not yet read; the first call of any method fills it
     * in.
     */
    private static float sScale = -1;
    /**
     * dp 2 px
     */
    public static int dip2px(Context context, float dpValue) {
        if(sScale < 0){
            sScale = context.getResources().getDisplayMetrics().density;
        }
        // Adding 0.5 before the int cast rounds to nearest for positive values, e.g. 3dp at
        // density 1.5 gives 4.5 + 0.5, which becomes 5.
        return (int) (dpValue * sScale + 0.5f);
    }
    /**
     * px 2 dp
     */
    public static int px2dip(Context context, float pxValue) {
        if(sScale < 0){
            sScale = context.getResources().getDisplayMetrics().density;
        }
        return (int) (pxValue / sScale + 0.5f);
    }
    
    /**
     * transform a px to a dp for widget
     */
    public static int transWidgetPx(Context context, float dpValue) {
        if(sScale < 0){
            sScale = context.getResources().getDisplayMetrics().density;
        }
        return (int) (dpValue / sScale + 0.5f);
    }
}
