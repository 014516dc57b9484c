package com.lenovo.launcher;

import android.graphics.Bitmap;

/**
 * What the views that draw a tip (a "new" or number badge) over their icon have in common:
 * DrawTipHelper for shortcuts and FolderIconDrawTipHelper for folder icons.
 */
public interface ITipDrawHelper {
    /** The tip bitmap, or null when no tip is shown. */
    Bitmap getTipBg();

    /** Where the tip is drawn, in the view's coordinates. */
    TipsUtilities.TipPoint getTipPoint();

    /** Removes the tip. */
    void clearNumberTip();
}
