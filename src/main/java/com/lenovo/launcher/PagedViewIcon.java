package com.lenovo.launcher;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * An app icon in the category pages (A-Z, cards, collections): the app's icon above its title,
 * tagged with its AppInfo.
 */
public class PagedViewIcon extends TextView {
    static final String TAG = "PagedViewIcon";

    /** Told when an icon is pressed, e.g. to clear the pressed state of the one before. */
    public static interface PressedCallback {
        void iconPressed(PagedViewIcon icon);
    }

    private PressedCallback mPressedCallback;
    private Bitmap mIcon;

    public PagedViewIcon(Context context) {
        this(context, null);
    }

    public PagedViewIcon(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public PagedViewIcon(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /**
     * Shows the app. With scaleUp the icon is drawn at the grid's icon size; otherwise at the
     * size of its bitmap.
     */
    public void applyFromApplicationInfo(AppInfo info, boolean scaleUp, PressedCallback cb) {
        mIcon = info.iconBitmap;
        mPressedCallback = cb;
        FastBitmapDrawable d = new FastBitmapDrawable(mIcon);
        int size = d.getIntrinsicWidth();
        LauncherAppState app = LauncherAppState.getInstance();
        if (app != null && app.getDynamicGrid() != null) {
            DeviceProfile grid = app.getDynamicGrid().getDeviceProfile();
            if (scaleUp || size <= 0) {
                size = grid.iconSizePx;
            }
            setCompoundDrawablePadding(grid.iconDrawablePadding);
        }
        d.setBounds(0, 0, size, size);
        setCompoundDrawables(null, d, null, null);
        setText(info.title);
        setTag(info);
    }

    @Override
    public void setPressed(boolean pressed) {
        super.setPressed(pressed);
        if (pressed && mPressedCallback != null) {
            mPressedCallback.iconPressed(this);
        }
        // Pressed feedback dims the icon.
        setAlpha(pressed ? 0.6f : 1.0f);
    }
}
