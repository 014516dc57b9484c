package com.lenovo.launcher;

import android.content.Context;
import android.util.Log;
import android.view.View;

/**
 * A CellLayout used as a page of the folder and of the screen manager. Its size and grid are set
 * by the paged view that owns it (setGridSize, setCellDimensions).
 */
public class AppsCustomizeCellLayout extends CellLayout {
    static final String TAG = "AppsCustomizeCellLayout";

    public AppsCustomizeCellLayout(Context context) {
        super(context);
        // These pages draw no edit-mode panel of their own.
        setNormalBackground(null);
    }

    /**
     * Puts the page's items on a hardware layer while the page is animated, or takes them off it.
     * page is the index of the page in its paged view (-1 for a page that is not yet added), only
     * used for the log.
     */
    public void enableHardwareLayer(boolean hasLayer, int page) {
        Log.d(TAG, "enableHardwareLayer " + hasLayer + " page " + page);
        getShortcutsAndWidgets().setLayerType(hasLayer ? View.LAYER_TYPE_HARDWARE
                : View.LAYER_TYPE_NONE, null);
    }
}
